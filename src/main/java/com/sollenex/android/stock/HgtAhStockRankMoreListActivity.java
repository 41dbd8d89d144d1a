/*
 * Shows a paged, pull-to-refresh ranking of A/H quotes sorted by premium, in which tapping the
 * fourth header column flips the sort direction. ListController drives loading: onPullToRefresh
 * resets the page counter to 1, onLoadMore advances it, and both build the request through
 * loadData, which reads the shared page and orderType fields. onRequestDataComplete receives each
 * result and steps the page counter back when a load fails. Tapping a row opens a stock list built
 * from the adapter's data, positioned at the tapped row.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.TrackingCodes;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.stock.adapter.HgtAhStockRankListAdapter;
import com.sollenex.android.stock.model.AHStockQuote;
import com.sollenex.android.stock.model.StockRank;

import java.util.ArrayList;

public class HgtAhStockRankMoreListActivity extends BaseActivity implements
        ListController.ListCallback<AHStockQuote> {

    /**
     * Page number sent with each request; it starts at 1 and is never stepped back below 1 after a
     * failed load.
     */
    private int page = 1;
    private ListController<AHStockQuote> refreshList = null;
    private HgtAhStockRankListAdapter adapter = null;

    /**
     * Current sort order type; loadData sends "desc" while it is 97 and "asc" for any other value,
     * and the header click listener cycles it through StockRank.nextOrderType.
     */
    private int orderType = 97;
    private View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The order is updated before the list refresh so that the request built by loadData
            // uses the new sort direction.
            int newOrder = StockRank.nextOrderType(orderType);
            orderType = newOrder;
            updateOrderArrow((TextView) v, orderType);
            refreshList.setPage(1);
            refreshList.refresh(false);
            TrackEvent trackEvent = new TrackEvent(2800, 16);
            trackEvent.addProperty("board_name", getTitle().toString());
            EventTracker.track(trackEvent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_rank_ah_list_view);
        setTitle(R.string.rank_hgt_ah);
        initList();
        refreshList.startRefresh();
    }

    private void initList() {
        adapter = new HgtAhStockRankListAdapter(this);
        SNBPullToRefreshListView listView = findViewById(R.id.sw_list);
        refreshList = new ListController<>(listView, this);
        refreshList.setAdapter(adapter);

        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so subtracting the header count turns the
                // clicked position into an index into the adapter data; with one header, position
                // 1 maps to index 0.
                int checkPostion = position
                        - refreshList.getListView().getHeaderViewsCount();
                Intent intent = StockIntents.createStockListIntent(
                        HgtAhStockRankMoreListActivity.this,
                        PriceFormatter.toStockList(refreshList.getAdapter().getData()),
                        checkPostion);
                // The come-from code is derived from the current orderType, so it reflects
                // whichever sort the user last chose.
                intent.putExtra("extra_come_from_type", TrackingCodes.getTabPageCode(orderType));
                startActivity(intent);
            }
        });

        // listview添: headerview
        View resultHeaderView = LayoutInflater.from(this).inflate(R.layout.ah_stock_rank_more_list_header,
                refreshList.getListView(), false);
        refreshList.addHeaderView(resultHeaderView);
        // Column titles are always fetched for type 97, whatever the current orderType is.
        StockRankTitles.RankColumnTitle columnTitle = StockRankTitles.getColumnTitles(97, null, this);
        ((TextView) resultHeaderView.findViewById(R.id.column_title_one)).setText(columnTitle.titleOne);
        ((TextView) resultHeaderView.findViewById(R.id.column_title_two)).setText(columnTitle.titleTwo);
        ((TextView) resultHeaderView.findViewById(R.id.column_title_three)).setText(columnTitle.titleThree);
        TextView columnFour = resultHeaderView.findViewById(R.id.column_title_four);
        columnFour.setText(columnTitle.titleFour);

        // Only order types that StockRank reports as re-orderable get a sort arrow and a click
        // handler on the fourth column; otherwise that header stays static.
        if (StockRank.supportUpdateOrder(orderType)) {
            updateOrderArrow(columnFour, orderType);
            columnFour.setOnClickListener(orderClickListener);
        }
    }

    private void updateOrderArrow(TextView titleView, int orderType) {
        // update column four arrow
        int orderDrawableId = (StockRank.isRiseRankType(orderType)) ? R.drawable.arrow_down_sort_new
                : R.drawable.arrow_up_sort_new;
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ViewUtil.getDrawable(getResources(), orderDrawableId), null);
    }

    @Override
    public void onRequestDataComplete(ArrayList<AHStockQuote> o, Throwable e, boolean isMore) {
        // A null result marks a failed load: the error is shown, an empty list takes its place,
        // and the page counter is stepped back so the next load-more asks for the same page again;
        // for example, failing on page 3 leaves page at 2, so the following onLoadMore requests 3
        // again.
        if (o == null) {
            ToastUtil.showError(e);
            o = new ArrayList<>();
            page--;
            // When the first page fails, page drops to 0, and this clamp puts it back to 1.
            if (page < 1) {
                page = 1;
            }
        }
        // Only a non-empty result that is not a load-more tells the controller that the first page
        // has loaded.
        if (!isMore && o.size() > 0) {
            refreshList.onFirstPageLoaded();
        }
    }

    @Override
    public HttpRequest<ArrayList<AHStockQuote>> onPullToRefresh(
            HttpCallback<ArrayList<AHStockQuote>> callback) {
        page = 1;
        return loadData(callback);
    }

    @Override
    public HttpRequest<ArrayList<AHStockQuote>> onLoadMore(
            HttpCallback<ArrayList<AHStockQuote>> callback) {
        page++;
        return loadData(callback);
    }

    private HttpRequest<ArrayList<AHStockQuote>> loadData(HttpCallback<ArrayList<AHStockQuote>> callback) {
        String order = orderType == 97 ? "desc" : "asc";

        // Each request asks for 20 rows per page, ranked by the "premium" field.
        int count = 20;
        return getHttpService().getAhStockRank("premium", order, page, count, callback);
    }

    @Override
    protected void applyTheme() {
        // Night mode uses the night theme in place of the base theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
