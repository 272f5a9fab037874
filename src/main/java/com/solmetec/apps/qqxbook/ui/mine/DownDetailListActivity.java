/*
 * Builds a playlist for one album from the download manager's tracks, keeping only those whose
 * album id equals the extra's nAid, and shows their titles. Each kept track becomes a Song whose
 * url is the saved file path, so PlayerManager prepares a local file instead of a stream. songs
 * and the adapter rows are filled together, so a tapped position picks the matching song.
 */
package com.solmetec.apps.qqxbook.ui.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetec.apps.qqxbook.App;
import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.model.QqxAlbum;
import com.solmetec.apps.qqxbook.model.Song;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded tracks of the album given as the "album" extra; a tap plays them from their
 * files, starting at that track.
 */
public class DownDetailListActivity extends Activity implements AdapterView.OnItemClickListener {
    private QqxAlbum album;
    private List<Song> songs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_audio_list);
        album = (QqxAlbum) getIntent().getSerializableExtra("album");
        View toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.tv_title)).setText(album.strName);
        toolbar.findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // The whole download list is scanned on each create; an album with no downloaded tracks
        // gives an empty list.
        for (Track track : XmDownloadManager.getInstance().getDownloadTracks(true)) {
            if (track.getAlbumId() == album.nAid) {
                Song song = new Song();
                // The track's long data id is narrowed to int for the Song.
                song.nRid = (int) track.getDataId();
                song.strName = track.getTrackTitle();
                song.url = track.getDownloadedSaveFilePath();
                songs.add(song);
                adapter.add(song.strName);
            }
        }
        ListView listView = (ListView) findViewById(R.id.audio_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike the online track list, this writes no history entry; MainActivity must be
        // registered in App.mainActivity.
        App.getInstance().mainActivity.startPlayback(songs, album, position);
    }
}
