/*
 * Shows a few market index quotes either as a vertically flipping one-line ticker (state 1) or as
 * a header with three index switches above an embedded intraday chart fragment (state 2).
 * setStockQuoteList stores the quotes and calls requestQuotes, which starts the push querier,
 * fires an HTTP fetch and rebuilds the ticker rows. The HTTP response and EventBus pushes both
 * feed updateQuote, which merges prices, rebinds the matching row and, in chart mode, refreshes
 * the chart. Row i, switch tag i and stockQuotes index i are the same quote. Hosts call resume and
 * pause to start and stop pushes.
 */
package com.sollenex.android.stock.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.querier.QuoteQuerier;
import com.sollenex.android.common.querier.engine.QuoteQueryEngine;
import com.sollenex.android.common.querier.requests.SymbolQuery;
import com.sollenex.android.common.querier.results.QuoteResult;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.chart.StockChartDataSource;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.fragment.SmallChartFragment;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartFontHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 指数行情
 */
public class StockIndexQuoteView extends FrameLayout implements View.OnClickListener, SmallChartFragment.OnChartClickListener {

    /**
     * Quotes in display order. Each HTTP response replaces the whole list, and index i here is row
     * i of the flipper and switch tag i.
     */
    private List<StockQuote> stockQuotes;

    /**
     * Ticker holding one inflated row per quote; its displayed child is the index getCurrentStock
     * reads.
     */
    private VerticalFlipperView singleLineFlipper;

    /**
     * When set, the chart fragment is attached through this fragment's child manager instead of
     * the activity's, so set it before the first switch to chart mode.
     */
    private Fragment containerFragment;

    // 分时图
    private SmallChartFragment chartFragment;

    /**
     * 当前状态，1 单挑行情模式，2 分时图模式
     *
     * 默认是 1
     */
    private int state = 1;

    /**
     * Push quote source. requestQuotes and resume start it, pause and detach stop it, and its
     * results arrive as QuoteResult events on the EventBus.
     */
    private QuoteQuerier quoteQuerier;

    private Context context;

    /**
     * Kept so that a new chart-open animation can cancel one that is still running.
     */
    private ValueAnimator heightAnimator;

    // 是否正在加载
    private boolean loading = false;

    // 代码列表
    private List<String> symbols;

    /**
     * Chart-mode header fields, filled by updateChartInfo for the quote the chart shows.
     */
    private AutoResizeTextView chartStockName;
    private TextView chartStockCurrent;
    private TextView chartStockChange;
    private TextView chartStockPct;
    /**
     * Three index switches; the constructor tags them 0, 1 and 2, and selectIndex uses the tag as
     * the index into stockQuotes.
     */
    private TextView chartStockNameSwitch1;
    private TextView chartStockNameSwitch2;
    private TextView chartStockNameSwitch3;

    private ViewGroup chartWrapper;
    private View singleLineWrapper;

    /**
     * Colour source for rises and falls; resume fetches it again so a scheme change made since
     * pause takes effect.
     */
    private StockColorScheme formatter;
    /**
     * Handed to the chart fragment when it is created, or straight away if the fragment already
     * exists.
     */
    private DragListener chartPressListener;
    /**
     * Final height in pixels of the chart wrapper, reached at the end of the open animation.
     */
    private int chartHeight;

    // 最后选择的指数
    private int selectedIndex;

    /**
     * Receives taps on the ticker; the view itself does nothing else on that tap.
     */
    private View.OnClickListener singleLineClickListener = null;

    public StockIndexQuoteView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view, caches the child views and wires tap handling, after
     * setting the chart typeface through ChartFontHelper's static setter. No network or EventBus
     * work starts here; that waits for setStockQuoteList and resume.
     */
    public StockIndexQuoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ChartFontHelper.setTypeface(FontHelper.getMediumTypeface(context));
        formatter = StockColorScheme.getInstance();
        LayoutInflater.from(context).inflate(R.layout.view_stock_index_quote, this);
        this.context = context;
        singleLineWrapper = findViewById(R.id.single_line_wrapper);
        chartWrapper = ((ViewGroup) findViewById(R.id.chart_wrapper));
        chartHeight = context.getResources().getDimensionPixelOffset(R.dimen.stock_quote_index_chart_height);

