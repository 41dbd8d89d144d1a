/*
 * Lists upcoming report disclosures in a scrollable table that loads 60 rows per page, sorted by
 * one of three columns and filtered by exchange. Every request goes through loadData, which reads
 * the shared sortField, sortOrder, exchange and page fields. Header clicks, the exchange popup and
 * pull-to-refresh change those fields and then call resetAndReload, while load-more only
 * increments page. bindData merges each response into the details list the adapter was built with,
 * and the table redraws after each change. Tapping a row opens a stock list built from every
 * loaded symbol, starting at the tapped row.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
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
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.CompanyReportAdapter;
import com.sollenex.android.stock.model.CompanyReportBean;
import com.sollenex.android.stock.model.CompanyReportDetailBean;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;
import com.sollenex.android.stockchart.view.PopupWindowWithMask;

import java.util.ArrayList;
import java.util.List;

/**
 * 业绩预披露日历
 */
public class CompanyReportCalendarActivity extends BaseActivity {

    private RefreshableScrollTable table;
    private CompanyReportAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    private List<CompanyReportDetailBean> details;

    private final String defaultSortField = "remain_day";
    private String sortField = "remain_day";
    private String sortOrder = "asc";
    /**
     * The page number starts at 1. A value of 1 means the next response replaces the rows, and
     * anything higher means it is appended.
     */
    private int page = 1;
    private final int pageSize = 60;
    /**
     * This default exchange code is the one highlightExchange maps to the all-exchanges option in
     * the popup.
     */
    private String exchange = "sh_sz";
    private final String defaultSortOrder = "asc";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        table = new RefreshableScrollTable(this);
        setContentView(table);
        initAdapter();
        initTable();
        loadData();
    }

    private void initAdapter() {
        details = new ArrayList<CompanyReportDetailBean>();
        // The adapter receives the details list itself, the current column index and order, and
        // the exchange, so the header can show the starting sort and filter.
        adapter = new CompanyReportAdapter(details, sortFieldIndex(), sortOrder, exchange);
    }

    /**
     * Maps sortField to its table column: remain_day to 1, appointment_date to 2, report_date to
     * 3. Any other value falls back to 1, which matches updateSortField's default.
     */
    private int sortFieldIndex() {
        int index = 1;

        switch (sortField) {
            case "remain_day":
                index = 1;
                break;

            case "appointment_date":
                index = 2;
                break;

            case "report_date":
                index = 3;
                break;
        }
        return index;
    }

    private void initTable() {
        setTitle("业绩预披露");

        table.setTableAdapter(adapter);
        addDivider();

        refreshLayout = table.getSmartRefreshLayout();
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);

        table.setHeaderClickListener(new ScrollableTable.OnHeaderClickListener() {
            @Override
            public void onClick(int index, View view) {
                // The exchange column opens the filter popup instead of sorting.
                if (index == adapter.getExchangeColumn()) {
                    showExchangePopup();
                } else {
                    // The order matters here. updateSortOrder compares the clicked column with the
                    // current sort field before updateSortField replaces it. Clicking the same
                    // column flips asc/desc, and clicking another column starts at asc. The reload
                    // then uses both new values.
                    updateSortOrder(index);
                    updateSortField(index);
                    resetAndReload();

                    // The adapter gets the column index recomputed from the new sortField; for
                    // example, clicking column 3 stores report_date, which maps back to 3.
                    adapter.setSort(sortFieldIndex(), sortOrder);
                    table.notifyHeaderChanged();
                }
            }
        });

        table.setRowClickListener(new ScrollableTable.OnRowClickListener() {
            @Override
            public void onClick(int row) {
                // The list holds every loaded row in the same order as details, so row points at
                // the same item in both lists.
                List<Stock> stocks = new ArrayList<Stock>();
                for (CompanyReportDetailBean item : details) {
                    stocks.add(new Stock(item.getSymbol()));
                }
                Intent intent = StockIntents.buildStockListIntent(CompanyReportCalendarActivity.this, stocks, row, true);
                startActivity(intent);

                TrackEvent event = new TrackEvent(2807, 1);
                // The bounds check keeps the lookup from failing when row is past the loaded list;
                // in that case the event is tracked without a symbol.
                if (details != null && details.size() > row) {
                    event.addProperty("symbol", details.get(row).getSymbol());
                }
                EventTracker.track(event);
            }
        });

        updateEmptyState();
    }

    private void addDivider() {
        ShapeDrawable mDivider = new ShapeDrawable(new RectShape());
        // A 1-pixel-high rectangle in the theme's toolbar line colour, inset 48 pixels from the
        // left, is drawn between rows by the vertical DividerItemDecoration.
        mDivider.setIntrinsicHeight(1);
        mDivider.getPaint().setColor(DensityUtil.getAttrColor(R.attr.attr_toolbar_line_color, this));
        InsetDrawable insetDivider = new InsetDrawable(mDivider, 48, 0, 0, 0);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(insetDivider);

        table.addItemDecoration(divider);
    }

    private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            resetAndReload();
        }

        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            // Load-more advances page before the request, and the error handler rolls it back if
            // the request fails.
            page++;
            loadData();
        }
    };

    private void updateEmptyState() {
        // This reflects the details list as it stands, so it runs after bindData and after errors;
        // a failed first load leaves the list as it was.
        table.showEmptyView(details.isEmpty());
    }

    private void finishRefresh() {
        // Chooses which indicator to stop based on page: 1 means a pull-to-refresh, and anything
        // higher means a load-more.
        if (page == 1)
            refreshLayout.finishRefresh();
        else
            refreshLayout.finishLoadMore();
    }

    private void setExchange(String newExchangeText) {
        // Every option reloads from page 1, even when the chosen exchange is already active.
        exchange = newExchangeText;

        resetAndReload();
        adapter.setBoard(newExchangeText);
        table.notifyHeaderChanged();
    }

    // 回到第一页并重新加载
    private void resetAndReload() {
        // Resetting page to 1 makes bindData clear the old rows when the response arrives; the old
        // rows stay on screen until then.
        page = 1;
        table.scrollToPosition(0);
        loadData();
    }

    private void updateSortField(int index) {
        switch (index) {
            case 1:
                sortField = "remain_day";
                break;

            case 2:
                sortField = "appointment_date";
                break;

            case 3:
                sortField = "report_date";
                break;

            default:
                sortField = "remain_day";
                break;
        }
    }

    public String updateSortOrder(int position) {
        // If the clicked column is the current one, asc becomes desc, desc becomes asc, and any
        // other value becomes asc. A different column always starts at asc. For example, with
        // remain_day ascending, clicking column 1 gives desc and clicking column 2 gives asc.
        if (sortFieldIndex() == position) {
            if ("desc".equals(sortOrder)) {
                sortOrder = "asc";
            } else if ("asc".equals(sortOrder)) {
                sortOrder = "desc";
            } else {
                sortOrder = "asc";
            }
        } else {
            sortOrder = "asc";
        }
        return sortOrder;
    }

    private void loadData() {
        // Each request sends the current exchange, sortField, sortOrder and page, plus the fixed
        // page size of 60, so callers must set those fields before calling.
        ApiSession.getHttpClient().fetchCompanyReports("disclosure",
                exchange,
                "",
                0,
                sortField,
                sortOrder,
                page,
                pageSize,
                new HttpCallback<CompanyReportBean>() {
                    @Override
                    public void onResponse(CompanyReportBean companyReportBean) {
                        bindData(companyReportBean);
                        updateEmptyState();
                        finishRefresh();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        ToastUtil.showError(exception);
                        updateEmptyState();
                        // finishRefresh runs before the page is rolled back, so a failed page 2
                        // still stops the load-more indicator rather than the refresh one.
                        finishRefresh();
                        // A failed load-more leaves its page to be requested again.
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    private void bindData(CompanyReportBean responseBean) {
        // A null response or a null list changes nothing here; onResponse still updates the empty
        // view and stops the indicators.
        if (responseBean == null) return;

        if (responseBean.getList() != null) {
            if (page == 1) {
                details.clear();
                // A fresh first page turns load-more back on in case an earlier empty page had
                // switched it off.
                refreshLayout.setNoMoreData(false);
                refreshLayout.setEnableLoadMore(true);
            }

            // An empty page adds nothing, so an empty first page leaves no rows.
            if (responseBean.getList().isEmpty()) {
                // Load-more stops only when a page comes back empty. A short final page of, say,
                // 25 rows still allows one more request, which returns nothing and then disables
                // it.
                refreshLayout.setNoMoreData(true);
                refreshLayout.setEnableLoadMore(false);
            } else {
                details.addAll(responseBean.getList());
            }
            table.notifyDataChanged();

            if (page == 1) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
        }
    }

    private class ExchangePopup extends PopupWindowWithMask implements View.OnClickListener {
        public ExchangePopup() {
            super(LayoutInflater.from(CompanyReportCalendarActivity.this).inflate(
                    R.layout.popup_company_report_calendar_exchange, null), FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, true);

            // removeMaskView wires the five exchange options to this popup's onClick and
            // highlights the active one.
            removeMaskView();
        }

        private void removeMaskView() {
            getContentView().findViewById(R.id.popup_all).setOnClickListener(this);
            getContentView().findViewById(R.id.popup_sh).setOnClickListener(this);
            getContentView().findViewById(R.id.popup_sz).setOnClickListener(this);
            getContentView().findViewById(R.id.popup_zxb).setOnClickListener(this);
            getContentView().findViewById(R.id.popup_cyb).setOnClickListener(this);

            highlightExchange();
        }

        private void highlightExchange() {
            TextView textView = null;

            // An exchange code not listed here leaves every option in its default colour.
            switch (exchange) {

                case "sh_sz":
                    textView = (TextView) (getContentView().findViewById(R.id.popup_all));
                    break;

                case "sha":
                    textView = (TextView) (getContentView().findViewById(R.id.popup_sh));
                    break;

                case "sza":
                    textView = (TextView) (getContentView().findViewById(R.id.popup_sz));
                    break;

                case "zxb":
                    textView = (TextView) (getContentView().findViewById(R.id.popup_zxb));
                    break;

                case "cyb":
                    textView = (TextView) (getContentView().findViewById(R.id.popup_cyb));
                    break;
            }

            if (textView != null) {
                textView.setTextColor(getResources().getColor(R.color.blu_level3));
            }
        }

        @Override
        public void onClick(View v) {
            // Each option maps to one exchange code for setExchange, and the popup is dismissed
            // after any registered option is tapped.
            switch (v.getId()) {
                case R.id.popup_all:
                    setExchange("sh_sz");
                    break;

                case R.id.popup_sh:
                    setExchange("sha");
                    break;

                case R.id.popup_sz:
                    setExchange("sza");
                    break;

                case R.id.popup_zxb:
                    setExchange("zxb");
                    break;

                case R.id.popup_cyb:
                    setExchange("cyb");
                    break;
            }
            dismiss();
        }
    }

    private void showExchangePopup() {
        // A new popup is built on each tap, so its highlight always matches the current exchange.
        // It drops down from the row_first_column view, offset 10dp right and 2dp down.
        ExchangePopup popup = new ExchangePopup();
        popup.showAsDropDown(table.findViewById(R.id.row_first_column), (int) DensityUtil.dp2px(10.0F), (int) DensityUtil.dp2px(2.0F), Gravity.LEFT | Gravity.TOP);
    }

    @Override
    protected void applyTheme() {
        // Night mode swaps in the night style; otherwise the base activity applies its default
        // theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

}
