/*
 * Shows a stock's extended-hours quote strip, with an expandable panel that holds a compact
 * intraday chart, a high/low/volume summary and a trade-detail panel. setQuote decides from the
 * quote and the market status whether the strip appears, inflates the layout once, and hands off
 * to populateUsHours. When the stock type has quote permission, populateUsHours builds a stack of
 * chart views and wires the expand toggle and the long-press header. Expanding starts three loads
 * (pre/post quote, time-sharing points through the injected StockDataService, and trade details
 * republished as a sticky EventBus event) plus a one-minute refresh of the time-sharing data.
 * Pushed quotes arrive through a sticky EventBus subscription that is active while the view is
 * attached. Both the HTTP path and the push path update the one shared ChartStock that the chart
 * views draw from.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.querier.PushLogger;
import com.sollenex.android.common.querier.results.PrePostQuoteResult;
import com.sollenex.android.common.querier.results.TradeDetailResult;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.chart.TradeDetailLoader;
import com.sollenex.android.stock.model.PrePostQuotec;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.api.RequestCallback;
import com.sollenex.android.stockchart.api.StockDataService;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.StockTradeDetail;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.android.stockchart.view.MaskInfoView;
import com.sollenex.android.stockchart.view.StockChartView;
import com.sollenex.android.stockchart.view.TimeSharingPointView;
import com.sollenex.android.stockchart.view.pankou.listener.DetailHistoryListener;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action0;

public class StockPrePostView extends FrameLayout implements DetailHistoryListener {

    private ImageView arrowImage;
    private KlineChartView klineChartView;
    private EventView eventView;
    private MaskInfoView maskInfoView;
    /**
     * Copied from the quote in setQuote. It is read by getTradeSessionType, by every time
     * formatter (for its time zone) and by the refresh loop.
     */
    private StockQuote.Market market;
    private PrePostQuotec prePostQuote;
    private StockQuote quote;
    private FrameLayout chartContainer;
    private View chartContainerView;
    /**
     * Chart model built from the quote and shared by reference with the chart, mask and pankou
     * views. Incoming quotes overwrite its last close, high, low, current price, percent, time and
     * volume.
     */
    private ChartStock stock;
    /**
     * Sent as the period request parameter and given to the kline and mask views. The time-sharing
     * chart receives it again each time data is applied.
     */
    private String period = "1d";
    private StockChartView stockChartView;
    private TimeSharingPointView timeSharingPointView;
    /**
     * Last close from the most recent HTTP pre/post quote. It is pushed into stock so that the
     * colour comparisons use it.
     */
    private double lastClose;
    /**
     * Stays null until setClient is called; while it is null, loadTimeSharing returns without
     * requesting anything.
     */
    private StockDataService client;
    private PrePostPankouView pankouView;
    /**
     * Passed to the pankou view as its full mode, and used in the check that decides whether the
     * pankou is shown.
     */
    private boolean showFullSession = false;
    private StockColorScheme colorPalette = StockColorScheme.getInstance();
    /**
     * Created without a looper argument, so it posts to the thread that constructed the view. It
     * carries the refresh loop and is emptied on detach.
     */
    private Handler handler = new Handler();

    /**
     * Header shown while a finger presses the chart. Exactly one of this and noPressContainer is
     * made visible by the press callbacks.
     */
    private View pressContainer;
    private View noPressContainer;

    private TextView usTimeText;
    private TextView usPriceText;
    private TextView usChangeText;
    private TextView usPercentText;

    private TextView highPriceText;
    private TextView volumeText;
    private TextView lowPriceText;
    private TextView turnoverVolumeText;

    private TextView pressTimeMmddText;
    private TextView pressPriceText;
    private TextView pressPercentText;
    private TextView pressVolumeText;

    private TextView pressTimeHhss;
    private TextView pressAvg;
    private TextView pressChange;
    private TextView pressAmount;
    /**
     * Optional outside listener that gets every drag and press-end callback before this view
     * updates its own header. Null is allowed.
     */
    public DragListener pressListener;

    public StockPrePostView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Nothing is inflated here. The layout is added on the first setQuote that finds the strip
     * should be visible.
     */
    public StockPrePostView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The strip shows only when quote.status is 1, the market status is 2, 6, 7 or 8, and
     * ppCurrent is non-zero. In every other case the view is set to GONE and nothing else is
     * touched. Because a null market fails the check, populateUsHours never sees a null market.
     */
    public void setQuote(StockQuote quote, StockColorScheme colorPalette) {
        market = quote.market;
        stock = PriceFormatter.toChartStock(quote);
        this.quote = quote;

        StockQuote.Market market = this.market;
        boolean isInSession = market != null && (market.statusId == 2 || this.market.statusId == 6 || this.market.statusId == 7 || this.market.statusId == 8);

        if (quote.status == 1 && isInSession && quote.ppCurrent != 0) {
            setVisibility(View.VISIBLE);
            // The child-count check stops repeated setQuote calls from inflating a second copy of
            // the layout. The view lookups below still run on every call.
            if (getChildCount() == 0) {
                LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_pre_post_view, this);
            }
            populateUsHours(quote, colorPalette);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every child view again, fills the strip from the quote's pp fields, and then either
     * builds the chart panel or hides it. Each call rebuilds the charts and rebinds the click and
     * press listeners.
     */
    private void populateUsHours(StockQuote quote, StockColorScheme colorPalette) {
        View usHoursWrapper = findViewById(R.id.us_hours_wrapper);
        usHoursWrapper.setVisibility(View.VISIBLE);
        TextView usHoursType = (TextView) usHoursWrapper.findViewById(R.id.us_hours_type);

        usTimeText = (TextView) usHoursWrapper.findViewById(R.id.us_hours_time);
        usPriceText = (TextView) usHoursWrapper.findViewById(R.id.us_hours_price);
        usChangeText = (TextView) usHoursWrapper.findViewById(R.id.us_hours_chg);
        usPercentText = (TextView) usHoursWrapper.findViewById(R.id.us_hours_pct);
        chartContainer = (FrameLayout) usHoursWrapper.findViewById(R.id.prepost_chart_container);
        pankouView = (PrePostPankouView) usHoursWrapper.findViewById(R.id.prepost_pankou_view);
        pankouView.setOnDetailLoadHistoryListener(this);
        View pre_post_detail_view = usHoursWrapper.findViewById(R.id.prepost_detail_view);
        noPressContainer = pre_post_detail_view.findViewById(R.id.prepost_none_press_container);

        highPriceText = (TextView) usHoursWrapper.findViewById(R.id.prepost_high_price);
        volumeText = (TextView) usHoursWrapper.findViewById(R.id.prepost_volume);
        lowPriceText = (TextView) usHoursWrapper.findViewById(R.id.prepost_low_price);
        turnoverVolumeText = (TextView) usHoursWrapper.findViewById(R.id.prepost_turnover_volume);
        pressContainer = pre_post_detail_view.findViewById(R.id.prepost_press_container);

        pressTimeMmddText = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_time_mmdd);
        pressPriceText = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_price);
        pressPercentText = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_percent);
        pressVolumeText = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_volume);

        pressTimeHhss = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_time_hhss);
        pressAvg = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_avg);
        pressChange = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_change);
        pressAmount = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_amount);

        chartContainerView = usHoursWrapper.findViewById(R.id.stock_prepost_chart_container);
        StockQuote.Market market = quote.market;
        // Status 2 picks the before_hours label. Any other status that passed setQuote's check (6,
        // 7 or 8) gets the after_hours label.
        if (market.statusId == 2) {
            usHoursType.setText(ResourceUtils.getString(R.string.before_hours));
        } else {
            usHoursType.setText(ResourceUtils.getString(R.string.after_hours));
        }

        // The time is formatted in the market's own time zone and followed by the timezone label
        // from resources.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(market.timeZone));
        String timeStr = simpleDateFormat.format(new Date(quote.ppTimestamp));
        String eastTime = ResourceUtils.getString(R.string.timezone_east_us_time);
        usTimeText.setText(timeStr + " " + eastTime);

        String current = PriceFormatter.formatPrice(quote.tickSize, quote.ppCurrent);
        String change = PriceFormatter.formatPrice(quote.tickSize, quote.ppChange);
        // A plus sign is added only for positive changes; zero and negative values are shown as
        // the formatter returns them.
        if (quote.ppChange > 0.0f) {
            change = "+" + change;
        }

        String percent = NumberFormatter.formatSignedPercent(quote.ppPercent, 2);

        // One colour, chosen by the palette passed in from the sign of ppChange, is applied to
        // price, change and percent.
        int changeColor = colorPalette.getChangeColor(quote.ppChange);
        usPriceText.setTextColor(changeColor);
        usChangeText.setTextColor(changeColor);
        usPercentText.setTextColor(changeColor);
        usPriceText.setText(current);
        usChangeText.setText(change);
        usPercentText.setText(percent);

        arrowImage = (ImageView) usHoursWrapper.findViewById(R.id.arrow);
        // Without permission for this stock type, the chart area and arrow are hidden. The toggle
        // is then never bound, so no loads and no refresh ever start.
        if (PrivilegeManager.getInstance().hasQuotePermission(stock.getType())) {
            chartContainerView.setVisibility(View.VISIBLE);
            addChartViews();
            bindExpandToggle(arrowImage, usHoursWrapper);

            setupPressListener();
        } else {
            chartContainerView.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the container first keeps repeated setQuote calls from stacking duplicate charts.
     * Order matters for two reasons: FrameLayout draws later children on top, and later views read
     * earlier ones. The point view needs stockChartView, the mask needs both charts, and
     * setupPressListener needs eventView.
     */
    private void addChartViews() {
        if (chartContainer != null) {
            chartContainer.removeAllViews();
            createStockChart();
            createTimeSharingPoint();
            createEventView();
            createKlineChart();
            createMaskInfo();
        }
    }

    /**
     * Fills the container, runs in simple mode, and shares the stock object. Its session type
     * comes from the current market status.
     */
    private void createStockChart() {
        stockChartView = new StockChartView(getContext());
        stockChartView.setSimpleMode(true);
        stockChartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stockChartView.setStock(stock);
        stockChartView.setTradeSessionType(getTradeSessionType());
        chartContainer.addView(stockChartView);
    }

    /**
     * Kline chart with an empty kline type, no bottom indicators and an empty top indicator. It
     * uses the same period and session type as the rest of the panel.
     */
    private void createKlineChart() {
        klineChartView = new KlineChartView(getContext());
        klineChartView.setPeriod(period);
        klineChartView.setKlineType("");
        klineChartView.setBottomIndicators(new ArrayList<String>(), false);
        klineChartView.setTopIndicator("");
        klineChartView.setTradeSessionType(getTradeSessionType());
        chartContainer.addView(klineChartView);
    }

    /**
     * Takes its period from stockChartView and is attached to it as its point view, so
     * stockChartView must already exist.
     */
    private void createTimeSharingPoint() {
        this.timeSharingPointView = new TimeSharingPointView(getContext());
        this.chartContainer.addView(this.timeSharingPointView);
        this.timeSharingPointView.setPeriod(this.stockChartView.getPeriod());
        this.stockChartView.setPointView(this.timeSharingPointView);
    }

    /**
     * This is the view that receives the long-press listener in setupPressListener.
     */
    private void createEventView() {
        this.eventView = new EventView(this.getContext());
        this.eventView.setType("small");
        this.chartContainer.addView(this.eventView);
    }

    /**
     * Created last because it holds references to both charts. It is the topmost child of the
     * container.
     */
    private void createMaskInfo() {
        this.maskInfoView = new MaskInfoView(this.getContext());
        this.maskInfoView.setSimpleMode(true);
        this.maskInfoView.setChartType(1);
        this.maskInfoView.setPeriod(period);
        this.maskInfoView.setStock(this.stock);
        this.maskInfoView.setStockChartView(this.stockChartView);
        this.maskInfoView.setKlineChartView(this.klineChartView);
        this.chartContainer.addView(this.maskInfoView);
    }

    /**
     * 注册隐藏事件的长按监听器，用来显示长按标签
     */
    public void setupPressListener() {
        // Drag callbacks go to the external pressListener first and then update the header.
        // onDragEnd does nothing; the press state is cleared only in onPressEnd.
        eventView.setOnPressListener(new DragListener() {
            @Override
            public void onDragStart(float x, float y) {
                if (pressListener != null) {
                    pressListener.onDragStart(x, y);
                }
                // Both the start of a drag and each move go through onPressMove, so the press
                // header follows the finger from the first touch.
                onPressMove(x, y);
            }

            @Override
            public void onDrag(float x, float y) {
                if (pressListener != null) {
                    pressListener.onDrag(x, y);
                }
                onPressMove(x, y);
            }

            @Override
            public void onDragEnd(float x, float y) {}

            @Override
            public void onPressEnd() {
                if (pressListener != null) {
                    pressListener.onPressEnd();
                }
                //取消长按，隐藏长按头部数据
                pressContainer.setVisibility(View.GONE);
                noPressContainer.setVisibility(View.VISIBLE);

                // The mask is told the press has ended and is redrawn, after the header has been
                // switched back to the summary.
                maskInfoView.setIsOnPress(false);//取消长按状态
                maskInfoView.refresh();
                // The analytics event is sent only when a stock is set. It carries the symbol and
                // the stock type as a string.
                if (stock != null) {
                    TrackEvent event = new TrackEvent(1600, 86);
                    event.put("symbol", stock.getSymbol());
                    event.put("type", String.valueOf(stock.getType()));
                    EventTracker.track(event);
                }

            }
        });
    }

    /**
     * 在以 x 为中心的垂直线上展示交易信息和长按的字符串
     */
    public void onPressMove(float x, float y) {
        // With no loaded points the press is ignored and the header stays as it was.
        final List<TimeSharing> dataList = stockChartView.getData();
        if (dataList == null || dataList.size() == 0) {
            return;
        }

        // The touch x is mapped to a point index, and only an index below the data size is used.
        // For example, with 390 points loaded, an x that maps to 400 changes nothing.
        int index = stockChartView.getIndexAtX(x);
        if (index < stockChartView.getDataSize()) {
            maskInfoView.setIsOnPress(true);
            maskInfoView.setPressEventX(x);
            maskInfoView.setPressEventY(y);
            maskInfoView.refresh();
            setPressTopText(dataList.get(index));
        }
    }

    /**
     * Switches the header to press mode and fills it from one time-sharing point. Any exception
     * thrown while filling ends the fill and is ignored, so fields set before it keep their new
     * text.
     */
    private void setPressTopText(TimeSharing timeSharing) {
        if (timeSharing == null) {
            return;
        }
        try {
            // Despite its name, this holds the stock's tick size, which every formatPrice call
            // here uses.
            double decDigits = stock.getTickSize();
            noPressContainer.setVisibility(View.GONE);
            pressContainer.setVisibility(View.VISIBLE);

            Double current = timeSharing.current;
            Double percent = timeSharing.percent;
            Double chg = timeSharing.change;
            Double avg = timeSharing.avgPrice;
            // The date (MM-dd) and the time of day (HH:mm) are both formatted in the market's time
            // zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(market.timeZone));
            String timeStr = simpleDateFormat.format(new Date(timeSharing.timestamp));

            pressTimeMmddText.setText(timeStr);
            pressPriceText.setText(PriceFormatter.formatPrice(decDigits, current));
            pressPercentText.setText(NumberFormatter.formatPercent(percent.doubleValue()));
            pressVolumeText.setText(PriceFormatter.formatVolume(timeSharing.volume.longValue(), quote));

            SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
            hourMinuteFormat.setTimeZone(TimeZone.getTimeZone(market.timeZone));
            String hourMinuteText = hourMinuteFormat.format(new Date(timeSharing.timestamp));
            pressTimeHhss.setText(hourMinuteText);
            pressAvg.setText(PriceFormatter.formatPrice(decDigits, avg));
            //涨跌额
            String chgStr = PriceFormatter.formatPrice(decDigits, chg);
            if (chg > 0) {
                chgStr = "+" + chgStr;
            }
            pressChange.setText(chgStr);
            pressAmount.setText(NumberFormatter.formatMoneyNullable(timeSharing.amount));
            //设置颜色
            if (percent > 0) {
                pressPercentText.setTextColor(colorPalette.getUpColor());
            } else if (percent < 0) {
                pressPercentText.setTextColor(colorPalette.getDownColor());
            } else {
                pressPercentText.setTextColor(colorPalette.getFlatColor());
            }
            if (chg > 0) {
                pressChange.setTextColor(colorPalette.getUpColor());
            } else if (chg < 0) {
                pressChange.setTextColor(colorPalette.getDownColor());
            } else {
                pressChange.setTextColor(colorPalette.getFlatColor());
            }
            if (current > stock.getLastClose()) {
                pressPriceText.setTextColor(colorPalette.getUpColor());
            } else if (current < stock.getLastClose()) {
                pressPriceText.setTextColor(colorPalette.getDownColor());
            } else {
                pressPriceText.setTextColor(colorPalette.getFlatColor());
            }

            if (avg > stock.getLastClose()) {
                pressAvg.setTextColor(colorPalette.getUpColor());
            } else if (avg < stock.getLastClose()) {
                pressAvg.setTextColor(colorPalette.getDownColor());
            } else {
                pressAvg.setTextColor(colorPalette.getFlatColor());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Restores the saved expand state first. When it is true, toggleDetail forces the panel open
     * and starts loading. The saved key is fixed, so one flag applies to every stock. A click
     * anywhere on the wrapper toggles the panel.
     */
    private void bindExpandToggle(ImageView arrow, View root) {
        if (PrivilegePreferences.getBoolean(getContext(), "stock_prepost_expand_status", false)) {
            toggleDetail(root, arrow, true);
        }
        arrow.setVisibility(View.VISIBLE);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetail(root, arrow, false);
            }
        });
    }

    /**
     * With status true, all three sections are forced visible. With status false, each section's
     * visibility is flipped on its own. Afterwards the arrow follows the detail view, while the
     * summary container decides what is saved and whether loading runs. Example: from collapsed, a
     * click makes all three visible, saves true, runs the three loads and schedules the refresh. A
     * second click hides them, saves false and cancels the refresh.
     */
    private void toggleDetail(View root, ImageView arrow, boolean status) {
        View preStockInfoMain = root.findViewById(R.id.prepost_detail_view);
        View follow_appear_wrapper = preStockInfoMain.findViewById(R.id.prepost_none_press_container);
        View rootChartContainer = root.findViewById(R.id.root_chart_container);
        if (status) {
            preStockInfoMain.setVisibility(View.VISIBLE);
            follow_appear_wrapper.setVisibility(View.VISIBLE);
            rootChartContainer.setVisibility(View.VISIBLE);
        } else {
            preStockInfoMain.setVisibility(preStockInfoMain.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            follow_appear_wrapper.setVisibility(follow_appear_wrapper.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            rootChartContainer.setVisibility(rootChartContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

            if (stock != null) {
                TrackEvent event = new TrackEvent(1600, 85);
                event.put("symbol", stock.getSymbol());
                event.put("type", String.valueOf(stock.getType()));
                boolean isShow = rootChartContainer.getVisibility() == View.VISIBLE;
                // The state is "0" when the chart area is now shown and "1" when it is now hidden.
                event.put("state", isShow ? "0" : "1");
                EventTracker.track(event);
            }
        }

        boolean expand = preStockInfoMain.getVisibility() == View.VISIBLE;
        arrow.setImageResource(expand ? R.drawable.icon_arrow_up_night : R.drawable.icon_arrow_down_night);

        // Any time the summary container ends up visible, the data is requested again, so each
        // expand reloads the quote, time-sharing points and trade details.
        if(follow_appear_wrapper != null && follow_appear_wrapper.getVisibility() == View.VISIBLE){
            PrivilegePreferences.putBoolean(getContext(), "stock_prepost_expand_status", true);
            this.loadPrePostQuote();
            this.loadTimeSharing();
            this.loadTradeDetails();
            // Reached after the sections are made visible, so startRefresh's isShown check can
            // pass.
            startRefresh();
        } else{
            PrivilegePreferences.putBoolean(getContext(), "stock_prepost_expand_status", false);
            stopRefresh();
        }
    }

    /**
     * Must be set before the panel is expanded, or the time-sharing load does nothing.
     */
    public void setClient(StockDataService client) {
        this.client = client;
    }

    /**
     * Requests time-sharing points for the stock with the current period and trade session type. A
     * null model or a null items list is ignored, and a failure is only printed, so the chart
     * keeps its previous data.
     */
    private void loadTimeSharing() {
        if (client == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("symbol", stock.getSymbol());
        params.put("period", period);
        params.put("trade_session", String.valueOf(this.getTradeSessionType()));
        client.fetchTimeSharing(params, new RequestCallback<TimeSharingList>(period) {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(TimeSharingList model) {
                if (model != null && model.items != null) {
                    StockPrePostView.this.applyTimeSharing(model);
                }
            }
        });
    }

    /**
     * Fetches the pre/post quote through the shared HTTP client; it does not use the injected
     * StockDataService. Only the first element of the result list is used.
     */
    private void loadPrePostQuote() {
        int code = getTradeSessionType();

        ApiSession.getHttpClient().fetchPrePostQuotec(stock.getSymbol(), code, new HttpCallback<ArrayList<PrePostQuotec>>() {

            @Override
            public void onFailure(SNBFClientException e) {
                PushLogger.warn("StockPrePostView", "prepost_http-fail，" + e.getMessage());
            }

            @Override
            public void onSuccess(ArrayList<PrePostQuotec> result) {

                PushLogger.warn("StockPrePostView", "loadQuoteC StockQuote:" + result);

                if (result != null && result.size() > 0) {
                    prePostQuote = result.get(0);
                    if (prePostQuote != null) {
                        if (prePostQuote.lastClose != null) {
                            // The last close is updated before the summary is filled, because the
                            // summary's colours compare against stock's last close.
                            lastClose = prePostQuote.lastClose;
                            stock.setLastClose(lastClose);
                        }
                        setNonPressTopText(prePostQuote);
                        setPrePostBarView(prePostQuote);
                        // The shared stock is updated last, after the summary and strip have been
                        // drawn from the quote itself.
                        applyPrePostQuote(prePostQuote);
                    }
                }
            }
        });
    }

    /**
     * High and low fall back to 0.0 when they are missing. Current price, percent, time and volume
     * are copied as they are. Exceptions are caught and ignored.
     */
    private void applyPrePostQuote(PrePostQuotec prePostQuotec) {
        try {
            if (stock != null) {
                if (prePostQuotec != null && prePostQuotec.high != null) {
                    stock.setHigh(prePostQuotec.high);
                } else {
                    stock.setHigh(0.0);
                }
                if (prePostQuotec != null && prePostQuotec.low != null) {
                    stock.setLow(prePostQuotec.low);
                } else {
                    stock.setLow(0.0);
                }
                stock.setCurrent(prePostQuotec.current);
                stock.setPercent(prePostQuotec.percent);
                stock.setTime(prePostQuotec.timestamp);
                stock.setVolume(prePostQuotec.volume);
            }
        }catch (Exception ex){

        }
    }

    /**
     * Redraws the strip as populateUsHours does, but from a fetched or pushed quote. It uses the
     * stock's tick size and the field palette, not the palette passed to setQuote.
     */
    private void setPrePostBarView(PrePostQuotec prePostQuotec) {
        try {
            if(prePostQuotec == null || stock == null){
                return;
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(market.timeZone));
            String timeStr = simpleDateFormat.format(new Date(prePostQuotec.timestamp));
            String eastTime = ResourceUtils.getString(R.string.timezone_east_us_time);

            usTimeText.setText(timeStr + " " + eastTime);

            String current = PriceFormatter.formatPrice(stock.getTickSize(), prePostQuotec.current);
            String change = PriceFormatter.formatPrice(stock.getTickSize(), prePostQuotec.change);
            // As in the strip's first fill, only a positive change gets a leading plus sign.
            if (prePostQuotec.change > 0) {
                change = "+" + change;
            }

            String percent = NumberFormatter.formatSignedPercent(prePostQuotec.percent.floatValue(), 2);

            int changeColor = colorPalette.getChangeColor(prePostQuotec.change.doubleValue());
            usPriceText.setTextColor(changeColor);
            usChangeText.setTextColor(changeColor);
            usPercentText.setTextColor(changeColor);
            usPriceText.setText(current);
            usChangeText.setText(change);
            usPercentText.setText(percent);
        }catch (Exception ex){

        }
    }

    /**
     * Fills the summary row. High and low are coloured against the last close: with a last close
     * of 150.00, a high of 151.20 gets the up colour and a low of 149.80 gets the down colour.
     */
    private void setNonPressTopText(PrePostQuotec prePostQuotec) {
        try {
            highPriceText.setText(PriceFormatter.formatPrice(stock.getTickSize(), prePostQuotec.high));
            lowPriceText.setText(PriceFormatter.formatPrice(stock.getTickSize(), prePostQuotec.low));
            turnoverVolumeText.setText(NumberFormatter.formatMoneyNullable(prePostQuotec.amount));
            volumeText.setText(PriceFormatter.formatVolume(prePostQuotec.volume.doubleValue(), quote));
            if (prePostQuotec.high > stock.getLastClose()) {
                highPriceText.setTextColor(colorPalette.getUpColor());
            } else if (prePostQuotec.high < stock.getLastClose()) {
                highPriceText.setTextColor(colorPalette.getDownColor());
            } else {
                highPriceText.setTextColor(colorPalette.getFlatColor());
            }
            if (prePostQuotec.low > stock.getLastClose()) {
                lowPriceText.setTextColor(colorPalette.getUpColor());
            } else if (prePostQuotec.low < stock.getLastClose()) {
                lowPriceText.setTextColor(colorPalette.getDownColor());
            } else {
                lowPriceText.setTextColor(colorPalette.getFlatColor());
            }
        }catch (Exception ex){

        }
    }

    /**
     * Returns early when no market is set. The session type keeps the request on the same session
     * as the chart.
     */
    private void loadTradeDetails() {
        if (this.market == null) {
            return;
        }

        int code = getTradeSessionType();

        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchTradeDetails(stock.getSymbol(), null, code, 30, new HttpCallback<JsonObject>() {

            @Override
            public void onFailure(SNBFClientException e) {
                PushLogger.warn("StockPrePostView", "prepost_http-fail，" + e.getMessage());
            }

            @Override
            public void onSuccess(final JsonObject result) {
                // Parsing and posting run on the io worker rather than in the HTTP callback.
                ThreadUtils.ioWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        ArrayList<StockTradeDetail> details = parseTradeDetails(result);
                        if (details != null) {
                            try {
                                // The result is posted as a sticky event tagged with the symbol
                                // and marked completed, so a subscriber that registers later still
                                // receives it. Nothing is posted when parsing gives null.
                                TradeDetailResult detailResult = new TradeDetailResult(details);
                                detailResult.message = stock.getSymbol();
                                detailResult.completed = true;
                                EventBus.getDefault().postSticky(detailResult);

                                Logger2.info("StockPrePostView", "http-明细更新成功");
                            } catch (Exception ex) {
                                Logger2.info("StockPrePostView", "http-明细更新失败" + ex.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * A null result gives null. The body must contain a data object holding an items array; if
     * either is missing this also gives null.
     */
    private ArrayList<StockTradeDetail> parseTradeDetails(JsonObject result) {
        ArrayList<StockTradeDetail> details = null;
        if (result != null && result.get("data") != null && result.get("data").isJsonObject()) {
            JsonObject data = result.getAsJsonObject("data");
            // The anonymous TypeToken subclass keeps the generic list type that Gson needs to
            // build StockTradeDetail items.
            Type type = new TypeToken<ArrayList<StockTradeDetail>>() {
            }.getType();
            if (data.get("items") != null && data.get("items").isJsonArray()) {
                details = GsonUtil.getGson().fromJson(data.get("items").getAsJsonArray(), type);
            }
        }
        return details;
    }

    /**
     * Refreshes the pankou first, then gives the chart the current stock (including any updated
     * last close), the period and the new points. The mask is redrawn last so that it reads the
     * new data.
     */
    private void applyTimeSharing(TimeSharingList timeSharingList) {
        updatePankou();

        stockChartView.setStock(stock);
        stockChartView.setPeriod(period);
        stockChartView.setData(timeSharingList);
        stockChartView.refresh();
        maskInfoView.refresh();
    }

    private void updatePankou() {
        // Requires pankouView to be bound, which populateUsHours does, and a stock type other than
        // -1. This method only ever makes the pankou visible and never hides it.
        if (pankouView != null && stock != null && stock.getType() != -1) {
            pankouView.setStock(stock);
            pankouView.setFullMode(showFullSession);
            if (DensityUtil2.shouldShowPankou(stock.getType(), showFullSession)) {
                pankouView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Can be called before the layout is bound; the flag is stored and applied the next time
     * updatePankou runs with a bound pankou.
     */
    public void setShowFullSession(boolean showFullSession) {
        this.showFullSession = showFullSession;
        updatePankou();
    }

    /**
     * Sticky delivery on the main thread means a quote posted before registration arrives as soon
     * as the view is attached. Only events whose message matches the current symbol are removed
     * and applied; others stay sticky.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateStockQuotec(PrePostQuoteResult event) {
        if (stock != null && TextUtils.equals(stock.getSymbol(), event.message)) {
            EventBus.getDefault().removeStickyEvent(event);

            if(event != null && event.prePostQuote != null) {
                PrePostQuotec prePostQuotec = event.prePostQuote;
                setNonPressTopText(prePostQuotec);
                setPrePostBarView(prePostQuotec);
                applyPrePostQuote(prePostQuotec);
                // The chart is updated only if it was built, which needs quote permission. It
                // receives the refreshed stock plus the quote converted by PriceFormatter.
                if (stockChartView != null) {
                    stockChartView.setStock(stock);
                    stockChartView.setChartQuotec(PriceFormatter.toChartQuotec(prePostQuotec));
                    stockChartView.refresh();
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guard prevents a second registration, which EventBus rejects, when the view is
        // attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing every callback stops the refresh loop. The view is then unregistered so that no
        // pushed quotes reach it while detached.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removing before posting keeps at most one pending refresh when this is called repeatedly.
     * Nothing is scheduled if the chart was never built or is not currently shown.
     */
    public void startRefresh() {
        if (stockChartView != null && stockChartView.isShown()) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 60 * 1000);
        }
    }

    public void stopRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Runs every 60 000 ms and reloads only the time-sharing points, not the quote or the trade
     * details. It reschedules itself only while the market status is 2, 6, 7 or 8. Once the status
     * leaves that set, the loop ends until startRefresh is called again.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (stock == null || market == null) {
                return;
            }
            StockQuote.Market market = StockPrePostView.this.market;
            boolean isTrading = market != null && (market.statusId == 2 || StockPrePostView.this.market.statusId == 6 || StockPrePostView.this.market.statusId == 7 || StockPrePostView.this.market.statusId == 8);
            if (!isTrading) {
                return;
            }
            StockPrePostView.this.loadTimeSharing();
            handler.postDelayed(refreshRunnable, 60 * 1000);
        }
    };

    //盘前状态返回1，状态6、7、8返回3，其余返回2
    private int getTradeSessionType() {
        // With no market, the default value 2 is returned. The result feeds the chart views and
        // all three requests. For example, status 7 gives 3.
        if (market == null)
            return 2;

        if (market.statusId == 2) {
            return 1;
        } else if (market.statusId == 6 || market.statusId == 6 || market.statusId == 7 || market.statusId == 8) {
            return 3;
        } else {
            return 2;
        }
    }

    //查看某页某笔明细历史的接口回调
    @Override
    public void onLoadDetailHistory(String Symbol, long baseTime) {
        // Only requests for the stock currently shown, with a non-empty symbol and a base time
        // other than -1, are passed on to TradeDetailLoader with the current session type.
        if(!TextUtils.isEmpty(Symbol) && TextUtils.equals(Symbol,stock.getSymbol()) && baseTime!=-1){
            TradeDetailLoader.loadTradeDetailsFiltered(Symbol, getTradeSessionType(), baseTime);
        }
    }

}
