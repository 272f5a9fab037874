/*
 * Loads one album's tracks from the server and lists their names. The Song objects and the adapter
 * rows are filled in the same order, so a tapped row's position indexes songs directly. A tap
 * hands the whole list and that position to MainActivity.startPlayback and records the album in
 * HistoryManager.
 */
package com.solmetec.apps.qqxbook.ui.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetec.apps.qqxbook.App;
import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.model.AlbumParser;
import com.solmetec.apps.qqxbook.model.HistoryManager;
import com.solmetec.apps.qqxbook.model.QqxAlbum;
import com.solmetec.apps.qqxbook.model.Song;
import com.solmetec.apps.qqxbook.network.QqxHttpRequest;
import com.solmetec.apps.qqxbook.network.URL_TYPE;
import com.solmetec.apps.qqxbook.network.UrlBuilder;
import com.solmetec.apps.qqxbook.utils.ErrorCallback;
import com.solmetec.apps.qqxbook.utils.ErrorListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tracks of the QqxAlbum given as the "album" extra. A tap plays the album from that track on
 * the main screen's player and puts the album first in its history.
 */
public class AudioListActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Comes from the Intent extra and must be present: its nAid selects the tracks and its strName
     * titles the screen.
     */
    private QqxAlbum album;
    private List<Song> songs = new ArrayList<>();
    private ArrayAdapter<String> adapter;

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
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.audio_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Only page 0 is requested, so the list shows the first page of tracks.
        String str_url = UrlBuilder.build(URL_TYPE.E_AUDIO_LIST, album.nAid, 0);
        new QqxHttpRequest().send(str_url, null, false, new ErrorListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                onTracksLoaded(result);
            }
        }, new ErrorCallback() {
            @Override
            public void onError() {
                // The application context keeps the toast from depending on this activity still
                // being shown.
                Toast.makeText(App.getAppContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    private void onTracksLoaded(JSONObject data) {
        try {
            // The response holds the tracks under "list". A JSONException stops parsing but keeps
            // the rows already added, and songs stays in step with the adapter because each song
            // goes into both together.
            JSONArray list_tracks = data.getJSONArray("list");
            for (int n_index = 0; n_index < list_tracks.length(); n_index++) {
                Song song = AlbumParser.parseSong(list_tracks.getJSONObject(n_index));
                songs.add(song);
                adapter.add(song.strName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // MainActivity must have registered itself in App.mainActivity for this call to work.
        App.getInstance().mainActivity.startPlayback(songs, album, position);
        // Stores position 0 under the album's nAid and moves the album to the front of its type's
        // history.
        HistoryManager.getInstance().save(album, 0);
    }
}
