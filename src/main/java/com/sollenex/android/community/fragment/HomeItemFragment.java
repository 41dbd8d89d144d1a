/*
 * Shows one home-timeline tab as a pull-to-refresh status list for the UserGroup passed in its
 * arguments. Setup is lazy: setupView runs once, from onViewCreated when the tab is created as the
 * first shown tab, or otherwise from onPageVisible, and each of these paths then starts a refresh.
 * The StatusListView wrapper calls back into statusSNBListViewRequester. That callback derives
 * since/max ids from the adapter's items and calls getHomeTimeline. On completion it caches
 * statuses in StatusStore, removes a stale mark-2 status, shows a count tip and, for group 2,
 * records a since id per discuss index. Group 1 also carries a banner header driven by
 * AppDataRefresher, whose close and click messages arrive through a WeakMessageHandler. Local
 * broadcasts remove deleted statuses and redraw rows on color changes, while flags such as
 * hadInited, isDataRequesting and mHasAddedBanner keep these paths from running twice or
 * overlapping.
 */
package com.sollenex.android.community.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.AppDataRefresher;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.MessageReceiver;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.PageVisibleCallback;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.RepostListener;
import com.sollenex.android.community.model.SimpleAdBanner;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.UserGroup;
import com.sollenex.android.community.widget.BannerAdView;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.message.TalkManager;
import com.sollenex.android.status.cache.StatusBizManager;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;
import com.sollenex.android.status.ui.view.StatusListView;
import com.sollenex.android.v2.base.api.StatusStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;
import rx.functions.Action1;

public class HomeItemFragment extends BaseFragment implements BaseFragment.RefreshListener, PageVisibleCallback {

    /**
     * Request code passed to startActivityForResult when a normal or RECOMMEND_TOPIC status is
     * opened in StatusDetailActivity.
     */
    private static final int STATUS_DETAIL_REQUEST_CODE = 1;
    private static final String ARG_USER_GROUP = "arg_user_group";
    /**
     * Used as the adapter's context tag and as the log tag.
     */
    public static final String TAG = "HomeFragment";
    private static final String ARG_IS_FIRST_SHOW = "arg_is_first_show";
    /**
     * Set from the arguments in onCreate. Its group id selects the request source, the empty text,
     * whether the list cache is saved, whether the banner shows, and whether discuss since ids are
     * tracked.
     */
    public UserGroup mUserGroup;

    /**
     * Sent as the version flag to getHomeTimeline and reported as "v9" or "v4" in click events.
     */
    private boolean isV9 = false;

    private com.sollenex.android.status.ui.adapter.StatusListAdapter mStatusAdapter;
    private StatusListView mSWListView;

    private BannerAdView mHeadBanner;
    /**
     * True while mHesaddedBanner is attached as a list header. updateBanner checks it so it never
     * adds the header twice, and onItemClick uses it to subtract the extra header row from the
     * clicked position.
     */
    private boolean mHasAddedBanner = false;

    //判断是否需要提交请求，如果多个元素刚好都需要进行提交，会出现多次提交请求的情况，不符合预期，只允许提交一次
    private boolean hadCommitToRefresh = false;

    /**
     * Page size sent as the count parameter of every getHomeTimeline request, for both refresh and
     * load more.
     */
    private static final int ONCE_RETURN_STATUS_COUNT = 8;
    /**
     * Upper bound on how many leading statuses are written to StatusStore by insertStatusToDB and
     * syncInsertTimelineDb.
     */
    private static final int CACHE_STATUES_SIZE = 300;

    /**
     * Handed to the banner view in setupView; messages the banner posts are delivered to
     * msgWeakHandler.
     */
    private WeakMessageHandler<MessageReceiver> msgDispatcher;
    //标记是否是重新创建View时，第一次显示
    private boolean firstShowWhenRecreatedView = false;
    /**
     * Set right after the single setupView run. Until it is true, the scroll listener ignores
     * events, and updateBanner never shows the group 1 banner.
     */
    private boolean hadInited = false;

    /**
     * Arguments are read back in onCreate. isFirstShow decides whether onViewCreated initializes
     * the tab immediately or waits for onPageVisible.
     */
    public static HomeItemFragment newInstance(UserGroup ug, boolean isFirstShow) {
        HomeItemFragment fragment = new HomeItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER_GROUP, ug);
        args.putBoolean(ARG_IS_FIRST_SHOW, isFirstShow);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments are recreated through this public no-argument constructor, so all inputs travel in
     * the arguments Bundle instead.
     */
    public HomeItemFragment() {
    }

    private ViewGroup stickyTitle;

    /**
     * True from refreshStatusData until onRequestDataComplete. refreshData refuses to start
     * another refresh while it is set.
     */
    private boolean isDataRequesting = false;

    public StatusListAdapter getStatusAdapter() {
        return mStatusAdapter;
    }

    public UserGroup getUserGroup() {
        return mUserGroup;
    }

