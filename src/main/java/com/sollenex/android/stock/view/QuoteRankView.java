/*
 * Drives one tab of a paged, sortable quote list. It binds the headers, refresh layout and
 * recycler view from a given root, and loads pages of pageSize quotes sorted by price ("current")
 * or percent. The formatted dates from each response go to a DateTitleListener. Paging state
 * (page, firstPage, hasMore) and the loading flag decide whether a load may start, and a request
 * sequence number makes every response except the latest one be ignored. Header clicks and
 * pull-down both reset to page 1, pull-up asks for the next page, and tapping a row opens the
 * detail screen over the whole loaded list.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.StockQuoteListAdapter;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.view.DividerItemDecoration2;

import java.util.ArrayList;
import java.util.List;

/**
 * 美股盘前盘后行情列表的一个Tab View.
 */

public class QuoteRankView implements View.OnClickListener {

    /**
     * Must be set before the first non-empty response arrives, because parseQuotes calls it
     * without a null check.
     */
    private DateTitleListener dateListener;
    public void setDateListener(DateTitleListener dt) {
        this.dateListener = dt;
    }

    private final String orderDesc = "desc";
    private final String orderAsc = "asc";
    private final String defaultOrder = orderDesc;
    private final String currentSortField = "current";
    private final String percentSortField = "percent";
    /**
     * Sorting starts on percent, descending; switching to the other column also starts descending.
     */
    private final String defaultSortField = percentSortField;

    private Context context;
    private String fromType;

    private SmartRefreshLayout refreshLayout;
    private FrameLayout contentLayout;
    private RecyclerView recyclerView;

    private TextView priceTitle;
    private TextView percentTitle;

    private View emptyView;

    private List<StockQuote> quotes;
    private StockQuoteListAdapter adapter;

    private String sortField;
    private String sortOrder;
    /**
     * Set while a request is in flight. loadNextPage and requestQuotes both refuse to start
     * another while it is true.
     */
    private boolean loading = false;
    /**
     * Raised by each request. A callback whose captured value differs from it belongs to a
     * superseded request.
     */
    private int requestSeq = 0;
    /**
     * One-based number of the last requested page; only a non-first load advances it.
     */
    private int page;
    /**
     * True when the next response should replace the list instead of appending, scroll to the top
     * and keep page unchanged.
     */
    private boolean firstPage;
    /**
     * Becomes false once a page returns fewer than pageSize items, and load-more is then disabled.
     */
    private boolean hasMore;

    private final int pageSize = 50;

    /**
     * initState must run before bindViews, which hands the adapter to the recycler view. bindViews
     * must run before initData, whose response callbacks touch the views.
     */
    public QuoteRankView(View root, String fromType, Context context) {
        this.context = context;
        this.fromType = fromType;
        initState();
        bindViews(root);
        initData();
    }

    private void initState() {
        sortField = defaultSortField;
        sortOrder = defaultOrder;
        page = 1;
        firstPage = true;
        hasMore = true;
        quotes = new ArrayList<>();
        adapter = new StockQuoteListAdapter(quotes);
        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * With a null root no views are bound. The content and empty view start hidden, and
     * showContent reveals them after the first response.
     */
    private void bindViews(View v) {
        if (v == null) {
            return;
        }
        priceTitle = (TextView) v.findViewById(R.id.list_title_price);
        percentTitle = (TextView) v.findViewById(R.id.list_title_percent);
        emptyView = v.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refresh_layout);
        contentLayout = (FrameLayout) v.findViewById(R.id.refresh_layout_content);

        priceTitle.setOnClickListener(this);
        percentTitle.setOnClickListener(this);
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(loadMoreListener);
        refreshLayout.f(false);
        refreshLayout.e(false);
        refreshLayout.setDragRate(0.5f);
        refreshLayout.d(1.0f);
        refreshLayout.c(false);
        refreshLayout.g(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration2 decoration = new DividerItemDecoration2(DensityUtil.getAttrColor(R.attr.attr_toolbar_line_color, recyclerView.getContext()));
        decoration.setPadding((int)DensityUtil.dp2px(12), 0);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);

        updateTitles();
        updateSortArrows();
    }

