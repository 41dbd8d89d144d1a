/*
 * Shows one stock's chart inside a support-library Fragment, in either a small vertical layout
 * with period tabs and an info row, or a full-screen horizontal layout. A time-sharing
 * StockChartView and a candle KlineChartView share one FrameLayout, with an EventView for
 * gestures, a MaskInfoView for the press overlay and a ChartFloatButtonView stacked on them. Only
 * one of the two charts is shown at a time, chosen by the current period in tabConfig.
 * onCreateView finds the views, and onViewCreated builds the charts, wires gestures, applies saved
 * indicator choices and calls updateStock to load data. Data loads only after setClient; candle
 * responses are parsed on a worker thread into a KlineDataCache keyed by getKlineTag and applied
 * on the UI thread. A Handler runnable refreshes data every minute while the fragment is resumed.
 */
package com.sollenex.android.stockchart.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.callback.TouchListener;
import com.sollenex.android.stockchart.api.RequestCallback;
import com.sollenex.android.stockchart.api.StockDataService;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.ChartQuotec;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.model.LongHuEvent;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockchart.listener.EventTracksListener;
import com.sollenex.android.stockchart.util.ChartPeriodMap;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.android.stockchart.util.KlineDataCache;
import com.sollenex.android.stockchart.util.ScaleDetector;
import com.sollenex.android.stockchart.view.AutoAdjustSizeTextView;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.stockchart.view.ChartFloatButtonView;
import com.sollenex.android.stockchart.view.ChartView;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.android.stockchart.view.MaskInfoView;
import com.sollenex.android.stockchart.view.PopupWindowWithMask;
import com.sollenex.android.stockchart.view.StockChartView;
import com.sollenex.android.stockchart.view.TimeSharingPointView;
import com.sollenex.android.stockchart.view.pankou.PankouView;
import com.sollenex.android.stockchart.view.pankou.listener.DetailHistoryListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements MaskInfoView's long-press listener so that moving the press point rebuilds the
 * indicator label through onLongPressValueUpdate.
 */
@SuppressLint("ResourceType")
public class BaseChartFragment extends Fragment implements MaskInfoView.OnLongPressValueUpdateListener {
    /**
     * Saved-state key: onSaveInstanceState writes the simple-mode flag under it, and onViewCreated
     * reads it back and calls simpleMode again.
     */
    private static final String ARG_IS_SIMPLE_MODE = "arg_is_simple_mode";
    /**
     * Argument keys read in onCreateView: a parcelable ChartStock, an int direction that falls
     * back to vertical, and an optional period code string.
     */
    public static final String EXTRA_STOCK = "extra_stock";
    public static final String EXTRA_DIRECTION = "extra_direction";
    public static final String EXTRA_PERIOD = "extra_period";
    public static final String EXTRA_KLINE_SETTING_TYPE = "extra_kline_setting_type";

    /**
     * A horizontal direction selects fragment_big_chart; any other value selects
     * fragment_small_chart with its period tabs and per-candle info row.
     */
    public static final int CHART_DIRECTION_HORIZONTAL = 1;
    public static final int CHART_DIRECTION_VERTICAL = 2;

    private static final String TAG = "BaseChartFragment";

    /**
     * SharedPreferences keys shared by getKlineConfig (read) and saveKlineConfig /
     * saveKlineStockConfig (write); both indicator lists are stored as Gson JSON arrays.
     */
    public static final String KEY_KLINE_TYPE = "key_kline_type";
    public static final String KEY_KLINE_BOTTOM_INDICATORS = "key_kline_bottom_indicators";
    public static final String KEY_KLINE_TOP_INDICATOR = "key_kline_top_indicator";
    public static final String KEY_KLINE_BOTTOM_STOCK_INDICATORS = "key_kline_bottom_stock_indicators";


    public static final int KLINE_SETTING_TYPE_TIME_SHARING = 0;
    public static final int KLINE_SETTING_TYPE_ISKLINE = 1;

    public View mContainerView;
    public ChartStock stock;
    public int chartDirection = CHART_DIRECTION_VERTICAL;
    /**
     * Candle price type. It is sent as the "type" request parameter for non-minute periods and
     * appended to the cache tag; updateDataIndicatorLabel also recognises "normal" and "after".
     */
    public String mKlineType = "before";

    /**
     * Replaced for each symbol in updateStock and used to format the BOLL band values.
     */
    public DecimalFormat mDecimalFormat = new DecimalFormat("0.00");

    /**
     * Fallback bottom-indicator list, copied whenever the stored JSON is missing, unparseable into
     * a list, or empty.
     */
    private ArrayList<String> defaultKlineBottomIndicators = new ArrayList<>(
            Arrays.asList("成交量", "成交额", "MACD", "KDJ", "RSI"));

    private ArrayList<String> defaultKlineStockIndicators = new ArrayList<>(Arrays.asList("成交量", "MACD", "KDJ", "量比"));

    /**
     * Working indicator lists that getKlineConfig replaces with the stored values; the kline chart
     * and the time-sharing chart each receive their own list.
     */
    public ArrayList<String> mKlineBottomIndicators = new ArrayList<>(defaultKlineBottomIndicators);
    public ArrayList<String> mKlineStockIndicators = new ArrayList<>(defaultKlineStockIndicators);
    public String mKlineTopIndicator   = "MA";

    /**
     * Set only by simpleMode. It makes requestAuxData return early and is read when the mask,
     * stock chart and float button views are built.
     */
    protected boolean mIsSimpleMode = false;
    // 下单页模式：隐藏浮动按钮和K线配置按钮
    private boolean isXueyingOrderPageMode = false;

    /**
     * Every network loader returns immediately while this is null, so nothing loads until the host
     * calls setClient.
     */
    private StockDataService client;

    /**
     * Both settings come from klineSettingGetter in getKlineConfig and stay null without a getter;
     * kline code checks klineSetting for null before using it.
     */
    protected KlineSetting       klineSetting;
    protected KlineTimeSharingSetting klineTimeSharingSetting;

    public LinearLayout mParent;
    public EventView eventView;
    public PankouView pankouView;
    /**
     * Host listeners. The EventView callbacks below forward to them first, and drag callbacks are
     * forwarded only while a candle period is current.
     */
    public TouchListener onDragEventListener;
    public DragListener onPressListener;
    public PankouView.PricePickListener   onWudangPricePickedListener;
    public EventTracksListener    eventTracksListener;
    private DetailHistoryListener mDetailLoadHistoryListener;

    // ui元素
    // 分时、日K 的选择
    public ViewGroup mPeriodContainer;
    public KlineChartView    klineChartView;
    public StockChartView    stockChartView;
    private TimeSharingPointView stockPointView;
    public MaskInfoView      maskInfoView;
    public FrameLayout       mChartContainer;
    public ChartFloatButtonView mChartFloatButtonView; // 悬浮层
    private View                mKlineConfigBtn; // K线配置按钮

    // 右下角K线类型/技术指标 展示的view
    public TextView mDataIndicatorLabelKlineTypeView;
    public AutoResizeTextView mDataIndicatorLabelView;
    private View mDataIndicatorLabelWrapper;

    /**
     * Views of the small layout's per-candle info row. They are found only in the vertical branch
     * of onCreateView and stay null in the horizontal layout.
     */
    private LinearLayout mCurrentKlineInfoContainer;
    private TextView mCurrentKlineTimeTV;   // 事件-》时间
    private TextView mCurrentKlineOpenTV;
    private TextView mCurrentKlineHighTV;
    private TextView mCurrentKlineLowTV;
    private TextView mCurrentKlineHandoverTv;    // 事件 -> 手换
    private TextView mCurrentKlineCloseTV;
    private TextView mCurrentKlineAmountTV; // 事件-》总额
    private TextView mCurrentKlineVolumeTV; // 事件-》总量
    private TextView mCurrentKlinePercentTV;
    private TextView mCurrentKlineWeekTV;
    private View mSmallStockInfoContainer;
    public ViewGroup mKlineConfigContainer;
    public LinearLayout llSmallChartContainer;

    /**
     * Theme values in the order requested in onCreate, so index 3 is the period selected
     * background, 5 the tab text color and 6 the level-2 text color.
     */
    public TypedArray typeArray;

    /**
     * Local broadcast action for tracking events; every intent carries page 1600, a numeric id and
     * an optional property map.
     */
    private static final String EVENT_TRACK_ACTION = "action.snb.receiver.snb_event_track";
    /**
     * A period tab whose view tag equals this value becomes the minute dropdown instead of
     * switching period directly.
     */
    private static final String TAB_TAG_MORE = "more";
    /**
     * Content of the minute popup. It is inflated on the first showing and kept for later showings
     * so their items can be recoloured.
     */
    ViewGroup viewGroup;
    /**
     * Created lazily on the first showMinuteKlinePopWindow call and reused afterwards.
     */
    private PopupWindow mMinuteKlinePopupWindow;
    private OnFullScreenClickListener     onFullScreenClickListener;
    private OnKlineConfigClickListener    mOnKlineConfigClickListener;

    public interface OnKlineConfigClickListener {
        void onKlineConfigClick(View sender);
    }

    public interface OnFullScreenClickListener {
        void onFullScreenClick();
    }

    /**
     * Read once in onCreate from the default SharedPreferences key "access_token", falling back to
     * an empty string.
     */
    public String mAccessToken;

