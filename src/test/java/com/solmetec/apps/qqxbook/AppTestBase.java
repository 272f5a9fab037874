package com.solmetec.apps.qqxbook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solmetec.apps.qqxbook.model.HistoryManager;
import com.solmetec.apps.qqxbook.notification.AudioService;
import com.solmetec.apps.qqxbook.player.PlayerManager;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for the app under Robolectric: the stub API server on a free port, media info
 * for MediaPlayer's data sources, AudioService's binder for bindService, and fresh singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;
    protected AudioService audioService;

    @Before
    public void startHost() throws Exception {
        for (Class<?> type : new Class<?>[]{EventBus.class, PlayerManager.class, HistoryManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        server = ApiServer.start(0, new File("stubs/api/data.json"));
        System.setProperty("qqxbook.api", "http://localhost:" + server.getPort());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        Application app = RuntimeEnvironment.getApplication();
        audioService = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audioService.onBind(new Intent(app, AudioService.class)));
    }

    @After
    public void stopHost() {
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    /**
     * The page at position of the pager pagerId that a page of the activity holds.
     */
    protected static Fragment page(FragmentActivity activity, int pagerId, int position) {
        for (Fragment parent : activity.getSupportFragmentManager().getFragments()) {
            Fragment page = parent.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    /**
     * Runs the main looper, its clock going with real time, until the condition holds, for up to
     * 30 seconds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /**
     * The texts of the TextViews under view that are on screen (or shown, when it is not attached),
     * in layout order.
     */
    protected static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        if (view.isAttachedToWindow() ? !view.getGlobalVisibleRect(new Rect()) : view.getVisibility() != View.VISIBLE) {
            return list;
        }
        if (view instanceof TextView) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }
}
