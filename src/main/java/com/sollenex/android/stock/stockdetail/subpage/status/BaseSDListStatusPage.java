/*
 * Base for stock-detail pages that list community statuses, adding list setup, click routing and
 * several kinds of view tracking on top of BaseSDListPage. initView builds the RecyclerView and
 * adapter, sends item clicks to the status detail screen, registers a local broadcast receiver
 * that drops a deleted status, and installs a scroll listener that drives all the timing logic.
 * While the list moves, logStatusTime measures how long each status stays on screen and
 * handleRecommendHotStatusExposure times recommended hot statuses. When scrolling stops,
 * saveRecommendHotStatusExposure collects the hot statuses seen and uploadExposedStatusId reports
 * them. beginReadTs, set by the first scroll after onShow, gives the read duration sent from
 * onHide.
 */
package com.sollenex.android.stock.stockdetail.subpage.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.RepostListener;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.stockdetail.BaseSDListPage;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.android.stock.view.LoadMoreFooterView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.functions.Action0;

public abstract class BaseSDListStatusPage extends BaseSDListPage implements RepostListener {

    /**
     * Time of the first scroll state change since the page was last shown, or 0 if there was none;
     * onHide reports the time elapsed since then.
     */
    private long beginReadTs;

    /**
     * Removes the status whose id matches the "delete_status_id" extra; the break ends the loop
     * right after the removal, so the changed list is not iterated further. When the extra is
     * absent the id is 0 and only a status with id 0 matches.
     */
    private BroadcastReceiver mDeleteStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long statusId = intent.getLongExtra("delete_status_id", 0);

