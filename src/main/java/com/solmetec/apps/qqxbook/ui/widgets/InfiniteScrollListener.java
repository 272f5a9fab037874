/*
 * Passes both scroll callbacks unchanged to the wrapped listener, which holds all the paging
 * logic. The wrapper itself keeps no state.
 */
package com.solmetec.apps.qqxbook.ui.widgets;

import android.widget.AbsListView;

/**
 * Hands every scroll report of a grid on to the listener that pages it.
 */
public class InfiniteScrollListener implements AbsListView.OnScrollListener {
    private final AbsListView.OnScrollListener listener;

    public InfiniteScrollListener(AbsListView.OnScrollListener listener) {
        // Must not be null, since every callback is passed straight to it.
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        listener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
