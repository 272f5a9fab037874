/*
 * Shows one category's videos in a two-column grid, loading pages from the API server. The first
 * page loads on the first onStart, and later pages load when the grid stops scrolling with its
 * last cell visible. loadPage does nothing while a load runs or after the server reported no more
 * pages. Each request can answer twice, once from the cache and once from the network, and
 * onVideosLoaded compares page numbers to decide whether to replace, append or drop the items.
 */
package com.solmetec.apps.qqxbook.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solmetec.apps.qqxbook.App;
import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.network.QqxHttpRequest;
import com.solmetec.apps.qqxbook.network.URL_TYPE;
import com.solmetec.apps.qqxbook.network.UrlBuilder;
import com.solmetec.apps.qqxbook.ui.widgets.InfiniteScrollListener;
import com.solmetec.apps.qqxbook.utils.CacheCallback;
import com.solmetec.apps.qqxbook.utils.ErrorCallback;
import com.solmetec.apps.qqxbook.utils.ErrorListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged grid of the videos of one category, paged like AlbumListFragment. A tap opens
 * YKVideoPlayerActivity with the video's id as the "vId" extra.
 */
public class VideoListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private VideoAdapter adapter;
    /**
     * Read from the "cid" argument, which the system keeps when it recreates the fragment.
     */
    private int categoryId;

    private boolean loading = false;
    /**
     * Set by the first onStart, so later starts, such as returning from the player, do not reload.
     */
    private boolean started = false;
    /**
     * Holds the page number the server last reported, 0 before any answer, and is passed to
     * UrlBuilder for the next request.
     */
    private int page = 0;
    private boolean hasMore = true;

    public static VideoListFragment newInstance(int n_cid) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putInt("cid", n_cid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getArguments().getInt("cid");
        adapter = new VideoAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the album list layout and its grid id, and sets the column count to 2 here.
        View v = inflater.inflate(R.layout.fragment_album_list, container, false);
        gridView = (GridView) v.findViewById(R.id.id_grid_album);
        gridView.setNumColumns(2);
        gridView.setOnScrollListener(new InfiniteScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleEnd;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the last item visible. For example, first
                // visible 6 plus 4 visible equals 10 of 10 items. loadPage applies the loading and
                // hasMore checks itself.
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
        gridView.setAdapter(adapter);
        return v;
    }

    private void loadPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        String str_url = UrlBuilder.build(URL_TYPE.E_VIDEO_LIST, categoryId, page);
        // The cached and the network answers both go to onVideosLoaded, which therefore has to
        // cope with the same page arriving twice.
        new QqxHttpRequest().send(str_url, new CacheCallback<JSONObject>() {
            @Override
            public void onCached(JSONObject result) {
                onVideosLoaded(result);
            }
        }, true, new ErrorListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                onVideosLoaded(result);
            }
        }, new ErrorCallback() {
            @Override
            public void onError() {
                loading = false;
                Toast.makeText(App.getAppContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    private void onVideosLoaded(JSONObject data) {
        try {
            JSONObject ret_status = data.getJSONObject("status");
            JSONArray list_videos = data.getJSONArray("list");
            // again is true when an answer repeats the page already held. Trace: page starts at 0.
            // The cached page 1 gives again false, and the list is rebuilt. The network page 1
            // gives again true, but page 1 rebuilds anyway. The cached page 2 is appended. The
            // network page 2 gives again true, and its items are dropped.
            boolean again = ret_status.getInt("page") == page;
            page = ret_status.getInt("page");
            hasMore = ret_status.getBoolean("hasmore");
            List<JSONObject> list = new ArrayList<>();
            for (int n_index = 0; n_index < list_videos.length(); n_index++) {
                list.add(list_videos.getJSONObject(n_index));
            }
            if (1 == page) {
                // Rebuilding page 1 in full lets the network answer refresh what the cache showed.
                adapter.videos.clear();
            } else if (again) {
                // Items of a repeated later page are dropped so they are not added twice.
                list.clear();
            }
            adapter.videos.addAll(list);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared even when parsing fails, so a bad answer does not block later loads.
        loading = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), YKVideoPlayerActivity.class);
        intent.putExtra("vId", adapter.getItem(position).optString("vid"));
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!started) {
            started = true;
            // The adapter built in onCreate keeps its items when the view is recreated, so one
            // initial load is enough.
            loadPage();
        }
    }

    /**
     * Video grid cells: the thumbnail at 5:3 and the name.
     */
    private static class VideoAdapter extends BaseAdapter {
        private Context context;
        /**
         * The enclosing fragment fills this list directly and then calls notifyDataSetChanged.
         */
        private List<JSONObject> videos = new ArrayList<>();

        VideoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.video_name)).setText(getItem(position).optString("name"));
            // Setting the text and the image on every call stops a recycled cell from showing a
            // previous video. The image loads asynchronously from the "pic" URL.
            ImageLoader.getInstance().displayImage(getItem(position).optString("pic"), (ImageView) convertView.findViewById(R.id.video_cover));
            return convertView;
        }
    }
}
