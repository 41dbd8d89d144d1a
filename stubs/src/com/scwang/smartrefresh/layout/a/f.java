// Stand-in for SmartRefreshLayout's RefreshFooter under the shrunk name the code uses (not served).
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Stand-in for SmartRefreshLayout's RefreshFooter under the shrunk name the code uses (not served): the
 * footer view a SmartRefreshLayout shows below its content while it loads more.
 */
public interface f {

    /** The load-more started: the footer animates until {@link #a(RefreshLayout, boolean)}. */
    void b(RefreshLayout layout, int height, int maxDragHeight);

    /** The load-more finished; returns how long (ms) the footer stays before it closes. */
    int a(RefreshLayout layout, boolean success);

    void a(RefreshLayout layout, RefreshState oldState, RefreshState newState);

    /** Shows or hides the "no more data" text; true when the footer handles it. */
    boolean a(boolean noMoreData);

    void setPrimaryColors(int... colors);
}
