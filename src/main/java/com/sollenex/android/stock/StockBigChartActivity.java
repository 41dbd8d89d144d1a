/*
 * Shows a full-screen landscape chart for one stock chosen from a list passed in the launching
 * intent, with a quote header, period tabs and prev/next navigation. onCreate reads the list,
 * index and period and builds the views; showStock then swaps in a new BigChartFragment, and
 * requestStockQuote fetches a full quote whose response refreshes the fragment and starts two
 * heartbeat queriers bound through MessageService. Live Quotec updates arrive through EventBus
 * between onResume and onPause and refresh the chart and current price, except while a candle is
 * pressed, when the header shows that candle's values instead. Time spent on screen is accumulated
 * and sent as a tracking event whenever the stock switches or the activity pauses, and back or
 * close returns the final index and period as the activity result.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.TrackingCodes;
import com.sollenex.android.base.preferences.ChartIndicatorSettings;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.querier.QuoteHeartbeatController;
import com.sollenex.android.common.querier.engine.PankouQueryEngine;
import com.sollenex.android.common.querier.engine.QuoteQueryEngine;
import com.sollenex.android.common.querier.requests.StockQuoteQuery;
import com.sollenex.android.common.querier.requests.SymbolQuery;
import com.sollenex.android.common.querier.results.QuoteResult;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.message.client.ValueBinder;
import com.sollenex.android.stock.adapter.BigChartStockAdapter;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.chart.StockChartDataSource;
import com.sollenex.android.stock.chart.TradeDetailLoader;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.listener.EventTracksListener;
import com.sollenex.android.stockchart.fragment.BaseChartFragment;
import com.sollenex.android.stockchart.fragment.BigChartFragment;
import com.sollenex.android.stockchart.model.ChartQuotec;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.util.ChartPeriodMap;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.android.stockchart.view.pankou.listener.DetailHistoryListener;
import com.sollenex.android.trade.view.TextListPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click handler for the header buttons, the receiver of candle press callbacks from
 * the chart fragment, and the listener for its detail history requests.
 */
