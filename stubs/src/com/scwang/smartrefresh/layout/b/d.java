// Stand-in for SmartRefreshLayout's OnRefreshListener under the shrunk name the code uses (not served).
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in for SmartRefreshLayout's OnRefreshListener under the shrunk name the code uses (not served). */
public interface d {

    void onRefresh(RefreshLayout refreshLayout);
}
