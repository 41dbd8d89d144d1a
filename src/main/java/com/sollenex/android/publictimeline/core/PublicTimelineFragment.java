/*
 * Shows a feed as a pull-to-refresh list with three header rows: entry buttons, a category filter
 * bar and an auto-scrolling editorial banner. A second, fixed copy of the filter bar appears over
 * the list once the in-list copy scrolls away. Categories come from a stored JSON config, with a
 * built-in fallback, and each category keeps its own since/max id cursors and its own item list in
 * mTimelineData. getTimeline fetches a page through ApiService, and its callback merges the items
 * into the current list, inserts ads from the response "addition", a hot-spot card and
 * refresh-marker items, then saves the cursors. Local broadcasts registered in onCreate keep the
 * user icon, follow states and search hint current, while onPause saves the first category's top
 * items for reloadFromCache.
 */
package com.sollenex.android.publictimeline.core;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.imbryk.viewPager.LoopViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.AppDataRefresher;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.base.util.MessageReceiver;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.StatusBarUtil2;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.GeneralNoticeActivity;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.MyProfileActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.model.EnterButton;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.model.parser.PublicTimelineList;
import com.sollenex.android.common.search.QuickAddStockActivity;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.common.widget.SNBHorizontalScrollView;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.community.FindPeopleActivity;
import com.sollenex.android.community.TimelineMenuActivity;
import com.sollenex.android.community.model.HotTag;
import com.sollenex.android.community.model.LiveNews;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineHot;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.CreateCubeActivity;
import com.sollenex.android.cube.adapter.EditorialPagerAdapter;
import com.sollenex.android.cube.model.Editorial;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapter;
import com.sollenex.android.stockchart.view.PopupWindowWithMask;
import com.sollenex.android.v2.base.api.UserStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * Implements RefreshListener so the host can call refreshData, updateListData and onHotTagClick.
 * Most state is read on the main thread: network callbacks, scheduled Action0 tasks and broadcast
 * receivers all touch the list and adapter directly.
 */
public class PublicTimelineFragment extends PublicTimelineBaseFragment implements BaseFragment.RefreshListener {
	private static final String TAG = "PublicTimelineFragment";
	/**
	 * Measured in seconds and used twice: as the period of the job scheduled in onCreate, and as
	 * the minimum gap since the last page change before scrollEditorialPeiriodically advances the
	 * banner.
	 */
	private static final long EDITORIAL_SCROLL_PERIOD = 3;

	/**
	 * Page size for the next request. getTimeline sets it to 8 for load-more and recent refreshes,
	 * or to 16 when the last refresh is over an hour old.
	 */
	private int onceRequestCount = 8;
	private View mContainerView;
	private SNBPullToRefreshListView  mListView;
	private PublicTimelineAdapter mAdapter;
	private LoopViewPager mEditorialPager;
	private CirclePageIndicator mEditorialIndicator;
	private View mActionBar;
	/**
	 * Guards non-load-more requests. getTimeline returns early while this is false and sets it
	 * false after dispatching a request. Either callback, the refresh-complete listener and
	 * onResume set it back to true.
	 */
	private boolean isRefreshComplete = true;
	private View mTimelineFilter;
	/**
	 * Holds the ad items inserted from the last response's "addition". processAddition removes
	 * them from the list before inserting new ones, and storeTimeline leaves them out of the
	 * cache.
	 */
	private List<PublicTimeline> mAdvertisements = new ArrayList<PublicTimeline>();
	private boolean mIsAddBanner = true;
	/**
	 * Request code used when starting QuickAddStockActivity, and matched again in
	 * onActivityResult.
	 */
	public static final int EXTRA_QUICK_FOLLOW_STOCK = 3;

	private boolean mIsButtonsAddedContainer = false;
	private View mFixedFilter;
	/**
	 * A fixed list position, not recomputed from the ListView's header count. setSelection uses it
	 * to jump past the headers, and FilterScrollListener compares it with the first visible row to
	 * decide when to show the fixed filter.
	 */
	private int mHeaderCounts = 2/*1是button,1是筛选*/;
	/**
	 * Index into both mPublicTimelineCategory and mTimelineData, and the key for the since/max id
	 * accessors below. Index 0 gets the banner, hot spots, refresh markers and caching. Index 1
	 * gets the market live header.
	 */
	private int mCategoryIndex = 0;

	/**
	 * One item list per category, created in reloadFromCache. The adapter is pointed at the entry
	 * for mCategoryIndex, so switching category keeps each category's items loaded.
	 */
	private ArrayList<ArrayList<PublicTimeline>> mTimelineData = new ArrayList<ArrayList<PublicTimeline>>();
	private ArrayList<PublicTimelineCategory> mPublicTimelineCategory;
	private View mEditorialView;
	private HotTag mHotTag;
	private PublicTimelineHot mPublicTimelineHot;
	/**
	 * A single item reused as an in-list refresh marker: category 9997 when placed at the
	 * last-read position, 9998 when appended at the end. Tapping a row of either category scrolls
	 * to the top and calls refreshData.
	 */
	private PublicTimeline mRefreshTimeline;
	/**
	 * Set from the QuickAddStockActivity result and sent with the next timeline request. It is
	 * cleared after that request returns items, and it changes the toast text for that one
	 * refresh.
	 */
	private String mStockSymbol;

	private DisplayImageOptions mImageOptions = ImageCacheUtil.defaultOptions()
			.showImageOnFail(R.drawable.common_defaultimage_logo) //
			.showImageForEmptyUri(R.drawable.common_defaultimage_logo)
			.showImageOnLoading(R.drawable.common_defaultimage_logo).build();
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageCacheUtil.ImageLoadListener mImageListener = new ImageCacheUtil.ImageLoadListener();
	private LinearLayout mListHeaderButtons;
	private TextView mSearchText;
	private FilterScrollListener mScrollListener;
	private ImageView quickActionSign;

	private View popMenu;
	private PopupWindowWithMask mPopWindow;
	private FrameLayout mAdIcon;

	/**
	 * Plain factory. The fragment reads no arguments; all setup happens in onCreate and
	 * onCreateView.
	 */
	public static PublicTimelineFragment newInstance() {
		return new PublicTimelineFragment();
	}

	private PrivacyAgreementDialogManager privacyAgreementDialogManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		privacyAgreementDialogManager = new PrivacyAgreementDialogManager(getContext());
		// Every EDITORIAL_SCROLL_PERIOD seconds on the main thread, try to advance the banner. The
		// subscription is handed to addSubscription, and scrollEditorialPeiriodically checks the
		// view and foreground state itself.
		addSubscription(ThreadUtils.mainThreadWorker.schedulePeriodically(new Action0() {
			@Override
			public void call() {
				scrollEditorialPeiriodically();
			}
		}, EDITORIAL_SCROLL_PERIOD, EDITORIAL_SCROLL_PERIOD, TimeUnit.SECONDS));
		// The stored category config, with an eight-entry default. Each entry pairs a numeric
		// category sent to the server with a column label shown in the filter bar.
		String configJsonV3 = PrivilegePreferences.getString(getContext(), "public_timeline_config_v9.5",
			"[{\"category\":200,\"column\":\"头条\",\"en\":\"personal_recommend\"}," +
							"{\"category\":6,\"column\":\"直播\",\"en\":\"livenews\"}," +
							"{\"category\":111,\"column\":\"房产\",\"en\":\"property\"}," +
							"{\"category\":102,\"column\":\"港股\",\"en\":\"hk\"}," +
							"{\"category\":104,\"column\":\"基金\",\"en\":\"financial_management\"}," +
							"{\"category\":101,\"column\":\"美股\",\"en\":\"us\"}," +
							"{\"category\":110,\"column\":\"保险\",\"en\":\"insurance\"}," +
							"{\"category\":105,\"column\":\"沪深\",\"en\":\"cn\"}]");

		// Gson fills a list of PublicTimelineCategory, which also carries the mutable since/max id
		// cursors for each column.
		mPublicTimelineCategory = GsonUtil.getGson().fromJson(configJsonV3, new TypeToken<ArrayList<PublicTimelineCategory>>() {}.getType());

		//如果下载的配置不完整或没有直播栏目，采用本地配置
		if (mPublicTimelineCategory == null || mPublicTimelineCategory.size() < 4 || mPublicTimelineCategory.get(1).getCategory() != 6) {
			// The same eight entries as the preference default. This list is used when the stored
			// JSON parsed to null, has fewer than 4 entries, or has a second entry that is not
			// category 6, because index 1 is treated as category 6 (market live) elsewhere.
			String localJson = "[{\"category\":200,\"column\":\"头条\",\"en\":\"personal_recommend\"},{\"category\":6,\"column\":\"直播\",\"en\":\"livenews\"},{\"category\":111,\"column\":\"房产\",\"en\":\"property\"},{\"category\":102,\"column\":\"港股\",\"en\":\"hk\"},{\"category\":104,\"column\":\"基金\",\"en\":\"financial_management\"},{\"category\":101,\"column\":\"美股\",\"en\":\"us\"},{\"category\":110,\"column\":\"保险\",\"en\":\"insurance\"},{\"category\":105,\"column\":\"沪深\",\"en\":\"cn\"}]";
			mPublicTimelineCategory = GsonUtil.getGson().fromJson(localJson, new TypeToken<ArrayList<PublicTimelineCategory>>() {}.getType());
		}

		// Only the first category's cursors are restored, from keys suffixed by generateKey. Every
		// other category starts at 0 and loads from scratch on its first selection.
		mPublicTimelineCategory.get(0).setSinceId(PrivilegePreferences.getLong(getContext(), generateKey("cached_since_id"), 0L));
		mPublicTimelineCategory.get(0).setMaxId(PrivilegePreferences.getLong(getContext(), generateKey("cached_max_id"), 0L));
		mRefreshTimeline = new PublicTimeline();
		// 9997 is the "mid-list" marker category that the item click handler in setup treats as a
		// refresh request.
		mRefreshTimeline.setCategory(9997);
		mIsAddBanner = PrivilegePreferences.isPublicTimelineBannerOn();

