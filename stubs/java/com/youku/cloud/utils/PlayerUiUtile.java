/*
 * Stand-in for the Youku cloud player SDK (a video renderer, not to be had here and not rebuilt).
 * Its player draws no video: init inflates the given player layout into the view and wires its
 * back button to onBackBtnClick; playYoukuVideo reports the video's info (every video lasts
 * one minute here) and then the position every half second while playing.
 */
package com.youku.cloud.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youku.cloud.module.VideoInfo;
import com.youku.cloud.player.IYoukuPlayer;
import com.youku.cloud.player.PlayerListener;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuPlayerResId;
import com.youku.cloud.player.YoukuUIListener;

import java.util.Collections;
import java.util.List;

public class PlayerUiUtile {
    private static final PlayerUiUtile instance = new PlayerUiUtile();

    public static PlayerUiUtile getInstance() {
        return instance;
    }

    public IYoukuPlayer getYoukuPlayer() {
        return new Player();
    }

    private static class Player implements IYoukuPlayer {
        private static final int DURATION = 60000;
        private static final int TICK = 500;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private YoukuPlayerResId resId;
        private PlayerListener listener = new PlayerListener() {
        };
        private YoukuUIListener uiListener;
        private VideoDefinition definition = VideoDefinition.VIDEO_HD3;
        private String title;
        private int position = 0;
        private boolean playing = false;
        private boolean suspended = false;
        private boolean released = false;
        private boolean useOrientation = true;
        private boolean skipHead = false;
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                // The position stops at the one-minute mark, but ticks go on until pause is
                // called. This stub never calls onComplete or any other listener callback besides
                // these two.
                position = Math.min(position + TICK, DURATION);
                listener.OnCurrentPositionChanged(position);
                if (playing) {
                    handler.postDelayed(this, TICK);
                }
            }
        };

        @Override
        public void setResId(YoukuPlayerResId resId) {
            this.resId = resId;
        }

        @Override
        public void init(ViewGroup view) {
            LayoutInflater.from(view.getContext()).inflate(resId.get("layout_player"), view, true);
            // The stub wires only the back button. Nothing in it ever calls onFullBtnClick, and
            // goFullScreen, lockOrientation and setShowBackBtn do nothing.
            view.findViewById(resId.get("btn_player_back")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uiListener != null) {
                        uiListener.onBackBtnClick();
                    }
                }
            });
        }

        @Override
        public void setPlayerListener(PlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void setUIListener(YoukuUIListener listener) {
            uiListener = listener;
        }

        @Override
        public void onPause() {
            suspended = playing;
            pause();
        }

        @Override
        public void onResume() {
            if (suspended) {
                play();
            }
            suspended = false;
        }

        @Override
        public void goFullScreen() {
        }

        @Override
        public void lockOrientation(boolean lock) {
        }

        @Override
        public void playYoukuVideo(String vid) {
            title = vid;
            VideoInfo info = new VideoInfo();
            info.title = vid;
            info.duration = DURATION;
            // The info is reported synchronously, with success true for any vid. Only the title
            // and duration are filled in.
            listener.onVideoInfoGetted(true, info);
            position = 0;
            play();
        }

        @Override
        public boolean getUseOrientation() {
            return useOrientation;
        }

        @Override
        public void setUseOrientation(boolean useOrientation) {
            this.useOrientation = useOrientation;
        }

        @Override
        public void setShowBackBtn(boolean showBackBtn) {
        }

        @Override
        public List<VideoDefinition> getSupportVideoDefinitions() {
            return Collections.singletonList(VideoDefinition.VIDEO_HD3);
        }

        @Override
        public void setPreferVideoDefinition(VideoDefinition definition) {
            this.definition = definition;
        }

        @Override
        public VideoDefinition getCurrentVideoDefinition() {
            return definition;
        }

        @Override
        public void play() {
            if (!released && !playing) {
                playing = true;
                handler.postDelayed(tick, TICK);
            }
        }

        @Override
        public void pause() {
            playing = false;
            handler.removeCallbacks(tick);
        }

        @Override
        public void stop() {
            pause();
            position = 0;
        }

        @Override
        public void release() {
            stop();
            released = true;
        }

        @Override
        public int getCurrentPosition() {
            return position;
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public long getDuration() {
            return DURATION;
        }

        @Override
        public int getHeadPosition() {
            return 0;
        }

        @Override
        public int getTailPosition() {
            return DURATION;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public void setSkipHead(boolean skipHead) {
            // The stored flag is never read. getHeadPosition always returns 0 and getTailPosition
            // always returns the full duration.
            this.skipHead = skipHead;
        }
    }
}
