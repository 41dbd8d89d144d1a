/*
 * Shows a company results-forecast screen: three drop-down filters (market, forecast type, report
 * date) above a bar chart of counts per forecast type and a sortable, paged table of forecast
 * rows. Each filter change, header sort, pull-to-refresh or load-more updates the shared query
 * fields (exchangeParam, profitTypeParam, reportDateParam, orderBy, order, page) and then calls
 * loadData. loadData sends one request and feeds the response back through updateCount, updateList
 * and updateReport. init must run in onCreate, before initView in onViewCreated, because initView
 * attaches the table adapter and reads the option lists that init builds.
 */
package com.sollenex.android.stock.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.adapter.ForecastTableAdapter;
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
 * 上市公司年报——业绩预告
 */
public class CompanyReportForecastFragment extends BaseFragment {
    /**
     * Sort field and direction sent with every request; getSelectColumnByOrderBy maps orderBy back
     * to a table column so the header can show the active sort.
     */
    private final String orderByDefault = "report_date";
    private String orderBy = orderByDefault;
    private final String orderDefault = "desc";
    private String order = orderDefault;
    /**
     * One-based page number; refreshData resets it to 1 and load-more increments it, and
     * refreshLayout and updateList both branch on whether it is 1.
     */
    private int page = 1;
    private final int ONE_PAGE_SIZE = 60;
    private String exchangeParam = "sh_sz";
    /**
     * 0 means every forecast type; 1 to 4 select one type and also shrink the count chart to a
     * single bar via ProfitCountAdapter.getItemCount.
     */
    private int profitTypeParam = 0;
    /**
     * Starts empty and is only filled from a server-supplied report-date entry; resumeFilterUI
     * treats an empty value as the default state of the date filter.
     */
    private String reportDateParam = "";
    /**
     * Unlike the other option lists, each entry here holds the display name as key and the request
     * value as value, and it stays empty until the first response supplies report dates.
     */
    private List<Map.Entry<String, String>> reportDateEntryList;
    private List<Map.Entry<String, String>> exchangeEntryList;
    private List<Map.Entry<Integer, String>> profitTypeEntryList;
    private List<Map.Entry<Integer, String>> columnOrderByEntryList;
    /**
     * Titles, counts and maximum share one index order (up, down, turnaround, loss), which is
     * forecast type minus one; profitCountMax scales every bar against the largest count.
     */
    private final String[] profitCountTitles = {"业绩上升", "业绩下降", "预计扭亏", "业绩预亏"};
    private final int[] profitCountNums = new int[4];
    private int profitCountMax;
    private TextView uiFilterExchange;
    private TextView uiFilterType;
    private TextView uiFilterDate;
    /**
     * Height passed to each option popup, measured once after the filter bar is laid out; until
     * that measurement runs it is 0.
     */
    private int maskHeight;
    //顶部计数列表
    private ProfitCountAdapter adapterProgressBar;
    private RecyclerView uiProgressBar;
    //表格
    private RefreshableScrollTable scrollableTable;
    private SmartRefreshLayout smartRefreshLayout;
    private ForecastTableAdapter adapter;
    private List<CompanyReportDetailBean> beanList;
    private CompanyReportBean.Count profitCount;

    public static CompanyReportForecastFragment newInstance() {
        CompanyReportForecastFragment fragment = new CompanyReportForecastFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists so the adapter and option lists are ready when onViewCreated
        // attaches them.
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_company_report_forecast, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first request is sent only after the views are bound, because its callback writes
        // into the chart adapter, the refresh layout and the table.
        initView();
        loadData();
    }