    /**
     * "pre" selects the before-session titles; any other type, including null, gets the after
     * titles.
     */
    private void updateTitles() {
        if ("pre".equals(fromType)) {
            priceTitle.setText(context.getString(R.string.us_ext_rank_item_title_price_before));
            percentTitle.setText(context.getString(R.string.us_ext_rank_item_title_percent_before));
        } else {
            priceTitle.setText(context.getString(R.string.us_ext_rank_item_title_price_after));
            percentTitle.setText(context.getString(R.string.us_ext_rank_item_title_percent_after));
        }
    }

    private void initData() {
        loadNextPage();
    }

    /**
     * Starts a pull refresh through the layout, which reaches onRefresh and resetAndLoad.
     */
    public void finishLoadMore() {
        refreshLayout.autoRefresh();
    }

    public void refreshIfEmpty() {
        checkRefreshIfEmpty();
    }

    /**
     * Clears the loading flag so the new request can start even while one is in flight; the new
     * sequence number then makes the older response be ignored. Page goes back to 1, and the first
     * response replaces the list.
     */
    private void resetAndLoad() {
        loading = false;
        firstPage = true;
        hasMore = true;
        page = 1;
        loadNextPage();
    }

    /**
     * Unlike resetAndLoad, it keeps page and hasMore and respects an in-flight request, so it does
     * nothing while loading.
     */
    private void checkRefreshIfEmpty() {
        if (quotes.isEmpty()) {
            firstPage = true;
            loadNextPage();
        }
    }

    /**
     * Example: after page 1 returns 50 items, firstPage is false and hasMore is true, so the next
     * call asks for page 2. If that returns 30, hasMore becomes false and later calls return early
     * until a reset sets firstPage again.
     */
    private void loadNextPage() {
        if (loading || (!hasMore && !firstPage)) {
            return;
        }
        if (!firstPage) {
            page++;
        }
        requestQuotes(fromType, sortField, sortOrder, page);
    }

