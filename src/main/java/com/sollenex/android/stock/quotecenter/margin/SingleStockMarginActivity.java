/*
 * Shows one stock's margin-trading history as a list under a live quote header. start() passes the
 * StockQuote as the "extra_stock" extra. onCreate reads it, builds the list with RongAdapter,
 * wires refresh and load-more to a MarginTradingLoader that shares dataList and the adapter,
 * fetches the quote once over HTTP, and binds MessageService for live quotes. While the activity
 * is resumed the heartbeat controller polls through the bound service. Results arrive by EventBus
 * between onStart and onStop, are filtered by symbol, are merged into stockQuote and repaint the
 * header. In the list, the first element of dataList becomes a header row and every other element
 * an item row.
 */
package com.sollenex.android.stock.quotecenter.margin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.common.querier.QuoteHeartbeatController;
import com.sollenex.android.common.querier.engine.QuoteQueryEngine;
import com.sollenex.android.common.querier.requests.SymbolQuery;
import com.sollenex.android.common.querier.results.QuoteResult;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.message.client.ValueBinder;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.StockCapitalData;
import com.sollenex.android.stock.stockdetail.subpage.fund.MarginTradingHolder;
import com.sollenex.android.stock.stockdetail.subpage.fund.MarginTradingLoader;
import com.sollenex.android.stock.view.LoadMoreFooterView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingleStockMarginActivity extends BaseActivity {
    private StockQuote stockQuote;
    private RecyclerView listView;
    private RongAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private MarginTradingLoader marginTradingLoader;
    private MessageService messageService;
    private TextView nameText;
    private TextView priceText;
    private TextView changeText;
    private TextView percentText;
    private StockColorScheme colorPolicy;
    /**
     * Adapter item-type keys, each mapped to a layout in the RongAdapter constructor; bindHolder
     * switches on them.
     */
    private final int HEADER_TYPE = 3;
    private final int ITEM_TYPE = 4;
    /**
     * This same list object is handed to the loader and to the adapter, and getItemType looks up
     * element positions in it.
     */
    private ArrayList<StockCapitalData> dataList = new ArrayList<>();
    private QuoteHeartbeatController quoteQuerier = new QuoteHeartbeatController(
            new QuoteQueryEngine(2000L));
    /**
     * The binder's wrapped value is unwrapped into the MessageService and handed to the quote
     * poller; on disconnect the poller gets null.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messageService = (MessageService) ((ValueBinder) service).getValue();
            attachMessageService(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            attachMessageService(null);
        }
    };

    /**
     * The quote is sent as a parcelable under "extra_stock", the key onCreate reads back.
     */
    public static void start(Context context, StockQuote stockQuote) {
        Intent intent = new Intent(context, SingleStockMarginActivity.class);
        intent.putExtra("extra_stock", stockQuote);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_stock_margin);
        // The rest of onCreate, the quote requests and the loader all read stockQuote, so the
        // activity needs this extra and should be opened through start().
        if (null != getIntent() && null != getIntent().getExtras()) {
            stockQuote = getIntent().getExtras().getParcelable("extra_stock");
            setTitle(stockQuote.name + "-融资融券");
        }

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        nameText = (TextView) findViewById(R.id.stock_name);
        priceText = (TextView) findViewById(R.id.stock_price);
        changeText = (TextView) findViewById(R.id.stock_change);
        percentText = (TextView) findViewById(R.id.stock_percent);
        listView = (RecyclerView) findViewById(R.id.nested_list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RongAdapter(SingleStockMarginActivity.this);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        adapter.setEmptyView(R.layout.empty_view, listView);
        adapter.setHeaderAndEmpty(true);

        listView.setAdapter(adapter);

        colorPolicy = StockColorScheme.getInstance();

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // A pull reloads both the list and the HTTP quote, then closes the spinner after
                // 500 ms whatever the outcome.
                marginTradingLoader.refresh();
                requestStockQuote();
                refreshLayout.finishRefresh(500);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // Asks the loader for more rows; the footer is closed after 500 ms, not when the
                // rows arrive.
                marginTradingLoader.loadMore();
                refreshLayout.finishLoadMore(500);
            }
        });
        // Runs after the adapter exists because the loader is built with that adapter.
        loadListData();
        requestStockQuote();
        // The service arrives later through serviceConnection; until then the poller has no
        // service.
        bindService(new Intent(this, MessageService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void requestStockQuote() {
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        ApiSession.getOrCreateInstance();
        // On failure a network-error toast is shown and the header keeps its old values.
        ApiSession.getHttpClient().fetchStockQuote(stockQuote.symbol, new HostBoundRequest<StockQuote>(this) {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtil.show(SingleStockMarginActivity.this.getString(R.string.net_error));
            }

            @Override
            public void onResponse(final StockQuote stockQuote) {
                onQuoteLoaded(stockQuote);
            }
        });
    }

    /**
     * A null response changes nothing. Otherwise the fresh quote replaces stockQuote, the header
     * repaints, and the info row's click listener is set again, so a tap opens the detail screen
     * for the quote from this response and records a tracking event.
     */
    private void onQuoteLoaded(final StockQuote quote) {
        if (null != quote) {
            stockQuote = quote;
            updateQuoteViews();
            findViewById(R.id.stock_info_layout).setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    StockDetailActivity.start(SingleStockMarginActivity.this, new Stock(quote));
                    EventTracker.track(new TrackEvent(2800, 73));
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling runs only while the activity is resumed; onPause stops it.
        startPolling();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    public void onDestroy() {
        // messageService is set only once the connection callback has run, so unbinding happens
        // only after that callback.
        super.onDestroy();
        if (null != messageService) {
            unbindService(serviceConnection);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteResult quoteResult) {
        // Results for another symbol, or results that come before a quote exists, are dropped.
        if (null == quoteResult || null == quoteResult.quote || null == stockQuote || !quoteResult.quote.symbol.equals(stockQuote.symbol)) {
            return;
        }

        // Merges the update into the existing quote object instead of replacing it, so fields the
        // update lacks keep their values.
        stockQuote.updateQuotec(quoteResult.quote);
        updateQuoteViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so quote events reach this activity
        // only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void stopPolling() {
        quoteQuerier.stop();
    }

    /**
     * Also called with null when the service disconnects.
     */
    public void attachMessageService(MessageService service) {
        quoteQuerier.bindService(service);
    }

    private void updateQuoteViews() {

        if (null == stockQuote) {
            return;
        }

        nameText.setText(null == stockQuote.name ? "--" : stockQuote.name);
        priceText.setText(PriceFormatter.format(stockQuote.getTickSize(), stockQuote.current));

        // The price color comes from current against last close; e.g. current 10.5 against 10.0
        // gives the up color, and equal values give the flat color.
        if (stockQuote.getCurrent() > stockQuote.getLastClose()) {
            priceText.setTextColor(colorPolicy.getUpColor());
        } else if (stockQuote.getCurrent() < stockQuote.getLastClose()) {
            priceText.setTextColor(colorPolicy.getDownColor());
        } else {
            priceText.setTextColor(colorPolicy.getFlatColor());
        }

        changeText.setText(NumberFormatter.formatSignedMoney(stockQuote.change));
        // Change and percent are each colored by their own value, separately from the price
        // comparison above.
        changeText.setTextColor(colorPolicy.getChangeColor(stockQuote.change));

        percentText.setText(NumberFormatter.formatSignedPercent(stockQuote.percent, 2));
        percentText.setTextColor(colorPolicy.getChangeColor(stockQuote.percent));
    }

    private void startPolling() {
        // One query is sent at once so the header updates before the first periodic round.
        requestQuote();
        quoteQuerier.start();
    }

    private void requestQuote() {
        SymbolQuery symbolQuery = new SymbolQuery(stockQuote, 1);
        quoteQuerier.forwardQuote(symbolQuery);
    }

    private void loadListData() {
        // The loader is created once and reused; a refresh is started only while the shared list
        // is still empty.
        if (null == marginTradingLoader) {
            marginTradingLoader = new MarginTradingLoader(dataList, stockQuote, adapter);
        }
        adapter.setNewData(dataList);
        if (dataList.size() == 0) {
            marginTradingLoader.refresh();
        }
    }


    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    /**
     * Inner class that reads the activity's dataList, stockQuote and refreshLayout directly.
     */
    public class RongAdapter extends BaseQuickAdapter<StockCapitalData, BaseViewHolder> {
        Context context;

        public RongAdapter(Context context) {
            super(null);
            this.context = context;
            setMultiTypeDelegate(new MultiTypeDelegate<StockCapitalData>() {
                @Override
                protected int getItemType(StockCapitalData stockCapitalData) {
                    // The type depends on where the element sits in dataList, found by an
                    // equals-based search: index 0 gives a header. An element equal to the first
                    // one also finds index 0 and becomes a header, and an element not in the list
                    // gets -1 and becomes an item.
                    int indexOf = dataList.indexOf(stockCapitalData);
                    if (indexOf == 0) {
                        return HEADER_TYPE;
                    } else {
                        return ITEM_TYPE;
                    }
                }
            });
            // Links each item-type key to its row layout; createBaseViewHolder below switches on
            // these layout ids.
            getMultiTypeDelegate().registerItemType(HEADER_TYPE, R.layout.item_fund_margin_trading_header).registerItemType(ITEM_TYPE, R.layout.item_fund_margin_trading);

        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {

            View view = getItemView(viewType, parent);

            // viewType is compared with the layout ids registered above, and each holder gets the
            // activity's current stockQuote.
            switch (viewType) {
                case R.layout.item_fund_margin_trading_header:
                    return new MarginTradingHolder.Header(context, view, stockQuote);
                case R.layout.item_fund_margin_trading:
                    return new MarginTradingHolder.Item(context, view, stockQuote);

            }
            // Any other value falls back to a header holder.
            return new MarginTradingHolder.Header(context, view, stockQuote);

        }

        @Override
        protected void convert(BaseViewHolder holder, StockCapitalData item) {
            bindHolder(holder, item);
        }

        @SuppressWarnings("unchecked")
        protected void bindHolder(BaseViewHolder holder, StockCapitalData item) {
            // This switch uses the adapter item type, not the layout id. The header row binds the
            // whole dataList together with the refresh layout, and each item row binds its own
            // element; a holder of the wrong class or a null item leaves the row unbound.
            switch (holder.getItemViewType()) {
                case HEADER_TYPE:
                    if (holder instanceof MarginTradingHolder.Header && null != item) {
                        ((MarginTradingHolder.Header) holder).bind(dataList, refreshLayout, true);
                    }
                    break;
                case ITEM_TYPE:
                    if (holder instanceof MarginTradingHolder.Item && null != item) {
                        ((MarginTradingHolder.Item) holder).bind(item);
                    }
                    break;
            }
        }

    }
}
