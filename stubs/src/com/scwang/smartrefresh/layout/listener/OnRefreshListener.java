// Stand-in for SmartRefreshLayout's OnRefreshListener (not served).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in for SmartRefreshLayout's OnRefreshListener (not served): called when the user pulls to refresh. */
public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
