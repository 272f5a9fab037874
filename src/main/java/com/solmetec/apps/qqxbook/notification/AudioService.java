/*
 * Runs audio playback as a bound lifecycle service that forwards calls to the shared PlayerManager
 * and, on Android O and later, keeps a foreground notification with previous, play, next and close
 * buttons. The buttons are RemoteViews views that send broadcasts carrying action strings. The
 * inner MusicReceiver hears those broadcasts and passes them to handleAction, which calls the
 * matching playback method. refreshNotification rewrites the shared RemoteViews and reposts the
 * notification under the same id, so the notification, its views and the manager are static fields
 * that persist between calls. Those fields exist only after onCreate has run on O or later, so
 * every method that uses them checks the SDK level first.
 */
package com.solmetec.apps.qqxbook.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import android.support.v4.app.NotificationCompat;
import android.arch.lifecycle.LifecycleService;
import android.support.v4.app.NotificationManagerCompat;

import com.solmetec.apps.qqxbook.App;
import com.solmetec.apps.qqxbook.R;

import java.util.List;

import config.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solmetec.apps.qqxbook.player.PlayerManager;
import com.solmetec.apps.qqxbook.model.QqxAlbum;
import com.solmetec.apps.qqxbook.model.HistoryManager;
import com.solmetec.apps.qqxbook.model.Song;
import com.umeng.analytics.MobclickAgent;

public class AudioService extends LifecycleService {

    private final IBinder binder = new AudioBinder();
    private PlayerManager player;
    /**
     * These three are set only on Android O and later, by showNotification, buildRemoteViews and
     * createChannel. On older versions they stay null.
     */
    private static Notification notification;
    private static RemoteViews remoteViews;
    private static NotificationManager notificationManager;
    private MusicReceiver receiver;
    /**
     * Assigned only on Android O and later in onCreate. close posts to it on the
     * "activity_control" channel.
     */
    private LiveDataBus.BusLiveData<String> activityControlObserver;

    public class AudioBinder extends Binder {
        public AudioService getService(){
            return AudioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Calling super lets LifecycleService move its lifecycle on bind. The binder returned
        // gives callers this service instance through getService.
        super.onBind(intent);
        return binder;
    }

    public boolean isPlaying(){
        if(player != null){
            return player.isPlaying();
        } else {
            return false;
        }
    }

    // 关闭,音乐和通知栏
    public void close() {
        // History is saved before stop, so the album and position recorded are the ones in use
        // when close was called.
        HistoryManager.getInstance().save(PlayerManager.getInstance(null).getCurrentAlbum(), PlayerManager.getInstance(null).getCurrentPosition());
        if (PlayerManager.getInstance(null).isPlaying())
            PlayerManager.getInstance(null).stop();
        // The notification and the bus observer exist only on O and later, where onCreate built
        // them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.cancel(Constants.NOTIFICATION_ID);
            // Tells whatever listens on the "activity_control" bus channel that playback was
            // closed.
            activityControlObserver.post("close_NOTIFY");
        }
        App.getInstance().exitApp();
    }

    public void playPrev(){
        if(player != null) player.playPrev();
    }

    public void playNext(){
        if(player != null) player.playNext();
    }

    public void togglePlay(){
        // Pauses when playing. In every other case it calls play.
        if(player != null && player.isPlaying())
            player.pause();
        else
            player.play();
    }

    public void pause(){
        if(player != null && player.isPlaying())
            player.pause();
    }

    public void stop(){
        if(player != null)
            player.stop();
    }

    public void release(){
        if(player != null)
            player.release();
    }

    public void seekTo(int position){
        if(player != null)
            player.seekTo(position);
    }

    public void setPlaylist(List<Song> songs, QqxAlbum album, int startFrom) {
        if(player != null)
            player.setPlaylist(songs, album, startFrom);
    }

