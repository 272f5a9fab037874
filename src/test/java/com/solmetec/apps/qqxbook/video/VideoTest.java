/*
 * Robolectric tests of the video page and the full-screen video player it opens. idle moves the
 * main looper's clock, and drawn adds a redraw so the view pager settles between checks. shownGrid
 * finds the pager's grid on screen, and videoPage builds MainActivity and clicks its third tab.
 * The first two tests check each tab's grid and the toast after a failed load. The last two check
 * the hand-off from audio playback to the player and the player's pause, end and back handling.
 */
package com.solmetec.apps.qqxbook.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.solmetec.apps.qqxbook.AppTestBase;
import com.solmetec.apps.qqxbook.MainActivity;
import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.model.QqxAlbum;
import com.solmetec.apps.qqxbook.model.Song;
import com.solmetec.apps.qqxbook.player.PlayerManager;
import com.solmetec.apps.qqxbook.ui.main.VideoFragment;
import com.solmetec.apps.qqxbook.ui.ttad.AdContainerView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class VideoTest extends AppTestBase {
    /**
     * Advances the paused main looper by millis and runs every task due in that span, so playback
     * timers and delayed posts move on without real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Drawing moves the pagers' scrolling on.
    private static boolean drawn(Activity activity) {
        idle(100);
        activity.getWindow().getDecorView().draw(new Canvas());
        return true;
    }

    /**
     * Returns the first pager child with a visible on-screen rect, which is the page being shown,
     * or null when none is visible yet. Each child is cast to GridView.
     */
    private static GridView shownGrid(Activity activity) {
        ViewGroup pager = activity.findViewById(R.id.video_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getGlobalVisibleRect(new Rect())) {
                return (GridView) pager.getChildAt(i);
            }
        }
        return null;
    }

    private static MainActivity videoPage() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the tab is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabLayout3).performClick();
        return main;
    }

    @Test
    public void eachTabShowsItsVideos() throws Exception {
        // videos[i] holds the names expected, in order, in the grid of tab i; the whole list is
        // compared, so an extra or missing item fails the check.
        String[][] videos = {{"相声 五官争功", "相声 虎口遐想"}, {"小品 超生游击队"}, {"二人转 小拜年"}, {"梨园春 擂台赛"}, {"二人台 走西口"}};
        MainActivity main = videoPage();
        ViewGroup tabs = main.findViewById(R.id.video_tabs);
        waitFor(() -> drawn(main) && texts(tabs).equals(Arrays.asList("相声", "小品", "二人转", "梨园春", "二人台")));
        for (int i = 0; i < 5; i++) {
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
            String[] names = videos[i];
            // Besides the names, this waits for the first cover image in the grid to get a
            // drawable, so covers must load for every tab.
            waitFor(() -> drawn(main) && texts(shownGrid(main)).equals(Arrays.asList(names))
                    && ((ImageView) shownGrid(main).findViewById(R.id.video_cover)).getDrawable() != null);
        }
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        // Going back to tab 0 after visiting all five checks that the first page still shows its
        // own videos.
        waitFor(() -> drawn(main) && texts(shownGrid(main)).equals(Arrays.asList(videos[0])));
    }

    @Test
    public void aFailedLoadToasts() throws Exception {
        // Stopping the base class's server before the fragment loads makes its request fail, so
        // the toast and an empty grid are expected.
        server.stop();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist before the wait starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, VideoFragment.newInstance()).commitNow();
        waitFor(() -> drawn(host) && "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, shownGrid(host).getCount());
    }

    @Test
    public void aTapOpensThePlayerFullScreen() throws Exception {
        Song song = new Song();
        song.url = "http://localhost/x.wav";
        // Audio playback is started first: the tap must leave it playing (checked after the tap),
        // and the player activity's setup must stop it (checked after setup).
        PlayerManager.getInstance(null).setPlaylist(Arrays.asList(song), new QqxAlbum(), 0);
        idle(1000);
        MainActivity main = videoPage();
        // Waits for the shown grid to have two children, which holds the first tab's two videos.
        waitFor(() -> drawn(main) && shownGrid(main) != null && shownGrid(main).getChildCount() == 2);
        GridView grid = shownGrid(main);
        // Taps the second item, at position 1 with id 1; the click should start
        // YKVideoPlayerActivity.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(YKVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(PlayerManager.getInstance(null).isPlaying());

        Activity activity = Robolectric.buildActivity(YKVideoPlayerActivity.class, intent).setup().get();
        assertFalse(PlayerManager.getInstance(null).isPlaying());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        QqxYoukuPlayerView player = activity.findViewById(R.id.full_holder);
        assertEquals("XNDAyMDI", player.getTitle());
        for (int id : new int[]{R.id.layout_player_head, R.id.yk_detail_previous, R.id.yk_detail_next, R.id.txt_player_vq}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        // The control toggles. The first click pauses and shows the play image, and the second
        // resumes and shows the pause image. getCreatedFromResId tells which resource the drawable
        // came from.
        ImageView control = activity.findViewById(R.id.yk_detail_play_control);
        control.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.mipmap.yk_play_btn_play_big_detail, shadowOf(control.getDrawable()).getCreatedFromResId());
        control.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.mipmap.yk_play_btn_pause_big_detail, shadowOf(control.getDrawable()).getCreatedFromResId());

        idle(1000);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Counts the AdContainerView children of the decor view instead of finding one, so a
        // second ad container would fail the check.
        int ads = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            ads += decor.getChildAt(i) instanceof AdContainerView ? 1 : 0;
        }
        assertEquals(1, ads);
    }

    @Test
    public void closesAtTheEndOrOnBackAndSuspendsWhileAway() throws Exception {
        // The player is started with a "vId" extra directly, without going through the grid.
        Intent intent = new Intent().putExtra("vId", "XNDAxMDE");
        ActivityController<YKVideoPlayerActivity> controller = Robolectric.buildActivity(YKVideoPlayerActivity.class, intent).setup();
        QqxYoukuPlayerView player = controller.get().findViewById(R.id.full_holder);
        // Timeline: 10 s playing, then 10 s paused with the position held at 10000, then 48 s more
        // reaching 58000. The activity is not finishing at 58000 but is after 500 ms more, so the
        // video's end falls in that half second and closes the player.
        idle(10000);
        controller.pause();
        idle(10000);
        assertFalse(player.isPlaying());
        assertEquals(10000, player.getCurrentPosition());
        controller.resume();
        idle(48000);
        assertEquals(58000, player.getCurrentPosition());
        assertFalse(controller.get().isFinishing());
        idle(500);
        assertTrue(controller.get().isFinishing());
        // After the player closes, it reports a duration of 0.
        assertEquals(0, player.getDuration());

        // A second player activity built from the same intent checks that the back button alone
        // finishes it.
        Activity other = Robolectric.buildActivity(YKVideoPlayerActivity.class, intent).setup().get();
        other.findViewById(R.id.btn_player_back).performClick();
        assertTrue(other.isFinishing());
    }
}