public class StockBigChartActivity extends BaseActivity implements View.OnClickListener, BigChartFragment.OnKlinePressListener,
        DetailHistoryListener {

    /**
     * Shows the fund quote's date, or "--" when the price or timestamp is 0.
     */
    private TextView fundPriceTimeView;

    /**
     * Header values in one shape, filled either from a full quote or from a single candle, so
     * updateQuoteViews can render both the same way.
     */
    private static class QuoteSnapshot {
        private double highPrice;
        private double lowPrice;
        private double openPrice;
        private double currentPrice;
        private double lastClose;
        private String turnoverRate;
        private double percent;
        private long timestamp;

        /**
         * Copies the quote's values; a null or empty turnover rate becomes an empty string so the
         * view never receives null. Only this factory copies the timestamp, which the fund layout
         * needs for its date.
         */
        static QuoteSnapshot fromQuote(StockQuote stock) {
            QuoteSnapshot snapshot = new QuoteSnapshot();
            snapshot.openPrice = stock.open;
            snapshot.highPrice = stock.high;
            snapshot.lowPrice = stock.low;
            snapshot.lastClose = stock.lastClose;
            if (TextUtils.isEmpty(stock.turnoverRate)) {
                snapshot.turnoverRate = "";
            } else {
                snapshot.turnoverRate = stock.turnoverRate;
            }
            snapshot.currentPrice = stock.current;
            snapshot.percent = stock.percent;
            snapshot.timestamp = stock.timestamp;
            return snapshot;
        }

        /**
         * Returns null for a null candle, which updateQuoteViews then ignores. The previous
         * candle's close serves as last close so the colors show the change across candles; for
         * example, previous close 10.00 and high 10.50 gives the high a change of +0.50. With no
         * previous candle, the candle's own open stands in, so colors are relative to the open.
         */
        static QuoteSnapshot fromKline(KlineData kline, KlineData preKline) {
            if (kline == null)
                return null;
            QuoteSnapshot snapshot = new QuoteSnapshot();
            snapshot.openPrice = kline.open;
            snapshot.highPrice = kline.high;
            snapshot.lowPrice = kline.low;
            if (preKline != null) {
                snapshot.lastClose = preKline.close;
            } else {
                snapshot.lastClose = kline.open;
            }
            snapshot.turnoverRate = String.format("", kline.turnoverRate);
            snapshot.currentPrice = kline.close;
            snapshot.percent = kline.percent;
            return snapshot;
        }
    }

    /**
     * Holds the selected row; its moveSelection gives the index used by switchStock.
     */
    private BigChartStockAdapter stockListAdapter;
    /**
     * Resolved from the theme in onCreate before the tabs are built, since addPeriodTab applies it
     * to every tab.
     */
    private ColorStateList tabTextColor;
    private Drawable selectedBgDrawable;

    /**
     * Replaced on every showStock; all callbacks and updates act on the latest instance.
     */
    private BigChartFragment chartFragment;
    /**
     * Read from the intent; onCreate requires it non-null and stockIndex within its range.
     */
    private ArrayList<StockQuote> stockList = null;
    /**
     * When true, onPause leaves the orientation alone instead of requesting portrait.
     */
    private boolean fromHorizontal;
    /**
     * Period code given to each new fragment and returned in the result; changed by tab clicks,
     * the minute popup, and switchStock reading it back from the outgoing fragment.
     */
    private String chartPeriod;
    /**
     * Starts as the intent's entry, is replaced by each fresh quote in onStockQuoteReceived and is
     * updated in place by live Quotec ticks.
     */
    private StockQuote currentStock;

    private AutoResizeTextView stockNameView;
    private TextView stockCodeView;
    private TextView currentPriceView;
    private TextView highValueView;
    private TextView lowValueView;
    private TextView openValueView;
    private TextView turnRateValueView;
    private ImageView closeBtnView;
    private ListView stockListView;
    private LinearLayout periodContainerView;
    private TextView prvBtnView, nextBtnView;
    private View stockListContainer, stockNameContainer, stockExpandArrow, navWrapper;

    /**
     * Maps the sign of a price change to the up, down or flat color.
     */
    private StockColorScheme colorHelper = StockColorScheme.getInstance();

    private LinearLayout normalStockInfoWrapper, fundStockInfoWrapper;
    private TextView fundPriceView;
    /**
     * Tag set on the text view of the "more" tab; showPeriodPopup and updatePeriodSelection find
     * that view through findViewWithTag.
     */
    private String moreTag = "";
    private int stockIndex = 0;
    /**
     * Chooses which header layout updateQuoteViews fills.
     */
    private boolean isFundStock = false;

    /**
     * Both queriers are built here, bound to MessageService on connect, fed queries and started in
     * startQueriers, and stopped in onPause.
     */
    private QuoteHeartbeatController quoteQuerier = new QuoteHeartbeatController(new QuoteQueryEngine(2000));
    // 基金详情查询器
    private QuoteHeartbeatController fundDetailQuerier = new QuoteHeartbeatController(new PankouQueryEngine(2000));

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; onDestroy unbinds only
     * when it is set.
     */
    private MessageService messageService = null;
    private Handler handler = new Handler();

    /**
     * While true, live ticks skip updateCurrentPrice so they do not overwrite the pressed candle's
     * values in the header.
     */
    private boolean klineSelected = false;
    /**
     * Set in onPause so the next onResume restarts the queriers; the first onResume leaves it
     * false because the queriers start after the first quote response.
     */
    private boolean needsRefresh = false;
    /**
     * Holds the label-to-code maps and the current period that the tab views mirror.
     */
    private ChartPeriodMap periodSetting = new ChartPeriodMap(false);
    /**
     * Each callback builds a TrackEvent carrying the current stock's symbol and type, so it must
     * not fire before onCreate assigns currentStock.
     */
    EventTracksListener chartEventListener = new EventTracksListener() {
        @Override
        public void trackNameTypeValue(String name, String value, int tabId) {
            // Adds the clicked tab label as the name and its 1-based tab index.
            TrackEvent event = new TrackEvent(1602, 6);
            event.addProperty("symbol", currentStock.symbol);
            event.addProperty("name", value);
            event.addProperty("type", String.valueOf(currentStock.type));
            event.addProperty("tab_id", String.valueOf(tabId));
            EventTracker.track(event);
        }

        @Override
        public void trackNameValue(String name, int value) {
            TrackEvent event = new TrackEvent(1600, 7);
            event.addProperty("symbol", currentStock.symbol);
            event.addProperty("type", String.valueOf(currentStock.type));
            EventTracker.track(event);
        }

        @Override
        public void trackPeriodType(int values) {
            TrackEvent event = new TrackEvent(1602, 4);
            event.addProperty("symbol", currentStock.symbol);
            event.addProperty("type", String.valueOf(currentStock.type));
            EventTracker.track(event);
        }

        @Override
        public void trackName(String value) {
            TrackEvent event = new TrackEvent(1602, 7);
            event.addProperty("symbol", currentStock.symbol);
            event.addProperty("type", String.valueOf(currentStock.type));
            EventTracker.track(event);
        }
    };

    /**
     * A start time of 0 means the timer is not running.
     */
    public long landscapeDuration = 0;
    public long landscapeStartTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, since
        // Android requires features to be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Locks the chart to landscape while still following the sensor between the two landscape
        // sides.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);

        disableSwipeBack();

        FontUtil.setTypeface(FontHelper.getMediumTypeface(this));
        setContentView(R.layout.activity_stock_big_chart);

        // The caller must supply a non-null stock list; initViews reads its size right away.
        stockList = getIntent().getParcelableArrayListExtra("extra.stock_list");
        chartPeriod = getIntent().getStringExtra("extra.chart_period");
        fromHorizontal = getIntent().getBooleanExtra("extra.from_horizontal", false);
        // periodSetting keeps its own default when no period is passed, while chartPeriod is
        // handed to the fragment as it came.
        if (!TextUtils.isEmpty(chartPeriod)) {
            periodSetting.setCurrentPeriod(chartPeriod);
        }

        stockIndex = getIntent().getIntExtra("extra.stock_index", 0);

        tabTextColor = ResourceUtils.getColorStateListFromTheme(R.attr.attr_chart_tab_text_color, this);

        selectedBgDrawable = ResourceUtils.getDrawableFromTheme(R.attr.attr_chart_period_selected_bg, this);

        // Must run before showStock and the adapter setup, which use the views found here.
        initViews();

        currentStock = stockList.get(stockIndex);

        bindService(new Intent(this, MessageService.class), serviceConnection, BIND_AUTO_CREATE);

        // Order matters: the fragment is created, the header is filled at once from the intent's
        // quote, and a fresh quote is then fetched to replace those values.
        showStock(stockIndex);
        updateQuoteViews(QuoteSnapshot.fromQuote(currentStock));
        requestStockQuote();

        // The adapter gets the same list and start index so its selection matches the shown stock.
        stockListAdapter = new BigChartStockAdapter(this, stockList);
        stockListView.setAdapter(stockListAdapter);
        stockListAdapter.setSelectedIndex(stockIndex);
        stockListView.setSelection(stockIndex);
        stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Marks the tapped row selected, then switchStock(0) takes the index to show from
                // the adapter without a prev/next move, so no scroll or prev/next event follows.
                stockListAdapter.setSelectedIndex(position);
                switchStock(0);
                EventTracker.track(new TrackEvent(1600, 67));
            }
        });

        // Built last, once periodSetting holds the intent's period, so the right tab starts
        // highlighted.
        initPeriodTabs();
    }

    private void initViews() {
        stockNameView = (AutoResizeTextView) findViewById(R.id.stockNameView);
        stockCodeView = (TextView) findViewById(R.id.stockCodeView);
        currentPriceView = (TextView) findViewById(R.id.currentPriceView);
        highValueView = (TextView) findViewById(R.id.highValueView);
        lowValueView = (TextView) findViewById(R.id.lowValueView);
        openValueView = (TextView) findViewById(R.id.openValueView);
        turnRateValueView = (TextView) findViewById(R.id.turnRateValueView);
        closeBtnView = (ImageView) findViewById(R.id.closeBtnView);
        stockListView = (ListView) findViewById(R.id.stockListView);
        periodContainerView = (LinearLayout) findViewById(R.id.periodContainerView);
        prvBtnView = (TextView) findViewById(R.id.prvBtnView);
        nextBtnView = (TextView) findViewById(R.id.nextBtnView);
        stockListContainer = findViewById(R.id.stockListContainer);
        stockNameContainer = findViewById(R.id.stockNameContainer);
        stockExpandArrow = findViewById(R.id.stockExpandArrow);
        navWrapper = findViewById(R.id.navWrapper);
        stockNameContainer.setOnClickListener(this);
        prvBtnView.setOnClickListener(this);
        nextBtnView.setOnClickListener(this);
        closeBtnView.setOnClickListener(this);

        fundStockInfoWrapper = (LinearLayout) findViewById(R.id.fund_stock_info_wrapper);
        fundPriceView = (TextView) findViewById(R.id.fundPriceView);
        fundPriceTimeView = (TextView) findViewById(R.id.fundPriceTimeView);
        normalStockInfoWrapper = (LinearLayout) findViewById(R.id.normal_stock_info_wrapper);

        // With one stock there is nothing to navigate, so the prev/next bar and arrow hide and
        // tapping the name no longer opens the list.
        if (stockList.size() == 1) {
            navWrapper.setVisibility(View.GONE);
            stockExpandArrow.setVisibility(View.GONE);
            stockNameContainer.setOnClickListener(null);
        }
    }

    /**
     * Builds a fragment for one stock with its data source and detail history listener wired in
     * before it is attached. The period tabs container is shared with the fragment, and
     * extra_direction 1 is the same value passed to the settings screen.
     */
    private BigChartFragment createChartFragment(StockQuote stock) {
        Bundle args = new Bundle();
        args.putParcelable("extra_stock", PriceFormatter.toChartStock(stock));
        args.putInt("extra_direction", 1);
        args.putString("extra_period", chartPeriod);

        BigChartFragment f = new BigChartFragment();
        f.setArguments(args);
        f.setClient(new StockChartDataSource(StockBigChartActivity.this));
        f.setPankouLoadHistoryListener(StockBigChartActivity.this);
        f.eventTracksListener = chartEventListener;
        f.setPeriodContainerView(periodContainerView);
        return f;
    }

    /**
     * Swaps the chart to the stock at position. The commit is scheduled rather than run at once,
     * so the setters after it reach the new instance before it attaches.
     */
    private void showStock(int position) {
        currentStock = stockList.get(position);

        chartFragment = createChartFragment(currentStock);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replacing by class name tag keeps a single chart fragment in the container.
        ft.replace(R.id.chart_fragment_container, chartFragment, chartFragment.getClass().getName());
        ft.commit();
        // First set from the intent's stock type and set again once the fresh quote arrives.
        chartFragment.haveHkLevel2Privilege(PrivilegeManager.getInstance().hasHkLv2Permission(currentStock.type));
        chartFragment.setOnKlinePressListener(this);
        // Settings are read on every call, so changes saved in KLineSettingActivity apply the next
        // time the fragment asks.
        chartFragment.setKlineConfigGetter(new BaseChartFragment.KlineSettingGetter() {
            @Override
            public KlineSetting getKlineSetting() {
                return ChartIndicatorSettings.klineSetting(StockBigChartActivity.this);
            }

            @Override
            public KlineTimeSharingSetting getKlineTimeSharingSetting() {
                return ChartIndicatorSettings.timeSharingSetting(StockBigChartActivity.this);
            }
        });
        // Opens the settings screen; an Integer tag on the clicked view is forwarded as the
        // setting type, and any other tag is ignored.
        chartFragment.setOnKlineConfigClickListener(new BaseChartFragment.OnKlineConfigClickListener() {
            @Override
            public void onKlineConfigClick(View clickView) {
                Intent intent = new Intent(StockBigChartActivity.this, KLineSettingActivity.class);
                intent.putExtra("extra_direction", 1);

                if (clickView != null && clickView.getTag() != null && clickView.getTag() instanceof Integer) {
                    intent.putExtra(
                            "extra_kline_setting_type",
                            ((Integer) clickView.getTag()).intValue());
                }

                startActivity(intent);
            }
        });
        // Mirrors period changes made inside the fragment in periodSetting and the tab highlight;
        // chartPeriod is read back from the fragment in switchStock instead.
        chartFragment.setOnChartPeriodChangedListener(new BaseChartFragment.OnChartPeriodChangedListener() {
            @Override
            public void onChartPeriodChanged(String period) {
                periodSetting.setCurrentPeriod(period);
                updatePeriodSelection(period);
            }
        });
    }

    /**
     * Fetches the full quote for currentStock; errors show as a toast, and responses go to
     * onStockQuoteReceived.
     */
    public void requestStockQuote() {
        new SNBFRequestPolicy().setPriority(SNBFRequestPolicy.Priority.HIGH);
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getStockQuote(currentStock.symbol,
                new HostBoundRequest<StockQuote>(this) {
                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtil.showError(error);
                    }

                    @Override
                    public void onResponse(StockQuote stockQuote) {
                        onStockQuoteReceived(stockQuote);
                    }
                });
    }

    /**
     * 收到最新的股票Quote
     *
     * @param stockQuote 股票Quote
     */
    private void onStockQuoteReceived(StockQuote stockQuote) {
        // Drops a late response for a stock no longer shown: if the user pressed next before it
        // arrived, currentStock.symbol already names the new stock.
        if (!TextUtils.equals(currentStock.symbol, stockQuote.symbol))
            return;
        // Replaces the intent's quote; stockList still holds the older object.
        currentStock = stockQuote;

        chartFragment.haveHkLevel2Privilege(PrivilegeManager.getInstance().hasHkLv2Permission(stockQuote.type));
        if (PriceFormatter.isExitRightSupported(currentStock.type)) {
            chartFragment.setExitRightEnable(true);
        }
        chartFragment.updateStock(PriceFormatter.toChartStock(stockQuote), false);

        // Queriers start only after the first fresh quote so their queries carry its values.
        startQueriers();

        updateQuoteViews(QuoteSnapshot.fromQuote(stockQuote));
    }

    private void stopQueriers() {
        // 停止Quote Querier
        quoteQuerier.stop();
        fundDetailQuerier.stop();
    }

    /**
     * Each querier gets a query for currentStock before it starts, so a restart after switching
     * follows the new stock.
     */
    private void startQueriers() {
        // 开启Quote Querier

        SymbolQuery query = new SymbolQuery(currentStock, 1);
        quoteQuerier.forwardQuote(query);

        StockQuoteQuery stockQuoteQuery = new StockQuoteQuery(currentStock, 1);
        fundDetailQuerier.forwardQuote(stockQuoteQuery);

        quoteQuerier.start();
        fundDetailQuerier.start();
    }

    /**
     * Returns early when there is no stock or snapshot, which covers fromKline's null for a null
     * candle. A current price of 0 is treated as no data: every value shows "--" and prices use
     * the flat color.
     */
    private void updateQuoteViews(QuoteSnapshot quote) {
        if (currentStock == null || quote == null)
            return;
        stockNameView.setText(currentStock.name);
        stockCodeView.setText(currentStock.symbol);
        if (isFundStock) {
            normalStockInfoWrapper.setVisibility(View.GONE);
            fundStockInfoWrapper.setVisibility(View.VISIBLE);
            if (quote.currentPrice == 0) {
                fundPriceView.setText("--");
                fundPriceTimeView.setText("--");
            } else {
                String currentPriceText = "";
                currentPriceText = String.format(currentPriceText,
                        PriceFormatter.formatPrice(currentStock.tickSize, quote.currentPrice),
                        NumberFormatter.formatSignedPercent(quote.percent, 2));
                fundPriceView.setText(currentPriceText);
                if (quote.timestamp == 0) {
                    fundPriceTimeView.setText("--");
                } else {
                    // The timestamp is in epoch milliseconds and is formatted as a date in the
                    // device's default time zone.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    fundPriceTimeView.setText(formatter.format(new Date(quote.timestamp)));
                }
                // Colors the fund price by its change against last close.
                double hue = quote.currentPrice - quote.lastClose;
                fundPriceView.setTextColor(colorHelper.getChangeColor(hue));
            }
        } else {
            normalStockInfoWrapper.setVisibility(View.VISIBLE);
            fundStockInfoWrapper.setVisibility(View.GONE);
            if (quote.currentPrice == 0) {
                currentPriceView.setText("--");
                highValueView.setText("--");
                lowValueView.setText("--");
                openValueView.setText("--");
                turnRateValueView.setText("--");

                currentPriceView.setTextColor(colorHelper.getFlatColor());
                highValueView.setTextColor(colorHelper.getFlatColor());
                lowValueView.setTextColor(colorHelper.getFlatColor());
                openValueView.setTextColor(colorHelper.getFlatColor());
            } else {
                String currentPriceText = "";
                currentPriceText = String.format(currentPriceText,
                        PriceFormatter.formatPrice(currentStock.tickSize, quote.currentPrice),
                        NumberFormatter.formatSignedPercent(quote.percent, 2));
                currentPriceView.setText(currentPriceText);
                // Each zero price shows "--"; the others use the stock's tick size for formatting.
                highValueView.setText(quote.highPrice == 0 ? "--" : PriceFormatter.formatPrice(currentStock.tickSize, quote.highPrice));
                lowValueView.setText(quote.lowPrice == 0 ? "--" : PriceFormatter.formatPrice(currentStock.tickSize, quote.lowPrice));
                openValueView.setText(quote.openPrice == 0 ? "--" : PriceFormatter.formatPrice(currentStock.tickSize, quote.openPrice));
                // Shown as is; an empty turnover rate from fromQuote leaves the field blank.
                turnRateValueView.setText(quote.turnoverRate);

                // Each value is colored by its change from last close, and a zero price gets a
                // change of 0. Example: last close 10.00, high 10.50, low 9.80, open 0 gives
                // changes +0.50 and -0.20, and the open shows "--" with a change of 0.
                double lastClose = quote.lastClose;
                currentPriceView.setTextColor(colorHelper.getChangeColor(quote.currentPrice == 0 ? 0 : quote.currentPrice - lastClose));
                highValueView.setTextColor(colorHelper.getChangeColor(quote.highPrice == 0 ? 0 : quote.highPrice - lastClose));
                lowValueView.setTextColor(colorHelper.getChangeColor(quote.lowPrice == 0 ? 0 : quote.lowPrice - lastClose));
                openValueView.setTextColor(colorHelper.getChangeColor(quote.openPrice == 0 ? 0 : quote.openPrice - lastClose));
            }
        }
    }

    /**
     * Rebuilds the tabs in the order of the main labels, and the loop index becomes each tab's
     * position tag. The main periods must include the "more" code, since updatePeriodSelection
     * fetches its tagged view and sets its text.
     */
    private void initPeriodTabs() {
        periodContainerView.removeAllViews();
        List<String> mainLabels = periodSetting.getMainPeriodLabels();
        for (int i = 0; i < mainLabels.size(); i++) {
            String label = mainLabels.get(i);
            String code = periodSetting.mainPeriods.get(label);
            addPeriodTab(periodContainerView, label, code, i);
        }
        // A minute period is shown under the shared "more" tab, so that tab is highlighted rather
        // than a code match.
        if (periodSetting.isCurrentMinutePeriod()) {
            updatePeriodSelection("more");
        } else {
            updatePeriodSelection(periodSetting.getCurrentPeriod());
        }
    }

    /**
     * Each tab is a container with weight 1, so all tabs share the row width equally, holding a
     * centered text view at least 30dp wide. The container's tag is the period code, read on click
     * and matched in updatePeriodSelection, and tag_position holds its index.
     */
    private void addPeriodTab(ViewGroup container, String label, String period, int position) {
        LinearLayout vTab = new LinearLayout(this);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        vTab.setOrientation(LinearLayout.HORIZONTAL);
        vTab.setLayoutParams(vp);
        vTab.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView textView = new TextView(this);
        textView.setLayoutParams(tp);
        textView.setMinWidth((int) DensityUtil.dip2px(30.0f));
        textView.setText(label);
        textView.setTextSize(13);
        textView.setBackgroundDrawable(selectedBgDrawable);
        textView.setTextColor(tabTextColor);
        textView.setGravity(Gravity.CENTER);
        vTab.setTag(period);
        vTab.setTag(R.id.tag_position, Integer.valueOf(position));
        // The "more" tab opens the minute popup instead of changing the period itself.
        if (period.equals("more")) {
            textView.setTag(moreTag);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up_small, 0);
            textView.setCompoundDrawablePadding(5);
            vTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPeriodPopup(view);
                }
            });
        } else {
            vTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the code back from the tab's tag. The 0-based position is incremented
                    // for tracking, so the third tab (index 2) reports tab_id 3.
                    chartPeriod = view.getTag().toString();
                    chartFragment.changePeriod(chartPeriod);
                    int position = (Integer) view.getTag(R.id.tag_position);
                    if (chartEventListener != null) {
                        TextView tv = (TextView) ((ViewGroup) view).getChildAt(0);
                        chartEventListener.trackNameTypeValue("", tv.getText().toString(), ++position);
                    }
                }
            });
        }
        vTab.addView(textView);

        container.addView(vTab);
    }

    /**
     * Reuses the launching intent so its original extras return alongside the updated index and
     * period.
     */
    private void finishWithResult() {
        Intent intent = getIntent();
        intent.putExtra("extra.stock_index", stockIndex);
        intent.putExtra("extra.chart_period", chartPeriod);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Shows the minute periods above the "more" tab. anchorView is the tab container, so the tag
     * lookup finds its text view, whose label marks the current item in the popup.
     */
    private void showPeriodPopup(View anchorView) {
        List<String> minutePeriodLabels = periodSetting.getMinutePeriodLabels();

        String currentLabel = null;

        if (anchorView != null && anchorView.findViewWithTag(moreTag) != null &&
                anchorView.findViewWithTag(moreTag) instanceof TextView) {
            TextView tv = (TextView) anchorView.findViewWithTag(moreTag);
            currentLabel = tv.getText().toString();

        }

        final TextListPopup popup = new TextListPopup(this, minutePeriodLabels.toArray(new String[minutePeriodLabels.size()]), currentLabel);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);

        popup.setOnItemSelectedListener(new TextListPopup.OnItemSelectedListener() {
            @Override
            public void onSNBFloatListItemClick(String itemName, int position) {
                // Converts the picked label to a code, applies it to the chart, shows the label on
                // the "more" tab, and stores it before updatePeriodSelection, which reads
                // periodSetting for the label and the minute check.
                chartPeriod = periodSetting.toPeriodCode(itemName);
                chartFragment.changePeriod(chartPeriod);
                TextView vMore = (TextView) periodContainerView.findViewWithTag(moreTag);
                vMore.setText(itemName);
                periodSetting.setCurrentPeriod(chartPeriod);
                updatePeriodSelection("more");
            }
        });

        // The window is dimmed to 0.7 while the popup shows and restored to full opacity on
        // dismiss.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DensityUtil2.setBackgroundAlpha(StockBigChartActivity.this, popup, 1.0f);
            }
        });

        // x centers the popup on the anchor and shifts it 5dp left. y is negative to open above
        // the anchor: all item heights plus 1 each, plus the anchor height and 12dp. Example: 4
        // items of height 40, anchor height 36 and 24px for 12dp give -(41*4) - 36 - 24 = -224.
        int x = (int) ((anchorView.getWidth() - popup.getItemWidth()) / 2 - DensityUtil.dip2px(5));
        int y = (int) (-(popup.getItemHeight() + 1) * minutePeriodLabels.size() - anchorView.getHeight() - DensityUtil.dip2px(12));
        popup.showAsDropDown(anchorView, x, y);
        DensityUtil2.setBackgroundAlpha(this, popup, 0.7f);
    }

    /**
     * The "more" label comes from periodSetting, not from code, so callers must store the new
     * period first. The tab whose tag equals code gets the selected background and bold text, and
     * every other tab is reset.
     */
    private void updatePeriodSelection(String code) {
        if (!periodSetting.isCurrentMinutePeriod()) {
            TextView vMore = (TextView) periodContainerView.findViewWithTag(moreTag);
            vMore.setText("");
        } else {
            TextView vMore = (TextView) periodContainerView.findViewWithTag(moreTag);
            String moreLabel = periodSetting.getLabelForCode(periodSetting.getCurrentPeriod());
            vMore.setText(moreLabel);
        }

        for (int i = 0; i < periodContainerView.getChildCount(); i++) {
            View tab = periodContainerView.getChildAt(i);
            TextView tv = (TextView) ((ViewGroup) tab).getChildAt(0);
            if (code.equals(tab.getTag())) {
                tv.setBackgroundDrawable(selectedBgDrawable);
                tv.setSelected(true);
                tv.setTypeface(null, Typeface.BOLD);
            } else {
                tv.setSelected(false);
                tv.setBackgroundResource(android.R.color.transparent);
                tv.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Flips the list's visibility, turning the arrow 180 degrees on each flip, and passes the same
     * visibility value to the fragment.
     */
    private void toggleStockList() {
        int visibility = stockListContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        if (visibility != stockListContainer.getVisibility()) {
            stockExpandArrow.setRotation(stockExpandArrow.getRotation() + 180f);
        }
        stockListContainer.setVisibility(visibility);
        chartFragment.setLeftBlankVisible(visibility);
        TrackEvent trackEvent = new TrackEvent(1600, 66);
        trackEvent.addProperty("state", visibility == View.GONE ? "close" : "open");
        EventTracker.track(trackEvent);
    }

    /**
     * Reports screen time for the outgoing stock before stockIndex changes, because
     * reportLandscapeDuration reads the stock at stockIndex, then restarts the timer for the new
     * one.
     */
    private void switchStock(int direction) {
        reportLandscapeDuration();
        markLandscapeStart();
        int toIndex = stockListAdapter.moveSelection(direction);
        // Keeps the period the user is on by reading it from the outgoing fragment before it is
        // replaced.
        chartPeriod = chartFragment.getChartPeriod();
        stockIndex = toIndex;
        showStock(toIndex);
        updateQuoteViews(QuoteSnapshot.fromQuote(currentStock));
        requestStockQuote();
        // direction 0 comes from a list tap, where the row is already visible, so scrolling and
        // the prev/next event are skipped.
        if (direction != 0) {
            scrollListTo(toIndex);
            TrackEvent trackEvent = new TrackEvent(1600, 68);
            trackEvent.addProperty("state", direction > 0 ? "next" : "prev");
            EventTracker.track(trackEvent);
        }
        // A failure in the search log is printed and does not abort the switch.
        try {
            TrackingCodes.logSymbolSearch(stockList.get(toIndex).symbol);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls only when the row is outside the visible range, so visible rows do not jump.
     */
    private void scrollListTo(int position) {
        int firstVisiblePosition = stockListView.getFirstVisiblePosition();
        int lastVisiblePosition = stockListView.getLastVisiblePosition();

        if (position < firstVisiblePosition || position > lastVisiblePosition) {
            stockListView.setSelection(position);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.stockNameContainer:
                toggleStockList();
                break;
            case R.id.prvBtnView:
                // The two buttons share one static timestamp, so a prev then a next within 350 ms
                // is also ignored.
                if (isDoubleClick())
                    return;
                switchStock(-1);
                break;
            case R.id.nextBtnView:
                if (isDoubleClick())
                    return;
                switchStock(1);
                break;
            case R.id.closeBtnView:
                finishWithResult();
                break;
        }
    }

    @Override
    public void onKlinePress(int pos, KlineData kline, KlineChartView uiView) {
        if (kline != null) {
            klineSelected = true;
            updateQuoteViews(QuoteSnapshot.fromKline(kline, uiView.getVisibleData(pos - 1)));
        } else {
            klineSelected = false;
            updateQuoteViews(QuoteSnapshot.fromQuote(currentStock));
        }
    }

    @Override
    protected void applyTheme() {
        // Night mode applies its own style in place of the base theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    /**
     * Binds both queriers to the service on connect and clears them on disconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a ValueBinder wrapping the MessageService.
            messageService = (MessageService) ((ValueBinder) service).getValue();
            quoteQuerier.bindService(messageService);
            fundDetailQuerier.bindService(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messageService = null;
            quoteQuerier.bindService((MessageService) null);
            fundDetailQuerier.bindService((MessageService) null);
        }
    };

    /**
     * Called on resume and after each stock switch.
     */
    public void markLandscapeStart() {
        landscapeStartTime = System.currentTimeMillis();
    }

    /**
     * Adds the time since the start mark and clears the mark, so a second call adds nothing.
     * Example: start at 1000 and a call at 6000 add 5000.
     */
    public void accumulateLandscapeTime() {
        if (landscapeStartTime != 0) {
            long duration = System.currentTimeMillis() - landscapeStartTime;
            landscapeDuration += duration;
            landscapeStartTime = 0;
            Log.e("", "横屏-累计时长：" + landscapeDuration);
        }
    }

    private void resetLandscapeTimer() {
        landscapeDuration = 0;
        landscapeStartTime = 0;
    }

    /**
     * Sends the accumulated time for the stock at stockIndex only when it is nonzero, then resets
     * the timer for the next period.
     */
    public void reportLandscapeDuration() {
        if (stockList == null) {
            return;
        }
        accumulateLandscapeTime();
        String symbol = stockList.get(stockIndex).symbol;
        String type = String.valueOf(stockList.get(stockIndex).type);
        if (landscapeDuration != 0) {
            TrackEvent event = new TrackEvent(1600, 124);
            event.addProperty("symbol", symbol);
            event.addProperty("type", type);
            event.addProperty("duration", landscapeDuration + "");
            EventTracker.track(event);
        }
        Log.e("", "横屏-symbol:" + symbol + "__type:" + type + "__行情图时长：" + landscapeDuration);
        resetLandscapeTimer();
    }

    @Override
    protected void onResume() {
        // The timer starts before the queriers restart so it covers the whole visible span.
        markLandscapeStart();
        super.onResume();
        // True only after a pause; the first start waits for the initial quote response.
        if (needsRefresh) {
            needsRefresh = false;
            startQueriers();
        }
        // Registration here and removal in onPause keep live updates flowing only while the screen
        // is in the foreground.
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        }

    }

    @Override
    protected void onPause() {
        // Time is reported before anything else so the pause ends the current span.
        reportLandscapeDuration();
        super.onPause();
        needsRefresh = true;
        stopQueriers();
        EventBus.getDefault().unregister(this);
        // Unless opened from a landscape screen, portrait is requested again on API 27 and above
        // while leaving.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && !fromHorizontal) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding depends on messageService, which onServiceConnected sets.
        if (messageService != null) {
            unbindService(serviceConnection);
        }
        handler.removeCallbacksAndMessages(null);

    }

    /* ---------- quote update ---------- */

    private void updateCurrentPrice() {
        // Updates only the current price view from the live quote; the other header values are
        // left as they are.
        if (!klineSelected) {
            String currentPriceText = "";
            currentPriceText = String.format(currentPriceText,
                    PriceFormatter.formatPrice(currentStock.tickSize, currentStock.current),
                    NumberFormatter.formatSignedPercent(currentStock.percent, 2));
            currentPriceView.setText(currentPriceText);
            // Colored by the change of current price from last close.
            currentPriceView.setTextColor(colorHelper.getChangeColor(((currentStock.current - currentStock.lastClose))));
        }
    }

    private boolean isCurrentSymbol(String symbol) {
        return TextUtils.equals(currentStock.symbol, symbol);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteResult result) {
        Quotec quote = result.quote;
        if (chartFragment == null || !isCurrentSymbol(quote.symbol) || quote.current == null) {
            return;
        }
        chartFragment.refreshCurrent(toChartQuotec(quote));
        currentStock.updateQuotec(quote);
        updateCurrentPrice();
    }

    /**
     * Copies the four values the chart needs, narrowing percent to float.
     */
    private ChartQuotec toChartQuotec(Quotec quotec) {
        ChartQuotec chartQuotec = new ChartQuotec();
        chartQuotec.current = quotec.current;
        chartQuotec.change = quotec.change;
        chartQuotec.percent = quotec.percent.floatValue();
        chartQuotec.volume = quotec.volume;
        return chartQuotec;
    }

    @Override
    public void onLoadDetailHistory(String symbol, long timestamp) {
        // Loads history only for the shown symbol and a timestamp other than -1.
        if (!TextUtils.isEmpty(symbol) && TextUtils.equals(symbol, currentStock.symbol) && timestamp != -1) {
            TradeDetailLoader.loadTradeDetails(symbol, timestamp);
        }
    }

    /**
     * Static, so it is shared by every instance of this activity.
     */
    private static long lastClickTime;

    // Ignores a second click on the prev/next buttons within 350 ms.
    private static boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The timestamp moves only on accepted clicks. Example: taps at 0, 200 and 400 ms give
        // accepted, ignored (200), accepted (400).
        if (0 < timeD && timeD < 350) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
