/*
 * Single shared audio player. setPlaylist copies the songs and calls playAt, which creates or
 * resets one MediaPlayer and prepares the song asynchronously; onPrepared then marks it prepared
 * and starts it through play. The prepared flag guards the MediaPlayer calls, because MediaPlayer
 * throws when called in the wrong state. A main-thread Runnable posts progress and reschedules
 * itself each second while playing, and each state change removes it. Listeners learn of changes
 * only through PlayEvents on EventBus.
 */
package com.solmetec.apps.qqxbook.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.solmetec.apps.qqxbook.model.PlayEvent;
import com.solmetec.apps.qqxbook.model.QqxAlbum;
import com.solmetec.apps.qqxbook.model.Song;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one player: plays a playlist of Song with MediaPlayer and posts every change as a
 * PlayEvent, with E_PLAY_PROGRESS each second while playing.
 */
public class PlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    // Play modes: ORDER stops at either end of the playlist, LOOP wraps around.
    public static final int MODE_ORDER = 0;
    public static final int MODE_LOOP = 1;

    private static PlayerManager instance;
    private MediaPlayer mediaPlayer;
    private List<Song> playlist = new ArrayList<>();
    private QqxAlbum album;
    /**
     * Stays -1 until the first playAt, and getCurrentSong returns null while it is.
     */
    private int index = -1;
    private int playMode = MODE_ORDER;
    // True from onPrepared until stop, release or an error: only then is the MediaPlayer playable.
    private boolean prepared = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * It stops rescheduling itself once isPlaying is false, so a pause or an end of song needs no
     * extra cleanup here.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                post(PlayEvent.EventType.E_PLAY_PROGRESS);
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The context may be null: the player needs none.
     */
    public static synchronized PlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    private void post(PlayEvent.EventType type) {
        EventBus.getDefault().post(new PlayEvent(type));
    }

    /**
     * Takes the songs of album as the playlist and plays the one at startFrom.
     */
    public void setPlaylist(List<Song> songs, QqxAlbum playAlbum, int startFrom) {
        // Copied, so later changes to the caller's list leave the playlist alone.
        playlist = new ArrayList<>(songs);
        album = playAlbum;
        playAt(startFrom);
    }

    private void playAt(int position) {
        // An out-of-range position, such as -1 before any song was chosen, changes nothing: index,
        // player and events stay as they were.
        if (position < 0 || position >= playlist.size()) {
            return;
        }
        index = position;
        // Progress stops before the reset so the task never queries a player in the idle state.
        handler.removeCallbacks(progressTask);
        prepared = false;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            // reset returns an existing player to idle, the only state in which setDataSource is
            // accepted.
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(playlist.get(index).url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // prepared stays false after this, so a later play() tries the same song again.
            post(PlayEvent.EventType.E_PLAY_ERROR);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        post(PlayEvent.EventType.E_PLAY_READY);
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // This only reports the end; the class does not move to the next song by itself.
        handler.removeCallbacks(progressTask);
        post(PlayEvent.EventType.E_PLAY_COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        handler.removeCallbacks(progressTask);
        post(PlayEvent.EventType.E_PLAY_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * Resumes a paused song; after stop or release it loads the current song again.
     */
    public void play() {
        // "Not prepared" covers the time before the first onPrepared and after stop, release or an
        // error; this branch reloads the song at index, and onPrepared calls play again to start
        // it.
        if (!prepared) {
            playAt(index);
        } else if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            post(PlayEvent.EventType.E_PLAY_START);
            // The first progress event comes one second after start, and progressTask then keeps a
            // one-second rhythm.
            handler.postDelayed(progressTask, 1000);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
            post(PlayEvent.EventType.E_PLAY_PAUSE);
        }
    }

    public void stop() {
        handler.removeCallbacks(progressTask);
        if (prepared) {
            // A stopped MediaPlayer has to be prepared again, so prepared goes false and the next
            // play() reloads the song.
            mediaPlayer.stop();
            prepared = false;
        }
        post(PlayEvent.EventType.E_PLAY_STOP);
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        prepared = false;
        if (mediaPlayer != null) {
            // The player is dropped here, so the next playAt builds a new MediaPlayer.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void playPrev() {
        // Example with three songs: at index 0, playPrev goes to index 2 in MODE_LOOP and does
        // nothing in MODE_ORDER.
        if (index > 0) {
            playAt(index - 1);
        } else if (playMode == MODE_LOOP) {
            playAt(playlist.size() - 1);
        }
    }

    public void playNext() {
        // At index 2 of three songs, MODE_LOOP jumps to 0 and MODE_ORDER leaves the current song
        // as it is.
        if (index + 1 < playlist.size()) {
            playAt(index + 1);
        } else if (playMode == MODE_LOOP) {
            playAt(0);
        }
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
            // Posted at once, so progress displays update without waiting for the next tick, even
            // while paused.
            post(PlayEvent.EventType.E_PLAY_PROGRESS);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // Returns 0 whenever nothing is prepared, for example during the asynchronous prepare.
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public QqxAlbum getCurrentAlbum() {
        return album;
    }

    public Song getCurrentSong() {
        return index >= 0 && index < playlist.size() ? playlist.get(index) : null;
    }
}
