/*
 * Shows one category's albums in a grid, loads further pages as the user scrolls to the end, and
 * opens an album's track list on tap. onStart triggers the first loadPage. After that, a scroll
 * listener calls loadPage when scrolling stops with the last item visible. loadPage sends a
 * cached-then-network request, so onAlbumsLoaded may run twice for one page; it parses the status
 * and the list, updates page and hasMore, and fills the adapter. The loading flag is cleared by
 * onAlbumsLoaded or by the error callback, and it keeps a second request from starting while one
 * is pending.
 */
package com.solmetec.apps.qqxbook.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.solmetec.apps.qqxbook.model.QqxAlbum;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private GridView gridView;
    protected AlbumAdapter adapter;
    /**
     * Read from the "cid" argument in onCreate and sent with every page request.
     */
    public int categoryId;

    private boolean loading = false;
    private boolean started = false;

    /**
     * Starts at 0 and is then overwritten with the page number the server reports in status; the
     * next request sends that number.
     */
    private int page = 0;
    /**
     * Taken from the server's hasmore flag; once it is false, loadPage does nothing.
     */
    private boolean hasMore = true;

    /**
     * categoryId goes in the arguments Bundle, so a fragment rebuilt by the framework keeps it.
     */
    public static AlbumListFragment newInstance(int n_cid) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle args = new Bundle();
        args.putInt("cid", n_cid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was made by newInstance, which is what puts "cid" into the
        // arguments.
        categoryId = getArguments().getInt("cid");
        // The adapter is created before any view, so a rebuilt view gets the same adapter and
        // keeps the loaded albums.
        adapter = new AlbumAdapter(getActivity());
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View v = inflater.inflate(R.layout.fragment_album_list, container, false);
        setupGrid(v);
        return v;
    }

    private void setupGrid(View v) {
        gridView = (GridView) v.findViewById(R.id.id_grid_album);
        gridView.setOnScrollListener(new InfiniteScrollListener(new AbsListView.OnScrollListener() {
            // Index just past the last visible item, refreshed on every scroll event.
            private int lastVisibleEnd;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when scrolling has stopped and the last item is on screen. With 20
                // items, first visible 14 and 6 visible, lastVisibleEnd is 20, which equals the
                // count, so the next page is requested.
                if (scrollState == SCROLL_STATE_IDLE && lastVisibleEnd == gridView.getAdapter().getCount()) {
                    loadPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleEnd = firstVisibleItem + visibleItemCount;
            }
        }));
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        gridView.setAdapter(adapter);
    }

    private void loadPage() {
        // Stops a second request while one is pending, and stops paging past the last page the
        // server reported.
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // The page sent is whatever the last response reported, or 0 for the very first request.
        String str_url = UrlBuilder.build(URL_TYPE.E_ALBUM_LIST, this.categoryId, this.page);
        QqxHttpRequest request = new QqxHttpRequest();
        // cacheReturn is true and skipCache is false. A fresh cached page skips the network; a
        // stale one is shown first and then refreshed.
        request.send(str_url, new CacheCallback<JSONObject>() {
            @Override
            public void onCached(JSONObject result) {
                onAlbumsLoaded(result);
            }
        }, true, new ErrorListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result)
            {
                onAlbumsLoaded(result);
            }
        }, new ErrorCallback() {
            @Override
            public void onError()
            {
                // Clearing loading here lets the next scroll to the end retry the same page.
                loading = false;
                Toast.makeText(App.getAppContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    /**
     * Can run twice for one request, once from the cache and once from the network. Page 1
     * replaces the adapter contents and any other page is appended once.
     */
    private void onAlbumsLoaded(JSONObject data) {
        JSONObject ret_status;
        try {
            ret_status          = data.getJSONObject("status");
            JSONArray list_albums  = data.getJSONArray("list");
            // page and hasMore are set before the list is checked, so an empty list still updates
            // them. The network copy of a page that a stale cache has shown has the same page.
            boolean b_again     = ret_status.getInt("page") == this.page;
            // Worked case: page is 2 and the cached copy reports page 3, so b_again is false, page
            // becomes 3 and the albums are appended. The network copy then also reports 3, so
            // b_again is true and nothing is appended a second time.
            this.page           = ret_status.getInt("page");
            this.hasMore        = ret_status.getBoolean("hasmore");

            List<QqxAlbum> list = new ArrayList<QqxAlbum>();
            for (int n_index = 0; n_index < list_albums.length(); n_index++) {
                JSONObject jsonBook = list_albums.getJSONObject(n_index);
                if (jsonBook != null) {
                    list.add(AlbumParser.parseAlbum(jsonBook));
                }
            }
            // An empty list clears loading, so a later page can still be asked for.
            if (list.size() == 0) {
                loading = false;
                return;
            }

            // Replacing rather than appending makes a second delivery of page 1, first cached and
            // then from the network, harmless.
            if (1 == this.page) {
                adapter.setList(list);
            } else if (!b_again) {
                adapter.addList(list);
            }
        } catch (JSONException e) {
            // A malformed response is only logged; the line below still clears loading so paging
            // can go on.
            e.printStackTrace();
        }

        loading = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the adapter are ignored.
        if (position >= 0  && position < adapter.getCount()) {
            QqxAlbum album_info = adapter.getItem(position);
            System.out.println(album_info.strName + " is clicked!");

            Intent intent = new Intent(getContext(), AudioListActivity.class);
            // QqxAlbum is Serializable, which lets it travel in the Intent under "album".
            intent.putExtra("album", album_info);
            startActivity(intent);
        }
    }

    // 当窗体被附加到Context时调用.Context是您的Activity的引用
    @Override
    public void onAttach( Context  context )
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // load the first page only once
        if (!started) {
            loadPage();
            // onStart runs again each time the fragment is started, and started, kept for the life
            // of this instance, stops those later calls from sending another request.
            started = true;
        }
    }
}