    /**
     * Inner ListView of the pull-to-refresh widget, assigned in setupView. getScrollY and the
     * scroll listener read its first child and header count.
     */
    private ListView listView;
    /**
     * Discuss sub-tab index, sent to the API. Values 1, 2 and 3 pick the original, long and column
     * since ids; any other value uses the "all" since id.
     */
    private int discussIndex = 0;
    /**
     * Set by setDiscussIndex only when the index actually changes. The next refreshStatusData
     * clears the current list once, so the since id is computed from an empty list.
     */
    private boolean isChangeDiscussIndex = false;
    /**
     * Shared ad source used for the group 1 banner and the pull-down ad.
     */
    private AppDataRefresher advertisingManager = AppDataRefresher.getInstance();

    /**
     * Per discuss-index since ids for group 2. They are loaded from PrivilegePreferences in
     * onCreate and replaced after each non-empty refresh. A result status counts as new only when
     * its orderId is above the matching value.
     */
    private long discussAllSinceId = 0;
    private long discussOriginSinceId = 0;
    private long discussLongSinceId = 0;
    private long discussColumnSinceId = 0;
    /**
     * Per-status state handed to ImageUrlUtil.trackVisibleStatuses on each scroll, keyed by long
     * ids.
     */
    private LongSparseArray<Long> statusTime = new LongSparseArray<>();

