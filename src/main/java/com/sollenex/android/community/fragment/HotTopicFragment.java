/*
 * Hosts a swipeable tab strip of hot-topic status lists, one TodayTopicFragment per entry in the
 * today_topic_types array. Each tab fetches pages of statuses through getTodayTopics, using a
 * source code picked by its index, and shows the first status of a fresh page in a header instead
 * of in the list. Tabs load lazily: selecting a page calls onPageVisible, which builds that tab's
 * UI and starts its first refresh once. The TOPIC_ALL tab, the TOPIC_FINANCICAL_MANAGEMENT tab and
 * the tab shown first load as soon as their UI is built. When the fragment is recreated,
 * tabFragments is replaced by the tabs the child FragmentManager restored, so callbacks reach the
 * live instances.
 */
package com.sollenex.android.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.UmengAnalyticsHelper;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.PageVisibleCallback;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.adapter.TodayTopicListAdapter;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.message.TalkManager;
import com.sollenex.android.status.ui.view.StatusListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门话题Fragment
 */
public class HotTopicFragment extends BaseFragment {


	/**
	 * Request code used when the header or a list row opens StatusDetailActivity.
	 */
	public final static int STATUS_DETAIL_REQUEST_CODE = 0x01;

	/**
	 * Argument key used twice: as the index of this fragment's first shown tab, and as each tab's
	 * own index, which picks its data source.
	 */
	public static final String VIEW_WHICH = "view_which";
	/**
	 * 全部的热门话题
	 */
	public static final int TOPIC_ALL = 0;
	/**
	 * 沪深股市
	 */
	public static final int TOPIC_HS = 1;
	/**
	 * 美股
	 */
	public static final int TOPIC_US = 2;
	/**
	 * 港股
	 */
	public static final int TOPIC_HK = 3;
	/**
	 * 理财
	 */
	public static final int TOPIC_FINANCICAL_MANAGEMENT = 4;
	/**
	 * 热门讨论
	 */
	public final static int HOT_DISCUSS = 5;
	/**
	 * 最新发表
	 */
	public final static int NEW_PUBLISH = 6;
	/**
	 * 兴趣推荐
	 */
	public static final int INTEREST_RECOMMEND = 7;

	/**
	 * 装有tab页的fragment
	 */
	private Fragment[] tabFragments = null;

	/**
	 * 选项卡标题
	 */
	private String[] tabTiles = null;


	/**
	 * 自定义的ViewPager
	 */
	private SwitchSwipeEnableViewPager mViewPager = null;

	/**
	 * Tab strip bound to mViewPager; it also receives the page-change listener.
	 */
	private TabPageIndicator pagerIndicator = null;

