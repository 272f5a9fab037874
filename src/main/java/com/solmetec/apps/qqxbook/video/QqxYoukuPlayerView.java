/*
 * A view that hosts a Youku cloud player taken from PlayerUiUtile, gives it this app's layout,
 * view and drawable ids, and wraps most of its calls so that they do nothing or return 0, false or
 * null when no player is held. Player events reach an internal proxy listener first, which
 * forwards each one to the listener set through setPlayerListener. The proxy also caches the
 * duration from the video info callback and ends playback itself once the position comes within
 * 1500 ms of it, then drops the player so later wrapper calls do nothing. Every constructor runs
 * initPlayer, so the player is set up before any other method can be called.
 */
package com.solmetec.apps.qqxbook.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solmetec.apps.qqxbook.R;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.module.VideoInfo;
import com.youku.cloud.player.IYoukuPlayer;
import com.youku.cloud.player.PlayerListener;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuPlayerResId;
import com.youku.cloud.player.YoukuRelativeLayout;
import com.youku.cloud.player.YoukuUIListener;
import com.youku.cloud.utils.PlayerUiUtile;

import java.util.List;

public class QqxYoukuPlayerView extends YoukuRelativeLayout {
    /**
     * Null when PlayerUiUtile supplied no player, or after the proxy ended playback near the end;
     * the wrappers check it before each use.
     */
    private IYoukuPlayer player;
    /**
     * The caller's listener, which may be null or set after initPlayer, because the proxy reads
     * this field on every event instead of handing the listener to the player.
     */
    private PlayerListener listener;
    /**
     * Video length taken from onVideoInfoGetted and compared with the millisecond position in
     * OnCurrentPositionChanged; it stays 0 until that callback arrives.
     */
    private long duration;

