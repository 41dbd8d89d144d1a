package com.scwang.smartrefresh.layout.b;

/** Stand-in for SmartRefreshLayout's OnRefreshLoadMoreListener under the shrunk name the code uses (not served). */
public interface e extends d, b {
}
