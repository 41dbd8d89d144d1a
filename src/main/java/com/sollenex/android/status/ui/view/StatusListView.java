package com.sollenex.android.status.ui.view;

import android.view.View;
import android.widget.ListView;

import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.Status;

import java.util.ArrayList;

/**
 * The status list controller under the name its callers use, with the cache hooks of the home
 * timeline; the list work is StatusListAdapter's.
 */
public class StatusListView extends StatusListAdapter {

	public StatusListView(SNBPullToRefreshListView listView, ListCallback<Status> callback) {
		super(listView, callback);
	}

	public StatusListView(SNBPullToRefreshListView listView, ListCallback<Status> callback, View fakeFooterView) {
		super(listView, callback, fakeFooterView);
	}

	public SNBPullToRefreshListView getRefreshListView() {
		return getPullToRefreshListView();
	}

	/**
	 * Shows statuses that did not come from a request, such as the cached ones.
	 */
	public void setData(ArrayList<Status> data) {
		getAdapter().setItems(data);
	}

	/**
	 * Once the cache is shown, the empty view follows it until the first page arrives.
	 */
	public void setCacheLoaded(boolean cacheLoaded) {
		if (cacheLoaded) {
			updateEmptyState(getItemCount() == 0);
		}
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		setPullRefreshEnabled(enabled);
	}

	public ListView getActualListView() {
		return getListView();
	}

	public void scrollToPosition(int position) {
		getListView().setSelection(position);
	}

	public void showContent(boolean show) {
		getPullToRefreshListView().setVisibility(show ? View.VISIBLE : View.GONE);
	}

}
