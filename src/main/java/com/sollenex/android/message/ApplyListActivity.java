/*
 * Lists group join requests page by page through a ListController, which calls back here to
 * refresh, load more and report completion. A pull sets pageIndex to 1, and each load-more raises
 * it before asking for 20 applies of that page; a failed load steps it back. Long-pressing a row
 * offers to delete that one apply, and a toolbar "clear" action, after confirmation, deletes all
 * of them. Both remove the entries from the adapter only after the server answers true. Night mode
 * swaps in a night style.
 */
package com.sollenex.android.message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.adapter.GroupApplyAdapter;
import com.sollenex.android.message.model.Apply;

import java.util.ArrayList;

public class ApplyListActivity extends BaseActivity implements ListController.ListCallback<Apply> {

	/**
	 * Page last requested. It moves with onPullToRefresh, onLoadMore and failed loads.
	 */
	private int pageIndex = 1;
	private ListController<Apply> listController;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.simple_snowball_list);
		setTitle("加群申请");
		final SNBPullToRefreshListView pullToRefreshListView = (SNBPullToRefreshListView) findViewById(R.id.sw_list);
		listController = new ListController<Apply>(pullToRefreshListView, this);

		GroupApplyAdapter adapter = new GroupApplyAdapter(ApplyListActivity.this);
		adapter.setHttpService(getHttpService());
		listController.setAdapter(adapter);
		listController.refresh();

		listController.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// List positions count header rows, so they are subtracted to get the adapter
				// index; with one header, a press on position 3 selects item 2. Header presses and
				// out-of-range positions return false, so the press is not consumed.
				position -= listController.getListView().getHeaderViewsCount();
				if (position < 0 || position >= listController.getAdapter().getItems().size()) {
					return false;
				}

				final Apply apply = (Apply) listController.getAdapter().getItem(position);
				new MaterialDialog.Builder(ApplyListActivity.this)
						.title(R.string.operate)
						.items(new String[]{String.format(getString(R.string.confirm_destroy_apply), apply.getScreenName())})
						.itemsCallback(new MaterialDialog.ListCallback() {
							@Override
							public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
								// The dialog has a single entry, so index 0 is the delete choice.
								if (i == 0) {
									deleteApply(apply);
								}
							}
						})
						.show();
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item's action view is this TextView, so its click, not onOptionsItemSelected, starts
		// the clear flow.
		TextView tv = new TextView(this);
		tv.setText("清除");
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setGravity(4);
		tv.setPadding(0, 0, (int) DensityUtil.dpToPx(20), 0);
		tv.setClickable(true);
		tv.setTextSize(16);
		tv.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_blu_level2, this));
		tv.setOnClickListener(clearClickListener);

		MenuItem menuIttem = menu.add( Menu.NONE, 1, Menu.NONE, getString(R.string.clear_all));
		menuIttem.setActionView(tv);
		MenuItemCompat.setShowAsAction(menuIttem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	public View.OnClickListener clearClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			confirmClearAll();
		}
	};

	public void confirmClearAll() {
		new MaterialDialog.Builder(ApplyListActivity.this)
				.title(R.string.tip)
				.content(R.string.confirm_clear_group_apply)
				.positiveText(R.string.confirm)
				.negativeText(R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
						// -1 is sent in place of an apply id. On a true reply the adapter list is
						// emptied locally without reloading from the server.
						getHttpService().deleteGroupApply(-1, new HostBoundRequest<Boolean>(ApplyListActivity.this) {
							@Override
							public void onResponse(Boolean aBoolean) {
								// A false reply only shows the failure toast and leaves the rows
								// in place.
								ToastUtil.show(getString(aBoolean ? R.string.operation_success : R.string.operation_failed));
								if (aBoolean) {
									listController.getAdapter().getItems().clear();
									listController.getAdapter().notifyDataSetChanged();
								}
							}

							@Override
							public void onErrorResponse(SNBFClientException e) {
								ToastUtil.showError(e);
							}
						});
					}
				})
				.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);

	}

	@Override
	public HttpRequest<ArrayList<Apply>> onPullToRefresh(HttpCallback<ArrayList<Apply>> callback) {
		pageIndex = 1;
		return requestPage(pageIndex, callback);
	}

	@Override
	public HttpRequest<ArrayList<Apply>> onLoadMore(HttpCallback<ArrayList<Apply>> callback) {
		pageIndex++;
		return requestPage(pageIndex, callback);
	}

	@Override
	public void onRequestDataComplete(ArrayList<Apply> data, Throwable error, boolean isNew) {
		// A failed load arrives with null data and its error is shown. When isNew, pageIndex drops
		// by one so the next onLoadMore, which adds one first, asks for the same page again: a
		// failed 3 drops to 2, and the next load asks for 3.
		if (data == null) {
			ToastUtil.showError(error);
			if (isNew) {
				pageIndex--;
			}
			// The empty list keeps the size check below from dereferencing null.
			data = new ArrayList<Apply>();
		}
		// Load-more is re-enabled only after a non-empty load that was not new.
		if (data.size() > 0 && !isNew) {
			listController.enableLoadMore();
		}
	}

	private HttpRequest<ArrayList<Apply>> requestPage(int page, HttpCallback<ArrayList<Apply>> callback) {
		// Twenty applies per page; page 3 sends count 20 and page 3.
		int count = 20;
		return getHttpService().fetchGroupApplies(count, page, callback);
	}

	private void deleteApply(final Apply apply) {
		getHttpService().deleteGroupApply(apply.getId(), new HostBoundRequest<Boolean>(this) {

			@Override
			public void onResponse(Boolean aBoolean) {
				ToastUtil.show(getString(aBoolean ? R.string.operation_success : R.string.operation_failed));
				if (aBoolean) {
					// Removes the long-pressed apply with List.remove(Object) and redraws. A false
					// or failed reply leaves it listed.
					listController.getAdapter().getItems().remove(apply);
					listController.getAdapter().notifyDataSetChanged();
				}
			}

			@Override
			public void onErrorResponse(SNBFClientException e) {
				ToastUtil.showError(e);
			}
		});
	}

	@Override
	protected void applyTheme() {
		// Night mode sets the night style directly; otherwise the base class picks the theme.
		if (ThemeManager.getInstance().isNightMode()) {
			setTheme(R.style.SNB_Theme_Night);
		} else {
			super.applyTheme();
		}
	}
}