    /**
     * 重写父类的onCreate方法，用来获取传来的实参
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When arguments are present, mUserGroup is dereferenced at once, so a Bundle created by
        // newInstance must hold a non-null group.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserGroup = getArguments().getParcelable(ARG_USER_GROUP);
            this.firstShowWhenRecreatedView = getArguments().getBoolean(ARG_IS_FIRST_SHOW);
            if (mUserGroup.getGroupId() == 2) {
                discussAllSinceId = PrivilegePreferences.getLong(getContext(), "key_discuss_all_since_id", 0);
                discussOriginSinceId = PrivilegePreferences.getLong(getContext(), "key_discuss_original_since_id", 0);
                discussLongSinceId = PrivilegePreferences.getLong(getContext(), "key_discuss_long_since_id", 0);
                discussColumnSinceId = PrivilegePreferences.getLong(getContext(), "key_discuss_column_since_id", 0);
            }
            setPageInfo(1300, null, mUserGroup.getName());
        }
        // Created here, before setupView runs, because setupView hands it to the banner view.
        msgDispatcher = new WeakMessageHandler<>(msgWeakHandler);
        // Registered here and unregistered in onDestroy, so deletions are handled for the whole
        // fragment lifetime, even while no view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDeleteCommentReceiver, new IntentFilter("com.sollenex.android.action.statusDelete"));

        // The color broadcast subscription goes through the base class's addSubscription rather
        // than a manual unregister.
        addSubscription(
                rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.stockColorChanged")).subscribe(colorChangeAction1)
        );

    }

    /**
     * Resets the adapter's layout configuration and redraws all rows. This does nothing until
     * setupView has created the adapter.
     */
    private Action1 colorChangeAction1 = new Action1() {
        @Override
        public void call(Object o) {
            onColorChanged((Intent) o);
        }

        public void onColorChanged(Intent intent) {
            if (mStatusAdapter != null) {
                mStatusAdapter.resetLayoutConfig();
                mStatusAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Inflated once and reused on later onCreateView calls, so the list and adapter survive view
     * recreation.
     */
    private View mContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A View can have only one parent. A reused container still attached to an old parent is
        // detached first, or returning it for a new parent would throw.
        if (mContainerView == null) {
            mContainerView = inflater.inflate(R.layout.fragment_cmy_home_item, container, false);
        } else if (mContainerView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mContainerView.getParent();
            parent.removeView(mContainerView);
        }
        return mContainerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a tab created as first shown initializes here. The refresh is posted 100 ms later
        // on the main thread. Because hadInited is already true by then, a following onPageVisible
        // does not start a second refresh.
        if (firstShowWhenRecreatedView && !hadInited) {
            setupView();
            hadInited = true;
            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    mSWListView.startRefresh();
                    updateBanner(false);
                    firstShowWhenRecreatedView = false;
                }
            }, 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Each visibility runs updateBanner with addClickPV true, so every appearance records an ad
     * show. Setup and the first refresh happen only on the first visible call, 100 ms after it.
     */
    @Override
    public void onPageVisible() {
        Logger2.debug("HomeFragment", "onPageVisible");
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                if (!hadInited && getActivity() != null) {
                    setupView();
                    hadInited = true;
                    // hadCommitToRefresh limits this path to a single startRefresh, even if
                    // several visibility callbacks arrive before it runs.
                    if (!hadCommitToRefresh && mSWListView != null) {
                        mSWListView.startRefresh();
                        hadCommitToRefresh = true;
                    }
                }
                updateBanner(true);
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds the list wrapper, adapter and banner view, then fills the list from the local store
     * before any network call. The guard returns at once if setup already ran.
     */
    private void setupView() {
        if (hadInited) {
            return;
        }

        SNBPullToRefreshListView listPTR = (SNBPullToRefreshListView) mContainerView.findViewById(R.id.sw_list);
        listView = listPTR.getRefreshableView();
        stickyTitle = (ViewGroup) findViewById(R.id.sticky_topic_title_container);

        // StatusListView drives pull-to-refresh and load more by calling
        // statusSNBListViewRequester.
        mSWListView = new StatusListView(listPTR, statusSNBListViewRequester);
        listPTR.setOnScrollListener(onScrollListener);

        setEmptyView();


        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The list is passed as the parent for layout params but the banner is not attached; only
        // updateBanner adds it as a header, and only for group 1.
        mHeadBanner = (BannerAdView) inflater.inflate(R.layout.header_home_layout, mSWListView.getListView(), false);
        mHeadBanner.setMsgDispatcher(msgDispatcher);

        // Kept across view recreation, so an existing adapter and its items are reused rather than
        // replaced.
        if (mStatusAdapter == null) {
            mStatusAdapter = new com.sollenex.android.status.ui.adapter.StatusListAdapter((BaseActivity) getActivity());
            mStatusAdapter.setFromContextTag(TAG);
            mStatusAdapter.setChannel("htl");
        }
        mStatusAdapter.applyCommunityEvent(statusEventTrackListener);

        mSWListView.setAdapter(mStatusAdapter);

        mSWListView.setOnItemClickListener(onItemClickListener);

        // Only the group 1 list is flagged to save its cache.
        mSWListView.shouldSaveCache = mUserGroup.getGroupId() == 1;
        // Shows stored statuses for this group right away; the network refresh that follows then
        // uses them for its since id.
        loadCacheData();
        updatePullDownAd("timeline");
    }

    /**
     * Maps the group id to its empty-list text. Ids not listed, such as 5 or any id above 13, fall
     * back to the generic discuss text.
     */
    private void setEmptyView() {
        String emptyDesc;
        long groupId = mUserGroup.getGroupId();
        if (groupId == 1L) {
            emptyDesc = getString(R.string.empty_desc_timeline_all);
        } else if (groupId == 2L) {
            emptyDesc = getString(R.string.empty_desc_timeline_user_discuss);
        } else if (groupId == 3L) {
            emptyDesc = getString(R.string.empty_desc_timeline_user_news);
        } else if (groupId == 4L) {
            emptyDesc = getString(R.string.empty_desc_timeline_user_notice);
        } else if (groupId == 6L) {
            emptyDesc = getString(R.string.empty_desc_timeline_user_trade);
        } else if (groupId == 13L) {
            emptyDesc = getString(R.string.empty_desc_timeline_user_reserarch_report);
        } else {
            emptyDesc = getString(R.string.empty_desc_timeline_discuss);
        }
        mSWListView.setEmptyText(emptyDesc);
    }


    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Tracked once per touch-driven scroll gesture, not on fling or idle.
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                EventTracker.track(getSNBEvent(1300, 38));
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            try {
                // stickyTitle and listView are null before setup, so events before then are
                // ignored.
                if (!hadInited) {
                    return;
                }
                // At the top of the list no topic block can be scrolled past, so the sticky header
                // is hidden.
                if (firstVisibleItem <= 0) {
                    stickyTitle.setVisibility(View.GONE);
                } else {
                    if (listView != null) {
                        TrackEvent event = getSNBEvent(1300, 37);
                        ImageUrlUtil.trackVisibleStatuses(firstVisibleItem, visibleItemCount, listView.getHeaderViewsCount(), statusTime, mStatusAdapter, event);
                    }
                    // Adapter index is the list position minus the header rows. For example, with
                    // 2 header views and firstVisibleItem 5, the adapter item read is 3.
                    Status status = (Status) mStatusAdapter.getItem(firstVisibleItem - listView.getHeaderViewsCount());
                    Logger2.info(TAG, String.format(Locale.CHINA, "%d", getScrollY()));
                    if (status == null) {
                        return;
                    }
                    // RECOMMEND_TOPIC rows form a topic block whose cells are marked "first",
                    // "last" or neither. The sticky header mirrors the topic of whichever cell is
                    // at the top.
                    if ("RECOMMEND_TOPIC".equals(status.getType())) {
                        int scrollY = getScrollY();
                        // On the first cell, the header appears only after scrolling more than 10
                        // dp into it.
                        int threhold = (int) DensityUtil.dpToPx(10);
                        //判断是否是第一个或最后一个cell
                        if ("first".equals(status.getPositionInRecommendTopicList())) {
                            if (scrollY > threhold) {
                                boolean hasOneExtraData = status.getTopic().getDailyExceStatusList().size() == 1;
                                // threshold2 is the top child's height minus 36 dp, and past it
                                // the header is pushed up by the overflow. For example, a 400 px
                                // child at 3x density gives 400 - 108 = 292. A scrollY of 300 then
                                // sets a top margin of -8.
                                int threshold2 = listView.getChildAt(0).getMeasuredHeight() - (int) DensityUtil.dpToPx(36);
                                showStickyHeader(status);
                                if (hasOneExtraData && scrollY > threshold2) {
                                    setMargins(stickyTitle, 0, -(scrollY - threshold2), 0, 0);
                                } else {
                                    setMargins(stickyTitle, 0, 0, 0, 0);
                                }
                            } else {
                                stickyTitle.setVisibility(View.GONE);
                            }
                        } else {
                            showStickyHeader(status);
                            // On the last cell the header slides up as the block leaves. Cells in
                            // the middle reset the margin to 0. On the last cell with scrollY at
                            // or below threshold2, the margin is left unchanged.
                            if ("last".equals(status.getPositionInRecommendTopicList())) {
                                int threshold2 = listView.getChildAt(0).getMeasuredHeight() - (int) DensityUtil.dpToPx(36);
                                if (scrollY > threshold2) {
                                    setMargins(stickyTitle, 0, -(scrollY - threshold2), 0, 0);
                                }
                            } else {
                                setMargins(stickyTitle, 0, 0, 0, 0);
                            }
                        }
                    } else {
                        stickyTitle.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Text and click target are bound only when the header is hidden. While it stays visible,
     * statuses passed in later do not change it.
     */
    public void showStickyHeader(final Status status) {
        if (stickyTitle.getVisibility() == View.GONE) {
            stickyTitle.setVisibility(View.VISIBLE);
            TextView tv = (TextView) stickyTitle.findViewById(R.id.sticky_topic_title);
            final Topic topic = status.getTopic();
            // The resource format receives the topic's share URL and tag, and the result is
            // rendered as HTML into the title.
            String titleText = String.format(ResourceUtils.getString(R.string.recommend_topic_header),
                    topic.getShareUrl(),
                    topic.getTag());
            tv.setText(SNBHtmlUtil.fromHtml(titleText, getContext(), tv));
            stickyTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlOpener.open(topic.getShareUrl(), getContext());
                }
            });
        }
    }

    /**
     * Pixels the first visible child is scrolled above the list top, taken as the negation of its
     * top. A child top of -120 gives 120, and an empty list gives 0.
     */
    public int getScrollY() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int top = c.getTop();
        return -top;
    }

    /**
     * Changes margins only for views with MarginLayoutParams; other views are left unchanged.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDeleteCommentReceiver);
        super.onDestroy();
    }

    /**
     * Synchronously saves a copy of up to the first 300 adapter items for this group on the
     * calling thread. Nothing is saved while the adapter is empty or not yet created.
     */
    public synchronized void insertStatusToDB() {
        if (mStatusAdapter != null && mStatusAdapter.getCount() > 0) {
            ArrayList<Status> tempStatus = new ArrayList<>(mStatusAdapter.getItems().subList(0, Math.min(mStatusAdapter.getItems().size(), CACHE_STATUES_SIZE)));
            StatusStore.getInstance().saveStatuses(tempStatus, (int) mUserGroup.getGroupId());
        }
    }

    private ListController.ListCallback<Status> statusSNBListViewRequester = new ListController.ListCallback<Status>() {
        @Override
        public HttpRequest<ArrayList<Status>> onPullToRefresh(HttpCallback<ArrayList<Status>> callback) {
            startTs = System.currentTimeMillis();
            return refreshStatusData(false, callback);
        }

        @Override
        public HttpRequest<ArrayList<Status>> onLoadMore(HttpCallback<ArrayList<Status>> callback) {
            startTs = System.currentTimeMillis();
            return refreshStatusData(true, callback);
        }

        @Override
        public void onRequestDataComplete(ArrayList<Status> resultList, Throwable error, boolean isLoadMore) {
            // The flag is cleared before the detached check, so refreshData is never blocked by a
            // request that finished after the fragment left its activity.
            isDataRequesting = false;
            if (getActivity() == null) {
                return;
            }
            // Only pull-to-refresh results trigger the database sync and the mark-2 cleanup; load
            // more pages do not.
            if (!isLoadMore) {
                syncInsertTimelineDb(resultList);
            }
            // The last refresh time is stored even when the request failed.
            PreferenceHelper.putLong("home_timeline_last_refresh_time",
                    System.currentTimeMillis(), getContext());
            if (error != null && error instanceof SNBFNetworkException) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showTip(getString(R.string.network_error));
                }
            }
            // A null result is treated as an empty list from here on, so tracking and counting
            // need no null checks.
            if (resultList == null) {
                resultList = new ArrayList<>();
            }
            //为广告状态打点
            trackUserPromotionStatusShowEvent(resultList);

            // A refresh clears the home tab badge and shows how many results are new. For group 2
            // that number is filtered by the stored since id.
            if (!isLoadMore && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setHomeTabBadge(0);
                int realCount = getRealNewMessageSize(resultList);
                animateNewMessage(realCount);
            }
            // Empty refreshes leave the stored since id unchanged rather than resetting it to 0.
            if (!isLoadMore && !resultList.isEmpty()) {
                recordDisscussSinceId(resultList);
            }
            long used = System.currentTimeMillis() - startTs;
            TrackEvent event;
            if (isLoadMore) {
                event = getSNBEvent(1300, 20);
            } else {
                event = getSNBEvent(1300, 19);
            }
            event.addProperty("duration", String.valueOf(used));
            event.addProperty("count", String.valueOf(resultList.size()));
            EventTracker.track(event);
        }
    };

