/*
 * Shows a sortable, paged margin trading table for one exchange area and one type (financing or
 * securities), both read from the fragment arguments. The arguments build a list that maps column
 * indexes to sort fields. The view is a RefreshableScrollTable whose adapter is built on beanList,
 * and each load asks the HTTP client for one page using the current sort field, direction, page
 * number and page size. A header click flips or resets the direction, moves the sort field and
 * reloads from page one. Pull-to-refresh resets the page and load-more advances it. Hong Kong
 * areas without level-2 privilege get one 20-row page, no load-more and a tip footer.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.TrackingCodes;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.MarginTradingTableAdapter;
import com.sollenex.android.stock.adapter.MarginTradingTableAdapter2;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.MarginInfo;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 融资融券列表
 */

public class MarginTradingTableFragment extends BaseFragment {
    /**
     * Server-side sort field names, each tied to a table column index in columnOrderByEntryList.
     */
    private static final String FILED_NAME_SYMBOL = "symbol";
    private static final String FILED_CURRENT = "current";
    private static final String FILED_PERCENT = "percent";
    private static final String FILED_LONG_INITIAL_MARGIN = "long_initial_margin";
    private static final String FILED_LONG_MAINTENANCE_MARGIN = "long_maintenance_margin";
    private static final String FILED_OVERNIGHT_MARGIN = "overnight_margin";
    private static final String FILED_SHORT_MARGIN = "short_margin";
    private static final String FILED_SHORT_MAINTENANCE_MARGIN = "short_maintenance_margin";
    private static final String FILED_SHORT_OVERNIGHT_MARGIN = "short_overnight_margin";
    private static final String FILED_SHORT_FEE_RATE = "short_fee_rate";
    private static final String FILED_SHORT_AVAILABLE = "short_available";
    /**
     * Values expected in EXTRA_TYPE: financing picks MarginTradingTableAdapter2 and three margin
     * columns, and any other value picks MarginTradingTableAdapter and five short columns.
     */
    public static final String TYPE_FINANCING = "financing";
    public static final String TYPE_SECURITY = "securities";

    public static final String EXTRA_EXCHANGE_AREA = "EXTRA_EXCHANGE_AREA";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    private String exchangeAreaParam;
    private String typeParam;

    private RefreshableScrollTable scrollableTable;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Set while a request is in flight; refreshData and loadMore return early while it is true.
     */
    private boolean isLoading = false;
    /**
     * Keeps the Hong Kong tip footer from being set more than once, since addFooter runs after
     * every successful load.
     */
    private boolean haveAddHKFooter = false;


    private ScrollableTableAdapter adapter;
    private final String orderByDefault = FILED_PERCENT;
    private String orderBy = orderByDefault;
    private final String orderDefault = "desc";
    private String order = orderDefault;
    /**
     * One-based page number; page 1 means the result replaces the list instead of being appended
     * to it.
     */
    private int page = 1;
    private MarginTradingTableAdapter2 marginAdapter = null;
    private MarginTradingTableAdapter tradingAdapter = null;

    /**
     * Rows shown by the table and indexed by row clicks; it is passed to the adapter in initView
     * and filled or cleared by loadComplete.
     */
    private ArrayList<MarginInfo> beanList = new ArrayList<>();


    public static MarginTradingTableFragment newInstance(String exchangeArea, String type) {
        MarginTradingTableFragment fragment = new MarginTradingTableFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_EXCHANGE_AREA, exchangeArea);
        args.putString(EXTRA_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public MarginTradingTableFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // init runs before the view exists, so the parameters and column list are ready for
        // initView and the first load.
        init();
        // 挂载对应的view对象
        RefreshableScrollTable refreshableScrollTable = new RefreshableScrollTable(inflater.getContext());
        return refreshableScrollTable;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initView creates smartRefreshLayout, which initHKLv2Limit uses, and
        // onePageSize must be set before loadData sends it.
        initView();
        initHKLv2Limit();// 设置每页条数：港股且没有港股2级行情时每页显示20条
        loadData();
    }

    private void initHKLv2Limit() {
        if (isHkAndHaveNoLv2()) {
            // Hong Kong without level-2 privilege shows one page of 20 rows with load-more off;
            // all other cases page 60 rows at a time.
            onePageSize = 20;
            smartRefreshLayout.setEnableLoadMore(false);
        } else {
            onePageSize = 60;
        }
    }

