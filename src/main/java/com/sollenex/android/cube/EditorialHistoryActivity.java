/*
 * Shows a paged, pull-to-refresh list of past editorials and opens an editorial's URL when its row
 * is tapped. onCreate builds a ListController around the list view, then sets its page size,
 * adapter and click listener before calling refresh(). The controller asks the anonymous callback
 * for requests, and the callback fetches pages through requestHistory. When a request finishes,
 * the callback reports any error and marks the end of the data. EditorialAdapter inflates rows,
 * keeps each row's view lookups in an ItemHolder tag, and binds the image, name and date of each
 * Editorial.
 */
package com.sollenex.android.cube;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.cube.model.Editorial;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;

import java.util.ArrayList;

public class EditorialHistoryActivity extends BaseActivity {
	private SNBPullToRefreshListView listView;
	private EditorialAdapter adapter;
	private ListController<Editorial> refreshHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cube_editorial_history);
		setTitle(R.string.editorial_history);

		listView = (SNBPullToRefreshListView) findViewById(R.id.list);
		adapter = new EditorialAdapter(this);

		refreshHelper = new ListController<Editorial>(listView,
				new ListController.ListCallback<Editorial>() {
					// The page counter starts at 2, and pull-to-refresh puts it back to 2, so the
					// first request asks for page 2. Each load-more increments it before the
					// request, which gives pages 3, 4 and so on.
					int currentPage = 2;

					@Override
					public HttpRequest<ArrayList<Editorial>> onPullToRefresh(
							HttpCallback<ArrayList<Editorial>> callback) {
						currentPage = 2;
						return requestHistory(currentPage, callback);
					}

					@Override
					public HttpRequest<ArrayList<Editorial>> onLoadMore(
							HttpCallback<ArrayList<Editorial>> callback) {
						return requestHistory(++currentPage, callback);
					}

					@Override
					public void onRequestDataComplete(
							ArrayList<Editorial> list, Throwable error,
							boolean hasMoreData) {
						// A null list means the request failed. The error is shown as a toast, and
						// an empty list replaces the null so that the size check below cannot
						// throw.
						if (list == null) {
							ToastUtil.showError(error);
							list = new ArrayList<Editorial>();
						}
						// The no-more-data state is shown only when this page brought items and no
						// further data is flagged. An empty result leaves the state as it is.
						if (list.size() > 0 && !hasMoreData) {
							refreshHelper.showNoMoreData();
						}

					}

				});
		// This size and the fixed 6 passed in requestHistory are the same number, so change them
		// together.
		refreshHelper.setPageSize(6);
		refreshHelper.setAdapter(adapter);
		refreshHelper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list's header takes position 0
				Editorial editorial = (Editorial) adapter.getItem(position - 1);
				UrlOpener.open(editorial.getUrl(), EditorialHistoryActivity.this);
			}
		});
		refreshHelper.refresh();
	}

	private HttpRequest<ArrayList<Editorial>> requestHistory(int page,
													 HttpCallback<ArrayList<Editorial>> callback) {
		// The page number comes from the callback's counter, and the page size is always 6.
		return getHttpService().getEditorialHistory(page, 6, callback);
	}

	private static class EditorialAdapter extends
			BaseGroupAdapter<Editorial> {
		/**
		 * These fields are static, so all adapters share them, and every new adapter assigns them
		 * again.
		 */
		private static ImageLoader imageLoader;
		private static DisplayImageOptions displayOptions;

		private LayoutInflater inflater;

		EditorialAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();
			displayOptions = ImageCacheUtil.createOptionsBuilder().showImageOnFail(R.drawable.default_logo)
					.showImageForEmptyUri(R.drawable.default_logo).showImageOnLoading(R.drawable.default_logo)
					.build();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ItemHolder holder;
			// A recycled row already carries its holder tag, and a new row gets one in
			// createItemView, so getTag below returns a holder for every view this adapter
			// creates.
			if (view == null) {
				view = createItemView(parent);
			}

			holder = (ItemHolder) view.getTag();
			holder.bindData((Editorial) getItem(position));

			return view;
		}

		private View createItemView(ViewGroup parent) {
			View view = inflater.inflate(R.layout.activity_cube_editorial_history_item, parent, false);
			// findViews returns the holder itself, which lets the holder be filled and set as the
			// tag in one step.
			view.setTag(new ItemHolder().findViews(view));
			return view;
		}

		class ItemHolder {
			ImageView imageView;
			TextView titleView;
			TextView dateView;

			private ItemHolder findViews(View view) {
				imageView = (ImageView) view.findViewById(R.id.editorial_image);
				titleView = (TextView) view.findViewById(R.id.editorial_title);
				dateView = (TextView) view.findViewById(R.id.editorial_date);
				return this;
			}

			private void bindData(Editorial data) {
				String imgUrl = data.getImage();
                // The display options fall back to default_logo while the image loads, when
                // loading fails and when the URL is empty.
                imageLoader.displayImage(imgUrl, imageView, displayOptions, new ImageCacheUtil.ImageLoadListener());
				titleView.setText(data.getName());
				// The creation date is shown as year, month and day separated by dots.
				dateView.setText(DateUtil.format(data.getCreatedAt(), "yyyy.MM.dd"));
			}

		}


	}
}