        singleLineFlipper = ((VerticalFlipperView) findViewById(R.id.single_line_flipper_view));
        chartStockName = ((AutoResizeTextView) chartWrapper.findViewById(R.id.chart_stock_name));
        chartStockCurrent = (TextView)chartWrapper.findViewById(R.id.chart_stock_current);
        chartStockChange = (TextView)chartWrapper.findViewById(R.id.chart_stock_change);
        chartStockPct = (TextView)chartWrapper.findViewById(R.id.chart_stock_pct);
        chartStockName.setMinTextSize(10);
        chartStockNameSwitch1 = (TextView)chartWrapper.findViewById(R.id.chart_stock_name_switch_1);
        chartStockNameSwitch2 = (TextView)chartWrapper.findViewById(R.id.chart_stock_name_switch_2);
        chartStockNameSwitch3 = (TextView)chartWrapper.findViewById(R.id.chart_stock_name_switch_3);

        // These tags are the indices that onClick reads back and passes to selectIndex.
        chartStockNameSwitch1.setTag(0);
        chartStockNameSwitch2.setTag(1);
        chartStockNameSwitch3.setTag(2);

        singleLineWrapper.setOnClickListener(this);
        chartStockNameSwitch1.setOnClickListener(this);
        chartStockNameSwitch2.setOnClickListener(this);
        chartStockNameSwitch3.setOnClickListener(this);