    /**
     * Repost clicks are tracked with the same event as direct item clicks, but with nested set to
     * "1" instead of "0".
     */
    private RepostListener statusEventTrackListener = new RepostListener() {
        @Override
        public void clickRepost(long originStatusId, int pos) {
            TrackEvent event = getSNBEvent(1300, 17);
            event.addProperty("status_id", String.valueOf(originStatusId));
            event.addProperty("pos", String.valueOf(pos));
            event.addProperty("version", isV9 ? "v9" : "v4");
            event.addProperty("name", mUserGroup.getName());
            event.addProperty("nested", "1");
            EventTracker.track(event);

        }
    };

    /**
     * Source parameter for getHomeTimeline. Group 1 uses the literal "all" and the others use
     * string resources. Unlisted ids, including category ids above 13, use the discuss value.
     */
    private String getCurrentGroupSource() {
        String source;
        long groupId = mUserGroup.getGroupId();
        if (groupId == 1) {
            source = "all";
        } else if (groupId == 2) {
            source = getString(R.string.status_source_param_disuss);
        } else if (groupId == 3) {
            source = getString(R.string.status_source_param_news);
        } else if (groupId == 4) {
            source = getString(R.string.status_source_param_notice);
        } else if (groupId == 6) {
            source = getString(R.string.status_source_param_trade);
        } else if (groupId == 13) {
            source = getString(R.string.status_source_param_report);
        } else {
            source = getString(R.string.status_source_param_disuss);
        }
        return source;
    }

