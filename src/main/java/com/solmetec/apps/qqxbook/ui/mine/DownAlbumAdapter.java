/*
 * Adapter over the downloader's XmDownloadAlbum list. It draws each album in the same album_item
 * cell as the online album grid: the title as text, plus the large cover URL loaded through
 * ImageLoader with App's default options.
 */
package com.solmetec.apps.qqxbook.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solmetec.apps.qqxbook.R;
import com.ximalaya.ting.android.sdkdownloader.model.XmDownloadAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded albums: cover and title. A null list shows no rows.
 */
public class DownAlbumAdapter extends BaseAdapter {
    private Context context;
    private List<XmDownloadAlbum> albums = new ArrayList<>();

    public DownAlbumAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<XmDownloadAlbum> list) {
        // Keeps the caller's list itself rather than a copy; getCount and getView read it on each
        // call.
        albums = list == null ? new ArrayList<XmDownloadAlbum>() : list;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public XmDownloadAlbum getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.album_name)).setText(getItem(position).getAlbumTitle());
        // An album without a cover URL, or with one that fails to load, shows ic_song_image from
        // App's defaults.
        ImageLoader.getInstance().displayImage(getItem(position).getCoverUrlLarge(), (ImageView) convertView.findViewById(R.id.album_cover));
        return convertView;
    }
}
