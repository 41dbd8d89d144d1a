/*
 * Shows a paged, sortable table of company earnings reports, filtered by exchange and report date,
 * loading sixty rows per request from the shared HTTP client. onCreate builds the filter and
 * column tables and the adapter over beanList, and onViewCreated then wires the table and filters
 * and issues the first load. Filter changes, header sorts and pull-to-refresh all go through
 * refreshData, which resets to page one, while load-more increments page instead. Each response is
 * handled by loadComplete, which replaces or appends rows and rebuilds the date options; the empty
 * view and the refresh or load-more indicator are then finished according to whether page is one.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.FinancialTableAdapter;
import com.sollenex.android.stock.model.CompanyReportBean;
import com.sollenex.android.stock.model.CompanyReportDetailBean;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.view.OptionPopupWindow;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fields such as the filters, orderBy, order and page together form the query for every request.
 * beanList is one list shared by the adapter, the row click handler and the loader, so it is
 * changed in place and never reassigned.
 */
public class CompanyReportFormalFragment extends BaseFragment {
    private static final String REPORT_PARAM_KEY = "REPORT_PARAM_KEY";

    /**
     * Passed as the first query argument; the row click handler also compares it with "express"
     * and "announce" to pick the event tab.
     */
    private String reportParam;

    private FinancialTableAdapter adapter;
    private SmartRefreshLayout smartRefreshLayout;
    private RefreshableScrollTable scrollableTable;
    private TextView uiFilterExchange;
    private TextView uiFilterDate;

    /**
     * Stays zero until the runnable posted in initView has run after layout; it is passed to both
     * popups.
     */
    private int maskHeight;
    /**
     * Key is the exchange value sent in the query, value is the label shown in the popup.
     */
    private List<Map.Entry<String, String>> exchangeEntryList;
    /**
     * Maps table column numbers 1 to 8 to the order-by field names; lookups in both directions
     * scan this list.
     */
    private List<Map.Entry<Integer, String>> columnOrderByEntryList;
    /**
     * Filled from server responses with key as the display name and value as the query value, the
     * reverse of exchangeEntryList. It is empty until the first response arrives, so the date
     * popup has no options before then.
     */
    private List<Map.Entry<String, String>> reportDateEntryList;
    private List<CompanyReportDetailBean> beanList;


    /**
     * The defaults give the first request report_date in descending order, which matches column 1
     * in the adapter.
     */
    private final String orderByDefault = "report_date";
    private String orderBy = orderByDefault;
    private final String orderDefault = "desc";
    private String order = orderDefault;
    /**
     * One-based; isRefresh treats page 1 as a full reload and any higher page as load-more.
     */
    private int page = 1;
    private final int ONE_PAGE_SIZE = 60;
    private String exchangeParam = "sh_sz";
    /**
     * An empty value means no date has been chosen, and the date filter is then drawn in its
     * default style.
     */
    private String reportDateParam = "";

    /**
     * Use this factory, because init reads the report parameter from the arguments bundle it sets.
     */
    public static CompanyReportFormalFragment newInstance(String reportParam) {
        CompanyReportFormalFragment fragment = new CompanyReportFormalFragment();
        Bundle bundle = new Bundle();
        bundle.putString(REPORT_PARAM_KEY, reportParam);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_company_report_formal, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        loadData();
    }