    /**
     * Start time of the current request, read when it completes to compute the duration.
     */
    private long startTs;

    /**
     * For a refresh, sinceId is the orderId of the first normal status whose mark is neither 2 nor
     * 3. For load more, maxId is the orderId of the last item. Either stays 0 when no item
     * qualifies.
     */
    private HttpRequest<ArrayList<Status>> refreshStatusData(final boolean isLoadMore, HttpCallback<ArrayList<Status>> callback) {
        isDataRequesting = true;
        // A refresh counts as a banner show; loading more does not.
        updateBanner(!isLoadMore);
        // This is the adapter's own list, so clearing it below empties the visible list.
        ArrayList<Status> data = mSWListView.getAdapter().getItems();
        if (isChangeDiscussIndex) {
            data.clear();
            mStatusAdapter.notifyDataSetChanged();
            isChangeDiscussIndex = false;
        }
        long sinceId = 0;
        long maxId = 0;
        if (!isLoadMore) {
            // size is captured before the store fallback. When the list was empty, stored statuses
            // are shown but the loop runs zero times and sinceId stays 0, asking for the newest
            // page.
            int size = data.size();
            if (size == 0) {
                TalkManager.getInstance();
                List<Status> localStaus = StatusStore.getInstance().getStatuses(
                        (int) mUserGroup.getGroupId());
                data = new ArrayList<>(localStaus);
                mSWListView.setData(data);
                mStatusAdapter.notifyDataSetChanged();
            }
            for (int i = 0; i < size; i++) {
                Status status = data.get(i);
                // For example, items [RECOMMEND_TOPIC, normal mark 2, normal mark 0 with orderId
                // 500] give sinceId 500.
                if (status.getType().equals("normal") && status.getMark() != 3 && status.getMark() != 2) {
                    sinceId = (status.getOrderId());
                    break;
                }
            }
        } else {
            // Loading more from an empty list sends maxId 0.
            if (data.size() != 0) {
                Status status = data.get(data.size() - 1);
                maxId = (status.getOrderId());
            }
        }
        long groupId = mUserGroup.getGroupId();
        String source = getCurrentGroupSource();
        long categoryId;
        //分组ID大于13时作为分类ID带上
        if (groupId <= 13) {
            categoryId = 0;
        } else {
            // For example, group 20 sends categoryId 20 with the discuss source, while group 6
            // sends categoryId 0.
            categoryId = groupId;
        }

        // Category groups replace the group-specific empty text with the generic discuss text on
        // every request.
        if (categoryId != 0) {
            mSWListView.setEmptyText(getString(R.string.empty_desc_timeline_discuss));
        }
        return ApiSession.getHttpClient().getHomeTimeline(source, sinceId, maxId, ONCE_RETURN_STATUS_COUNT, categoryId, 0, isV9, discussIndex, callback);
    }

