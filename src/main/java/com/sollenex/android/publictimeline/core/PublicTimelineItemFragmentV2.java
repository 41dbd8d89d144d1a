/*
 * Shows one public-timeline category as a pull-to-refresh list. It first fills the list from a
 * preferences cache and then fetches pages through getTimeline. Each response is merged into the
 * adapter's item list, which is changed in place, together with ads from the response's "addition"
 * array, a hot-spot row and marker rows, followed by notifyDataSetChanged. Category 200 also gets
 * a banner header, hot spots, local broadcast receivers, sticky EventBus recommendation cards and
 * marker rows, and category 6 gets a market-live date header. The flag refreshRunning allows one
 * request at a time. onCreate must read the arguments before onCreateView runs initView, which
 * dereferences category.
 */
package com.sollenex.android.publictimeline.core;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.AppDataRefresher;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.MessageReceiver;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.common.model.parser.PublicTimelineList;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.TimelineFeedbackActivity;
import com.sollenex.android.community.model.HotTag;
import com.sollenex.android.community.model.LiveNews;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineHot;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.TimelineFeedback;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.adapter.EditorialPagerAdapter;
import com.sollenex.android.cube.model.Editorial;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.publictimeline.ids.TimelineId;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapter2;
import com.sollenex.android.publictimeline.ui.holder.BannerHolder;
import com.sollenex.android.publictimeline.ui.holder.CategoryType;
import com.sollenex.android.publictimeline.ui.holder.CategoryTypeResolver;
import com.sollenex.android.publictimeline.ui.view.AppBarStateChangeListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action0;

/**
 * A Fragment that owns the list and adapter for a single PublicTimelineCategory. Other screens
 * talk to it through the public fields msgWeakDispatcher and subViewActionDispatcher and through
 * the public methods refreshData, onAppBarStateChange, onQuickFollow and updateStatusState.
 */
@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
public class PublicTimelineItemFragmentV2 extends PublicTimelineBaseFragment {

    /**
     * Root view inflated once and kept for later onCreateView calls, so the list, adapter and
     * scroll state survive view recreation.
     */
    private View containerView;
    private PublicTimelineAdapter2 adapter;
    /**
     * Read from the arguments in onCreate. Code 200 turns on the banner, hot spot, marker rows and
     * receivers, and code 6 shows the market-live header. The code is also the suffix of the
     * per-category preference keys built by generateKey.
     */
    public PublicTimelineCategory category;
    /**
     * Never assigned in this class, so the host must set it. It receives messages 101 (refresh
     * started), 103 (quick-add tip flag) and 104 (status text). Messages 101 and 104 are dropped
     * while it is null, but displayQuickAddStockATag sends 103 without a null check.
     */
    public WeakMessageHandler msgWeakDispatcher;
    @BindView(R.id.list)
    SNBPullToRefreshListView listView;
    @BindView(R.id.market_live_container)
    LinearLayout marketLiveContainer;
    @BindView(R.id.timeline_placeholder)
    FrameLayout timelinePlaceHolder;
    @BindView(R.id.market_live_refresh)
    ImageView animateView;

    /**
     * Set at the start of every getTimeline call, including calls that return early because a
     * request is running. The tracked duration is measured from this value.
     */
    private long startRefreshTs;
    /**
     * Tag chosen in onHotTagClick. The next getTimeline call sends its id and then clears it, so
     * it applies to exactly one request; -1 is sent when no tag is set.
     */
    private HotTag hotTag;

    /**
     * Maps a status id to the wall-clock millisecond at which it first became visible.
     * logStatusTime adds an entry on first sight and removes it once the status leaves the screen.
     */
    private LongSparseArray<Long> statusTime = new LongSparseArray<>();

    private static final int ACTION_BACK_ACTIVITY = 0;
    private static final int ACTION_FOLLOW = 1;
    private static final int ACTION_LIKE = 2;
    private static final int ACTION_RETWEEN = 3;

    /**
     * Status id of the last row opened through onStatusClick. getRecommendArticle uses it as the
     * timeline id of the category-99 card it builds.
     */
    private long clickStatusId;

    /**
     * Timeline id of the last clicked row, set in onItemClick together with clickView.
     * addPublicTimeline uses both to place the recommendation card under that row.
     */
    private long clickTimelineId;
    private View clickView;

    public WeakMessageHandler subViewActionDispatcher;
    /**
     * Starts as EXPANDED, then comes from the arguments and from onAppBarStateChange.
     * Pull-to-refresh is allowed only while it is EXPANDED, and in that state addPublicTimeline
     * adds 75dp to its scroll target.
     */
    private AppBarStateChangeListener.State appBarState = AppBarStateChangeListener.State.EXPANDED;
    /**
     * Max id sent by the last load-more request. If getMaxId still returns the same value, the
     * previous page added nothing, and the next tap shows "no more" without another request.
     */
    private long currentMaxId;

    /**
     * Items inserted from a response's addition array. processAddition takes them out again before
     * inserting the next set, and storeTimeline leaves them out of the cache.
     */
    private List<PublicTimeline> advertisements = new ArrayList<>();

    private int lastEditorialPosition = 0;
    /**
     * Uptime in milliseconds of the last banner page change. Auto-scrolling waits until 3 seconds
     * have passed since then.
     */
    private long editorialLastScrolled = 0;
    private BannerHolder bannerHolder;

    /**
     * First visible list position from onScroll, header rows included. refreshData starts a
     * refresh only when this is 0.
     */
    private int firstVisible = 0;
    /**
     * Last hot-spot response. addHotSpot reuses it after every refresh until a newer response
     * replaces it.
     */
    private PublicTimelineHot publicTimelineHot;

    /**
     * Blocks overlapping getTimeline requests. It is set before the request and cleared in the
     * finally block of both callbacks, and onResume also clears it in case a request was cut off.
     */
    private boolean refreshRunning = false;
    /**
     * When true, the next non-load-more getTimeline call sends no tracking event. It starts true,
     * onResume sets it before an automatic refresh, and getTimeline clears it on every call.
     */
    private boolean isAutoRefresh = true;

    private boolean isInForeground;
    /**
     * Symbol from onQuickFollow. It is sent with the next request and cleared after a non-empty
     * refresh, which also switches the status text to the "added" string.
     */
    private String stockSymbol;
    /**
     * A single placeholder row object, created only for category 200. processRefresh moves it
     * around the list and switches its category between 9997 (placed above the last-read status)
     * and 9998 (appended at the end).
     */
    private PublicTimeline refreshTimeline;

