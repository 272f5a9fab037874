/*
 * Stand-in for the Ximalaya download SDK's downloaded album (the SDK is not to be had here): its
 * id, title and cover URL.
 */
package com.ximalaya.ting.android.sdkdownloader.model;

public class XmDownloadAlbum {
    public long id;
    public String title;
    public String cover;

    public long getAlbumId() {
        return id;
    }

    public String getAlbumTitle() {
        return title;
    }

    public String getCoverUrlLarge() {
        return cover;
    }
}