    /**
     * Builds the fixed market, type and sort-column option lists, and creates the table adapter
     * over beanList, which later loads fill in place.
     */
    private void init() {
        reportDateEntryList = new ArrayList<>();

        exchangeEntryList = new ArrayList<>();
        exchangeEntryList.add(new AbstractMap.SimpleEntry("sh_sz", "全部"));
        exchangeEntryList.add(new AbstractMap.SimpleEntry("sha", "沪市A股"));
        exchangeEntryList.add(new AbstractMap.SimpleEntry("sza", "深市A股"));
        exchangeEntryList.add(new AbstractMap.SimpleEntry("zxb", "中小板"));
        exchangeEntryList.add(new AbstractMap.SimpleEntry("cyb", "创业板"));

        profitTypeEntryList = new ArrayList<>();
        profitTypeEntryList.add(new AbstractMap.SimpleEntry(0, "全部"));
        profitTypeEntryList.add(new AbstractMap.SimpleEntry(1, "业绩上升"));
        profitTypeEntryList.add(new AbstractMap.SimpleEntry(2, "业绩下降"));
        profitTypeEntryList.add(new AbstractMap.SimpleEntry(3, "预计扭亏"));
        profitTypeEntryList.add(new AbstractMap.SimpleEntry(4, "业绩预亏"));

        // Table columns 1 to 4 map to server sort fields; column numbers not listed here leave
        // orderBy unchanged in updateOrderBy.
        columnOrderByEntryList = new ArrayList<>();
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry(1, "report_date"));
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry(2, "report_type"));
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry(3, "net_profit"));
        columnOrderByEntryList.add(new AbstractMap.SimpleEntry(4, "net_profit_chg_ratio_fore"));

        beanList = new ArrayList<>();
        // The adapter keeps the same list object, so updateList must clear and refill beanList
        // instead of replacing it.
        adapter = new ForecastTableAdapter(beanList, getSelectColumnByOrderBy(), order);
    }

    /**
     * Binds the filter labels, the count chart and the scrollable table, then wires header, row,
     * refresh and filter click handlers.
     */
    private void initView() {
        uiFilterExchange = (TextView) findViewById(R.id.filter_exchange_text);
        uiFilterType = (TextView) findViewById(R.id.filter_type_text);
        uiFilterDate = (TextView) findViewById(R.id.filter_date_text);

        uiProgressBar = (RecyclerView) findViewById(R.id.progress_bar_list);
        adapterProgressBar = new ProfitCountAdapter();
        uiProgressBar.setAdapter(adapterProgressBar);
        uiProgressBar.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        scrollableTable = (RefreshableScrollTable) getView().findViewById(R.id.scroll_table);
        scrollableTable.setTableAdapter(adapter);
        addListDivider();
        scrollableTable.setHeaderClickListener(headerClickListener);
        scrollableTable.setRowClickListener(rowClickListener);
        smartRefreshLayout = scrollableTable.getSmartRefreshLayout();
        smartRefreshLayout.e(false);
        // Pull-to-refresh reloads page 1 and load-more asks for the next page.
        smartRefreshLayout.setOnRefreshLoadMoreListener(refreshLoadMoreListener);

        uiFilterExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupExchange();
            }
        });

        uiFilterType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupType();
            }
        });

        uiFilterDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupDate();
            }
        });
        // 弹窗遮罩高度：筛选栏下方到屏幕底部
        final int[] location = new int[2];
        // Deferred with post so the label has been laid out and its screen position and height are
        // real when the popup mask height is computed.
        uiFilterExchange.post(new Runnable() {
            @Override
            public void run() {
                uiFilterExchange.getLocationOnScreen(location);
                // The mask covers from just below the filter bar to the screen bottom; for
                // example, a screen height of 1920 with the label at y 300 and 120 tall gives 1920
                // - 300 - 120 - 1 = 1499.
                maskHeight = DensityUtil.getScreenHeight(getContext()) - location[1] - uiFilterExchange.getHeight() - 1;
            }
        });
    }

    /**
     * Lists the market display names and preselects the entry whose key equals the current
     * exchangeParam, falling back to position 0 if none matches.
     */
    private void showPopupExchange() {
        List<String> options = new ArrayList<>();
        int initPosition = 0;
        for (int i = 0; i < exchangeEntryList.size(); i++) {
            options.add(exchangeEntryList.get(i).getValue());
            if (exchangeEntryList.get(i).getKey().equals(exchangeParam)) {
                initPosition = i;
            }
        }
        final OptionPopupWindow popup = new OptionPopupWindow(getContext(), options, initPosition, maskHeight);
        popup.setItemClickListener(new OptionPopupWindow.OnOptionClickListener() {
            @Override
            public void onItemClick(int position, String option) {
                refreshExchange(position);
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss the label returns to either its highlighted or its plain closed
                // state, depending on whether a non-default market is now active.
                resumeFilterUI(uiFilterExchange, exchangeParam.equals("sh_sz"), true);
            }
        });
        popup.showAsDropDown(uiFilterExchange, 0, 1, Gravity.BOTTOM);
        // Called after the popup is shown so the label switches to the open (up-arrow) style while
        // the list is visible.
        resumeFilterUI(uiFilterExchange, exchangeParam.equals("sh_sz"), false);
    }

    private void showPopupType() {
        List<String> options = new ArrayList<>();
        int initPosition = 0;
        for (int i = 0; i < profitTypeEntryList.size(); i++) {
            options.add(profitTypeEntryList.get(i).getValue());
            if (profitTypeEntryList.get(i).getKey().equals(profitTypeParam)) {
                initPosition = i;
            }
        }
        final OptionPopupWindow popup = new OptionPopupWindow(getContext(), options, initPosition, maskHeight);
        popup.setItemClickListener(new OptionPopupWindow.OnOptionClickListener() {
            @Override
            public void onItemClick(int position, String option) {
                refreshProfitType(position);
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resumeFilterUI(uiFilterType, profitTypeParam == 0, true);
            }
        });
        popup.showAsDropDown(uiFilterType, 0, 1, Gravity.BOTTOM);
        resumeFilterUI(uiFilterType, profitTypeParam == 0, false);
    }

    /**
     * Options are the keys (display names) and the match is against the value (request value), the
     * reverse of the other two filters; with no dates loaded yet the popup has no options.
     */
    private void showPopupDate() {
        List<String> options = new ArrayList<>();
        int initPosition = 0;
        for (int i = 0; i < reportDateEntryList.size(); i++) {
            options.add(reportDateEntryList.get(i).getKey());
            if (reportDateEntryList.get(i).getValue().equals(reportDateParam)) {
                initPosition = i;
            }
        }
        final OptionPopupWindow popup = new OptionPopupWindow(getContext(), options, initPosition, maskHeight);
        popup.setItemClickListener(new OptionPopupWindow.OnOptionClickListener() {
            @Override
            public void onItemClick(int position, String option) {
                refreshReportDate(position);
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resumeFilterUI(uiFilterDate, TextUtils.isEmpty(reportDateParam), true);
            }
        });
        popup.showAsDropDown(uiFilterDate, 0, 1, Gravity.BOTTOM);
        resumeFilterUI(uiFilterDate, TextUtils.isEmpty(reportDateParam), false);
    }

    /**
     * Position 0 is the all-markets entry, so the label goes back to its generic heading instead
     * of showing the option text.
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

    private void refreshProfitType(int position) {
        profitTypeParam = profitTypeEntryList.get(position).getKey();
        if (position == 0) {
            uiFilterType.setText("预告类型");
        } else {
            uiFilterType.setText(profitTypeEntryList.get(position).getValue());
        }
        refreshData();
    }

    /**
     * There is no all-dates entry, so the label always shows the chosen display name.
     */
    private void refreshReportDate(int position) {
        reportDateParam = reportDateEntryList.get(position).getValue();
        uiFilterDate.setText(reportDateEntryList.get(position).getKey());
        refreshData();
    }

    /**
     * Three states: while the popup is open the label is highlighted with an up arrow; once it is
     * closed, a non-default value keeps the highlight with a down arrow, and the default value
     * returns to the theme text color with a plain down arrow.
     */
    private void resumeFilterUI(TextView targetView, boolean isDefault, boolean isResume) {
        if (!isResume) {
            targetView.setTextColor(getResources().getColor(R.color.blu_level3));
            targetView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_highlight_new, 0);
        } else if (!isDefault) {
            targetView.setTextColor(getResources().getColor(R.color.blu_level3));
            targetView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_highlight_new, 0);
        } else {
            targetView.setTextColor(DensityUtil.getAttrColor(R.attr.attr_text_level1_color, getActivity()));
            targetView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_new, 0);
        }
    }

    /**
     * Draws a 1-pixel line in the toolbar line color between table rows, inset 48 pixels from the
     * left edge.
     */
    private void addListDivider() {
        final ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.setIntrinsicHeight(1);
        shape.getPaint().setColor(DensityUtil.getAttrColor(R.attr.attr_toolbar_line_color, getContext()));
        final InsetDrawable divider = new InsetDrawable(shape, 48, 0, 0, 0);
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(divider);
        scrollableTable.addItemDecoration(itemDecoration);
    }

    /**
     * Any change to filters or sort restarts from the top: scroll to the first row and ask for
     * page 1, which makes updateList clear the old rows.
     */
    private void refreshData() {
        scrollableTable.scrollToPosition(0);
        page = 1;
        loadData();
    }

    /**
     * Sends every current query field with a fixed page size of 60; on success the response
     * updates the data first and the empty view and refresh indicator after, so both see the new
     * beanList.
     */
    private void loadData() {
        ApiSession.getHttpClient().requestCompanyReport("notice", exchangeParam, reportDateParam, profitTypeParam, orderBy, order, page, ONE_PAGE_SIZE,
                new HttpCallback<CompanyReportBean>() {
                    @Override
                    public void onResponse(CompanyReportBean statuses) {
                        loadComplete(statuses);
                        refreshEmptyView();
                        refreshLayout();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtil.showError(error);
                        refreshEmptyView();
                        refreshLayout();
                        // refreshLayout above has already finished the load-more spinner for this
                        // page; stepping page back lets the next load-more request the same page
                        // again.
                        if (page > 1) page--;
                    }
                });
    }

    /**
     * The three parts of the response are applied independently, and each update method ignores
     * its own null part.
     */
    private void loadComplete(CompanyReportBean bean) {
        if (bean == null) return;
        updateCount(bean.getStats());
        updateList(bean.getList());
        updateReport(bean.getReport());
    }

    /**
     * Rebuilds the date options from name/value maps each time a response carries a non-empty
     * list; an empty or missing list keeps the previous options.
     */
    private void updateReport(List<Map<String, String>> nameValuePairs) {
        if (nameValuePairs == null || nameValuePairs.isEmpty()) return;
        reportDateEntryList.clear();
        for (Map<String, String> entry : nameValuePairs) {
            reportDateEntryList.add(new AbstractMap.SimpleEntry(entry.get("name"), entry.get("value")));
        }
        // When the date label still shows this fixed text, the first date is selected
        // automatically, which calls refreshData and starts a second request for that date, and
        // then the label is marked as holding a non-default value.
        if ("年报".equals(uiFilterDate.getText()) && !reportDateEntryList.isEmpty()) {
            refreshReportDate(0);
            resumeFilterUI(uiFilterDate, false, true);
        }
    }

    /**
     * Copies the four counts into type order (up, down, turnaround, other) and recomputes the
     * maximum from zero, so it is 0 only when all counts are 0.
     */
    private void updateCount(CompanyReportBean.Count count) {
        if (count == null) return;
        this.profitCount = count;
        profitCountNums[convertProfitTypeToCountIndex(1)] = profitCount.up;
        profitCountNums[convertProfitTypeToCountIndex(2)] = profitCount.down;
        profitCountNums[convertProfitTypeToCountIndex(3)] = profitCount.downToUp;
        profitCountNums[convertProfitTypeToCountIndex(4)] = profitCount.other;
        profitCountMax = 0;
        for (int num : profitCountNums) {
            if (num > profitCountMax) profitCountMax = num;
        }
        adapterProgressBar.notifyDataSetChanged();
    }

    /**
     * Page 1 replaces the rows and turns load-more back on; only an empty page turns load-more
     * off, so a non-empty page shorter than 60 rows still allows another request.
     */
    private void updateList(List<CompanyReportDetailBean> beans) {
        if (beans == null) return;
        if (page == 1) {
            smartRefreshLayout.setNoMoreData(false);
            smartRefreshLayout.setEnableLoadMore(true);
            beanList.clear();
        }
        if (beans.isEmpty()) {
            smartRefreshLayout.setNoMoreData(true);
            smartRefreshLayout.setEnableLoadMore(false);
        } else {
            beanList.addAll(beans);
        }
        scrollableTable.notifyDataChanged();
    }

    private void refreshEmptyView() {
        scrollableTable.showEmptyView(beanList.isEmpty());
    }

    /**
     * Page 1 came from a refresh or filter change, so the refresh indicator is closed; any later
     * page came from load-more.
     */
    private void refreshLayout() {
        if (page == 1) smartRefreshLayout.finishRefresh();
        else smartRefreshLayout.finishLoadMore();
    }

    /**
     * Clicking the column that is already sorted does nothing; another column gets its sort
     * direction from switchSortType, becomes orderBy, reloads from page 1, and then the header is
     * redrawn with the new sort state.
     */
    ScrollableTable.OnHeaderClickListener headerClickListener = new ScrollableTable.OnHeaderClickListener() {
        @Override
        public void onClick(int column, View view) {
            if (column != adapter.getSortColumn()) {
                switchSortType(column);
                updateOrderBy(column);
                refreshData();
                adapter.setSortState(getSelectColumnByOrderBy(), order);
                scrollableTable.refreshHeader();
            }
        }
    };

    /**
     * Passes the symbols of every loaded row, with the clicked row as the start position, so the
     * opened stock screen can move through the whole loaded list.
     */
    ScrollableTable.OnRowClickListener rowClickListener = new ScrollableTable.OnRowClickListener() {
        @Override
        public void onClick(int row) {
            List<Stock> stocks = new ArrayList<>();
            for (CompanyReportDetailBean bean : beanList) {
                Stock stock = new Stock(bean.getSymbol());
                stocks.add(stock);
            }
            Intent intent = StockIntents.buildStockListIntent(getContext(), stocks, row, true);
            startActivity(intent);
            TrackEvent track = new TrackEvent(2806, 2);
            track.addProperty("tab", "业绩预告");
            // The bounds check keeps the tracking event from reading past the list if row is
            // outside the loaded rows.
            if (beanList != null && beanList.size() > row) {
                track.addProperty("symbol", beanList.get(row).getSymbol());
            }
            EventTracker.track(track);
        }
    };

    /**
     * For the currently sorted column, desc and asc swap and any other value falls back to desc;
     * any other column always starts at desc. Call it before updateOrderBy, since it compares
     * against the old orderBy.
     */
    public String switchSortType(int column) {
        if (getSelectColumnByOrderBy() == column) {
            if ("desc".equals(order)) order = "asc";
            else if ("asc".equals(order)) order = "desc";
            else order = orderDefault;
        } else {
            order = orderDefault;
        }
        return order;
    }

    /**
     * Returns column 1 when orderBy matches no entry, which is also the column of the default
     * report_date sort.
     */
    private int getSelectColumnByOrderBy() {
        for (Map.Entry<Integer, String> entry : columnOrderByEntryList) {
            if (entry.getValue().equals(orderBy)) {
                return entry.getKey();
            }
        }
        return 1;
    }

    private void updateOrderBy(int selectColumn) {
        for (Map.Entry<Integer, String> entry : columnOrderByEntryList) {
            if (entry.getKey() == selectColumn) {
                orderBy = entry.getValue();
                break;
            }
        }
    }

    /**
     * 预告类型与计数下标的对应关系：
     * 业绩上升（1）、业绩下降（2）、预计扭亏（3）、业绩预亏（4）
     * 转换为0，1，2，3
     * @param column 预告类型，从1开始
     */
    private int convertProfitTypeToCountIndex(int column) {
        return column - 1;
    }

    /**
     * Both gestures go through loadData; only load-more changes the page first, and refresh
     * restarts at page 1.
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

    /**
     * Drives the count chart: four rows when every type is shown, otherwise a single row for the
     * selected type, all reading the outer count arrays.
     */
    private class ProfitCountAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindCountHolder((CountViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createCountHolder(parent, viewType);
        }

        @NonNull
        public CountViewHolder createCountHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.company_report_forecast_count_item, parent, false);
            return new CountViewHolder(view);
        }

        public void bindCountHolder(@NonNull CountViewHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            //全部：4；单一分类：1
            return profitTypeParam == 0 ? 4 : 1;
        }

        /**
         * Holds one chart row: a title, a count and a bar whose width is proportional to the
         * count.
         */
        class CountViewHolder extends RecyclerView.ViewHolder {
            //进度条可显示的最大值
            private int progressWidth;
            //业绩上升、业绩下降、预计扭亏、业绩预亏
            private TextView titleView;
            //数量
            private TextView countView;
            private View progressView;

            public CountViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.count_item_title);
                countView = itemView.findViewById(R.id.count_item_num);
                progressView = itemView.findViewById(R.id.count_item_progress);
            }

            // 屏幕宽度减去固定边距、标题与数量的文字宽度
            private void measureProgressWidth() {
                int screenWidth = DensityUtil.getScreenWidth(getContext());
                int imageWidth = (int) DensityUtil.dp2px(52f);
                int titleWidth = (int) titleView.getPaint().measureText(titleView.getText().toString());
                int countWidth = (int) countView.getPaint().measureText(countView.getText().toString());
                int spaceWidth = (int) DensityUtil.dp2px(1f);
                // Bar room is what the screen width leaves after a fixed 52dp, the measured title
                // and count text and 1dp, so it must be measured after the texts are set; for
                // example 1080 - 156 - 200 - 60 - 3 = 661 pixels.
                progressWidth = screenWidth - imageWidth - titleWidth - countWidth - spaceWidth;
            }

            /**
             * @param position 在-显示全部-状态下，position遍历0~3；非全部状态下，position固定为0。
             */
            public void bindItem(int position) {
                // With four rows the position selects the type; with one row the position is
                // always 0, so the type comes from profitTypeParam minus one.
                String title;
                if (getItemCount() > 1) {
                    title = profitCountTitles[position];
                } else {
                    title = profitCountTitles[convertProfitTypeToCountIndex(profitTypeParam)];
                }
                // The bar color is chosen by matching the resolved title against the title array,
                // so it follows the type rather than the row position.
                if (title.equals(profitCountTitles[0])) {
                    setProgressColor(progressView, R.color.red);
                } else if (title.equals(profitCountTitles[1])) {
                    setProgressColor(progressView, R.color.grn);
                } else if (title.equals(profitCountTitles[2])) {
                    setProgressColor(progressView, R.color.colorFFB834);
                } else if (title.equals(profitCountTitles[3])) {
                    setProgressColor(progressView, R.color.blu_level3);
                }
                //title与数量内容
                if (getItemCount() > 1) {
                    titleView.setText(profitCountTitles[position]);
                    countView.setText(String.valueOf(profitCountNums[position]));
                } else {
                    titleView.setText(profitCountTitles[convertProfitTypeToCountIndex(profitTypeParam)]);
                    countView.setText(String.valueOf(profitCountNums[convertProfitTypeToCountIndex(profitTypeParam)]));
                }
                // Width is measured after both texts are set so that text widths match this row.
                measureProgressWidth();
                updateProgressBar(position);
            }

            /**
             * A zero count hides the bar; otherwise the width scales against profitCountMax, and
             * the max-zero return avoids a division by zero.
             */
            private void updateProgressBar(int position) {
                if (getItemCount() > 1) {
                    if (profitCountNums[position] == 0) {
                        progressView.setVisibility(View.GONE);
                    } else {
                        if (profitCountMax == 0) {
                            return;
                        }
                        progressView.setVisibility(View.VISIBLE);
                        // Integer scaling truncates toward zero; with 600 pixels of room, counts
                        // 30, 10 and 5 and a maximum of 30 give widths of 600, 200 and 100.
                        progressView.getLayoutParams().width = progressWidth * profitCountNums[position] / profitCountMax;
                    }
                } else {
                    if (profitCountNums[convertProfitTypeToCountIndex(profitTypeParam)] == 0) {
                        progressView.setVisibility(View.GONE);
                    } else {
                        if (profitCountMax == 0) {
                            return;
                        }
                        progressView.setVisibility(View.VISIBLE);
                        progressView.getLayoutParams().width = progressWidth * profitCountNums[convertProfitTypeToCountIndex(profitTypeParam)] / profitCountMax;
                    }
                }
            }

            private void setProgressColor(View progressView, int resId) {
                Context context = getContext();
                progressView.setBackgroundColor(context.getResources().getColor(resId));
            }
        }
    }
}