    private void requestQuotes(String region, String sortField, String sortOrder, int page) {
        // Drops a request while one is in flight; a superseded response is ignored, and a current
        // one clears the flag before anything else.
        if (loading) {
            return;
        }
        loading = true;
        final int seq = ++requestSeq;
        ApiSession.getHttpClient().getUsExtRankList(region, sortField, sortOrder, page, pageSize, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                if (seq != requestSeq) {
                    return;
                }
                QuoteRankView.this.loading = false;
                if (context == null) {
                    return;
                }
                // A null or empty body counts as a processed first page but leaves the list and
                // hasMore as they were.
                if (jsonObject == null || jsonObject.isJsonNull() || (jsonObject.entrySet().size() <= 0)) {
                    firstPage = false;
                } else {
                    parseQuotes(jsonObject);
                }
                stopRefresh();
                updateLoadMoreState();
                showContent();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                if (seq != requestSeq) {
                    return;
                }
                QuoteRankView.this.loading = false;
                if (context == null) {
                    return;
                }
                // A failed page is requested again by the next load-more.
                if (!firstPage) {
                    QuoteRankView.this.page--;
                }
                ToastUtil.showToast(e);
                stopRefresh();
                updateLoadMoreState();
                showContent();
            }
        });
    }

    /**
     * Each date title is formatted only when its field is present, non-null and non-empty;
     * otherwise null is passed. Both titles reach the listener on every parsed response.
     */
    private void parseQuotes(JsonObject jsonObject) {
        String beforeTitle = null;
        String afterTitle = null;
        if (jsonObject.has("pre_date") && !jsonObject.get("pre_date").isJsonNull()) {
            String before = jsonObject.get("pre_date").getAsString();
            if (!TextUtils.isEmpty(before)) {
                beforeTitle = String.format(context.getString(R.string.us_ext_rank_before_title_val), before);
            }
        }
        if (jsonObject.has("after_date") && !jsonObject.get("after_date").isJsonNull()) {
            String before = jsonObject.get("after_date").getAsString();
            if (!TextUtils.isEmpty(before)) {
                afterTitle = String.format(context.getString(R.string.us_ext_rank_after_title_val), before);
            }
        }
        dateListener.setDateTitles(beforeTitle, afterTitle);

        String listJson = jsonObject.get("list").toString();
        List<StockQuote> list = GsonUtil.getGson().fromJson(listJson, new TypeToken<List<StockQuote>>(){}.getType());
        if (list != null) {
            if (firstPage) {
                quotes.clear();
            }
            quotes.addAll(list);
            // A short page ends paging. With pageSize 50, a page of 49 items sets hasMore false,
            // while exactly 50 keeps it true, so one more request may come back empty before
            // paging stops.
            if (list.size() < pageSize) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            if (firstPage) {
                recyclerView.scrollToPosition(0);
            }
            adapter.notifyDataSetChanged();
        }
        // Cleared even when the list is null, so the next load counts as a following page.
        firstPage = false;
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        // The content is revealed after the first response of any kind, and the empty view appears
        // whenever no quotes are held.
        int visibility = quotes.isEmpty() ? View.VISIBLE : View.GONE;
        emptyView.setVisibility(visibility);
    }

    private void updateLoadMoreState() {
        refreshLayout.setEnableLoadMore(hasMore);
        refreshLayout.finishLoadMore();
    }

    private void stopRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * Both headers are first reset to the neutral arrow so that only the active column shows a
     * direction. Any field other than "current" puts the arrow on the percent header.
     */
    private void updateSortArrows() {
        priceTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0);
        percentTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0);
        int icon;
        switch (sortOrder) {
            case orderAsc:
                icon = R.drawable.arrow_up_sort_new;
                break;
            case orderDesc:
                icon = R.drawable.arrow_down_sort_new;
                break;
            default:
                icon = R.drawable.arrow_no_sort_new;
        }
        if (currentSortField.equals(sortField)) {
            priceTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        } else {
            percentTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        }
    }

    private void onPriceClick() {
        changeSort(sortField, currentSortField);
        updateSortArrows();
        resetAndLoad();
    }

    private void onPercentClick() {
        changeSort(sortField, percentSortField);
        updateSortArrows();
        resetAndLoad();
    }

    /**
     * Example: from percent "desc", clicking percent gives "asc", and clicking price then gives
     * current "desc". toggleOrder turns any value other than "desc" into "desc".
     */
    private void changeSort(String currentField, String clickedField) {
        sortField = clickedField;
        if (clickedField.equals(currentField)) {
            sortOrder = toggleOrder(sortOrder);
        } else {
            sortOrder = defaultOrder;
        }
    }

    private String toggleOrder(String order) {
        if (orderDesc.equals(order)) {
            return orderAsc;
        } else {
            return orderDesc;
        }
    }

    /**
     * Converts the loaded quotes in order, so indexes match the adapter positions passed along
     * with them.
     */
    private ArrayList<Stock> toStocks(List<StockQuote> quotes) {
        ArrayList<Stock> stocks = new ArrayList<>(quotes.size());
        for (int i = 0; i < quotes.size(); i++) {
            StockQuote quote = quotes.get(i);
            stocks.add(new Stock(quote));
        }
        return stocks;
    }

    private StockQuoteListAdapter.OnItemClickListener itemClickListener = new StockQuoteListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(StockQuote stockQuote, int position) {
            if (context == null) {
                return;
            }
            // The detail screen receives the whole loaded list and the tapped index so it can move
            // between quotes.
            Intent intent = new Intent(context, StockDetailActivity.class);
            intent.putParcelableArrayListExtra("extra_stock_list", toStocks(quotes));
            intent.putExtra("extra_current_index", position);
            intent.putExtra("extra_come_from_type", 332);
            context.startActivity(intent);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.list_title_percent:
                onPercentClick();
                break;
            case R.id.list_title_price:
                onPriceClick();
                break;
        }
    }

    /**
     * Pull-up fetches the next page; pull-down discards the paging state and reloads page 1.
     */
    private OnRefreshLoadMoreListener loadMoreListener = new OnRefreshLoadMoreListener() {

        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
            loadNextPage();
        }

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshlayout) {
            resetAndLoad();
        }
    };

    /**
     * Receives the formatted before and after date titles; either may be null.
     */
    public interface DateTitleListener {
        public void setDateTitles(String before, String after);
    }
}
