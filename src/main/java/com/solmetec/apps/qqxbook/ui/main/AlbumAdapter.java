/*
 * Backs the album grids with a list of QqxAlbum. setList replaces the list with a copy, and
 * addList appends further results. getView fills a recycled album_item cell with the album's name
 * and has ImageLoader fetch the cover into it.
 */
package com.solmetec.apps.qqxbook.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.model.QqxAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * Album grid cells: the cover (the song image while loading or when it fails) and the name.
 */
public class AlbumAdapter extends BaseAdapter {
    private Context context;
    private List<QqxAlbum> albums = new ArrayList<>();

    public AlbumAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<QqxAlbum> list) {
        // A copy, so later changes to the caller's list do not alter the grid's data.
        albums = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void addList(List<QqxAlbum> list) {
        albums.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public QqxAlbum getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay attached to an album across setList
        // calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
        }
        QqxAlbum album = getItem(position);
        ((TextView) convertView.findViewById(R.id.album_name)).setText(album.strName);
        // Uses the default options set in App, so an album with no strPic, or whose cover fails to
        // load, shows ic_song_image; ImageLoader also cancels an earlier load into a reused
        // ImageView.
        ImageLoader.getInstance().displayImage(album.strPic, (ImageView) convertView.findViewById(R.id.album_cover));
        return convertView;
    }
}