	/**
	 * Tab to open on, read from the arguments; defaults to 0.
	 */
	private int currentIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The titles must be loaded before initFragments, which sizes the tab array from them.
		tabTiles = getResources().getStringArray(R.array.today_topic_types);
		initFragments();
		// Arguments must be set on this fragment, or this call throws.
		currentIndex = this.getArguments().getInt(HotTopicFragment.VIEW_WHICH, 0);
		Logger2.debug("TodayTopic", "onCreate fragment");
	}


	/**
	 * Rebuilds the tabs if the array is missing or empty; index must be below the number of
	 * titles.
	 */
	private Fragment getItemInstance(int index) {
		if (tabFragments == null || tabFragments.length <= 0) {
			initFragments();
		}
		return tabFragments[index];
	}

	private void initFragments() {
		// Tab i gets VIEW_WHICH = i, so a tab's position is also its TOPIC_ value: tab 3 is
		// TOPIC_HK, as long as the title array follows the same order.
		tabFragments = new TodayTopicFragment[tabTiles.length];
		for (int i = 0; i < tabTiles.length; i++) {
			TodayTopicFragment fragment = new TodayTopicFragment();
			Bundle args = new Bundle();
			args.putInt(HotTopicFragment.VIEW_WHICH, i);
			fragment.setArguments(args);
			tabFragments[i] = fragment;
		}

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.widget_view_pager, container, false);
		Logger2.debug("TodayTopic", "onCreateView");
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		Logger2.debug("TodayTopic", "onViewCreated");
		// The child FragmentManager makes the tabs nested fragments of this one, and it is what
		// restores them on recreation.
		ViewPagerAdapter tabAdapter = new ViewPagerAdapter(getChildFragmentManager());

		mViewPager = (SwitchSwipeEnableViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(tabAdapter);
		// A limit equal to the tab count keeps every page alive once created, so the ViewPager
		// instantiates all tabs up front; that is why most tabs wait for onPageVisible before
		// building UI.
		mViewPager.setOffscreenPageLimit(tabTiles.length);

		// 重建时使用子FragmentManager中已恢复的Fragment
		if (savedInstanceState != null
				&& getChildFragmentManager().getFragments() != null) {
			tabFragments = getChildFragmentManager().getFragments().toArray(new Fragment[0]);
		}
		pagerIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		pagerIndicator.setViewPager(mViewPager);
		pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position,
									   float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Every tab in the array must implement PageVisibleCallback or this cast throws;
				// TodayTopicFragment does.
				PageVisibleCallback pageVisibleCallback = (PageVisibleCallback) tabFragments[position];
				pageVisibleCallback.onPageVisible();
			}
		});
		// Opens on the tab named by the VIEW_WHICH argument.
		pagerIndicator.setCurrentItem(currentIndex);
	}


	/**
	 * ViewPager适配器
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return HotTopicFragment.this.getItemInstance(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Stores the instance actually shown; after recreation FragmentPagerAdapter returns
			// the restored fragment rather than calling getItem, and this keeps the array pointing
			// at it.
			tabFragments[position] = fragment;

			// The flag goes on the current page, not on the one being instantiated, so the first
			// tab shown builds its UI in its own onViewCreated instead of waiting for a
			// page-selected callback.
			Fragment currentFragment = tabFragments[mViewPager.getCurrentItem()];

			// 当前页是TodayTopicFragment时，将firstShowWhenRecreatedView设置为true，
			// 这个变量在TodayTopicFragment的onViewCreated方法中会用到.
			if (currentFragment instanceof TodayTopicFragment) {
				TodayTopicFragment fragment1 = (TodayTopicFragment) currentFragment;
				fragment1.firstShowWhenRecreatedView = true;
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The position is already below getCount, so the modulo leaves it unchanged.
			return tabTiles[position % tabTiles.length];
		}

		@Override
		public int getCount() {
			return tabTiles.length;
		}
	}

	/**
	 * Exposes the pager so callers can reach it, for example to switch swiping on or off.
	 */
	public SwitchSwipeEnableViewPager getViewPager() {
		return mViewPager;
	}

	/**
	 * 今日热门话题Fragment
	 */
	public static class TodayTopicFragment extends BaseFragment implements ListController.ListCallback<Status>, PageVisibleCallback {

		/**
		 * Null until ensureUi runs; onPageVisible skips the refresh while it is null.
		 */
		private ListController<Status> mSWListView = null;

		/**
		 * Page to request next; raised before load-more and lowered on failure, never below 1.
		 */
		private int pageNo = 1;
		private TodayTopicListAdapter statusAdapter = null;
		/**
		 * First status of the latest fresh page, shown in the header view and removed from the
		 * list.
		 */
		private Status headerStatus = null;
		private int viewWhich = HotTopicFragment.TOPIC_ALL;
		/**
		 * Makes the first refresh, and its analytics event, happen at most once per fragment
		 * instance; it is not cleared when the view is destroyed.
		 */
		private boolean hadCommitToRefresh = false;
		/**
		 * True while the current view has its list UI built; cleared in onDestroyView so a rebuilt
		 * view gets built again.
		 */
		private boolean hadInitedView = false;
		/**
		 * Set by the parent's adapter on the page that is current when tabs are instantiated; lets
		 * that tab build its UI in onViewCreated.
		 */
		boolean firstShowWhenRecreatedView = false;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.cmy_today_topic, container, false);
			setTitle(R.string.topic_toady);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {

			super.onViewCreated(view, savedInstanceState);
			// Set here, once the fragment's root view exists, rather than in the layout.
			this.getView().setBackgroundColor(getResources().getColor(R.color.black));
			// Read before ensureUi, which uses it to choose whether to load at once and which
			// source to query.
			this.viewWhich = this.getArguments().getInt(HotTopicFragment.VIEW_WHICH, HotTopicFragment.TOPIC_ALL);
			if (firstShowWhenRecreatedView && !hadInitedView) {
				ensureUi();
				hadInitedView = true;
			}
		}

		//第一次加载fragment的UI 和 显示数据
		@Override
		public void onPageVisible() {
			//第一次才会执行
			if (!hadInitedView && getActivity() != null) {
				ensureUi();
				hadInitedView = true;
			}
			//第一次才会执行
			if (!hadCommitToRefresh && mSWListView != null) {
				mSWListView.refresh();
				hadCommitToRefresh = true;
				onEventAnalytics();
			}
		}

		/**
		 * Builds the list, header and click handling for the current view; the caller sets
		 * hadInitedView so this runs once per view.
		 */
		private void ensureUi() {
			SNBPullToRefreshListView l = (SNBPullToRefreshListView) findViewById(R.id.sw_list);

			mSWListView = new StatusListAdapter(l, this);


			View headerView = View.inflate(getActivity(), R.layout.cmy_today_topic_header, null);
			headerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (headerStatus != null) {
						Intent intent = new Intent(getContext(), StatusDetailActivity.class);
						intent.putExtra("status", headerStatus);
						startActivityForResult(intent, STATUS_DETAIL_REQUEST_CODE);
					}
				}
			});
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            // The header image height is 0.525 of the screen width: 1080 px wide gives 567 px
            // tall.
            int width = display.getWidth();
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            (int) (width * 0.525));
            headerView.findViewById(R.id.header_status_image).setLayoutParams(layoutParams);

			mSWListView.addHeaderView(headerView);

			if (statusAdapter == null)
				statusAdapter = new TodayTopicListAdapter(getActivity());

			mSWListView.setAdapter(statusAdapter);
			mSWListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Header rows come before adapter items, so their count is subtracted to get
					// the adapter index.
					int headerViewCount = mSWListView.getListView().getHeaderViewsCount();
					Status s = (Status) mSWListView.getAdapter().getItem(position - headerViewCount);
					Intent intent = new Intent(getContext(), StatusDetailActivity.class);
					intent.putExtra("status", s);
					startActivityForResult(intent, STATUS_DETAIL_REQUEST_CODE);

				}
			});


			if (headerStatus == null) {
				TalkManager.refresh();
			}

			// A header status kept from an earlier view is shown again at once, without waiting
			// for a new load.
			ensureHeaderStatusView();
			// These two tabs, and the page shown first, load as soon as their UI is built. The
			// others load from onPageVisible.
			if (viewWhich == TOPIC_ALL || viewWhich == TOPIC_FINANCICAL_MANAGEMENT
					|| firstShowWhenRecreatedView) {
				if (!hadCommitToRefresh) {
					mSWListView.refresh();
					hadCommitToRefresh = true;
					onEventAnalytics();
				}
			}
		}

		/**
		 * Picks the source code from the tab index (for example TOPIC_HS sends "5"; tabs without a
		 * match send "0") and asks for page pageNo with 20 items.
		 */
		private HttpRequest<ArrayList<Status>> refreshStatusData(boolean append, HttpCallback<ArrayList<Status>> callback) {
			ApiService httpClient = ApiSession.getOrCreateInstance().getHttpClient();
			String source = "0";
            if(viewWhich == HotTopicFragment.TOPIC_HK)
                source = "2";
            else if(viewWhich == HotTopicFragment.TOPIC_HS) {
                source = "5";
            } else if(viewWhich == HotTopicFragment.TOPIC_US) {
                source = "1";
            } else if(viewWhich == HotTopicFragment.TOPIC_FINANCICAL_MANAGEMENT) {
                source = "4";
            }
			HttpRequest<ArrayList<Status>> request = httpClient.getTodayTopics(pageNo, 20,
                    source,
                    callback);
			return request;
		}

		@Override
		public void onRequestDataComplete(ArrayList<Status> data, Throwable
				throwable, boolean isLoadMore) {
			// On failure the error is shown and a load-more's increment is undone: a failed page 3
			// sets pageNo back to 2, while a failed refresh leaves it at 1.
			if (data == null) {
				ToastUtil.showError(throwable);
				if (pageNo > 1)
					pageNo--;
			} else {
				// Only a non-empty fresh first page changes the header; load-more pages leave it
				// alone.
				if (data.size() > 0 && !isLoadMore) {
					/** 将热议的第一条在HeaderView上展示出来 */
					mSWListView.resetState();
					// The first status moves to the header and the rest replace the adapter's
					// rows, so 20 results become a header plus 19 rows.
					headerStatus = data.get(0);
					data.remove(0);
					// The list controller has already put the page into the adapter.
					statusAdapter.replaceItems(data);

					ensureHeaderStatusView();
				}

			}
		}

		@Override
		public HttpRequest<ArrayList<Status>> onPullToRefresh(HttpCallback<ArrayList<Status>> callback) {
			// A refresh always starts again at page 1.
			pageNo = 1;
			return refreshStatusData(false, callback);
		}

		@Override
		public HttpRequest<ArrayList<Status>> onLoadMore(HttpCallback<ArrayList<Status>> callback) {
			// Raised before the request so it asks for the next page; onRequestDataComplete rolls
			// it back on failure.
			pageNo++;
			return refreshStatusData(true, callback);
		}

		/**
		 * Fills the header from headerStatus only while a view exists. The title prefers the topic
		 * title, falls back to the plain title, and is cleared when both are empty.
		 */
		private void ensureHeaderStatusView() {
			if (getView() != null && headerStatus != null) {

				TextView title = (TextView) findViewById(R.id.header_status_title);
				Spanned text = null;
				if (!TextUtils.isEmpty(headerStatus.getTopicTitle())) {
					text = Html.fromHtml(headerStatus.getTopicTitle());
				} else if (!TextUtils.isEmpty(headerStatus.getTitle())) {
					text = Html.fromHtml(headerStatus.getTitle());
				}

				title.setText(text);

				ImageView imageView = (ImageView) findViewById(R.id.header_status_image);
				// The image loads only when a header picture URL is present; otherwise the view
				// keeps whatever it showed before.
				if (headerStatus != null && !TextUtils.isEmpty(headerStatus.getTopicPicHead())) {
					DisplayImageOptions options = ImageCacheUtil.getDisplayOptionsBuilder().build();
					ImageCacheUtil.ImageLoadListener listener = new ImageCacheUtil.ImageLoadListener();
					ImageLoader.getInstance().displayImage(headerStatus.getTopicPicHead(),
							imageView,
							options,
							listener);

				}
			}
		}

		@Override
		public void onDestroy() {
			// Runs only for a logged-in user whose list has items; after one second it copies the
			// rows and puts the header status first.
			if (statusAdapter != null && statusAdapter.getItems().size() > 0 && UserSession.getInstance().isLoggedIn()) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						List<Status> offlineCache = new ArrayList<>(statusAdapter.getItems());
						offlineCache.add(0, headerStatus);
					}
				}, 1000);
			}
			super.onDestroy();
		}

		/**
		 * Maps the tab index to a type number in the same way as the source mapping: TOPIC_US
		 * gives 10, and any unmatched tab gives 8.
		 */
		private int getTopicTypeInDataBase() {
            int type = 8;
            if(viewWhich == HotTopicFragment.TOPIC_HK)
                type = 11;
            else if(viewWhich == HotTopicFragment.TOPIC_HS) {
                type = 9;
            } else if(viewWhich == HotTopicFragment.TOPIC_US) {
                type = 10;
            } else if(viewWhich == HotTopicFragment.TOPIC_FINANCICAL_MANAGEMENT) {
                type = 12;
            }
            return type;
        }

		@Override
		public void onDestroyView() {
			// Clears both flags so a rebuilt view builds its UI again; hadCommitToRefresh stays
			// true, so rebuilding does not reload the data by itself.
			hadInitedView = false;
			firstShowWhenRecreatedView = false;
			super.onDestroyView();
		}

		/**
		 * Sends one analytics event per tab type, picked by tab index, with TOPIC_ALL's event as
		 * the default; it runs only alongside a tab's first committed refresh.
		 */
		private void onEventAnalytics() {
            //埋点
            String eventId = getString(R.string.uea_today_all);
            if(viewWhich == HotTopicFragment.TOPIC_HK)
                eventId = getString(R.string.uea_today_hk);
            else if(viewWhich == HotTopicFragment.TOPIC_HS) {
                eventId = getString(R.string.uea_today_cn);
            } else if(viewWhich == HotTopicFragment.TOPIC_US) {
                eventId = getString(R.string.uea_today_us);
            } else if(viewWhich == HotTopicFragment.TOPIC_FINANCICAL_MANAGEMENT) {
                eventId = getString(R.string.uea_today_money);
            }
            UmengAnalyticsHelper.onEvent(getContext(),eventId);

        }

		public void onTabReselected() {

		}

		
	}

}
