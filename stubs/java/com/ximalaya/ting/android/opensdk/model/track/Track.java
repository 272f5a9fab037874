/*
 * Stand-in for the Ximalaya SDK's track (the SDK is not to be had here): one track that
 * XmDownloadManager keeps and downloads. Only the members the app calls.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.sdkdownloader.downloadutil.DownloadState;

public class Track {
    public long dataId;
    public long albumId;
    public String trackTitle;
    public String downloadUrl;
    public String downloadedSaveFilePath;
    public volatile long downloadedSize;
    public volatile long downloadSize;
    public volatile DownloadState state = DownloadState.WAITING;

    public long getDataId() {
        return dataId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getDownloadedSaveFilePath() {
        return downloadedSaveFilePath;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }
}