    /**
     * Runs only for group 1 after setup. With no ad stored, the header is removed. Otherwise the
     * ad is bound, and on the first successful bind the header is added and the show event
     * tracked. Synchronized with removeBanner.
     */
    private synchronized void updateBanner(boolean addClickPV) {
        if (mSWListView == null || mSWListView.getListView() == null) {
            return;
        }
        if (mUserGroup != null) {
            if (hadInited && mUserGroup.getGroupId() == 1) {
                if (!advertisingManager.hasAd("ad_home_banner_json")) {
                    mSWListView.getListView().removeHeaderView(mHeadBanner);
                    mHasAddedBanner = false;
                    return;
                }
                SimpleAdBanner data = advertisingManager.getAdBanner("ad_home_banner_json");
                boolean isLoadSuccess = mHeadBanner.bindBanner(data);
                // The event and the header add happen once per attachment, not on every call.
                if (!mHasAddedBanner && isLoadSuccess) {
                    mSWListView.getListView().addHeaderView(mHeadBanner);
                    //打点销售
                    TrackEvent event = getSNBEvent(1000, 17);
                    event.addProperty("ad_id", String.valueOf(data.getAdId()));
                    event.addProperty("pos_name", "0x22");
                    EventTracker.track(event);
                    mHasAddedBanner = true;
                }
                // Recorded on every call with addClickPV true, whether or not the header was
                // attached by this call.
                if (addClickPV) {
                    advertisingManager.recordAdShow(data.getAdId());
                }
            }
        }
    }

    /**
     * Called when the user closes the banner: detaches the header and passes the position name and
     * key to closeAd.
     */
    private synchronized void removeBanner() {
        mSWListView.getListView().removeHeaderView(mHeadBanner);
        mHasAddedBanner = false;
        advertisingManager.closeAd("0x22",
                "ad_home_banner_json");
    }

    /**
     * Fills the list from StatusStore only when the adapter is empty, then marks the cache as
     * loaded on the list wrapper.
     */
    private void loadCacheData() {
        if (mStatusAdapter.getCount() == 0) {
            TalkManager.getInstance();
            List<Status> localStaus = StatusStore.getInstance().getStatuses(
                    (int) mUserGroup.getGroupId());
            ArrayList<Status> dataTemp = new ArrayList<>(localStaus);
            mSWListView.setData(dataTemp);
            mStatusAdapter.notifyDataSetChanged();
            mSWListView.setCacheLoaded(true);
        }
    }