    private ScrollableTable.OnHeaderClickListener headerClickListener = new ScrollableTable.OnHeaderClickListener() {
        @Override
        public void onClick(int position, View header) {
            // switchSortType must run before updateOrderBy because it compares the clicked column
            // with the previous sort field. Clicking column 2 while sorting by percent desc flips
            // to asc; clicking column 3 resets to desc, and then orderBy moves to column 3's
            // field.
            switchSortType(position);
            updateOrderBy(position);
            // A new sort always reloads from page 1, so loadComplete replaces the old rows.
            page = 1;
            loadData();
            // 通知列表视图排序发生改变
            if (adapter instanceof MarginTradingTableAdapter2) {
                // The column is derived from the orderBy just updated, and the adapter receives it
                // with the direction as its sort state.
                int sortColumn = getSelectColumnByOrderBy();
                ((MarginTradingTableAdapter2) adapter).setSortState(sortColumn, order);
            } else if (adapter instanceof MarginTradingTableAdapter) {
                int sortColumn = getSelectColumnByOrderBy();
                ((MarginTradingTableAdapter) adapter).setSortState(sortColumn, order);
            }

            // 进入loading状态
            scrollableTable.showLoading();
        }
    };

    /**
     * 根据orderBy参数获取当前排序的列
     */
    private int getSelectColumnByOrderBy() {
        for (Map.Entry<Integer, String> integerStringEntry : columnOrderByEntryList) {
            if (integerStringEntry.getValue().equals(orderBy)) {
                return integerStringEntry.getKey();
            }
        }
        // Column 1 is returned when orderBy matches no entry.
        return 1;
    }

    /**
     * 更细orderBy值
     */
    private void updateOrderBy(int selectColumn) {
        for (Map.Entry<Integer, String> integerStringEntry : columnOrderByEntryList) {
            // A column index that is not in the list leaves orderBy unchanged, for example column
            // 6 in the financing table.
            if (integerStringEntry.getKey() == selectColumn) {
                orderBy = integerStringEntry.getValue();
                break;
            }
        }
    }

    private ScrollableTable.OnRowClickListener rowClickListener = new ScrollableTable.OnRowClickListener() {
        @Override
        public void onClick(int position) {
            if (position >= beanList.size()) {
                return;
            }

            MarginInfo data = beanList.get(position);
            if (data != null) {
                Stock stock = new Stock(data.getName(), data.getSymbol());
                Intent intent = StockIntents.createStockIntent(getContext(), stock);
                intent.putExtra("extra_come_from_type", TrackingCodes.getSecondaryPageCode());
                startActivity(intent);
            }
            // The tracking event is sent even when the row holds null data.
            EventTracker.track(new TrackEvent(2802, 2));
        }
    };

