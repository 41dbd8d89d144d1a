// Stand-in for SmartRefreshLayout's RefreshHeader (not served).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Stand-in for SmartRefreshLayout's RefreshHeader (not served): the header view a SmartRefreshLayout shows
 * above its content.
 */
public interface RefreshHeader {

    /** The refresh started: the header animates until {@link #onFinish(RefreshLayout, boolean)}. */
    void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight);

    /** The refresh finished; returns how long (ms) the header stays before it closes. */
    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);

    void setPrimaryColors(int... colors);
}
