/*
 * Shows a sortable, horizontally scrollable list of margin entries for one exchange area, fetched
 * page by page from the HTTP client and refreshed every five seconds while visible. onViewCreated
 * reads the area argument, builds the header and list in setUpView, then makes the first request
 * sorted by percent descending. Header taps go through makeSort, and pull-to-refresh and load-more
 * adjust pageIndex; all of them call requestData, whose response replaces or extends mData and
 * hands it to the adapter. The requestCompleted flag, set by every response or error, lets a
 * load-more ask for a new page only after the previous request has answered, and keeps polling
 * from requesting before the first answer. For the hk area without the privilege reported by
 * PrivilegeManager, load-more is off, a tip footer is shown and polling refreshes only the first
 * twenty rows.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.TrackingCodes;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.widget.HorizontalPortfolioListView;
import com.sollenex.android.common.widget.NewPortfolioListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.NewTradeListAdapter;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.MarginInfo;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * Sort, paging and polling state live in fields shared by the listeners built in setUpView and the
 * callbacks in requestData.
 */
public class TradingListFragment extends BaseFragment {

    public static final String EXTRA_TYPE = "extra_type";
    public static final String ORDER_ASC = "asc";
    public static final String ORDER_DESC = "desc";
    private NewPortfolioListView mPullRefreshListView;
    private HorizontalPortfolioListView mListView;
    private NewTradeListAdapter mListAdapter;
    /**
     * Sort keys sent as the order-by field; index i becomes the tag of header column i+1 in
     * initHeaderView, so this order must match the header layout. Using the constants declared
     * below here is legal because they are compile-time constants.
     */
    private String[] filedKeys = {FILED_NAME_SYMBOL, FILED_CURRENT, FILED_PERCENT, FILED_SHORT_MARGIN, FILED_SHORT_MAINTENANCE_MARGIN, FILED_SHORT_OVERNIGHT_MARGIN, FILED_SHORT_FEE_RATE, FILED_SHORT_AVAILABLE};
    private static final String FILED_NAME_SYMBOL = "symbol";
    private static final String FILED_CURRENT = "current";
    private static final String FILED_PERCENT = "percent";
    private static final String FILED_SHORT_MARGIN = "short_margin";
    private static final String FILED_SHORT_MAINTENANCE_MARGIN = "short_maintenance_margin";
    private static final String FILED_SHORT_OVERNIGHT_MARGIN = "short_overnight_margin";
    private static final String FILED_SHORT_FEE_RATE = "short_fee_rate";
    private static final String FILED_SHORT_AVAILABLE = "short_available";

    /**
     * Pixel width of each of the seven scrollable columns, set in initHeaderView before setUpView
     * uses it for the scroll limit.
     */
    private int width;

    private ArrayList<MarginInfo> mData = new ArrayList<>();
    private String mExchangeArea;
    private LinearLayout stockField;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * 1-based page of the last user-driven load; silent refreshes use it to decide how many rows
     * to re-fetch.
     */
    private int pageIndex = 1;
    /**
     * False until the first response or error, and again from the moment a load-more is issued
     * until it answers.
     */
    private boolean requestCompleted = false;
    private Subscription updateMarginListSubscription = null;

    private boolean isVisibleToUser;
    private boolean haveAddHKFooter = false;
    public static final String EXTRA_CN = "CN";
    public static final String EXTRA_HK = "hk";
    public static final String EXTRA_US = "US";
    private View header;
    private String orderBy;
    private String order;
    /**
     * Page and size of the most recent request, recomputed by requestData on each call.
     */
    private int page;
    private int size;
    private TextView name_tv;