    private OnRefreshLoadMoreListener onRefreshLoadMoreListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            loadMore();
        }

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            refreshData();
        }
    };

    /**
     * Pairs of column index and sort field, filled in init; both lookups scan the list in order
     * and use the first match.
     */
    private List<Map.Entry<Integer, String>> columnOrderByEntryList;

    /**
     * 修改排序条件的配置
     */
    public String switchSortType(int selectColumn) {
        // Only a repeat click on the current sort column toggles the direction; an unexpected
        // value in order falls back to desc.
        if (getSelectColumnByOrderBy() == selectColumn) {
            if ("desc".equals(order)) {
                order = "asc";
            } else if ("asc".equals(order)) {
                order = "desc";
            } else {
                order = orderDefault;
            }
        } else {
            order = orderDefault;
        }
        return order;
    }

    private int onePageSize;// 每页请求的条数


    private void init() {
        if (getArguments() != null) {
            exchangeAreaParam = getArguments().getString(EXTRA_EXCHANGE_AREA);
            typeParam = getArguments().getString(EXTRA_TYPE);
        }

        // Columns 0 to 2 are shared. Financing adds columns 3 to 5 and the other type adds columns
        // 3 to 7, matching the adapter chosen in initView.
        columnOrderByEntryList = new ArrayList<>();
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry(0, FILED_NAME_SYMBOL));
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry(1, FILED_CURRENT));
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry(2, FILED_PERCENT));
        if (TYPE_FINANCING.equals(typeParam)) {
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry(3, FILED_LONG_INITIAL_MARGIN));
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry(4, FILED_LONG_MAINTENANCE_MARGIN));
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry(5, FILED_OVERNIGHT_MARGIN));
        } else {
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry(3, FILED_SHORT_MARGIN));
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry(4, FILED_SHORT_MAINTENANCE_MARGIN));
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry(5, FILED_SHORT_OVERNIGHT_MARGIN));
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry(6, FILED_SHORT_FEE_RATE));
            columnOrderByEntryList.add(new AbstractMap.SimpleEntry(7, FILED_SHORT_AVAILABLE));
        }
    }

    private void initView() {
        scrollableTable = (RefreshableScrollTable) getView();
        scrollableTable.setHeaderClickListener(headerClickListener);
        scrollableTable.setRowClickListener(rowClickListener);

        // 初始化刷新组件
        smartRefreshLayout = scrollableTable.getSmartRefreshLayout();
        smartRefreshLayout.setOnRefreshLoadMoreListener(onRefreshLoadMoreListener);

        // 设置分隔符
        addListDivider();

        // 适配器对象
        if (TYPE_FINANCING.equals(typeParam)) {
            marginAdapter = new MarginTradingTableAdapter2(beanList, getSelectColumnByOrderBy(), order);
            adapter = marginAdapter;
        } else {
            tradingAdapter = new MarginTradingTableAdapter(beanList, getSelectColumnByOrderBy(), order);
            adapter = tradingAdapter;
        }
        scrollableTable.setTableAdapter(adapter);
    }

    private void addFooter() {
        // In this case load-more is switched off after each load, and the footer is set only once
        // per fragment.
        if (isHkAndHaveNoLv2()) {
            smartRefreshLayout.setEnableLoadMore(false);
            if (!haveAddHKFooter) {
                scrollableTable.setFooter(R.layout.hk_stock_meet_the_requirement_tip);
                haveAddHKFooter = true;
            }
        }
    }

    /**
     * 设置分隔符
     */
    private void addListDivider() {
        ShapeDrawable divider = new ShapeDrawable(new RectShape());
        // A rectangle one pixel high, tinted with the theme's toolbar line color, serves as the
        // row divider.
        divider.setIntrinsicHeight(1);
        divider.getPaint().setColor(DensityUtil.getAttrColor(R.attr.attr_toolbar_line_color, getContext()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(divider);
        scrollableTable.addItemDecoration(dividerItemDecoration);
    }

    private boolean isHkAndHaveNoLv2() {
        // The match ignores case, so both HK and hk count; the privilege is read on each call, not
        // cached.
        return "HK".equalsIgnoreCase(exchangeAreaParam) && !haveHKLevel2();
    }

    private boolean haveHKLevel2() {
        return PrivilegeManager.getInstance().isHkLv2Enabled();
    }

    private void loadMore() {
        if (isLoading) {
            return;
        }
        // The page is advanced before the request, and onError steps it back if the load fails, so
        // a retry asks for the same page.
        page += 1;
        loadData();
    }

    private void refreshData() {
        if (isLoading) {
            return;
        }
        page = 1;
        loadData();
    }

    /**
     * A refresh is inferred from the page number alone, so any load of page 1 counts as a refresh.
     */
    private boolean isRefresh() {
        return page == 1;
    }


    private void loadData() {
        isLoading = true;
        ApiSession.getHttpClient().getMarginTradingList(exchangeAreaParam, orderBy, order, page, onePageSize, typeParam,
                new HostBoundRequest<ArrayList<MarginInfo>>(this) {
                    @Override
                    public void onSuccess(ArrayList<MarginInfo> netBeanList) {
                        MarginTradingTableFragment.this.isLoading = false;
                        loadComplete(netBeanList);
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        MarginTradingTableFragment.this.isLoading = false;
                        // Only load-more failures roll the page back: a failure on page 3 returns
                        // to page 2, while a failed page 1 stays at 1.
                        if (!isRefresh()) {
                            page -= 1;
                        }
                        // Both indicators are finished because the failed request may have come
                        // from either gesture, and the empty view is recomputed from the rows kept
                        // from earlier loads.
                        smartRefreshLayout.finishRefresh();
                        smartRefreshLayout.finishLoadMore();
                        refreshEmptyView();
                        ToastUtil.showError(error, true);
                    }
                });
    }

    private void loadComplete(ArrayList<MarginInfo> netBeanList) {
        if (netBeanList == null) {
            return;
        }

        // Hong Kong without level 2 only replaces or appends rows, since load-more is already off
        // in that case.
        if (isHkAndHaveNoLv2()) {
            if (isRefresh()) {
                beanList.clear();
            }
            beanList.addAll(netBeanList);
        } else {
            if (isRefresh()) {
                // A refresh turns paging back on after an earlier empty page switched it off.
                smartRefreshLayout.setNoMoreData(false);
                smartRefreshLayout.setEnableLoadMore(true);
                beanList.clear();
            }
            // An empty page is taken as the end of the list and switches load-more off; a short
            // but non-empty page leaves it on until a later request comes back empty.
            if (netBeanList.isEmpty()) {  //到顶了，不能再上拉加载数据
                smartRefreshLayout.setNoMoreData(true);
                smartRefreshLayout.setEnableLoadMore(false);
            } else {
                beanList.addAll(netBeanList);
            }
        }

        refreshEmptyView();

        // notifyChange stops both indicators, redraws the table and then applies the Hong Kong
        // footer rules.
        notifyChange();
    }

    private void notifyChange() {
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
        scrollableTable.notifyDataChanged();

        addFooter();
    }

    private void refreshEmptyView() {
        // The empty view follows beanList, so a failed refresh still shows the earlier rows
        // instead of the empty view.
        boolean isEmpty = beanList.isEmpty();
        scrollableTable.showEmptyView(isEmpty);
    }
}
