/*
 * Stand-in for the Youku cloud player SDK (a video renderer, not to be had here and not rebuilt):
 * only the members that QqxYoukuPlayerView and YKVideoPlayerActivity call.
 */
package com.youku.cloud.player;

public enum VideoDefinition {
    VIDEO_HD3
}
