/*
 * Shows a scrollable table of Hong Kong new-stock listings loaded once when the screen opens.
 * onCreate places a RefreshableScrollTable, disables its pull-to-refresh and load-more, attaches a
 * divider and a CalendarTableAdapter over the shared stocks list, and then calls loadNewStocks.
 * The request appends results to that same list, so the adapter sees them directly, and then
 * toggles the empty view and ends the loading indicators. Tapping a row opens that stock's info
 * page and records an event.
 */
package com.sollenex.android.stock;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.CalendarTableAdapter;
import com.sollenex.android.stock.model.NewStock;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;

import java.util.ArrayList;

public class HKNewStockCalendarActivity extends BaseActivity {

    private RefreshableScrollTable scrollTable;

    private SmartRefreshLayout refreshLayout;

    private CalendarTableAdapter adapter;

    /**
     * The adapter is built over this same instance, so rows added here show up in the table
     * without being handed to the adapter again.
     */
    private ArrayList<NewStock> stocks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollTable = new RefreshableScrollTable(this);
        setContentView(scrollTable);

        setTitle("新股日历");
        initToolbar();

        initTable();
        loadNewStocks();
    }

    private void initTable() {
        scrollTable.setRowClickListener(rowClickListener);

        refreshLayout = scrollTable.getSmartRefreshLayout();
        // Both gestures are off, so the table is filled only by the single load started in
        // onCreate.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        setupDivider();

        adapter = new CalendarTableAdapter(stocks);
        scrollTable.setTableAdapter(adapter);
    }

    /**
     * A tap beyond the adapter's row count is ignored. A non-null stock opens its newStockInfo
     * page with the symbol as a query parameter. The tracking event is sent for every tap within
     * range, even when the stock is null.
     */
    private ScrollableTable.OnRowClickListener rowClickListener = pos -> {
        if (pos >= adapter.getRowCount()) {
            return;
        }

        NewStock stock = stocks.get(pos);
        if (stock != null) {
            UrlOpener.open(UrlBuilder.buildUrl(String.format("/broker/newStockInfo?symbol=%s", stock.getSymbol())), HKNewStockCalendarActivity.this);
        }

        EventTracker.track(new TrackEvent(2801, 1));
    };


    private void setupDivider() {
        // A 1 px rectangle colored from the theme's toolbar-line attribute serves as the divider
        // between vertical rows.
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.setIntrinsicHeight(1);
        drawable.getPaint().setColor(DensityUtil.getColorFromAttr(R.attr.attr_toolbar_line_color, this));
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(drawable);
        scrollTable.addItemDecoration(dividerDecoration);
    }

    private void loadNewStocks() {
        ApiSession.getHttpClient().fetchHKNewStockCalendar(new HostBoundRequest<ArrayList<NewStock>>(this) {
            @Override
            public void onResponse(ArrayList<NewStock> newStocks) {
                // A null list returns before the empty view and the loading state are updated.
                if (newStocks == null) {
                    return;
                }
                // Results are appended without clearing, which holds because the load runs only
                // once per screen.
                stocks.addAll(newStocks);
                updateEmptyView();
                finishRefresh();
            }

            // Errors show a message and end the loading state, and the table keeps whatever it already holds.
            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtil.showExceptionMessage(error, true);
                updateEmptyView();
                finishRefresh();
            }
        });
    }

    /**
     * All three indicators are ended so that none keeps spinning, whichever one the table had
     * started.
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        scrollTable.finishLoading();
    }

    private void updateEmptyView() {
        // The layout is assigned before the visibility is toggled, so the empty view always has
        // content when it is shown.
        scrollTable.setEmptyViewResId(R.layout.empty_view_for_hk_new_stock_calendar);
        scrollTable.showEmptyView(stocks.isEmpty());
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    /**
     * The action bar shows the back arrow beside the title.
     */
    private void initToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