        // The querier is created once per view and reused by every requestQuotes call.
        QuoteQueryEngine quoteQueryEngine = new QuoteQueryEngine(2000);
        this.quoteQuerier = new QuoteQuerier(quoteQueryEngine);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops pushes and drops the EventBus subscription when the view leaves the window, even
        // if pause was never called.
        super.onDetachedFromWindow();
        quoteQuerier.stop();
        EventBus.getDefault().unregister(this);
    }

    public void setContainerFragment(Fragment containerFragment) {
        this.containerFragment = containerFragment;
    }

    private void hideChart(){
        // 隐藏 chart
        chartWrapper.setVisibility(GONE);
    }

    /**
     * Precondition: stockQuotes is non-null. Shows the wrapper that matches the current state and
     * keeps a symbol snapshot that filters push updates. It also clears loading before
     * requestQuotes starts a new fetch.
     */
    public void setStockQuoteList(List<StockQuote> stockQuotes) {
        singleLineWrapper.setVisibility(state == 1 ? VISIBLE : GONE);
        chartWrapper.setVisibility(state == 1 ? GONE : VISIBLE);
        this.stockQuotes = stockQuotes;
        // This snapshot stays fixed until the next call, even when an HTTP response replaces
        // stockQuotes.
        symbols = new ArrayList<>();
        for (int i=0 ; i< stockQuotes.size(); i++) {
            symbols.add(stockQuotes.get(i).symbol);
        }
        loading = false;
        requestQuotes();
    }

    /**
     * Built from the current stockQuotes, unlike the symbols field, so it follows whatever list
     * the last response installed.
     */
    private List<String> getSymbols() {
        List<String> symbols = new ArrayList<>();
        for (StockQuote quote : stockQuotes) {
            symbols.add(quote.symbol);
        }
        return symbols;
    }

    /**
     * Matches the incoming quote by symbol and ignores unknown symbols. Only timestamp, current,
     * change and percent are copied, so the stored quote keeps its name, type and tickSize. Relies
     * on row i of the flipper belonging to stockQuotes index i.
     */
    private void updateQuote(StockQuote quote) {
        int i = indexOfSymbol(quote.symbol);
        if (i < 0) {
            return;
        }
        StockQuote targetQuote = stockQuotes.get(i);
        targetQuote.timestamp = quote.timestamp;
        targetQuote.current = quote.current;
        targetQuote.change = quote.change;
        targetQuote.percent = quote.percent;
        View childAt = singleLineFlipper.getChildAt(i);
        bindSingleLine(childAt, targetQuote);
        refreshChart(targetQuote);
    }

    /**
     * US-market quotes get a fixed label chosen by symbol; all others use the quote's own name.
     */
    private String getDisplayName(int index) {
        StockQuote quote = stockQuotes.get(index);
        if (PriceFormatter.isUsMarket(quote.type)) {
            return getIndexDisplayName(quote.symbol);
        }
        return quote.name;
    }

    /**
     * Exact, case-sensitive match on three index symbols; any other symbol, including null, gives
     * "--".
     */
    public static String getIndexDisplayName(String symbol) {
        if (TextUtils.equals(symbol, ".DJI")) {
            return "道琼斯";
        }else if (TextUtils.equals(symbol, ".IXIC")) {
            return "纳斯达克";
        }else if (TextUtils.equals(symbol, ".INX")) {
            return "标普500";
        }
        return "--";
    }

    /**
     * Linear search returning the first position whose symbol matches. Returns -1 for a null or
     * empty list, or when nothing matches.
     */
    private int indexOfSymbol(String symbol) {
        if (stockQuotes == null || stockQuotes.size() == 0) {
            return -1;
        }
        for (int i=0; i< stockQuotes.size(); i++) {
            if (TextUtils.equals(symbol, stockQuotes.get(i).symbol)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 当前股票
     * @return
     */
    private StockQuote getCurrentStock() {
        // The index comes from the flipper, so it is only valid once buildSingleLines has created
        // rows for the current list.
        int displayedChild = singleLineFlipper.getDisplayedChild();
        return stockQuotes.get(displayedChild);
    }

    /**
     * 生成控件
     */
    private void buildSingleLines() {
        // Rebuilds every row from scratch in list order. It then restores the last selectedIndex,
        // so a rebuild does not jump back to the first index.
        singleLineFlipper.removeAllViews();
        if (singleLineFlipper.getChildCount() == 0){
            List<View> viewList = new ArrayList<>();
            for (int i = 0; i < stockQuotes.size(); i++) {
                StockQuote stockQuote = stockQuotes.get(i);
                View view = LayoutInflater.from(context).inflate(R.layout.view_stock_index_quote_single_line, singleLineFlipper, false);
                viewList.add(view);
                bindSingleLine(view, stockQuote);
            }
            singleLineFlipper.setViewList(viewList);
            singleLineFlipper.setDisplayedChild(selectedIndex);
        }
    }

    /**
     * A null view or quote is a no-op. A positive change gets a '+' prefix: a change formatted as
     * 12.30 shows as +12.30, while zero and negative values stay as formatted. A null percent
     * shows as 0. Price, change and percent share one colour chosen from the sign of change.
     */
    private void bindSingleLine(View view, StockQuote stockQuote) {
        if (view == null || stockQuote == null) {
            return;
        }
        Double change = stockQuote.change;
        int changeColor = formatter.getChangeColor(change);

        TextView quoteName = (TextView) view.findViewById(R.id.single_line_quote_name);
        TextView quoteCurrent = (TextView) view.findViewById(R.id.single_line_quote_price);
        TextView singleLineQuoteChange = (TextView) view.findViewById(R.id.single_line_quote_change);
        TextView singleLineQuotePct = (TextView) view.findViewById(R.id.single_line_quote_pct);

        // An empty name leaves the previous text in place rather than blanking it.
        if (! TextUtils.isEmpty(stockQuote.name)) {
            String name = stockQuote.name;
            if (PriceFormatter.isUsMarket(stockQuote.type)) {
                name = getIndexDisplayName(stockQuote.symbol);
            }
            quoteName.setText(name);
        }
        quoteCurrent.setText(PriceFormatter.formatPrice(stockQuote.tickSize, stockQuote.current));
        String changeStr = PriceFormatter.formatPrice(stockQuote.tickSize, change);
        if (change > 0) {
            changeStr = "+" + changeStr;
        }
        singleLineQuoteChange.setText(changeStr);
        singleLineQuotePct.setText(NumberFormatter.formatSignedPercent(stockQuote.percent == null ? 0 : stockQuote.percent, 2));

        quoteCurrent.setTextColor(changeColor);
        singleLineQuoteChange.setTextColor(changeColor);
        singleLineQuotePct.setTextColor(changeColor);
    }

    /**
     * Updates the chart only in chart mode, only for the quote the ticker currently displays, and
     * only once the fragment exists. Pushes for other indices just update their ticker rows.
     */
    private void refreshChart(StockQuote stockQuote) {
        if (state != 2) return;
        if (!TextUtils.equals(stockQuote.symbol, getCurrentStock().symbol)) {
            return;
        }

        if (chartFragment == null) {
            // chart fragment 为 null
            return;
        }

        updateChartInfo(stockQuote);
        chartFragment.refreshCurrent(PriceFormatter.toChartQuote(stockQuote));
    }

    /**
     * Uses the same sign and colour rules as bindSingleLine, but passes percent on without the
     * null-to-zero default.
     */
    private void updateChartInfo(StockQuote quote) {
        if (!TextUtils.isEmpty(quote.name)) {
            chartStockName.setText(quote.name);
        }

        int color = formatter.getChangeColor(quote.change);

        chartStockCurrent.setText(PriceFormatter.formatPrice(quote.tickSize, quote.current));

        String changeStr = PriceFormatter.formatPrice(quote.tickSize, quote.change);
        if (quote.change > 0) {
            changeStr = "+" + changeStr;
        }
        chartStockChange.setText(changeStr);
        chartStockPct.setText(NumberFormatter.formatSignedPercent(quote.percent, 2));

        chartStockCurrent.setTextColor(color);
        chartStockChange.setTextColor(color);
        chartStockPct.setTextColor(color);
    }

    /**
     * Joins the symbols with commas, so [.DJI, .IXIC, .INX] becomes .DJI,.IXIC,.INX. It subscribes
     * the querier to them, starts a one-off HTTP fetch and rebuilds the ticker rows. The fetch
     * answers asynchronously, so the rows are first built from the existing quotes and later
     * refreshed through updateQuote.
     */
    private void requestQuotes() {
        List<String> symbols = getSymbols();

        StringBuilder symbolStr = new StringBuilder();
        for (int i=0; i < symbols.size(); i++) {
            symbolStr.append(symbols.get(i));
            if (i != symbols.size() - 1) {
                symbolStr.append(",");
            }
        }
        quoteQuerier.forwardQuote(new SymbolQuery(symbolStr.toString(), 2));
        quoteQuerier.start();

        fetchQuotes();
        // 创建 view
        buildSingleLines();
    }

    /**
     * Sets loading before the request, and only the error path clears it again. A push therefore
     * triggers another fetch only after a failure or a new setStockQuoteList. The context must be
     * a BaseActivity for the request binding.
     */
    private void fetchQuotes(){
        loading = true;
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getQuotes(NumberFormatter.join(getSymbols(), ","), false, new HostBoundRequest<List<StockQuote>>(((BaseActivity) context)){
            @Override
            public void onResponse(List<StockQuote> stockQuotes) {
                if (stockQuotes == null) return;
                // The response list becomes the stored list. In chart mode the fragment is ensured
                // and the current index reselected before the per-quote updates, so the chart
                // receives them.
                StockIndexQuoteView.this.stockQuotes = stockQuotes;
                if (state == 2) {
                    ensureChartFragment();
                    selectIndex(selectedIndex);
                }
                for (int i=0; i< stockQuotes.size(); i++) {
                    StockQuote quote = stockQuotes.get(i);
                    updateQuote(quote);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
                loading = false;
            }
        });
    }

    public void setService(MessageService messageService) {
        this.quoteQuerier.bindService(messageService);
    }

    /**
     * Runs on the main thread. Pushes are ignored until a list has been set, and also for symbols
     * outside the snapshot. Each accepted push is wrapped in a fresh StockQuote through
     * updateQuotec and merged by updateQuote; then the view is made visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteResult result) {
        if (stockQuotes == null) return;
        if (symbols == null || !symbols.contains(result.quote.symbol)) return;
        StockQuote stockQuote = new StockQuote();
        stockQuote.updateQuotec(result.quote);
        updateQuote(stockQuote);
        if (!loading) {
            fetchQuotes();
        }
        setVisibility(VISIBLE);
    }

    /**
     * Stops pushes, leaves chart mode for the ticker and unsubscribes; resume reverses this.
     */
    public void pause() {
        quoteQuerier.stop();
        // 将状态恢复为默认
        state = 2;
        showSingleLineMode();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Restarts the querier, refreshes the colour scheme and subscribes once, guarded by
     * isRegistered. In chart mode it puts an existing fragment back into its simple layout;
     * without a fragment it creates one and reselects the last selectedIndex.
     */
    public void resume() {
        quoteQuerier.start();
        formatter = StockColorScheme.getInstance();
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        if (state == 2 ) {
            // 显示分时图模式
            if (chartFragment != null) {
                chartFragment.simpleMode();
                chartFragment.hidePankouDetail();
            }else {
                ensureChartFragment();
                selectIndex(selectedIndex);
            }
        }
    }

    /**
     * A switch tap selects the index stored in its tag; a ticker tap is forwarded to the external
     * listener when one is set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.chart_stock_name_switch_1:
            case R.id.chart_stock_name_switch_2:
            case R.id.chart_stock_name_switch_3:
                selectIndex((Integer) v.getTag());
                break;
            case R.id.single_line_wrapper:
                if (singleLineClickListener != null) {
                    singleLineClickListener.onClick(v);
                }
                break;
        }
    }

    /**
     * Any exception thrown while switching to the ticker is swallowed here.
     */
    public void restoreSingleLineMode() {
        // 出错的时候恢复为单条模式
        try {
            showSingleLineMode();
        }catch (Exception e){
            // ignore
        }
        return;
    }

    /**
     * Collapses by visibility only; the chart fragment is kept, so the next chart mode reuses it.
     */
    private void showSingleLineMode() {
        state = 1;
        singleLineWrapper.setVisibility(VISIBLE);
        hideChart();
    }

    /**
     * Does nothing for a null or empty list. It loads the currently displayed quote into the
     * chart, then grows the wrapper from 0 to chartHeight over 200 ms; with a 300 px chartHeight,
     * the wrapper is 150 px at the halfway value 0.5. After the animation starts, the displayed
     * index is reselected, which updates the switches and reloads the chart for that index.
     */
    public void showChartMode() {
        // 显示分时图模式
        if (stockQuotes == null || stockQuotes.size() == 0) {
            return;
        }
        state = 2;
        ensureChartFragment();
        chartFragment.clearData();
        final StockQuote quote = getCurrentStock();
        chartFragment.clearData();
        chartFragment.updateStock(PriceFormatter.toChartStock(quote), true);

        cancelAnimator();
        heightAnimator = ValueAnimator.ofFloat(0, 1f);
        heightAnimator.setDuration(200L);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = chartWrapper.getLayoutParams();
                layoutParams.height = (int) (chartHeight * value);
                chartWrapper.setLayoutParams(layoutParams);
                // The wrapper becomes visible on the first non-zero frame, and each frame
                // refreshes the chart with the quote captured at the start.
                if (value != 0) {
                    chartWrapper.setVisibility(VISIBLE);
                    refreshChart(quote);
                }
            }
        });

        heightAnimator.start();

        this.selectIndex(singleLineFlipper.getDisplayedChild());
        singleLineWrapper.setVisibility(GONE);

        // Records a different event depending on whether the host is the stock detail screen.
        if (context instanceof StockDetailActivity) {
            TrackEvent trackEvent = new TrackEvent(1600, 46);
            trackEvent.addProperty("symbol", quote.symbol);
            EventTracker.track(trackEvent);
        }else {
            TrackEvent trackEvent = new TrackEvent(1600, 20);
            trackEvent.addProperty("symbol", quote.symbol);
            EventTracker.track(trackEvent);
        }
    }

    /**
     * 切换指数
     * @param index
     */
    private void selectIndex(int index) {
        // Needs at least three quotes, because the three switch labels always read positions 0, 1
        // and 2, and index must be valid in stockQuotes. Updates the labels and selection, moves
        // the ticker to the index, rebinds it through updateQuote and reloads the chart fragment
        // for the new stock.
        this.selectedIndex = index;
        // 更新控件内容
        chartStockNameSwitch1.setText(getDisplayName(0));
        chartStockNameSwitch2.setText(getDisplayName(1));
        chartStockNameSwitch3.setText(getDisplayName(2));

        chartStockNameSwitch1.setSelected((Integer)chartStockNameSwitch1.getTag() == index);
        chartStockNameSwitch2.setSelected((Integer)chartStockNameSwitch2.getTag() == index);
        chartStockNameSwitch3.setSelected((Integer)chartStockNameSwitch3.getTag() == index);
        singleLineFlipper.setDisplayedChild(index);

        StockQuote stockQuote = stockQuotes.get(index);
        // Passing the stored quote to updateQuote copies its fields onto itself; the effect is to
        // rebind the row and refresh the chart.
        updateQuote(stockQuote);
        // 清除旧的，重新更新
        if (chartFragment != null) {
            chartFragment.clearData();
            chartFragment.updateStock(PriceFormatter.toChartStock(stockQuote), true);
        }

        if (context instanceof StockDetailActivity) {
            TrackEvent trackEvent = new TrackEvent(1600, 47);
            trackEvent.addProperty("symbol", stockQuote.symbol);
            EventTracker.track(trackEvent);
        }else {
            TrackEvent trackEvent = new TrackEvent(1600, 21);
            trackEvent.addProperty("symbol", stockQuote.symbol);
            EventTracker.track(trackEvent);
        }
    }

    /**
     * Only the first call creates and attaches the fragment, with the current stock as its
     * argument. Every call then resets the fragment's data source, reapplies the simple layout and
     * registers this view for chart clicks.
     */
    private void ensureChartFragment() {
        if (chartFragment == null) {
            chartFragment = new SmallChartFragment();
            ChartStock stock = PriceFormatter.toChartStock(getCurrentStock());
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_stock", stock);
            chartFragment.setArguments(bundle);

            if (chartPressListener != null) {
                chartFragment.onPressListener = this.chartPressListener;
            }
            // 添加 fragment
            FragmentTransaction ft = null;
            // 当前宿主是 fragment
            if (containerFragment != null) {
                ft = containerFragment.getChildFragmentManager().beginTransaction();
            }else {
                ft = ((BaseActivity)context).getSupportFragmentManager().beginTransaction();
            }

            ft.replace(R.id.trade_stock_quote_index_chart, chartFragment);
            // Committed unless the host is finishing, and commitAllowingStateLoss
            // avoids the exception raised by a commit after state saving. Otherwise the
            // transaction is not committed and the fragment is not attached.
            if (!((BaseActivity)context).isFinishing()) {
                ft.commitAllowingStateLoss();
            }
        }
        chartFragment.setClient(new StockChartDataSource((BaseActivity)context));
        // Posted rather than called directly, because the transaction committed above runs
        // asynchronously and the fragment may not have a view yet.
        post(new Runnable() {
            @Override
            public void run() {
                chartFragment.simpleMode();
                chartFragment.hidePankouDetail();
            }
        });
        chartFragment.setOnChartClickListener(this);
    }

    /**
     * 取消动画
     */
    private void cancelAnimator() {
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
    }

    /**
     * Opens the detail screen for the quote the ticker currently displays, which is not
     * necessarily the last selectedIndex.
     */
    @Override
    public void onChartClick() {
        StockDetailActivity.start(getContext(), new Stock(getCurrentStock()));
        if (context instanceof StockDetailActivity) {
            TrackEvent trackEvent = new TrackEvent(1600, 48);
            EventTracker.track(trackEvent);
        }else {
            TrackEvent trackEvent = new TrackEvent(1600, 22);
            EventTracker.track(trackEvent);
        }
    }

    /**
     * 设置 单条的点击事件
     * @param singleLineClickListener
     */
    public void setOnSingleLineViewClickListener(OnClickListener singleLineClickListener) {
        this.singleLineClickListener = singleLineClickListener;
    }

    public int getState() {
        return state;
    }

    /**
     * Takes effect on an existing fragment at once; otherwise ensureChartFragment applies it when
     * the fragment is created.
     */
    public void setOnChartPressListener(DragListener onPressListener) {
        this.chartPressListener = onPressListener;
        if (chartFragment != null) {
            chartFragment.onPressListener = this.chartPressListener;
        }
    }

    /**
     * Only stores the value. setStockQuoteList uses it for visibility, and resume reads it to
     * decide whether to restore chart mode.
     */
    public void setState(int state) {
        this.state = state;
    }
}
