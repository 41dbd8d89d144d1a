// Stand-in for SmartRefreshLayout's OnLoadMoreListener under the shrunk name the code uses (not served).
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in for SmartRefreshLayout's OnLoadMoreListener under the shrunk name the code uses (not served). */
public interface b {

    void onLoadMore(RefreshLayout refreshLayout);
}
