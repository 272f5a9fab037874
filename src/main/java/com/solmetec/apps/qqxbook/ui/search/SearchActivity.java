/*
 * Searches albums by keyword and shows them in a paged grid. The search button trims the keyword,
 * resets paging and loads the first page. Scrolling to the end of the grid while it is idle loads
 * the next page, but only while no load is running and the server has reported more results. Each
 * answer sets page and hasMore from the server's status, replaces the grid on page 1 and appends
 * on later pages. Tapping an album opens AudioListActivity.
 */
package com.solmetec.apps.qqxbook.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetec.apps.qqxbook.App;
import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.model.AlbumParser;
import com.solmetec.apps.qqxbook.model.QqxAlbum;
import com.solmetec.apps.qqxbook.network.QqxHttpRequest;
import com.solmetec.apps.qqxbook.network.URL_TYPE;
import com.solmetec.apps.qqxbook.network.UrlBuilder;
import com.solmetec.apps.qqxbook.ui.detail.AudioListActivity;
import com.solmetec.apps.qqxbook.ui.main.AlbumAdapter;
import com.solmetec.apps.qqxbook.ui.widgets.InfiniteScrollListener;
import com.solmetec.apps.qqxbook.utils.ErrorCallback;
import com.solmetec.apps.qqxbook.utils.ErrorListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Albums of the API server matching a keyword, paged like AlbumListFragment. An empty keyword is
 * not sent; a new keyword starts again from page 0.
 */
public class SearchActivity extends Activity implements AdapterView.OnItemClickListener {
    private EditText keywordView;
    private TextView emptyView;
    private AlbumAdapter adapter;
    /**
     * Stays null until the first search, which keeps the scroll listener from loading anything
     * before a keyword exists.
     */
    private String keyword;

    private boolean loading = false;
    /**
     * Holds the page number the server last reported and is passed to UrlBuilder for the next
     * request.
     */
    private int page = 0;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        keywordView = (EditText) findViewById(R.id.search_keyword);
        emptyView = (TextView) findViewById(R.id.search_empty);
        adapter = new AlbumAdapter(this);
        GridView gridView = (GridView) findViewById(R.id.id_grid_album);
        // lastVisibleEnd is the index just past the last visible cell. For example, with first
        // visible 14 and 6 visible cells, it is 20, which equals the count of 20 items, so the
        // next page is requested once scrolling stops.
        gridView.setOnScrollListener(new InfiniteScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleEnd;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && lastVisibleEnd == gridView.getAdapter().getCount()
                        && keyword != null && !loading && hasMore) {
                    loadPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleEnd = firstVisibleItem + visibleItemCount;
            }
        }));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
    }

    private void search() {
        // Surrounding spaces are dropped, so "  abc " searches for "abc", and a blank entry only
        // shows the prompt.
        String keyword = keywordView.getText().toString().trim();
        if (keyword.isEmpty()) {
            Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
            return;
        }
        this.keyword = keyword;
        // Resetting page and hasMore restarts paging for the new keyword, even if the previous
        // search had reached its last page.
        page = 0;
        hasMore = true;
        loadPage();
    }

    private void loadPage() {
        loading = true;
        // The keyword is percent-encoded so that spaces, ampersands and Chinese characters cannot
        // break the query string.
        String str_url = UrlBuilder.build(URL_TYPE.E_SEARCH, 0, page) + "&key=" + Uri.encode(keyword);
        new QqxHttpRequest().send(str_url, null, false, new ErrorListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                onAlbumsLoaded(result);
            }
        }, new ErrorCallback() {
            @Override
            public void onError() {
                // Clearing the flag lets a later scroll retry, because page has not changed.
                loading = false;
                Toast.makeText(App.getAppContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    private void onAlbumsLoaded(JSONObject data) {
        List<QqxAlbum> list = new ArrayList<>();
        try {
            JSONObject ret_status = data.getJSONObject("status");
            // A missing field throws, and the albums already parsed are still shown.
            page = ret_status.getInt("page");
            hasMore = ret_status.getBoolean("hasmore");
            JSONArray list_albums = data.getJSONArray("list");
            for (int n_index = 0; n_index < list_albums.length(); n_index++) {
                list.add(AlbumParser.parseAlbum(list_albums.getJSONObject(n_index)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Page 1 replaces the grid, so results of a new keyword never mix with the old ones.
        if (1 == page) {
            adapter.setList(list);
        } else {
            adapter.addList(list);
        }
        // The empty message is shown only when the grid holds no album after the load.
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        loading = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AudioListActivity.class);
        intent.putExtra("album", adapter.getItem(position));
        startActivity(intent);
    }
}
