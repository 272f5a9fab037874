/*
 * Stand-in for the Youku cloud player SDK (a video renderer, not to be had here and not rebuilt):
 * only the members that QqxYoukuPlayerView and YKVideoPlayerActivity call.
 */
package com.youku.cloud.player;

import android.view.ViewGroup;

import java.util.List;

public interface IYoukuPlayer {
    void setResId(YoukuPlayerResId resId);

    void init(ViewGroup view);

    void setPlayerListener(PlayerListener listener);

    void setUIListener(YoukuUIListener listener);

    void onPause();

    void onResume();

    void goFullScreen();

    void lockOrientation(boolean lock);

    void playYoukuVideo(String vid);

    boolean getUseOrientation();

    void setUseOrientation(boolean useOrientation);

    void setShowBackBtn(boolean showBackBtn);

    List<VideoDefinition> getSupportVideoDefinitions();

    void setPreferVideoDefinition(VideoDefinition definition);

    VideoDefinition getCurrentVideoDefinition();

    void play();

    void pause();

    void stop();

    void release();

    int getCurrentPosition();

    boolean isPlaying();

    long getDuration();

    int getHeadPosition();

    int getTailPosition();

    String getTitle();

    void setSkipHead(boolean skipHead);
}
