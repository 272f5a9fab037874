/*
 * Stand-in for the Youku cloud player SDK (a video renderer, not to be had here and not rebuilt):
 * only the members that QqxYoukuPlayerView and YKVideoPlayerActivity call.
 */
package com.youku.cloud.player;

import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.module.VideoInfo;

/**
 * Every callback does nothing unless overridden.
 */
public abstract class PlayerListener {
    public void onAdBegin(int adType) {
    }

    public void onAdCountUpdate(int adType) {
    }

    public void onAdEnd(int adType) {
    }

    public void OnCurrentPositionChanged(int msec) {
    }

    public void needPay(String password) {
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onError(int errorCode, PlayerErrorInfo errorInfo) {
    }

    public void onLoaded() {
    }

    public void onLoading() {
    }

    public void onNetSpeedChanged(int netSpeed) {
    }

    public void onPrepared() {
    }

    public void onRealVideoStart() {
    }

    public void onSeekComplete() {
    }

    public void onStartRenderVideo() {
    }

    public void onTimeout() {
    }

    public void onVideoDefinitionChanged() {
    }

    public void onVideoInfoGetted(boolean success, VideoInfo videoInfo) {
    }

    public void onVideoNeedPassword(int freeCount) {
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    public void onComplete() {
    }
}
