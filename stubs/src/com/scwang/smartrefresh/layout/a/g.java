// Stand-in for SmartRefreshLayout's RefreshHeader under the shrunk name the code uses (not served).
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Stand-in for SmartRefreshLayout's RefreshHeader under the shrunk name the code uses (not served): the
 * header view a SmartRefreshLayout shows above its content.
 */
public interface g {

    /** The refresh started: the header animates until {@link #a(RefreshLayout, boolean)}. */
    void b(RefreshLayout layout, int height, int maxDragHeight);

    /** The refresh finished; returns how long (ms) the header stays before it closes. */
    int a(RefreshLayout layout, boolean success);

    void a(RefreshLayout layout, RefreshState oldState, RefreshState newState);

    void setPrimaryColors(int... colors);
}
