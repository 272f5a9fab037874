/*
 * Plays tracks of album 1001 from the stub server and checks the listening flows: the shared
 * player bar, the picks page, the notification controls, the end of a track and errors, and the
 * exit dialog. Each test starts with play, which records every PlayEvent type in order, opens
 * MainActivity and the track list, and taps one track. Each track lasts 60 seconds, per the base
 * class's media info, and the tests idle the main looper to move playback forward.
 */
package com.solmetec.apps.qqxbook;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmetec.apps.qqxbook.model.HistoryManager;
import com.solmetec.apps.qqxbook.model.PlayEvent;
import com.solmetec.apps.qqxbook.model.PlayEvent.EventType;
import com.solmetec.apps.qqxbook.model.QqxAlbum;
import com.solmetec.apps.qqxbook.notification.AudioService;
import com.solmetec.apps.qqxbook.player.PlayerManager;
import com.solmetec.apps.qqxbook.ui.detail.AudioListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import config.ConfigManager;
import config.Constants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ListeningTest extends AppTestBase {
    /**
     * Filled by onEvent once play registers this test with EventBus, in the order the events are
     * posted.
     */
    private final List<EventType> events = new ArrayList<>();
    private MainActivity main;

    @Subscribe
    public void onEvent(PlayEvent event) {
        events.add(event.getType());
    }

    /**
     * Opens the main screen, then album 1001's track list, and taps the track at position.
     */
    private void play(int position) throws Exception {
        // Registering before anything starts makes sure the first E_PLAY_READY is recorded.
        EventBus.getDefault().register(this);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QqxAlbum album = new QqxAlbum();
        album.nAid = 1001;
        album.nType = 1;
        album.strName = "隋唐演义";
        album.strArtist = "单田芳";
        album.strPic = "http://localhost:" + server.getPort() + "/files/cover.png";
        ListView tracks = Robolectric.buildActivity(AudioListActivity.class, new Intent().putExtra("album", album))
                .setup().get().findViewById(R.id.audio_list);
        // Waits for the five tracks from the stub. Positions are 0-based, so position 2 is 第3回.
        waitFor(() -> tracks.getAdapter().getCount() == 5);
        tracks.performItemClick(null, position, position);
        // Returning only after playback has started lets the tests check the bar and the
        // notification immediately.
        waitFor(() -> events.contains(EventType.E_PLAY_START));
    }

    private static String song() {
        return PlayerManager.getInstance(null).getCurrentSong().strName;
    }

    @Test
    public void aTappedTrackPlaysOnTheSharedPlayerBar() throws Exception {
        play(2);
        assertEquals(asList(EventType.E_PLAY_READY, EventType.E_PLAY_START), events);
        View bar = main.findViewById(R.id.sharedPlayer);
        assertEquals("隋唐演义 第3回", ((TextView) bar.findViewById(R.id.player_song_name)).getText().toString());
        ImageButton button = bar.findViewById(R.id.player_play);
        assertEquals(R.drawable.ic_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        SeekBar progress = bar.findViewById(R.id.player_progress);
        // Three seconds of looper time move playback and its progress updates forward, so the bar
        // shows at least 2000 of 60000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(events.contains(EventType.E_PLAY_PROGRESS));
        assertTrue(progress.getProgress() >= 2000);
        // Calls the listener as a user drag would, with fromUser true, so the seek to 30000, half
        // the track, goes through the main activity to the player.
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 30000, true);
        waitFor(() -> PlayerManager.getInstance(null).getCurrentPosition() >= 30000);

        button.performClick();
        assertFalse(PlayerManager.getInstance(null).isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        waitFor(() -> PlayerManager.getInstance(null).isPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void thePlayedAlbumComesFirstInItsPicks() throws Exception {
        play(0);
        GridView picks = (GridView) page(main, R.id.id_view_pager, 0).getView();
        // The picks grid is page 0 of the main pager. It is polled because its contents may change
        // after the track is tapped.
        waitFor(() -> picks.getAdapter().getCount() == 5 && "隋唐演义".equals(((QqxAlbum) picks.getAdapter().getItem(0)).strName));
        assertEquals(1001, HistoryManager.getInstance().getHistoryAlbums(1).get(0).nAid);
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsControlPlayback() throws Exception {
        play(1);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(Constants.NOTIFICATION_ID);
        List<View> shown = new ArrayList<>();
        waitFor(() -> {
            // Each poll inflates a fresh view from the notification's RemoteViews. The newest view
            // sits at index 0, and the clicks below use it.
            shown.add(0, notification.contentView.apply(RuntimeEnvironment.getApplication(), null));
            return texts(shown.get(0)).containsAll(asList("隋唐演义 第2回", "单田芳"));
        });
        shown.get(0).findViewById(R.id.btn_notification_controller_play).performClick();
        waitFor(() -> !PlayerManager.getInstance(null).isPlaying());
        shown.get(0).findViewById(R.id.btn_notification_controller_play).performClick();
        waitFor(() -> PlayerManager.getInstance(null).isPlaying());
        // Next and previous move between 第2回 and 第3回, and playback keeps running.
        shown.get(0).findViewById(R.id.btn_notification_controller_next).performClick();
        waitFor(() -> "隋唐演义 第3回".equals(song()) && PlayerManager.getInstance(null).isPlaying());
        shown.get(0).findViewById(R.id.btn_notification_controller_prev).performClick();
        waitFor(() -> "隋唐演义 第2回".equals(song()) && PlayerManager.getInstance(null).isPlaying());

        notification.contentIntent.send();
        waitFor(() -> true);
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        // Four more seconds of playback pass before close. Close must finish the main screen, stop
        // the player, save the position and remove the notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        shown.get(0).findViewById(R.id.btn_notification_close).performClick();
        waitFor(() -> main.isFinishing());
        assertFalse(PlayerManager.getInstance(null).isPlaying());
        // The saved position is read back from the history group, keyed by the album id. The bound
        // of 3000 leaves slack below the four seconds just played.
        assertTrue(ConfigManager.getInstance().getInt("StrQQXBookHistoryGroup", "1001") >= 3000);
        assertNull(shadowOf(manager).getNotification(Constants.NOTIFICATION_ID));
    }

    @Test
    public void theEndOfATrackOrAnErrorStopsPlayback() throws Exception {
        play(0);
        // 61 seconds runs past the end of the 60-second track, so completion is followed by stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(asList(EventType.E_PLAY_COMPLETE, EventType.E_PLAY_STOP), events.subList(events.size() - 2, events.size()));

        // From here on, every new data source fails 1000 ms in, so the track started below errors
        // one second after it begins.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 100);
            info.scheduleErrorAtOffset(1000, 1, 0);
            return info;
        });
        // Clearing the list stops waitFor from seeing the first track's E_PLAY_START.
        events.clear();
        PlayerManager.getInstance(null).playNext();
        waitFor(() -> events.contains(EventType.E_PLAY_START));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(asList(EventType.E_PLAY_ERROR, EventType.E_PLAY_STOP), events.subList(events.size() - 2, events.size()));
        assertFalse(PlayerManager.getInstance(null).isPlaying());
    }

    @Test
    public void theExitDialogCancelsOrSavesAndExits() throws Exception {
        play(3);
        // Five seconds of playback give the exit a position to save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button only dismisses the dialog: the activity stays open and playback
        // continues.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(PlayerManager.getInstance(null).isPlaying());

        // The negative button saves and exits. The album comes first in history, its position of
        // at least 5000 is stored, the player stops and rewinds to 0, and AudioService is stopped.
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> main.isFinishing());
        assertEquals(1001, HistoryManager.getInstance().getHistoryAlbums(1).get(0).nAid);
        assertTrue(ConfigManager.getInstance().getInt("StrQQXBookHistoryGroup", "1001") >= 5000);
        assertFalse(PlayerManager.getInstance(null).isPlaying());
        assertEquals(0, PlayerManager.getInstance(null).getCurrentPosition());
        assertEquals(AudioService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
