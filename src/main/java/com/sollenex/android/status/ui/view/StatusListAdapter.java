/*
 * Adjusts each load result before handing it to ListController. Network results may first clear
 * the current list, and then blocked statuses are removed from every non-null result, cached or
 * not. onSaveData copies saved data into the ad cache only when shouldSaveCache is true.
 */
package com.sollenex.android.status.ui.view;

import android.view.View;

import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.HomeTimelineStatusGroup;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.status.cache.StatusAdCacheHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class StatusListAdapter extends ListController<Status> {

	/**
	 * 是否将返回的数据保存到缓存
	 */
	public boolean shouldSaveCache = false;

	public StatusListAdapter(SNBPullToRefreshListView listView, ListCallback<Status> callback) {
		super(listView, callback);
	}

	public StatusListAdapter(SNBPullToRefreshListView listView,
			ListCallback<Status> callback, View fakeFooterView) {
		super(listView, callback, fakeFooterView);
	}

	@Override
	public void onLoadFinished(ArrayList<Status> data,
							 Throwable error, boolean fromCache) {
		if (!fromCache) {
			if (data instanceof HomeTimelineStatusGroup) {
				long maxId = ((HomeTimelineStatusGroup) data).getNextId();
				// 新数据与现有数据不连续时清空现有数据
				ArrayList<Status> currentData = getAdapter().getData();
				// Clears only when the list is not empty, nextId is not -1 and nextId differs from
				// the first item's order id. With a first orderId of 500, nextId 480 clears the
				// list, while 500 or -1 keeps it.
				if (currentData.size() > 0 && maxId != currentData.get(0).getOrderId() && maxId != -1) {
					clearData();
				}
			} else {
				// For other list types, a page whose size equals pageSize replaces the current
				// data; this count includes blocked items, which are removed only afterwards.
				if (data != null && data.size() == pageSize) {
					clearData();
				}
			}
		}

		if (data != null) {
			// Removing through the iterator filters the list in place without a
			// ConcurrentModificationException, so super receives the same list, already filtered.
			Iterator<Status> iterator = data.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().isBlocked()) {
					iterator.remove();
				}
			}
		}
		super.onLoadFinished(data, error, fromCache);
	}

	public void finishLoading() {
		finishRefresh();
	}

	@Override
	protected void onSaveData(ArrayList<Status> data) {
		if (shouldSaveCache) {
			StatusAdCacheHelper.insertAd(ThemeManager.getInstance().getContext(), data);
		}
	}

}