    /**
     * Registered with the player in initPlayer. Each callback runs the base PlayerListener
     * behaviour first and then forwards to listener if one is set, so the caller can replace or
     * clear its listener at any time.
     */
    private PlayerListener proxyListener = new PlayerListener() {
        @Override
        public void onAdBegin(int adType) {
            super.onAdBegin(adType);
            if (listener != null) {
                listener.onAdBegin(adType);
            }
        }

        @Override
        public void onAdCountUpdate(int adType) {
            super.onAdCountUpdate(adType);
            if (listener != null) {
                listener.onAdCountUpdate(adType);
            }
        }

        @Override
        public void onAdEnd(int adType) {
            super.onAdEnd(adType);
            if (listener != null) {
                listener.onAdEnd(adType);
            }
        }

        @Override
        public void OnCurrentPositionChanged(int msec) {
            super.OnCurrentPositionChanged(msec);
            // Treat the last 1.5 seconds as the end of the video
            if (duration - msec <= 1500) {
                // Example: with a duration of 60000 and a position of 58600, the gap is 1400,
                // which is at most 1500, so the player is paused, stopped and released here.
                player.pause();
                player.stop();
                // The proxy has no onComplete override, so the caller hears of the end only from
                // this call, which comes before the release.
                if (listener != null) {
                    listener.onComplete();
                }
                player.release();
                // Clearing the field makes later wrapper calls such as isPlaying or
                // getCurrentPosition fall back to their defaults.
                player = null;
            }
            // The position is still forwarded after the end branch, so the listener gets the final
            // position after onComplete.
            if (listener != null) {
                listener.OnCurrentPositionChanged(msec);
            }
        }

        @Override
        public void needPay(String password) {
            super.needPay(password);
            if (listener != null) {
                listener.needPay(password);
            }
        }

        @Override
        public void onBufferingUpdate(int percent) {
            super.onBufferingUpdate(percent);
            if (listener != null) {
                listener.onBufferingUpdate(percent);
            }
        }

        @Override
        public void onError(int errorCode, PlayerErrorInfo errorInfo) {
            super.onError(errorCode, errorInfo);
            if (listener != null) {
                listener.onError(errorCode, errorInfo);
            }
        }

        @Override
        public void onLoaded() {
            super.onLoaded();
            if (listener != null) {
                listener.onLoaded();
            }
        }

        @Override
        public void onLoading() {
            super.onLoading();
            if (listener != null) {
                listener.onLoading();
            }
        }

        @Override
        public void onNetSpeedChanged(int netSpeed) {
            super.onNetSpeedChanged(netSpeed);
            if (listener != null) {
                listener.onNetSpeedChanged(netSpeed);
            }
        }

        @Override
        public void onPrepared() {
            super.onPrepared();
            if (listener != null) {
                listener.onPrepared();
            }
        }

        @Override
        public void onRealVideoStart() {
            super.onRealVideoStart();
            if (listener != null) {
                listener.onRealVideoStart();
            }
        }

        @Override
        public void onSeekComplete() {
            super.onSeekComplete();
            if (listener != null) {
                listener.onSeekComplete();
            }
        }

        @Override
        public void onStartRenderVideo() {
            super.onStartRenderVideo();
            if (listener != null) {
                listener.onStartRenderVideo();
            }
        }

        @Override
        public void onTimeout() {
            super.onTimeout();
            if (listener != null) {
                listener.onTimeout();
            }
        }

        @Override
        public void onVideoDefinitionChanged() {
            super.onVideoDefinitionChanged();
            if (listener != null) {
                listener.onVideoDefinitionChanged();
            }
        }

        @Override
        public void onVideoInfoGetted(boolean success, VideoInfo videoInfo) {
            super.onVideoInfoGetted(success, videoInfo);
            // The duration is stored whether success is true or false, and it drives the end check
            // in OnCurrentPositionChanged.
            duration = videoInfo.duration;
            if (listener != null) {
                listener.onVideoInfoGetted(success, videoInfo);
            }
        }

        @Override
        public void onVideoNeedPassword(int freeCount) {
            super.onVideoNeedPassword(freeCount);
            if (listener != null) {
                listener.onVideoNeedPassword(freeCount);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            super.onVideoSizeChanged(width, height);
            if (listener != null) {
                listener.onVideoSizeChanged(width, height);
            }
        }


    };


    /**
     * Each constructor calls initPlayer after the base layout constructor, which covers both
     * creation in code and inflation from XML.
     */
    public QqxYoukuPlayerView(Context context) {
        super(context);
        initPlayer();
    }

    public QqxYoukuPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public QqxYoukuPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    /**
     * The resource ids are given to the player before init(this) attaches it to this view, and the
     * proxy listener is registered last. If the singleton returns no player, none of this runs and
     * the wrappers use their defaults.
     */
    private void initPlayer() {
        player = PlayerUiUtile.getInstance().getYoukuPlayer();
        if (player != null) {
            player.setResId(buildResIds());
            player.init(this);
            player.setPlayerListener(proxyListener);
        }
    }

    /**
     * Only stored; the player keeps calling proxyListener, which forwards events here.
     */
    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the player listener, the UI listener goes straight to the player, and it is dropped
     * if no player is held.
     */
    public void setUIListener(YoukuUIListener listener) {
        if (player != null) {
            player.setUIListener(listener);
        }
    }

    /**
     * Calls the player's onPause lifecycle hook, which is not the same call as pause() in
     * pausePlayback.
     */
    public void suspendPlayer() {
        if (player != null) {
            player.onPause();
        }
    }


    public void resumePlayer() {
        if (player != null) {
            player.onResume();
        }
    }

    public void enterFullScreen() {
        if (player != null) {
            player.goFullScreen();
        }
    }

    public void lockOrientation(boolean lock) {
        if (player != null) {
            player.lockOrientation(lock);
        }
    }

    public void playVideo(String vid) {
        if (player != null) {
            player.playYoukuVideo(vid);
        }
    }

    public boolean getUseOrientation() {
        if (player != null) {
            return player.getUseOrientation();
        }
        return false;
    }

    public void setUseOrientation(boolean useOrientation) {
        if (player != null) {
            player.setUseOrientation(useOrientation);
        }
    }

    public void setShowBackBtn(boolean showBackBtn) {
        if (player != null) {
            player.setShowBackBtn(showBackBtn);
        }
    }

    /**
     * Returns null rather than an empty list when no player is held.
     */
    public List<VideoDefinition> getSupportVideoDefinitions() {
        if (player != null) {
            return player.getSupportVideoDefinitions();
        }
        return null;
    }

    public void setPreferVideoDefinition(VideoDefinition preferVideoDefinition) {
        if (player != null) {
            player.setPreferVideoDefinition(preferVideoDefinition);
        }
    }

    /**
     * Null here means either that there is no player or whatever the player itself returns.
     */
    public VideoDefinition getCurrentVideoDefinition() {
        if (player != null) {
            return player.getCurrentVideoDefinition();
        }
        return null;
    }

    public void startPlayback() {
        if (player != null) {
            player.play();
        }
    }

    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Releases the player but keeps the reference, unlike the end-of-video path, which also sets
     * it to null.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * A result of 0 covers both a missing player and a position at the start.
     */
    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /**
     * The view itself is what the player was attached to in init(this), so it is returned as the
     * video view.
     */
    public View getVideoView() {
        return this;
    }

    public boolean isPlaying() {
        return player == null ? false : player.isPlaying();
    }

    /**
     * Asks the player directly and does not use the duration field cached by the proxy.
     */
    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public int getHeadPosition() {
        if (player != null) {
            return player.getHeadPosition();
        }
        return 0;
    }

    public int getTailPosition() {
        if (player != null) {
            return player.getTailPosition();
        }
        return 0;
    }

    public String getTitle() {
        if (player != null) {
            return player.getTitle();
        }
        return null;
    }

    public void setSkipHead(boolean skipHead) {
        if (player != null) {
            player.setSkipHead(skipHead);
        }
    }

    /**
     * Maps each slot the player expects (ad overlay, player controls, quality popup, icons and
     * logos) to this app's R constants. The layouts used are qqx_youku_player_view for the player
     * and youku_ad_view, youku_vidqitem_view and youku_mid_view. Renaming or removing any of these
     * resources stops this method from compiling.
     */
    private YoukuPlayerResId buildResIds() {

        YoukuPlayerResId resIds = new YoukuPlayerResId();
        resIds.setLayout_ad(R.layout.youku_ad_view);
        resIds.setLayout_ad_pre(R.id.layout_ad_pre);
        resIds.setLayout_ad_pause(R.id.layout_ad_pause);
        resIds.setLayout_ad_sec(R.id.layout_ad_sec);
        resIds.setLayout_ad_more(R.id.layout_ad_more);
        resIds.setBtn_ad_back(R.id.btn_ad_back);
        resIds.setBtn_ad_audio_vol(R.id.btn_ad_audio_vol);
        resIds.setBtn_ad_fullscreen(R.id.btn_ad_fullscreen);
        resIds.setImg_ad_pause(R.id.img_ad_pause);
        resIds.setTxt_ad_pause_hint(R.id.txt_ad_pause_hint);
        resIds.setBtn_ad_pause_close(R.id.btn_ad_pause_close);
        resIds.setTxt_ad_sec(R.id.txt_ad_sec);
        resIds.setLayout_player(R.layout.qqx_youku_player_view);
        resIds.setLayout_player_head(R.id.layout_player_head);
        resIds.setLayout_loading_head(R.id.layout_loading_head);
        resIds.setLayout_player_loading(R.id.layout_player_loading);
        resIds.setBtn_player_back2(R.id.btn_player_back2);
        resIds.setLayout_player_foot(R.id.layout_player_foot);
        resIds.setBtn_player_back(R.id.btn_player_back);
        resIds.setBtn_player_play(R.id.btn_player_play);
        resIds.setBtn_player_fullscreen(R.id.btn_player_fullscreen);
        resIds.setTxt_player_title(R.id.txt_player_title);
        resIds.setTxt_player_vq(R.id.txt_player_vq);
        resIds.setBtn_player_replay(R.id.btn_player_replay);
        resIds.setTxt_player_ctime(R.id.txt_player_ctime);
        resIds.setTxt_player_ttime(R.id.txt_player_ttime);
        resIds.setImg_player_headlogo(R.id.img_player_headlogo);
        resIds.setSb_player_progress(R.id.sb_player_progress);
        resIds.setImg_player_watermaker(R.id.img_watermarker);
        resIds.setBar_loading_normal(R.id.bar_loading_normal);
        resIds.setBar_loading_youku(R.id.bar_loading_youku);
        // The popup layout for video quality, with items vq0 to vq2 set just below.
        resIds.setLayout_pop_vq(R.layout.youku_vidqitem_view);
        resIds.setVq0(R.id.vq0);
        resIds.setVq1(R.id.vq1);
        resIds.setVq2(R.id.vq2);
        resIds.setNonedrawable(R.drawable.nonedrawable);
        resIds.setAd_icon_volume_off(R.drawable.ad_icon_volume_off);
        resIds.setAd_icon_volume(R.drawable.ad_icon_volume);
        resIds.setIcon_pause_noband(R.drawable.icon_pause_noband);
        resIds.setIcon_pause(R.drawable.icon_pause);
        resIds.setIcon_play_noband(R.drawable.icon_play_noband);
        resIds.setIcon_play(R.drawable.icon_play);
        resIds.setVertical_logo(R.drawable.vertical_logo);
        resIds.setPlayer_logo_youku(R.drawable.player_logo_youku);
        resIds.setVertical_logo_tudou(R.drawable.vertical_logo_tudou);
        resIds.setPlayer_logo_tudou(R.drawable.player_logo_tudou);
        resIds.setIcon_smallscreen(R.drawable.icon_smallscreen);
        resIds.setIcon_fullscreen(R.drawable.icon_fullscreen);
        resIds.setLayout_mid(R.layout.youku_mid_view);
        return resIds;
    }
}