    private void init() {
        reportParam = getArguments().getString(REPORT_PARAM_KEY);

        reportDateEntryList = new ArrayList<>();
        exchangeEntryList = new ArrayList<>();
        exchangeEntryList.add(new AbstractMap.SimpleEntry<>("sh_sz", "全部"));
        exchangeEntryList.add(new AbstractMap.SimpleEntry<>("sha", "沪市A股"));
        exchangeEntryList.add(new AbstractMap.SimpleEntry<>("sza", "深市A股"));
        exchangeEntryList.add(new AbstractMap.SimpleEntry<>("zxb", "中小板"));
        exchangeEntryList.add(new AbstractMap.SimpleEntry<>("cyb", "创业板"));
        columnOrderByEntryList = new ArrayList<>();
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(1, "report_date"));
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(2, "revenue"));
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(3, "revenue_yoy"));
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(4, "net_profit_atsopc"));
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(5, "net_profit_yoy"));
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(6, "basic_eps"));
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(7, "net_profit_per_share"));
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry<>(8, "wgt_avg_roe"));

        beanList = new ArrayList<>();
        // Created before any view exists, with column 1 and "desc" as the initial sort state, so
        // initView can attach it directly.
        adapter = new FinancialTableAdapter(beanList, getSelectColumnByOrderBy(), order);
    }

    private void initView() {
        uiFilterExchange = (TextView) findViewById(R.id.filter_exchange_text);
        uiFilterDate = (TextView) findViewById(R.id.filter_date_text);
        scrollableTable = (RefreshableScrollTable) findViewById(R.id.scroll_table);
        scrollableTable.setTableAdapter(adapter);

        // The table only gets its divider, header and row listeners here, after its adapter has
        // been set.
        addListDivider();
        scrollableTable.setHeaderClickListener(headerClickListener);
        scrollableTable.setRowClickListener(rowClickListener);

        smartRefreshLayout = scrollableTable.getSmartRefreshLayout();
        smartRefreshLayout.e(false);
        smartRefreshLayout.setOnRefreshLoadMoreListener(refreshLoadMoreListener);

        uiFilterExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupExchange();
            }
        });
        uiFilterDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupDate();
            }
        });

        // The popup mask covers the screen area below the filter bar
        final int[] location = new int[2];
        // Posted so that it runs after layout, when screen position and height are real. Example:
        // screen height 1920, filter top at 200, height 120 gives a mask of 1920 - 200 - 120 - 1 =
        // 1599 px.
        uiFilterExchange.post(new Runnable() {
            @Override
            public void run() {
                uiFilterExchange.getLocationOnScreen(location);
                maskHeight = DensityUtil.getScreenHeight(getContext()) - location[1] - uiFilterExchange.getHeight() - 1;
            }
        });
    }

    /**
     * Lists the exchange labels and preselects the entry whose key matches exchangeParam, falling
     * back to index 0.
     */
    private void showPopupExchange() {
        List<String> exchangeList = new ArrayList<>();
        int defaultIndex = 0;
        for (int i = 0; i < exchangeEntryList.size(); i++) {
            exchangeList.add(exchangeEntryList.get(i).getValue());
            if (exchangeEntryList.get(i).getKey().equals(exchangeParam)) {
                defaultIndex = i;
            }
        }
        final OptionPopupWindow popupWindow = new OptionPopupWindow(getContext(), exchangeList, defaultIndex, maskHeight);
        popupWindow.setItemClickListener(new OptionPopupWindow.OnOptionClickListener() {
            @Override
            public void onItemClick(int position, String optionTxt) {
                refreshExchange(position);
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resumeFilterUI(uiFilterExchange, exchangeParam.equals("sh_sz"), true);
            }
        });
        popupWindow.showAsDropDown(uiFilterExchange, 0, 1, Gravity.BOTTOM);
        // While the popup is open the arrow points up and is highlighted; on dismiss it returns to
        // a down arrow, highlighted only when the exchange is not "sh_sz".
        resumeFilterUI(uiFilterExchange, exchangeParam.equals("sh_sz"), false);
    }

    /**
     * Uses each entry's name as the option text and preselects the entry whose value equals
     * reportDateParam, or index 0 when none does.
     */
    private void showPopupDate() {
        List<String> reportList = new ArrayList<>();
        int defaultIndex = 0;
        for (int i = 0; i < reportDateEntryList.size(); i++) {
            reportList.add(reportDateEntryList.get(i).getKey());
            if (reportDateEntryList.get(i).getValue().equals(reportDateParam)) {
                defaultIndex = i;
            }
        }
        final OptionPopupWindow popupWindow = new OptionPopupWindow(getContext(), reportList, defaultIndex, maskHeight);
        popupWindow.setItemClickListener(new OptionPopupWindow.OnOptionClickListener() {
            @Override
            public void onItemClick(int position, String optionTxt) {
                refreshReportDate(position);
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resumeFilterUI(uiFilterDate, TextUtils.isEmpty(reportDateParam), true);
            }
        });
        popupWindow.showAsDropDown(uiFilterDate, 0, 1, Gravity.BOTTOM);
        resumeFilterUI(uiFilterDate, TextUtils.isEmpty(reportDateParam), false);
    }


    /**
     * Only a column other than the current sort column triggers a new sort. switchSortType must
     * run before updateOrderBy because it compares col against the old orderBy, so a new column
     * starts at "desc". refreshData then requests with the new field and order, and the adapter
     * and header are updated to match.
     */
    ScrollableTable.OnHeaderClickListener headerClickListener = new ScrollableTable.OnHeaderClickListener() {
        @Override
        public void onClick(int col, View header) {
            if (col != adapter.getSortColumn()) {
                switchSortType(col);
                updateOrderBy(col);
                refreshData();
                adapter.setSortState(getSelectColumnByOrderBy(), order);
                scrollableTable.refreshHeader();
            }
        }
    };

    /**
     * Opens a stock list built from every loaded row, positioned at the clicked row, then logs the
     * click with the tab and symbol.
     */
    ScrollableTable.OnRowClickListener rowClickListener = new ScrollableTable.OnRowClickListener() {
        @Override
        public void onClick(int row) {
            List<Stock> stockList = new ArrayList<>();
            for (CompanyReportDetailBean bean : beanList) {
                stockList.add(new Stock(bean.getSymbol()));
            }
            Intent intent = StockIntents.buildStockListIntent(getContext(), stockList, row, true);
            startActivity(intent);

            //event
            TrackEvent event = new TrackEvent(2806, 2);
            if ("express".equals(reportParam)) {
                event.put("tab", "业绩快报");
            } else if ("announce".equals(reportParam)) {
                event.put("tab", "业绩报告");
            }
            // Guards the index because beanList could have changed since the row was drawn.
            if (beanList != null && beanList.size() > row) {
                event.put("symbol", beanList.get(row).getSymbol());
            }
            EventTracker.track(event);
        }
    };

    /**
     * Position 0 is the "sh_sz" entry. For it the button shows a generic label instead of the
     * entry's own label.
     */
    private void refreshExchange(int position) {
        exchangeParam = exchangeEntryList.get(position).getKey();

        if (position == 0) {
            uiFilterExchange.setText("市场");
        } else {
            uiFilterExchange.setText(exchangeEntryList.get(position).getValue());
        }

        refreshData();

    }

    /**
     * Sets the date query value and shows the entry's name on the button, then reloads from page
     * one.
     */
    private void refreshReportDate(int position) {
        reportDateParam = reportDateEntryList.get(position).getValue();
        uiFilterDate.setText(reportDateEntryList.get(position).getKey());

        refreshData();

    }

    /**
     * Three states: popup open gives a highlighted up arrow; dismissed with a chosen filter gives
     * a highlighted down arrow; dismissed with the default gives the theme text color and a plain
     * down arrow.
     */
    private void resumeFilterUI(TextView uiFilter, boolean isDefault, boolean isDismiss) {
        if (!isDismiss) {
            uiFilter.setTextColor(getResources().getColor(R.color.blu_level3));
            uiFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_highlight_new, 0);
        } else {
            if (!isDefault) {
                uiFilter.setTextColor(getResources().getColor(R.color.blu_level3));
                uiFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_highlight_new, 0);
            } else {
                uiFilter.setTextColor(DensityUtil.getThemeColor(R.attr.attr_text_level1_color, getActivity()));
                uiFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_new, 0);
            }
        }
    }

    /**
     * Draws a 1 px line in the theme's toolbar line color, inset 48 px from the left, under each
     * row.
     */
    private void addListDivider() {
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.setIntrinsicHeight(1);
        drawable.getPaint().setColor(DensityUtil.getThemeColor(R.attr.attr_toolbar_line_color, getContext()));
        InsetDrawable drawableInset = new InsetDrawable(drawable, 48, 0, 0, 0);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(drawableInset);
        scrollableTable.addItemDecoration(dividerItemDecoration);
    }

    private void refreshEmptyView() {
        scrollableTable.showEmptyView(beanList.isEmpty());
    }

    /**
     * Relies on page still holding the value of the request that just finished, so a first-page
     * request ends the refresh indicator and any later page ends load-more.
     */
    private void refreshLayout() {
        if (isRefresh()) {
            smartRefreshLayout.finishRefresh();
        } else {
            smartRefreshLayout.finishLoadMore();
        }
    }

    /**
     * Load-more increments page before loading; if that request fails, onFailure moves page back.
     */
    private OnRefreshLoadMoreListener refreshLoadMoreListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            page++;
            loadData();
        }

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            refreshData();
        }
    };

    private boolean isRefresh() {
        return page == 1;
    }

    /**
     * Clicking the current sort column toggles between desc and asc, and any other column, or an
     * unknown order value, resets to desc. Example: orderBy "revenue" (column 2) with order "desc"
     * and col 2 gives "asc"; col 3 gives "desc".
     */
    public String switchSortType(int col) {
        if (getSelectColumnByOrderBy() == col) {
            if ("desc".equals(order)) {
                order = "asc";
            } else if ("asc".equals(order)) {
                order = "desc";
            } else {
                order = "desc";
            }
        } else {
            order = "desc";
        }

        return order;
    }

    /**
     * Returns column 1 when orderBy matches no entry.
     */
    private int getSelectColumnByOrderBy() {
        for (Map.Entry<Integer, String> entry : columnOrderByEntryList) {
            if (entry.getValue().equals(orderBy)) {
                return entry.getKey();
            }
        }
        return 1;
    }

    /**
     * An unknown column leaves orderBy unchanged.
     */
    private void updateOrderBy(int col) {
        for (Map.Entry<Integer, String> entry : columnOrderByEntryList) {
            if (entry.getKey() == col) {
                orderBy = entry.getValue();
                break;
            }
        }
    }

    /**
     * Scrolls to the top and resets page before loading, so the response replaces the rows instead
     * of being appended.
     */
    private void refreshData() {
        scrollableTable.scrollToPosition(0);
        page = 1;
        loadData();
    }


    /**
     * Sends the current filters, sort and page with a fixed page size of sixty; the callback
     * updates the rows and the report-date options and finishes the indicators.
     */
    private void loadData() {
        ApiSession.getHttpClient().fetchCompanyReport(
                reportParam,
                exchangeParam,
                reportDateParam,
                0,
                orderBy,
                order,
                page,
                ONE_PAGE_SIZE,
                new HttpCallback<CompanyReportBean>() {
                    @Override
                    public void onSuccess(CompanyReportBean data) {
                        loadComplete(data);

                        // Runs after loadComplete so the empty view reflects the rows just loaded.
                        refreshEmptyView();
                        refreshLayout();
                    }

                    @Override
                    public void onFailure(SNBFClientException exception) {
                        ToastUtil.show(exception);

                        refreshEmptyView();
                        refreshLayout();
                        // A failed load-more rolls page back so the next attempt asks for the same
                        // page again. For example, if page 3 fails, page returns to 2 and the next
                        // load-more requests 3. This runs after refreshLayout, which therefore
                        // still sees the failed page number.
                        if (!isRefresh()) {
                            page--;
                        }
                    }
                });
    }

    /**
     * A null response leaves the rows and date options unchanged.
     */
    private void loadComplete(CompanyReportBean bean) {
        if (bean == null) {
            return;
        }
        updateList(bean.getList());
        updateReport(bean.getReport());

    }

    private void updateList(List<CompanyReportDetailBean> list) {
        if (list == null) {
            return;
        }
        // A first page clears the old rows and re-enables load-more, which an earlier empty page
        // may have turned off.
        if (isRefresh()) {
            smartRefreshLayout.setNoMoreData(false);
            smartRefreshLayout.setEnableLoadMore(true);
            beanList.clear();
        }
        // An empty page means no more data and disables load-more; on a refresh this leaves the
        // table empty, and refreshEmptyView then shows the empty view.
        if (list.isEmpty()) {
            smartRefreshLayout.setNoMoreData(true);
            smartRefreshLayout.setEnableLoadMore(false);
        } else {
            beanList.addAll(list);
        }
        scrollableTable.notifyDataChanged();
    }

    /**
     * Replaces the whole date option list whenever a response carries a non-empty report list.
     */
    private void updateReport(List<Map<String, String>> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        reportDateEntryList.clear();
        for (Map<String, String> map : list) {
            reportDateEntryList.add(new AbstractMap.SimpleEntry<>(map.get("name"), map.get("value")));
        }
        // While the filter still shows its initial label, select the first report date
        if ("年报".equals(uiFilterDate.getText())) {
            if (!reportDateEntryList.isEmpty()) {
                // Selecting entry 0 sets the date query and the button text, and its refreshData
                // starts a second request filtered by that date.
                refreshReportDate(0);
                // Forces the highlighted down-arrow style, because a date is now chosen and no
                // popup is open.
                resumeFilterUI(uiFilterDate, false, true);
            }
        }
    }

}
