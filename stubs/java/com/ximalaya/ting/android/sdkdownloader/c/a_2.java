/*
 * Stand-in for the Ximalaya download SDK's album record (the SDK is not to be had here):
 * b() the album id, c() its title, d() its cover URL.
 */
package com.ximalaya.ting.android.sdkdownloader.c;

public class a_2 {
    public long id;
    public String title;
    public String cover;

    public long b() {
        return id;
    }

    public String c() {
        return title;
    }

    public String d() {
        return cover;
    }
}