    /**
     * The area is kept in the arguments so onViewCreated can read it back; comparing it with
     * EXTRA_HK decides the restricted mode.
     */
    public static TradingListFragment newInstance(String exchangeArea) {
        TradingListFragment fragment = new TradingListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TYPE, exchangeArea);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hk_trade_list_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mExchangeArea = getArguments().getString(EXTRA_TYPE);
        }
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout_new_trade_list);
        mPullRefreshListView = (NewPortfolioListView) findViewById(R.id.new_trade_list_view);

        // Default sort is the percent key, descending, matching the down icon that initHeaderView
        // puts on the percent column.
        orderBy = filedKeys[2];
        order = ORDER_DESC;
        setUpView();
        requestData(orderBy, order, false);
    }

    private void setUpView() {

        ListView refreshableView = (ListView) mPullRefreshListView.getRefreshableView();

        refreshableView.setClipToPadding(false);
        refreshableView.setSelector(ResourceUtils.getThemeDrawable(R.attr.attr_listview_selector, getActivity().getTheme()));
        refreshableView.setDivider(null);
        // The inner pull list has its own refresh turned off so that SmartRefreshLayout alone
        // handles refresh and load-more gestures.
        mPullRefreshListView.setPullToRefreshEnabled(false);

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page one makes the response replace mData instead of being
                // appended.
                pageIndex = 1;
                requestData(orderBy, order, false);

            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Ignored while a request is still out, so pages are requested one at a time.
                if (requestCompleted) {
                    pageIndex += 1;
                    requestCompleted = false;
                    requestData(orderBy, order, false);
                }
            }
        });

        //header

        LinearLayout mainLayout = new LinearLayout(getContext());
        // Stacks the header above the horizontally scrolling list, leaving 50dp below them.
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams_main = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams_main.setMargins(0, 0, 0, (int) DensityUtil.dpToPx(50));
        mainLayout.setLayoutParams(layoutParams_main);

        header = LayoutInflater.from(getContext()).inflate(R.layout.new_trade_list_head, null);
        header.setVisibility(View.VISIBLE);
        stockField = (LinearLayout) header.findViewById(R.id.head);
        if (ThemeManager.getInstance().isNightTheme()) {
            header.setBackgroundResource(R.drawable.horizontal_list_row_underline_bg_night);
        } else {
            header.setBackgroundResource(R.drawable.horizontal_list_row_underline_bg_day);
        }
        initHeaderView(header);

        mainLayout.addView(header);

        mListView = new HorizontalPortfolioListView(this.getContext());
        mListView.setDivider(null);
        mListView.setVerticalScrollBarEnabled(false);

        mListView.contentLayout = stockField;
        if (mListView.getParent() != null) {
            ((ViewGroup) mListView.getParent()).removeView(mListView);
        }
        mainLayout.addView(mListView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mListView.bindContentTouch();

        mPullRefreshListView.addView(mainLayout);
        if (mListAdapter == null) {
            mListAdapter = new NewTradeListAdapter(getContext());
        }
        mListView.setAdapter(mListAdapter);
        // The 142dp fixed first column matches the 142dp subtracted in initHeaderView, and the
        // limit of width times seven covers the seven scrollable columns; with width 327px the
        // limit is 2289px.
        mListView.setFixedFirstColumnWidth((int) DensityUtil.dpToPx(142));
        mListView.setScrollLimitedWidth(width * 7);
        mListView.setOnHorizontalScrollChangedListener(new HorizontalPortfolioListView.OnHorizontalScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollX) {
                // Passes every horizontal offset to the adapter, which receives the header's
                // scroll position through this call.
                mListAdapter.setScrollPosition(scrollX);
            }
        });

        //香港权限控制

        View footView = LayoutInflater.from(this.getContext()).inflate(R.layout.hk_stock_meet_the_requirement_tip, mListView, false);
        // Load-more starts enabled and is switched off only for the hk area without the privilege,
        // where the tip footer is added at most once per fragment instance.
        smartRefreshLayout.setEnableLoadMore(true);
        if (!haveHKLevel2() && TextUtils.equals(mExchangeArea, EXTRA_HK)) {
            smartRefreshLayout.setEnableLoadMore(false);
            if (!haveAddHKFooter) {
                mListView.addFooterView(footView);
                haveAddHKFooter = true;
            }
        }

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                View firstChild = view.getChildAt(firstVisibleItem);
                // Pull-to-refresh is allowed only while the list sits at its very top, so a
                // downward drag mid-list scrolls instead of refreshing.
                boolean firstItemReached = firstVisibleItem == 0 && (firstChild == null || firstChild.getTop() == 0);
                if (firstItemReached) {
                    smartRefreshLayout.setEnableRefresh(true);
                } else {
                    smartRefreshLayout.setEnableRefresh(false);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewTradeListAdapter adapter = mListAdapter;
                // Clicks at or past the adapter's count, such as on the footer tip row, do
                // nothing.
                if ((adapter.getCount() == 0) | (position >= adapter.getCount())) {
                    return;
                }
                MarginInfo item = ((MarginInfo) mListAdapter.getItem(position));
                if (item != null) {
                    MarginInfo margin = item;

                    // Opens the stock screen for the row's name and symbol, tagging the intent
                    // with the secondary page code.
                    Stock stock = new Stock(margin.getName(), margin.getSymbol());
                    Intent intent = StockIntents.createStockIntent(getContext(), stock);
                    intent.putExtra("extra_come_from_type", TrackingCodes.getSecondaryPageCode());
                    startActivity(intent);
                }
                // Tracked for every click that passes the count check, even when the item is null.
                EventTracker.track(new TrackEvent(2802, 2));
            }
        });
    }

    private void initHeaderView(View header) {
        // Splits the screen width left of the 142dp fixed column into two equal columns; for a
        // 1080px screen where 142dp is 426px, width is (1080 - 426) / 2 = 327px.
        width = (int) ((DensityUtil.getScreenWidth(this.getContext()) - DensityUtil.dpToPx(142)) / 2f);

        LinearLayout item1_ll = (LinearLayout) header.findViewById(R.id.item1_ll);
        LinearLayout item2_ll = (LinearLayout) header.findViewById(R.id.item2_ll);
        LinearLayout item3_ll = (LinearLayout) header.findViewById(R.id.item3_ll);
        LinearLayout item4_ll = (LinearLayout) header.findViewById(R.id.item4_ll);
        LinearLayout item5_ll = (LinearLayout) header.findViewById(R.id.item5_ll);
        LinearLayout item6_ll = (LinearLayout) header.findViewById(R.id.item6_ll);
        LinearLayout item7_ll = (LinearLayout) header.findViewById(R.id.item7_ll);
        LinearLayout item8_ll = (LinearLayout) header.findViewById(R.id.item8_ll);

        item1_ll.setTag(filedKeys[0]);
        item2_ll.setTag(filedKeys[1]);
        item3_ll.setTag(filedKeys[2]);
        item4_ll.setTag(filedKeys[3]);
        item5_ll.setTag(filedKeys[4]);
        item6_ll.setTag(filedKeys[5]);
        item7_ll.setTag(filedKeys[6]);
        item8_ll.setTag(filedKeys[7]);

        name_tv = (TextView) header.findViewById(R.id.item1);
        TextView current_tv = (TextView) header.findViewById(R.id.item2);
        TextView percent_tv = (TextView) header.findViewById(R.id.item3);
        TextView marginBuy_tv = (TextView) header.findViewById(R.id.item4);
        TextView marginRetained_tv = (TextView) header.findViewById(R.id.item5);
        TextView marginIntraday_tv = (TextView) header.findViewById(R.id.item6);
        TextView marginFee_tv = (TextView) header.findViewById(R.id.item7);
        TextView marginIssuance_tv = (TextView) header.findViewById(R.id.item8);

        item2_ll.getLayoutParams().width = width;
        item3_ll.getLayoutParams().width = width;
        item4_ll.getLayoutParams().width = width;
        item5_ll.getLayoutParams().width = width;
        item6_ll.getLayoutParams().width = width;
        item7_ll.getLayoutParams().width = width;
        item8_ll.getLayoutParams().width = width;

        // Each column sorts by the key stored in its tag and shows its arrow on its own TextView.
        setClickListener(item1_ll, name_tv);
        setClickListener(item2_ll, current_tv);
        setClickListener(item3_ll, percent_tv);
        setClickListener(item4_ll, marginBuy_tv);
        setClickListener(item5_ll, marginRetained_tv);
        setClickListener(item6_ll, marginIntraday_tv);
        setClickListener(item7_ll, marginFee_tv);
        setClickListener(item8_ll, marginIssuance_tv);
        // Must run after name_tv is assigned, because cancelSort uses it.
        setSortIcon(order, percent_tv);
    }

    private void setClickListener(View view, TextView text) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeSort(view, text);
            }
        });
    }

    private void makeSort(View tag, TextView text) {
        String name = tag.getTag().toString();
        // Tapping the current column flips its direction, for example percent desc becomes asc;
        // tapping another column always starts with desc.
        if (TextUtils.equals(orderBy, name)) {
            order = ORDER_ASC.equals(order) ? ORDER_DESC : ORDER_ASC;
        } else {
            order = ORDER_DESC;
        }
        orderBy = name;
        setSortIcon(order, text);
        // A new sort restarts at page one so the reordered result replaces the list.
        pageIndex = 1;
        requestData(orderBy, order, false);
    }

    private boolean haveHKLevel2() {
        return PrivilegeManager.getInstance().isHkLv2Enabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling runs only when the fragment is both resumed and marked visible.
        // While resumed, setUserVisibleHint starts or stops polling as the flag changes.
        if (isVisibleToUser) {
            subscribe();
        } else {
            cancelSub();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isResumed()) { if (isVisibleToUser) subscribe(); else cancelSub(); }
    }

    public void subscribe() {
        // Cancelling first keeps at most one polling task from this fragment.
        cancelSub();
        // Ticks at once and then every five seconds on the io worker; each tick does nothing until
        // requestCompleted is true.
        updateMarginListSubscription = ThreadUtils.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                if (requestCompleted) {
                    requestData(orderBy, order, true);
                }
            }
        }, 0, 5, TimeUnit.SECONDS);

    }

    public void cancelSub() {
        // The field is not cleared, so a later subscribe just unsubscribes the old task again
        // before scheduling a new one.
        if (updateMarginListSubscription != null)
            updateMarginListSubscription.unsubscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelSub();
    }

    private void requestData(String filed, String order, final boolean isSilent) {
        // A silent poll re-fetches everything loaded so far in one page; with pageIndex 3 it asks
        // for page 1 with size 60, while a user load of the same page asks for page 3 with size
        // 20.
        if (isSilent) {
            page = 1;
            if (haveHKLevel2() || !TextUtils.equals(mExchangeArea, EXTRA_HK)) {
                size = pageIndex * 20;
            } else {
                // In the restricted hk mode only the first twenty rows are re-fetched, and the
                // response handler keeps the rest.
                size = 20;
            }
        } else {
            page = pageIndex;
            size = 20;
        }
        ApiSession.getHttpClient().getMarginList(mExchangeArea, filed, order, page, size, "securities", new HostBoundRequest<ArrayList<MarginInfo>>(this) {
            @Override
            public void onResponse(@Nullable ArrayList<MarginInfo> result) {
                // A null result returns before requestCompleted is set and without finishing the
                // refresh or load-more animation.
                if (result == null)
                    return;
                for (MarginInfo r : result) {
                    // Items whose type PriceFormatter reports as delayed get their delay flag set
                    // before the adapter sees them.
                    if (PriceFormatter.isDelayedType(r.getType())) {
                        r.setDelay(true);
                    }
                }
                if (isSilent) {
                    // Replaces the first twenty rows with the fresh twenty and keeps any rows
                    // after index 20; with 35 rows held, the result is 20 new plus the old rows 20
                    // to 34.
                    if (!haveHKLevel2() && TextUtils.equals(mExchangeArea, EXTRA_HK)) {
                        ArrayList<MarginInfo> data = new ArrayList<>();
                        List<MarginInfo> list = null;
                        if (mData != null && mData.size() > 20) {
                            list = mData.subList(20, mData.size());
                        }
                        data.addAll(result);
                        if (list != null && list.size() > 0) {
                            data.addAll(list);
                        }
                        mData = data;
                    } else {
                        mData = result;
                    }
                    mListAdapter.setItems(mData);
                    mListAdapter.notifyDataSetChanged();
                } else {
                    // Page one replaces the data and ends the refresh animation; later pages are
                    // appended and end the load-more animation.
                    if (pageIndex == 1) {
                        mData = result;
                        smartRefreshLayout.finishRefresh();
                    } else {
                        mData.addAll(result);
                        smartRefreshLayout.finishLoadMore();
                    }
                    mListAdapter.setItems(mData);
                    mListAdapter.notifyDataSetChanged();
                }
                requestCompleted = true;
            }

            @Override
            public void onErrorResponse(@NonNull SNBFClientException exception) {
                // Errors are shown for silent polls too, so a failing network reports every five
                // seconds while visible.
                ToastUtil.showError(exception, true);
                // A failed user-driven load ends its animation; a failed page is asked for again on
                // the next load-more.
                if (!isSilent) {
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                        // Stepping back lets the next load-more ask for the same page again.
                        pageIndex -= 1;
                        smartRefreshLayout.finishLoadMore();
                    }
                }
                requestCompleted = true;
            }
        });
    }

    private void setSortIcon(String sort, TextView text) {
        // Clearing every column first leaves the chosen column as the only one with a direction
        // arrow.
        cancelSort();
        boolean isAsc = ORDER_ASC.equals(sort);
        Drawable drawable = ResourceUtils.getDrawableFromTheme(isAsc ? R.attr.attr_icon_sort_up : R.attr.attr_icon_sort_down, getActivity());
        text.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

    }

    private void cancelSort() {
        // Padding here is 5 raw pixels, while the other columns get 1dp below.
        name_tv.setCompoundDrawablePadding(5);
        name_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_default, getActivity()), null);
        if (stockField != null) {
            for (int i = 0; i < stockField.getChildCount(); i++) {
                Drawable drawable = getResources().getDrawable(R.drawable.arrow_no_sort_new);
                // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
                // minimum size first; the WithIntrinsicBounds variant used elsewhere does this
                // itself.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                ((TextView) ((LinearLayout) stockField.getChildAt(i)).getChildAt(0)).setCompoundDrawables(null,
                        null, drawable, null);
                ((TextView) ((LinearLayout) stockField.getChildAt(i)).getChildAt(0)).setCompoundDrawablePadding((int) DensityUtil.dpToPixels(getContext(), 1));
            }
        }
    }

}
