/*
 * Lists the tracks held by the download manager, lets a tap pause or resume one, and shows an
 * empty message when there are none. The list is read when the view is created and read again on
 * EventBus events that add, delete, cancel or finish a download. Start, error and progress events
 * instead redraw only the matching row. Row updates find the track with adapter.indexOfTrack and
 * touch only its visible child view, which avoids rebuilding the whole grid.
 */
package com.solmetec.apps.qqxbook.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.model.AppEvent;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.DownloadState;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DowningAudioFragment extends Fragment implements AdapterView.OnItemClickListener {
    private DowningAudioAdapter adapter;
    private TextView emptyView;
    private GridView gridView;

    public static DowningAudioFragment newInstance() {
        DowningAudioFragment fragment = new DowningAudioFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new DowningAudioAdapter(getActivity());
        View v = inflater.inflate(R.layout.downing_audio_fragment, container, false);
        emptyView = (TextView) v.findViewById(R.id.empty_downing);
        gridView = (GridView) v.findViewById(R.id.grid_view_down);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
        gridView.setAdapter(adapter);
        List<Track> list = XmDownloadManager.getInstance().getDownloadTracks(false);
        // The adapter is filled straight from the download manager; after refresh, the empty
        // message is shown only when the count is zero.
        adapter.setData(list);
        adapter.refresh();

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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Track track = adapter.getItem(position);
        DownloadState download_state = XmDownloadManager.getInstance().getSingleTrackDownloadStatus(track.getDataId());
        // WAITING or STARTED pauses the download and ERROR or STOPPED resumes it; any other state
        // is left alone, but the row is still redrawn.
        switch (download_state) {
            case WAITING:
            case STARTED:
                XmDownloadManager.getInstance().pauseDownloadSingleTrack(track.getDataId());
                break;
            case ERROR:
            case STOPPED:
                XmDownloadManager.getInstance().resumeDownloadSingleTrack(track.getDataId());
                break;
        }
        refreshItem(track.getDataId());
    }

    /**
     * Rebinds one row in place by handing getView the row's current child view to reuse, so the
     * adapter writes the track's new state into it. Tracks not in the adapter (index -1) and rows
     * above the first visible one are skipped.
     */
    private void refreshItem(long track_id) {
        int position = adapter.indexOfTrack(track_id);
        if (-1 != position) {
            int visible_pos = gridView.getFirstVisiblePosition();
            if (position >= visible_pos) {
                View view = gridView.getChildAt(position - visible_pos);
                gridView.getAdapter().getView(position, view, gridView);
            }
        }
    }

    /**
     * Sets the progress bar of a visible row to a percentage; a row outside the first-to-last
     * visible range has no child view and is skipped.
     */
    private void updateProgress(long track_id, long cur_size, long total_size) {
        // A zero total would make the percentage meaningless, so the update is dropped.
        if (0 == total_size) { return; }
        int position = adapter.indexOfTrack(track_id);
        if (-1 != position) {
            int visible_pos = gridView.getFirstVisiblePosition();
            int visible_end = gridView.getLastVisiblePosition();
            if (position >= visible_pos && position <= visible_end) {
                View view = gridView.getChildAt(position - visible_pos);
                ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress_bar);
                if (null != pb) {
                    // 100 * cur_size is a long product that is divided as a double, e.g. 512 of
                    // 2048 bytes gives 25.0, which the cast turns into 25.
                    pb.setProgress((int)(100 * cur_size / (total_size * 1.0)));
                }
            }
        }
    }

    /**
     * Runs on the main thread because it changes views. The four list events reload the whole list
     * and the empty message, while the others redraw one row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(AppEvent event) {
        switch (event.getType()) {
            case E_DOWN_ADD:
            case E_DOWN_DELETE:
            case E_DOWN_CANCEL:
            case E_DOWN_SUC:
                adapter.setData(XmDownloadManager.getInstance().getDownloadTracks(false));
                adapter.refresh();

                if (0 == adapter.getCount()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case E_DOWN_START:
                // The event data carries the track id as a decimal string, parsed with
                // Integer.parseInt and widened to long for the lookup.
                refreshItem(Integer.parseInt(event.getData()));
                break;
            case E_DOWN_PROGRESS:
                updateProgress(Integer.parseInt(event.getData()), event.getCurrentSize(), event.getTotalSize());
                break;
            case E_DOWN_ERR:
                refreshItem(Integer.parseInt(event.getData()));
                break;
        }
    }
}
