package com.solmetec.apps.qqxbook.network;

public class UrlBuilder {
    /**
     * The API server's address is the setting "qqxbook.api" (a system property).
     */
    public static String build(URL_TYPE type, int id, int page) {
        String base = System.getProperty("qqxbook.api", "http://localhost:8765");
        return base + "/" + type.path + "?id=" + id + "&page=" + page;
    }
}
