package com.solmetec.apps.qqxbook.utils;

/**
 * Told when a request of QqxHttpRequest fails.
 */
public interface ErrorCallback {
    void onError();
}
