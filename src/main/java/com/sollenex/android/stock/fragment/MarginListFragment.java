/*
 * Shows one exchange area's margin-financing list as a sortable table that scrolls sideways, with
 * its first column fixed. onViewCreated reads the area, builds the header and list in setUpView,
 * and asks for page one sorted descending by the third key. Header taps, pull-to-refresh and
 * load-more all go through requestData and share the pageIndex, orderBy and order fields. While
 * the fragment is both resumed and visible, a task re-requests every loaded row every five seconds
 * and swaps the result into mData. requestCompleted holds back load-more and the periodic refresh
 * until the previous response has arrived.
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
import com.sollenex.android.stock.adapter.NewMarginListAdapter;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.MarginInfo;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class MarginListFragment extends BaseFragment {

    /**
     * Sort directions sent to the server; makeSort flips between them when the same column is
     * tapped again.
     */
    public static final String ORDER_ASC = "asc";
    public static final String ORDER_DESC = "desc";

    /**
     * Argument key under which newInstance stores the exchange area; setUpView and requestData
     * compare the stored value with EXTRA_HK to apply the limits for users without HK level 2.
     */
    public static final String  EXTRA_TYPE       = "extra_type";
    public static final String  EXTRA_US         = "US";
    public static final String  EXTRA_HK         = "hk";
    public static final String  EXTRA_CN         = "CN";

    /**
     * Sort keys in header column order: initHeaderView tags the i-th header cell with element i,
     * so the default sort key filedKeys[2] belongs to the third column, which also receives the
     * initial arrow.
     */
    private String[] filedKeys  = new String[]{"symbol", "current", "percent", "long_initial_margin", "long_maintenance_margin", "overnight_margin"};
    private static final String FILED_NAME_SYMBOL        = "symbol";
    private static final String FILED_CURRENT            = "current";
    private static final String FILED_PERCENT            = "percent";
    private static final String FILED_LONG_INITIAL_MARGIN = "long_initial_margin";
    private static final String FILED_LONG_MAINTENANCE_MARGIN = "long_maintenance_margin";
    private static final String FILED_OVERNIGHT_MARGIN = "overnight_margin";

    private NewPortfolioListView mPullRefreshListView;
    private HorizontalPortfolioListView mListView;
    private NewMarginListAdapter mListAdapter;
    private String mExchangeArea;
    /**
     * Rows currently shown: replaced on page one or on a periodic refresh, appended to on later
     * pages.
     */
    private ArrayList<MarginInfo> mData = new ArrayList();
    private String       order;
    private String       orderBy;
    /**
     * 1-based number of the last page the user loaded; the periodic refresh also uses it to decide
     * how many rows to request.
     */
    private int          pageIndex        = 1;
    /**
     * Page and size actually sent by the latest requestData call; they differ from pageIndex for
     * periodic refreshes.
     */
    private int page;
    private int size;
    /**
     * Starts false and becomes true after a response that carries non-null data or after an error;
     * a null success body leaves it unchanged.
     */
    private boolean      requestCompleted = false;
    private SmartRefreshLayout smartRefreshLayout;
    private LinearLayout       stockField;
    private TextView name_tv;
    private View header;
    /**
     * Width in pixels of each scrollable column, set by initHeaderView and later used by setUpView
     * for the scroll limit.
     */
    private int                 width;

    /**
     * Handle of the five-second refresh task; subscribe replaces it and cancelSub unsubscribes it.
     */
    private Subscription                           updateMarginListSubscription = null;

    /**
     * The type string becomes the exchange area that onViewCreated reads back from the arguments.
     */
    public static MarginListFragment newInstance(String type) {
        MarginListFragment fragment = new MarginListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Instance field, so it outlives a recreated view and keeps the HK tip footer from being added
     * a second time.
     */
    private  boolean haveAddHKFooter = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hk_margin_list_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mExchangeArea = getArguments().getString(EXTRA_TYPE);
        }
        smartRefreshLayout = findViewById(R.id.smart_refresh_layout_new_margin_list);
        mPullRefreshListView = findViewById(R.id.new_margin_list_view);
        // Default sort is the third key, descending; setUpView relies on order already being set
        // when it draws the header arrow.
        orderBy = filedKeys[2];
        order = ORDER_DESC;
        // setUpView must run before the first request because the success callback uses
        // mListAdapter and smartRefreshLayout.
        setUpView();
        requestData(orderBy, order, false);
    }

    private void setUpView() {
        ListView refreshableView = mPullRefreshListView.getRefreshableView();
        refreshableView.setClipToPadding(false);
        refreshableView.setSelector(ResourceUtils.getThemeDrawable(R.attr.attr_listview_selector, getActivity().getTheme()));
        refreshableView.setDivider(null);
        // The list's own pull gesture is turned off; smartRefreshLayout handles both refresh and
        // load-more.
        mPullRefreshListView.setPullToRefreshEnabled(false);
        // 下滑下啦刷新部分
        smartRefreshLayout.setOnRefreshListener((RefreshLayout refreshLayout) -> {
            // Going back to page one makes onSuccess replace mData instead of appending to it.
            pageIndex = 1;
            requestData(orderBy, order, false);
        });

        smartRefreshLayout.setOnLoadMoreListener((RefreshLayout refreshLayout) -> {
            // 上滑加载更多
            if (requestCompleted) {
                pageIndex++;
                requestCompleted = false;
                requestData(orderBy, order, false);
            }
        });
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Leaves a 50 dp gap below the table.
        layoutParams.setMargins(0, 0, 0, (int) DensityUtil.dpToPx(50));
        layout.setLayoutParams(layoutParams);

        header = LayoutInflater.from(getContext()).inflate(R.layout.new_margin_list_head, null);
        header.setVisibility(View.VISIBLE);
        stockField = header.findViewById(R.id.head);
        if (ThemeManager.getInstance().isNightMode()) {
            header.setBackgroundResource(R.drawable.horizontal_list_row_underline_bg_night);
        } else {
            header.setBackgroundResource(R.drawable.horizontal_list_row_underline_bg_day);
        }
        initHeaderView(header);
        layout.addView(header);

        mListView = new HorizontalPortfolioListView(getContext());
        // remove divider
        mListView.setDivider(null);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.contentLayout  = stockField;
        if (mListView.getParent() != null) {
            ((ViewGroup) mListView.getParent()).removeView(mListView);
        }
        layout.addView(mListView, -1, -1);
        mListView.bindContentTouch();
        mPullRefreshListView.addView(layout);

        if (mListAdapter == null) {
            mListAdapter = new NewMarginListAdapter(getContext());
        }
        mListView.setAdapter(mListAdapter);
        mListView.setFixedFirstColumnWidth((int) DensityUtil.dpToPx(142));
        // width must already be computed, which initHeaderView does above at the header step;
        // otherwise the limit would be 0. For example, on a 1080 px screen at density 3, width is
        // (1080 - 426) / 2 = 327 and the limit is 1635 px, the span of five columns.
        mListView.setScrollLimitedWidth(width * 5);
        mListView.setOnHorizontalScrollChangedListener(new HorizontalPortfolioListView.OnHorizontalScrollChangedListener() {
            @Override
            public void onScrollChanged(int horizontalOffset) {
                mListAdapter.setScrollPosition(horizontalOffset);
            }
        });

        View hkTipView = LayoutInflater.from(getContext()).inflate(R.layout.hk_stock_meet_the_requirement_tip,  mListView, false);
        smartRefreshLayout.setEnableLoadMore(true);
        // HK users without level 2 lose load-more and get a tip footer instead; requestData also
        // keeps their periodic refresh to 20 rows.
        if(!haveHKLevel2() && TextUtils.equals(mExchangeArea, EXTRA_HK)) {
            smartRefreshLayout.setEnableLoadMore(false);
            if (!haveAddHKFooter){
                mListView.addFooterView(hkTipView);
                haveAddHKFooter = true;
            }
        }
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstVisibleItemView = view.getChildAt(firstVisibleItem);
                // Pull-to-refresh is allowed only when the first item is at the top of the list,
                // so pulling down in the middle of the list scrolls instead of refreshing.
                if (firstVisibleItem == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop
                      () == 0)) {
                    //第一个item出现在ListView顶部
                    smartRefreshLayout.setEnableRefresh(true);
                } else {
                    //第一个item不在ListView顶部
                    smartRefreshLayout.setEnableRefresh(false);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions at or beyond the adapter count belong to the footer tip, as does any
                // tap while the adapter is empty; these clicks open nothing.
                boolean isFooterClick = mListAdapter.getCount() == 0 | i >= mListAdapter.getCount();
                if (isFooterClick) {
                    return;
                }
                MarginInfo marginInfo = (MarginInfo) mListAdapter.getItem(i);
                if (marginInfo != null) {
                    Stock stock = new Stock(marginInfo.getName(), marginInfo.getSymbol());
                    Intent intent = StockIntents.createStockIntent(getContext(), stock);
                    intent.putExtra("extra_come_from_type", TrackingCodes.getSecondaryPageCode());
                    startActivity(intent);
                }
                // Recorded for every row tap that is not a footer tap, even when the row item is
                // null.
                EventTracker.track(new TrackEvent(2802, 2));
            }
        });
    }


    private void initHeaderView(View layout) {
        // 设置 宽度
        width = (int) ((DensityUtil.getScreenWidth(getContext()) - DensityUtil.dpToPx(142)) / 2);
        LinearLayout contentLayout1 = (LinearLayout) layout.findViewById(R.id.item1_ll);
        LinearLayout contentLayout2 = (LinearLayout) layout.findViewById(R.id.item2_ll);
        LinearLayout contentLayout3 = (LinearLayout) layout.findViewById(R.id.item3_ll);
        LinearLayout contentLayout4 = (LinearLayout) layout.findViewById(R.id.item4_ll);
        LinearLayout contentLayout5 = (LinearLayout) layout.findViewById(R.id.item5_ll);
        LinearLayout contentLayout6 = (LinearLayout) layout.findViewById(R.id.item6_ll);

        // 点击顶部 变更排序
        contentLayout1.setTag(filedKeys[0]);
        contentLayout2.setTag(filedKeys[1]);
        contentLayout3.setTag(filedKeys[2]);
        contentLayout4.setTag(filedKeys[3]);
        contentLayout5.setTag(filedKeys[4]);
        contentLayout6.setTag(filedKeys[5]);

        name_tv = (TextView) layout.findViewById(R.id.item1);
        TextView contentView2 = (TextView) layout.findViewById(R.id.item2);
        TextView contentView3 = (TextView) layout.findViewById(R.id.item3);
        TextView contentView4 = (TextView) layout.findViewById(R.id.item4);
        TextView contentView5 = (TextView) layout.findViewById(R.id.item5);
        TextView contentView6 = (TextView) layout.findViewById(R.id.item6);

        // Only columns two to six get the computed width; the first column keeps the layout's own
        // size.
        contentLayout2.getLayoutParams().width = width;
        contentLayout3.getLayoutParams().width = width;
        contentLayout4.getLayoutParams().width = width;
        contentLayout5.getLayoutParams().width = width;
        contentLayout6.getLayoutParams().width = width;


        // 设置点击事件
        setClickListener(contentLayout1, name_tv);
        setClickListener(contentLayout2, contentView2);
        setClickListener(contentLayout3, contentView3);
        setClickListener(contentLayout4, contentView4);
        setClickListener(contentLayout5, contentView5);
        setClickListener(contentLayout6, contentView6);
        // Marks the third column, which matches the default orderBy set in onViewCreated.
        setSortIcon(order, contentView3);
    }

    /**
     * 设置头部点击事件
     *
     * @param contentLayout
     * @param textView
     */
    private void setClickListener(View contentLayout, TextView textView) {
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeSort(v, textView);
            }
        });
    }

    private void makeSort(View v, TextView textView) {
        // The tag is the sort key initHeaderView attached to this cell.
        String key = v.getTag().toString();
        // Tapping the sorted column flips its direction, and tapping another column starts it
        // descending. For example, with percent sorted desc, tapping current gives current desc,
        // and tapping current again gives current asc.
        if (TextUtils.equals(orderBy, key)) {
            order = ORDER_ASC.equals(order) ? ORDER_DESC : ORDER_ASC;
        } else {
            order = ORDER_DESC;
        }
        orderBy = key;
        setSortIcon(order, textView);
        // A new sort restarts paging, so the response replaces the list instead of appending.
        pageIndex = 1;
        requestData(orderBy, order, false);
    }

    private boolean haveHKLevel2(){
       return PrivilegeManager.getInstance().isHkLv2Enabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh task runs only while the fragment is both resumed and visible; onResume and
        // setUserVisibleHint each check the other condition.
        if (isVisibleToUser) {
            subscribe();
        } else {
            cancelSub();
        }
    }

    private boolean isVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        isVisibleToUser = visible;
        if (isResumed()) { if (visible) subscribe(); else cancelSub(); }
    }

    public void subscribe() {
        // Cancelling first keeps repeated calls from stacking several timers.
        cancelSub();
        // Runs on the io worker immediately and then every five seconds; a tick is skipped while a
        // request is still pending.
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
        if (updateMarginListSubscription != null) {
            updateMarginListSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelSub();
    }

    private void requestData(String orderBy, String order, boolean isSubscribeUpdate) {
        // A periodic refresh reloads from page one everything loaded so far: with pageIndex 3 it
        // asks for 60 rows. HK users without level 2 get only 20.
        if(isSubscribeUpdate) {
            page = 1;
            if(!haveHKLevel2() && TextUtils.equals(mExchangeArea, EXTRA_HK)){
                size = 20;
            } else {
                size = pageIndex * 20;
            }
        } else {
            // User-driven loads fetch a single 20-row page.
            page = pageIndex;
            size = 20;
        }
        ApiSession.getHttpClient().fetchMarginList(mExchangeArea, orderBy, order, page, size, "financing",
              new HostBoundRequest<ArrayList<MarginInfo>>(this) {
                @Override
                public void onSuccess(ArrayList<MarginInfo> data) {
                    // Returns before setting requestCompleted and without ending the refresh or
                    // load-more animation.
                    if (data  == null) {
                        return;
                    }

                    if (isSubscribeUpdate) {
                        // For HK users without level 2, the first 20 rows come from the server and
                        // any rows beyond 20 already shown are kept. For example, 25 shown rows
                        // become 20 new rows followed by old rows 21 to 25.
                        if(!haveHKLevel2() && TextUtils.equals(mExchangeArea, EXTRA_HK)) {
                            ArrayList<MarginInfo> newHKMarginList = new ArrayList<>();
                            List<MarginInfo> morePermissionDataList = null;
                            if (mData != null && mData.size() > 20) {
                                // subList is a view of the old list; its rows are copied into
                                // newHKMarginList before mData is replaced.
                                morePermissionDataList = mData.subList(20, mData.size());
                            }
                            newHKMarginList.addAll(data);
                            if (morePermissionDataList != null && morePermissionDataList.size() > 0) {
                                newHKMarginList.addAll(morePermissionDataList);
                            }
                            mData = newHKMarginList;
                        } else {
                            mData = data;
                        }
                        mListAdapter.setItems(mData);
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        // Page one replaces the data and ends the refresh animation; later pages
                        // mark delayed-type rows and are appended to the list.
                        if (pageIndex == 1) {
                            mData = data;
                            smartRefreshLayout.finishRefresh();
                        } else {
                            for (MarginInfo item : data) {
                                // The delay flag is set only on rows from appended pages, not on
                                // page one or on periodic refreshes.
                                if (PriceFormatter.isDelayedType(item.getType())) {
                                    item.setDelay(true);
                                }
                            }
                            mData.addAll(data);
                            smartRefreshLayout.finishLoadMore();
                        }
                        mListAdapter.setItems(mData);
                        mListAdapter.notifyDataSetChanged();
                    }
                    requestCompleted = true;
                }

                @Override
                public void onError(SNBFClientException error) {
                    ToastUtil.showException(error, true);
                    // A failed user-driven load ends its animation; a failed page is asked for
                    // again on the next load-more.
                    if (!isSubscribeUpdate) {
                        if (pageIndex == 1) {
                            smartRefreshLayout.finishRefresh();
                        } else {
                            pageIndex -= 1;
                            smartRefreshLayout.finishLoadMore();
                        }
                    }
                    // Errors also reopen the gate, so load-more and the periodic refresh keep
                    // working after a failure.
                    requestCompleted = true;
                }
              });

    }

    /**
     * 设置排序 Icon
     *
     * @param order
     * @param view
     */
    private void setSortIcon(String order, TextView view) {
        // Every header arrow is reset to the unsorted state before the active column gets its up
        // or down icon.
        cancelSort();
        Drawable drawable;
        if (ORDER_ASC.equals(order)) {
            drawable = ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_up, getActivity());
        } else {
            drawable = ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_down, getActivity());
        }
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * 取消排序 Icon
     */
    private void cancelSort() {
        // The loop expects each child of stockField to be a LinearLayout whose first child is a
        // TextView; any other child layout would throw a ClassCastException.
        name_tv.setCompoundDrawablePadding(5);
        name_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_default, getActivity()), null);
        if (stockField != null) {
            for (int i = 0; i < stockField.getChildCount(); i++) {
                Drawable drawable = getResources().getDrawable(R.drawable.arrow_no_sort_new);
                // setCompoundDrawables draws nothing for a drawable without bounds, unlike
                // setCompoundDrawablesWithIntrinsicBounds, so the bounds are set explicitly here.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                      drawable.getMinimumHeight());
                ((TextView) ((LinearLayout) stockField.getChildAt(i)).getChildAt(0)).setCompoundDrawables(null, null, drawable, null);
                ((TextView) ((LinearLayout) stockField.getChildAt(i)).getChildAt(0)).setCompoundDrawablePadding((int) DensityUtil.dpToPx(getContext(), 1));
            }
        }
    }
}
