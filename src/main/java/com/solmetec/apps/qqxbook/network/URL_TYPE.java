package com.solmetec.apps.qqxbook.network;

/**
 * The API server's lists, each under its own path.
 */
public enum URL_TYPE {
    E_ALBUM_LIST("albums"),
    E_CATEGORY("categories"),
    E_AUDIO_LIST("tracks"),
    E_VIDEO_LIST("videos"),
    E_SEARCH("search");

    public final String path;

    URL_TYPE(String path) {
        this.path = path;
    }
}
