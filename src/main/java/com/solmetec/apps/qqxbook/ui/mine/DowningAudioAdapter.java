/*
 * Adapter for unfinished downloads. Each row shows the track title, a state text looked up from
 * the download manager, and a percentage bar. indexOfTrack finds a row by track id, and refresh
 * redraws all rows, so a change to one track can be located and shown.
 */
package com.solmetec.apps.qqxbook.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmetec.apps.qqxbook.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Unfinished downloads: title, state and a progress bar each.
 */
public class DowningAudioAdapter extends BaseAdapter {
    // By DownloadState order: WAITING, STARTED, STOPPED, FINISHED, ERROR.
    private static final String[] STATE_TEXT = {"等待下载", "正在下载", "已暂停", "已完成", "下载失败"};
    private Context context;
    private List<Track> tracks = new ArrayList<>();

    public DowningAudioAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Track> list) {
        // Keeps the caller's list itself, so changes made to it appear on the next refresh.
        tracks = list;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The row of the track with that id, or -1.
     */
    public int indexOfTrack(long track_id) {
        // Linear scan by data id; the first match is returned.
        for (int n_index = 0; n_index < tracks.size(); n_index++) {
            if (tracks.get(n_index).getDataId() == track_id) {
                return n_index;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Track getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.downing_item, parent, false);
        }
        Track track = getItem(position);
        ((TextView) convertView.findViewById(R.id.downing_name)).setText(track.getTrackTitle());
        ((TextView) convertView.findViewById(R.id.downing_state)).setText(STATE_TEXT[XmDownloadManager.getInstance().getSingleTrackDownloadStatus(track.getDataId()).ordinal()]);
        ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.progress_bar);
        // Percent of bytes done: for example, 1500 of 6000 gives 100 * 1500 / 6000 = 25. A total
        // of 0 shows 0 instead of dividing by zero.
        pb.setProgress(track.getDownloadSize() == 0 ? 0 : (int) (100 * track.getDownloadedSize() / track.getDownloadSize()));
        return convertView;
    }
}
