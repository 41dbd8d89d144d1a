// Stand-in for SmartRefreshLayout's OnLoadMoreListener (not served).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in for SmartRefreshLayout's OnLoadMoreListener (not served): called when the user pulls up to load more. */
public interface OnLoadMoreListener {

    void onLoadMore(RefreshLayout refreshLayout);
}
