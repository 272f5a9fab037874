/*
 * Stand-in for the Ximalaya download SDK's manager (the SDK is not to be had here). It keeps its
 * albums and tracks in xmdownload.json in the app's files dir, so a run gives it input by writing
 * that file:
 *   {"albums":[{"id":1,"title":"..","cover":"http://.."}],
 *    "tracks":[{"id":101,"album":1,"title":"..","url":"http://..","state":"WAITING"}]}
 * (a track may also hold "size", "total" and "path"). Resuming a track downloads its URL
 * from the start into the files dir on one worker thread; pausing stops it. Each step is
 * reported to the listener given to init. Only the members the app calls, plus init.
 */
package com.ximalaya.ting.android.sdkdownloader;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.DownloadState;
import com.ximalaya.ting.android.sdkdownloader.model.XmDownloadAlbum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XmDownloadManager {
    public interface DownloadListener {
        void onStart(Track track);

        void onProgress(Track track, long currentSize, long totalSize);

        void onSuccess(Track track);

        void onError(Track track);
    }

    private static XmDownloadManager instance;
    private final File file;
    private final DownloadListener listener;
    private final List<XmDownloadAlbum> albums = new ArrayList<>();
    private final List<Track> tracks = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void init(Context context, DownloadListener listener) {
        instance = new XmDownloadManager(new File(context.getFilesDir(), "xmdownload.json"), listener);
    }

    public static XmDownloadManager getInstance() {
        return instance;
    }

    private XmDownloadManager(File file, DownloadListener listener) {
        this.file = file;
        this.listener = listener;
        if (!file.exists()) {
            return;
        }
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONArray list = data.getJSONArray("albums");
            for (int i = 0; i < list.length(); i++) {
                XmDownloadAlbum album = new XmDownloadAlbum();
                album.id = list.getJSONObject(i).getLong("id");
                album.title = list.getJSONObject(i).getString("title");
                album.cover = list.getJSONObject(i).optString("cover");
                albums.add(album);
            }
            list = data.getJSONArray("tracks");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                Track track = new Track();
                track.dataId = item.getLong("id");
                track.albumId = item.getLong("album");
                track.trackTitle = item.getString("title");
                track.downloadUrl = item.getString("url");
                track.state = DownloadState.valueOf(item.getString("state"));
                track.downloadedSize = item.optLong("size");
                track.downloadSize = item.optLong("total");
                track.downloadedSaveFilePath = item.optString("path", null);
                tracks.add(track);
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            throw new IllegalStateException("unreadable " + file, e);
        }
    }

    private synchronized void save() {
        try {
            JSONArray list = new JSONArray();
            for (XmDownloadAlbum album : albums) {
                list.put(new JSONObject().put("id", album.id).put("title", album.title).put("cover", album.cover));
            }
            JSONObject data = new JSONObject().put("albums", list);
            list = new JSONArray();
            for (Track track : tracks) {
                list.put(new JSONObject().put("id", track.dataId).put("album", track.albumId)
                        .put("title", track.trackTitle).put("url", track.downloadUrl).put("state", track.state.name())
                        .put("size", track.downloadedSize).put("total", track.downloadSize)
                        .put("path", track.downloadedSaveFilePath));
            }
            data.put("tracks", list);
            Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    private synchronized Track find(long trackId) {
        for (Track track : tracks) {
            if (track.dataId == trackId) {
                return track;
            }
        }
        return null;
    }

    /**
     * The finished tracks (true) or the unfinished ones (false), in file order.
     */
    public synchronized List<Track> getDownloadTracks(boolean finished) {
        List<Track> list = new ArrayList<>();
        for (Track track : tracks) {
            if ((track.state == DownloadState.FINISHED) == finished) {
                list.add(track);
            }
        }
        return list;
    }

    public DownloadState getSingleTrackDownloadStatus(long trackId) {
        Track track = find(trackId);
        return track == null ? null : track.state;
    }

    /**
     * Pauses a waiting or running download.
     */
    public synchronized void pauseDownloadSingleTrack(long trackId) {
        Track track = find(trackId);
        if (track != null && track.state != DownloadState.FINISHED) {
            track.state = DownloadState.STOPPED;
            save();
        }
    }

    /**
     * Resumes a download: the track waits for the worker, which fetches it from the start.
     */
    public synchronized void resumeDownloadSingleTrack(long trackId) {
        final Track track = find(trackId);
        if (track != null && track.state != DownloadState.FINISHED) {
            track.state = DownloadState.WAITING;
            save();
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    download(track);
                }
            });
        }
    }

    /**
     * The albums with a finished track (true) or all albums (false), in file order.
     */
    public synchronized List<XmDownloadAlbum> getDownloadAlbums(boolean finishedOnly) {
        List<XmDownloadAlbum> list = new ArrayList<>();
        for (XmDownloadAlbum album : albums) {
            boolean finished = false;
            for (Track track : tracks) {
                finished |= track.albumId == album.id && track.state == DownloadState.FINISHED;
            }
            if (finished || !finishedOnly) {
                list.add(album);
            }
        }
        return list;
    }

    private void download(Track track) {
        synchronized (this) {
            if (track.state != DownloadState.WAITING) {
                return;
            }
            track.state = DownloadState.STARTED;
            track.downloadedSize = 0;
            save();
        }
        listener.onStart(track);
        File out = new File(file.getParentFile(), "xmdownload-" + track.dataId);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(track.downloadUrl).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            track.downloadSize = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[64 * 1024];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    if (track.state != DownloadState.STARTED) {
                        return;
                    }
                    os.write(buffer, 0, count);
                    track.downloadedSize += count;
                    listener.onProgress(track, track.downloadedSize, track.downloadSize);
                }
            }
            synchronized (this) {
                track.state = DownloadState.FINISHED;
                track.downloadedSaveFilePath = out.getPath();
                save();
            }
            listener.onSuccess(track);
        } catch (IOException e) {
            synchronized (this) {
                track.state = DownloadState.ERROR;
                save();
            }
            listener.onError(track);
        }
    }
}
