package com.solmetec.apps.qqxbook.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmetec.apps.qqxbook.App;
import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.model.Song;
import com.solmetec.apps.qqxbook.player.PlayerManager;

/**
 * The player bar shared by the main screen: the current song's name, a play/pause button that
 * shows the action of the next tap, and a progress bar that seeks when dragged. It follows the
 * player only while active.
 */
public class AudioPlayerControl extends LinearLayout {
    /**
     * A compound view that shows the current song and play state of the PlayerManager singleton.
     * Taps go to the player directly, and drags go through the main activity's seekTo. The display
     * changes only when updatePlayState or updateProgress is called, and both do nothing until
     * setActive(true) has been called.
     */
    private TextView nameView;
    private ImageButton playButton;
    private SeekBar progressBar;
    /**
     * While false, both update methods return at once, so the bar keeps what it last showed.
     */
    private boolean active = false;

    public AudioPlayerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because attachToRoot is true, the layout's views become children of this LinearLayout,
        // which lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.audio_player_control, this, true);
        nameView = (TextView) findViewById(R.id.player_song_name);
        playButton = (ImageButton) findViewById(R.id.player_play);
        progressBar = (SeekBar) findViewById(R.id.player_progress);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerManager player = PlayerManager.getInstance(getContext());
                // The icon is not changed here; it follows only on the next call to
                // updatePlayState.
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress calls in updateProgress arrive with
                // fromUser false, so they are not fed back into the player.
                if (fromUser) {
                    App.getInstance().mainActivity.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setActive(boolean active) {
        this.active = active;
        // Refreshing right after the flag is set makes a newly activated bar show the current
        // state at once.
        updatePlayState();
        updateProgress();
    }

    public void updatePlayState() {
        if (!active) {
            return;
        }
        PlayerManager player = PlayerManager.getInstance(getContext());
        Song song = player.getCurrentSong();
        nameView.setText(song == null ? "" : song.strName);
        playButton.setImageResource(player.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    public void updateProgress() {
        if (!active) {
            return;
        }
        PlayerManager player = PlayerManager.getInstance(getContext());
        // Max and progress use the player's own units; for example, a duration of 60000 and a
        // position of 30000 put the thumb in the middle.
        progressBar.setMax(player.getDuration());
        progressBar.setProgress(player.getCurrentPosition());
    }
}
