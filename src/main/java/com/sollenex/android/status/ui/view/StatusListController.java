package com.sollenex.android.status.ui.view;

import android.view.View;

import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.Status;

/**
 * The status list controller under the name its callers use; all the work is StatusListAdapter's.
 */
public class StatusListController extends StatusListAdapter {

	public StatusListController(SNBPullToRefreshListView listView, ListCallback<Status> callback) {
		super(listView, callback);
	}

	public StatusListController(SNBPullToRefreshListView listView, ListCallback<Status> callback, View fakeFooterView) {
		super(listView, callback, fakeFooterView);
	}

}
