/*
 * Sends every GET through one static AsyncHttpClient, created when the class loads, so all
 * requests share one client and its settings.
 */
package com.solmetec.apps.qqxbook.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One HTTP client for the whole app.
 */
public class RequestSender {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(context, url, params, handler);
    }
}