    /**
     * Shows nothing for a zero count or a detached fragment. The count is formatted into the tip
     * text shown by MainActivity.
     */
    private void animateNewMessage(int size) {
        if (size == 0) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        String text = String.format(Locale.CHINA, "\u66f4\u65b0%d\u7bc7\u6587\u7ae0", size);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showTip(text);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View content,
                                final int position, long id) {
            Logger2.debug(TAG, "setUpView onItemClick position = " + position);
            int truePosition;
            // With the banner header added below the pull-down header, a truePosition below 1
            // means a header was tapped and the click is ignored.
            if (mHasAddedBanner) {
                // For example, with the banner attached, position 3 becomes truePosition 2, which
                // reads adapter item 1.
                truePosition = position - 1;
                Logger2.debug(TAG, "setUpView onItemClick position-- = " + truePosition);

                if (truePosition < 1) {
                    return;
                }
            } else {
                truePosition = position;
            }
            // One header row precedes the items even without the banner, hence the extra minus
            // one.
            Status status = (Status) mSWListView.getAdapter()
                    .getItem(truePosition - 1);
            TrackEvent event;
            event = getSNBEvent(1300, 17);
            event.addProperty("status_id", String.valueOf(status.getStatusId()));
            event.addProperty("pos", String.valueOf(truePosition));
            event.addProperty("version", isV9 ? "v9" : "v4");
            event.addProperty("name", mUserGroup.getName());
            event.addProperty("nested", "0");
            EventTracker.track(event);
            if (status.getTopic() != null) {
                event = getSNBEvent(1300, 32);
                event.addProperty("topic_name", status.getTopic().getTag());
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
                EventTracker.track(event);
            }
            //为广告状态打点
            if (status.getMark() == 1) {
                TrackEvent adEvent = getSNBEvent(1300, 35);
                adEvent.addProperty("status_id", String.valueOf(status.getStatusId()));
                EventTracker.track(adEvent);
            }
            // handleStatusClick returns true when it has fully handled the click. Otherwise only
            // normal and RECOMMEND_TOPIC statuses open the detail screen, and other types do
            // nothing further.
            if (ImageUrlUtil.handleStatusClick(status, getActivity(), "htl")) {
                return;
            } else {
                if ("normal".equals(status.getType()) || "RECOMMEND_TOPIC".equals(status.getType())) {
                    Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
                    intent.putExtra("status", status);
                    intent.putExtra("extra_source", "htl");
                    if (status.getMark() == 2) {
                        intent.putExtra("extra_source", "htl_ad");
                    }
                    startActivityForResult(intent, STATUS_DETAIL_REQUEST_CODE);
                }
            }
        }
    };

    /**
     * Replaces the matching status in the adapter, for example after it was changed elsewhere.
     * This is a no-op before setupView.
     */
    public void updateStatus(Status status) {
        if (mSWListView == null) {
            return;
        }
        ImageUrlUtil.updateStatusInAdapter((com.sollenex.android.status.ui.adapter.StatusListAdapter) mSWListView.getAdapter(), status);
    }

    private MessageReceiver msgWeakHandler = new MessageReceiver() {
        @Override
        public void handleMsg(Message msg) {
            // Message 116 removes the banner and tracks the close. Message 115 opens the banner
            // link and records and tracks the click.
            switch (msg.what) {
                case 116:
                    SimpleAdBanner adBanner = (SimpleAdBanner) msg.obj;
                    Logger2.debug(TAG, "updateBanner close onClick");
                    removeBanner();
                    TrackEvent event = getSNBEvent(1000, 19);
                    event.addProperty("ad_id", String.valueOf(adBanner.getAdId()));
                    event.addProperty("pos_name", "0x22");
                    EventTracker.track(event);
                    break;
                case 115:
                    SimpleAdBanner clickedBanner = (SimpleAdBanner) msg.obj;
                    // An empty link opens nothing, but the click is still recorded and tracked.
                    if (!TextUtils.isEmpty(clickedBanner.getLinkUrl())) {
                        UrlOpener.open(clickedBanner.getLinkUrl(), getContext());
                    }
                    AppDataRefresher.getInstance().recordAdClick(clickedBanner.getAdId(), HomeItemFragment.this);
                    Logger2.debug(TAG, "promotionClickLog adId = " + clickedBanner.getAdId());

                    TrackEvent clickEvent = getSNBEvent(1000, 18);
                    clickEvent.addProperty("ad_id", String.valueOf(clickedBanner.getAdId()));
                    clickEvent.addProperty("pos_name", "0x22");
                    EventTracker.track(clickEvent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts a manual refresh only when the widget is not already refreshing and no request is
     * outstanding, so requests never overlap.
     */
    @Override
    public void refreshData() {
        if ((mSWListView != null)) {
            if (!mSWListView.getRefreshListView().isRefreshing() && !isDataRequesting) {
                mSWListView.startRefresh();
                EventTracker.track(getSNBEvent(1300, 21));
            }
        }
    }

    /**
     * Requires setupView to have created the adapter.
     */
    public void clearData() {
        mStatusAdapter.setItems(new ArrayList<Status>());
    }

    public void setDiscussIndex(int discussIndex) {
        // For example, moving from 0 to 2 sets the flag, and calling with 2 again leaves it false.
        isChangeDiscussIndex = !(this.discussIndex == discussIndex);

        this.discussIndex = discussIndex;
    }

    public void onTabReselected() {
    }

    /**
     * Looks up the ad id registered under advertisingName and installs its pull-down ad. This is a
     * no-op before setup.
     */
    public void updatePullDownAd(String advertisingName) {
        if (mSWListView != null) {
            String adId = AppDataRefresher.getInstance().getAdId(
                    advertisingName);
            mSWListView.getRefreshListView().setPullDownAd(
                    AppDataRefresher.getInstance().getPullDownAd(adId, getActivity()));
        }
    }

    private BroadcastReceiver mDeleteCommentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first status with the given id is removed from the list and from
            // StatusStore. The loop breaks right after remove, so iteration never continues over
            // the modified list.
            long statusId = intent.getLongExtra("delete_status_id", 0L);
            if (mSWListView != null) {
                ArrayList<Status> data = mSWListView.getAdapter().getItems();
                for (Status status : data) {
                    if (status.getStatusId() == statusId) {
                        data.remove(status);
                        StatusStore.getInstance().deleteStatus(statusId);
                        break;
                    }
                }
                mSWListView.getAdapter().notifyDataSetChanged();
            }
        }
    };

    /**
     * Removes at most one mark-2 status whose id differs from the newly delivered one, from both
     * the adapter and StatusStore, then redraws.
     */
    private void deleteOldAdStatusFilterID(long id) {
        if (mSWListView != null) {
            ArrayList<Status> data = mSWListView.getAdapter().getItems();
            for (Status status : data) {
                if (status.getMark() == 2 && status.getStatusId() != id) {
                    Log.e("HomeItemFragment",
                            "status=" + status.getStatusId());
                    Log.e("HomeItemFragment", "newADStatusId=" + id);
                    data.remove(status);
                    StatusStore.getInstance().deleteStatus(status.getStatusId());
                    break;
                }
            }
            mSWListView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * For group 2, counts results newer than the since id of the current discuss index. Other
     * groups count the whole result. For example, since id 1000 and orderIds [1200, 1100, 900]
     * give 2.
     */
    private int getRealNewMessageSize(ArrayList<Status> newData) {
        int realCount = 0;
        if (mUserGroup.getGroupId() == 2L) {

            switch (discussIndex) {
                case 1:
                    realCount = getNewDiscussMessageSize(newData, discussOriginSinceId);
                    break;
                case 2:
                    realCount = getNewDiscussMessageSize(newData, discussLongSinceId);
                    break;
                case 3:
                    realCount = getNewDiscussMessageSize(newData, discussColumnSinceId);
                    break;
                default:
                    realCount = getNewDiscussMessageSize(newData, discussAllSinceId);
            }
        } else {
            realCount = newData.size();
        }
        return realCount;
    }

    /**
     * Counts strictly greater orderIds, so a status equal to the stored since id is not new.
     */
    private int getNewDiscussMessageSize(ArrayList<Status> newData, long lastSinceId) {
        int size = 0;
        for (int i = 0; i < newData.size(); i++) {
            if (newData.get(i).getOrderId() > lastSinceId) {
                size++;
            }
        }

        return size;
    }

    /**
     * Stores the new since id only for group 2, in the slot of the current discuss index. A result
     * with no qualifying status stores 0.
     */
    private void recordDisscussSinceId(ArrayList<Status> newData) {
        if (mUserGroup.getGroupId() == 2L) {
            switch (discussIndex) {
                case 1:
                    discussOriginSinceId = getSinceId(newData);
                    break;
                case 2:
                    discussLongSinceId = getSinceId(newData);
                    break;
                case 3:
                    discussColumnSinceId = getSinceId(newData);
                    break;
                default:
                    discussAllSinceId = getSinceId(newData);
            }
        }
    }

    /**
     * Uses the same rule as refreshStatusData: the orderId of the first normal status whose mark
     * is neither 2 nor 3, or 0 when none qualifies.
     */
    public long getSinceId(ArrayList<Status> statuses) {
        long statusId = 0;
        Status status;
        for (int i = 0; i < statuses.size(); i++) {
            status = statuses.get(i);
            if (status.getType().equals("normal") && status.getMark() != 3 && status.getMark() != 2) {
                statusId = status.getOrderId();
                break;
            }

        }
        return statusId;
    }

    /**
     * Tracks only the first mark-1 status of each batch, then returns.
     */
    private void trackUserPromotionStatusShowEvent(ArrayList<Status> statuses) {
        TrackEvent event;
        Status status;
        for (int i = 0; i < statuses.size(); i++) {
            status = statuses.get(i);
            if (status.getMark() == 1) {
                event = getSNBEvent(1300, 34);
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
                EventTracker.track(event);
                return;
            }
        }
    }

    /**
     * Saves a snapshot of the adapter items, or the new results when the adapter is empty, in the
     * background. It also looks for a mark-2 status near the top of the new results. If one is
     * found, the older mark-2 entries are removed on the main thread afterwards.
     */
    private void syncInsertTimelineDb(final ArrayList<Status> statuses) {
        // 同步数据到数据库，并查询新数据中广告位状态的id
        ArrayList<Status> data;
        if (mStatusAdapter != null && mStatusAdapter.getCount() > 0) {
            data = new ArrayList<>(mStatusAdapter.getItems());
        } else {
            data = statuses;
        }
        new AsyncTask<Object, Void, Long>() {
            @Override
            protected Long doInBackground(Object... params) {
                try {
                    ArrayList<com.sollenex.android.community.model.Status> tempStatus = new ArrayList<>(data.subList(0, Math.min(data.size(), CACHE_STATUES_SIZE)));
                    StatusStore.getInstance().saveStatuses(tempStatus, (int) mUserGroup.getGroupId());
                    // Only the first five new results are checked for a mark-2 status.
                    int offset = 5;
                    for (int i = 0; i < Math.min(statuses.size(), offset); i++) {
                        if (statuses.get(i).getMark() == 2) {
                            return statuses.get(i).getStatusId();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // -1 signals that no mark-2 status was found or that the save failed.
                return -1L;
            }

            @Override
            protected void onPostExecute(Long newId) {
                super.onPostExecute(newId);
                // onPostExecute runs on the main thread, so the adapter list is changed on the
                // same thread the list view reads it from.
                if (newId != -1L) {
                    deleteOldAdStatusFilterID(newId);
                }
            }
        }.execute();
    }

    /**
     * Delegates to ImageUrlUtil to update the cube attached to the status with relatedStatusId.
     */
    public void updateStatusCubeAdapter(Cube cube, long relatedStatusId) {
        ImageUrlUtil.updateCubeInAdapter(mStatusAdapter, cube, relatedStatusId);
    }

    /**
     * Uses the same index mapping as recordDisscussSinceId and returns the current in-memory
     * value, so index 0 or any unknown index gives the "all" since id.
     */
    public long getDiscussSinceId(int discussIndex) {
        long sinceId;
        switch (discussIndex) {
            case 1:
                sinceId = discussOriginSinceId;
                break;
            case 2:
                sinceId = discussLongSinceId;
                break;
            case 3:
                sinceId = discussColumnSinceId;
                break;
            default:
                sinceId = discussAllSinceId;
        }
        return sinceId;
    }
}
