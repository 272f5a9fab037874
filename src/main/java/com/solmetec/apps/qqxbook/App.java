/*
 * Application object for the process. onCreate stores the instance and a main-thread Handler for
 * static access, sets the image loader's defaults and starts the download manager. The class then
 * relays each download report as an AppEvent on EventBus. MainActivity registers itself in
 * mainActivity so that exitApp can close it and also stop AudioService. The static getters rely on
 * onCreate having run, and isReady tells whether it has.
 */
package com.solmetec.apps.qqxbook;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solmetec.apps.qqxbook.model.AppEvent;
import com.solmetec.apps.qqxbook.notification.AudioService;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;

import org.greenrobot.eventbus.EventBus;

public class App extends Application implements XmDownloadManager.DownloadListener {
    /**
     * Set in onCreate; getAppContext and isTablet dereference it, so callers need isReady to be
     * true first.
     */
    private static App instance;
    private static Handler mainHandler;
    private boolean showing = false;
    // Set by MainActivity while it exists; exitApp finishes it.
    public MainActivity mainActivity;

    public static App getInstance() {
        return instance;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static boolean isReady() {
        return instance != null;
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    public static boolean isTablet() {
        // The size bits of screenLayout rank SMALL, NORMAL, LARGE and XLARGE as 1 to 4; for
        // example, a LARGE screen gives 3, which passes the test against LARGE.
        int size = instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Bound to the main looper, so work posted from any thread runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        // Covers without an address or that fail to load show the song image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_song_image)
                .showImageOnFail(R.drawable.ic_song_image)
                .cacheInMemory(true)
                .build();
        // ImageLoader must be initialised before any displayImage call, so this runs before any
        // screen exists; the options become the default for every displayImage in the adapters.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
        // The second argument is this App, the object that implements
        // XmDownloadManager.DownloadListener below.
        XmDownloadManager.init(this, this);
    }

    /**
     * True until setShowing(true) is called, and again after setShowing(false).
     */
    public boolean canShow() {
        return !showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * Closes the main screen and stops the playback service; the process itself stays.
     */
    public void exitApp() {
        if (mainActivity != null) {
            mainActivity.finish();
            mainActivity = null;
        }
        // This runs whether or not a main screen was registered, so playback ends even without
        // one.
        stopService(new Intent(this, AudioService.class));
    }

    // XmDownloadManager.DownloadListener: each report becomes an AppEvent with the track id.
    @Override
    public void onStart(Track track) {
        EventBus.getDefault().post(new AppEvent(AppEvent.EventType.E_DOWN_START, String.valueOf(track.getDataId())));
    }

    @Override
    public void onProgress(Track track, long currentSize, long totalSize) {
        // Progress reports carry the byte counts along with the id as text; the other reports use
        // the two-argument constructor, which leaves both sizes at 0.
        EventBus.getDefault().post(new AppEvent(AppEvent.EventType.E_DOWN_PROGRESS, String.valueOf(track.getDataId()), currentSize, totalSize));
    }

    @Override
    public void onSuccess(Track track) {
        EventBus.getDefault().post(new AppEvent(AppEvent.EventType.E_DOWN_SUC, String.valueOf(track.getDataId())));
    }

    @Override
    public void onError(Track track) {
        EventBus.getDefault().post(new AppEvent(AppEvent.EventType.E_DOWN_ERR, String.valueOf(track.getDataId())));
    }
}
