/*
 * Shows a paged grid of albums for one category id, loads further pages from the server as the
 * user scrolls to the end, and opens the audio list of a tapped album. The first page loads in
 * onStart and later pages load when scrolling stops with the last cell on screen; both go through
 * loadNextPage into handleResponse, and the loading flag keeps only one request open. The server
 * albums are kept in albums, while the adapter shows this category's history albums first and then
 * the server albums not in history. History change events from EventBus rebuild that adapter list
 * from albums without a new request.
 */
package com.solmetec.apps.qqxbook.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.solmetec.apps.qqxbook.App;
import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.model.AlbumParser;
import com.solmetec.apps.qqxbook.model.HistoryManager;
import com.solmetec.apps.qqxbook.model.QqxAlbum;
import com.solmetec.apps.qqxbook.model.AppEvent;
import com.solmetec.apps.qqxbook.network.QqxHttpRequest;
import com.solmetec.apps.qqxbook.network.URL_TYPE;
import com.solmetec.apps.qqxbook.network.UrlBuilder;
import com.solmetec.apps.qqxbook.ui.detail.AudioListActivity;
import com.solmetec.apps.qqxbook.ui.widgets.InfiniteScrollListener;
import com.solmetec.apps.qqxbook.utils.CacheCallback;
import com.solmetec.apps.qqxbook.utils.ErrorCallback;
import com.solmetec.apps.qqxbook.utils.ErrorListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecAlbumListFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Holds what the grid shows, which differs from albums: history albums come first, and server
     * albums already in history are left out.
     */
    protected AlbumAdapter adapter;
    private GridView gridView;
    /**
     * Sent to UrlBuilder for every page request; categoryId is only used for history lookups and
     * event matching.
     */
    private int cid;
    private int categoryId;
    /**
     * True from the start of a request until handleResponse or the error callback clears it;
     * loadNextPage does nothing in between, so repeated scroll events cannot start a second
     * request.
     */
    private boolean loading = false;
    private boolean initialLoadDone = false;
    /**
     * The page number the server last reported in status.page, starting at 0; the next request
     * passes it to UrlBuilder, and a value of 1 marks the page that replaces the whole list.
     */
    private int page = 0;
    /**
     * Copied from status.hasmore; once it is false, loadNextPage stops sending requests.
     */
    private boolean hasMore = true;
    /**
     * Every album received from the server, history albums included, in arrival order; Event
     * rebuilds the adapter from this list.
     */
    private List<QqxAlbum> albums;

    /**
     * n_cid goes in the arguments. For example, n_cid 203 gives categoryId 2,
     * which is the value Event compares with history change events.
     */
    public static RecAlbumListFragment newInstance(int n_cid) {
        RecAlbumListFragment fragment = new RecAlbumListFragment();
        // The key "cid" must match the one onCreate reads.
        Bundle args = new Bundle();
        args.putInt("cid", n_cid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From the arguments, so a fragment rebuilt by the framework keeps them.
        cid = getArguments().getInt("cid");
        // cid 除以 100 得到分类
        categoryId = cid / 100;
        albums = new ArrayList<>(0);
        adapter = new AlbumAdapter(getActivity());
        // Registered here and unregistered in onDestroy, so history events reach the fragment for
        // its whole life, including while it has no view; Event only touches adapter, which exists
        // from this point.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_album_list, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        gridView = (GridView) v.findViewById(R.id.id_grid_album);
        gridView.setOnScrollListener(new InfiniteScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停止滚动且已到底部时加载下一页
                if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == gridView.getAdapter().getCount()) {

                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index one past the last visible cell, which equals the adapter count exactly
                // when the last cell is on screen, e.g. 14 + 6 = 20 in a 20-item grid.
                this.lastVisibleIndex = firstVisibleItem + visibleItemCount;
            }
        }));
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        gridView.setAdapter(adapter);
    }

    /**
     * Starts a request only when none is open and the server has not reported hasmore as false.
     */
    private void loadNextPage() {
        if (!loading && hasMore) {
            loading = true;

            // The URL is built from cid and the page number the server last reported.
            String str_url = UrlBuilder.build(URL_TYPE.E_ALBUM_LIST, cid, page);
            QqxHttpRequest request = new QqxHttpRequest();
            // The cached copy and the network result are both handed to handleResponse, so when
            // both arrive the same page is handled twice; handleResponse's page check stops a
            // repeat from being appended.
            request.send(str_url, new CacheCallback<JSONObject>() {
                @Override
                public void onCached(JSONObject response) {
                    handleResponse(response);
                }

            }, true, new ErrorListener<JSONObject>() {
                @Override
                public void onResult(JSONObject response) {
                    handleResponse(response);
                }

            }, new ErrorCallback() {
                @Override
                public void onError() {
                    // Clearing loading lets a later scroll retry, and because page was not changed
                    // the retry asks for the same page.
                    loading = false;
                    Toast.makeText(App.getAppContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }, false);
        }

    }

    /**
     * Expects an object with status, which holds page and hasmore, and a list array. A missing key
     * throws JSONException, which is printed and then only resets loading, so if it is thrown
     * before page changes, page, hasMore and the grid stay as they were.
     */
    private void handleResponse(JSONObject response) {
        try {
            JSONObject ret_status = response.getJSONObject("status");
            JSONArray list_albums = response.getJSONArray("list");

            // The network copy of a page that a stale cache has shown has the same page.
            boolean b_again = ret_status.getInt("page") == page;
            // page and hasMore are updated before the empty check, so an empty page still advances
            // page and can end paging.
            page = ret_status.getInt("page");
            hasMore = ret_status.getBoolean("hasmore");

            List<QqxAlbum> list = new ArrayList<>();
            for (int n_index = 0;n_index < list_albums.length();n_index ++){
                JSONObject object = list_albums.getJSONObject(n_index);
                if (null != object) {
                    list.add(AlbumParser.parseAlbum(object));
                }
            }
            // An empty page, or a later page shown once already, leaves the adapter as it is.
            if (0 == list.size() || (b_again && 1 != page)) {
                loading = false;
                return;
            }
            // Example: a cached page 3 is appended, then the network copy of page 3 arrives with
            // b_again true and returns at the check above. A repeated page 1 passes that check,
            // but it clears albums and replaces the adapter list, so it cannot duplicate entries
            // either.
            if (1 == page) {
                albums.clear();
            }
            albums.addAll(list);

            if (1 == page) {
                ArrayList<QqxAlbum> data_list = new ArrayList<>(0);
                // The history block for this category goes first; the isInHistory filter below
                // keeps those albums from being listed a second time.
                ArrayList<QqxAlbum> data_history = HistoryManager.getInstance().getHistoryAlbums(categoryId);
                if (null != data_history && data_history.size() != 0) {
                    data_list.addAll(data_history);
                }
                for (int n_index = 0;n_index < list.size(); n_index ++) {
                    QqxAlbum album = list.get(n_index);
                    if (!HistoryManager.getInstance().isInHistory(album)) {
                        data_list.add(album);
                    }
                }
                adapter.setList(data_list);
            } else {
                // Later pages append only albums not in history, so the history block stays at the
                // top of the grid.
                ArrayList<QqxAlbum> data_list = new ArrayList<>(0);
                for (int n_index = 0;n_index < list.size(); n_index ++) {
                    QqxAlbum album = list.get(n_index);
                    if (!HistoryManager.getInstance().isInHistory(album)) {
                        data_list.add(album);
                    }
                }
                adapter.addList(data_list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached both after a successful page and after a caught JSONException.
        loading = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check keeps getItem within the adapter's current items.
        if (position >= 0 && position < adapter.getCount()) {
            QqxAlbum album_info = adapter.getItem(position);
            System.out.println(album_info.strName +  " is clicked!");
            Intent intent = new Intent(getContext(), AudioListActivity.class);
            intent.putExtra("album", album_info);
            startActivity(intent);
        }
    }

    /**
     * Runs on the main thread, as adapter changes require. The event data must be a category
     * number as a decimal string, because Integer.parseInt throws on anything else. Only changes
     * for this fragment's categoryId rebuild the list, and they use every page held in albums,
     * with the same history-first order as page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(AppEvent event) {
        switch (event.getType()) {
            case E_HISTORY_CHG:
                int n_type = Integer.parseInt(event.getData());
                if (n_type == categoryId) {
                    ArrayList<QqxAlbum> data_list = new ArrayList<>(0);
                    ArrayList<QqxAlbum> data_history = HistoryManager.getInstance().getHistoryAlbums(categoryId);
                    if (null != data_history && data_history.size() != 0) {
                        data_list.addAll(data_history);
                    }
                    for (int n_index = 0;n_index < albums.size(); n_index ++) {
                        QqxAlbum album = albums.get(n_index);
                        if (!HistoryManager.getInstance().isInHistory(album)) {
                            data_list.add(album);
                        }
                    }
                    adapter.setList(data_list);
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, matching the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible again, so initialLoadDone limits the
        // automatic first load to once per instance.
        if (!initialLoadDone) {
            initialLoadDone = true;
            loadNextPage();
        }
    }
}
