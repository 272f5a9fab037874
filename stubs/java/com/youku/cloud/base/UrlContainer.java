/*
 * Stand-in for the Youku cloud player SDK (a video renderer, not to be had here and not rebuilt):
 * only the members that QqxYoukuPlayerView and YKVideoPlayerActivity call.
 */
package com.youku.cloud.base;

public class UrlContainer {
    // Whether the player shows its own ads; the stand-in shows none either way.
    public static boolean SHOW_AD = true;
}