            if (mStatusListAdapter != null) {
                List<Status> itemList = mStatusListAdapter.getData();
                for (Status status : itemList) {
                    if (status.getStatusId() == statusId) {
                        itemList.remove(status);
                        break;
                    }
                }
                mStatusListAdapter.refreshList();
            }
        }
    };

    /**
     * Maps a status id to the time it was first seen on screen in its current visible stretch;
     * logStatusTime adds and removes the entries.
     */
    private LongSparseArray<Long> statusTime = new LongSparseArray<>();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration at the end of initView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDeleteStatusReceiver);
    }

    @Override
    public int getLayout() {
        return R.layout.stock_detail_page_list_fragment;
    }

    @Override
    public void scrollToTop() {
        if (listView == null) {
            return;
        }
        listView.scrollToPosition(0);
    }

    protected LinearLayoutManager linearLayoutManager;

    protected StockDetailStatusAdapter mStatusListAdapter;

    protected RecyclerView listView;

    @Override
    public void initView() {

        listView = (RecyclerView) findViewById(R.id.nested_list_view);
        // Without the list view the rest of the setup is skipped, leaving the adapter and the
        // layout manager null.
        if (listView == null) {
            return;
        }

        // Set Adapter
        linearLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(linearLayoutManager);

        mStatusListAdapter = new StockDetailStatusAdapter(((BaseActivity) getActivity()));
        mStatusListAdapter.setEmptyView(R.layout.empty_view, listView);
        mStatusListAdapter.setHeaderAndEmpty(true);
        listView.setAdapter(mStatusListAdapter);
        mStatusListAdapter.setSearchKeyword(stockQuote.symbol);
        mStatusListAdapter.setActionListener(this);
        mStatusListAdapter.setLoadMoreView(new LoadMoreFooterView());
        mStatusListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = mStatusListAdapter.getItem(position);
                if (!(item instanceof Status)) {
                    return;
                }
                Status status = (Status) item;
                TrackEvent event = new TrackEvent(1600, 11);
                event.addProperty("symbol", stockQuote.symbol);
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
                event.addProperty("type", String.valueOf(stockQuote.type));
                EventTracker.track(event);

                // Source tag passed to the detail screen: "sktlrm" for recommended hot statuses;
                // on the status tab it follows the stored "stock_status_selected_type" preference,
                // where STATUS_TYPE_NEW gives "sktl_new" and anything else "sktl_hot"; "sktl"
                // everywhere else.
                String source = "sktl";
                if ("RECOMMEND_STOCK_HOT_STATUS".equals(status.getType())) {
                    source = "sktlrm";
                } else if (TextUtils.equals(getTitle(), TabPageController.TabTitle.STATUS.value)) {
                    if (STATUS_TYPE_NEW.equals(PrivilegePreferences.getString(ThemeManager.getInstance().getContext(), "stock_status_selected_type", "新帖"))) {
                        source = "sktl_new";
                    } else {
                        source = "sktl_hot";
                    }
                }
                if (ImageUrlUtil.handleStatusClick(status, getActivity(), source)) {
                    // 点击已被处理，则结束
                    return;
                }
                // Intent 处理
                if (status.getType().equals("normal") || "RECOMMEND_STOCK_HOT_STATUS".equals(status.getType())) {
                    // Only "normal" and recommended hot statuses open the detail screen, with
                    // request code 1; other types go no further than handleStatusClick.
                    Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
                    intent.putExtra("extra_be_from_stock", stockQuote.symbol);
                    intent.putExtra("status", status);
                    intent.putExtra("extra_source", source);
                    startActivityForResult(intent, 1);
                }
                // 如果是广告则打点
                if (status.getMark() == 2) {
                    try {
                        TrackEvent adEvent = new TrackEvent(1600, 26);
                        adEvent.addProperty("ad_id", String.valueOf(status.getPromotionId()));
                        EventTracker.track(adEvent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Window y of the first child at the previous scroll callback, 0 before the first one.
            private int lastChildTop = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 热帖区域滑动时，检测 item 出现的时间
                if (hasRecommendHotStatus) {
                    handleRecommendHotStatusExposure(linearLayoutManager.findFirstVisibleItemPosition(), linearLayoutManager.getChildCount());
                }

                int []position=new int[2];
                View view = recyclerView.getChildAt(0);
                if (view == null) {
                    return;
                }
                view.getLocationInWindow(position);
                // Only a real change in the first child's position counts as movement.
                if (position[1] == lastChildTop) {
                    return;
                }
                // The first movement only records the position; status timing starts with the
                // second.
                if (lastChildTop > 0) {
                    logStatusTime();
                }
                lastChildTop = position[1];
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滑动结束，检测热帖区域已曝光的帖子，上传到服务器
                    if (hasRecommendHotStatus) {
                        saveRecommendHotStatusExposure();
                    }
                }

                // Event 127 is sent on every scroll state change, not only when scrolling stops.
                EventTracker.track(getSNBEvent(1600, 127));


                // Only the first scroll state change after onShow sets the start time.
                if (beginReadTs == 0) {
                    beginReadTs = System.currentTimeMillis();
                }
            }
        });

        // Registered last, after the adapter the receiver works on has been created.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mDeleteStatusReceiver,new IntentFilter("com.sollenex.android.action.statusDelete"));

    }

    /**
     * Stamps each newly visible status with the current time, then reports, for every tracked
     * status no longer visible, how long it stayed on screen, and forgets it. Example: a status
     * first seen at 10,000 ms and gone at 13,500 ms is reported with duration 3500; one gone after
     * 1,500 ms is dropped without a report, because only stays over 2,000 ms are sent.
     */
    public void logStatusTime() {
        ArrayMap<Long, Long> visibleStatues = new ArrayMap<>();
        // Calculate total item count.
        int top = linearLayoutManager.findFirstVisibleItemPosition();
        int until = linearLayoutManager.findLastVisibleItemPosition();
        final long now = System.currentTimeMillis();
        // Visible adapter positions are used as indexes into getData(); any exception, such as an
        // out-of-range index, stops the scan with what has been collected so far.
        while (top <= until) {
            try {
                final Status status = mStatusListAdapter.getData().get(top);
                visibleStatues.put(status.getStatusId(), now);
                // Keeps the first-seen time, so a status that stays visible keeps its original
                // start.
                if (statusTime.get(status.getStatusId()) == null) {
                    statusTime.put(status.getStatusId(), now);
                }
                ++top;
            } catch (Exception e) {
                Logger2.debug("logStatusTime", e.getMessage());
                break;
            }
        }

        // Iterates backwards because entries are removed inside the loop.
        for (int i = statusTime.size() - 1; i >= 0; i --) {

            final Long statusId = statusTime.keyAt(i);
            if (visibleStatues.get(statusId) == null) {

                final Long startTime = statusTime.get(statusId);
                if (now- startTime > 2*1000) {
                    // The event is built and sent on the I/O worker, using the final statusId,
                    // startTime and now captured here.
                    ThreadUtils.ioWorker.schedule(new Action0() {
                        @Override
                        public void call() {
                            TrackEvent event = getSNBEvent(1600, 119);
                            event.addProperty("status_id", String.valueOf(statusId));
                            event.addProperty("duration", String.valueOf(now- startTime));
                            EventTracker.track(event);
                            Logger2.info("snbevent", event.toString());
                        }
                    });
                }
                statusTime.remove(statusId);
            }
        }
    }


    /**
     * 以下方法用于热帖的曝光
     */
    int firstVisibleStatusIndex = 0;
    /**
     * Last visible position at the previous scroll callback; together with firstVisibleStatusIndex
     * it shows which edge item has just left the screen.
     */
    int lastVisibleStatusIndex = 0;
    /**
     * Gates all hot-status exposure handling in the scroll listener.
     */
    boolean hasRecommendHotStatus = false;

    // 本地检测热帖是否可见，用于记录 item 存在的时间，如果 item 在存在 1 秒以内则认为没有曝光，丢弃
    Map<Long, Long> exposedStatusMap = new HashMap<>();
    // 热帖已曝光的 id
    Set<Long> exposedStatusId = new HashSet<>();
    // 已上传的热帖已曝光 id，用于判断是否需要上传
    Set<Long> uploadedExposedStatusId = new HashSet<>();

    /**
     * 检测热帖的曝光时间
     */
    private void handleRecommendHotStatusExposure(int firstVisibleItem, int childCount) {

        // Derived from the child count, e.g. first position 4 with 6 children gives 9.
        int lastVisibleItem = firstVisibleItem + childCount - 1;

        try {
            // The first visible position moved down, so the item at the old first position has
            // scrolled off the top. If it was being timed, a stay over 1000 ms marks it exposed;
            // otherwise its timer is dropped so it can start again. Example: put at 5,000 ms and
            // checked at 6,500 ms gives 1500, exposed; checked at 5,600 ms gives 600, dropped.
            if (firstVisibleItem > firstVisibleStatusIndex) {
                Status lastVisibleStatus = (Status) mStatusListAdapter.getItem(firstVisibleStatusIndex);
                if (lastVisibleStatus != null && "RECOMMEND_STOCK_HOT_STATUS".equals(lastVisibleStatus.getType())) {
                    if (exposedStatusMap.containsKey(lastVisibleStatus.getStatusId())) {
                        long statusId = lastVisibleStatus.getStatusId();
                        long duration = System.currentTimeMillis() - exposedStatusMap.get(statusId);
                        if (duration > 1000) {
                            exposedStatusId.add(statusId);
                        } else {
                            exposedStatusMap.remove(statusId);
                        }
                    }
                }
            }
            if (firstVisibleStatusIndex != firstVisibleItem) {
                firstVisibleStatusIndex = firstVisibleItem;
            }

            // The previous last position gets the same check when the last visible position moves
            // up.
            if (lastVisibleItem < lastVisibleStatusIndex) {
                Status lastVisibleStatus = (Status) mStatusListAdapter.getItem(lastVisibleStatusIndex);
                if (lastVisibleStatus != null && "RECOMMEND_STOCK_HOT_STATUS".equals(lastVisibleStatus.getType())) {
                    if (exposedStatusMap.containsKey(lastVisibleStatus.getStatusId())) {
                        long statusId = lastVisibleStatus.getStatusId();
                        long duration = System.currentTimeMillis() - exposedStatusMap.get(statusId);
                        if (duration > 1000) {
                            exposedStatusId.add(statusId);
                        } else {
                            exposedStatusMap.remove(statusId);
                        }
                    }
                }
            }

            if (lastVisibleStatusIndex != lastVisibleItem) {
                lastVisibleStatusIndex = lastVisibleItem;
            }

            // Starts a timer for a hot status at either edge once at least half of it shows,
            // without restarting a timer already running. Items between the edges are not timed
            // here; saveRecommendHotStatusExposure counts them when scrolling stops.
            Status firstVisibleStatus = (Status) mStatusListAdapter.getItem(firstVisibleItem);
            if (firstVisibleStatus != null && "RECOMMEND_STOCK_HOT_STATUS".equals(firstVisibleStatus.getType())) {
                if (isFirstItemVisible() && !exposedStatusMap.containsKey(firstVisibleStatus.getStatusId())) {
                    exposedStatusMap.put(firstVisibleStatus.getStatusId(), System.currentTimeMillis());
                }
            }

            Status lastVisibleStatus = (Status) mStatusListAdapter.getItem(lastVisibleItem);
            if (lastVisibleStatus != null && "RECOMMEND_STOCK_HOT_STATUS".equals(lastVisibleStatus.getType())) {
                if (isLastItemVisible() && !exposedStatusMap.containsKey(lastVisibleStatus.getStatusId())) {
                    exposedStatusMap.put(lastVisibleStatus.getStatusId(), System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            // Any failure, such as an item that is not a Status, is printed and the callback
            // carries on.
            e.printStackTrace();
        }
    }

    /**
     * 判断 item 是否 1/2 以上可见
     */
    private boolean isFirstItemVisible() {
        // item 最少可见的面积
        View visibleView = listView.getChildAt(0);
        int height = visibleView.getHeight();
        // Checks whether the bottom edge lies below half the item's height: with height 200 and
        // top -120 the bottom is at 80, which is not above 100, so the result is false.
        return visibleView.getTop() + height > height/2;
    }

    /**
     * 判断 item 是否 1/2 以上可见
     */
    private boolean isLastItemVisible() {
        // item 最少可见的面积
        int count = listView.getChildCount();
        View visibleView = listView.getChildAt(count - 1);
        int height = visibleView.getHeight();
        // The space from the item's top to the list's bottom must exceed half its height: a list
        // 1000 tall and an item 200 tall at top 920 leave 80, not above 100, so the result is
        // false.
        return listView.getHeight() - visibleView.getTop() > height/2;
    }

    /**
     * 记录已经曝光的热帖到 set 中
     */
    private void saveRecommendHotStatusExposure() {
        try {
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            // Assumes the visible children run in order from the first visible position.
            int lastItem = firstVisibleItem + listView.getChildCount() - 1;

            for (int i = firstVisibleItem; i <= lastItem; i++) {
                Status status = (Status) mStatusListAdapter.getItem(i);
                if (status != null && "RECOMMEND_STOCK_HOT_STATUS".equals(status.getType())) {
                    // Edge items count only when at least half of them shows; every hot status
                    // strictly between them counts at once, with no timer.
                    if (i == firstVisibleItem) {
                        if (isFirstItemVisible()) {
                            exposedStatusId.add(status.getStatusId());
                        }
                    } else if (i == lastItem) {
                        if (isLastItemVisible()) {
                            exposedStatusId.add(status.getStatusId());
                        }
                    } else {
                        exposedStatusId.add(status.getStatusId());
                    }
                }
            }

            // Runs after every stop; failures above are swallowed, so nothing is reported for that
            // stop.
            uploadExposedStatusId();

        } catch (Exception ignore) {
        }
    }

    /**
     * 上传已曝光 id 到服务端
     */
    private void uploadExposedStatusId() {
        // Uploaded ids only ever come from exposedStatusId, so equal sizes mean nothing new has
        // been seen; the whole set, not just the new ids, is sent each time, joined with commas.
        if (exposedStatusId.size() > 0 && exposedStatusId.size() != uploadedExposedStatusId.size()) {
            String identify = NumberFormatter.join(exposedStatusId.toArray(), ",");
            ApiSession.getHttpClient().reportHotStatusExposure(identify, new HttpCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject feedModel) {
                    // Marks as uploaded whatever the set holds when the response arrives.
                    uploadedExposedStatusId.addAll(exposedStatusId);
                }

                @Override
                public void onError(SNBFClientException e) {
                    // On failure nothing is marked, so the next stop sends the set again.
                    ToastUtil.showError(e);
                }
            });
        }
    }


    /**
     * Repost clicks from the adapter are ignored here; repost below only tracks the event.
     */
    @Override
    public void clickRepost(long reposrStatusId, int position) {

    }

    /**
     * repost, reply and like each send one event in group 1600 that differs only in its number
     * (12, 13, 18), carrying the stock symbol, the status id and the quote type.
     */
    public void repost(long statusId) {
        TrackEvent event = new TrackEvent(1600, 12);
        event.addProperty("symbol", stockQuote.symbol);
        event.addProperty("status_id", String.valueOf(statusId));
        event.addProperty("type", String.valueOf(stockQuote.type));
        EventTracker.track(event);
    }

    public void reply(long statusId) {
        TrackEvent event = new TrackEvent(1600, 13);
        event.addProperty("symbol", stockQuote.symbol);
        event.addProperty("status_id", String.valueOf(statusId));
        event.addProperty("type", String.valueOf(stockQuote.type));
        EventTracker.track(event);
    }

    public void like(long statusId) {
        TrackEvent event = new TrackEvent(1600, 18);
        event.addProperty("symbol", stockQuote.symbol);
        event.addProperty("status_id", String.valueOf(statusId));
        event.addProperty("type", String.valueOf(stockQuote.type));
        EventTracker.track(event);
    }

    /**
     * The recommendation card events (23, 24, 25) all carry the card id; the detail click also
     * sends whyText under "recommend_id".
     */
    public void closeRecommendCard(String statusId) {
        TrackEvent event = new TrackEvent(1600, 23);
        event.addProperty("card_id", statusId);
        EventTracker.track(event);
    }

    public void clickRecommendCardDetail(String statusId, String whyText, String type, int pos) {
        TrackEvent event = new TrackEvent(1600, 24);
        event.addProperty("card_id", statusId);
        event.addProperty("recommend_id", whyText);
        event.addProperty("card_type", type);
        event.addProperty("pos", String.valueOf(pos));
        EventTracker.track(event);
    }

    public void followRecommendUser(String identify, long userId, int pos) {
        TrackEvent event = new TrackEvent(1600, 25);
        event.addProperty("card_id", identify);
        event.addProperty("user_id", String.valueOf(userId));
        event.addProperty("pos", String.valueOf(pos));
        EventTracker.track(event);
    }


    /**
     * Values of the stored preference compared in the click handler; STATUS_TYPE_NEW is also its
     * default.
     */
    public static final String STATUS_TYPE_HOT = "热帖";
    public static final String STATUS_TYPE_NEW = "新帖";

    @Override
    public void onShow() {
        super.onShow();
        // Reset so the read time restarts only with the first scroll after this show.
        beginReadTs = 0;
    }

    @Override
    public void onHide() {
        super.onHide();
        // Nothing is reported if the page was hidden without any scroll.
        if (beginReadTs > 0) {
            TrackEvent event = new TrackEvent(1600, 134);
            event.addProperty("symbol", stockQuote.symbol);
            event.addProperty("tab_name", getTitle());
            event.addProperty("duration", String.valueOf(System.currentTimeMillis() - beginReadTs));

            EventTracker.track(event);
            beginReadTs = 0;
        }
    }
}