		IntentFilter enterButtonUpdateFilter = new IntentFilter("intent_action_enter_button_config_updated");
		IntentFilter userInfoUpdateFilter = new IntentFilter("com.sollenex.android.user.UPDATE_USER_INFO");
		IntentFilter feedbackDeleteFilter = new IntentFilter("com.sollenex.android.user.FEEDBACK_DELETE");
		IntentFilter userFocusFilter = new IntentFilter("intent_action_follow_status_update");
		IntentFilter stockFocusFilter = new IntentFilter("com.sollenex.android.action.followStock");
		IntentFilter viewPrivacyAgreement = new IntentFilter("com.xieqiu.android.action.privacyAgreementDialog.Show");
		// Each receiver registered here is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(getApplication()).registerReceiver(
				enterButtonUpdateReceiver, enterButtonUpdateFilter);
		LocalBroadcastManager.getInstance(getApplication()).registerReceiver(
				mUserInfoChangeReceiver, userInfoUpdateFilter);
		LocalBroadcastManager.getInstance(getApplication()).registerReceiver(
				mFeedbackReceiver, feedbackDeleteFilter);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(
				mUserFocusStateChangeReceiver, userFocusFilter);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(
				mStockFocusStateChangeReceiver, stockFocusFilter);

		LocalBroadcastManager.getInstance(getApplication()).registerReceiver(
				mPrivacyAgreementReceiver, viewPrivacyAgreement);

		IntentFilter searchTextStatusChangeFilter = new IntentFilter("action_search_text_status_changed");
		LocalBroadcastManager.getInstance(getApplication()).registerReceiver(
				mSearchTextStatusChangeReceiver, searchTextStatusChangeFilter);
		/**
		 * 记录 1001 页面加载时间
		 */
		enableLogTimeOnActivity(1001);
		// This must be created before resetTimerMark runs, because resetTimerMark calls
		// removeMessages on it without a null check.
		msgWeakDispatcher = new WeakMessageHandler<>(timerHandler);
		// Starts the 240-second countdown that timerHandler turns into an unread-reminder
		// broadcast.
		resetTimerMark();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept across view recreation, so the listeners and setup run once.
		// On later calls the view is detached from its old parent, since Android cannot add a view
		// that already has a parent.
		if (mContainerView == null) {
			mContainerView = inflater.inflate(R.layout.fragment_cmy_public_timeline,container,false);

			mContainerView.findViewById(R.id.user_profile_container).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getContext(), MyProfileActivity.class);
					startActivity(intent);
					EventTracker.track(new TrackEvent(1100, 1));
				}
			});

			mContainerView.findViewById(R.id.home_search).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getContext(), USearchActivity.class),
							R.anim.pop_in, R.anim.default_fade_out);
				}
			});

			mContainerView.findViewById(R.id.action_message).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getActivity() instanceof MainActivity) {
						((MainActivity) getActivity()).openMessages();
					}

				}
			});

			// This runs after mContainerView is assigned, because reloadUserIcon returns early
			// while it is null.
			reloadUserIcon(null);
			setup(mContainerView);
		} else if (mContainerView.getParent() != null) {
			ViewGroup parent = (ViewGroup)mContainerView.getParent();
			parent.removeView(mContainerView);
		}
		return mContainerView;
	}

	/**
	 * Reads the current category's cursor. It returns 0 when the config is missing or the index is
	 * out of range, which getTimeline treats as "no since id".
	 */
	private long getSinceId() {
		if (mPublicTimelineCategory != null && mPublicTimelineCategory.size() > mCategoryIndex) {
			return mPublicTimelineCategory.get(mCategoryIndex).getSinceId();
		}
		return 0L;
	}

	/**
	 * Does nothing silently when mCategoryIndex is out of range, matching getSinceId's fallback.
	 */
	private void setSinceId(long id) {
		if (mPublicTimelineCategory != null && mPublicTimelineCategory.size() > mCategoryIndex) {
			mPublicTimelineCategory.get(mCategoryIndex).setSinceId(id);
		}
	}

	private long getMaxId() {
		if (mPublicTimelineCategory != null && mPublicTimelineCategory.size() > mCategoryIndex) {
			return mPublicTimelineCategory.get(mCategoryIndex).getMaxId();
		}
		return 0L;
	}

	private void setMaxId(long id) {
		if (mPublicTimelineCategory != null && mPublicTimelineCategory.size() > mCategoryIndex) {
			mPublicTimelineCategory.get(mCategoryIndex).setMaxId(id);
		}
	}

	private void setup(final View v) {
		mSearchText = (TextView) v.findViewById(R.id.tv_search);
		updateSearchTextAd();
		mActionBar = v.findViewById(R.id.public_timeline_actionbar);
		ViewGroup.LayoutParams layoutParams = mActionBar.getLayoutParams();
		// The action bar is as tall as the status bar plus the navigation bar height from
		// DensityUtil. The top padding of one status bar height keeps its content below the system
		// bar.
		layoutParams.height = StatusBarUtil2.getStatusBarHeight(getContext()) + DensityUtil.getNavigationBarHeight(getContext());
		mActionBar.setLayoutParams(layoutParams);
		mActionBar.setPadding(0,StatusBarUtil2.getStatusBarHeight(getContext()),0,0);
		mAdIcon = (FrameLayout) mActionBar.findViewById(R.id.quick_action);
		mAdIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the popup menu first. The add-friend icon then depends on
				// find_friend_item_first, which item5's click clears, and quick_action_first is
				// set false so setQuickActionSign hides the dot.
				showOrHideMenu();
				if (popMenu != null) {
					Drawable drawable;
					if (PreferenceHelper.getBoolean("find_friend_item_first", true, getContext())) {
						drawable = ResourceUtils.getDrawable(ThemeManager.getInstance().isNightMode() ? R.drawable.icon_im_newtalk_add_night_first : R.drawable.icon_im_newtalk_add_first);
					} else {
						drawable = ResourceUtils.getDrawable(ThemeManager.getInstance().isNightMode() ? R.drawable.icon_im_newtalk_add_timeline_night : R.drawable.icon_im_newtalk_add);
					}
					// setCompoundDrawables draws with the drawable's current bounds, so the bounds
					// must be set here. The height comes from getMinimumHeight.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
					((TextView) popMenu.findViewById(R.id.item_add_friend)).setCompoundDrawables(drawable, null, null, null);

					PreferenceHelper.putBoolean("quick_action_first", false, getContext());
					setQuickActionSign();
				}
				EventTracker.track(1100, 49);
			}
		});
		quickActionSign = (ImageView) mActionBar.findViewById(R.id.quick_action_sign);

		mListView = (SNBPullToRefreshListView) v.findViewById(R.id.list);
		mListView.setShowDividers(2);
		// These header views are inflated with the list as parent only for their layout params.
		// addDefaultHeader adds them to the list later, in a fixed order.
		mListHeaderButtons = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.fragment_cmy_public_timeline_buttons, (ViewGroup) mListView.getRefreshableView(), false);
		mTimelineFilter = LayoutInflater.from(getContext()).inflate(R.layout.fragment_public_timeline_filter_container, (ViewGroup) mListView.getRefreshableView(), false);
		mEditorialView = LayoutInflater.from(getContext()).inflate(R.layout.cmy_editorial_card_pager, (ViewGroup) mListView.getRefreshableView(), false);
		mEditorialPager = (LoopViewPager) mEditorialView.findViewById(R.id.pager);
		// The banner is screen width minus 32 dp wide, and 0.32 of that tall. For a 1080 px screen
		// at density 3, the width is 1080 − 96 = 984 px and the height is 314 px.
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(calcBannerWidth(), (int) (calcBannerWidth() * 0.32));
		int horizontalMargin = (int) DensityUtil.dpToPx(16);
		int verticalMargin = (int) DensityUtil.dpToPx(10);
		layoutParam.setMargins(horizontalMargin,verticalMargin,horizontalMargin,verticalMargin);
		mEditorialPager.setLayoutParams(layoutParam);
		mEditorialIndicator = (CirclePageIndicator) mEditorialView.findViewById(R.id.indicator);
		mEditorialIndicator.setRadius(DensityUtil.dpToPx(3));
		mEditorialPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the list from taking over horizontal swipes on the banner. Returning false
				// lets the pager still handle the event.
				mListView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		mFixedFilter = v.findViewById(R.id.public_timeline_fixed_filter);
		if(mFixedFilter.findViewById(R.id.filter_scroll) != null)
			mFixedFilter.findViewById(R.id.filter_scroll).setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_nav_color, getActivity()));
		ListView refreshableView = (ListView) mListView.getRefreshableView();
		refreshableView.setDividerHeight(0);
		mAdapter = new PublicTimelineAdapter(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		mListView.setOnRefreshCompleteListener(new PullToRefreshBase.OnRefreshCompleteListener() {
			@Override
			public void onRefreshComplete() {
				isRefreshComplete = true;
			}
		});
		((ListView) mListView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions include header rows, so the header count is subtracted to get
				// an adapter index. Taps on headers give a negative index and are ignored.
				int index = position - ((ListView) mListView.getRefreshableView()).getHeaderViewsCount();
				if (index >= 0 && index < mAdapter.getCount()) {
					PublicTimeline item = mAdapter.getItems().get(index);
					if (item != null && (item.getCategory() == 9997 || item.getCategory() == 9998)) {//刷新
						((ListView) mListView.getRefreshableView()).setSelection(0);
						// Jumps to the top first, then refreshes 100 ms later so refreshData sees
						// the list at position 0 and can trigger a pull refresh directly.
						ThreadUtils.mainThreadWorker.schedule(new Action0() {
							@Override
							public void call() {
								refreshData();
							}
						}, 100, TimeUnit.MILLISECONDS);
						EventTracker.track(new TrackEvent(1100, 44));
					}
				}
			}
		});
		mListView.setAdapter(mAdapter);
		mScrollListener = new FilterScrollListener();
		mListView.setOnScrollListener(mScrollListener);
		mListView.setOnMoreClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Load-more: sinceId 0 and the current category's max id, with isLoadMore true so
				// the results are appended at the end.
				getTimeline(0L, getMaxId(), true, false);
			}
		});

		// initPopMenu and both filter bars must exist before addDefaultHeader and reloadFromCache,
		// which add mTimelineFilter as a header and toggle its placeholder.
		initPopMenu();
		reloadTimelineFilter(mTimelineFilter, false);
		reloadTimelineFilter(mFixedFilter, true);
		reloadHeaderButtons(mListHeaderButtons);
		addDefaultHeader();
		reloadFromCache();
	}

	public void setQuickActionSign(){
		if(quickActionSign == null)
			return;
		// The dot shows until quick_action_first is stored as false by the quick action click.
		boolean showSign = PreferenceHelper.getBoolean("quick_action_first", true, getContext());
		quickActionSign.setVisibility(showSign ? View.VISIBLE : View.GONE);
	}

	private void updateSearchTextAd(){
		if(mSearchText != null){
			// A pending promotion replaces the search hint with its title and is marked shown by
			// id. Otherwise the default hint string is used.
			if(AppDataRefresher.getInstance().hasPromotion()){
				mSearchText.setText(JsonParser2.getStringOrNull(AppDataRefresher.getInstance().getPromotion(), "title"));
				long promotionId = JsonParser2.getLongOrZero(AppDataRefresher.getInstance().getPromotion(), "promotion_id");
				AppDataRefresher.getInstance().markPromotionShown(promotionId);
			}else{
				mSearchText.setText(getString(R.string.search_input_hint));
			}
		}
	}

	/**
	 * The banner page restored by reloadEditorials when a new adapter replaces the old one.
	 */
	private int mLastEditorialPosition = 0;
	/**
	 * SystemClock uptime of the last page selection. The auto scroll waits a full period after any
	 * manual or automatic change.
	 */
	private long mEditorialLastScrolled = 0;
	@Override
	public void onResume() {
		super.onResume();
		mIsInForeground = true;
		isRefreshComplete = true;

		long lastRefreshTime = PreferenceHelper.getLong("last_refresh_time", 0,getContext());
		// A refresh is scheduled when the list is empty or the last successful refresh is more
		// than 3,600,000 ms (one hour) old.
		if (mAdapter == null || mAdapter.getItems().size() == 0 || (System.currentTimeMillis() - lastRefreshTime > 1 * 60 * 60 * 1000)) {
			if(mListView != null){
				((ListView) mListView.getRefreshableView()).setSelection(0);
			}

			if(mFixedFilter != null){
				mFixedFilter.setVisibility(View.GONE);
			}
			// The 600 ms delay lets the setSelection(0) above settle. The task re-checks the
			// context and loading state because the fragment may have gone or a load started
			// meanwhile.
			ThreadUtils.mainThreadWorker.schedule(new Action0() {
				@Override
				public void call() {
					if (getContext() == null || !isListViewCanRefresh()) {
						return;
					}
					refreshData();
					requestLogonUserInfo();
				}
			}, 600, TimeUnit.MILLISECONDS);
		}
		//检测是否有需要显示的公告
		if (AppDataRefresher.getInstance().hasNotice("index")) {
			// Shows a pending notice for "index" on each resume while AppDataRefresher still
			// reports one.
			Intent intentNotice = new Intent(getActivity(), GeneralNoticeActivity.class);
			intentNotice.putExtra("extra_notice_id", AppDataRefresher.getInstance().getNoticeId());
			startActivity(intentNotice, R.anim.default_fade_in ,R.anim.default_fade_out);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsInForeground = false;

		// Saves the first category's head items and the adapter's read ids each time the fragment
		// leaves the foreground.
		this.storeTimeline();
	}

	private void reloadFromCache() {
		String cachedEditorials = PrivilegePreferences.getString(getContext(), "cached_editorials", "");
		String cachedTimeline = PrivilegePreferences.getString(getContext(), generateKey("cached_timeline_recommend"), "");
		// An empty cached string skips parsing. An empty cache is also shown by making the in-list
		// placeholder visible.
		if (cachedEditorials.length() > 0) {
			List<Editorial> editorials = GsonUtil.getGson().fromJson(cachedEditorials, new TypeToken<List<Editorial>>() {}.getType());
			reloadEditorials(editorials);
		}
		// Exactly one list per category. This runs once, from setup, so the indexes line up with
		// mPublicTimelineCategory.
		for (int i = 0; i < mPublicTimelineCategory.size(); i++) {
			mTimelineData.add(i, new ArrayList<PublicTimeline>());
		}
		if(cachedTimeline.length() > 0){
			ArrayList<PublicTimeline> timelines  = GsonUtil.getGson().fromJson(cachedTimeline, new TypeToken<ArrayList<PublicTimeline>>() {}.getType());
			// Only the first category is cached, so only mTimelineData index 0 starts filled.
			mTimelineData.get(0).addAll(timelines);
			mTimelineFilter.findViewById(R.id.timeline_placeholder).setVisibility(View.GONE);
			mListView.showListContent();
		}else {
			mTimelineFilter.findViewById(R.id.timeline_placeholder).setVisibility(View.VISIBLE);
		}

		mAdapter.setItems(mTimelineData.get(0));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds one clickable item per category and highlights the first. setup calls this once for
	 * the in-list bar and once for the fixed bar, and only the fixed bar shows the
	 * market_live_line.
	 */
	private void reloadTimelineFilter(View filterContainer, boolean showMarketLive) {
		if (showMarketLive) {
			filterContainer.findViewById(R.id.market_live_line).setVisibility(View.VISIBLE);
		}
		LinearLayout filterItemContainer = (LinearLayout)filterContainer.findViewById(R.id.filter_line);
		filterItemContainer.removeAllViews();
		for (int i = 0; i < mPublicTimelineCategory.size(); i++) {
			View filterItem = LayoutInflater.from(getContext()).inflate(R.layout.fragment_cmy_public_timeline_filter_item, null);
			TextView filterName = (TextView)filterItem.findViewById(R.id.filter_name);
			filterName.setText(mPublicTimelineCategory.get(i).getColumn());
			if (i == 0) {
				filterItem.setBackgroundResource(R.drawable.bg_drawable_blue_stroke);
				filterName.setTextColor(ResourceUtils.getColor(R.color.blu_level2));
				filterName.setTypeface(null, Typeface.BOLD);
			}
			final int categoryPosition = i;
			filterItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the selected category does nothing. Other taps go through
					// fixFilterUIAndLoadData, which updates both bars.
					if (mCategoryIndex == categoryPosition) {
						return;
					}
					fixFilterUIAndLoadData(categoryPosition);
				}
			});
			filterItemContainer.addView(filterItem);
		}
		// Gives the first item a 7 dp left margin. This needs at least one category, which the
		// config checks in onCreate ensure.
		View firstItem = filterItemContainer.getChildAt(0);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) firstItem.getLayoutParams();
		layoutParams.setMargins((int)DensityUtil.dpToPx(7), 0, 0, 0);
		firstItem.setLayoutParams(layoutParams);

		final View marketLiveRefresh = filterContainer.findViewById(R.id.market_live_refresh);
		marketLiveRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rotates the icon from 120° to 360° over 400 ms. It then calls
				// fixFilterUIAndLoadData(1) directly, skipping the same-index check, so the live
				// column reloads its state even when already selected.
				ObjectAnimator rotate = ObjectAnimator.ofFloat(marketLiveRefresh, "rotation", 120f, 360f).setDuration(400);
				rotate.setInterpolator(new DecelerateInterpolator());
				rotate.start();
				fixFilterUIAndLoadData(1);
				EventTracker.track(new TrackEvent(1100, 45));
			}
		});

		// keep the fixed and the in-list filter bars scrolled to the same offset
		final SNBHorizontalScrollView fixedScroll = (SNBHorizontalScrollView) mFixedFilter.findViewById(R.id.filter_scroll);
		final SNBHorizontalScrollView timelineScroll = (SNBHorizontalScrollView) mTimelineFilter.findViewById(R.id.filter_scroll);
		// Each scrollTo triggers the other view's listener, but the mirrored call targets the
		// offset that view already has, so the exchange ends after one round.
		fixedScroll.setScrollChangedListener(new SNBHorizontalScrollView.ScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				timelineScroll.scrollTo(l, t);
			}
		});
		timelineScroll.setScrollChangedListener(new SNBHorizontalScrollView.ScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				fixedScroll.scrollTo(l, t);
			}
		});
		filterContainer.setBackgroundColor(ResourceUtils.getColor(R.color.bg));

	}

	/**
	 * The tag is toggled on both filter copies so they look the same whichever one is on screen.
	 */
	private void displayQuickAddStockATag(boolean show) {
		displayQuickAddStockATag(show, mFixedFilter);
		displayQuickAddStockATag(show, mTimelineFilter);
	}

	private void displayQuickAddStockATag(boolean show, View filterContainer) {
		if (filterContainer == null) {
			return;
		}
		FrameLayout quickAddStockTag = (FrameLayout) filterContainer.findViewById(R.id.quick_add_stock_tag);
		View quickAddStockTagClose = filterContainer.findViewById(R.id.quick_add_stock_tag_close);
		quickAddStockTag.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			// Closing hides the tag on both bars, not only the tapped one, and asks the server to
			// dismiss the "portfolio" tip. The result of that call is ignored.
			View.OnClickListener closeListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FrameLayout timelineTag = (FrameLayout) mTimelineFilter.findViewById(R.id.quick_add_stock_tag);
					FrameLayout fixedTag = (FrameLayout) mFixedFilter.findViewById(R.id.quick_add_stock_tag);
					if (timelineTag != null) {
						timelineTag.setVisibility(View.GONE);
					}
					if (fixedTag != null) {
						fixedTag.setVisibility(View.GONE);
					}
					getSnowBallClient().dismissTip("portfolio", new HttpCallback<Boolean>() {
						@Override
						public void onFailure(SNBFClientException error) {
						}

						@Override
						public void onSuccess(Boolean result) {
						}
					});
					EventTracker.track(1100, 58);
				}
			};
			quickAddStockTag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The result comes back to onActivityResult under EXTRA_QUICK_FOLLOW_STOCK,
					// where a chosen symbol starts a refresh filtered by that stock.
					startActivityForResult(new Intent(getContext(), QuickAddStockActivity.class), EXTRA_QUICK_FOLLOW_STOCK,
							R.anim.pop_in, R.anim.default_fade_out);
					EventTracker.track(1100, 57);
				}
			});
			quickAddStockTagClose.setOnClickListener(closeListener);
		}
	}

	private void fixFilterUIAndLoadData(int position) {
		// fixFilterState must run before mCategoryIndex changes, because it reads mCategoryIndex
		// to un-highlight the previously selected item.
		fixFilterState(mFixedFilter, position);
		fixFilterState(mTimelineFilter, position);
		mCategoryIndex = position;
		// Points the adapter at the new category's own list. firstVisible is reset because the
		// list position changes.
		mAdapter.setItems(mTimelineData.get(mCategoryIndex));
		firstVisible = 0;
		// The banner header belongs to category 0 only: it is removed when leaving it and added
		// back when returning.
		if (PrivilegePreferences.isPublicTimelineBannerOn() && position != 0) {
			((ListView) mListView.getRefreshableView()).removeHeaderView(mEditorialView);
		} else if (PrivilegePreferences.isPublicTimelineBannerOn() && position == 0) {
			((ListView) mListView.getRefreshableView()).addHeaderView(mEditorialView);
		}
		if(!mScrollListener.isHeaderAdded()){
			addDefaultHeader();
		}

		// A category with cached items jumps to mHeaderCounts so the filter bar stays in view. An
		// empty one hides the fixed bar until data arrives.
		if (mAdapter.getItems().size() > 0) {
			mAdapter.notifyDataSetChanged();
			((ListView) mListView.getRefreshableView()).setSelection(mHeaderCounts);
			mListView.setVisibility(View.VISIBLE);
		} else {
			mFixedFilter.setVisibility(View.GONE);
		}
		if (mAdapter.getItems().size() == 0) {
			mListView.setHasNoMore();
			mTimelineFilter.findViewById(R.id.timeline_placeholder).setVisibility(View.VISIBLE);
			// An empty category fetches its first page from its own since id, with hasBackToTop so
			// the list lands below the headers when it loads.
			getTimeline(getSinceId(), 0, false, true);
		} else {
			mTimelineFilter.findViewById(R.id.timeline_placeholder).setVisibility(View.GONE);
			mListView.showListContent();
		}
		TrackEvent te = new TrackEvent(1100, 39);
		te.addParam("name", mPublicTimelineCategory.get(mCategoryIndex).getColumn());
		EventTracker.track(te);
	}

	private void fixFilterState(View filterContainer, int categoryIndex) {
		LinearLayout filterItemContainer = (LinearLayout)filterContainer.findViewById(R.id.filter_line);
		// The market live date block shows only for index 1, the column the config checks force to
		// category 6.
		if (categoryIndex == 1) {
			filterContainer.findViewById(R.id.market_live_container).setVisibility(View.VISIBLE);
		} else {
			filterContainer.findViewById(R.id.market_live_container).setVisibility(View.GONE);
		}
		// Index 5 is scrolled fully right so that item is not left off-screen in the horizontal
		// bar.
		if (categoryIndex == 5) {
			((SNBHorizontalScrollView)filterContainer.findViewById(R.id.filter_scroll)).fullScroll(View.FOCUS_RIGHT);
		}

		int normalBg = R.color.blk_level9;
		int normalText = R.color.blk_level2;
		if (ThemeManager.getInstance().isNightMode()) {
			normalBg = R.color.blk_level9_night;
			normalText = R.color.blk_level2_night;
		}

		// mCategoryIndex still holds the old selection here, so this child is reset to the normal
		// style before the new one is highlighted.
		View nonselectedFilterItem = filterItemContainer.getChildAt(mCategoryIndex);
		TextView nonselectedFilterName = (TextView)filterItemContainer.getChildAt(mCategoryIndex).findViewById(R.id.filter_name);
		nonselectedFilterItem.setBackgroundResource(normalBg);
		nonselectedFilterName.setTextColor(ResourceUtils.getColor(normalText));
		nonselectedFilterName.setTypeface(null, Typeface.NORMAL);

		View selectedFilterItem = filterItemContainer.getChildAt(categoryIndex);
		TextView selectedFilterName = (TextView)filterItemContainer.getChildAt(categoryIndex).findViewById(R.id.filter_name);
		selectedFilterItem.setBackgroundResource(R.drawable.bg_drawable_blue_stroke);
		selectedFilterName.setTextColor(ResourceUtils.getColor(R.color.blu_level2));
		selectedFilterName.setTypeface(null, Typeface.BOLD);
	}
	private void refreshMarketLiveHeader(PublicTimeline tau) {
		// Only category 6 items carry LiveNews JSON in their data, so other items are skipped
		// before parsing.
		if (tau.getCategory() != 6) {
			return;
		}
		LiveNews liveNews = GsonUtil.getGson().fromJson(tau.getData(), LiveNews.class);
		refreshDate(mTimelineFilter, liveNews);
		refreshDate(mFixedFilter, liveNews);

	}
	private void refreshDate(View filterContainer, LiveNews liveNews) {
		final TextView marketLiveMonth = (TextView) filterContainer.findViewById(R.id.market_live_month);
		final TextView marketLiveDay = (TextView) filterContainer.findViewById(R.id.market_live_day);
		final TextView marketLiveTime = (TextView) filterContainer.findViewById(R.id.market_live_time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(liveNews.getCreatedAt());
		String month = DateUtil.getMonthName(calendar.get(Calendar.MONTH));
		int dayInt = calendar.get(Calendar.DAY_OF_MONTH);
		// Pads the day to two digits: for example, 7 becomes "07" and 12 stays "12".
		String day = dayInt >=10 ? String.valueOf(dayInt) : "0" + String.valueOf(dayInt);
		// Uses the device's default locale. The pattern gives output such as 2024.03.07.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		String time = dateFormat.format(liveNews.getCreatedAt());
		marketLiveMonth.setText(month);
		marketLiveDay.setText(day);
		marketLiveTime.setText(time);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Casts the host to MainActivity, so the fragment requires that activity.
		updateUnread(((MainActivity)getActivity()).getUnreadText());
		privacyAgreementDialogManager.checkPrivacyAgreement();
	}

	private void reloadEditorials(final List<Editorial> editorials) {
		if (getContext() == null) {
			return;
		}
		// The listener is removed while the new adapter is attached and the old position restored,
		// so restoring the page does not record a tracking event or mark a promotion shown.
		mEditorialIndicator.setOnPageChangeListener(null);
		mEditorialPager.setAdapter(new EditorialPagerAdapter(getActivity(), editorials));
		mEditorialIndicator.setViewPager(mEditorialPager);
		mEditorialIndicator.setCurrentItem(mLastEditorialPosition);
		mEditorialIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each selection, manual or automatic, resets the auto-scroll wait. The tracked
				// position is 1-based: page 0 is reported as "1".
				mEditorialLastScrolled = SystemClock.uptimeMillis();
				mLastEditorialPosition = position;
				TrackEvent e = new TrackEvent(1100, 2);
				e.addParam("ad_id", String.valueOf(editorials.get(position).getId()));
				e.addParam("pos", String.valueOf(position + 1));
				EventTracker.track(e);

				AppDataRefresher.getInstance().markPromotionShown(editorials.get(position).getId());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(enterButtonUpdateReceiver);
		LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(mUserInfoChangeReceiver);
		LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(mFeedbackReceiver);
		LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(mSearchTextStatusChangeReceiver);
		LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(mUserFocusStateChangeReceiver);
		LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(mStockFocusStateChangeReceiver);
		LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(mPrivacyAgreementReceiver);

		super.onDestroy();
	}

	private BroadcastReceiver enterButtonUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadEnterButton();
		};
	};
	private BroadcastReceiver mUserInfoChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			User user = null;
			if (intent != null && intent.getExtras() != null) {
				// A missing extra leaves user null, and reloadUserIcon then falls back to the
				// stored session user.
				user = (User) intent.getExtras().getParcelable("user_key");
			}
			Logger2.debug(TAG, "mUserInfoChangeReceiver onReceive user = " + user);
			reloadUserIcon(user);
		};
	};
	private BroadcastReceiver mSearchTextStatusChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || mSearchText == null) {
				return;
			}
			boolean isStatusExist = intent.getBooleanExtra("extra_search_text_exist", false);
			String txt = intent.getStringExtra("extra_search_text");
			// The broadcast text is used only when the extra flag is true and the text is
			// non-empty. Otherwise the default hint comes back.
			if (isStatusExist && !TextUtils.isEmpty(txt)) {
				mSearchText.setText(txt);
			} else {
				mSearchText.setText(getString(R.string.search_input_hint));
			}
		};
	};
	private BroadcastReceiver mFeedbackReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, android.content.Intent intent) {
			if (intent == null) {
				return;
			}
			// The -1 default only matches an item whose id is -1.
			long feedbackId = intent.getLongExtra("extra_feedback_id", -1);
			List<PublicTimeline> tauList = mAdapter.getItems();
			for (PublicTimeline tau : tauList) {
				if (tau.getTimelineId() == feedbackId) {
					mAdapter.getItems().remove(tau);
					mAdapter.notifyDataSetChanged();
					// Stops after the first match. Removing inside a for-each and then continuing
					// would throw ConcurrentModificationException.
					break;
				}
			}
		};
	};

	private BroadcastReceiver mUserFocusStateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			User user = (User) intent.getParcelableExtra("extra_user");
			if(mAdapter != null && user != null){
				mAdapter.updateUserFollowing(user.getUserId(), user.isFollowing());
			}
			
		};
	};
	private BroadcastReceiver mStockFocusStateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String symbol = intent.getStringExtra("extra_symbol");
			boolean isFollowed = intent.getBooleanExtra("extra_followed", false);
			if(mAdapter != null){
				mAdapter.updateStockExist(symbol, isFollowed);
			}
		};
	};

	private BroadcastReceiver mPrivacyAgreementReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			privacyAgreementDialogManager.showPrivacyDialog();
		}
	};

	private void reloadEnterButton() {
		// Posted to the main thread because it changes the ListView's headers. A fresh header view
		// is inflated because the old one was removed from the list.
		ThreadUtils.mainThreadWorker.schedule(new Action0() {
			@Override
			public void call() {
				try {
					if (getContext() == null || mListView == null) {
						return;
					}
					((ListView) mListView.getRefreshableView()).removeHeaderView(mListHeaderButtons);
					mListHeaderButtons = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.fragment_cmy_public_timeline_buttons, (ViewGroup) mListView.getRefreshableView(), false);
					reloadHeaderButtons(mListHeaderButtons);
					addDefaultHeader();
				} catch (Exception e) {
					Logger2.debug(TAG, e.getMessage());
				}
			}
		});
	}

	private void reloadHeaderButtons(LinearLayout layout) {
		setQuickActionSign();
		// With no stored button config, the header is hidden and mIsButtonsAddedContainer stays
		// false, so addDefaultHeader leaves the buttons header out.
		String enterConfig = PrivilegePreferences.getString(getContext(), "enter_button_config", null);
		if (layout == null) { return; }
		if (getActivity() == null || mListView == null || enterConfig == null) {
			layout.setVisibility(View.GONE);
			return;
		}

		LinearLayout buttonsContainer = (LinearLayout)layout.findViewById(R.id.buttons_container);
		buttonsContainer.removeAllViews();
		buttonsContainer.setVisibility(View.VISIBLE);

		ArrayList<EnterButton> configData = GsonUtil.getGson().fromJson(enterConfig, new TypeToken<ArrayList<EnterButton>>() {}.getType());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		// At most five buttons, each with weight 1, so they share the row width equally. For
		// example, 3 config entries give three buttons of one third each.
		for (int i = 0, size = Math.min(configData.size(), 5); i < size; i++) {
			View button = drawBigButton();
			button.setLayoutParams(lp);
			setIconAndTitle(configData.get(i), button);
			buttonsContainer.addView(button);
		}
		mIsButtonsAddedContainer = true;
	}

	private View drawBigButton(){
		return LayoutInflater.from(getContext()).inflate(R.layout.cmy_discover_header_button,null);
	}

	private void setIconAndTitle(final EnterButton button, View btn) {
		((TextView)btn.findViewById(R.id.button_text)).setText(button.getButtonName());
		ImageView iconImageView = (ImageView) btn.findViewById(R.id.button_icon);

		// In night mode the dark-theme icon link is loaded instead of the normal one.
		String imageLink = ThemeManager.getInstance().isNightMode() ? button.getImageLink_3x_dark() :
				button.getImageLink_3x();
		mImageLoader.displayImage(imageLink, iconImageView, mImageOptions, mImageListener);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				UrlOpener.open(button.getTargetUrl(),getContext());
				TrackEvent e = new TrackEvent(1100, 4);
				e.addParam("nav_name", button.getButtonName());
				EventTracker.track(e);
			}
		});
	}

	/**
	 * Runs on pull-to-refresh. It reloads the banner (page 1, 6 editorials, cached on success),
	 * then the hot spot, then the current category's newest page.
	 */
	private void refresh() {
		ApiService apiService = getSnowBallClient();
		if (apiService == null) {
			return;
		}
		apiService.getEditorials(1, 6, new HttpCallback<ArrayList<Editorial>>() {
			@Override
			public void onSuccess(ArrayList<Editorial> editorials) {
				reloadEditorials(editorials);
				//保存首页广告位
				PrivilegePreferences.putString(getContext(), "cached_editorials", GsonUtil.getGson().toJson(editorials));
			}

			@Override
			public void onFailure(SNBFClientException error) {
				ToastUtil.showError(error);
			}
		});

		// With an empty list, the since id is reset to 0 so the request fetches a full first page
		// rather than only items newer than a stale cursor.
		if (mAdapter != null && mAdapter.getItems().size() == 0) {
			setSinceId(0L);
			mTimelineData.get(mCategoryIndex).clear();
		}

		// Must run before getTimeline, because refreshHotSpot reads mHotTag and getTimeline clears
		// it.
		refreshHotSpot();
		getTimeline(getSinceId(), 0, false, false);
	}

	private void refreshHotSpot() {
		ApiService apiService = getSnowBallClient();
		if (apiService == null) {
			return;
		}
		// -1 means no hot tag is selected.
		long hotTagId = mHotTag == null ? -1 : mHotTag.getId();
		apiService.getHotSpot(hotTagId, new HostBoundRequest<PublicTimelineHot>(this) {
			@Override
			public void onFailure(SNBFClientException error) {
				ToastUtil.showError(error);
			}

			@Override
			public void onSuccess(PublicTimelineHot publicTimelineHot) {
				mPublicTimelineHot = publicTimelineHot;
				// The result is stored for every category but inserted now only on category 0.
				// processAddition inserts it again on later loads there.
				if (mCategoryIndex == 0) {
					addHotSpot();
				}
			}
		});
	}
	private WeakMessageHandler msgWeakDispatcher;
	private void sendOutRefreshMessage() {
		if (msgWeakDispatcher == null) {
			return;
		}
		Message msgRefresh = new Message();
		// Every timeline request posts TIMER_HOURS. Its handler broadcasts "no reminder" and
		// restarts the 240-second countdown.
		msgRefresh.what = TIMER_HOURS;
		msgWeakDispatcher.sendMessage(msgRefresh);
	}

	private static final int TIMER_MINUTES = 100;
	private static final int TIMER_HOURS = 101;
	private MessageReceiver timerHandler = new MessageReceiver() {
		@Override
		public void handleMsg(Message msg) {
			Context context = getContext();
			if (context == null) {
				return;
			}
			Intent i;
			// TIMER_MINUTES fires only when 240 seconds pass without a request and broadcasts the
			// reminder flag as true. Both cases re-arm the timer through resetTimerMark.
			switch (msg.what) {
				case TIMER_MINUTES:
					i = new Intent("UPDATE_TIMELINE_UNREAD_REMIND");
					i.putExtra("EXTRA_TIMELINE_UNREAD_REMIND", true);
					LocalBroadcastManager.getInstance(context).sendBroadcast(i);
					resetTimerMark();
					break;
				case TIMER_HOURS:
					i = new Intent("UPDATE_TIMELINE_UNREAD_REMIND");
					i.putExtra("EXTRA_TIMELINE_UNREAD_REMIND", false);
					LocalBroadcastManager.getInstance(context).sendBroadcast(i);
					resetTimerMark();
					break;
			}
		}
	};

	private boolean mIsInForeground;//是否已经在前台
	private int lastSavedFirstVisibleItem = 0;
	private int lastSavedTotalCount = 0;
	/**
	 * The first visible list position from the last onScroll. refreshData uses it to decide
	 * whether the list is already at the top.
	 */
	private int firstVisible = 0;

	/**
	 * Set when the list scrolls past the headers, where the tab icon switches to its refresh
	 * state. The next successful refresh clears it and switches the icon back.
	 */
	private boolean isRefreshDisplay = false;

	private void getTimeline(long sinceId, long maxId, final boolean isLoadMore, final boolean hasBackToTop) {
		long requestMaxId = maxId;
		if (!isLoadMore) {
			// Refreshes are skipped while one is in flight. Load-more requests are not guarded by
			// this flag.
			if (!isRefreshComplete) {
				return;
			}

			requestMaxId = 0L;
			long lastRefreshTime = PreferenceHelper.getLong("last_refresh_time", 0, getContext());
			// If the last refresh is more than an hour old, 16 items are requested and maxId is
			// passed on. Otherwise 8 are requested with maxId 0, so the server returns only the
			// newest page.
			if ((System.currentTimeMillis() - lastRefreshTime) > 1 * 60 * 60 * 1000) {
				onceRequestCount = 16;
				requestMaxId = maxId;
			} else {
				onceRequestCount = 8;
				EventTracker.track(new TrackEvent(1100, 29));
			}
		} else {
			EventTracker.track(new TrackEvent(1100, 30));
			requestMaxId = maxId;
			onceRequestCount = 8;
		}

		int category = mPublicTimelineCategory.get(mCategoryIndex).getCategory();
		// The category index is captured so the callback can drop a response that arrives after
		// the user switched categories.
		final int categoryIndex = mCategoryIndex;
		long hotTagId = -1;
		// A selected hot tag filters exactly one request and is cleared once it is sent.
		if (mHotTag != null) {
			hotTagId = mHotTag.getId();
			mHotTag = null;
		}

		sendOutRefreshMessage();
		ApiService apiService = getSnowBallClient();
		apiService.getTimelineList(sinceId, requestMaxId, onceRequestCount, category, mStockSymbol, hotTagId, new HostBoundRequest<PublicTimelineList>(this) {
			@Override
			public void onFailure(SNBFClientException error) {
				isRefreshComplete = true;
				setVisibility(mFixedFilter, false);
				if (mListView != null) {
					if (isLoadMore) {
						mListView.showLoadMoreError(error);
					}else {
						animateMessage(getString(R.string.network_error));
						if (mAdapter.getCount() == 0) {
							mTimelineFilter.findViewById(R.id.timeline_placeholder).setVisibility(View.GONE);
							mListView.showErrorView(error);
						} else {
							mListView.resetLoadingState();
						}
					}
					mListView.onDataUpdated();
				}
				lastSavedTotalCount--;
				lastSavedFirstVisibleItem--;
			}

			@Override
			public void onSuccess(PublicTimelineList publicTimelineList) {
				// The loading state is reset before the stale-category check, so a dropped
				// response still ends the spinner.
				isRefreshComplete = true;
				mListView.stopRefreshing();
				mListView.resetLoadingState();
				// Read before any merge, so it reports whether the list was empty when the
				// response arrived.
				boolean isEmptyData = mAdapter.getItems().size() == 0;
				if (categoryIndex != mCategoryIndex) {
					return;
				}
				JsonArray addition = publicTimelineList.getAddition();
				boolean displayTip = publicTimelineList.isDisplayTip();
				if (publicTimelineList.getList().size() > 0) {
					if (isLoadMore) {
						mAdapter.getItems().addAll(publicTimelineList.getList());
						int size = publicTimelineList.getList().size();
						if (size > 0) {
							// The new max id is the last returned item's id, so the next load-more
							// continues after it. A negative next_max_id means the end: the list
							// shows "no more" and the end marker is placed.
							long newMaxId = publicTimelineList.getList().get(size - 1).getTimelineId();
							setMaxId(newMaxId);
							if (publicTimelineList.getNextMaxId() < 0) {
								mListView.setHasNoMore();
								processRefresh(publicTimelineList.getList().size(), true);
							}
						}
					} else {
						if (isEmptyData) {
							// A first page into an empty list takes its max id from the server's
							// next_max_id.
							setMaxId(publicTimelineList.getNextMaxId());
						}

						if (publicTimelineList.getList().size() >= 5 && mCategoryIndex == 0) {
							//大于5条说明阅读位置已经不是已读完最近内容
							PrivilegePreferences.putLong(getContext(), generateKey("last_read_status_id"), getSinceId());
						}

						// When the server's next id is above the current since id, the list is
						// replaced and its max id reset from the last item. Otherwise the new
						// items are added in front of the existing ones.
						if (publicTimelineList.getNextId() > getSinceId()) {
							mAdapter.getItems().clear();
							mAdapter.getItems().addAll(publicTimelineList.getList());
							int size = publicTimelineList.getList().size();
							if (size > 0) {
								long newMaxId = publicTimelineList.getList().get(size - 1).getTimelineId();
								setMaxId(newMaxId);
							}
						} else {
							mAdapter.getItems().addAll(0, publicTimelineList.getList());
						}

						// The new since id is the first returned item's id, so the next refresh
						// asks only for items newer than the current top.
						long newSinceId = publicTimelineList.getList().get(0).getTimelineId();
						setSinceId(newSinceId);

						// Category 0's since id is saved after every successful refresh, whichever
						// category is selected, using the key read in onCreate.
						PrivilegePreferences.putLong(getContext(), generateKey("cached_since_id"), mPublicTimelineCategory.get(0).getSinceId());
						if (mCategoryIndex == 1 && mAdapter.getItems().size() > 0) {
							refreshMarketLiveHeader(mAdapter.getItems().get(0));
						}
						processAddition(addition, displayTip);
						// For example, 8 new items give a message with the count 8. A pending
						// stock symbol switches to the "added" message and is then cleared.
						String message = String.format(Locale.CHINA, "更新%d篇文章", publicTimelineList.getList().size());
						if (!TextUtils.isEmpty(mStockSymbol)) {
							message = String.format(Locale.CHINA, "添加成功，更新%d篇文章", publicTimelineList.getList().size());
							mStockSymbol = null;
						}
						animateMessage(message);
						// This timestamp drives the one-hour checks in onResume and getTimeline.
						PreferenceHelper.putLong("last_refresh_time", System.currentTimeMillis(), getContext() );
					}

					processRefresh(publicTimelineList.getList().size(), false);
				} else {
					if (!isLoadMore) {
						// An empty refresh still rebuilds the ads, the hot spot and the quick-add
						// tag.
						processAddition(addition, displayTip);

						TrackEvent e2 = new TrackEvent(1100, 46);
						EventTracker.track(e2);
					}

					// An empty load-more with a negative next_max_id places the end marker, with
					// offset 0, and shows "no more".
					if (isLoadMore && publicTimelineList.getNextMaxId() < 0) {
						processRefresh(0, true);
						mListView.setHasNoMore();
					}
				}
				if (mAdapter.getItems().size() > 0 && mTimelineFilter != null) {
					if (mTimelineFilter.findViewById(R.id.timeline_placeholder) != null) {
						mTimelineFilter.findViewById(R.id.timeline_placeholder).setVisibility(View.GONE);
					}
				}
				mListView.showListContent();

				mAdapter.notifyDataSetChanged();
				mListView.onDataUpdated();
				if (hasBackToTop) {
					((ListView) mListView.getRefreshableView()).setSelection(mHeaderCounts);
				}
				if (mListView.getVisibility() != View.VISIBLE) {
					mListView.setVisibility(View.VISIBLE);
				}

				if (!isLoadMore && isRefreshDisplay) {
					isRefreshDisplay = false;
					Intent intent = new Intent("SWITCH_TIMELINE_TAB_ICON_STATE");
					intent.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_REFRESH", false);
					intent.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_ANIMATION", true);
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
				}
			}
		});
		// The in-flight flag is set after the request is dispatched, and both callbacks clear it.
		isRefreshComplete = false;
	}

	private void processAddition(JsonArray addition, boolean isDisplayTip) {
		// Removes the previous response's ads by equality before new ones are inserted, so ads do
		// not pile up across refreshes.
		if (mAdvertisements.size() > 0) {
			for (PublicTimeline advertisement : mAdvertisements) {
				mAdapter.getItems().remove(advertisement);
			}
			mAdvertisements.clear();
		}
		if (mCategoryIndex == 0) {
			addHotSpot();
		}

		displayQuickAddStockATag(mCategoryIndex == 0 && isDisplayTip);

		if (addition != null && addition.size() > 0) {
			for (int i = 0; i < addition.size(); i++) {
				JsonObject adJo = addition.get(i).getAsJsonObject();
				int location = adJo.get("location").getAsInt();
				PublicTimeline tau = GsonUtil.getGson().fromJson(adJo.get("item").getAsJsonObject(), PublicTimeline.class);
				tau.setTarget(JsonParser2.getStringOrNull(adJo, "target"));
				// Any equal item already in the list is removed first, so the ad appears only
				// once.
				mAdapter.getItems().remove(tau);
				// Only locations inside the current list are used. For example, with 10 items,
				// location 3 makes the ad the fourth row, while location 10 or more is dropped.
				if (location >= 0 && location < mAdapter.getItems().size()) {
					mAdapter.getItems().add(location, tau);
					mAdvertisements.add(tau);
				}
			}

		}
		mAdapter.notifyDataSetChanged();
	}
	private void processRefresh(int offset, boolean hasNoMore) {
		// Markers exist only on category 0. The last-read id is saved under a key built by
		// generateKey.
		if (mCategoryIndex != 0) {
			return;
		}
		long refreshPos = PrivilegePreferences.getLong(getContext(), generateKey("last_read_status_id"), -1);
		// The single marker object is removed before it is placed again, so there is never more
		// than one copy.
		if (mAdapter.getItems().contains(mRefreshTimeline)) {
			mAdapter.getItems().remove(mRefreshTimeline);
		}
		for (int i = 0; i < mAdapter.getItems().size(); i++) {
			PublicTimeline tau = mAdapter.getItems().get(i);
			if (tau.getTimelineId() == refreshPos) {
				// No marker is placed when the last-read item is already at the top, since nothing
				// newer sits above it.
				if (i != 0) {
					mRefreshTimeline.setCategory(9997);
					mAdapter.getItems().add(i, mRefreshTimeline);
					break;
				}
			}
		}

		// When the feed has ended and the last page was empty, the marker becomes category 9998
		// and moves to the bottom.
		if (hasNoMore && offset == 0) {
			if (mAdapter.getItems().contains(mRefreshTimeline)) {
				mAdapter.getItems().remove(mRefreshTimeline);
			}
			mRefreshTimeline.setCategory(9998);
			mAdapter.getItems().add(mRefreshTimeline);
		}
	}

	private void addHotSpot() {
		// Needs at least 15 items because the card goes in at index 14, the 15th row.
		if (mPublicTimelineHot != null && mAdapter != null && mAdapter.getItems().size() >= 15) {
			for (PublicTimeline adapterTau:mAdapter.getItems()) {
				if (adapterTau.getCategory() == 9999 || adapterTau.getCategory() == 9996) {
					mAdapter.getItems().remove(adapterTau);
					// Removes only the first existing hot card (9999 or 9996). Stopping here also
					// avoids ConcurrentModificationException from continuing the for-each.
					break;
				}
			}
			PublicTimeline timeline = new PublicTimeline();
			// Type 0 with at least one item becomes a 9999 card. Type 1 with exactly 8 tags
			// becomes a 9996 card. Any other shape inserts nothing, but the list is still redrawn.
			if (mPublicTimelineHot.getType() == 0 && mPublicTimelineHot.getItems().size() > 0) {
				timeline.setCategory(9999);
				timeline.setData(GsonUtil.getGson().toJson(mPublicTimelineHot.getItems()));
			} else if (mPublicTimelineHot.getType() == 1 && mPublicTimelineHot.getTags().size() == 8) {
				timeline.setCategory(9996);
				timeline.setData(GsonUtil.getGson().toJson(mPublicTimelineHot.getTags()));
			} else {
				mAdapter.notifyDataSetChanged();
				return;
			}
			mAdapter.getItems().add(14, timeline);
			mAdapter.notifyDataSetChanged();
		}
	}

    private void scrollEditorialPeiriodically() {
		// Skips the step if the page changed less than a full period ago, for example through a
		// swipe.
		if (SystemClock.uptimeMillis() - mEditorialLastScrolled >= TimeUnit.SECONDS.toMillis(EDITORIAL_SCROLL_PERIOD)) {
			if (mEditorialPager != null && mEditorialPager.isShown() && mEditorialPager.getChildCount() > 0 && mIsInForeground) {
				// Advances one page with animation. The pager has to be shown, have pages, and the
				// fragment has to be in the foreground.
				mEditorialPager.setCurrentItem(mEditorialPager.getCurrentItem() + 1, true);
			}
		}
    }

	public void updateUnread(String unreadText){
		DensityUtil.showUnreadCount(unreadText, (ImageView)findViewById(R.id.unread_count));
	}
	/**
	 * 更新交易机会入口图标状态
	 * @param hasNew true-显示入口图标，false-隐藏入口图标
	 */
	public void updateHasNewTradingOpp(boolean hasNew){
		// The flag is saved even when the icon is missing or the trading-opportunity switch is
		// off. In those cases the visibility is left unchanged.
		PreferenceHelper.putBoolean("trade_opp_has_new", hasNew, getContext());
		if(mAdIcon == null || !PrivilegePreferences.isTradingOpportunitySwitchOn()){
			return;
		}
		if(hasNew) {
			mAdIcon.setVisibility(View.VISIBLE);
		} else {
			mAdIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// Request 1 with result code 5 carries an updated status whose comment and retweet
				// counts are copied into the matching row.
				if (resultCode == 5 && data != null) {
					Status updatedStatus = data.getParcelableExtra("back_status");
					if (updatedStatus != null) {
						update(updatedStatus);
					}
				}
				break;
			case EXTRA_QUICK_FOLLOW_STOCK:
				if (resultCode == Activity.RESULT_OK && data != null) {
					String symbol = data.getStringExtra("extra_quick_follow_stock_code");
					if (!TextUtils.isEmpty(symbol)) {
						// The chosen symbol goes with the next request from refreshData, and
						// getTimeline clears it after a non-empty refresh.
						mStockSymbol = symbol;
						refreshData();
					}
				}
			default:
				break;
		}
	}

	private void update(final Status status) {
		if (status == null || mAdapter == null) {
			return;
		}
		try {
			for (int index = 0; index < mAdapter.getItems().size(); ++index) {
				PublicTimeline item = mAdapter.getItems().get(index);
				// Only today-topic rows carry a status id in their JSON data. Others are skipped
				// before parsing.
				if (mAdapter.isTodayTopicType(mAdapter.getUiType(item.getCategory()))) {
					Gson gson = GsonUtil.getGson();
					JsonObject jsonObject = gson.fromJson(item.getData(), JsonObject.class);
					final long id = jsonObject.get("id").getAsLong();
					if (id == status.getStatusId()) {
						// The counts are written back into the row's JSON data so the adapter
						// shows them when the row is next bound.
						jsonObject.addProperty("reply_count", status.getCommentsCount());
						jsonObject.addProperty("retweet_count", status.getRetweetsCount());
						item.setData(gson.toJson(jsonObject));
						// Only the first matching row is updated. The catch covers data without an
						// "id" field.
						updateListView(index);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean updateListView(int index) {
		// Adds the header count to turn an adapter index into a list position. For example, index
		// 3 with 3 headers is position 6.
		int headerRefreshableViewStartPositionAbsolutely = index + ((ListView) mListView.getRefreshableView()).getHeaderViewsCount();
		int firstVisiblePosition = ((ListView) mListView.getRefreshableView()).getFirstVisiblePosition();
		int lastVisiblePosition = ((ListView) mListView.getRefreshableView()).getLastVisiblePosition();

		if (headerRefreshableViewStartPositionAbsolutely < 0 && headerRefreshableViewStartPositionAbsolutely >= mAdapter.getCount()) {
			return false;
		}
		if (headerRefreshableViewStartPositionAbsolutely >= firstVisiblePosition && headerRefreshableViewStartPositionAbsolutely <= lastVisiblePosition) {
			// A child index is relative to the first visible row. With position 6 and first
			// visible 4, the child is getChildAt(2).
			View view = ((ListView) mListView.getRefreshableView()).getChildAt(headerRefreshableViewStartPositionAbsolutely - firstVisiblePosition);
			TextView tv = (TextView) view.findViewById(R.id.topic_text);
			// Recolours the topic text on screen right away. Rows off screen pick up changes only
			// through the adapter.
			int colorText4 = ResourceUtils.getThemeColor(R.attr.attr_text_level4_color, getContext().getTheme());
			if(tv != null){
				tv.setTextColor(colorText4);
			}
			return true;
		}
		return false;
	}

	@Override
	public void updateListData(long sid, String data) {
		List<PublicTimeline> list = mAdapter.getItems();
		for (PublicTimeline s : list) {
			if (s.getTimelineId() == sid) {
				Gson gson = GsonUtil.getGson();
				JsonObject jsonObject = gson.fromJson(s.getData(), JsonObject.class);
				JsonArray array = gson.fromJson(data, JsonArray.class);
				// An empty element array removes the whole row. Otherwise the "elements" field is
				// replaced only when the data already has one.
				if (array.size() == 0) {
					mAdapter.getItems().remove(s);
					mAdapter.notifyDataSetChanged();
				} else {
					if (jsonObject.has("elements")) {
						jsonObject.remove("elements");
						jsonObject.add("elements", array);
						s.setData(gson.toJson(jsonObject));
					}
				}
				break;
			}
		}
	}

	@Override
	public void onHotTagClick(HotTag hotTag) {
		// The tag is read by refreshHotSpot and sent once by getTimeline, which then clears it.
		mHotTag = hotTag;
		refreshData();

		TrackEvent event = new TrackEvent(1100, 59);
		event.addParam("name", hotTag.getName());
		EventTracker.track(event);
	}

	private void reloadUserIcon(User updatedUser) {
		Logger2.debug(TAG, "reloadUserIcon updateUser = " + updatedUser);
		if (mContainerView == null) {
			return;
		}

		ImageView img = (ImageView)mContainerView.findViewById(R.id.user_profile_icon);
		// A rounded 35 dp avatar. The same placeholder shows while loading, on failure and for a
		// null URL.
		DisplayImageOptions options = ImageCacheUtil.defaultOptions()
			.showImageOnFail(R.drawable.profile_blue_30)
			.showImageForEmptyUri(R.drawable.profile_blue_30)
			.showImageOnLoading(R.drawable.profile_blue_30)
			.displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(35))).build();
		String url = null;
		if (updatedUser == null) {
			updatedUser = UserStore.getInstance().findById(UserSession.getInstance().getUserId());
		}

		// With no known user, the image loader gets a null URL and shows the placeholder. User
		// info is requested, and its success calls back here with the user.
		if (updatedUser != null) {
			url = updatedUser.getProfileImageWidth_100();
		} else {
			requestLogonUserInfo();
		}

		mImageLoader.displayImage(url, img, options, mImageListener);
	}

	private void requestLogonUserInfo() {
		getSnowBallClient().getUserInfo(UserSession.getInstance().getUserId(), new HostBoundRequest<User>(this) {
			@Override
			public void onFailure(SNBFClientException error) {
				ToastUtil.showError(error);
			}
			@Override
			public void onSuccess(User user) {
				Logger2.debug(TAG, "requestLogonUserInfo onResponse user = " + user);
				UserStore.getInstance().saveUser(user);
				// A user who needed a screen name and now has one no longer needs the screen-name
				// and phone-binding steps.
				if (UserSession.getInstance().isLoggedIn() && UserSession.needsScreenNameSetup()) {
					if (user != null && !TextUtils.isEmpty(user.getScreenName())) {
						UserSession.getInstance().setNeedsScreenName(false);
						UserSession.getInstance().setNeedsBindPhone(false);
					}
				}

				// Only a user with a default profile image URL reloads the icon.
				if (user != null && user.getProfileDefaultImageUrl() != null) {
					reloadUserIcon(user);
				}
			}
		});
	}

	private void setVisibility(View v, boolean visible) {
		if(v != null){
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void initPopMenu() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popMenu = mLayoutInflater.inflate(R.layout.fragment_cmy_public_timeline_popwindow, null);
		mPopWindow = new PopupWindowWithMask(getContext());
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		int width = (int)DensityUtil.dpToPx(135);
		mPopWindow.setWidth(width);
		mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background lets the popup dismiss on outside touches along with
		// setOutsideTouchable.
		mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopWindow.setContentView(popMenu);
		View item1 = popMenu.findViewById(R.id.item_post_status);
		View item2 = popMenu.findViewById(R.id.item_add_stock);
		View item3 = popMenu.findViewById(R.id.item_create_cube);
		View item4 = popMenu.findViewById(R.id.item_switch_mode);
		View item5 = popMenu.findViewById(R.id.item_add_friend);
		// The label offers the opposite of the current theme.
		if (ThemeManager.getInstance().isNightMode()) {
			((TextView)item4).setText("日间模式");
		} else {
			((TextView)item4).setText("夜间模式");
		}
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
				// The menu closes first. Posting requires a login, and users who need one are sent
				// to the login flow instead.
				if(UserSession.needsLogin()) {
					UserSession.requireLogin(getActivity());
					return;
				}
				Intent intent = new Intent(getContext(), TimelineMenuActivity.class);
				intent.putExtra("extra_source", "ptl");
				startActivity(intent, 0, 0);
				EventTracker.track(1100, 50);
			}
		});
		item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
				startActivity(new Intent(getContext(), USearchActivity.class),
						R.anim.pop_in, R.anim.default_fade_out);
				EventTracker.track(1100, 52);
			}
		});
		item3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
				if(UserSession.isRestricted()) {
					UserSession.requireLogin(getActivity());
					return;
				}
				// The server decides whether a cube can be created. The message from a failed
				// result is shown as a toast.
				getSnowBallClient().createCube(new HostBoundRequest<RequestResult>(PublicTimelineFragment.this) {
					@Override
					public void onFailure(SNBFClientException error) {
						ToastUtil.showError(error);
					}
					@Override
					public void onSuccess(RequestResult result) {
						if (result.isSuccess()) {
							Intent i = new Intent(getContext(), CreateCubeActivity.class);
							startActivity(i);
						} else {
							ToastUtil.show(result.getMessage());
						}
					}
				});
				EventTracker.track(1100, 51);
			}
		});
		item4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
				((MainActivity)getActivity()).toggleNightMode();
				EventTracker.track(1100, 53);
			}
		});
		item5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
				Intent intent = new Intent(getContext(), FindPeopleActivity.class);
				startActivity(intent);
				// Clearing this flag switches the add-friend icon to its normal form on the next
				// menu open.
				PreferenceHelper.putBoolean("find_friend_item_first", false, getContext());
				EventTracker.track(1100, 62);
			}
		});
	}
	private void showOrHideMenu(){
		if (mPopWindow == null ) {
			return;
		}
		if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		} else {
			// x offset = −width + 34 dp. With a 135 dp popup that is −101 dp, so the popup's right
			// edge sits 34 dp right of the icon's left edge.
			int xOff = (int)(0 - mPopWindow.getWidth() + DensityUtil.dpToPx(34));
			mPopWindow.showAsDropDown(mAdIcon, xOff, 0);
		}
	}

	private void storeTimeline(){
		List<PublicTimeline> recommentList = null;
		if (mTimelineData != null && mTimelineData.size() > 0) {
			recommentList = mTimelineData.get(0);
		}
		if (recommentList != null && recommentList.size() > 0) {
			List<PublicTimeline> saveRecommendList = new ArrayList<>();
			// Keeps at most the first 8 items of category 0, then drops hot cards (9999) and ads
			// so the cache holds only feed items.
			List<PublicTimeline> subRecommentList = recommentList.subList(0, recommentList.size() > 8 ? 8 : recommentList.size());
			for (PublicTimeline timeline : subRecommentList) {
				if (timeline.getCategory() != 9999 && !mAdvertisements.contains(timeline)) {
					saveRecommendList.add(timeline);
				}
			}
			PrivilegePreferences.putString(getContext(), generateKey("cached_timeline_recommend"), GsonUtil.getGson().toJson(saveRecommendList));
			// The saved cursors come from the last and first saved items, so the restored cache
			// and cursors in onCreate match.
			PrivilegePreferences.putLong(getContext(), generateKey("cached_max_id"), saveRecommendList.get(saveRecommendList.size() - 1).getTimelineId());
			PrivilegePreferences.putLong(getContext(), generateKey("cached_since_id"), saveRecommendList.get(0).getTimelineId());
		}
		if(mAdapter != null){
			mAdapter.saveReadedIds();
		}
	}

	private int calculateRealVisiblePosition(int absoluteFirstVisiblePosition, int visibleItemCount) {
		// Walks the visible children from the top, adding heights until the total passes the fixed
		// filter's height. The result is the first row not covered by the overlaid filter.
		int bottom = ((ListView) mListView.getRefreshableView()).getChildAt(0).getBottom();
		if(bottom>mFixedFilter.getHeight()){
			return absoluteFirstVisiblePosition;
		}
		for (int i = 1; i<visibleItemCount; i++){
			// For example, with a first child bottom of 40 px, a filter of 120 px and a next child
			// 100 px tall: 40 + 100 = 140 > 120, so the position one below the first visible is
			// returned.
			absoluteFirstVisiblePosition++;
			bottom += ((ListView) mListView.getRefreshableView()).getChildAt(i).getHeight();
			if(bottom>mFixedFilter.getHeight()){
				return absoluteFirstVisiblePosition;
			}
		}
		return absoluteFirstVisiblePosition;
	}

	@Override
	public void refreshData(){
		// Does nothing while a load runs or before the views exist.
		if(mListView == null || mListView.isLoading() || mFixedFilter == null){
			return;
		}
		MainActivity mainActivity = (MainActivity)getActivity();
		if(mainActivity != null){
			// Switches the host to tab 0 so the refresh is visible.
			mainActivity.selectTab(0);
		}

		mFixedFilter.setVisibility(View.GONE);
		mScrollListener.setFixedFilterEnabled(false);
		// When the list is at the top, a pull refresh starts, which calls refresh(). Otherwise the
		// list scrolls up and the check repeats after 600 ms, once onScroll has updated
		// firstVisible.
		if (firstVisible == 0) {
			mListView.triggerRefresh();
		} else {
			((ListView) mListView.getRefreshableView()).setSelection(0);
			ThreadUtils.mainThreadWorker.schedule(new Action0() {
				@Override
				public void call() {
					if (getContext() == null || !isListViewCanRefresh()) {
						return;
					}
					refreshData();
				}
			}, 600, TimeUnit.MILLISECONDS);
		}
	}
	private boolean isListViewCanRefresh(){
		return mListView != null && !mListView.isLoading();
	}
	private void addDefaultHeader(){
		((ListView)mListView.getRefreshableView()).removeHeaderView(mListHeaderButtons);
		((ListView)mListView.getRefreshableView()).removeHeaderView(mTimelineFilter);
		((ListView)mListView.getRefreshableView()).removeHeaderView(mEditorialView);
		if (mIsButtonsAddedContainer) {
			((ListView)mListView.getRefreshableView()).addHeaderView(mListHeaderButtons);
		}
		((ListView)mListView.getRefreshableView()).addHeaderView(mTimelineFilter);
		if (PrivilegePreferences.isPublicTimelineBannerOn() && mCategoryIndex == 0) {
			((ListView)mListView.getRefreshableView()).addHeaderView(mEditorialView);
		}
		// fixFilterUIAndLoadData checks this flag to decide whether the headers still need adding.
		mScrollListener.setHeaderAdded(true);
		mScrollListener.setFixedFilterEnabled(true);
	}
	class FilterScrollListener implements AbsListView.OnScrollListener{
		boolean headerAdded = false;
		boolean fixedFilterEnabled = false;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				((ListView) mListView.getRefreshableView()).getChildAt(0);
			}
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// When scrolling stops above the header threshold, the fixed filter is hidden so
				// it never covers the in-list copy.
				if(firstVisible < mHeaderCounts){
					mFixedFilter.setVisibility(View.GONE);
				}
				fixedFilterEnabled = false;
			}
			Logger2.debug(TAG, "scrollState=:" + scrollState);
		}
		@Override
		public  void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Compares the new first row with the previous firstVisible. Crossing to mHeaderCounts
			// or beyond shows the fixed filter, and moving back below it hides the filter.
			if(firstVisibleItem == mHeaderCounts && firstVisible == mHeaderCounts - 1 && mFixedFilter.getVisibility() == View.GONE){
				mFixedFilter.setVisibility(View.VISIBLE);
			}else if(firstVisibleItem >= mHeaderCounts && mFixedFilter.getVisibility() == View.GONE){
				mFixedFilter.setVisibility(View.VISIBLE);
			}else if(firstVisible == mHeaderCounts && firstVisibleItem == mHeaderCounts - 1){
				mFixedFilter.setVisibility(View.GONE);
			}else if(firstVisibleItem < mHeaderCounts && mFixedFilter.getVisibility() == View.VISIBLE){
				mFixedFilter.setVisibility(View.GONE);
			}

			int extraHeaders = ((ListView)mListView.getRefreshableView()).getHeaderViewsCount();
				// On the live column, the date header follows the first row not hidden under the
				// fixed filter, as long as that row is a category 6 item.
				if(mCategoryIndex == 1 && firstVisibleItem>=extraHeaders){
					int realficialPostion = calculateRealVisiblePosition(firstVisibleItem, visibleItemCount) - extraHeaders;
					if(realficialPostion>=0 && mAdapter.getItems().get(realficialPostion).getCategory() == 6){
						refreshMarketLiveHeader(mAdapter.getItems().get(realficialPostion));
					}
				}
			//判断是否显示刷新按钮
			if (firstVisibleItem - mHeaderCounts == 1) {
				// Fires when the first visible row is exactly mHeaderCounts + 1 (3 with the value
				// 2). The broadcast repeats on every onScroll call while that row stays first.
				isRefreshDisplay = true;
				Intent intent = new Intent("SWITCH_TIMELINE_TAB_ICON_STATE");
				intent.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_REFRESH", true);
				intent.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_ANIMATION", true);
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
			}

			// Updated last, because the branches above compare the old value with the new one.
			firstVisible = firstVisibleItem;
			logStatusTime(firstVisibleItem, visibleItemCount);
		}

		void setHeaderAdded(boolean added){
			headerAdded = added;
		}

		void setFixedFilterEnabled(boolean enabled){
			fixedFilterEnabled = enabled;
		}

		public boolean isHeaderAdded() {
			return headerAdded;
		}
	}
	private int calcBannerWidth(){
		// Screen width in pixels minus the 16 dp margins on each side, set in setup.
		return Math.round(getActivity().getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dpToPx(16 * 2));
	}
	private void animateMessage(String msg){
		// Messages are dropped once the fragment is detached.
		if(getActivity() == null){
			return;
		}
		((MainActivity)getActivity()).showMessage(msg);
	}

	private String generateKey(String originKey){
		if (mPublicTimelineCategory != null && mPublicTimelineCategory.size() > 0) {
			// Suffixes the key with the first category's id. With the default config,
			// "cached_since_id" becomes "cached_since_id200". The fixed locale keeps the digits
			// the same on every device.
			return String.format(Locale.CHINA, "%s%d", originKey, mPublicTimelineCategory.get(0).getCategory());
		} else {
			return originKey;
		}
	}
	@Override
	public void onUserLogin(){
		super.onUserLogin();
		reloadUserIcon(null);
	}
	//log how long each status stays visible
	private LongSparseArray<Long> mStatusTime = new LongSparseArray<>();
	/**
	 * Called from each onScroll. Only plain category 0 items are parsed for a status id.
	 */
	private void logStatusTime(int firstVisibleItem, int visibleItemCount){
		try{
			if (mListView == null || mAdapter == null || mAdapter.getCount() == 0) {
				return;
			}
			long nowStamp = System.currentTimeMillis();

			//get statusIds
			int headerViewsCount = ((ListView) mListView.getRefreshableView()).getHeaderViewsCount();
			// Turns list positions into an adapter range. For example, first 5, visible 6 and 3
			// headers give 2..7, and the end is clamped to count − 1.
			int firstPosition = (firstVisibleItem - headerViewsCount) > 0 ? (firstVisibleItem - headerViewsCount) : 0;
			int lastPosition = (visibleItemCount - headerViewsCount + firstVisibleItem - 1) > (mAdapter.getCount() - 1) ? (mAdapter.getCount() - 1) : (visibleItemCount - headerViewsCount + firstVisibleItem - 1);
			Map<Long, Long> visibleStatusIds = new ArrayMap<>();
			for(int i = firstPosition; i <= lastPosition; i++){
				PublicTimeline timeline = mAdapter.getItems().get(i);
				if(timeline.getCategory() == 0) {
					PublicTimelineStatus status = GsonUtil.getGson().fromJson(timeline.getData(), PublicTimelineStatus.class);
					visibleStatusIds.put(status.getStatusId(), nowStamp);
					// The start time is kept from the first time an id is seen, so later scrolls
					// do not reset it.
					if(mStatusTime.get(status.getStatusId()) == null){
						mStatusTime.put(status.getStatusId(), nowStamp);
					}
				}
			}

			// Iterates backwards because entries are removed during the loop. Any id that left the
			// screen is reported when it was visible for more than 2000 ms, and then forgotten
			// either way.
			for(int j = mStatusTime.size() - 1; j >= 0; j--){
				Long statusId = mStatusTime.keyAt(j);
				if(visibleStatusIds.get(statusId) == null){
					Long startStamp = mStatusTime.get(statusId);
					if((nowStamp - startStamp) > 2000){
						TrackEvent event = new TrackEvent(1100, 60);
						event.addParam("status_id", String.valueOf(statusId));
						event.addParam("duration", String.valueOf((nowStamp - startStamp)));
						EventTracker.track(event);
					}
					mStatusTime.remove(statusId);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void resetTimerMark() {
		//四分钟内如果没有timeline信息就发送一条
		msgWeakDispatcher.removeMessages(TIMER_MINUTES);
		// Removing before posting keeps a single pending TIMER_MINUTES message, so each call
		// restarts the 240,000 ms countdown instead of adding a timer.
		Message msgMinutes = new Message();
		msgMinutes.what = TIMER_MINUTES;
		msgWeakDispatcher.sendMessageDelayed(msgMinutes, 240 * 1000);
	}
}
