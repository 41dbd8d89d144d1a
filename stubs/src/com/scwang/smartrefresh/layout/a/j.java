package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout under the shrunk name the code uses (com.scwang.smartrefresh,
 * not served): the refresh layout as the shrunk listeners and headers see it.
 */
public interface j {

    /** Finishes the refresh. */
    j g();

    /** Finishes the load-more. */
    j h();
}
