/*
 * Shows the albums held by the download manager in a grid, shows an empty message when there are
 * none, and opens a detail list for a tapped album. The list is read, reversed and given to the
 * adapter when the view is created, and the same steps repeat on EventBus events for an added,
 * deleted or finished download. A tap turns the download album into a QqxAlbum and passes it to
 * DownDetailListActivity.
 */
package com.solmetec.apps.qqxbook.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solmetec.apps.qqxbook.App;
import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.model.QqxAlbum;
import com.solmetec.apps.qqxbook.model.AppEvent;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;
import com.ximalaya.ting.android.sdkdownloader.model.XmDownloadAlbum;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineDownFragment extends Fragment implements AdapterView.OnItemClickListener {
    private DownAlbumAdapter adapter;
    private GridView gridView;
    private TextView emptyView;

    public static MineDownFragment newInstance() {
        MineDownFragment fragment = new MineDownFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mine_down_frament, container, false);
        emptyView = (TextView) v.findViewById(R.id.empty);
        adapter = new DownAlbumAdapter(getActivity());
        gridView = (GridView) v.findViewById(R.id.album_gird_view);
        // Two columns on a tablet, one column otherwise.
        if (App.isTablet()) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(1);
        }
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
        gridView.setAdapter(adapter);
        // A null result skips the reverse and reaches setData as null.
        List<XmDownloadAlbum> download_albums = XmDownloadManager.getInstance().getDownloadAlbums(true);
        if (null != download_albums && download_albums.size() != 0) {
            // Collections.reverse flips the returned list in place, so the grid shows the
            // manager's order back to front.
            Collections.reverse(download_albums);
        }
        adapter.setData(download_albums);
        // notifyDataSetChanged redraws the grid from the data just set, and the count check below
        // then chooses whether the empty message shows.
        adapter.notifyDataSetChanged();
        if (0 == adapter.getCount()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        return v;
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
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Repeats the loading steps of onCreateView on the main thread. E_DOWN_CANCEL is not among the
     * handled types, so a cancel does not reload this list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(AppEvent event) {
        switch (event.getType()) {
            case E_DOWN_ADD:
            case E_DOWN_DELETE:
            case E_DOWN_SUC:
                List<XmDownloadAlbum> download_albums = XmDownloadManager.getInstance().getDownloadAlbums(true);
                if (null != download_albums && download_albums.size() != 0) {
                    Collections.reverse(download_albums);
                }
                adapter.setData(download_albums);
                adapter.notifyDataSetChanged();

                if (0 == adapter.getCount()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same album id fills both nXid and nAid, narrowed to int by the cast; besides the id,
        // only the title and the large cover URL are copied.
        XmDownloadAlbum album_info = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), DownDetailListActivity.class);
        QqxAlbum album = new QqxAlbum();
        album.nXid = (int)album_info.getAlbumId();
        album.nAid = (int)album_info.getAlbumId();
        album.strName = album_info.getAlbumTitle();
        album.strPic = album_info.getCoverUrlLarge();
        intent.putExtra("album", album);
        startActivity(intent);
    }
}