    /**
     * Resolves seven theme attributes once and keeps the TypedArray for the fragment's lifetime,
     * because addTabItem and showMinuteKlinePopWindow read colours and backgrounds from it by
     * index.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(
                new int[]{R.attr.attr_chart_border_color, R.attr.attr_chart_split_color,
                        R.attr.attr_chart_text_color, R.attr.attr_chart_period_selected_bg,
                        R.attr.attr_text_level1_color, R.attr.attr_chart_tab_text_color, R.attr.attr_text_level2_color});

        typeArray = typedArray;
        mAccessToken = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplication()).getString("access_token", "");
    }

    /**
     * Picks and inflates one of two layouts by direction, then resolves the views of that layout
     * into fields. Fields that belong only to the other layout stay null, so later code branches
     * on chartDirection before using them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments must carry EXTRA_STOCK. The stock is dereferenced here when no period is
        // given, and again in updateStock.
        // A stock that updateStock gave before the view was made stays.
        if (stock == null) {
            stock = getArguments().getParcelable(EXTRA_STOCK);
        }
        chartDirection = getArguments().getInt(EXTRA_DIRECTION, CHART_DIRECTION_VERTICAL);
        period = getArguments().getString(EXTRA_PERIOD);
        // With no period in the arguments, a stock of type 27 whose sybType is "2" starts on
        // "day"; updateStock repeats this check for stocks that arrive after the view exists.
        if(TextUtils.isEmpty(period) && stock.getType() == 27 && "2".equals(stock.sybType)){
            period = "day";
        }
        // tabConfig keeps its own default current period unless a non-empty period was supplied or
        // forced above.
        if (!TextUtils.isEmpty(period)) {
            tabConfig.setCurrentPeriod(period);
        }
        // The horizontal layout has no period tabs and no info row, only the chart container,
        // config container, pankou view and the indicator label views.
        if (chartDirection == CHART_DIRECTION_HORIZONTAL) {
            mContainerView = inflater.inflate(R.layout.fragment_big_chart, container, false);
            mChartContainer = (FrameLayout) mContainerView.findViewById(R.id.big_chart_container);
            mKlineConfigContainer = (ViewGroup) mContainerView
                    .findViewById(R.id.big_chart_kline_config_container);
            pankouView = (PankouView) mContainerView.findViewById(R.id.big_chart_pankou_view);
            mDataIndicatorLabelView = (AutoResizeTextView) mContainerView.findViewById(R.id.big_chart_data_indicator_label_view);
            mDataIndicatorLabelKlineTypeView = (TextView) mContainerView.findViewById(R.id.big_chart_data_indicator_label_kline_type_view);
            mDataIndicatorLabelWrapper = mContainerView.findViewById(R.id.big_chart_data_indicator_label_wrapper);
        } else {
            mContainerView = inflater.inflate(R.layout.fragment_small_chart, container, false);
            mPeriodContainer = (LinearLayout) mContainerView
                    .findViewById(R.id.small_period_container);
            mSmallStockInfoContainer = mContainerView.findViewById(R.id.small_chart_stock_info_container);
            llSmallChartContainer = (LinearLayout) mContainerView.findViewById(R.id.ll_small_chart_container);
            mChartContainer = (FrameLayout) mContainerView
                    .findViewById(R.id.small_chart_container);
            pankouView = (PankouView) mContainerView.findViewById(R.id.small_chart_pankou_view);
            mCurrentKlineInfoContainer = (LinearLayout) mContainerView
                    .findViewById(R.id.small_chart_current_kline_info);
            mDataIndicatorLabelView = (AutoResizeTextView) mContainerView.findViewById(R.id.small_chart_data_indicator_label_view);
            mDataIndicatorLabelKlineTypeView = (TextView) mContainerView.findViewById(R.id.small_chart_data_indicator_label_kline_type_view);
            mDataIndicatorLabelWrapper = mContainerView.findViewById(R.id.small_chart_data_indicator_label_wrapper);

            mCurrentKlineTimeTV = (TextView) mContainerView
                    .findViewById(R.id.current_kline_time);
            mCurrentKlineOpenTV = (TextView) mContainerView
                    .findViewById(R.id.current_kline_open);
            mCurrentKlineHighTV = (TextView) mContainerView
                    .findViewById(R.id.current_kline_high);
            mCurrentKlineLowTV = (TextView) mContainerView
                    .findViewById(R.id.current_kline_low);
            mCurrentKlineHandoverTv = (TextView) mContainerView
                    .findViewById(R.id.current_kline_handover);
            mCurrentKlineCloseTV = (TextView) mContainerView
                    .findViewById(R.id.current_kline_close);
            mCurrentKlinePercentTV = (TextView) mContainerView
                    .findViewById(R.id.current_kline_percent);
            mCurrentKlineVolumeTV = (TextView) mContainerView
                    .findViewById(R.id.current_kline_volume);
            mCurrentKlineAmountTV = (TextView) mContainerView
                    .findViewById(R.id.current_kline_amount);
            mCurrentKlineWeekTV = (TextView) mContainerView
                    .findViewById(R.id.current_kline_week);

            ((AutoAdjustSizeTextView) mCurrentKlineTimeTV).setMinTextSize(DensityUtil2
                    .dp2px(getContext(), 7));
            ((AutoAdjustSizeTextView) mCurrentKlineVolumeTV).setMinTextSize(DensityUtil2
                    .dp2px(getContext(), 7));
            ((AutoAdjustSizeTextView) mCurrentKlineAmountTV).setMinTextSize(DensityUtil2
                    .dp2px(getContext(), 7));
            ((AutoAdjustSizeTextView) mCurrentKlineAmountTV).setRedundantGap((int)DensityUtil2.dp2px(getContext(), 5));
            ((AutoAdjustSizeTextView) mCurrentKlineVolumeTV).setRedundantGap((int)DensityUtil2.dp2px(getContext(), 5));

            // Applies the shared font to every info-row text; any exception is swallowed, which
            // leaves the default typeface in place.
            try {
                FontUtil.applyToPaint(mCurrentKlineTimeTV.getPaint());
                FontUtil.applyToPaint(mCurrentKlineOpenTV.getPaint());
                FontUtil.applyToPaint(mCurrentKlineHighTV.getPaint());
                FontUtil.applyToPaint(mCurrentKlineLowTV.getPaint());
                FontUtil.applyToPaint(mCurrentKlineHandoverTv.getPaint());
                FontUtil.applyToPaint(mCurrentKlineCloseTV.getPaint());
                FontUtil.applyToPaint(mCurrentKlinePercentTV.getPaint());
                FontUtil.applyToPaint(mCurrentKlineVolumeTV.getPaint());
                FontUtil.applyToPaint(mCurrentKlineAmountTV.getPaint());
                FontUtil.applyToPaint(mCurrentKlineWeekTV.getPaint());
            } catch (Exception e){}


        }
        return mContainerView;
    }

    /**
     * 根据当前period切换分钟级别K线选项
     * @param period
     */
    private void showPeriod(String period) {
        // When the period is a minute code, this marks the "more" tab as selected and copies the
        // label of the matching entry from a freshly inflated minute_kline_menu into the
        // "minute_text" tab. Other periods change nothing here, and the method needs the small
        // layout's mPeriodContainer.
        TextView minute_text = null;
        if (mPeriodContainer.findViewWithTag("minute_text") != null) {
            minute_text = (TextView) mPeriodContainer.findViewWithTag("minute_text");
        }
        if (tabConfig.isMinutePeriodCode(period)) {
            if (mPeriodContainer.findViewWithTag(TAB_TAG_MORE) != null) {
                selectItem(TAB_TAG_MORE);
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.minute_kline_menu, null);
                // The inflated menu is never attached; it serves only to look up the display text
                // for a period tag.
                if (viewGroup.findViewWithTag(period) != null) {
                    String text = ((TextView) viewGroup.findViewWithTag(period)).getText().toString();
                    if (minute_text != null) {
                        minute_text.setText(text);
                    }
                }
            }
        }
    }


    /**
     * Period from the arguments, possibly forced to "day". setupPeriodButtons passes it to
     * showPeriod to label the minute tab.
     */
    private String period;

    /**
     * Builds the UI in a fixed order: initChartView must run before the set*Event calls because
     * they attach listeners to the eventView it creates, and before getKlineConfig so the settings
     * reach the new chart views. updateStock then pushes the stock to every view and starts
     * loading.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FontUtil.applyToView(mDataIndicatorLabelView);

        mKlineConfigBtn = mContainerView.findViewById(R.id.kline_config_btn);
        // A click notifies the host listener first, then broadcasts tracking event 69 with state
        // "big" or "small".
        mKlineConfigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnKlineConfigClickListener != null) {
                    mOnKlineConfigClickListener.onKlineConfigClick(v);
                }

                Intent intent = new Intent(EVENT_TRACK_ACTION);
                intent.putExtra("page", 1600);
                intent.putExtra("id", 69);
                HashMap<String, String > property = new HashMap<>();
                property.put("state", chartDirection == CHART_DIRECTION_HORIZONTAL ? "big" : "small");
                intent.putExtra("property", property);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
        initChartView();
        // The config button is shown, with tag 1, only for candle periods; order-page mode hides
        // it in every case.
        if (tabConfig.isCurrentKlinePeriod()) {
            mKlineConfigBtn.setTag(1);
            mKlineConfigBtn.setVisibility(View.VISIBLE);
        } else if (tabConfig.isTimeSharing()) {
            mKlineConfigBtn.setVisibility(View.GONE);
        } else {
            mKlineConfigBtn.setVisibility(View.GONE);
        }
        if (isXueyingOrderPageMode) {
            // 这里要求右下角不显示任何东西
            mKlineConfigBtn.setVisibility(View.GONE);
        }
        setupPeriodButtons();
        getKlineConfig();
        setPressEvent();
        setDragEvent();
        setScaleEvent();
        pankouView.setOnPankouTabClickListener(new PankouView.TabClickListener() {
            @Override
            public void onTabClick(String tab, int index) {
                if (eventTracksListener != null) {
                    eventTracksListener.trackNameValue(tab, index);
                }
            }
        });
        pankouView.setPankouPricePickEnable(pankouPricePickEnable);
        updateStock(stock, true);
        // Restores simple mode only when the saved state holds true under ARG_IS_SIMPLE_MODE.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_IS_SIMPLE_MODE)
                && savedInstanceState.getBoolean(ARG_IS_SIMPLE_MODE)) {
            simpleMode();
        }

        requestAuxData();
    }


    // 获取除权除息数据
    public void requestAuxData(){
        // Fetches dividend events for the whole history up to now, only when a client exists,
        // simple mode is off and setExitRightEnable(true) was called. The response's "item" array
        // is turned into LongHuEvent objects with Gson and handed to the kline chart, which
        // redraws. A parse error is printed and leaves the chart as it was; request failures are
        // ignored.
        if(client == null || mIsSimpleMode || !exitRightEnable) return;

        Map<String, String> params = new HashMap<>();
        params.put("symbol", stock.getSymbol());
        params.put("begin", "0");
        // The end bound is the current epoch time in milliseconds, and the begin bound of "0"
        // covers all earlier events.
        params.put("end", "" + System.currentTimeMillis());
        params.put("event", "dividend");

        client.fetchStockJson(params, new RequestCallback<JsonElement>(getKlineTag() + "dividend") {
            @Override
            public void onSuccess(final JsonElement result) {
                try {
                    JSONObject respObj = new JSONObject(String.valueOf(result));
                    JSONArray eventsArr = respObj.getJSONArray("item");
                    final ArrayList<LongHuEvent> events = new ArrayList<LongHuEvent>();
                    for(int i = 0 ; i < eventsArr.length() ; i++){
                        Object eventObj = eventsArr.get(i);
                        LongHuEvent event  = new Gson().fromJson(eventObj.toString(), LongHuEvent.class);
                        events.add(event);
                    }
                    // The chart update is posted to klineChartView, so setExitRightData and redraw
                    // run on that view's UI thread through its message queue.
                    klineChartView.post(new Runnable() {
                        @Override
                        public void run() {
                            klineChartView.setExitRightData(events);
                            klineChartView.redraw();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Exception ex) {

            }
        });
    }

    /**
     * Switches the fragment to a new stock. refresh only matters for time-sharing periods, because
     * refreshData reloads candle periods in every case. An empty symbol clears the time-sharing
     * chart and returns before the decimal format, views or data are touched.
     */
    public void updateStock(ChartStock stock, boolean refresh /*是否刷新股票数据*/) {
        this.stock = stock;
        // Before the view exists onCreateView makes this check itself.
        if(stockChartView != null && TextUtils.isEmpty(period) && stock.getType() == 27 && "2".equals(stock.sybType)){
            period = "day";
            changePeriod(period);
        }
        switchVisibleView();
        if (TextUtils.isEmpty(stock.getSymbol())) {
            clearData();
            return;
        }
        mDecimalFormat = DensityUtil2.getDecimalFormat(stock.getSymbol());
        updateChartStock();
        refreshData(refresh);

        requestAuxData();

    }

    /**
     * The four views are created together in initChartView, so a null stockChartView means none of
     * them exists yet.
     */
    private void updateChartStock() {
        if (stockChartView == null) {
            return;
        }
        stockChartView.setStock(stock);
        klineChartView.setStock(stock);
        maskInfoView.setStock(stock);
        pankouView.setStock(stock);
    }

    /**
     * Marks the fragment paused so the minute runnable neither loads nor reschedules itself until
     * onResume clears the flag.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Builds one weighted tab per main period in the small layout; the horizontal layout has no
     * tabs. Periods are filtered by stock type first, then the "more" tab is selected for a minute
     * period and otherwise the tab tagged with the current period.
     */
    private void setupPeriodButtons() {
        if (chartDirection == CHART_DIRECTION_HORIZONTAL) {
            return;

        }
        if (mPeriodContainer != null) {

            tabConfig.filterForDayCount(stock.getType());

            List<String> periods = tabConfig.getMainPeriodLabels();
            for (int i = 0; i < periods.size(); i++) {
                String periodCode = periods.get(i);
                String title = tabConfig.mainPeriods.get(periodCode);
                addTabItem(mPeriodContainer,
                        periodCode, title, i);
            }
            if (tabConfig.isCurrentMinutePeriod()) {
                selectItem(TAB_TAG_MORE);
            } else {
                selectItem(tabConfig.getCurrentPeriod());
            }
            showPeriod(period);
        }
    }


    /**
     * tab的选项
     * @param parent
     * @param tag
     * @param title
     * @param i
     */
    private void addTabItem(ViewGroup parent, String tag, String title, final int i) {
        // Each tab is a LinearLayout of weight 1, so tabs share the width equally, and it wraps
        // one TextView. The tag argument becomes the visible text, while title becomes the view
        // tag passed to changePeriod. selectItem relies on the TextView being child 0.
        final LinearLayout tabItem = new LinearLayout(getActivity());
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams tabItemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tabItemParams.bottomMargin = (int) DensityUtil2.dp2px(getActivity(), 1);
        tabItem.setOrientation(LinearLayout.HORIZONTAL);
        tabItem.setLayoutParams(parentParams);
        tabItem.setGravity(Gravity.CENTER_HORIZONTAL);
        final TextView text = new TextView(getActivity());
        text.setLayoutParams(tabItemParams);
        text.setMinWidth((int) DensityUtil2.dp2px(getActivity(), 30));
        text.setText(tag);
        text.setTextSize(13);
        text.setBackgroundResource(typeArray.getResourceId(3, 0));
        ColorStateList colorStateList=getResources().
                getColorStateList(typeArray.getResourceId(5, 0));
        text.setTextColor(colorStateList);
        text.setGravity(Gravity.CENTER);
        tabItem.setTag(title);
        // The "more" tab tags its text "minute_text" so showPeriod, changePeriod and the popup can
        // find it. A click flips the arrow up and shows the popup, swallowing any exception; the
        // dismiss listener flips it back down.
        if (title.equals(TAB_TAG_MORE)) {
            text.setTag("minute_text");
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down_small, 0);
            text.setCompoundDrawablePadding(5);
            tabItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up_small, 0);
                    try {
                        showMinuteKlinePopWindow(v);
                    } catch (Exception e) {

                    }

                    // The dismiss listener is attached after the show call because the popup is
                    // created lazily inside showMinuteKlinePopWindow.
                    if (mMinuteKlinePopupWindow != null) {
                        mMinuteKlinePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down_small, 0);
                            }
                        });
                    }

                }
            });

        } else {
            tabItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Regular tabs pass their own view tag to changePeriod and report the tab text
                    // with a 1-based position for tracking.
                    changePeriod(v.getTag().toString());
                    if (eventTracksListener != null) {
                        TextView textView = (TextView) ((ViewGroup) v).getChildAt(0);
                        String type = chartDirection == CHART_DIRECTION_HORIZONTAL ? "big" : "small";
                        eventTracksListener.trackNameTypeValue(type, textView.getText().toString(), i + 1);
                    }
                }
            });
        }

        tabItem.addView(text);
        parent.addView(tabItem);

    }


    /**
     * Clears the selected state and bold face on every tab, then marks only the tab whose tag
     * matches. An unknown tag leaves no tab selected.
     */
    private void selectItem(String tag) {
        for (int i = 0; i < mPeriodContainer.getChildCount(); i++) {
            TextView v = ((TextView) ((ViewGroup) mPeriodContainer.getChildAt(i)).getChildAt(0));
            v.setSelected(false);
            v.setTypeface(null, Typeface.NORMAL);
        }
        ViewGroup tagView = (ViewGroup) mPeriodContainer.findViewWithTag(tag);
        if (tagView == null || tagView.getChildCount() == 0) {
            return;
        }
        TextView v = (TextView) tagView.getChildAt(0);
        v.setSelected(true);
        v.setTypeface(null, Typeface.BOLD);
    }


    /**
     * Creates the popup on its first call, using the option menu layout for stock type 7 and the
     * normal minute menu otherwise. That choice stays fixed for the fragment because the popup is
     * reused. Each TextView item dismisses the popup and passes its own tag to changePeriod.
     */
    public void showMinuteKlinePopWindow(View v) {
        if (mMinuteKlinePopupWindow == null) {
            if (stock.getType() == 7) {
                viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.minute_kline_menu_option, null);
            } else {
                viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.minute_kline_menu, null);
            }
            mMinuteKlinePopupWindow = new PopupWindowWithMask(viewGroup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mMinuteKlinePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            //设置popupwindow焦点
            mMinuteKlinePopupWindow.setFocusable(true);
            //设置popupwindow是否能响应外部点击事件
            mMinuteKlinePopupWindow.setOutsideTouchable(true);
            // Returning false lets touches go through the normal handling, so an outside touch
            // dismisses the focusable, outside-touchable popup.
            mMinuteKlinePopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });


            ViewGroup ll_period_container = (ViewGroup) viewGroup.findViewById(R.id.minute_period_container);
            for (int child_index = 0; child_index < ll_period_container.getChildCount(); child_index++) {
                View child = ll_period_container.getChildAt(child_index);
                if (child instanceof TextView) {
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMinuteKlinePopupWindow.dismiss();
                            changePeriod(v.getTag().toString());

                        }
                    });
                }
            }
        }

        // On every showing, the item whose text equals the current "minute_text" label is coloured
        // primary_blue, and every other item uses the colour list at typeArray index 6.
        if(mPeriodContainer != null) {
            TextView minute_text = (TextView) mPeriodContainer.findViewWithTag("minute_text");
            if (minute_text != null) {
                ViewGroup ll_period_container = (ViewGroup) viewGroup.findViewById(R.id.minute_period_container);
                for (int child_index = 0; child_index < ll_period_container.getChildCount(); child_index++) {
                    View child = ll_period_container.getChildAt(child_index);
                    if (child instanceof TextView) {
                        TextView textView = (TextView) child;
                        if (textView.getText().toString().equals(minute_text.getText().toString())) {
                            textView.setTextColor(getResources().getColor(R.color.primary_blue));
                        } else {
                            ColorStateList colorStateList=getResources().
                                    getColorStateList(typeArray.getResourceId(6, 0));
                            textView.setTextColor(colorStateList);
                        }
                    }
                }
            }
        }




        //计算contentView的高宽
        if (mMinuteKlinePopupWindow.getContentView() != null) {
            // The content is measured with UNSPECIFIED specs to get its width before showing. The
            // popup is then centred under the anchor: with anchor x 100, anchor width 80 and popup
            // width 120, x = 100 + 40 - 60 = 80, and y is the anchor's bottom edge.
            mMinuteKlinePopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = mMinuteKlinePopupWindow.getContentView().getMeasuredWidth();
            mMinuteKlinePopupWindow.getContentView().getMeasuredHeight();
            //设置窗口显示的位置
            // 获取点击View的位置
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // 显示popupwindow，水平居中于点击的View
            mMinuteKlinePopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - width / 2, location[1] + v.getHeight());

        } else {
            // 显示popupwindow
            mMinuteKlinePopupWindow.showAsDropDown(v);
        }

    }


    /**
     * Reloads the saved chart preferences and applies them to whichever chart views exist. A
     * changed price type triggers a fresh candle load. An empty or missing stored list parses to
     * null through Gson and falls back to the defaults, and the top indicator keeps its current
     * value when nothing is stored.
     */
    public void getKlineConfig() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String type = p.getString(KEY_KLINE_TYPE, mKlineType);
        if (!TextUtils.equals(type, mKlineType)) {
            mKlineType = type;
            loadKlineData(false);
        }
        String indicators = p.getString(KEY_KLINE_BOTTOM_INDICATORS, "");

        mKlineBottomIndicators = new Gson().fromJson(indicators, new TypeToken<List<String>>(){}.getType());

        if(mKlineBottomIndicators == null || mKlineBottomIndicators.size() == 0) {
            mKlineBottomIndicators = new ArrayList<String>(defaultKlineBottomIndicators);
        }

        mKlineTopIndicator = p.getString(KEY_KLINE_TOP_INDICATOR, mKlineTopIndicator);

        String stockIndicators = p.getString(KEY_KLINE_BOTTOM_STOCK_INDICATORS, "");

        mKlineStockIndicators = new Gson().fromJson(stockIndicators, new TypeToken<List<String>>(){}.getType());

        if(mKlineStockIndicators == null || mKlineStockIndicators.size() == 0) {
            mKlineStockIndicators = new ArrayList<String>(defaultKlineStockIndicators);
        }

        // Remembers whether the previous setting had an empty top-indicator list. If the new
        // setting has entries where the old one had none, its first entry becomes the top
        // indicator. The time-sharing setting replaces the stock chart's config, and every aux
        // pane is cleared before the bottom indicators are reapplied.
        if (klineSettingGetter != null) {
            boolean topIndicatorEmpty = false;
            if(klineSetting != null){
                topIndicatorEmpty = klineSetting.isEmptyTopIndicatorList();
            }
            klineSetting = klineSettingGetter.getKlineSetting();
            klineSetting.setMinuteKline(tabConfig.isCurrentMinuteCode());
            if(!klineSetting.isEmptyTopIndicatorList() && topIndicatorEmpty){
                mKlineTopIndicator = klineSetting.getTopIndicatorList().get(0);
            }
            klineTimeSharingSetting = klineSettingGetter.getKlineTimeSharingSetting();
            if (klineTimeSharingSetting != null && stockChartView != null) {
                stockChartView.setKlineSetting(klineTimeSharingSetting);
                for(int i = 0 ; i < stockChartView.getMultiAuxNum() ; i++){
                    stockChartView.clearAux(i);
                }
                stockChartView.setBottomIndicators(mKlineStockIndicators, true);
                stockChartView.refresh();
                maskInfoView.refresh();

            }
        }

        // Unrecognised stored choices are repaired in place. For example, if the stored bottom
        // list is ["MACD", "X"] and the chart does not know "X", the list becomes ["MACD", "成交量"].
        // An unknown top indicator becomes the setting's first one.
        if (klineChartView != null) {
            klineChartView.setKlineType(mKlineType);
            if(klineSetting != null){
                klineChartView.setKlineSetting(klineSetting);
                for(int i = 0 ; i < mKlineBottomIndicators.size() ; i++){
                    String item = mKlineBottomIndicators.get(i);
                    if (!klineChartView.isBottomIndicator(item)) {
                        mKlineBottomIndicators.set(i, "成交量");
                    }
                }
                if(!klineChartView.isTopIndicator(mKlineTopIndicator)) {
                    mKlineTopIndicator = klineSetting.getTopIndicatorList().get(0);
                }
            }
            klineChartView.setBottomIndicators(mKlineBottomIndicators, true);
            klineChartView.setTopIndicator(mKlineTopIndicator);
            klineChartView.redraw();
        }


    }

    /**
     * Writes the type, the bottom list as JSON and the top indicator together with apply(); the
     * time-sharing bottom list is stored separately by saveKlineStockConfig.
     */
    public void saveKlineConfig() {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        e.putString(KEY_KLINE_TYPE, mKlineType);
        Gson gson = new Gson();
        e.putString(KEY_KLINE_BOTTOM_INDICATORS, gson.toJson(mKlineBottomIndicators));
        e.putString(KEY_KLINE_TOP_INDICATOR, mKlineTopIndicator);
        e.apply();
    }

    public void saveKlineStockConfig() {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        e.putString(KEY_KLINE_BOTTOM_STOCK_INDICATORS, new Gson().toJson(mKlineStockIndicators));
        e.apply();
    }

    /**
     * Hides the info container, indicator label and float buttons, and passes simple mode to the
     * existing mask, stock chart and event views. Views created later read mIsSimpleMode when they
     * are built, and onSaveInstanceState keeps the flag across recreation.
     */
    public void simpleMode() {
        mIsSimpleMode = true;
        if (mSmallStockInfoContainer != null) {
            mSmallStockInfoContainer.setVisibility(View.GONE);
        }
        if(mDataIndicatorLabelWrapper != null) {
            mDataIndicatorLabelWrapper.setVisibility(View.GONE);
        }
        if (mChartFloatButtonView != null) {
            mChartFloatButtonView.setVisibility(View.GONE);
        }
        if (maskInfoView != null) {
            maskInfoView.setSimpleMode(mIsSimpleMode);
        }

        if (stockChartView != null) {
            stockChartView.setSimpleMode(mIsSimpleMode);
        }

        if (eventView != null) {
            eventView.setSimpleMode(mIsSimpleMode);
        }

    }

    /**
     * 下单页定制，不显示浮动层、右下角的K线配置按钮
     */
    public void hideFloatButton(){
        // The flag keeps both views hidden later as well: createChartFloatButtonView,
        // onViewCreated and changePeriod all re-check it after setting visibility.
        isXueyingOrderPageMode = true;
        if (mChartFloatButtonView != null) {
            mChartFloatButtonView.setVisibility(View.GONE);
        }

        if (mKlineConfigBtn != null) {
            mKlineConfigBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Both pankou calls do nothing before the view exists, because pankouView is only assigned in
     * onCreateView.
     */
    public void hidePankouDetail(){
        if(pankouView != null) {
            pankouView.disableDetail();
        }
    }

    public void hideHSDetail(){
        if(pankouView != null) {
            pankouView.blockDetail();
        }
    }


    /**
     * 长按手势回调
     */
    public void setPressEvent() {
        // 手势事件
        eventView.setOnPressListener(new DragListener() {

            // At the end of a long press the host listener runs first, then tracking, and the
            // period tabs return. The info row hides for candle periods, and the mask leaves press
            // mode and redraws.
            @Override
            public void onPressEnd() {
                if (onPressListener != null) // 如果有onPressListener，先触发exterPressListener
                {
                    onPressListener.onPressEnd();
                }
                if (eventTracksListener != null) {
                    eventTracksListener.trackName(getTypeByDirection());
                }

                mPeriodContainer.setVisibility(View.VISIBLE);
                if (tabConfig.isCurrentKlinePeriod()) {
                    mCurrentKlineInfoContainer.setVisibility(View.INVISIBLE);

                }
                maskInfoView.setIsOnPress(false);
                maskInfoView.refresh();
            }

            // Each drag step goes to the host first, then refreshes the crosshair and, for candle
            // periods, the info row.
            @Override
            public void onDrag(float x, float y) {
                if (onPressListener != null) // 如果有onPressListener，先触发exterPressListener
                {
                    onPressListener.onDrag(x, y);
                }

                updateCurrentInfo(x, y);
            }

            @Override
            public void onDragEnd(float x, float y) {
            }

            // At the start of a long press the tabs hide. Candle periods show the info row and
            // render the pressed candle; time-sharing keeps the tabs and only moves the crosshair.
            @Override
            public void onDragStart(float x, float y) {
                if (onPressListener != null) // 如果有onPressListener，先触发exterPressListener
                {
                    onPressListener.onDragStart(x, y);

                }
                mPeriodContainer.setVisibility(View.INVISIBLE);
                if (tabConfig.isCurrentKlinePeriod()) {
                    mCurrentKlineInfoContainer.setVisibility(View.VISIBLE);
                    showCurrentKlineInfo(x, y);
                } else {
                    mPeriodContainer.setVisibility(View.VISIBLE);
                    showCurrentStockInfo(x, y);
                }
            }

        });
    }

    /**
     * "big" or "small", used both as the tracking type and as the EventView type.
     */
    protected String getTypeByDirection(){
        return chartDirection == CHART_DIRECTION_HORIZONTAL ? "big" : "small";
    }

    /**
     * 更新小图右上角的信息
     * @param x
     * @param y
     */
    private void updateCurrentInfo(float x, float y) {
        // Chooses the candle info row or the time-sharing crosshair by the current period, and
        // keeps the tabs visible in the time-sharing case.
        if (tabConfig.isCurrentKlinePeriod()) {
            showCurrentKlineInfo(x, y);
        } else {
            mPeriodContainer.setVisibility(View.VISIBLE);
            showCurrentStockInfo(x, y);
        }
    }


    /**
     * 手指在K线图上的左右拖动，主要是左右切换显示的K线
     */
    private float prvDragEventX = 0;
    //定时刷新
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs only while a stock is set, the fragment is not paused and
            // DensityUtil2.shouldRefresh allows it. It reloads time-sharing data or fetches the
            // latest minute candles, then reposts itself for 60 seconds later. When the condition
            // fails, the chain stops until onResume posts it again.
            if (stock != null && !isPaused && DensityUtil2.shouldRefresh(stock)) {
                if (tabConfig.isTimeSharing()) {
                    loadStockData();
                }
                if (tabConfig.isCurrentMinuteCode()) {
                    tickMinuteKlineData();
                }
                handler.postDelayed(this, 60 * 1000);
            }
        }
    };

    /**
     * Holds the periodic runnable; onStop removes it and onDestroy removes every pending callback.
     */
    public Handler handler = new Handler();
    /**
     * Stored so that a value set before the view exists is applied to pankouView in onViewCreated.
     */
    private boolean pankouPricePickEnable = false;

    private void setDragEvent() {
        eventView.setOnDragEventListener(new TouchListener() {

            // Touch up and touch down both reset the drag origin, so each gesture measures
            // movement from its own starting point.
            @Override
            public void onTouchUp(float x, float y) {
                if (onDragEventListener != null && tabConfig.isCurrentKlinePeriod()) {
                    onDragEventListener.onTouchUp(x, y);
                }
                prvDragEventX = x;
            }

            @Override
            public void onTouchMove(float x, float y) {
                // Dragging scrolls only candle charts; time-sharing periods ignore it.
                if (klineChartView == null || !tabConfig.isCurrentKlinePeriod()) {
                    return;
                }
                if (onDragEventListener != null && tabConfig.isCurrentKlinePeriod()) {
                    onDragEventListener.onTouchMove(x, y);
                }
                // Converts finger movement into whole candles. With candle width 8 and gap 2, each
                // candle is 10 px; a 34 px move right gives round(3.4) = 3, so a window of
                // 100..160 becomes 97..157. Dragging right therefore shows older candles.
                int startIndex = klineChartView.getStartIndex();
                int endIndex = klineChartView.getEndIndex();
                float candleWidth = (klineChartView.getCandleWidth()
                        + klineChartView.getCandleGap());
                int movel = Math.round((x - prvDragEventX) / candleWidth);
                startIndex = startIndex + (-movel);
                endIndex = endIndex + (-movel);
                // When qkEnable is on, indicator values are recomputed for the shifted window
                // before any clamping.
                if (klineSetting != null && klineSetting.qkEnable) {
                    AlgorithmSettings.getInstance().recalculate(startIndex, endIndex);
                }

                // Clamping keeps the window inside the data. With max 200 and a window of
                // 150..210, the start moves back by the overflow to 140 and the end is capped at
                // 200. A negative start pins the window to 0 and sets the end to the chart's
                // candle count.
                int maxIndex = klineChartView.getMaxIndex();

                if (endIndex > maxIndex) {
                    startIndex = startIndex - (endIndex - maxIndex);
                }

                if (startIndex < 0) {
                    startIndex = 0;
                    endIndex = klineChartView.getCandleCount();
                }

                if (endIndex > maxIndex) {
                    endIndex = maxIndex;
                }

                // 只有索引有变化才更新视图
                if (startIndex != klineChartView.getStartIndex()
                        && endIndex != klineChartView.getEndIndex()
                        && startIndex <= endIndex) {
                    // The view changes only when both the start and the end differ from their
                    // current values and the window is not inverted; a move that leaves either
                    // bound unchanged is not applied.
                    klineChartView.setStartIndex(startIndex);
                    klineChartView.setEndIndex(endIndex);
                    klineChartView.redraw();
                    maskInfoView.refresh();
                }

                // Requests older history when the start comes near the beginning. With a largest
                // active indicator value of 60 and a window of 100..160, the threshold is 60 + 30
                // = 90, so a start at 90 or less loads more unless a load is already running.
                int MA = AlgorithmSettings.getInstance().getMaxActiveValue();
                if (startIndex <= MA + (endIndex - startIndex) / 2 && !isLoadMoreRequestExecuting) {
                    loadKlineData(true);
                }
                // The drag origin advances only after a shift of at least one candle, keeping the
                // fractional remainder for the next move.
                if (movel != 0) {
                    prvDragEventX = x;
                }


            }

            @Override
            public void onTouchDown(float x, float y) {
                if (onDragEventListener != null && tabConfig.isCurrentKlinePeriod()) {
                    onDragEventListener.onTouchDown(x, y);
                }
                prvDragEventX = x;
            }
        });
    }


    /**
     * 缩放
     */
    protected void setScaleEvent() {
        // Pinch factors are multiplied by 1.2 before zoomBy, which may also trigger a history
        // load. The chart redraws once more when the gesture ends.
        eventView.setOnScaleListener(new ScaleDetector.OnScaleListener() {
            @Override
            public void onScale(float scaleFactor) {
                if (klineChartView == null) {
                    return;
                }
                scaleKlineChartPercent(1.2f * scaleFactor);
            }

            @Override
            public void onScaleEnd() {
                if (klineChartView != null) {
                    klineChartView.redraw();

                }
            }
        });
    }

    /**
     * A zero return from zoomBy triggers a history load unless one is already running. The
     * same rule applies to scrollBy and scrollToIndex.
     */
    private void scaleKlineChartPercent(float scaleFactor) {
        if (klineChartView.zoomBy(scaleFactor) == 0
                && !isLoadMoreRequestExecuting) {
            loadKlineData(true);
        }
    }

    private void scaleKlineChartStep(float updown) {
        if (klineChartView.scrollBy(updown) == 0 && !isLoadMoreRequestExecuting) {
            loadKlineData(true);
        }
    }


    /**
     * For candle periods the chart is emptied and refilled from the cache for the current tag; the
     * network is hit only when that cache is empty, so returning to a period reuses its data.
     * Time-sharing shows any cached data and then always refetches. The float button's period
     * update is posted so it runs on a later pass of the UI thread.
     */
    public void switchChart() {
        switchVisibleView();
        if (tabConfig.isCurrentKlinePeriod()) {
            klineChartView.clearData();
            updateKlineView();
            if (chartDataManager.getCache(getKlineTag()) == null) {
                loadKlineData(false);
            }

        } else {
            updateStockView();
            loadStockData();
        }
        if (mChartFloatButtonView != null) {
            mChartFloatButtonView.post(new Runnable() {
                @Override
                public void run() {
                    mChartFloatButtonView.setPeriod(tabConfig.getCurrentPeriod());
                }
            });
        }
    }

    /**
     * Returns until both charts exist. Visibility toggles with GONE, then the container height and
     * the pankou visibility are recalculated for the new chart.
     */
    private void switchVisibleView() {
        if (stockChartView == null || klineChartView == null) {
            return;
        }
        if (tabConfig.isCurrentKlinePeriod()) {
            stockChartView.setVisibility(View.GONE);
            klineChartView.setVisibility(View.VISIBLE);
        } else {
            stockChartView.setVisibility(View.VISIBLE);
            klineChartView.setVisibility(View.GONE);
        }
        resizeHeight();
        //判断是否要显示pankouView
        updatePankouViewStatus();

    }

    /**
     * Only the small layout is resized. Candle charts grow with the aux pane count: 3 panes give
     * 364 + 30 = 394 dp, 4 panes give 464 dp, and any other count keeps 364 dp, which is also the
     * time-sharing height.
     */
    public void resizeHeight(){
        if(getActivity() == null) return;
        //根据klineButtomIndicate 动态调整klineChart的高度
        if (chartDirection == CHART_DIRECTION_HORIZONTAL) {
            return;
        }
        if (tabConfig.isCurrentKlinePeriod()) {
            ViewGroup.LayoutParams lp = llSmallChartContainer.getLayoutParams();
            int subtractHeight = 0;
            switch (klineChartView.getMultiAuxNum()) {
                case 1:
                    subtractHeight = 0;
                    break;
                case 2:
                    subtractHeight = 0;
                    break;
                case 3:
                    subtractHeight = 30;
                    break;
                case 4:
                    subtractHeight = 100;
                    break;
                default:
                    subtractHeight = 0;
                    break;
            }
            lp.height = DensityUtil.dp2px(getActivity(), 364 + subtractHeight);
            llSmallChartContainer.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = llSmallChartContainer.getLayoutParams();
            lp.height = DensityUtil.dp2px(getActivity(), 364);
            llSmallChartContainer.setLayoutParams(lp);
        }
    }

    /**
     * Skips stocks of type -1. The pankou is shown only in time-sharing and only when
     * DensityUtil2.isPankouVisible accepts the stock type together with the level-2 flag, which
     * also selects the vertical layout.
     */
    private void updatePankouViewStatus() {
        if (pankouView != null) {
            if (stock == null || stock.getType() == -1) {
                return;
            }
            pankouView.setStock(stock);
            pankouView.setVerticalLayout(haveHkLevel2Privilege);
            if (tabConfig.isTimeSharing() && DensityUtil2.isPankouVisible(stock.getType(), haveHkLevel2Privilege)) {
                pankouView.setVisibility(View.VISIBLE);
            } else {
                pankouView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Changed through haveHkLevel2Privilege(boolean), which also reapplies the pankou visibility
     * at once.
     */
    protected boolean haveHkLevel2Privilege = false;
    /**
     * Holds time-sharing data keyed by period code and candle lists keyed by getKlineTag; a fresh
     * candle load clears its tag first.
     */
    private KlineDataCache chartDataManager = new KlineDataCache();

    /**
     * Drops every pending callback, including the periodic runnable, so nothing runs after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_IS_SIMPLE_MODE, mIsSimpleMode);
    }

    /**
     * 获取当前touch点对应的stock
     * 更新悬浮窗口的展示
     *
     * @param x
     * @param y
     */
    public void showCurrentStockInfo(float x, float y) {
        // 根据touch点的x获取对应的stock
        List<TimeSharing> tlist = stockChartView.getData();
        if (tlist == null || tlist.size() == 0) {
            return;
        }
        // Maps the touch x to a data index. In time-sharing, a point with no current price snaps
        // to the first non-null point and its x, so the crosshair never rests on an empty slot.
        int index = stockChartView.getIndexByX(x);
        int size = stockChartView.getDataSize();
        // 如果对应点的current为空，就取第一个非空点的x
        if (tlist.get(index).current == null && tabConfig.isTimeSharing()) {
            index = stockChartView.getFirstNotNullIndex();
            x = stockChartView.getXByIndex(index);
        }
        if (index < size) {
            maskInfoView.setIsOnPress(true);

            maskInfoView.setPressEventX(x);
            maskInfoView.setPressEventY(y);
            maskInfoView.refresh();
        }
    }

    /**
     * Does nothing when the visible range has no candles; otherwise it fills the info row for the
     * candle under x and moves the crosshair there.
     */
    public void showCurrentKlineInfo(float x, float y) {
        if (!klineChartView.hasVisibleData()) {
            return;
        }

        int index = klineChartView.findIndexAt(x);
        renderCurrentKlineTextView(index);
        maskInfoView.setIsOnPress(true);
        maskInfoView.setPressEventX(x);
        maskInfoView.setPressEventY(y);
        maskInfoView.refresh();
    }


    /**
     * Clamps the index into the shown data before rendering. With 5 shown candles, index 7 becomes
     * 4 and -1 becomes 0; an empty list renders nothing.
     */
    private void renderCurrentKlineTextView(int index) {
        List<KlineData> data = klineChartView.getShowData();
        if (data.size() == 0) {
            return;
        }
        if (index >= data.size()) {
            index = data.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        renderCurrentKlineTextView(data.get(index), index);
    }

    /**
     * Fills the small layout's info row for one candle. The previous close comes from the shown
     * candle at index - 1, clamped to 0, so the first shown candle compares against itself. Open,
     * high, low and close are coloured by the sign of their difference from that close; with a
     * previous close of 10.00, an open of 10.20 gets the rising colour.
     */
    private void renderCurrentKlineTextView(KlineData kline, int index) {

        if (chartDirection == CHART_DIRECTION_HORIZONTAL) {
            return;
        }

        List<KlineData> showData = klineChartView.getShowData();
        if (stock == null || showData.size() == 0) {
            return;
        }
        double preClose = kline.open;

        int position = index - 1;
        if (position < 0) {
            position = 0;
        }

        if (position > showData.size() - 1) {
            position = showData.size() - 1;
        }
        KlineData preData = showData.get(position);
        if (preData != null) {
            preClose = preData.close;
        }

        // Minute periods show month, day and time; all others show the full date. The stock's own
        // time zone is used in both cases.
        String pattern = tabConfig.isCurrentMinuteCode() ? "MM-dd HH:mm" : "yyyy-MM-dd";

        mCurrentKlineTimeTV.setText(DensityUtil2.formatTime(pattern, stock.getTimeZone(), kline.timestamp));

        double open = kline.open;
        mCurrentKlineOpenTV.setTextColor(klineChartView.getChangeColor(open - preClose));
        mCurrentKlineOpenTV.setText(DensityUtil2.formatPrice(stock.getTickSize(), open));

        double high = kline.high;
        mCurrentKlineHighTV.setTextColor(klineChartView.getChangeColor(high - preClose));
        mCurrentKlineHighTV.setText(DensityUtil2.formatPrice(stock.getTickSize(), high));

        double low = kline.low;
        mCurrentKlineLowTV.setTextColor(klineChartView.getChangeColor(low - preClose));
        mCurrentKlineLowTV.setText(DensityUtil2.formatPrice(stock.getTickSize(), low));

        double close = kline.close;
        mCurrentKlineCloseTV.setTextColor(klineChartView.getChangeColor(close - preClose));
        mCurrentKlineCloseTV.setText(DensityUtil2.formatPrice(stock.getTickSize(), close));

        mCurrentKlineAmountTV.setText(DensityUtil2.formatAmount(kline.amount));

        mCurrentKlineWeekTV.setText(getWeek(kline.timestamp));

        // Two decimals with a plus sign only for positive values: 1.234 becomes "+1.23%", -0.5
        // becomes "-0.50%" and 0 becomes "0.00%".
        double percent = kline.percent;
        String percent_text = String.format("%.2f%%", percent);
        if (percent > 0) {
            percent_text = "+" + percent_text;
        }
        mCurrentKlinePercentTV.setTextColor(klineChartView.getChangeColor(percent));
        mCurrentKlinePercentTV.setText(percent_text);


        if (mCurrentKlineVolumeTV != null) {
            // Volume is read through getVisibleData(index), not from the kline argument, and the
            // text is left unchanged when that returns null.
            KlineData volume = klineChartView.getVisibleData(index);
            if (volume != null) {
                double vol = volume.volume;
                mCurrentKlineVolumeTV.setText(DensityUtil2.formatVolume(stock, vol) + DensityUtil2.getVolumeUnit(stock.getType()));
            }
        }

        // 手换
        if (mCurrentKlineHandoverTv != null) {
            // A turnover rate of exactly 0 is shown as "--" rather than "0.00%".
            double turnoverRate = kline.turnoverRate;
            if (turnoverRate != 0) {
                mCurrentKlineHandoverTv.setText(String.format("%.2f%%", turnoverRate));
            } else {
                mCurrentKlineHandoverTv.setText("--");
            }
        }

    }

    /**
     * Maps Calendar.DAY_OF_WEEK (Sunday = 1 through Saturday = 7) to a Chinese weekday label. It
     * uses the device's default time zone, unlike the time text, which uses the stock's zone.
     */
    public String getWeek(long timestamp) {
        int mWeek;
        String week = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        mWeek = calendar.get(Calendar.DAY_OF_WEEK);
        switch (mWeek) {
            case 1:
                week = "周日";
                break;
            case 2:
                week = "周一";
                break;
            case 3:
                week = "周二";
                break;
            case 4:
                week = "周三";
                break;
            case 5:
                week = "周四";
                break;
            case 6:
                week = "周五";
                break;
            case 7:
                week = "周六";
                break;

        }

        return week;
    }

// ------------------data方法

    public void clearData() {
        // Used for stocks with an empty symbol. It resets only the time-sharing chart to the
        // current stock and period, and leaves the candle chart as it is.
        if (stockChartView == null) {
            return;
        }
        stockChartView.setStock(stock);
        stockChartView.setPeriod(tabConfig.getCurrentPeriod());
        stockChartView.clear();
        maskInfoView.refresh();

    }


    /**
     * Fetches time-sharing data for the current period with minute, MACD, KDJ and ratio
     * indicators. The callback is tagged with the period at request time, and the response is
     * dropped if the user has switched period since. Otherwise it is cached and drawn.
     */
    private void loadStockData() {
        if (client == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("symbol", stock.getSymbol());
        params.put("period", tabConfig.getCurrentPeriod());
        params.put("indicator", "minute,macd,kdj,ratio");

        client.fetchTimeSharing(params, new RequestCallback<TimeSharingList>(tabConfig.getCurrentPeriod()) {
            @Override
            public void onSuccess(TimeSharingList result) {
                if (!TextUtils.equals(getTag(), tabConfig.getCurrentPeriod())) {
                    return;
                }
                chartDataManager.putTimeSharing(getTag(), result);
                updateStockView();
            }

            @Override
            public void onFailure(Exception exception) {
                Log.w(TAG, "loadStockData error");
                exception.printStackTrace();
            }
        });
    }

    /**
     * Minute periods use the bare period code because no price type is sent for them; other
     * periods append the type, for example "day" + "before" gives "daybefore". Responses are
     * checked against this tag to discard stale ones.
     */
    private String getKlineTag() {
        if (tabConfig.isCurrentMinuteCode()) {
            return tabConfig.getCurrentPeriod();
        } else {
            return tabConfig.getCurrentPeriod() + mKlineType;
        }
    }

    /**
     * Set when a history load starts and cleared on every completion path and in changePeriod. It
     * keeps drag, zoom and scroll from stacking duplicate history requests.
     */
    private boolean isLoadMoreRequestExecuting = false;

    /**
     * Loads candles for the current period. Stock type 7 always asks for "normal" prices, other
     * types ask for mKlineType, and minute periods send no type. A fresh load requests the newest
     * candles and replaces the cache; loadMore requests candles older than the earliest cached
     * one.
     */
    private void loadKlineData(final boolean loadMore) {
        if (client == null) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("symbol", stock.getSymbol());
        params.put("period", tabConfig.getCurrentPeriod());
        if (!tabConfig.isCurrentMinuteCode()) {
            if(stock.getType() == 7){
                params.put("type", "normal");
            } else {
                params.put("type", mKlineType);
            }
        }
        params.put("indicator", "kline,pb,pe,ps,pcf,market_capital,agt,ggt,balance");

        final String tag = getKlineTag();
        // History starts one millisecond before the earliest cached candle. A fresh load starts a
        // day after now so the newest candle is included. The negative count asks for candles
        // going back in time.
        if (loadMore) {
            params.put("begin",
                    String.valueOf(chartDataManager.getFirstTimestamp(tag) - 1));
        } else {
            params.put("begin", "" + (System.currentTimeMillis() + 24 * 3600 * 1000));
        }

        // count 为负数，向前加载
        params.put("count", "" + -getKlineCandleCount());

        // A fresh load clears its tag's cache before the request, so the response is not merged
        // into stale candles; only loadMore raises the in-flight flag.
        if (loadMore) {
            isLoadMoreRequestExecuting = true;
        } else {
            chartDataManager.clear(tag);
        }

        client.fetchQuoteJson(params, new RequestCallback<JsonElement>(tag) {
            @Override
            public void onSuccess(final JsonElement result) {
                // If the period or type changed while the request was in flight, the response is
                // discarded and the flag released.
                if (!TextUtils.equals(getKlineTag(), getTag())) {
                    isLoadMoreRequestExecuting = false;
                    return;
                }
                // Parsing and indicator calculation run on a new worker thread. The chart is
                // updated on the UI thread only when updateKlines reports a change and the
                // fragment is still attached. The flag is cleared on every branch, including an
                // empty parse and a detached fragment.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        final List<KlineData> moreData = chartDataManager.parseAndCalculate(getTag(),
                                result);
                        if (moreData == null || moreData.size() == 0) {
                            isLoadMoreRequestExecuting = false;
                            return;
                        }

                        final boolean needUpdateChart = chartDataManager.updateKlines(getTag(), moreData);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null && needUpdateChart) {
                                        updateKlineData();
                                        switchVisibleView();
                                        klineChartView.redraw();
                                    }
                                    isLoadMoreRequestExecuting = false;
                                }
                            });
                        } else {
                            isLoadMoreRequestExecuting = false;
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(Exception exception) {
                Log.w(TAG, "loadKlineData error");
                exception.printStackTrace();
                isLoadMoreRequestExecuting = false;
            }
        });
    }

    /**
     * Asks for 1.2 screens of candles: if the screen width fits 100 candles, the request count is
     * 120, sent as "-120".
     */
    private int getKlineCandleCount() {
        return (int) (klineChartView.pixelToCandleCount(DensityUtil2
                .getScreenWidth(getActivity())) * 1.2F);
    }

    /**
     * Fetches at most two minute candles after the last cached timestamp and merges them on a
     * worker thread. diff is the parsed list size minus the cached size before parsing. If the
     * view was showing the newest candle (end index equals data size), the window shifts by diff
     * so the latest candle stays in view.
     */
    private void tickMinuteKlineData() {
        if (client == null) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("symbol", stock.getSymbol());
        params.put("period", tabConfig.getCurrentPeriod());
        params.put("indicator", "kline,pb,pe,ps,pcf,market_capital,agt,ggt,balance");
        final String tag = getKlineTag();
        long beginTimestamp = chartDataManager.getLastTimestamp(tag);
        long begin = beginTimestamp + 1;
        params.put("begin", "" + begin);
        params.put("count", "2");
        client.fetchQuoteJson(params, new RequestCallback<JsonElement>(tag) {
            @Override
            public void onSuccess(final JsonElement result) {
                if (!TextUtils.equals(getKlineTag(), getTag())) {
                    return;
                }

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        List<KlineData> datas = (List<KlineData>) chartDataManager
                                .getCache(getTag());
                        int beforeSize = 0;
                        if (datas != null) {
                            beforeSize = datas.size();
                        }
                        final List<KlineData> moreData = chartDataManager.parseAndCalculate(getTag(),
                                result);
                        if (moreData == null || moreData.size() == 0) {
                            return;
                        }

                        int diff = moreData.size() - beforeSize;
                        chartDataManager.mergeKlines(getTag(), moreData);

                        final int finalDiff = diff;
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (klineChartView != null) {
                                        if (klineChartView.getData() != null &&
                                                klineChartView.getEndIndex() == klineChartView.getData().size()) {
                                            klineChartView.setStartIndex(klineChartView.getStartIndex() + finalDiff);
                                            klineChartView.setEndIndex(klineChartView.getEndIndex() + finalDiff);
                                        }

                                    }
                                    updateKlineView();

                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(Exception exception) {
            }
        });
    }

    /**
     * 重新请求数据
     */
    public void refreshData(boolean refreshStock) {
        // Candle periods always reload from scratch; time-sharing reloads only when refreshStock
        // is true.
        if (tabConfig.isCurrentKlinePeriod()) {
            loadKlineData(false);
        } else if (refreshStock) {
            loadStockData();
        }
    }

    /**
     * Leaves the chart's existing data in place when nothing is cached for the current tag.
     */
    private void updateKlineData() {
        if (chartDataManager.getCache(getKlineTag()) == null) {
            return;
        }
        List<KlineData> datas = (List<KlineData>) chartDataManager.getCache(getKlineTag());
        klineChartView.setData(datas);
        klineChartView.setStock(stock);

    }

    private void updateKlineView() {
        switchVisibleView();
        updateKlineData();
        klineChartView.redraw();
    }

    /**
     * Reads the time-sharing cache by the bare period code and clears the chart when that cache is
     * empty. Which display mode is called depends on tabConfig.isTimeSharing, and the mask is
     * refreshed afterwards.
     */
    private void updateStockView() {
        switchVisibleView();
        if (chartDataManager.getCache(tabConfig.getCurrentPeriod()) == null) {
            stockChartView.clear();
            return;
        }
        if (!tabConfig.isCurrentKlinePeriod()) {
            TimeSharingList datas = (TimeSharingList) chartDataManager.getCache(tabConfig.getCurrentPeriod());
            stockChartView.setStock(stock);
            stockChartView.setPeriod(tabConfig.getCurrentPeriod());
            stockChartView.setData(datas);
            if(tabConfig.isTimeSharing()){
                stockChartView.showDayPeriod();
            } else {
                stockChartView.showTimeSharing();
            }
            stockChartView.refresh();
            maskInfoView.refresh();
        }
    }

    // -------------------调用方法
    public void setPankouView() {
        // Called on each time-sharing quote in refreshCurrent, so listeners set on the fields
        // after view creation reach the pankou on the next quote.
        if (pankouView != null) {
            pankouView.setStock(stock);
            pankouView.setOnWudangPricePickedListener(onWudangPricePickedListener);
            pankouView.setOnDetailLoadHistoryListener(mDetailLoadHistoryListener);
        }
    }

    // --------------------页面初始化方法
    public void initChartView() {
        // Rebuilds every chart layer from scratch. The add order decides the stacking: later
        // children of the FrameLayout draw on top, so the mask is added last, above the event view
        // and buttons. The blink point needs stockChartView, and the mask needs both charts, which
        // fixes the creation order.
        if (mChartContainer == null) {
            return;
        }

        mChartContainer.removeAllViews();

        createStockChartView();
        createBlinkPointView();
        createKlineChartView();
        createEventView();
        createChartFloatButtonView();
        createMaskInfoView();

        final boolean isKline = tabConfig.isCurrentKlinePeriod();

        // The inactive chart starts INVISIBLE here; switchVisibleView later uses GONE.
        stockChartView.setVisibility(isKline ? View.INVISIBLE : View.VISIBLE);
        klineChartView.setVisibility(isKline ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Chart type 2 marks candle periods and 1 everything else, the same mapping changePeriod uses.
     * The fragment registers itself so that press movement updates the indicator label.
     */
    private void createMaskInfoView() {
        // 悬浮信息
        maskInfoView = new MaskInfoView(getActivity());
        maskInfoView.setSimpleMode(mIsSimpleMode);
        maskInfoView.setChartType(tabConfig.isCurrentKlinePeriod() ? 2 : 1);
        maskInfoView.setPeriod(tabConfig.getCurrentPeriod());
        maskInfoView.setStock(stock);
        maskInfoView.setKlineChartView(klineChartView);
        maskInfoView.setStockChartView(stockChartView);
        maskInfoView.setOnLongPressValueUpdateListener(this);
        mChartContainer.addView(maskInfoView);
    }

    /**
     * The period is set in a posted runnable so it runs after the view has been added; simple mode
     * and order-page mode both hide the buttons.
     */
    private void createChartFloatButtonView() {
        mChartFloatButtonView = new ChartFloatButtonView(getActivity(), CHART_DIRECTION_HORIZONTAL == chartDirection);
        mChartFloatButtonView.setKlineView(klineChartView);
        mChartFloatButtonView.setStockChartView(stockChartView);
        mChartFloatButtonView.setOnChartFloatButtonClickListener(onChartFloatButtonClickListener);
        mChartFloatButtonView.post(new Runnable() {
            @Override
            public void run() {
                mChartFloatButtonView.setPeriod(tabConfig.getCurrentPeriod());
            }
        });
        mChartContainer.addView(mChartFloatButtonView);
        if (mIsSimpleMode) {
            mChartFloatButtonView.setVisibility(View.GONE);
        }

        if(isXueyingOrderPageMode) {
            mChartFloatButtonView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes mParent as it is at this moment; assigning mParent later does not reach this
     * EventView.
     */
    private void createEventView() {
        // 手势事件
        eventView = new EventView(getActivity());
        eventView.setType(getTypeByDirection());
        eventView.parentLayout = mParent;
        mChartContainer.addView(eventView);
    }

    /**
     * Must run after createStockChartView, because the point view takes its period from that chart
     * and registers with it.
     */
    private void createBlinkPointView() {
        stockPointView = new TimeSharingPointView(getActivity());
        mChartContainer.addView(stockPointView);
        stockPointView.setPeriod(stockChartView.getPeriod());
        stockChartView.setPointView(stockPointView);
    }

    private void createStockChartView() {
        stockChartView = new StockChartView(getActivity());
        stockChartView.setSimpleMode(mIsSimpleMode);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        stockChartView.setLayoutParams(lp);
        stockChartView.setStock(stock);
        stockChartView.setPeriod(tabConfig.getCurrentPeriod());
        mChartContainer.addView(stockChartView);
    }

    /**
     * klineSetting may still be null here, since onViewCreated calls getKlineConfig after
     * initChartView; getKlineConfig then pushes the real setting and the repaired indicators.
     */
    private void createKlineChartView() {
        klineChartView = new KlineChartView(getActivity());
        klineChartView.setIsSmall(chartDirection != CHART_DIRECTION_HORIZONTAL);
        klineChartView.setPeriod(tabConfig.getCurrentPeriod());
        klineChartView.setKlineType(mKlineType);

        klineChartView.setBottomIndicators(mKlineBottomIndicators, false);
        klineChartView.setTopIndicator(mKlineTopIndicator);
        mChartContainer.addView(klineChartView);

        klineChartView.setKlineSetting(klineSetting);
    }


    /**
     * Selecting the current period again only reloads data. Otherwise the tabs, minute label,
     * config button and chart periods are updated. tabConfig is switched before switchChart and
     * the mask calls because those read the current period and getKlineTag from it. The host
     * listener hears about the change before data loads.
     */
    public void changePeriod(String period) {
        if (period == null) {
            return;
        }
        if (period.equals(tabConfig.getCurrentPeriod())) {
            refreshData(true);
            return;
        }

        isLoadMoreRequestExecuting = false;


        if (chartDirection != CHART_DIRECTION_HORIZONTAL) {
            TextView minute_text = null;
            if (mPeriodContainer.findViewWithTag("minute_text") != null) {
                minute_text = (TextView) mPeriodContainer.findViewWithTag("minute_text");
            }
            // In the small layout a minute code selects the "more" tab and shows that minute's
            // label; any other period selects its own tab and resets the minute tab text to "分钟".
            if (tabConfig.isMinutePeriodCode(period)) {
                if (mPeriodContainer.findViewWithTag(TAB_TAG_MORE) != null) {
                    selectItem(TAB_TAG_MORE);
                    ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.minute_kline_menu, null);
                    if (viewGroup.findViewWithTag(period) != null) {
                        String text = ((TextView) viewGroup.findViewWithTag(period)).getText().toString();
                        if (minute_text != null) {
                            minute_text.setText(text);
                        }
                    }
                }
            } else {
                selectItem(period);
                if (minute_text != null) {
                    minute_text.setText("分钟");
                }
            }
        }
        // Minute candles use their own top-indicator set, so an indicator the chart does not
        // recognise falls back to the setting's first one.
        if (klineSetting != null) {
            klineSetting.setMinuteKline(tabConfig.isMinuteCode(period));
            if (tabConfig.isMinuteCode(period)) {
                if (!klineChartView.isTopIndicator(mKlineTopIndicator)) {
                    mKlineTopIndicator = klineSetting.getTopIndicatorList().get(0);
                    klineChartView.setTopIndicator(mKlineTopIndicator);
                }
            }
        }

        stockChartView.setVisibility(View.INVISIBLE);
        klineChartView.setVisibility(View.INVISIBLE);

        // Candle periods set the kline chart's period, show the config button and clear old
        // candles. Day periods leave both chart periods as they are. Any other code becomes the
        // time-sharing chart's period.
        if (tabConfig.isKlinePeriodCode(period)) {
            klineChartView.setPeriod(period);
            mKlineConfigBtn.setVisibility(View.VISIBLE);
            mKlineConfigBtn.setTag(1);
            klineChartView.clearData();
        } else if (tabConfig.isDayPeriod(period)) {
            mKlineConfigBtn.setVisibility(View.GONE);
        } else {
            stockChartView.setPeriod(period);
            mKlineConfigBtn.setVisibility(View.GONE);
        }

        if (isXueyingOrderPageMode) {
            mKlineConfigBtn.setVisibility(View.GONE);
        }

        tabConfig.setCurrentPeriod(period);
        eventView.reset();
        maskInfoView.setChartType(tabConfig.isCurrentKlinePeriod() ? 2 : 1);
        maskInfoView.setPeriod(period);
        mChartFloatButtonView.setPeriod(period);
        if (onChartPeriodChangedListener != null) {
            onChartPeriodChangedListener.onChartPeriodChanged(period);
        }

        switchChart();

        updateDataIndicatorLabel();
    }

    /**
     * Applies a live quote. It is ignored until the fragment is added and its views exist. A
     * non-zero volume is copied onto the stock, and for candle periods with "normal" prices the
     * quote's current price also updates the last candle.
     */
    public void refreshCurrent(ChartQuotec quotec) {
        if (!isAdded()) {
            return;
        }
        if (stockChartView == null) {
            return;
        }

        if (tabConfig.isTimeSharing()) {
            stockChartView.setChartQuotec(quotec);
            setPankouView();
        }

        if (quotec.volume != 0) {
            stock.setVolume(quotec.volume);
        }
        if (tabConfig.isTimeSharing() || tabConfig.isTimeSharing() || maskInfoView != null) {
            maskInfoView.refresh();
        }
        if (tabConfig.isCurrentKlinePeriod() && mKlineType.equals("normal")) {
            refreshKlineChart(quotec.current);
        }
    }

    /**
     * Extends the last candle to include the live price and makes it the close. With high 10.5,
     * low 10.0 and price 10.7, the high and close become 10.7. It redraws only when the window
     * ends at the newest candle.
     */
    public void refreshKlineChart(double currentPrice) {
        if (klineChartView == null || klineChartView.getData() == null
                || klineChartView.getData().size() == 0) {
            return;
        }
        int size = klineChartView.getData().size();
        KlineData lastData = klineChartView.getData().get(size - 1);
        if (currentPrice > lastData.high) {
            lastData.high = currentPrice;
        }

        if (currentPrice < lastData.low) {
            lastData.low = currentPrice;
        }
        lastData.close = currentPrice;
        if (klineChartView.getEndIndex() == size) {
            klineChartView.redraw();
        }
    }


    @Override
    public void onStop() {

        // Stops the periodic refresh while the fragment is not visible; onResume starts it again.
        super.onStop();
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onResume() {
        // Removes any pending runnable before posting, so exactly one refresh is scheduled 60
        // seconds out. Vertical minute charts reload at once, preferences are reapplied in case
        // they changed elsewhere, and candle periods are redrawn from the cache.
        super.onResume();
        isPaused = false;
        handler.removeCallbacks(runnable);

        handler.postDelayed(runnable, 60 * 1000);
        if(tabConfig.isCurrentMinuteCode() && chartDirection == CHART_DIRECTION_VERTICAL){
            loadKlineData(false);
        }
        getKlineConfig();
        if(tabConfig.isCurrentKlinePeriod()) {
            switchChart();
        }
    }

    private OnChartPeriodChangedListener onChartPeriodChangedListener = null;
    private boolean isPaused = false;

    public void setClient(StockDataService client) {
        this.client = client;
    }

    public void setPankouLoadHistoryListener(DetailHistoryListener detailLoadHistoryListener) {
        mDetailLoadHistoryListener = detailLoadHistoryListener;
    }

    public void setPankouPricePickEnable(boolean canPick){
        pankouPricePickEnable = canPick;
        if(pankouView != null) {
            pankouView.setPankouPricePickEnable(pankouPricePickEnable);
        }
    }

    public void setOnChartPeriodChangedListener(OnChartPeriodChangedListener listener) {
        onChartPeriodChangedListener = listener;
    }

    /**
     * Float-button actions. A move scrolls by step candles and may trigger a history load, then
     * re-renders the info row for the pressed index plus step, with clamping in
     * renderCurrentKlineTextView. Moves send tracking id 59 for negative steps and 60 otherwise.
     */
    private ChartFloatButtonView.OnChartFloatButtonClickListener onChartFloatButtonClickListener = new ChartFloatButtonView.OnChartFloatButtonClickListener() {
        @Override
        public void onMove(int step) {

            if (klineChartView != null) {

                // A zero return from scrollToIndex triggers a history load unless one is already running.
                if (klineChartView.scrollToIndex(step) == 0 && !isLoadMoreRequestExecuting) {
                    loadKlineData(true);
                }

            }
            if (maskInfoView != null) {
                maskInfoView.setActionMove(true);
            }

            if(eventView != null) {
                eventView.refreshPress();
                int index = klineChartView.findIndexAt(eventView.getPressedX());
                renderCurrentKlineTextView(index + step);
            }
            sendEventTrack(step < 0 ? 59 : 60, null);
        }

        // Zoom steps go through scaleKlineChartStep; a negative value sends tracking id 62, any
        // other value 61.
        @Override
        public void onZoom(float updown) {
            scaleKlineChartStep(updown);

            sendEventTrack(updown < 0 ? 62 : 61, null);
        }

        // Full screen is tracked with the current period only when a host listener handles the
        // click.
        @Override
        public void onFullScreen() {
            if (onFullScreenClickListener != null) {
                onFullScreenClickListener.onFullScreenClick();
                HashMap<String, String> property = new HashMap<>();
                property.put("type", tabConfig.getCurrentPeriod());
                sendEventTrack(72, property);
            }
        }

        // Reports the button panel opening or closing as tracking id 58.
        @Override
        public void onExpandChanged(boolean expanded) {
            HashMap<String, String> property = new HashMap<>();
            property.put("state", expanded ? "open" : "close");
            sendEventTrack(58, property);
        }
    };

    public void setOnFullScreenClickListener(OnFullScreenClickListener listener) {
        onFullScreenClickListener = listener;
    }


    private KlineSettingGetter klineSettingGetter;

    /**
     * Consulted on each getKlineConfig call, which happens when the view is created and on every
     * resume, so a new setting reaches the charts on the next resume.
     */
    public interface KlineSettingGetter {
        public KlineSetting getKlineSetting();
        public KlineTimeSharingSetting getKlineTimeSharingSetting();
    }

    public void setKlineConfigGetter(KlineSettingGetter getter) {
        klineSettingGetter = getter;
    }

    public void setOnKlineConfigClickListener (OnKlineConfigClickListener listener) {
        mOnKlineConfigClickListener = listener;
    }


    public interface OnChartPeriodChangedListener {
        public void onChartPeriodChanged(String period);
    }

    public String getChartPeriod() {
        return tabConfig.getCurrentPeriod();
    }

    /**
     * Holds the current period and answers every period-kind query in the fragment.
     */
    protected ChartPeriodMap tabConfig = new ChartPeriodMap(true);

    /**
     * Stores the level-2 flag and reapplies the pankou layout and visibility at once.
     */
    public void haveHkLevel2Privilege(boolean haveLevel2Privilege) {
        haveHkLevel2Privilege = haveLevel2Privilege;
        updatePankouViewStatus();
    }

    @Override
    public void onLongPressValueUpdate(boolean actionMove, int index) {
        updateDataIndicatorLabel();
    }

    /**
     * Runs only while the fragment is added and has a stock. The type label shows "不复权" for minute
     * periods and for "normal", "后复权" for "after", and "前复权" otherwise. It is visible only for
     * candle periods in the vertical layout.
     */
    protected void updateDataIndicatorLabel() {
        if (isAdded() && stock != null) {
            mDataIndicatorLabelView.setText(getCurrentChartData());
            if (tabConfig.isCurrentKlinePeriod() && klineChartView != null) {
                String klineType = klineChartView.getKlineType();
                String klineTypeText = "前复权";
                if (tabConfig.isCurrentMinuteCode()) {
                    klineTypeText = "不复权";
                } else if (klineType.equals("normal")) {
                    klineTypeText = "不复权";
                } else if (klineType.equals("after")) {
                    klineTypeText = "后复权";
                }
                mDataIndicatorLabelKlineTypeView.setText(klineTypeText);
                mDataIndicatorLabelKlineTypeView.setVisibility(chartDirection == CHART_DIRECTION_VERTICAL ? View.VISIBLE : View.GONE);
            } else {
                mDataIndicatorLabelKlineTypeView.setVisibility(View.GONE);    //如果不是K线图，则不需要显示复权
            }
        }
    }

    private CharSequence getCurrentChartData() {

        // MAX_VALUE stands for "no press". Time-sharing clamps it to the last point. The kline
        // helpers pass it to getVisibleData as is and fall back to an empty KlineData when that
        // returns null.
        int index = Integer.MAX_VALUE;

        // While a press is active, the index comes from whichever chart is showing at the pressed
        // x.
        if (maskInfoView.isOnPress()) {
            index = getCurrentChartView().findIndexAt(maskInfoView.getPressEventX());
        }

        // Candle periods show values only for the BOLL and MA top indicators; any other top
        // indicator gives an empty label.
        if (tabConfig.isCurrentKlinePeriod()) {
            if (TextUtils.equals(klineChartView.getTopIndicator(), "BOLL")) {
                return getBoolChartData(index);
            } else if (TextUtils.equals(klineChartView.getTopIndicator(), "MA")) {
                return getKlineChartData(index);
            } else {
                return "";
            }
        } else {
            List<TimeSharing> datas = stockChartView.getData();
            if (datas == null || datas.size() == 0) {
                return "";
            }

            // Without a press, Integer.MAX_VALUE is clamped here to the last point, so the label
            // shows the latest values.
            if (index >= datas.size()) {
                index = datas.size() - 1;
            }

            TimeSharing stock = datas.get(index);
            if (stock.current == null) {
                return "";
            }
            // Change is measured from the chart's last close: with a last close of 20 and a
            // current price of 21, the change is 1 and the percentage 5. A last close of 0 gives
            // 0% instead of dividing by zero.
            double preClose = stockChartView.getLastClose();
            double avg_price = stock.avgPrice == null ? 0 : stock.avgPrice.doubleValue();
            double current = stock.current;
            double change = current - preClose;
            double changePercent = (preClose == 0? 0 : change / preClose * 100);
            // A suspended or exited stock shows a flat line: price and average equal the last
            // close and both changes are zero.
            if (this.stock.isSuspensionOrExit()) {
                current = preClose;
                change = 0;
                changePercent = 0;
                avg_price = preClose;
            }

            String price = DensityUtil2.formatPrice(this.stock.getTickSize(), avg_price);
            String currentStr = DensityUtil2.formatPrice(this.stock.getTickSize(), current);
            String changeStr = DensityUtil2.formatChange(this.stock.getTickSize(), change, true);
            String changePercentStr = DensityUtil2.formatPercent(changePercent, 2);

            int textColor = stockChartView.getChangeColor(changePercent);
            int avgTextColor = getActivity().getResources().getColor(R.color.chart_average_color);
            boolean showAverage = DensityUtil2.isShowAverage(this.stock.getType());

            // "最新" labels the values when there is no press or the press is on the last point; any
            // other pressed point uses "数值".
            String valueStr = "最新:%2s  %3s  %4s";

            if (maskInfoView.isOnPress() && stockChartView.getData().size() - 1 != index) {
                valueStr = "数值:%2s  %3s  %4s";
            }
            // With averages shown, the first space ends the average segment: everything before it
            // takes the average colour, and the rest takes the colour of the change sign.
            if (showAverage) {
                String format = "均价:%1s  " + valueStr;
                String dataStr = String.format(format, price, currentStr, changeStr, changePercentStr);
                SpannableString dataSpan = new SpannableString(dataStr);
                dataSpan.setSpan(new ForegroundColorSpan(avgTextColor), 0,
                        dataStr.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dataSpan.setSpan(new ForegroundColorSpan(textColor),
                        dataStr.indexOf(" "), dataStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return dataSpan;
            } else {

                String dataStr = String.format(valueStr, currentStr, changeStr,
                        changePercentStr);

                SpannableString dataSpan = new SpannableString(dataStr);
                dataSpan.setSpan(new ForegroundColorSpan(textColor), 0,
                        dataStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return dataSpan;
            }

        }
    }

    /**
     * Labels each Bollinger band with its value, or "--" when the value is null or the chart is at
     * its minimum offset. Spans are placed by finding each label with indexOf, and the bands use
     * the first three MA colours.
     */
    private CharSequence getBoolChartData(int index) {
        KlineData currentData = klineChartView.getVisibleData(index);

        if (currentData == null) {
            currentData = new KlineData();
        }

        String label1 = String.format("UP:%s", currentData.ub != null && !klineChartView.isAtMinOffset() ? mDecimalFormat
                .format(currentData.ub) : "--");

        String label2 = String.format("MID:%s", currentData.md != null && !klineChartView.isAtMinOffset() ? mDecimalFormat
                .format(currentData.md) : "--");

        String label3 = String.format("LOW:%s", currentData.lb != null && !klineChartView.isAtMinOffset() ? mDecimalFormat
                .format(currentData.lb) : "--");

        String format = "BOLL%s  %1s  %2s  %3s";

        String valueStr = String.format(format, AlgorithmSettings.getInstance().getBollBean2().getSettingString(), label1, label2, label3);

        SpannableString dataSpan = new SpannableString(valueStr);

        int labelIndex = valueStr.indexOf(label1);
        dataSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.chart_ma1_color)), labelIndex, labelIndex + label1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        labelIndex = valueStr.indexOf(label2);
        dataSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.chart_ma2_color)), labelIndex, labelIndex + label2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        labelIndex = valueStr.indexOf(label3);
        dataSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.chart_ma3_color)), labelIndex, labelIndex + label3.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        return dataSpan;
    }

    /**
     * Starts with the "均线  " prefix and appends one coloured entry per enabled MA line, in order
     * ma1 to ma7. The empty flag passed between calls gives only the first enabled entry the "MA"
     * prefix, for example "MA5:<price>  10:<price>  ". The result is a subSequence copy of the
     * builder.
     */
    private CharSequence getKlineChartData(int index) {

        SpannableStringBuilder strb = new SpannableStringBuilder();

        String prefix = "均线  ";
        strb.append(prefix);


        KlineData currentData = klineChartView.getVisibleData(index);
        if (currentData == null) {

            currentData = new KlineData();
        }

        AlgorithmDetailBean.MaBean maBean = AlgorithmSettings.getInstance().getMaBean2();

        boolean empty = true;
        empty = ssbAppend(maBean.getMa1(), empty, currentData.ma1, R.color.chart_ma1_color, strb);
        empty = ssbAppend(maBean.getMa2(), empty, currentData.ma2, R.color.chart_ma2_color, strb);
        empty = ssbAppend(maBean.getMa3(), empty, currentData.ma3, R.color.chart_ma3_color, strb);
        empty = ssbAppend(maBean.getMa4(), empty, currentData.ma4, R.color.chart_ma4_color, strb);
        empty = ssbAppend(maBean.getMa5(), empty, currentData.ma5, R.color.chart_ma5_color, strb);
        empty = ssbAppend(maBean.getMa6(), empty, currentData.ma6, R.color.chart_ma6_color, strb);
        empty = ssbAppend(maBean.getMa7(), empty, currentData.ma7, R.color.chart_ma7_color, strb);

        return strb.subSequence(0, strb.length());

    }

    // 第一项带 "MA" 前缀
    private boolean ssbAppend(AlgorithmDetailBean.ADIBean adi, boolean empty, Double currentData, int color, SpannableStringBuilder strb) {
        // An entry is added only when its switch equals 1. Once anything has been added the method
        // returns false, and otherwise it passes the incoming flag through unchanged.
        if (adi.getOnOff() == 1) {
            String label1 = String.format((empty ? "MA" : "") + "%s:%s  ", adi.getValue(), currentData != null && !klineChartView.isAtMinOffset() ? DensityUtil2.formatPrice(stock.getTickSize(), currentData.doubleValue()) : "--");
            SpannableString ssb = new SpannableString(label1);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 0, ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            strb.append(ssb);
            return false;
        }
        return empty;
    }

    /**
     * Defaults to false, so dividend data is requested only after setExitRightEnable(true), at the
     * next onViewCreated or updateStock.
     */
    private boolean exitRightEnable = false;

    /**
     * The chart that press lookups run against: the candle chart for candle periods, otherwise the
     * time-sharing chart.
     */
    private ChartView getCurrentChartView() {
        if (tabConfig.isCurrentKlinePeriod()) {
            return klineChartView;
        }

        return stockChartView;
    }

    /**
     * Broadcasts a tracking event with page 1600 and the given id; the property map is attached
     * only when it is non-null.
     */
    protected void sendEventTrack(int eventId, HashMap<String, String> property) {
        Intent intent = new Intent(EVENT_TRACK_ACTION);
        intent.putExtra("page", 1600);
        intent.putExtra("id", eventId);
        if (property != null) {
            intent.putExtra("property", property);
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    public void setExitRightEnable(boolean enable) {
        this.exitRightEnable = enable;
    }


}
