/*
 * Stand-in for the Ximalaya download SDK's downloaded album (the SDK is not to be had here).
 */
package com.ximalaya.ting.android.sdkdownloader.model;

import com.ximalaya.ting.android.sdkdownloader.c.a_2;

public class XmDownloadAlbum extends a_2 {
}
