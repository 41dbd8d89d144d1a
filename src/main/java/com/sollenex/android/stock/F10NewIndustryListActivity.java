/*
 * Shows the stocks of one industry, ranked by percent change, and keeps the visible rows live.
 * loadIndustryStocks fetches the industry's symbols. fetchQuotes then requests quotes for them in
 * batches that all append to one shared list. Once that list is as long as symbols, it is sorted
 * and either handed to the adapter or first narrowed by filterSymbols and fetched again. After
 * display, subscribeQuotes points the heartbeat controller at the on-screen symbols, and pushed
 * QuoteResult events are merged into the adapter's quotes, throttled, and re-sorted while the list
 * is idle.
 */
package com.sollenex.android.stock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.ListUtils;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.querier.QuoteHeartbeatController;
import com.sollenex.android.common.querier.engine.QuoteQueryEngine;
import com.sollenex.android.common.querier.requests.Query;
import com.sollenex.android.common.querier.requests.SymbolQuery;
import com.sollenex.android.common.querier.results.QuoteResult;
import com.sollenex.android.common.widget.PortfolioListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.message.client.ValueBinder;
import com.sollenex.android.stock.adapter.F10IndustryListAdapter;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.F10IndBean;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 行业列表
 */

public class F10NewIndustryListActivity extends BaseActivity {
    private final String TAG = this.getClass().getSimpleName();

    private SmartRefreshLayout refreshLayout;

    private PortfolioListView listView;
    private DynamicListView dynamicListView;
    private F10IndustryListAdapter adapter;
    private String indCode;
    private String industryName;
    private String industryClass;

    /**
     * Time of the last call to isTooFrequent that was let through; calls within 100 ms of it are
     * throttled.
     */
    private long lastCallTime;

    /**
     * Last scroll state reported by the list; live updates re-sort and redraw the list only while
     * this is idle.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Drives the live quote subscription: subscribeQuotes forwards a query and starts it,
     * unsubscribeQuotes stops it and clears the query, and attachService hands it the message
     * service.
     */
    private QuoteHeartbeatController quoteQuerier = new QuoteHeartbeatController(new QuoteQueryEngine(2000L));

    /**
     * Ticks received while updates are throttled; they are applied together on the next
     * unthrottled event and then cleared.
     */
    private List<Quotec> pendingQuotecs = new ArrayList<>();
    /**
     * Symbols of the current load; fetchQuotes treats loading as complete when the accumulated
     * quotes reach this count, and filterSymbols may replace it with a shorter page.
     */
    private List<String> symbols = new ArrayList<>();

    /**
     * Most symbols joined into one quote request.
     */
    private final int batchSize = 50;
    /**
     * Number of symbols filterSymbols keeps when it narrows the list.
     */
    private final int pageSize = 20;

    private MessageService messageService;
    /**
     * True when bindService accepted the bind, so onDestroy knows whether to unbind.
     */
    private boolean serviceBound = false;

