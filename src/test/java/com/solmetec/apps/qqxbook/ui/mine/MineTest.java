/*
 * Tests the mine tab, whose pages show finished downloads, downloads in progress and settings, all
 * seeded from a download state file. start writes that JSON into the app's files directory before
 * XmDownloadManager.init, then opens MainActivity on tab 4; page switches the inner pager with no
 * animation and returns that page's view. tap clicks a laid-out grid row, and open builds
 * whichever activity that click started after checking its class. onEvent is an EventBus
 * subscriber that one test registers partway through to record a row's progress bar.
 */
package com.solmetec.apps.qqxbook.ui.mine;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.solmetec.apps.qqxbook.App;
import com.solmetec.apps.qqxbook.AppTestBase;
import com.solmetec.apps.qqxbook.MainActivity;
import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.model.AppEvent;
import com.solmetec.apps.qqxbook.player.PlayerManager;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h1000dp")
public class MineTest extends AppTestBase {
    /**
     * A state with no albums and no tracks, for tests that only look at empty pages or settings.
     */
    private static final String NONE = "{'albums':[],'tracks':[]}";
    private MainActivity activity;
    private GridView downing;
    private final List<Integer> bars = new ArrayList<>();

    /**
     * The album id is rid / 100, so track 100101 belongs to album 1001; its title is T100101, its
     * file is served by the test server under /files/, and its local path is /d/100101.wav.
     */
    private String track(int rid, String state) {
        return "{'id':" + rid + ",'album':" + rid / 100 + ",'title':'T" + rid + "','state':'" + state
                + "','url':'http://localhost:" + server.getPort() + "/files/" + rid + ".wav','path':'/d/" + rid + ".wav'}";
    }

    private void start(String json) throws Exception {
        App app = App.getInstance();
        // The file is written before init, and the expected rows in each test depend on the
        // manager starting from this state.
        Files.write(new File(app.getFilesDir(), "xmdownload.json").toPath(), json.getBytes());
        XmDownloadManager.init(app, app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tabLayout4).performClick();
        // No frames are drawn here: end the scroll to the page as a frame would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.pager).computeScroll();
        waitFor(() -> true);
    }

    private View page(int i) throws Exception {
        ((ViewPager) activity.findViewById(R.id.mine_view_pager)).setCurrentItem(i, false);
        waitFor(() -> true);
        return page(activity, R.id.mine_view_pager, i).getView();
    }

    private static void tap(GridView grid, int row) throws Exception {
        // The child view, position and id are all the row index, so only rows already laid out as
        // children can be tapped.
        grid.performItemClick(grid.getChildAt(row), row, row);
        waitFor(() -> true);
    }

    private Activity open(Class<? extends Activity> type) throws Exception {
        // getNextStartedActivity hands each started intent out once, so every tap that starts an
        // activity is matched by exactly one open.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void downloadedAlbumsNewestFirstOpenTheirTracksAndPlayTheFile() throws Exception {
        // Album 1001 has two finished tracks and one stopped one; album 1002 has one finished
        // track.
        start("{'albums':[{'id':1001,'title':'A1'},{'id':1002,'title':'A2'}],'tracks':[" + track(100101, "FINISHED") + ","
                + track(100201, "FINISHED") + "," + track(100102, "FINISHED") + "," + track(100103, "STOPPED") + "]}");
        GridView grid = page(0).findViewById(R.id.album_gird_view);
        assertEquals(1, grid.getNumColumns());
        // A2 before A1 shows the newest album first; row 1 is therefore A1.
        assertEquals(asList("A2", "A1"), texts(grid));
        tap(grid, 1);
        Activity detail = open(DownDetailListActivity.class);
        // Only the two finished tracks of A1 are listed after its title; the stopped T100103 is
        // left out.
        assertEquals(asList("A1", "T100101", "T100102"), texts(detail.getWindow().getDecorView()));
        ListView list = detail.findViewById(R.id.audio_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> true);
        // Row 1 is T100102, and the song played uses its local path rather than its download URL.
        assertEquals("/d/100102.wav", PlayerManager.getInstance(null).getCurrentSong().url);
    }

    @Test
    @Config(qualifiers = "large")
    public void emptyPagesAndTwoColumnsOnATablet() throws Exception {
        start(NONE);
        View view = page(0);
        // The large qualifier gives two columns, where the default screen of the first test gives
        // one.
        assertEquals(2, ((GridView) view.findViewById(R.id.album_gird_view)).getNumColumns());
        assertEquals(asList("还没有下载的专辑"), texts(view));
        assertEquals(asList("没有正在下载的节目"), texts(page(1)));
    }

    @Test
    public void downingRowsPauseResumeFailAndFinishIntoDownloaded() throws Exception {
        // None of these tracks is finished, so the downloaded page starts empty and all three rows
        // sit on the downloading page.
        start("{'albums':[{'id':1001,'title':'A1'}],'tracks':[" + track(100101, "WAITING") + ","
                + track(100199, "STOPPED") + "," + track(100103, "ERROR") + "]}");
        View down = page(0);
        assertEquals(asList("还没有下载的专辑"), texts(down));
        View view = page(1);
        downing = view.findViewById(R.id.grid_view_down);
        assertEquals(asList("T100101", "等待下载", "T100199", "已暂停", "T100103", "下载失败"), texts(view));
        // Tapping the waiting row 0 pauses it; tapping the paused row 1 resumes it, and the test
        // expects that to end in the failed state.
        tap(downing, 0);
        assertEquals("已暂停", texts(view).get(1));
        tap(downing, 1);
        waitFor(() -> texts(view).get(3).equals("下载失败"));
        // The subscriber is registered only before the third tap, so bars holds only row 2's
        // progress while it is retried.
        EventBus.getDefault().register(this);
        tap(downing, 2);
        // The retried row finishes and leaves this page, so two rows with four texts remain.
        waitFor(() -> texts(view).equals(asList("T100101", "已暂停", "T100199", "下载失败")));
        // More than one reading, the first below 100 and the last exactly 100, shows the bar
        // moving up to completion.
        assertTrue(bars.toString(), bars.size() > 1 && bars.get(0) < 100 && bars.get(bars.size() - 1) == 100);
        assertEquals("A1", texts(page(0)).get(0));
        assertEquals(View.GONE, down.findViewById(R.id.empty).getVisibility());
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where reading the view is allowed;
     * the downing field must already be set when an event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        if (event.getType() == AppEvent.EventType.E_DOWN_PROGRESS) {
            bars.add(downing.getChildAt(2).<android.widget.ProgressBar>findViewById(R.id.progress_bar).getProgress());
        }
    }

    @Test
    public void settingsAboutUsOpensAndItsBackButtonClosesIt() throws Exception {
        start(NONE);
        // The settings page shows one text, the about entry that the click below opens.
        assertEquals(asList("关于我们"), texts(page(2)));
        page(2).findViewById(R.id.setting_about).performClick();
        Activity about = open(AboutUsActivity.class);
        assertEquals("关于我们", texts(about.findViewById(R.id.toolbar)).get(0));
        about.findViewById(R.id.ib_back).performClick();
        assertTrue(about.isFinishing());
    }
}