    public void setPlayMode(int playMode){
        if(player != null)
            player.setPlayMode(playMode);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Analytics event recorded each time the service is created.
        MobclickAgent.onEvent(this, Constants.EVENT_AUDIO_SERVICE);
        // This is the shared PlayerManager instance, so close() and this service act on the same
        // player.
        if(player == null)
            player = PlayerManager.getInstance(null);
        // 8.0 以上，弹出通知栏
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // buildRemoteViews must run first because showNotification hands remoteViews to the
            // builder as the notification content. showNotification also calls startForeground.
            buildRemoteViews();
            showNotification();
            registerMusicReceiver();
            activityControlObserver = LiveDataBus.get().with("activity_control", String.class);
        }
    }

    @Override
    public void onDestroy(){
        // The receiver is registered only on O and later, so it can be null here.
        if (receiver != null)
            unregisterReceiver(receiver);
        // Passing true also removes the foreground notification.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Lights, vibration and sound are off, so repeated updates stay silent even at
     * IMPORTANCE_HIGH. This also sets notificationManager, which close and refreshNotification use
     * later.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String channelId, String channelName, int importance){
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.enableLights(false); // 不显示灯
        channel.enableVibration(false); // 不震动
        channel.setVibrationPattern(new long[]{0});
        channel.setSound(null,null);
        // 通知管理器
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    private void showNotification(){
        createChannel("play_control", "播放控制", NotificationManager.IMPORTANCE_HIGH);
        // Tapping the notification body, outside the buttons, sends a broadcast to
        // NotificationClickReceiver.
        final Intent intent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23 onward.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag |= PendingIntent.FLAG_IMMUTABLE;
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, flag);

        // Ongoing and only-alert-once let refreshNotification repost this same object repeatedly
        // without re-alerting, and keep the user from swiping it away.
        notification = new NotificationCompat.Builder(this, "play_control")
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_song_image)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_image))
                .setContent(remoteViews)
                .setColor(Color.WHITE)
                .setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build();
        notification.flags = Notification.FLAG_NO_CLEAR;

        // Constants.NOTIFICATION_ID is also the id that refreshNotification reposts and close
        // cancels, so all three act on one notification.
        startForeground(Constants.NOTIFICATION_ID, notification);
    }

    private void buildRemoteViews(){
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_view);
        // All four PendingIntents share request code 0, but their actions differ. Intent equality
        // therefore keeps them apart, and each button gets its own intent.
        int flag = PendingIntent.FLAG_CANCEL_CURRENT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag |= PendingIntent.FLAG_IMMUTABLE;
        // 上一曲
        PendingIntent prevIntent = PendingIntent.getBroadcast(this, 0, new Intent("prev_NOTIFY"), flag);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_controller_prev, prevIntent);
        // 播放
        PendingIntent playIntent = PendingIntent.getBroadcast(this, 0, new Intent("play_NOTIFY"), flag);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_controller_play, playIntent);
        // 下一曲
        PendingIntent nextIntent = PendingIntent.getBroadcast(this, 0, new Intent("next_NOTIFY"), flag);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_controller_next, nextIntent);
        // 关闭
        PendingIntent closeIntent = PendingIntent.getBroadcast(this, 0, new Intent("close_NOTIFY"), flag);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_close, closeIntent);
    }

    private void registerMusicReceiver(){
        receiver = new MusicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("play_NOTIFY");
        filter.addAction("prev_NOTIFY");
        filter.addAction("next_NOTIFY");
        filter.addAction("close_NOTIFY");
        // These action strings must match the ones in buildRemoteViews and handleAction, or a
        // button press is dropped.
        registerReceiver(receiver, filter);
    }

    private void handleAction(String action, String from){
        // An action not listed here does nothing.
        switch (action){
            case "play_NOTIFY":
                togglePlay();
                break;
            case "prev_NOTIFY":
                playPrev();
                break;
            case "next_NOTIFY":
                playNext();
                break;
            case "close_NOTIFY":
                close();
                break;
        }
    }

    public void refreshNotification() {
        // Returns early before O, where remoteViews and notificationManager are still null.
        if(!NotificationManagerCompat.from(App.getAppContext()).areNotificationsEnabled()) return;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // The icon shown is ic_play while playing and ic_pause otherwise.
        if(isPlaying())
            remoteViews.setImageViewResource(R.id.btn_notification_controller_play, R.drawable.ic_play);
        else
            remoteViews.setImageViewResource(R.id.btn_notification_controller_play, R.drawable.ic_pause);
        Song song = PlayerManager.getInstance(null).getCurrentSong();
        QqxAlbum album = PlayerManager.getInstance(null).getCurrentAlbum();
        // With no current song, only the play icon changes, and nothing is posted. The change
        // becomes visible at the next notify.
        if(song != null) {
            remoteViews.setTextViewText(R.id.tv_notification_controller_song_name, song.strName);
            // album is read without a null check, so a current song is expected to come with a
            // current album.
            remoteViews.setTextViewText(R.id.tv_notification_controller_singer, album.strArtist);
            // The cover loads asynchronously. The notification is reposted only from these
            // callbacks, so the new texts and icon appear together with the cover or the fallback
            // image.
            ImageLoader.getInstance().loadImage(album.strPic, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    remoteViews.setImageViewBitmap(R.id.iv_notification_controller_cover, loadedImage);
                    // notification still holds the same remoteViews object that was just changed,
                    // so reposting it under the same id shows the updated views.
                    notificationManager.notify(Constants.NOTIFICATION_ID, notification);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    remoteViews.setImageViewResource(R.id.iv_notification_controller_cover, R.drawable.ic_song_image);
                    notificationManager.notify(Constants.NOTIFICATION_ID, notification);
                }
            });
        }
    }

    public class MusicReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action is used to pick the response.
            handleAction(intent.getAction(), "MusicReceiver");
        }
    }
}