    /**
     * Ensures the requirement footer is added to the list only once.
     */
    private boolean footerShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_industry_list_new);

        readIntentExtras();

        //step1: bind message service
        bindMessageService();

        initViews();

        // step2: show loading
        showLoading();

        // step3: loading quotes data
        loadIndustryStocks();
    }

    /**
     * Entry point for both the first load and pull-to-refresh; symbols is cleared first because
     * onIndustryBeansLoaded appends to it and fetchQuotes compares against its size.
     */
    private void loadIndustryStocks() {
        symbols.clear();
        ApiSession.getHttpClient().fetchIndustryStocks(indCode, industryClass, new HostBoundRequest<ArrayList<F10IndBean>>(this) {
            @Override
            public void onResponse(ArrayList<F10IndBean> f10IndBeans) {
                if (null != f10IndBeans && f10IndBeans.size() > 0) {
                    onIndustryBeansLoaded(f10IndBeans);
                } else {
                    // A null or empty answer clears any rows from an earlier load before the empty
                    // view is shown.
                    adapter.setQuotes(new ArrayList<StockQuote>());
                    adapter.notifyDataSetChanged();
                    onLoadFinished();
                    if (listView != null) {
                        listView.showEmptyView();
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                onLoadFinished();
                // The error view replaces the list only when nothing is shown, so a failed refresh
                // keeps the previous rows.
                if (listView != null && adapter.getCount() == 0) {
                    listView.showErrorView(exception);
                }
            }
        });
    }

    /**
     * Records every symbol, then requests quotes in batches of batchSize; all batches share one
     * quotes list, and the callback that completes it decides what happens next.
     */
    private void onIndustryBeansLoaded(ArrayList<F10IndBean> beans) {
        // Overwritten on each pass, so it ends up reflecting only the last bean's type; when that
        // is an HK type, the batches are fetched without updating the adapter and completion goes
        // through refreshQuotes instead.
        boolean hkSymbol = false;
        List<String> rawSymbols = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            F10IndBean bean = beans.get(i);
            rawSymbols.add(bean.symbol);
            hkSymbol = PriceFormatter.isHkType(bean.type.intValue());
            symbols.add(bean.symbol);
        }

        List<List<String>> partition = ListUtils.partition(rawSymbols, batchSize);

        ArrayList<StockQuote> quotes = new ArrayList<>();
        for (List<String> partSymbols : partition) {
            fetchQuotes(partSymbols, quotes, false, !hkSymbol);
        }
    }

    /**
     * With at least pageSize quotes and HK level-2 not enabled, takes quotes from the front of the
     * sorted list, skipping realtime-free types, until pageSize symbols are collected or the list
     * runs out, and replaces symbols with them; otherwise every quote's symbol is kept and symbols
     * is left untouched.
     */
    private List<String> filterSymbols(List<StockQuote> original) {
        List<String> filterSymbols = new ArrayList<>();

        if (original.size() >= pageSize && !PrivilegeManager.getInstance().isHkLv2Enabled()) {
            while (filterSymbols.size() < pageSize && !original.isEmpty()) {
                // remove(0) consumes the caller's list: with 30 sorted quotes and 5 free ones
                // among the first 25, the loop stops after 25 removals holding 20 symbols, leaving
                // 5 quotes in the list.
                StockQuote stockQuote = original.remove(0);
                if (!PriceFormatter.isRealtimeFreeType(stockQuote.type)) {
                    filterSymbols.add(stockQuote.getSymbol());
                }
            }
            // symbols now holds only the page, so the completion check in fetchQuotes matches the
            // count being fetched again.
            symbols.clear();
            symbols.addAll(filterSymbols);
        } else {
            for (int i = 0; i < original.size(); i++) {
                filterSymbols.add(original.get(i).getSymbol());
            }
        }
        return filterSymbols;
    }

    /**
     * Second pass: fetches the chosen symbols again with isRefreshAdapter true, so the callback
     * that completes this pass fills the adapter; each batch is also handed to the adapter as
     * realtime symbols.
     */
    private void refreshQuotes(List<StockQuote> sortedQuote) {
        List<String> filterSymbols = filterSymbols(sortedQuote);

        List<List<String>> symbolPartition = ListUtils.partition(filterSymbols, batchSize);
        ArrayList<StockQuote> quotes = new ArrayList<>();
        for (List<String> partSymbols : symbolPartition) {
            fetchQuotes(partSymbols, quotes, false, true);
            if (adapter != null) {
                adapter.setRealtimeSymbols(partSymbols);
            }

        }
    }

    /**
     * Joins the batch with commas into one request. Each response grows the shared quotes list,
     * and only the response that makes its size equal symbols.size() acts, so batches may complete
     * in any order; a null or empty response adds nothing.
     */
    private void fetchQuotes(List<String> partSymbols,
                             final List<StockQuote> quotes,
                             boolean showHK,
                             final boolean isRefreshAdapter) {

        String symbol = NumberFormatter.join(partSymbols, ",");
        ApiSession.getHttpClient().fetchStockQuotes(symbol, showHK, new HostBoundRequest<List<StockQuote>>(this) {
            @Override
            public void onResponse(List<StockQuote> stockQuotes) {
                if (stockQuotes != null && stockQuotes.size() > 0) {
                    quotes.addAll(stockQuotes);

                    if (quotes.size() == symbols.size() && isRefreshAdapter) {
                        sortQuotes(quotes);
                        adapter.setQuotes(quotes);
                        adapter.notifyDataSetChanged();
                        onLoadFinished();
                        // Posting defers subscribeQuotes until the list has laid out the new rows,
                        // since it reads the first and last visible positions.
                        dynamicListView.post(new Runnable() {
                            @Override
                            public void run() {
                                subscribeQuotes();
                            }
                        });
                        // 接到quote后再设置quote查询的symbol
                    } else if (quotes.size() == symbols.size() && !isRefreshAdapter) {
                        // Without an adapter refresh, the sorted list is narrowed and fetched
                        // again by refreshQuotes.
                        sortQuotes(quotes);
                        refreshQuotes(quotes);
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                onLoadFinished();
                if (listView != null && adapter.getCount() == 0) {
                    listView.showErrorView(exception);
                }
            }
        });
    }

    /**
     * Called on the success, empty and error paths alike; it always stops the pull-to-refresh and
     * the progress indicator, but switches to content and offers the footer only when the adapter
     * has rows.
     */
    private void onLoadFinished() {
        refreshLayout.finishRefresh();
        hideLoading();
        if (adapter.getCount() > 0) {
            listView.showContentView();
            showRequirementTip();
        }
    }

    private void showLoading() {
        showProgress();
    }

    private void hideLoading() {
        hideProgress();
    }

    private void initViews() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        listView = (PortfolioListView) findViewById(R.id.list_view);

        // Rows live in the DynamicListView inside the PortfolioListView, so the adapter, divider
        // and scroll listener go on that inner view.
        dynamicListView = (DynamicListView) listView.getRefreshableView();
        adapter = new F10IndustryListAdapter(this);
        refreshLayout.setEnableLoadMore(false);
        dynamicListView.setDivider(null);
        dynamicListView.setAdapter(adapter);

        setListeners();
    }

    /**
     * Adds a footer only for the HS class when HK level-2 is not enabled, and at most once, thanks
     * to footerShown.
     */
    private void showRequirementTip() {
        if (footerShown) {
            return;
        }
        if ("HS".equals(industryClass)
                && !PrivilegeManager.getInstance().isHkLv2Enabled()) {
            footerShown = true;
            // Inflating with attachToRoot false lets addFooterView attach the view itself.
            View view = LayoutInflater.from(this).inflate(R.layout.hk_stock_meet_the_requirement_tip,
                    (ViewGroup) listView.getRefreshableView(), false);
            ((ListView) listView.getRefreshableView()).addFooterView(view);
        }
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh repeats the full load, starting from the industry symbols.
                loadIndustryStocks();
            }
        });
        dynamicListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the subscription is refreshed because the visible rows may
                // have changed.
                F10NewIndustryListActivity.this.scrollState = scrollState;
                if (F10NewIndustryListActivity.this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    resubscribeIfNeeded();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * With no intent, the fields stay null and the title is set from a null name.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            indCode = getIntent().getStringExtra("extra_ind_code");
            industryName = getIntent().getStringExtra("extra_ind_name");
            industryClass = getIntent().getStringExtra("extra_ind_class");
        }
        setTitle(industryName);
    }

    /**
     * Sorts in place by percent change, highest first, then moves suspended quotes to the end.
     * Collections.sort is stable and the split keeps order, so equal percents keep their relative
     * order and suspended quotes stay ranked among themselves.
     */
    private void sortQuotes(List<StockQuote> results) {
        Collections.sort(results, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByPercent((StockQuote) o1, (StockQuote) o2);
            }

            public int compareByPercent(StockQuote quote1, StockQuote quote2) {
                // Example: percents 3.2 and 1.5 give a positive difference and -1, so 3.2 sorts
                // first; equal percents give 0.
                if (quote1.percent - quote2.percent > 0) {
                    return -1;
                } else if (quote1.percent - quote2.percent < 0) {
                    return 1;
                }
                return 0;
            }
        });

        // 停牌的股票沉底
        List<StockQuote> normalStocks = new ArrayList<>();
        List<StockQuote> suspendedStocks = new ArrayList<>();
        for (StockQuote quote : results) {
            if (isSuspended(quote)) {
                suspendedStocks.add(quote);
            } else {
                normalStocks.add(quote);
            }
        }

        // Refilling the same list object keeps the caller's reference, such as the adapter's list,
        // pointing at the sorted result.
        results.clear();
        if (normalStocks.size() > 0) {
            results.addAll(normalStocks);
        }
        if (suspendedStocks.size() > 0) {
            results.addAll(suspendedStocks);
        }
    }

    /**
     * A null quote counts as not suspended.
     */
    private boolean isSuspended(StockQuote quote) {
        return quote != null && quote.status == StockStatus.SUSPEND.value();
    }

    /**
     * A call within 100 ms of the last allowed call returns true without moving lastCallTime;
     * otherwise the time is stored. Example: after an allowed call at 1000 ms, calls at 1050 and
     * 1099 are throttled and 1100 passes. A zero or negative delta is allowed.
     */
    public boolean isTooFrequent() {
        long time = System.currentTimeMillis();
        long delta = time - lastCallTime;

        // 100ms 内的重复调用视为过于频繁
        if (0 < delta && delta < 100L) {
            return true;
        }

        lastCallTime = time;
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 重新订阅行情
        subscribeQuotes();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 取消订阅行情
        unsubscribeQuotes();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbind message service
        if (serviceBound) {
            // Unbinds whenever the bind succeeded, whether or not the service has connected.
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    protected void applyTheme() {
        ThemeManager service = ThemeManager.getInstance();
        if (service.isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteResult event) {
        if (event.quote != null
                && adapter != null
                && adapter.getQuotes() != null) {
            EventBus.getDefault().removeStickyEvent(event);
            pendingQuotecs.add(event.quote);
            if (!isTooFrequent()) {
                updateQuotes(pendingQuotecs);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    sortQuotes(adapter.getQuotes());
                    adapter.notifyDataSetChanged();
                    resubscribeIfNeeded();
                }
                // Cleared only after applying, so throttled ticks carry over to the next allowed
                // event.
                pendingQuotecs.clear();
            }
        }
    }

    /**
     * Applies each tick to every adapter quote with the same symbol, scanning all quotes for each
     * tick.
     */
    private void updateQuotes(List<Quotec> quotecs) {
        if (quotecs == null || quotecs.size() == 0 || adapter == null) {
            return;
        }

        for (int i = 0; i < quotecs.size(); i++) {
            Quotec one = quotecs.get(i);
            List<StockQuote> quotes = adapter.getQuotes();
            for (int j = 0; j < quotes.size(); j++) {
                StockQuote quote = quotes.get(j);
                if (TextUtils.equals(one.symbol, quote.symbol)) {
                    quote.updateQuotec(one);
                }
            }
        }
    }

    /**
     * 重新订阅行情
     */
    private void resubscribeIfNeeded() {
        // 已经订阅行情
        if (quoteQuerier.getQuote() != null) {
            // Only refreshes an active subscription; after onPause has cleared the query,
            // scrolling does not start one.
            subscribeQuotes();
        }
    }

    /**
     * 注册事件并绑定消息服务
     */
    private void bindMessageService() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Intent intent = new Intent(this, MessageService.class);
        // bindService returns whether the bind was accepted; the service itself arrives later
        // through serviceConnection.
        serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * On connect, the binder is unwrapped through ValueBinder and handed to the controller; on
     * disconnect, the controller is given null.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messageService = (MessageService) ((ValueBinder) service).getValue();
            attachService(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            attachService(null);
        }
    };

    /**
     * Subscribes to the visible symbols. If the active query already holds the same comma-joined
     * string, nothing changes. An empty visible list leaves any existing query running.
     */
    private void subscribeQuotes() {
        List<String> symbols = collectVisibleSymbols();

        // The cast holds because this class only forwards a SymbolQuery or null.
        if (quoteQuerier.getQuote() != null
                && TextUtils.equals(((SymbolQuery) quoteQuerier.getQuote()).symbol,
                NumberFormatter.join(symbols, ","))) {
            // 与上次订阅相同
            Logger2.info(TAG, "====与上次订阅相同，不再重新订阅：====" + NumberFormatter.join(symbols, ","));
            return;
        }

        if (symbols.size() != 0) {
            String symbol = NumberFormatter.join(symbols, ",");

            Logger2.info(TAG, "====订阅symbol：====" + symbol);
            SymbolQuery query = new SymbolQuery(symbol, 3);
            quoteQuerier.forwardQuote(query);
            quoteQuerier.start();
        } else {
            Logger2.info(TAG, "====不满足条件，不订阅：====");
        }
    }

    private void unsubscribeQuotes() {
        quoteQuerier.stop();
        quoteQuerier.forwardQuote((Query) null);
    }

    /**
     * Skips null entries and HK quotes that are neither realtime-free nor covered by HK level-2
     * permission for their type.
     */
    private List<String> collectVisibleSymbols() {
        List<StockQuote> quotes = getVisibleQuotes();
        List<String> symbols = new ArrayList<>();
        for (int i = 0; i < quotes.size(); i++) {
            StockQuote one = quotes.get(i);
            if (one != null) {
                if (PriceFormatter.isHkType(one.type)
                        && !PriceFormatter.isRealtimeFreeType(one.type)
                        && !PrivilegeManager.getInstance().hasHkLv2Permission(one.type)) {
                    continue;
                }
                symbols.add(one.symbol);
            }
        }
        return symbols;
    }

    /**
     * Maps list positions to adapter indexes by subtracting header rows, with an exclusive end,
     * hence the +1. Example: one header and visible positions 0 to 10 give subList(0, 10). An end
     * at or past the adapter count, such as the footer row, is clamped to the full size, and an
     * empty range or a bad index falls back to the whole list.
     */
    public List<StockQuote> getVisibleQuotes() {
        if (adapter == null || adapter.getQuotes() == null || adapter.getQuotes().size() <= 0) {
            return Collections.emptyList();
        }

        int headerCount = dynamicListView.getHeaderViewsCount();
        int firstVisiblePosition = dynamicListView.getFirstVisiblePosition() - headerCount;
        int lastVisiblePosition = dynamicListView.getLastVisiblePosition() - headerCount + 1;
        firstVisiblePosition = firstVisiblePosition < 0 ? 0 : firstVisiblePosition;
        lastVisiblePosition = lastVisiblePosition >= adapter.getCount() ? adapter.getQuotes().size() : lastVisiblePosition;

        if (firstVisiblePosition >= lastVisiblePosition) {
            return adapter.getQuotes();
        }
        try {
            return adapter.getQuotes().subList(firstVisiblePosition, lastVisiblePosition);
        } catch (IndexOutOfBoundsException e) {
            return adapter.getQuotes();
        }
    }

    public void attachService(MessageService messageService) {
        this.quoteQuerier.bindService(messageService);
    }
}