    /**
     * Puts the category and app bar state under the two keys that onCreate reads back, so they
     * survive fragment recreation by the system.
     */
    public static PublicTimelineItemFragmentV2 newInstance(AppBarStateChangeListener.State state,
            PublicTimelineCategory category) {
        Bundle args = new Bundle();
        args.putParcelable("extra_category", category);
        args.putSerializable("extra_appbar_state", state);
        PublicTimelineItemFragmentV2 fragment = new PublicTimelineItemFragmentV2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        subViewActionDispatcher = new WeakMessageHandler<>(subViewActionHandler);

        if (getArguments() != null) {
            category = getArguments().getParcelable("extra_category");
            appBarState =
                    (AppBarStateChangeListener.State) getArguments().getSerializable("extra_appbar_state");
        }

        if (category != null && category.getCategory() == 200) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        if (isHeadlineGrayTestCategory()) {
            // Tries to advance the banner every 3 seconds for the fragment's lifetime. The
            // subscription is handed to addSubscription, and scrollEditorialPeiriodically decides
            // whether each tick actually moves the pager.
            addSubscription(ThreadUtils.mainThreadWorker
                    .schedulePeriodically(() -> scrollEditorialPeiriodically(), 3, 3, TimeUnit.SECONDS));
            // The single marker row that processRefresh places; its category is set again each
            // time it is placed.
            refreshTimeline = new PublicTimeline();
            refreshTimeline.setCategory(9997);
            IntentFilter filter = new IntentFilter("com.sollenex.android.user.FEEDBACK_DELETE");
            IntentFilter followIntentFilter = new IntentFilter("intent_action_follow_status_update");
            IntentFilter followStockfilter = new IntentFilter("com.sollenex.android.action.followStock");
            IntentFilter stockColorIntentFilter = new IntentFilter("com.sollenex.android.action.stockColorChanged");
            IntentFilter followStockIntentFilter =
                    new IntentFilter("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
            IntentFilter retweetIntentFilter =
                    new IntentFilter("com.sollenex.android.action.commentSuccess");
            // Six local receivers, one per action filter; onDestroy unregisters all six.
            LocalBroadcastManager.getInstance(getApplication()).registerReceiver(feedbackReceiver, filter);
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(userFocusStateChangeReceiver, followIntentFilter);
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(stockFocusStateChangeReceiver, followStockfilter);
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(stockColorChangeReceiver, stockColorIntentFilter);
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(stockListChangeReceiver, followStockIntentFilter);
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(retweenStatusReceiver, retweetIntentFilter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflates and binds only on the first call. ButterKnife.bind must run before initView,
        // which uses the bound views. On later calls the cached view is detached from its old
        // parent, because a view that still has a parent cannot be added to the new container.
        if (containerView == null) {
            containerView =
                    inflater.inflate(R.layout.fragment_cmy_public_timeline_item_v2, container, false);
            bannerHolder = new BannerHolder(getContext());
            ButterKnife.bind(this, containerView);
            initView();
        } else if (containerView.getParent() != null) {
            ((ViewGroup) containerView.getParent()).removeView(containerView);
        }

        return containerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRunning = false;
        isInForeground = true;
        long lastTime = PreferenceHelper.getLong("last_refresh_time", 0L, getContext());
        boolean isEmpty = (adapter == null || adapter.getItems().size() == 0);
        boolean needFlush = (System.currentTimeMillis() - lastTime) > 1000 * 60 * 60; //1小时
        if (PrivilegePreferences.getBoolean(getContext(), "is_theme_changed", false)) {
            PrivilegePreferences.putBoolean(getContext(), "is_theme_changed", false);
            return;
        }
        if (PrivilegePreferences.getBoolean(getContext(), "ptl_refresh_new_strategy",
                false)) {
            needFlush = (System.currentTimeMillis() - lastTime) > 1000 * 60 * 60 * 2; //2小时
        }
        if (isEmpty || needFlush) {
            if (listView != null) {
                ((ListView) listView.getRefreshableView()).setSelection(0);
            }
            // The refresh runs 600 ms later, after the jump to the top. The context check drops
            // the call if the fragment was detached in the meantime.
            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    if (getContext() == null) {
                        return;
                    }
                    isAutoRefresh = true;
                    refreshData();
                }
            }, 600, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current first rows to the cache every time the fragment leaves the foreground.
        isInForeground = false;
        storeTimeline();
    }

    /**
     * A sticky event, so one posted before registration is still delivered when onCreate
     * registers. Only category 200 registers. The card is fetched only while the last refresh is
     * under an hour old, which is the same threshold onResume uses before it would reload the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(TimelineId event) {
        long lastTime = PreferenceHelper.getLong("last_refresh_time", 0L, getContext());
        boolean needFlush = (System.currentTimeMillis() - lastTime) > 1000 * 60 * 60; //1小时
        if (!needFlush) {
            getRecommendArticle(event.getTimelineId());
        }
    }

    private void getRecommendArticle(long id) {
        // Request errors are ignored. On success the "card" JSON is stored as the data of a
        // category-99 row, keyed by clickStatusId, and placed by addPublicTimeline.
        getSnowBallClient().fetchRecommendCard(id, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onErrorResponse(SNBFClientException e) {

            }

            @Override
            public void onResponse(JsonObject json) {
                if (json != null && json.has("card") && !json.get("card").isJsonNull()) {
                    PublicTimeline t = new PublicTimeline();
                    t.setCategory(99);
                    t.setTimelineId(clickStatusId);
                    t.setData(json.get("card").toString());
                    addPublicTimeline(t);
                }
            }
        });
    }

    /**
     * Inserts the recommendation card directly below the row that was last clicked. clickView and
     * clickTimelineId are set by onItemClick; before any click nothing is inserted. Only one
     * category-99 card exists at a time, because any earlier one is removed first. If no row
     * matches clickTimelineId, nothing is inserted and index stays 0.
     */
    private void addPublicTimeline(PublicTimeline pt) {
        if (clickView == null) {
            return;
        }
        int index = 0;
        int currentVisiblePosition = 0;
        // Estimated bottom edge of the new card: the clicked row's bottom plus the 188dp
        // offset. The same offset is subtracted again below when the old card sat above the click
        // point.
        int clickY = (int) (clickView.getY() + clickView.getHeight()
                + me.nereo.multi_image_selector.utils.DisplayUtils.dpToPx(getContext(), 188.0F));
        // Removes the previous card and remembers where it was. Its old index is needed below to
        // tell whether it sat above the clicked row.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (adapter.getItems().get(i).getCategory() == 99) {
                adapter.getItems().remove(i);
                currentVisiblePosition = i;
                break;
            }
        }
        // A card is added only when clickTimelineId matches a row, and only after the first match.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (clickTimelineId == adapter.getItems().get(i).getTimelineId()) {
                index = i;
                adapter.getItems().add(index + 1, pt);
                if (currentVisiblePosition > 0 && currentVisiblePosition < index + 1) {
                    clickY -= me.nereo.multi_image_selector.utils.DisplayUtils.dpToPx(getContext(), 188.0F);
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
        int listY = listView.getHeight();
        // Adds 75dp of extra margin while the app bar is expanded.
        if (appBarState == AppBarStateChangeListener.State.EXPANDED) {
            clickY += DensityUtil.dpToPx(75);
        }
        // Scrolls up by the overshoot, so the card ends just inside the list. For example, clickY
        // 1500 px with a 1200 px list scrolls by 300 px over 100 ms. If instead the clicked row's
        // top is above the list, the list jumps so the clicked row (index plus header rows) is at
        // the top.
        if (clickY > listY) {
            ((ListView) listView.getRefreshableView()).smoothScrollBy(clickY - listY, 100);
        } else if (clickView.getY() < 0) {
            ((ListView) listView.getRefreshableView())
                    .setSelection(index + ((ListView) listView.getRefreshableView())
                            .getHeaderViewsCount());
        }
    }

    @Override
    public void onDestroy() {
        if (isHeadlineGrayTestCategory()) {
            EventBus.getDefault().unregister(this);
        }
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(feedbackReceiver);
        LocalBroadcastManager.getInstance(getApplication())
                .unregisterReceiver(userFocusStateChangeReceiver);
        LocalBroadcastManager.getInstance(getApplication())
                .unregisterReceiver(stockFocusStateChangeReceiver);
        LocalBroadcastManager.getInstance(getApplication())
                .unregisterReceiver(stockColorChangeReceiver);
        LocalBroadcastManager.getInstance(getApplication())
                .unregisterReceiver(stockListChangeReceiver);
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(retweenStatusReceiver);
        super.onDestroy();
    }

    private void initView() {
        // The adapter sends row actions (feedback, status updates) back through
        // subViewActionDispatcher, which onCreate creates before this runs.
        adapter = new PublicTimelineAdapter2(this, category);
        adapter.listener = subViewActionDispatcher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ListView) listView.getRefreshableView()).setNestedScrollingEnabled(true);
        }

        // The banner width is the screen minus 16dp on each side, and its height is 0.32 of that
        // width. For example, a 1080 px screen at density 3 gives 984 × 314 px. The header is
        // removed before it is added, so a second initView cannot leave two copies.
        if (PrivilegePreferences.isPublicTimelineBannerOn() && isHeadlineGrayTestCategory()) {
            int bannerWidth = calcBannerWidth();
            int bannerHeight = (int) (0.32 * calcBannerWidth());
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
            int padding = (int) DensityUtil.dpToPx(16);
            int verticalPadding = (int) DensityUtil.dpToPx(10);
            params.setMargins(padding, verticalPadding, padding, verticalPadding);
            bannerHolder.pager.setLayoutParams(params);
            ((ListView) listView.getRefreshableView()).removeHeaderView(bannerHolder.itemView);
            ((ListView) listView.getRefreshableView()).addHeaderView(bannerHolder.itemView);
        }

        if (category.getCategory() == 6) {
            marketLiveContainer.setVisibility(View.VISIBLE);
        } else {
            marketLiveContainer.setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);
        listView.setOnScrollListener(onScrollListener);
        ((ListView) listView.getRefreshableView()).setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        listView.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the previous load-more left the last id unchanged, the tap only shows "no
                // more". The same happens when the list ends with the 9998 marker, which
                // processRefresh appends once a load-more returns an empty final page.
                if (currentMaxId > 0 && currentMaxId == getMaxId()) {
                    listView.showNoMore();
                    return;
                }
                int itemCount = adapter.getItems().size();
                if (itemCount > 1 && adapter.getItems().get(itemCount - 1).getCategory() == 9998) {
                    listView.showNoMore();
                } else {
                    currentMaxId = getMaxId();
                    getTimeline(0, getMaxId(), true);
                }
            }
        });
        // After each refresh, pull-to-refresh is switched off again unless the app bar is
        // expanded. This matches the rule in onAppBarStateChange.
        listView.setOnRefreshCompleteListener(new PullToRefreshBase.OnRefreshCompleteListener() {
            @Override
            public void onRefreshComplete() {
                if (appBarState != AppBarStateChangeListener.State.EXPANDED) {
                    setRefreshAble(false);
                }
            }
        });
        // Pull-to-refresh starts disabled; onAppBarStateChange turns it on. The cache is loaded
        // last, because it needs the adapter, banner and list set up above.
        setRefreshAble(false);
        reloadFromCache();
    }

    public void onAppBarStateChange(AppBarStateChangeListener.State state) {
        appBarState = state;
        if (appBarState == AppBarStateChangeListener.State.EXPANDED) {
            setRefreshAble(true);
        } else {
            setRefreshAble(false);
        }
    }

    private void setRefreshAble(boolean enabled) {
        if (listView != null) {
            listView.setPullToRefreshEnabled(enabled);
        }
    }

    private void reloadFromCache() {
        // The timeline cache key is per category, but the editorial cache key is shared by all
        // categories. An empty string means no cache.
        String publicTimelineJson =
                PrivilegePreferences.getString(getContext(), generateKey("cached_timeline_recommend"),
                        "");
        String editorialJson = PrivilegePreferences.getString(getContext(), "cached_editorials", "");
        if (editorialJson.length() > 0) {
            List<Editorial> editorialList = GsonUtil.getGson()
                    .fromJson(
                            editorialJson,
                            new TypeToken<List<Editorial>>() {
                            }.getType());
            reloadEditorials(editorialList);
        }
        if (publicTimelineJson.length() > 0) {
            ArrayList<PublicTimeline> timelines = GsonUtil.getGson()
                    .fromJson(publicTimelineJson,
                            new TypeToken<ArrayList<PublicTimeline>>() {
                            }.getType());

            // In cached today-topic items the author's follow button is hidden. updateStatusState
            // and updateUserFollow turn it back on only after a follow change.
            for (int i = 0; i < timelines.size(); i++) {
                CategoryType type = CategoryTypeResolver.typeForCode(timelines.get(i).getCategory());
                if (adapter.isTodayTopic(type)) {
                    JsonObject baseObject =
                            GsonUtil.getGson().fromJson(timelines.get(i).getData(), JsonObject.class);
                    if (!JsonParser2.isMissing(baseObject, "user")) {
                        baseObject.getAsJsonObject("user").addProperty("show_followed_button", false);
                        timelines.get(i).setData(GsonUtil.getGson().toJson(baseObject));
                    }
                }
            }
            adapter.setItems(timelines);
            adapter.notifyDataSetChanged();

            // For category 6 the date header is filled from the first cached item.
            if (category.getCategory() == 6) {
                refreshMarketLiveHeader(adapter.getItems().get(0));
            }
            listView.resetLoadMore();
            timelinePlaceHolder.setVisibility(View.GONE);
        } else {
            timelinePlaceHolder.setVisibility(View.VISIBLE);
        }
    }

    private void storeTimeline() {
        // store first 8 onto shared preferences
        List<PublicTimeline> timelines = adapter.getItems();
        if (timelines != null && timelines.size() > 0) {
            int displayCount = timelines.size() <= 8 ? timelines.size() : 8;
            List<PublicTimeline> savingList = new ArrayList<>();
            for (PublicTimeline pt : timelines.subList(0, displayCount)) {
                //跳过ad
                if ((pt.getCategory() == 9999
                        || advertisements.contains(pt))) {
                    continue;
                }
                savingList.add(pt);
            }
            PrivilegePreferences.putString(getContext(), generateKey("cached_timeline_recommend"),
                    GsonUtil.getGson().toJson(savingList));
        }
        if (adapter != null) {
            adapter.saveReadedIds();
        }
    }

    public void refreshData() {
        // Does nothing without a list or while a refresh is in progress. It sends a broadcast that
        // resets the refresh counter before the refresh starts.
        if (listView == null) {
            return;
        }
        if (listView.isRefreshing()) {
            return;
        }
        resetMainPageRefreshCount();
        // Refreshes only from the top. Otherwise it jumps to position 0 and calls itself again 600
        // ms later, by which time onScroll should have set firstVisible to 0.
        if (firstVisible == 0) {
            listView.startRefresh();
        } else {
            ((ListView) listView.getRefreshableView()).setSelection(0);
            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    if (getContext() == null) {
                        return;
                    }
                    refreshData();
                }
            }, 600, TimeUnit.MILLISECONDS);
        }
    }

    private void resetMainPageRefreshCount() {
        //刷新清空提示
        Intent intent = new Intent("INTENT_TIME_LINE_RESET_REFRESH_COUNT");
        intent.putExtra("EXTRA_TIME_LINE_RESET_REFRESH_COUNT", 0);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void refresh() {
        // Category 200 also reloads the banner and hot spot. The timeline request asks for items
        // newer than the current first row (maxId 0).
        if (getSnowBallClient() == null) {
            return;
        }
        if (isHeadlineGrayTestCategory()) {
            refreshBanner();
            refreshHotSpot();
        }
        getTimeline(getSinceId(), 0, false);
    }

    private void scrollEditorialPeiriodically() {
        // Runs every 3 seconds but moves only when no page change happened in the last 3 seconds
        // and the pager is shown, has pages and the fragment is in the foreground. Each move goes
        // to the next page with animation.
        if (SystemClock.uptimeMillis() - editorialLastScrolled >= TimeUnit.SECONDS.toMillis(3)) {
            if (bannerHolder != null && bannerHolder.pager != null && bannerHolder.pager.isShown()
                    && bannerHolder.pager.getChildCount() > 0 && isInForeground) {
                bannerHolder.pager
                        .setCurrentItem(
                                bannerHolder.pager.getCurrentItem() + 1, true);
            }
        }
    }

    private void reloadEditorials(final List<Editorial> editorials) {
        // An empty or null list hides the banner and removes it as a header. The page listener is
        // cleared before the pager and indicator are rewired, so restoring lastEditorialPosition
        // does not track a page view or mark an editorial read.
        if (getContext() == null) {
            return;
        }
        if (editorials == null || editorials.size() == 0) {
            bannerHolder.itemView.setVisibility(View.GONE);
            ((ListView) listView.getRefreshableView()).removeHeaderView(bannerHolder.itemView);
            return;
        }
        bannerHolder.itemView.setVisibility(View.VISIBLE);
        bannerHolder.indicator.setOnPageChangeListener(null);
        bannerHolder.pager.setAdapter(new EditorialPagerAdapter(getActivity(), editorials));
        bannerHolder.indicator.setViewPager(bannerHolder.pager);
        bannerHolder.indicator.setCurrentItem(lastEditorialPosition);
        bannerHolder.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page change, by the user or by auto-scroll, records the time, the position,
                // a tracking event and the editorial's read state.
                editorialLastScrolled = SystemClock.uptimeMillis();
                lastEditorialPosition = position;
                //广告统计
                TrackEvent event = getSNBEvent(1001, 1);
                event.put("pos", String.valueOf(position));
                EventTracker.track(event);
                AppDataRefresher.getInstance().markEditorialRead(editorials.get(position).getId());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void refreshBanner() {
        if (getSnowBallClient() == null) {
            return;
        }
        getSnowBallClient()
                .getEditorials(1, 6, new HttpCallback<ArrayList<Editorial>>() {
                    @Override
                    public void onResponse(ArrayList<Editorial> editorialList) {
                        reloadEditorials(editorialList);
                        PrivilegePreferences.putString(getContext(), "cached_editorials",
                                GsonUtil.getGson().toJson(editorialList));
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        ToastUtil.showError(exception);
                    }
                });
    }

    private void refreshHotSpot() {
        if (getSnowBallClient() == null) {
            return;
        }
        // Sends the pending hot tag's id, or -1. The response is kept in publicTimelineHot for
        // later refreshes and applied at once for category 200.
        long tagId = hotTag == null ? -1 : hotTag.getId();
        getSnowBallClient()
                .getPublicTimelineHot(tagId, new HostBoundRequest<PublicTimelineHot>(this) {
                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        ToastUtil.showError(exception);
                    }

                    @Override
                    public void onResponse(PublicTimelineHot publicTimelineHot) {
                        PublicTimelineItemFragmentV2.this.publicTimelineHot = publicTimelineHot;
                        if (isHeadlineGrayTestCategory()) {
                            addHotSpot();
                        }
                    }
                });
    }

    /**
     * Sends what 101 to the host handler when a request starts.
     */
    private void sendOutRefreshMessage() {
        if (msgWeakDispatcher == null) {
            return;
        }
        Message message = new Message();
        message.what = 101;
        if (msgWeakDispatcher != null) {
            msgWeakDispatcher.sendMessage(message);
        }
    }

    private void sendOutAnimateMessage(String message) {
        // Sends what 104 with the status text in the bundle and the category as obj, so the host
        // knows which tab the text belongs to.
        Message msg = new Message();
        msg.what = 104;
        Bundle data = new Bundle();
        data.putString("TIMER_HANDLER_MSG_ANIMATE_MESSAGE_PARAM_MESSAGE_STRING",
                message);
        msg.obj = category;
        msg.setData(data);
        if (msgWeakDispatcher != null) {
            msgWeakDispatcher.sendMessage(msg);
        }
    }

    /**
     * Synchronized, and refreshRunning makes a second call a no-op until the first callback's
     * finally block runs. Tracking: a manual refresh sends event 29 and forces maxId to 0, a
     * load-more sends event 30, and an automatic refresh sends nothing. The page size is 8. Any
     * hot tag is used for this request only.
     */
    private synchronized void getTimeline(long sinceId, long maxId, final boolean showMore) {
        startRefreshTs = System.currentTimeMillis();
        if (refreshRunning) {
            return;
        }
        refreshRunning = true;
        TrackEvent event = null;
        if (!showMore && !isAutoRefresh) { //自动刷新不track
            event = getSNBEvent(1100, 29);
            maxId = 0;
        } else if (showMore) {
            event = getSNBEvent(1100, 30);
        }
        isAutoRefresh = false;
        long tagId = hotTag == null ? -1 : hotTag.getId();
        if (hotTag != null) {
            hotTag = null;
        }
        sendOutRefreshMessage();
        final TrackEvent finalEvent = event;
        getSnowBallClient()
                .getPublicTimeline(sinceId, maxId, 8, category.getCategory(),
                        stockSymbol, tagId,
                        new HostBoundRequest<PublicTimelineList>(this) {
                            @Override
                            public void onErrorResponse(SNBFClientException error) {
                                // Load-more errors are shown on the footer. Refresh errors post
                                // the network-error text and, with an empty list, replace the
                                // placeholder with the error view. The running flag is always
                                // cleared in finally.
                                try {
                                    error.printStackTrace();
                                    if (getContext() == null) {
                                        return;
                                    }
                                    if (listView != null) {
                                        if (showMore) {
                                            listView.showLoadMoreError(error);
                                        } else {
                                            sendOutAnimateMessage(getString(R.string.network_error));
                                            if (adapter.getCount() == 0) {
                                                timelinePlaceHolder.setVisibility(View.GONE);
                                                listView.showErrorView(error);
                                            } else {
                                                listView.completeRefresh();
                                            }
                                        }
                                        listView.completeLoadMore();
                                    }
                                } finally {
                                    synchronized (PublicTimelineItemFragmentV2.this) {
                                        refreshRunning = false;
                                    }
                                }
                            }

                            @Override
                            public void onResponse(PublicTimelineList timelineList) {
                                try {
                                    // A null context means the fragment was detached while
                                    // waiting; only the running flag is reset then.
                                    Context context = getContext();
                                    if (context == null) {
                                        return;
                                    }
                                    listView.hideErrorView();
                                    listView.completeRefresh();
                                    timelinePlaceHolder.setVisibility(View.GONE);
                                    trackRecommendEvent(timelineList.getList());
                                    JsonArray addition = timelineList.getAddition();
                                    boolean displayTip = timelineList.isDisplayTip();
                                    if (timelineList.getList().size() > 0) {
                                        // Load-more appends the page. If nextMaxId is negative,
                                        // the list is marked finished and processRefresh may add
                                        // the end marker.
                                        if (showMore) {
                                            adapter.getItems().addAll(timelineList.getList());
                                            if (timelineList.getNextMaxId() < 0) {
                                                listView.showNoMore();
                                                processRefresh(timelineList.getList().size(), true);
                                            }
                                        } else {
                                            // Category 200 always replaces the list. Other
                                            // categories replace it when the server's next id is
                                            // above the current first row's id and otherwise
                                            // prepend the page. For example, first id 500 and
                                            // nextId 520 replace, while nextId 480 prepends.
                                            if (isHeadlineGrayTestCategory()) {
                                                adapter.getItems().clear();
                                                adapter.getItems().addAll(timelineList.getList());
                                            } else if (timelineList.getNextId() > getSinceId()) {
                                                adapter.getItems().clear();
                                                adapter.getItems().addAll(timelineList.getList());
                                            } else {
                                                adapter.getItems()
                                                        .addAll(0, timelineList.getList());
                                            }
                                            if (adapter.getItems().size() > 0) {
                                                refreshMarketLiveHeader(adapter.getItems().get(0));
                                            }

                                            // Ads are merged after the list is rebuilt, so their
                                            // locations index into the new list.
                                            processAddition(addition, displayTip);
                                            String statusCountMessage = String.format(Locale.CHINA,
                                                    context.getResources()
                                                            .getString(R.string.timeline_refresh_list_count),
                                                    timelineList.getList().size());

                                            if (!TextUtils.isEmpty(stockSymbol)) {
                                                statusCountMessage = String.format(Locale.CHINA,
                                                        context.getResources().getString(R.string.timeline_add_list_count),
                                                        timelineList.getList().size());
                                                stockSymbol = null;
                                            }

                                            sendOutAnimateMessage(statusCountMessage);
                                            // Stored only after a non-empty refresh. onResume and
                                            // onMessageEvent compare against this time.
                                            PreferenceHelper.putLong("last_refresh_time",
                                                    System.currentTimeMillis(), getContext());
                                        }
                                        processRefresh(timelineList.getList().size(), false);
                                    } else {
                                        // An empty refresh still refreshes the ads and tip and
                                        // tracks event 46.
                                        if (!showMore) {
                                            processAddition(addition, displayTip);
                                            EventTracker.track(getSNBEvent(1100, 46));
                                        }
                                        if (showMore && timelineList.getNextMaxId() < 0) {
                                            processRefresh(0, true);
                                            listView.showNoMore();
                                        }
                                    }
                                    listView.resetLoadMore();
                                    adapter.notifyDataSetChanged();

                                    listView.completeLoadMore();
                                    if (listView.getVisibility() != View.VISIBLE) {
                                        listView.setVisibility(View.VISIBLE);
                                    }
                                    // After a refresh the tab icon is switched back from its
                                    // refresh state; onScroll switches it the other way.
                                    if (!showMore) {
                                        Intent intent = new Intent("SWITCH_TIMELINE_TAB_ICON_STATE");
                                        intent.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_REFRESH",
                                                false);
                                        intent.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_ANIMATION", true);
                                        LocalBroadcastManager.getInstance(getContext())
                                                .sendBroadcast(intent);
                                    }
                                    // Only manual refreshes and load-mores carry an event. Its
                                    // duration counts from startRefreshTs.
                                    if (finalEvent != null) {
                                        finalEvent.put("duration",
                                                String.valueOf(System.currentTimeMillis() - startRefreshTs));
                                        finalEvent
                                                .put("count", String.valueOf(timelineList.getList().size()));
                                        EventTracker.track(finalEvent);
                                    }
                                } finally {
                                    synchronized (PublicTimelineItemFragmentV2.this) {
                                        refreshRunning = false;
                                    }
                                }
                            }
                        });
    }

    private void trackRecommendEvent(ArrayList<PublicTimeline> list) {
        // The position sent is the index in the returned page, not in the adapter. The data of a
        // RECOMMEND item must contain a "type" string.
        for (int i = 0; i < list.size(); i++) {
            PublicTimeline timeline = list.get(i);
            CategoryType type = CategoryTypeResolver.typeForCode(timeline.getCategory());
            if (type == CategoryType.RECOMMEND) {
                JsonObject data = GsonUtil.getGson().fromJson(timeline.getData(), JsonObject.class);
                String recommendType = data.get("type").getAsString();
                if ("USER".equals(recommendType) ||
                        "STOCK".equals(recommendType)) {
                    TrackEvent event = getSNBEvent(1100, 63);
                    event.put("type", recommendType.toLowerCase());
                    event.put("pos", String.valueOf(i));
                    EventTracker.track(event);
                }
            }
        }
    }

    private void processAddition(JsonArray addition, boolean displayTip) {
        // Previous ads are removed first, so each refresh shows only the latest set. Category 200
        // then repositions the hot spot, and the quick-add tip flag goes to the host.
        if (advertisements.size() > 0) {
            for (PublicTimeline pt : advertisements) {
                adapter.getItems().remove(pt);
            }
            advertisements.clear();
        }
        if (isHeadlineGrayTestCategory()) {
            addHotSpot();
        }
        displayQuickAddStockATag(displayTip);
        if (addition != null && addition.size() > 0) {
            // Each entry carries "location", "item" and an optional "target". An item equal to one
            // already present is removed first. Insertion needs 0 ≤ location < size, so with 8
            // rows location 8 is dropped. Only inserted items are tracked as ads.
            for (int i = 0; i < addition.size(); i++) {
                JsonObject object = addition.get(i).getAsJsonObject();
                int location = object.get("location").getAsInt();
                PublicTimeline item = GsonUtil.getGson()
                        .fromJson(object.get("item").getAsJsonObject(), PublicTimeline.class);
                item.setTarget(JsonParser2.getStringOrNull(object, "target"));
                adapter.getItems().remove(item);
                if (location >= 0 && location < adapter.getItems().size()) {
                    adapter.getItems().add(location, item);
                    advertisements.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void processRefresh(int listCount, boolean hasMore) {
        // Category 200 only. The marker is taken out and then placed before the row whose id
        // equals the stored last-read status id, unless that row is first. No match leaves the
        // marker out.
        if (!isHeadlineGrayTestCategory()) {
            return;
        }
        long lastReadStatusId =
                PrivilegePreferences
                        .getLong(getContext(), generateKey("last_read_status_id"),
                                -1);
        if (adapter.getItems().contains(refreshTimeline)) {
            adapter.getItems().remove(refreshTimeline);
        }
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (adapter.getItems().get(i).getTimelineId() == lastReadStatusId && i != 0) {
                refreshTimeline.setCategory(9997);
                adapter.getItems().add(i, refreshTimeline);
                break;
            }
        }
        // An empty final page moves the same marker object to the end as category 9998. This drops
        // any 9997 placement made just above.
        if (hasMore && listCount == 0) {
            if (adapter.getItems().contains(refreshTimeline)) {
                adapter.getItems().remove(refreshTimeline);
            }
            refreshTimeline.setCategory(9998);
            adapter.getItems().add(refreshTimeline);
        }
    }

    private void addHotSpot() {
        // Needs at least 15 rows, so that index 14 exists after removal. The previous hot row
        // (9999 or 9996) is removed first.
        if (publicTimelineHot == null || adapter == null || adapter.getItems().size() < 15) {
            return;
        }
        PublicTimeline hotItem = null;
        for (PublicTimeline timeline : adapter.getItems()) {
            if (timeline.getCategory() == 9999 || timeline.getCategory() == 9996) {
                hotItem = timeline;
                break;
            }
        }
        if (hotItem != null) {
            adapter.getItems().remove(hotItem);
        }
        hotItem = new PublicTimeline();
        // Type 0 with items becomes a 9999 row, and type 1 with exactly 8 tags becomes a 9996 row.
        // In any other case the old row stays removed and nothing is added.
        if (publicTimelineHot.getType() == 0 && publicTimelineHot.getItems().size() > 0) {
            hotItem.setCategory(9999);
            hotItem.setData(GsonUtil.getGson().toJson(publicTimelineHot.getItems()));
        } else if (publicTimelineHot.getType() == 1 && publicTimelineHot.getTags().size() == 8) {
            hotItem.setCategory(9996);
            hotItem.setData(GsonUtil.getGson().toJson(publicTimelineHot.getTags()));
        } else {
            adapter.notifyDataSetChanged();
            return;
        }
        // Becomes the 15th row. For example, with 20 rows it sits between rows 14 and 15 of the
        // old order.
        adapter.getItems().add(14, hotItem);
        adapter.notifyDataSetChanged();
    }

    private void displayQuickAddStockATag(boolean displayTip) {
        Message msg = new Message();
        msg.what = 103;
        // what 103 carries the tip flag as a Boolean. msgWeakDispatcher must already be set here.
        msg.obj = displayTip;
        msgWeakDispatcher.sendMessage(msg);
    }

    private void refreshMarketLiveHeader(@NonNull PublicTimeline timeline) {
        // Rows other than category 6 hide the header, which is how scrolling past live rows clears
        // it.
        if (timeline.getCategory() != 6) {
            marketLiveContainer.setVisibility(View.GONE);
            return;
        }
        marketLiveContainer.setVisibility(View.VISIBLE);
        LiveNews liveNews = GsonUtil.getGson().fromJson(timeline.getData(), LiveNews.class);
        TextView month = (TextView) marketLiveContainer.findViewById(R.id.market_live_month);
        TextView day = (TextView) marketLiveContainer.findViewById(R.id.market_live_day);
        TextView time = (TextView) marketLiveContainer.findViewById(R.id.market_live_time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(liveNews.getCreatedAt());
        // DateUtil gets Calendar's zero-based month. The day is padded to two digits, so 5 becomes
        // "05".
        String monthStr = DateUtil.formatMonth(calendar.get(Calendar.MONTH));
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        String dayStr = date >= 10 ? String.valueOf(date) : "0" + date;
        String timeStr = new SimpleDateFormat("yyyy.MM.dd").format(liveNews.getCreatedAt());
        month.setText(monthStr);
        day.setText(dayStr);
        time.setText(timeStr);
    }

    @Override
    public void onHotTagClick(HotTag hotTag) {
        // The tag is used by the next getTimeline only, because getTimeline clears it after
        // reading its id.
        this.hotTag = hotTag;
        refreshData();
        TrackEvent event = getSNBEvent(1100, 59);
        event.put("name", hotTag.getName());
        EventTracker.track(event);
    }

    @OnClick(R.id.market_live_refresh)
    void onClickRefreshMarket() {
        // Spins the icon from 120° to 360° in 400 ms while the refresh starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animateView, "rotation", 120, 360)
                .setDuration(400);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        refreshData();
        EventTracker.track(getSNBEvent(1100, 45));
    }

    private long getSinceId() {
        // Id of the newest row, or 0 for an empty list, which the server gets as sinceId.
        if (adapter != null && adapter.getItems().size() > 0) {
            return adapter.getItems().get(0).getTimelineId();
        }
        return 0;
    }

    private long getMaxId() {
        // Skips a trailing 9997 or 9998 marker. For example, rows [10, 7, marker] return 7, and a
        // list holding only a marker returns 0.
        if (adapter == null || adapter.getItems().size() == 0) {
            return 0;
        }
        int lastIndex = adapter.getItems().size() - 1;
        PublicTimeline last = adapter.getItems().get(lastIndex);
        if (last.getCategory() != 9998 && last.getCategory() != 9997) {
            return last.getTimelineId();
        }
        if (adapter.getItems().size() < 2) {
            return 0;
        }
        return adapter.getItems().get(lastIndex - 1).getTimelineId();
    }

    private String generateKey(String base) {
        // Appends the category code, so "cached_timeline_recommend" with category 200 becomes
        // "cached_timeline_recommend200".
        return String.format(Locale.CHINA, "%s%d", base, category.getCategory());
    }

    private boolean isHeadlineGrayTestCategory() {
        return category != null
                && category.getCategory() == 200;
    }

    private int calcBannerWidth() {
        return Math.round(getActivity().getWindowManager().getDefaultDisplay().getWidth() - DensityUtil
                .dpToPx(16 * 2));
    }

    public void onQuickFollow(String stockSymbol) {
        // An empty symbol is ignored. Otherwise the symbol is sent with the next refresh and
        // cleared after it.
        if (!TextUtils.isEmpty(stockSymbol)) {
            this.stockSymbol = stockSymbol;
            refreshData();
        }
    }

    public void updateStatusState(Status status, int action) {
        // Copies a status's counters into the matching row's JSON. A category-99 card is searched
        // through its "elements" array, only reply_count is updated, and the method returns at the
        // first hit. Today-topic rows compare reply, retweet and like counts, liked and the
        // author's following flag. A follow change also turns the follow button back on. Malformed
        // JSON or missing fields end up in the catch.
        try {
            if (status == null) {
                return;
            }
            if (adapter == null) {
                return;
            }

            boolean needRefresh = false;
            boolean finded = false;
            for (int i = 0; i < adapter.getItems().size(); i++) {
                PublicTimeline item = adapter.getItems().get(i);
                if (item.getCategory() == 99) {
                    JsonObject obj = GsonUtil.getGson().fromJson(item.getData(), JsonObject.class);
                    JsonArray jsonArray = (JsonArray) obj.get("elements");
                    for (int index = 0; index < jsonArray.size(); index++) {
                        JsonObject object = (JsonObject) jsonArray.get(index);
                        if (object.get("id").getAsLong() == status.getStatusId()) {
                            object.addProperty("reply_count", status.getCommentsCount());
                            updateItemUI(i);
                            item.setData(GsonUtil.getGson().toJson(obj));
                            finded = true;
                            break;
                        }
                    }
                    if (finded) {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                CategoryType type = CategoryTypeResolver.typeForCode(item.getCategory());
                if (!adapter.isTodayTopic(type)) {
                    continue;
                }
                JsonObject baseObject = GsonUtil.getGson().fromJson(item.getData(), JsonObject.class);
                if (baseObject.get("id").getAsLong() == status.getStatusId()) {
                    if (!baseObject.has("reply_count")
                            || baseObject.get("reply_count").getAsInt() != status.getCommentsCount()) {
                        baseObject.addProperty("reply_count", status.getCommentsCount());
                        needRefresh = true;
                    }
                    if (!baseObject.has("retweet_count")
                            || baseObject.get("retweet_count").getAsInt() != status.getRetweetsCount()) {
                        baseObject.addProperty("retweet_count", status.getRetweetsCount());
                        needRefresh = true;
                    }
                    if (!baseObject.has("like_count")
                            || baseObject.get("like_count").getAsInt() != status.getLikeCount()) {
                        baseObject.addProperty("like_count", status.getLikeCount());
                        needRefresh = true;
                    }
                    if (!baseObject.has("liked")
                            || baseObject.get("liked").getAsBoolean() != status.getLiked()) {
                        baseObject.addProperty("liked", status.getLiked());
                        needRefresh = true;
                    }

                    JsonObject userObject = baseObject.getAsJsonObject("user");
                    if (!userObject.has("following") || userObject.get("following").getAsBoolean() != status
                            .getUser().getFollowing()) {
                        userObject.addProperty("following", status.getUser().getFollowing());
                        userObject.addProperty("show_followed_button", true);
                        needRefresh = true;
                    }
                    item.setData(GsonUtil.getGson().toJson(baseObject));
                    updateItemUI(i);
                    break;
                }
            }
            // The adapter is notified only when some value actually changed.
            if (needRefresh) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAdState(long timelineId) {
        // Recolours the title of the first row with this timeline id, if it is on screen.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            PublicTimeline item = adapter.getItems().get(i);
            if (item.getTimelineId() == timelineId) {
                updateItemUI(i);
                break;
            }
        }
    }

    private void updateItemUI(int index) {
        // Turns a data index into a list position by adding the header rows. getChildAt counts
        // only visible children, so it is indexed from the first visible position. For example, 1
        // header, index 5 and first visible 3 give child 3.
        int pItmPostion = index + ((ListView) listView.getRefreshableView()).getHeaderViewsCount();

        int fitstVisitblePostion = ((ListView) listView.getRefreshableView()).getFirstVisiblePosition();
        int lastVisitvePostion = ((ListView) listView.getRefreshableView()).getLastVisiblePosition();
        if (pItmPostion < 0 && pItmPostion >= adapter.getCount()) {
            return;
        }
        if (pItmPostion >= fitstVisitblePostion && pItmPostion <= lastVisitvePostion) {
            View view = ((ListView) listView.getRefreshableView())
                    .getChildAt(pItmPostion - fitstVisitblePostion);
            TextView title = (TextView) view.findViewById(R.id.topic_text);
            int textColor = ResourceUtils
                    .getThemeColor(R.attr.attr_text_level4_color, getContext().getTheme());
            if (title != null) {
                title.setTextColor(textColor);
            }
        }
    }

    @Override
    public void updateListData(long id, String oldData) {
        for (PublicTimeline publicTL : adapter.getItems()) {
            if (publicTL.getTimelineId() == id) {
                JsonObject data = GsonUtil.getGson().fromJson(publicTL.getData(), JsonObject.class);

                JsonArray newData = GsonUtil.getGson().fromJson(oldData, JsonArray.class);
                if (newData.size() == 0) {
                    adapter.getItems().remove(publicTL);
                    adapter.notifyDataSetChanged();
                } else {
                    if (data.has("elements")) {
                        data.remove("elements");
                        data.add("elements", newData);
                        publicTL.setData(GsonUtil.getGson().toJson(data));
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }

    private void onStatusClick(PublicTimeline publicTL) {
        // Promotions open their target URL and return early, without marking the row read or
        // sending event 43. A status with quote cards opens its first card's URL in a web view
        // with request 2. Any other status opens the detail screen with request 1;
        // onActivityResult handles both requests.
        PublicTimelineStatus lastStatus =
                GsonUtil.getGson().fromJson(
                        publicTL.getData(),
                        PublicTimelineStatus.class);
        if (lastStatus == null) {
            return;
        }
        clickStatusId = lastStatus.getStatusId();
        if (lastStatus.isPromotion()) {
            //打开 web 广告
            UrlOpener.open(lastStatus.getTarget(), getContext());
            //广告追踪
            TrackEvent event = getSNBEvent(1100, 42);
            event.put("dan_id", String.valueOf(publicTL.getDanId()));
            event.put("url", String.valueOf(lastStatus.getTarget()));
            EventTracker.track(event);
            return;
        } else if (lastStatus.getQuoteCards() != null && lastStatus.getQuoteCards().size() > 0) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("extra_status_id", lastStatus.getStatusId());
            String url = ImageUrlUtil.appendStatusIdToUrl(lastStatus
                    .getQuoteCards().get(0)
                    .getTargetUrl(), lastStatus.getStatusId());
            intent.putExtra("extra_url_path", url);
            intent.putExtra(
                    "extra_title",
                    !(category.getCategory() != 200));
            intent.putExtra(
                    "extra_source",
                    "ptl");
            startActivityForResult(intent,
                    2);
        } else {
            Intent intent = new Intent(getContext(), StatusDetailActivity.class);
            intent.putExtra("status_id", lastStatus.getStatusId());
            intent.putExtra("extra_source", "ptl");
            intent.putExtra("extra_recommend",
                    category.getCategory() == 200);
            startActivityForResult(intent, 1);
        }
        adapter.markReaded(lastStatus.getStatusId(), false);
        TrackEvent event = getSNBEvent(1100, 43);
        event.put("status_id", String.valueOf(lastStatus.getStatusId()));
        event.put("category_id", String.valueOf(publicTL.getCategory()));
        event.put("recommend_strategy_id", String.valueOf(lastStatus.getStrategyId()));
        // The position is 1-based and skips 9997 markers. For example, with [S1, marker, S2], a
        // click on S2 reports 2.
        if (adapter.getItems().contains(publicTL)) {
            int position = 0;
            for (PublicTimeline publicTimeline : adapter.getItems()) {
                position++;
                if (publicTimeline.getTimelineId() == publicTL.getTimelineId()) {
                    break;
                } else if (publicTimeline.getCategory() == 9997) {
                    position--;
                }
            }
            event.put("position", String.valueOf(position));
        }
        if (!TextUtils.isEmpty(lastStatus.getLinkStockDesc())) {
            event.put("link_stock_desc", lastStatus.getLinkStockDesc());
        }
        Logger2.debug("dana", lastStatus.getDescription());
        EventTracker.track(event);

        // Invalidating forces all rows to redraw in their read state. Failures are only logged.
        try {
            adapter.notifyDataSetInvalidated();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Tracks only scrolls started by touch.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                EventTracker.track(getSNBEvent(1100, 65));
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            final int headerCount = ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
            // For category 6 the header follows the top data row, with header rows subtracted
            // first.
            if (firstVisibleItem >= headerCount
                    && category.getCategory() == 6) {
                int index = firstVisibleItem - headerCount;
                if (adapter.getItems().size() > index) {
                    refreshMarketLiveHeader(adapter.getItems().get(index));
                }
            }
            // Once the second data row is at the top, category 200 switches the tab icon to its
            // refresh state.
            if (firstVisibleItem - headerCount == 1 && isHeadlineGrayTestCategory()) {
                Intent intent = new Intent("SWITCH_TIMELINE_TAB_ICON_STATE");
                intent.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_REFRESH", true);
                intent.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_ANIMATION", true);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
            firstVisible = firstVisibleItem;
            // Logging runs on the main thread, where the adapter's list is changed, with these scroll values.
            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    logStatusTime(firstVisibleItem, visibleItemCount);
                }
            });
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position includes headers, so it is shifted to a data index and then
            // bounds-checked. A click on the 9997 marker jumps to the top and refreshes 100 ms
            // later. Category 15 opens its own status, and if that id is 0 the nested one.
            // Category 16 always opens the nested status and also passes its comment id.
            clickView = view;
            position = position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
            if (position < 0 || position >= adapter.getCount()) {
                return;
            }
            PublicTimeline publicTL = adapter.getItems().get(position);
            if (publicTL == null) {
                return;
            }
            clickTimelineId = publicTL.getTimelineId();
            if (publicTL.getCategory() == 9997) {
                ((ListView) listView.getRefreshableView()).setSelection(0);
                ThreadUtils.mainThreadWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        refreshData();
                    }
                }, 100, TimeUnit.MILLISECONDS);
                EventTracker.track(getSNBEvent(1100, 44));
            } else if (publicTL.getCategory() == 0) {
                onStatusClick(publicTL);
            } else if (publicTL.getCategory() == 15
                    || publicTL.getCategory() == 16) {
                JsonObject object = GsonUtil.getGson().fromJson(publicTL.getData(), JsonObject.class);
                PublicTimelineStatus publicTimelineStatus = GsonUtil.getGson().fromJson(publicTL.getData(), PublicTimelineStatus.class);

                PublicTimelineStatus nestedStatus = PublicTimelineItemFragmentV2.this.getStatus(publicTL, object);

                long statusId = (publicTL.getCategory() == 15 ? publicTimelineStatus.getStatusId() : 0);
                long nestedStatusId = (nestedStatus == null ? 0 : nestedStatus.getStatusId());
                Intent intent = new Intent(getContext(), StatusDetailActivity.class);
                intent.putExtra("status_id", statusId != 0 ? statusId : nestedStatusId);
                intent.putExtra("extra_source", "ptl");
                intent.putExtra("extra_recommend", true);
                if (publicTL.getCategory() == 16) {
                    intent.putExtra("extra_comment_id", object.get("id").getAsLong());
                }
                startActivityForResult(intent,
                        1);
                adapter.markReaded(statusId != 0 ? statusId : nestedStatusId, false);//已读
            }
        }
    };

    private MessageReceiver subViewActionHandler = new MessageReceiver() {
        // Ignores messages once the fragment has no activity. 102 is a row's feedback action, and
        // 105 and 106 carry a Status whose counters are copied into the list.
        @Override
        public void handleMsg(Message message) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            switch (message.what) {
                case 102: {
                    PublicTimeline publicTL = (PublicTimeline) message.obj;
                    int offset = message.arg1;
                    boolean isCenter = message.arg2 != 0;
                    PublicTimelineStatus status =
                            GsonUtil.getGson().fromJson(publicTL.getData(), PublicTimelineStatus.class);
                    TrackEvent event = getSNBEvent(1100, 47);
                    event.put("status_id", String.valueOf(status.getStatusId()));
                    EventTracker.track(event);
                    // promotions and items without feedback options are removed directly
                    if (adapter.getItems().contains(publicTL)
                            && (status.isPromotion() || status.getFeedback() == null)) {
                        long timelineId = publicTL.getTimelineId();
                        for (int i = 0; i < adapter.getItems().size(); i++) {
                            if (adapter.getItems().get(i).getTimelineId() == timelineId) {
                                if (i < adapter.getItems().size() - 1) {
                                    if (adapter.getItems().get(i + 1).getCategory() == 99) {
                                        adapter.getItems().remove(i + 1);
                                    }
                                }
                                adapter.getItems().remove(i);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        return;
                    }
                    Intent intent = new Intent(activity, TimelineFeedbackActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putFloat("extra_offset", offset);
                    bundle.putLong("extra_timeline_id", publicTL.getTimelineId());
                    bundle.putInt("extra_strategy_id", status.getStrategyId());
                    bundle.putLong("extra_status_id", status.getStatusId());
                    bundle.putString("extra_symbol", status.getLinkStockSymbol());
                    // Built by getFeedbackList from the status's own options plus the added
                    // entries.
                    bundle.putParcelableArrayList("extra_feedback", getFeedbackList(status));
                    bundle.putBoolean("extra_is_center", isCenter);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                    break;
                }
                case 105: {
                    Status status = (Status) message.obj;
                    if (status != null) {
                        updateStatusState(status, 1);
                    }
                    break;
                }
                case 106: {
                    Status status = (Status) message.obj;
                    if (status != null) {
                        updateStatusState(status, 2);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode == 5 && data != null) {
                    Status backStatus = data.getParcelableExtra("back_status");
                    if (backStatus != null) {
                        updateStatusState(backStatus, ACTION_BACK_ACTIVITY);
                    }
                }
            }
            break;
            case 2:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Status backStatus = data.getParcelableExtra("back_status");
                    if (backStatus != null) {
                        updateStatusState(backStatus, ACTION_BACK_ACTIVITY);
                    }
                }
                break;
            case 3:
                Activity activity = (Activity) getContext();
                if (resultCode == Activity.RESULT_OK && data != null) {
                    User user = data.getParcelableExtra("extra_user");
                    if (user != null) {
                        updateUserFollow(user);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateUserFollow(User user) {
        // Checks only today-topic rows that have a "user" object. A changed following flag is
        // written back together with show_followed_button, and the adapter is notified once at the
        // end.
        boolean needRefresh = false;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            PublicTimeline item = adapter.getItems().get(i);
            CategoryType type = CategoryTypeResolver.typeForCode(item.getCategory());
            if (!adapter.isTodayTopic(type)) {
                continue;
            }
            JsonObject baseObject = GsonUtil.getGson().fromJson(item.getData(), JsonObject.class);
            if (JsonParser2.isMissing(baseObject, "user")) {
                continue;
            }
            JsonObject userObject = baseObject.getAsJsonObject("user");

            if (userObject.get("id").getAsLong() == user.getUserId()) {
                if (!userObject.has("following")
                        || userObject.get("following").getAsBoolean() != user.getFollowing()) {
                    userObject.addProperty("following", user.getFollowing());
                    userObject.addProperty("show_followed_button", true);
                    item.setData(GsonUtil.getGson().toJson(baseObject));
                    needRefresh = true;
                }
            }
        }
        if (needRefresh) {
            adapter.notifyDataSetChanged();
        }
    }

    private void logStatusTime(int firstVisibleItem, int visibleItemCount) {
        // Measures how long category-0 statuses stay on screen. Visible data indexes come from the
        // scroll values minus the headers; for example, 1 header, first 0 and 6 visible give
        // indexes 0 to 4. The end is capped at the last row.
        if (listView == null || adapter == null || adapter.getCount() == 0) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        int headerCount = ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
        int startIndex = firstVisibleItem - headerCount;
        if (startIndex <= 0) {
            startIndex = 0;
        }
        int endIndex = visibleItemCount - headerCount + firstVisibleItem - 1;
        if (endIndex > adapter.getCount() - 1) {
            endIndex = adapter.getCount() - 1;
        }
        Map<Long, Long> nowVisible = new ArrayMap<>();
        if (adapter.getCount() == 0 || endIndex >= adapter.getCount()) {
            return;
        }
        for (int i = startIndex; i <= endIndex; i++) {
            try {
                PublicTimeline itemData = adapter.getItems().get(i);
                if (itemData.getCategory() == 0) {
                    PublicTimelineStatus lastStatus =
                            GsonUtil.getGson().fromJson(itemData.getData(), PublicTimelineStatus.class);
                    nowVisible.put(lastStatus.getStatusId(), nowTime);
                    if (statusTime.get(lastStatus.getStatusId()) == null) {
                        statusTime.put(lastStatus.getStatusId(), nowTime);
                    }
                }
            } catch (Exception e) {
                Logger2.debug("logStatusTime", e.getMessage());
                break;
            }
        }
        // Iterates backwards because entries are removed during the loop. A status that left the
        // screen is tracked with its duration only if it was visible for over 2000 ms, and is
        // forgotten either way.
        for (int j = statusTime.size() - 1; j >= 0; j--) {
            Long sId = statusTime.keyAt(j);
            if (nowVisible.get(sId) == null) {
                Long time = statusTime.get(sId);
                if ((nowTime - time) > 2000) {
                    TrackEvent event = getSNBEvent(1100, 60);
                    event.put("status_id", String.valueOf(sId));
                    event.put("duration", String.valueOf(nowTime - time));
                    EventTracker.track(event);
                }
                statusTime.remove(sId);
            }
        }
    }

    private PublicTimelineStatus getStatus(PublicTimeline data, JsonObject object) {
        // Category 15 reads "retweeted_status" and every other category reads "status", so callers
        // get the status the row refers to.
        PublicTimelineStatus publicTimelineStatus;
        if (data.getCategory() == 15) {
            publicTimelineStatus = GsonUtil.getGson().fromJson(object.get("retweeted_status"), PublicTimelineStatus.class);
        } else {
            publicTimelineStatus = GsonUtil.getGson().fromJson(object.get("status"), PublicTimelineStatus.class);
        }

        return publicTimelineStatus;
    }

    private ArrayList<TimelineFeedback> getFeedbackList(PublicTimelineStatus mLastStatus) {
        // Starts from the server's options. For a logged-in user and an author id above 0, the
        // last option is replaced by a type-1 entry with the author's id and screen name. A type-2
        // entry with id 0 is always appended. For example, 3 server options become 4 entries.
        ArrayList<TimelineFeedback> feedbacks = new ArrayList<>();

        if (mLastStatus.getFeedback() != null && mLastStatus.getFeedback().size() != 0) {
            feedbacks.addAll(mLastStatus.getFeedback());
        }

        if (UserSession.getInstance().isLoggedIn()
                && mLastStatus.getUser().getUserId() > 0) {
            if (feedbacks.size() > 0) {
                feedbacks.remove(feedbacks.size() - 1);
            }
            feedbacks.add(new TimelineFeedback(mLastStatus.getUser().getUserId(), String
                    .format("拉黑：%s", mLastStatus.getUser().getScreenName()), 1));
        }

        feedbacks
                .add(new TimelineFeedback(0L, "反馈垃圾内容",
                        2));
        return feedbacks;
    }

    private BroadcastReceiver feedbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id defaults to -1. The matching row and a category-99 card right after it
            // are removed, and only the first match is handled.
            if (intent != null) {
                long feedbackId = intent.getLongExtra("extra_feedback_id", -1);
                if (adapter == null) {
                    return;
                }
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    PublicTimeline timeline = adapter.getItems().get(i);
                    if (timeline.getTimelineId() == feedbackId) {
                        if (i < adapter.getItems().size() - 1) {
                            if (adapter.getItems().get(i + 1).getCategory() == 99) {
                                adapter.getItems().remove(i + 1);
                            }
                        }
                        adapter.getItems().remove(i);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    };

    private BroadcastReceiver userFocusStateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the user's new follow state to the adapter to apply.
            User user = intent.getParcelableExtra("extra_user");

            if (adapter != null && user != null) {
                adapter.setUserFollowing(user.getUserId(), user.isFollowing());
            }
        }

    };

    private BroadcastReceiver stockFocusStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the symbol's followed flag to the adapter.
            String symbol = intent.getStringExtra("extra_symbol");
            boolean isStockHasExist = intent.getBooleanExtra("extra_followed", false);

            if (adapter != null) {
                adapter.setStockHasExist(symbol, isStockHasExist);
            }
        }
    };

    private BroadcastReceiver stockListChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the symbol as not followed in the adapter.
            String symbol = intent.getStringExtra("extra_symbol");

            if (adapter != null) {
                adapter.setStockHasExist(symbol, false);
            }
        }
    };

    private BroadcastReceiver stockColorChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the list when the stock colour setting changes.
            stockColorChanged();
        }
    };

    private BroadcastReceiver retweenStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Status status = intent.getParcelableExtra("extra_status");
            // Acts only when the flag is true and the status wraps a retweeted one. The wrapped
            // status's counters are copied into the list.
            Boolean isComment = intent.getBooleanExtra("extra_is_retweet", false);
            if (status != null &&
                    status.getRetweetedStatus() != null && isComment) {
                updateStatusState(status.getRetweetedStatus(), ACTION_RETWEEN);
            }
        }
    };

    private void stockColorChanged() {
        // Redraws once, and only if at least one row has category 9.
        if (adapter == null || adapter.getItems().size() == 0) {
            return;
        }
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (adapter.getItems().get(i).getCategory() == 9) {
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

}
