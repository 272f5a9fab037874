/*
 * Stand-in for the Ximalaya download SDK's download states (the SDK is not to be had here).
 */
package com.ximalaya.ting.android.sdkdownloader.downloadutil;

public enum DownloadState {
    WAITING,
    STARTED,
    STOPPED,
    FINISHED,
    ERROR
}
