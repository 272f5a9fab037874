/*
 * Tests the browsing screens against the stub API server from AppTestBase: the picks and artist
 * grids on the main pager, category album lists, album track lists and search. Grids page by
 * scrollToEnd, which calls the grid's own scroll listener so that the load-more path runs without
 * any drawing. The disk cache is seeded ahead of time to test fresh, expired and empty cached
 * pages, and assertNoRequest swaps the server for a bare socket to prove that a step reaches the
 * network only for cover images. Most checks compare names(grid) with the list the stub data
 * should produce.
 */
package com.solmetec.apps.qqxbook.ui.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.solmetec.apps.qqxbook.AppTestBase;
import com.solmetec.apps.qqxbook.MainActivity;
import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.model.Category;
import com.solmetec.apps.qqxbook.model.HistoryManager;
import com.solmetec.apps.qqxbook.model.QqxAlbum;
import com.solmetec.apps.qqxbook.network.URL_TYPE;
import com.solmetec.apps.qqxbook.network.UrlBuilder;
import com.solmetec.apps.qqxbook.ui.detail.AlbumListActivity;
import com.solmetec.apps.qqxbook.ui.detail.AudioListActivity;
import com.solmetec.apps.qqxbook.ui.search.SearchActivity;
import com.solmetec.apps.qqxbook.utils.cache.DiskCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTestBase {

    /**
     * Each adapter item is reduced to one display string: albums and categories by strName, and
     * any other item is cast to String, so an adapter holding a different type fails here with
     * ClassCastException.
     */
    private static List<String> names(AbsListView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            names.add(item instanceof QqxAlbum ? ((QqxAlbum) item).strName : item instanceof Category ? ((Category) item).strName : (String) item);
        }
        return names;
    }

    private static void scrollToEnd(GridView grid) throws Exception {
        // The listener lives in AbsListView's private field, read by reflection; if the framework
        // in use names it differently, getDeclaredField throws NoSuchFieldException.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(grid);
        int count = grid.getAdapter().getCount();
        // Reports the first visible item as 0 and both the visible and total counts as count, so
        // the listener sees the last item on screen; the idle state that follows is the second
        // event it receives.
        listener.onScroll(grid, 0, count, count);
        listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Listens on the port where the API server was and fails if the app asks it for anything but
     * a cover within a second (the image loader may still be fetching covers of an earlier grid).
     */
    private static void assertNoRequest(int port, Runnable action) throws Exception {
        // Port 0 lets the system pick a free port, and a given port lets the probe take over an
        // address the app may already hold.
        try (ServerSocket probe = new ServerSocket(port)) {
            // The property is pointed at the probe before the action runs and is left there
            // afterwards, so a test that needs the real server again must set it back, as the
            // search test does.
            System.setProperty("qqxbook.api", "http://localhost:" + probe.getLocalPort());
            action.run();
            // The loop ends only by the timeout, once a full second goes by with no new
            // connection; a null first line means a client closed without sending a request.
            probe.setSoTimeout(1000);
            while (true) {
                try (Socket socket = probe.accept()) {
                    String request = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    if (request == null || !request.startsWith("GET /files/")) {
                        fail("asked the network: " + request);
                    }
                }
            }
        } catch (SocketTimeoutException expected) {
            // nothing was asked
        }
    }

    /**
     * Only id, type and name are set, which is all the history saving in these tests uses.
     */
    private static QqxAlbum album(int aid, int type, String name) {
        QqxAlbum album = new QqxAlbum();
        album.nAid = aid;
        album.nType = type;
        album.strName = name;
        return album;
    }

    /**
     * The cid picks the album list URL (112 and 111 below), and the name c<cid> only marks the
     * category.
     */
    private static Intent categoryIntent(int cid) {
        Category category = new Category();
        category.nCid = cid;
        category.strName = "c" + cid;
        return new Intent().putExtra("category", category);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void artistPageRetriesThenPagesUntilNoMore() throws Exception {
        // Stopping the server first makes the page's opening load fail, so the scroll below is
        // what has to retry it.
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) page(activity, R.id.id_view_pager, 1).getView();
        waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        // The restarted server takes a new port, so the API property is updated to match before
        // the retry.
        server = ApiServer.start(0, new File("stubs/api/data.json"));
        System.setProperty("qqxbook.api", "http://localhost:" + server.getPort());
        scrollToEnd(grid);
        // The retry brings the first page of six albums; the second scroll appends the two albums
        // of the next page, giving eight.
        waitFor(() -> grid.getAdapter().getCount() == 6);
        assertEquals(asList("隋唐演义", "三侠五义", "白眉大侠", "乱世枭雄", "明英烈", "童林传"), names(grid));
        scrollToEnd(grid);
        waitFor(() -> grid.getAdapter().getCount() == 8);
        assertEquals(asList("七杰小五义", "水浒外传"), names(grid).subList(6, 8));
        ImageView loaded = grid.getChildAt(0).findViewById(R.id.album_cover);
        ImageView failed = grid.getChildAt(7).findViewById(R.id.album_cover);
        // Cell 0 must end up with a loaded cover and cell 7 with the ic_song_image fallback; both
        // are awaited first, because covers arrive after the names.
        waitFor(() -> loaded.getDrawable() != null && failed.getDrawable() != null);
        assertEquals(R.drawable.ic_song_image, shadowOf(failed.getDrawable()).getCreatedFromResId());
        assertNotEquals(R.drawable.ic_song_image, shadowOf(loaded.getDrawable()).getCreatedFromResId());

        // The last page said no more remain, so one more scroll must not ask for another list
        // page.
        assertNoRequest(0, () -> {
            try {
                scrollToEnd(grid);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void aFreshCacheSkipsTheNetworkAndAnExpiredOneIsReplaced() throws Exception {
        // The cached entry is stored with 0 in the argument that the category test sets to 86400,
        // and the test expects this copy to be shown first and then replaced from the network.
        String json = "{\"status\":{\"page\":1,\"hasmore\":false},\"list\":[{\"aid\":9,\"type\":1,\"name\":\"旧专辑\"}]}";
        DiskCache.getInstance().put("HTTP_DADA", 0, 1, UrlBuilder.build(URL_TYPE.E_ALBUM_LIST, 112, 0), json.getBytes("UTF-8"));
        ActivityController<AlbumListActivity> controller = Robolectric.buildActivity(AlbumListActivity.class, categoryIntent(112)).create();
        // Only create has run, so the pending transactions are executed by hand to get the
        // fragment before start.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        AlbumListFragment fragment = (AlbumListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.album_list_container);
        List<List<String>> shown = new ArrayList<>();
        // The observer is registered before start and resume so that the very first change, the
        // cached list, is recorded too.
        fragment.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown.add(names((GridView) fragment.getView()));
            }
        });
        controller.start().resume().visible();
        waitFor(() -> shown.size() == 2);
        // Exactly two changes are expected: the one cached album and then the three albums fetched
        // for category 112.
        assertEquals(asList(asList("旧专辑"), asList("白眉大侠", "七杰小五义", "水浒传")), shown);

        Intent intent = categoryIntent(111);
        // This first screen fetches category 111 from the server; the test relies on that fetch
        // filling the disk cache for the second screen.
        GridView first = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get().findViewById(R.id.id_grid_album);
        waitFor(() -> first.getAdapter().getCount() == 2);
        // The port is taken before the stop so the probe can bind the same address the app already
        // uses, catching requests still aimed at it.
        int port = server.getPort();
        server.stop();
        List<GridView> second = new ArrayList<>();
        // The list holds the grid because a lambda can only capture effectively final locals; the
        // second screen must show both albums with the server gone.
        assertNoRequest(port, () -> second.add(Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get()
                .findViewById(R.id.id_grid_album)));
        waitFor(() -> second.get(0).getAdapter().getCount() == 2);
    }

    @Test
    public void picksShowTheirTypesHistoryFirst() throws Exception {
        // Saves a type 1 album to history so that it appears ahead of the fetched picks.
        HistoryManager.getInstance().save(album(1011, 1, "岳飞传"), 0);
        String stale = "{\"status\":{\"page\":1,\"hasmore\":false},\"list\":[{\"aid\":1001,\"type\":1,\"name\":\"隋唐演义\"}]}";
        DiskCache.getInstance().put("HTTP_DADA", 0, 1, UrlBuilder.build(URL_TYPE.E_ALBUM_LIST, 100, 0), stale.getBytes("UTF-8"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) page(activity, R.id.id_view_pager, 0).getView();
        waitFor(() -> grid.getAdapter().getCount() == 5);
        // History comes first and the list follows: one saved album plus four listed ones gives
        // the five names.
        assertEquals(asList("岳飞传", "隋唐演义", "三侠五义", "白眉大侠", "杨家将"), names(grid));
        HistoryManager.getInstance().save(album(1003, 1, "白眉大侠"), 0);
        // Saving an album already in the list moves it to the front without adding it twice, so
        // the count stays five.
        waitFor(() -> names(grid).equals(asList("白眉大侠", "岳飞传", "隋唐演义", "三侠五义", "杨家将")));
        HistoryManager.getInstance().save(album(2001, 2, "论相声五大流派"), 0);
        waitFor(() -> true);
        // An album of type 2 leaves this grid unchanged.
        assertEquals(asList("白眉大侠", "岳飞传", "隋唐演义", "三侠五义", "杨家将"), names(grid));
    }

    @Test
    public void aCategoryOpensItsPagedAlbumGrid() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.id_view_pager)).setCurrentItem(4);
        GridView categories = (GridView) page(activity, R.id.id_view_pager, 4).getView();
        waitFor(() -> categories.getAdapter().getCount() == 3);
        // Three categories are expected; tapping position 0 starts the album list for the first
        // one, whose name must become the screen title.
        assertEquals(asList("袍带书", "公案书", "短打书"), names(categories));
        categories.performItemClick(null, 0, 0);
        AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("袍带书", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        GridView albums = list.findViewById(R.id.id_grid_album);
        waitFor(() -> albums.getAdapter().getCount() == 6);
        // An empty page while more remain is asked for again, and a stale copy of a page is shown once.
        String next = UrlBuilder.build(URL_TYPE.E_ALBUM_LIST, 110, 1);
        // A fresh but empty page that still says more remain, so the scroll reads nothing and
        // loading must go on.
        DiskCache.getInstance().put("HTTP_DADA", 86400, 1, next, "{\"status\":{\"page\":1,\"hasmore\":true},\"list\":[]}".getBytes("UTF-8"));
        scrollToEnd(albums);
        waitFor(() -> true);
        String stale = "{\"status\":{\"page\":2,\"hasmore\":false},\"list\":[{\"aid\":1021,\"type\":1,\"name\":\"杨家将\"}]}";
        // The same URL now holds an expired copy with one album, written with 0 in place of 86400.
        DiskCache.getInstance().put("HTTP_DADA", 0, 1, next, stale.getBytes("UTF-8"));
        scrollToEnd(albums);
        // The entry stops being expired only once the app has written a fresh copy from the
        // network.
        waitFor(() -> !DiskCache.getInstance().isExpired("HTTP_DADA", next));
        waitFor(() -> true);
        // Seven names: the six of the first page and the one album of the stale copy, with nothing
        // further appended once the entry has been refreshed.
        assertEquals(asList("隋唐演义", "乱世枭雄", "明英烈", "水浒外传", "岳飞传", "杨家将", "杨家将"), names(albums));
    }

    @Test
    public void aRecreatedScreenLoadsTheSameLists() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate rebuilds the activity, so every view below must be read from controller.get()
        // after it, not from the first instance.
        controller.recreate();
        MainActivity activity = controller.get();
        AbsListView picks = (AbsListView) page(activity, R.id.id_view_pager, 0).getView();
        AbsListView artist = (AbsListView) page(activity, R.id.id_view_pager, 1).getView();
        AbsListView videos = (AbsListView) page(activity, R.id.video_view_pager, 0).getView();
        // Both pages of the main pager and the first video page must load again in the new
        // instance, with the same counts as before.
        waitFor(() -> picks.getAdapter().getCount() == 5 && artist.getAdapter().getCount() == 6 && videos.getAdapter().getCount() == 2);
        ((ViewPager) activity.findViewById(R.id.id_view_pager)).setCurrentItem(4);
        AbsListView categories = (AbsListView) page(activity, R.id.id_view_pager, 4).getView();
        waitFor(() -> categories.getAdapter().getCount() == 3);
    }

    @Test
    public void aTapOnAnAlbumListsItsTracks() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = null;
        // Both grids are expected to start with the same album; the intent from the last tap is
        // the one used to open the track list.
        for (int position : new int[]{0, 1}) {
            GridView grid = (GridView) page(activity, R.id.id_view_pager, position).getView();
            waitFor(() -> grid.getAdapter().getCount() > 0);
            grid.performItemClick(null, 0, 0);
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals("隋唐演义", ((QqxAlbum) intent.getSerializableExtra("album")).strName);
        }
        // The first track's name joins the album name and the episode, and five tracks are
        // expected.
        ListView tracks = Robolectric.buildActivity(AudioListActivity.class, intent).setup().get().findViewById(R.id.audio_list);
        waitFor(() -> tracks.getAdapter().getCount() == 5);
        assertEquals("隋唐演义 第1回", names(tracks).get(0));
    }

    @Test
    public void searchPagesItsMatchesOrSaysThereAreNone() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.search_layout).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText keyword = search.findViewById(R.id.search_keyword);
        View button = search.findViewById(R.id.search_button);
        GridView grid = search.findViewById(R.id.id_grid_album);
        View none = search.findViewById(R.id.search_empty);
        // With no keyword entered, a tap must not reach the network, only show the toast checked
        // below.
        assertNoRequest(0, button::performClick);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        // assertNoRequest left the API property on the closed probe, so it is pointed back at the
        // server before the real searches.
        System.setProperty("qqxbook.api", "http://localhost:" + server.getPort());

        keyword.setText("单田芳");
        button.performClick();
        // Search results page like the grids: six first, then two more after a scroll to the end.
        waitFor(() -> grid.getAdapter().getCount() == 6);
        scrollToEnd(grid);
        waitFor(() -> grid.getAdapter().getCount() == 8);
        assertEquals(asList("七杰小五义", "水浒外传"), names(grid).subList(6, 8));
        keyword.setText("刘兰芳");
        button.performClick();
        // A new keyword replaces the earlier results rather than adding to them, leaving only its
        // two matches.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(asList("岳飞传", "杨家将"), names(grid));
        assertEquals(View.GONE, none.getVisibility());
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(AudioListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("岳飞传", ((QqxAlbum) intent.getSerializableExtra("album")).strName);

        keyword.setText("不存在");
        button.performClick();
        // A search with no matches shows the empty view and leaves the grid with no items.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getCount());
    }
}
