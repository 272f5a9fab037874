package com.solmetec.apps.qqxbook.utils;

/**
 * Receives the network answer of QqxHttpRequest.
 */
public interface ErrorListener<T> {
    void onResult(T result);
}
