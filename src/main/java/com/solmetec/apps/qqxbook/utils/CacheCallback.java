package com.solmetec.apps.qqxbook.utils;

/**
 * Receives a cached answer of QqxHttpRequest.
 */
public interface CacheCallback<T> {
    void onCached(T result);
}
