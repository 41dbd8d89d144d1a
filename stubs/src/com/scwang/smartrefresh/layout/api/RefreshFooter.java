// Stand-in for SmartRefreshLayout's RefreshFooter (not served).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Stand-in for SmartRefreshLayout's RefreshFooter (not served): the footer view a SmartRefreshLayout shows
 * below its content while it loads more.
 */
public interface RefreshFooter {

    /** The load-more started: the footer animates until {@link #onFinish(RefreshLayout, boolean)}. */
    void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight);

    /** The load-more finished; returns how long (ms) the footer stays before it closes. */
    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);

    /** Shows or hides the "no more data" text; true when the footer handles it. */
    boolean setNoMoreData(boolean noMoreData);

    void setPrimaryColors(int... colors);
}
