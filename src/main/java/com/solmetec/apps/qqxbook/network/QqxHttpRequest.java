/*
 * Fetches a JSON document by URL, with a disk cache in front of it, and reports the outcome
 * through three optional callbacks. send stores the URL, the callbacks and the flags, then runs
 * fetch. fetch reads the cached copy under "HTTP_DADA" unless skipCache is set or there is no
 * cache callback; a copy that parses is posted to the cache callback. The network is skipped only
 * when cacheReturn is true and that entry has not expired. Otherwise the URL is requested; a body
 * that parses is posted to the result callback and written to the cache, and a parse or HTTP
 * failure posts to the error callback.
 */
package com.solmetec.apps.qqxbook.network;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmetec.apps.qqxbook.App;
import com.solmetec.apps.qqxbook.utils.CacheCallback;
import com.solmetec.apps.qqxbook.utils.ErrorCallback;
import com.solmetec.apps.qqxbook.utils.ErrorListener;
import com.solmetec.apps.qqxbook.utils.RequestSender;
import com.solmetec.apps.qqxbook.utils.cache.DiskCache;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class QqxHttpRequest {
    private static String TAG = "QqxHttpRequest";

    /**
     * Every callback is posted through this handler, never run inline, so none of them runs inside
     * fetch or inside the response handler itself.
     */
    private Handler handler = App.getMainHandler();
    private boolean cancelled = false;

    private String                        url;
    private CacheCallback<JSONObject>     cacheHandler;
    private ErrorListener<JSONObject>		 resultHandler;
    private ErrorCallback  			  errorHandler;
    /**
     * When true, the cache is not read, though a successful response is still written to it.
     */
    private boolean                       skipCache;
    /**
     * When true, a cached copy that has not expired ends the request without using the network.
     * When false, the cached copy is shown and the network is still asked.
     */
    private boolean                       cacheReturn;

    public void send(String str_url,  CacheCallback<JSONObject> cache_handler, boolean cache_ret, ErrorListener<JSONObject> result_handler,
                     ErrorCallback err_handler, boolean skip_cache)
    {
        url           = str_url;
        cacheHandler  = cache_handler;
        resultHandler = result_handler;
        errorHandler  = err_handler;
        skipCache     = skip_cache;
        cacheReturn   = cache_ret;
        // Each send overwrites the fields, and fetch then reads them; the disk cache lookup runs
        // on the caller's thread before the request is handed to RequestSender.
        fetch();
    }

    /**
     * Returns whether a cache callback existed and the data was posted to it.
     */
    private boolean deliverCache(final JSONObject data) {
        if (cacheHandler != null) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    cacheHandler.onCached(data);
                }
            });
            return true;
        }
        return false;
    }

    private void deliverResult(final JSONObject data) {
        if (resultHandler != null) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    resultHandler.onResult(data);
                }
            });
        }
    }

    private void deliverError() {
        if (errorHandler != null) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    errorHandler.onError();
                }
            });
        }
    }

    private void fetch() {
        if (!skipCache && cacheHandler != null) {
            byte[] cachedData = DiskCache.getInstance().get("HTTP_DADA", url);
            if (cachedData != null) {
                try {
                    JSONObject dataJSON = new JSONObject(new String(cachedData));
                    deliverCache(dataJSON);
                    // Expiry is checked only after the cached copy has been posted, so even a
                    // stale copy is shown first.
                    boolean isExpire = DiskCache.getInstance().isExpired("HTTP_DADA", url);
                    if (cacheReturn && !isExpire) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when there is no usable cache, when the cache is stale, or when cacheReturn is
        // false. In the last two cases the caller receives both the cached data and the network
        // data.
        RequestSender.get(App.getInstance(), url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A cancelled request neither posts a result nor writes the cache.
                if (!cancelled) {
                    try {
                        JSONObject dataJSON = new JSONObject(new String(responseBody));
                        deliverResult(dataJSON);
                        // Only bodies that parse as JSON are cached, after the result is posted. A
                        // parse failure posts an error.
                        DiskCache.getInstance().put("HTTP_DADA", 86400, 1, url, responseBody);
                    } catch (JSONException e) {
                        // TODO 不可解析的页面不需要缓存
                        deliverError();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any HTTP failure posts an error, whatever the cache has already delivered.
                deliverError();
            }

            protected void A(Runnable runnable) {
                throw new AbstractMethodError();
            }
        });
    }
}
