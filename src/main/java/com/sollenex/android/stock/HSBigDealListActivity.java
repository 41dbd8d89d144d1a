/*
 * Shows the block trades for one trading date in a sortable, paged scroll table, with a summary
 * row of total amount, change and average premium. onCreate sets the default sort (premium,
 * descending), builds the table and calls loadDateList; when the dates arrive, the first one is
 * selected and loadBigDeals fetches its first page. The fields pageNumber, hasMore, sortField,
 * sortOrder and selectedDate are shared by the refresh listener, header clicks and the date wheel.
 * Each of those resets or advances pageNumber before calling loadBigDeals, whose callback fills
 * the items list that the table adapter holds.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.BottomDialog;
import com.sollenex.android.common.widget.wheel.view.WheelLoopView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.HsBigDealTableAdapter;
import com.sollenex.android.stock.adapter.WheelStringAdapter;
import com.sollenex.android.stock.model.HSBigDealBean;
import com.sollenex.android.stock.model.HSBigDealDateListBean;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HSBigDealListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built over the same items list that loadBigDeals mutates in place, so the callback only has
     * to notify the table after changing items.
     */
    private HsBigDealTableAdapter tableAdapter;
    /**
     * Holds a server field name taken from sortEntries, not a column index; findSortIndex maps it
     * back to a column.
     */
    private String sortField;
    private String sortOrder;
    /**
     * Only used to pick the default sort field: index 4 is "premium".
     */
    private String[] columnNames = new String[]{"symbol", "close", "trans_price", "amount", "premium",
            "branch_name"};
    private TextView actionTimeText;
    private Context context;
    /**
     * Never reassigned, because the adapter keeps this reference; page 1 clears and refills it,
     * and later pages append to it.
     */
    private ArrayList<HSBigDealBean.ItemsBean> items = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Read inside the loadBigDeals callback when the response arrives, not when the request is
     * sent, to decide whether to replace or append items.
     */
    private int pageNumber = 1;
    private BottomDialog bottomDialog;
    private HSBigDealDateListBean dateListBean;
    /**
     * Stays null until the date list has loaded; a pull-to-refresh before that passes null to
     * loadBigDeals.
     */
    private Long selectedDate;
    /**
     * Pairs of column index and server field name, scanned in both directions by findSortIndex and
     * updateSortField.
     */
    private List<Map.Entry<Integer, String>> sortEntries;

    private TextView volumeText;
    private TextView changeToLastText;
    private TextView averagePremiumText;
    /**
     * Set true after every response, including errors, and cleared when a load-more starts, so a
     * second load-more is ignored while one page is still in flight.
     */
    private boolean hasMore = false;
    /**
     * Wheel position of selectedDate, restored when the date dialog is reopened; 0 matches the
     * first date picked in loadDateList.
     */
    private int selectedDateIndex = 0;

    private RefreshableScrollTable scrollTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getSupportActionBar().hide();
        setContentView(R.layout.activity_hs_big_deal_list);
        enableSwipeBackFromEdge();
        // Must run before initTable, because initTable calls findSortIndex, which iterates
        // sortEntries; sortField is also set first so the adapter starts at column 4, descending.
        initSortEntries();
        sortField = columnNames[4];
        sortOrder = "desc";
        initTable();

        actionTimeText = (TextView) findViewById(R.id.big_deal_action_time);
        volumeText = (TextView) findViewById(R.id.big_deal_volume);
        changeToLastText = (TextView) findViewById(R.id.big_deal_change_to_last);
        averagePremiumText = (TextView) findViewById(R.id.big_deal_average_premium);
        findViewById(R.id.big_deal_search_tv).setOnClickListener(this);
        actionTimeText.setOnClickListener(this);
        View actionBarLayout = findViewById(R.id.hs_big_deal_action_bar);
        actionBarLayout.findViewById(R.id.hs_big_deal_action_back).setOnClickListener(this);
        actionBarLayout.findViewById(R.id.hs_big_deal_action_search).setOnClickListener(this);
        // Starts the load chain: the deal list is only requested after a date is known.
        loadDateList();
    }

    private void initTable() {
        scrollTable = (RefreshableScrollTable) findViewById(R.id.hs_big_deal_refreshable_scroll_table);
        scrollTable.setHeaderClickListener((column, view) -> onHeaderClick(column, view));
        scrollTable.setRowClickListener(row -> onRowClick(row));
        refreshLayout = scrollTable.getSmartRefreshLayout();
        scrollTable.getSmartRefreshLayout().setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advances the page only when the previous response has finished; otherwise the
                // gesture is dropped without a request.
                if (hasMore) {
                    pageNumber++;
                    hasMore = false;
                    loadBigDeals(selectedDate, sortField, sortOrder);
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Refresh always restarts from page 1, so the callback replaces items instead of
                // appending.
                pageNumber = 1;
                loadBigDeals(selectedDate, sortField, sortOrder);
            }
        });
        initDivider();
        tableAdapter = new HsBigDealTableAdapter(items, findSortIndex(), sortOrder);
        scrollTable.setTableAdapter(tableAdapter);
    }

    private void onHeaderClick(int column, View view) {
        // Clicks on the fixed column or on an unsortable column leave the sort and the data
        // unchanged.
        if (column == tableAdapter.getFixedColumn()) {
            return;
        } else if (tableAdapter.isUnsortable(column)) {
            return;
        } else {
            // updateSortOrder must run before updateSortField, because it compares the clicked
            // column with the index of the current field. Example: sorted by premium (4)
            // descending, clicking column 1 gives 4≠1, so "desc", and then the field becomes
            // close; clicking 1 again gives 1==1, so the order flips to "asc".
            pageNumber = 1;
            updateSortOrder(column);
            updateSortField(column);
            loadBigDeals(selectedDate, sortField, sortOrder);
            tableAdapter.setSortState(findSortIndex(), sortOrder);
            scrollTable.refreshHeader();
        }
    }

    private void onRowClick(int row) {
        // Ignores clicks past the adapter's rows, for example a footer row.
        if (row >= tableAdapter.getRowCount()) return;
        HSBigDealBean.ItemsBean bean = items.get(row);
        if (bean != null) {
            Stock stock = new Stock(bean.getName(), bean.getSymbol());
            BigDealListDetailActivity.start(context, stock);
        }

        // The event is sent even when bean is null, with an empty symbol.
        TrackEvent trackEvent = new TrackEvent(2808, 2);
        trackEvent.addProperty("symbol", bean != null ? bean.getSymbol() : "");
        EventTracker.track(trackEvent);
    }

    /**
     * Falls back to column 1 when sortField matches no entry.
     */
    private int findSortIndex() {
        for (Map.Entry<Integer, String> sortEntry : sortEntries) {
            if (sortEntry.getValue().equals(sortField)) {
                return sortEntry.getKey();
            }
        }
        return 1;
    }

    /**
     * Leaves sortField unchanged when no entry has the given column.
     */
    private void updateSortField(int column) {
        for (Map.Entry<Integer, String> sortEntry : sortEntries) {
            if (sortEntry.getKey() == column) {
                sortField = sortEntry.getValue();
                break;
            }
        }
    }

    // Clicking the current sort column flips the order; any other column starts descending
    public String updateSortOrder(int position) {
        if (findSortIndex() == position) {
            if ("desc".equals(sortOrder)) {
                sortOrder = "asc";
            } else if ("asc".equals(sortOrder)) {
                sortOrder = "desc";
            } else {
                sortOrder = "desc";
            }
        } else {
            sortOrder = "desc";
        }
        return sortOrder;
    }

    private void initSortEntries() {
        sortEntries = new ArrayList<>();
        // The indices 0–5 follow the same order as columnNames, so a table column index is also a
        // position in that array.
        sortEntries.add(new AbstractMap.SimpleEntry<>(0, "symbol"));
        sortEntries.add(new AbstractMap.SimpleEntry<>(1, "close"));//现价
        sortEntries.add(new AbstractMap.SimpleEntry<>(2, "trans_price"));//大宗价格
        sortEntries.add(new AbstractMap.SimpleEntry<>(3, "amount"));
        sortEntries.add(new AbstractMap.SimpleEntry<>(4, "premium"));//溢价
        sortEntries.add(new AbstractMap.SimpleEntry<>(5, "branch_name"));//营业部名称
    }

    private void initDivider() {
        // A rectangle 1 pixel high, tinted with the theme's toolbar line color, used as the row
        // divider.
        final ShapeDrawable div = new ShapeDrawable(new RectShape());
        div.setIntrinsicHeight(1);
        div.getPaint().setColor(DensityUtil.getAttrColor(R.attr.attr_toolbar_line_color, this));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration
                .VERTICAL);
        dividerItemDecoration.setDrawable(div);

        scrollTable.addItemDecoration(dividerItemDecoration);
    }

    private void loadDateList() {

        // If the date list comes back empty, only "--" is shown and no deal request is made, so
        // the table stays as it is.
        ApiSession.getHttpClient().fetchBigDealDates(30, new HostBoundRequest<HSBigDealDateListBean>(this) {
            @Override
            public void onResponse(HSBigDealDateListBean bean) {
                dateListBean = bean;
                if (dateListBean == null || dateListBean.getItems() == null || dateListBean.getItems().size() <= 0) {
                    actionTimeText.setText("--");
                } else {
                    // The first date is used as the default, which matches selectedDateIndex 0.
                    selectedDate = (Long) dateListBean.getItems().get(0);
                    actionTimeText.setText(DateUtil.formatDate(selectedDate));
                    loadBigDeals(selectedDate, sortField, sortOrder);
                }
            }

            @Override
            public void onError(SNBFClientException e) {
                ToastUtil.showError(e, true);
            }
        });

    }

    /**
     * The date is passed explicitly, but the page comes from pageNumber; 60 rows are requested per
     * page.
     */
    private void loadBigDeals(final Long date, String sortField, String sortOrder) {
        ApiSession.getHttpClient().fetchBigDeals(date, pageNumber, 60, sortField, sortOrder, new HostBoundRequest<HSBigDealBean
                >(this) {
            @Override
            public void onResponse(HSBigDealBean hsBigDealBean) {

                if (hsBigDealBean == null) {
                    onLoadEmpty();
                    return;
                }

                // An empty first page shows the empty view. An empty later page only does so when
                // nothing is loaded at all; otherwise it falls through, appends nothing and keeps
                // the current rows.
                if (pageNumber == 1) {
                    if (hsBigDealBean.getItems().size() == 0) {
                        onLoadEmpty();
                        return;
                    }
                } else {
                    if (hsBigDealBean.getItems().size() == 0 && items.size() == 0) {
                        onLoadEmpty();
                        return;
                    }
                }

                // Page 1 replaces the list, which also clears the results of the previous date or
                // sort; later pages append.
                if (pageNumber == 1) {
                    List<HSBigDealBean.ItemsBean> iteminList = hsBigDealBean.getItems();
                    items.clear();
                    items.addAll(iteminList);
                    refreshLayout.finishRefresh();
                } else {
                    items.addAll(hsBigDealBean.getItems());
                }


                // Each summary value is formatted and colored through getChangeColor, or shown as
                // "--" in the flat color when the server leaves it null.
                if (hsBigDealBean.getTotal_amount() != null) {
                    volumeText.setText(NumberFormatter.formatAmount(hsBigDealBean.getTotal_amount()));
                    volumeText.setTextColor(StockColorScheme.getInstance().getChangeColor(hsBigDealBean.getTotal_amount()));
                } else {
                    volumeText.setText("--");
                    volumeText.setTextColor(StockColorScheme.getInstance().getFlatColor());
                }

                if (hsBigDealBean.getAmount_percent() != null) {
                    changeToLastText.setText(NumberFormatter.formatPercent(hsBigDealBean.getAmount_percent(), 2));
                    changeToLastText.setTextColor(StockColorScheme.getInstance().getChangeColor(hsBigDealBean.getAmount_percent
                            ()));
                } else {
                    changeToLastText.setText("--");
                    changeToLastText.setTextColor(StockColorScheme.getInstance().getFlatColor());
                }

                if (hsBigDealBean.getAvg_premium() != null) {
                    averagePremiumText.setText(NumberFormatter.formatPercent(hsBigDealBean.getAvg_premium(), 2));
                    averagePremiumText.setTextColor(StockColorScheme.getInstance().getChangeColor(hsBigDealBean
                            .getAvg_premium()));
                } else {
                    averagePremiumText.setText("--");
                    averagePremiumText.setTextColor(StockColorScheme.getInstance().getFlatColor());
                }

                // Set regardless of how many rows came back, so the next load-more always requests
                // the following page.
                hasMore = true;
                onLoadSuccess();
            }

            @Override
            public void onError(SNBFClientException e) {
                // An error shows the empty view and disables both gestures, but still reopens
                // hasMore.
                ToastUtil.showError(e, true);
                onLoadEmpty();
                hasMore = true;
            }
        });
    }

    /**
     * Re-enables refresh and load-more, which onLoadEmpty turns off, and redraws the table from
     * items.
     */
    private void onLoadSuccess() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        scrollTable.notifyDataChanged();
        scrollTable.showEmptyView(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
    }

    /**
     * Disables both pull gestures, so after an empty or failed load only a header click or a date
     * choice can call loadBigDeals again; a successful load re-enables them.
     */
    private void onLoadEmpty() {
        stopRefresh();
        stopLoadMore();
        scrollTable.showEmptyView(true);
    }

    private void stopRefresh() {
        refreshLayout.finishRefresh();
        refreshLayout.setEnableRefresh(false);
    }

    private void stopLoadMore() {
        refreshLayout.finishLoadMore();
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.big_deal_action_time:
                showDateDialog();
                break;
            case R.id.big_deal_search_tv:
                openSearch();
                break;
            case R.id.hs_big_deal_action_back:
                finish();
                break;
            case R.id.hs_big_deal_action_search:
                UrlOpener.open("https://stocks.example/stock/blockTrade", this);
                TrackEvent trackEvent = new TrackEvent(2808, 3);
                EventTracker.track(trackEvent);
                break;
        }
    }

    public void showDateDialog() {
        // Any earlier dialog is dismissed before a new one is built, so only one date sheet is
        // shown at a time.
        if (bottomDialog != null) {
            bottomDialog.dismiss();
            bottomDialog = null;
        }
        bottomDialog = new BottomDialog(this, R.style.BottomSheetEdit);
        View view = View.inflate(this, R.layout.hs_big_deal_dialog, null);
        setupDateDialog(view);
        bottomDialog.setContentView(view);
        bottomDialog.setDraggable(false);
        bottomDialog.show();
    }

    private void setupDateDialog(View view) {
        TextView okButton = (TextView) view.findViewById(R.id.tv_strategy_dialog_ok);
        TextView cancelButton = (TextView) view.findViewById(R.id.tv_strategy_dialog_cancel);
        final WheelLoopView wheelView = (WheelLoopView) view.findViewById(R.id.wv_select);

        wheelView.setCyclic(false);

        // The wheel is only filled once the date list exists; the labels keep the same order as
        // dateListBean items, so a wheel index can be used directly as a list index.
        if (dateListBean != null && dateListBean.getItems() != null) {
            final ArrayList<String> dateList = new ArrayList<String>();
            for (int i = 0; i < dateListBean.getItems().size(); i++) {
                dateList.add(DateUtil.formatDate((Long) dateListBean.getItems().get(i)));
            }
            wheelView.setAdapter(new WheelStringAdapter(dateList));
            // Reopens at the last confirmed date, not at the top of the list.
            wheelView.setCurrentItem(selectedDateIndex);
        }

        okButton.setOnClickListener(v -> {
            onDateSelected(wheelView, v);
        });

        cancelButton.setOnClickListener(v -> {
            onDialogCancel(v);
        });

        TrackEvent trackEvent = new TrackEvent(2808, 4);
        trackEvent.addProperty("state", "取消");
        EventTracker.track(trackEvent);
    }

    private void onDateSelected(WheelLoopView wheelView, View view) {
        // Applies a date only when the list has loaded and getItems_size is positive; page 1 is
        // requested with the current sort.
        if (dateListBean != null && dateListBean.getItems() != null && dateListBean.getItems_size().intValue() > 0) {
            Long date = (Long) dateListBean.getItems().get(wheelView.getCurrentItem());
            selectedDateIndex = wheelView.getCurrentItem();
            selectedDate = date;
            actionTimeText.setText(DateUtil.formatDate(date));
            pageNumber = 1;
            loadBigDeals(date, sortField, sortOrder);
        }
        // The dialog closes whether or not a date was applied.
        dismissDateDialog();

        TrackEvent trackEvent = new TrackEvent(2808, 4);
        trackEvent.addProperty("state", "确定");
        EventTracker.track(trackEvent);
    }

    private void onDialogCancel(View view) {
        dismissDateDialog();
    }

    /**
     * Keeps the reference; showDateDialog replaces it on the next open.
     */
    public void dismissDateDialog() {
        if (bottomDialog != null) bottomDialog.dismiss();
    }


    private void openSearch() {
        Intent intent = new Intent(this, HSBigDealSearchStockActivity.class);
        startActivity(intent);
    }

    @Override
    protected void applyTheme() {
        // The night style is set directly; otherwise the base class applies its default theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
