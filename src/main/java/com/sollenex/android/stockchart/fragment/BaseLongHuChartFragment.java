/*
 * Shows a stock's K-line chart with long-hu event data inside a fragment. It stacks a
 * LongHuChartView, an EventView that receives touches and a LongHuMaskInfoView for the crosshair
 * in one FrameLayout. After setClient and updateStock, loadKlineData fetches candles through
 * StockDataService and parses them on a worker thread into a KlineDataCache, keyed by a tag built
 * from period and kline type. requestBangAndBuySell then merges longhu, bb and bs fields into
 * those cached candles and redraws on the UI thread. Dragging shifts the visible index window and
 * pages in older candles, and long presses fill the close, percent and volume header.
 */
package com.sollenex.android.stockchart.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.listener.EventTracksListener;
import com.sollenex.android.stockchart.api.RequestCallback;
import com.sollenex.android.stockchart.api.StockDataService;
import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.callback.TouchListener;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.model.LongHuEvent;
import com.sollenex.android.stockchart.util.ChartPeriodMap;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.android.stockchart.util.KlineDataCache;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockchart.view.LongHuChartView;
import com.sollenex.android.stockchart.view.LongHuMaskInfoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 龙虎榜K线Fragment基类：统一处理数据和布局
 */
@SuppressLint("ResourceType")
public class BaseLongHuChartFragment extends Fragment implements LongHuMaskInfoView.LongPressValueListener {
    private static final String TAG = "BaseChartFragment";
    /**
     * Bundle key under which onSaveInstanceState stores mIsSimpleMode, so onViewCreated can
     * reapply simpleMode after recreation.
     */
    private static final String ARG_IS_SIMPLE_MODE = "arg_is_simple_mode";

    /**
     * Values for chartDirection; horizontal charts skip the header text and the height resize, and
     * vertical is the default when no direction argument is given.
     */
    public static final int CHART_DIRECTION_HORIZONTAL = 1;
    public static final int CHART_DIRECTION_VERTICAL = 2;

    // Fragment 的启动参数名常量，由外部传入
    public static final String EXTRA_STOCK = "extra_stock",
            EXTRA_PERIOD = "extra_period",
            EXTRA_DIRECTION = "extra_direction";

    /**
     * Set by simpleMode and written out on save; createMaskInfoView copies it into each new mask
     * view.
     */
    protected boolean mIsSimpleMode = false;
    //根据属性取色
    public TypedArray typeArray;
    //所有View的容器
    public View mContainerView;
    /**
     * Handed to every EventView built by createEventView as its parent field.
     */
    public LinearLayout mParent;
    //当前展示的股票
    public ChartStock stock;

    //显示默认的股票数据信息
    private View mSmallStockInfoContainer;

    /**
     * Outer chart layout whose height resizeHeight sets to 364dp for vertical kline periods.
     */
    public LinearLayout llSmallChartContainer;
    //水平竖直折线图类型
    public int chartDirection = 2;

    //K线类型，展示分为前复权、后复权和不复权，默认'before'(前复权)
    public String mKlineType = "before";

    //用户设置的K线底部指标
    public ArrayList<String> mKlineBottomIndicators = new ArrayList<>(Arrays.asList("成交量"));
    /**
     * Filled from KEY_KLINE_BOTTOM_STOCK_INDICATORS in getKlineConfig, falling back to a single
     * volume entry like the bottom list.
     */
    public ArrayList<String> mKlineStockIndicators = new ArrayList<>(Arrays.asList("成交量"));

    //用户设置的K线顶部指标，默认MA
    public String mKlineTopIndicator = "MA";

    // 图表周期
    private String period;

    // 图表周期设置
    protected ChartPeriodMap tabConfig = new ChartPeriodMap(true);

    //K线View
    public LongHuChartView klineChartView;

    /**
     * Holds parsed candles per tag from getKlineTag; loadKlineData clears or extends it, and
     * requestBangAndBuySell reads its first and last timestamps and edits its entries.
     */
    private KlineDataCache chartDataManager = new KlineDataCache();

    /**
     * Any callbacks posted here are dropped in onDestroy.
     */
    public Handler handler = new Handler();


    //K线View的容器
    public FrameLayout mChartContainer;

    //事件View，统一处理K线View和遮罩层的事件
    public EventView eventView;
    //遮罩层View，显示十字线和详细数据
    public LongHuMaskInfoView maskInfoView;
    /**
     * Header text views; they show the pressed candle during a long press and the stock's own
     * values otherwise.
     */
    private TextView mCurrentKlineCloseTV;
    private TextView mCurrentKlinePercentTV;
    private TextView mCurrentKlineVolumeTV;
    private LinearLayout mCurrentKlineInfoContainer;

    /**
     * Last setting from klineSettingGetter; it stays null when no getter is set, and the chart
     * view then gets no setting from getKlineConfig.
     */
    protected KlineSetting klineSetting;
    protected KlineTimeSharingSetting klineTimeSharingSetting;
    private KlineSettingGetter klineSettingGetter;

    /**
     * Without a client, both loadKlineData and requestBangAndBuySell return at once, so no data
     * loads until setClient is called.
     */
    private StockDataService client;
    public String mAccessToken;
    /**
     * Guards against stacking load-more requests during a drag; every exit path of loadKlineData's
     * callbacks resets it to false.
     */
    private boolean isLoadMoreRequestExecuting = false;
    public ViewGroup mPeriodContainer;
    public DragListener onPressListener;
    public TouchListener onDragEventListener;
    public EventTracksListener eventTracksListener;

    /**
     * Event filter and branch id from updateStock, sent with the event request; branch_id is only
     * sent when event is not "longhu".
     */
    private String event;
    private String branch_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme colours are fetched by index in the order given here, so adding or reordering
        // attributes shifts the index every reader uses.
        typeArray = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_chart_border_color, R.attr.attr_chart_split_color,
                R.attr.attr_chart_text_color, R.attr.attr_chart_period_selected_bg, R.attr.attr_text_level1_color, R.attr.attr_chart_tab_text_color});
        // Token read from default shared preferences; it is an empty string when none has been
        // stored.
        mAccessToken = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplication()).getString("access_token", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Requires arguments holding EXTRA_STOCK; getArguments() returning null would throw here.
        stock = getArguments().getParcelable(EXTRA_STOCK);
        chartDirection = getArguments().getInt(EXTRA_DIRECTION, CHART_DIRECTION_VERTICAL);

        period = getArguments().getString(EXTRA_PERIOD);

        period = "day";

        // Only a non-empty period changes tabConfig; otherwise its default current period stays.
        if (!TextUtils.isEmpty(period)) {
            tabConfig.setCurrentPeriod(period);
        }
        mContainerView = inflater.inflate(R.layout.fragment_long_hu_chart, container, false);

        mPeriodContainer = (LinearLayout) mContainerView.findViewById(R.id.small_period_container);
        mSmallStockInfoContainer = mContainerView.findViewById(R.id.small_chart_stock_info_container);

        llSmallChartContainer = (LinearLayout) mContainerView.findViewById(R.id.ll_small_chart_container);

        mChartContainer = (FrameLayout) mContainerView.findViewById(R.id.small_chart_container);
        mCurrentKlineInfoContainer = (LinearLayout) mContainerView.findViewById(R.id.small_chart_current_kline_info);
        mCurrentKlineCloseTV = (TextView) mContainerView.findViewById(R.id.long_hu_close_price_value_tv);
        mCurrentKlinePercentTV = (TextView) mContainerView.findViewById(R.id.long_hu_percent_value_tv);
        mCurrentKlineVolumeTV = (TextView) mContainerView.findViewById(R.id.long_hu_volume_value_tv);
        // Font setup is optional; any failure leaves the text views with their default typeface.
        try {
            FontUtil.applyToPaint(mCurrentKlineCloseTV.getPaint());
            FontUtil.applyToPaint(mCurrentKlinePercentTV.getPaint());
            FontUtil.applyToPaint(mCurrentKlineVolumeTV.getPaint());
        } catch (Exception ignored) {

        }

        return mContainerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The chart views must exist before getKlineConfig applies settings to them and before the
        // listeners attach to eventView, so this call comes first.
        initChartView();
        getKlineConfig();
        setPressEvent();
        setDragEvent();
        // Restores compact mode only when the saved bundle explicitly holds true for the key.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_IS_SIMPLE_MODE) && savedInstanceState.getBoolean(ARG_IS_SIMPLE_MODE)) {
            simpleMode();
        }
    }

    /**
     * Swaps in a new stock and its event filter, clears the chart, then starts a fresh load and
     * resets the header to the stock's own values. An empty symbol stops after the reset, leaving
     * an empty chart; isGuQian is not read.
     */
    public void updateStock(ChartStock stock, boolean isGuQian, String event, String branch_id) {
        this.stock = stock;
        this.event = event;
        this.branch_id = branch_id;
        klineChartView.reset();
        if (TextUtils.isEmpty(stock.getSymbol())) {
            return;
        }
        updateChartStock();
        loadKlineData(false);
        initDefaultValue();
    }

    /**
     * Fetches events for the whole cached time range and copies their longhu, bb and bs values
     * onto cached candles with equal timestamps. It is called from loadKlineData's worker thread
     * after the candles are cached.
     */
    private void requestBangAndBuySell() {
        if (client == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("symbol", stock.getSymbol());
        final String tag = getKlineTag();
        // Range widened by one on each side of the cached timestamps; e.g. cached 1000..5000 gives
        // begin 999 and end 5001, so both edge candles fall inside.
        String currentTimestamp = String.valueOf(chartDataManager.getLastTimestamp(tag) + 1);
        params.put("begin", String.valueOf(chartDataManager.getFirstTimestamp(tag) - 1));
        params.put("end", currentTimestamp);

        if (TextUtils.equals(event, "longhu")) {
            params.put("event", "longhu");
        } else {
            params.put("event", event);
            params.put("branch_id", branch_id);
        }

        client.fetchStockJson(params, new RequestCallback<JsonElement>(tag) {
            @Override
            public void onSuccess(final JsonElement element) {
                // Stops without merging when the current tag no longer equals getTag(), e.g. after
                // the kline type changed while the request was in flight.
                if (!TextUtils.equals(getKlineTag(), getTag())) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The cached list itself is edited in place, so the merged fields persist
                        // in the cache for later redraws.
                        final List<KlineData> list = (List<KlineData>) chartDataManager.getCache(getKlineTag());
                        try {
                            JSONObject klineObj = new JSONObject(String.valueOf(element));
                            JSONArray items = klineObj.getJSONArray("item");
                            ArrayList<LongHuEvent> events = new ArrayList<LongHuEvent>();
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject eventObj = new JSONObject(items.get(i).toString());
                                events.add(new Gson().fromJson(eventObj.toString(), LongHuEvent.class));
                            }

                            // Each candle is compared with every event, so the cost is candles
                            // times events; when several events share a timestamp, the last one in
                            // the response wins.
                            for (int i = 0; i < list.size(); i++) {
                                for (int j = 0; j < events.size(); j++) {
                                    if (list.get(i).timestamp == events.get(j).timestamp.longValue()) {
                                        list.get(i).longhu = events.get(j).longhu;
                                        list.get(i).bb = events.get(j).bb;
                                        list.get(i).bs = events.get(j).bs;
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }

                        // A detached fragment has no activity, so the redraw is skipped rather
                        // than posted.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (list != null) {
                                        klineChartView.setData(list);
                                        klineChartView.setStock(stock);
                                        klineChartView.reDraw();
                                    }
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
     * Keeps the chart and mask views pointing at the same stock as the fragment.
     */
    private void updateChartStock() {
        klineChartView.setStock(stock);
        maskInfoView.setStock(stock);
    }

    /**
     * Reads kline type and indicator choices from default shared preferences and pushes them into
     * the chart. It runs from onViewCreated and again on every onResume, so changes made elsewhere
     * apply when the user returns.
     */
    public void getKlineConfig() {

        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String klineType = shp.getString(KEY_KLINE_TYPE, mKlineType);
        // Only a changed kline type triggers a fresh load; the load is a no-op while client is
        // null.
        if (!TextUtils.equals(klineType, mKlineType)) {
            mKlineType = klineType;
            loadKlineData(false);
        }
        //从设置中获取已经选择的条形图指标
        String bottomIndicatorsStrs = shp.getString(KEY_KLINE_BOTTOM_INDICATORS, "");
        // Stored as a JSON string array; with an empty string Gson returns null, which the check
        // below turns into a volume-only list.
        mKlineBottomIndicators = new Gson().fromJson(bottomIndicatorsStrs, new TypeToken<List<String>>() {
        }.getType());
        //容错处理： 为空的时候默认选中成交量
        if (mKlineBottomIndicators == null || mKlineBottomIndicators.size() == 0) {
            mKlineBottomIndicators = new ArrayList<>(Arrays.asList("成交量"));
        }
        //从设置中获取 选择的 曲线型指标
        mKlineTopIndicator = shp.getString(KEY_KLINE_TOP_INDICATOR, mKlineTopIndicator);

        String stockIndicatorsStrs = shp.getString(KEY_KLINE_BOTTOM_STOCK_INDICATORS, "");
        mKlineStockIndicators = new Gson().fromJson(stockIndicatorsStrs, new TypeToken<List<String>>() {
        }.getType());
        //容错处理： 为空的时候默认选中成交量
        if (mKlineStockIndicators == null || mKlineStockIndicators.size() == 0) {
            mKlineStockIndicators = new ArrayList<>(Arrays.asList("成交量"));
        }

        if (null != klineSettingGetter) {
            // When the previous setting had no top indicators and the new one has some, the first
            // new top indicator replaces mKlineTopIndicator.
            boolean isNeedChange = false;
            if (klineSetting != null) {
                isNeedChange = klineSetting.isEmptyTopIndicatorList();
            }
            klineSetting = klineSettingGetter.getKlineSetting();
            // Tells the setting whether the current tab is a minute period.
            klineSetting.setMinuteKline(tabConfig.isCurrentMinuteCode());
            if (!klineSetting.isEmptyTopIndicatorList() && isNeedChange) {
                mKlineTopIndicator = klineSetting.getTopIndicatorList().get(0);
            }
        }
        // 刷新图表
        if (null != klineChartView) {
            // The chart is refreshed even when no settings changed; setBottomIndicators gets true
            // here, while createKlineChartView passes false.
            klineChartView.setKlineType(mKlineType);
            if (klineSetting != null) {
                klineChartView.setKlineSetting(klineSetting);
            }

            klineChartView.setBottomIndicators(mKlineBottomIndicators, true);
            klineChartView.reDraw();
        }

    }

    /**
     * 小窗口 隐藏股票信息栏
     */
    public void simpleMode() {
        // Sticky for this fragment: nothing here sets it back to false, and it is saved so
        // recreation keeps it.
        mIsSimpleMode = true;
        if (null != mSmallStockInfoContainer) {
            mSmallStockInfoContainer.setVisibility(View.GONE);
        }
        if (null != maskInfoView) {
            maskInfoView.setSimpleMode(mIsSimpleMode);
        }
    }


    /**
     * Wires long-press gestures from eventView. Press start and each move update the header and
     * crosshair for the touched candle; press end restores the stock's default values and clears
     * the press state on the mask. Each step is also forwarded to onPressListener when one is set.
     */
    public void setPressEvent() {
        eventView.setOnPressListener(new com.sollenex.android.stockchart.callback.DragListener() {
            @Override
            public void onDragStart(float x, float y) {
                if (onPressListener != null) {
                    onPressListener.onDragStart(x, y);
                }
                // The period tabs are hidden while the header row shows candle values; the
                // press-end handler below also leaves them invisible.
                mPeriodContainer.setVisibility(View.INVISIBLE);
                mCurrentKlineInfoContainer.setVisibility(View.VISIBLE);
                showCurrentKlineInfo(x, y);

            }

            @Override
            public void onDrag(float x, float y) {
                if (onPressListener != null) {
                    onPressListener.onDrag(x, y);
                }
                updateCurrentInfo(x, y);
            }

            @Override
            public void onDragEnd(float x, float y) {

            }

            @Override
            public void onPressEnd() {
                if (onPressListener != null) {
                    onPressListener.onPressEnd();
                }
                if (eventTracksListener != null) {
                    // Reports the press under the name from getTypeByDirection, "small" in this
                    // class.
                    eventTracksListener.trackName(getTypeByDirection());
                }

                initDefaultValue();
                mPeriodContainer.setVisibility(View.INVISIBLE);
                // After the press, the header row is left visible only for kline periods.
                if (tabConfig.isCurrentKlinePeriod()) {
                    mCurrentKlineInfoContainer.setVisibility(View.VISIBLE);
                }
                maskInfoView.setIsOnPress(false);
                maskInfoView.refresh();
            }

        });

    }

    private void updateCurrentInfo(float x, float y) {
        // 显示当前K线数据在顶部信息View
        showCurrentKlineInfo(x, y);
    }

    /**
     * X of the last touch that moved the chart by at least one candle; onTouchMove measures from
     * it.
     */
    private float prvDragEventX;

    /**
     * Wires horizontal drags from eventView. A drag scrolls the visible candle window, and nearing
     * the oldest loaded candle requests older data.
     */
    private void setDragEvent() {
        eventView.setOnDragEventListener(new TouchListener() {
            @Override
            public void onTouchDown(float x, float y) {

                if (onDragEventListener != null && tabConfig.isCurrentKlinePeriod()) {
                    onDragEventListener.onTouchDown(x, y);
                }

                prvDragEventX = x;
            }

            @Override
            public void onTouchMove(float x, float y) {
                // Drags do nothing unless the chart exists and the current tab is a kline period.
                if (klineChartView != null && tabConfig.isCurrentKlinePeriod()) {
                    if (onDragEventListener != null && tabConfig.isCurrentKlinePeriod()) {
                        onDragEventListener.onTouchMove(x, y);
                    }
                } else {
                    return;
                }

                // Converts pixels to whole candles and flips the sign so dragging right shows
                // older data; e.g. candle width 8 and gap 2 with a 35px drag gives round(3.5)=4,
                // then -4, so both ends move four candles earlier.
                int offDistance = Math.round((x - prvDragEventX) / (klineChartView.getCandleWidth() + klineChartView.getCandleGap()));
                offDistance *= -1;
                int moveToStart = klineChartView.getStartIndex() + offDistance;
                int moveToEnd = klineChartView.getEndIndex() + offDistance;

                // The algorithm settings get the shifted indices before the clamping below.
                if (klineSetting != null && klineSetting.qkEnable) {
                    AlgorithmSettings.getInstance().recalculate(moveToStart, moveToEnd);
                }

                int maxIndex = klineChartView.getMaxIndex();

                // Overshooting the newest candle pulls the start back by the excess, so the window
                // keeps its width at the right edge.
                if (moveToEnd > maxIndex) {
                    moveToStart -= (moveToEnd - maxIndex);
                }

                // At the left edge the window is pinned to start at 0 and spans getCandleCount
                // candles.
                if (moveToStart < 0) {
                    moveToStart = 0;
                    moveToEnd = klineChartView.getCandleCount();
                }

                if (moveToEnd > maxIndex) {
                    moveToEnd = maxIndex;
                }

                // The window moves only when both ends changed and still form a valid range, which
                // skips redraws after clamping leaves a bound unchanged.
                if (moveToStart != klineChartView.getStartIndex() && moveToEnd != klineChartView.getEndIndex() && moveToStart <= moveToEnd) {
                    klineChartView.setStartIndex(moveToStart);
                    klineChartView.setEndIndex(moveToEnd);
                    klineChartView.reDraw();
                    maskInfoView.refresh();
                }

                //接近已加载数据的左端时加载更多
                int max_av = AlgorithmSettings.getInstance().getMaxActiveValue();
                // Loads older data once the start is within half the visible span plus the
                // algorithm's max active value; e.g. start 30, end 90, max 5 gives 30 <= 35, so a
                // load-more request starts.
                if (moveToStart <= (moveToEnd - moveToStart) / 2 + max_av) {
                    if (!isLoadMoreRequestExecuting) {
                        loadKlineData(true);
                    }
                }


                // Sub-candle moves leave the anchor unchanged so they add up across events instead
                // of being lost to rounding.
                if (offDistance != 0)
                    prvDragEventX = x;

            }

            @Override
            public void onTouchUp(float x, float y) {
                if (onDragEventListener != null && tabConfig.isCurrentKlinePeriod()) {
                    onDragEventListener.onTouchUp(x, y);
                }
                prvDragEventX = x;
            }
        });
    }


    /**
     * Shows the chart and reapplies the vertical height before new data is drawn.
     */
    private void switchVisibleView() {
        if (null == klineChartView) {
            return;
        }
        klineChartView.setVisibility(View.VISIBLE);
        resizeHeight();
    }


    public void resizeHeight() {
        // Applies only while attached, in vertical direction and on a kline period; otherwise the
        // layout height is left as it is.
        if (getActivity() == null || chartDirection == CHART_DIRECTION_HORIZONTAL || !tabConfig.isCurrentKlinePeriod()) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = llSmallChartContainer.getLayoutParams();
        layoutParams.height = DensityUtil.dip2px(getActivity(), 364.0F);
        llSmallChartContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null removes every callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_IS_SIMPLE_MODE, mIsSimpleMode);
    }

    /**
     * Shared-preference keys read by getKlineConfig; the indicator keys hold JSON string arrays.
     */
    public static final String KEY_KLINE_TYPE = "key_kline_type";
    public static final String KEY_KLINE_BOTTOM_INDICATORS = "key_kline_bottom_indicators";
    public static final String KEY_KLINE_BOTTOM_STOCK_INDICATORS = "key_kline_bottom_stock_indicators";
    public static final String KEY_KLINE_TOP_INDICATOR = "key_kline_top_indicator";


    /**
     * Maps the press x to a candle index in the chart, updates the header for that candle and
     * moves the mask crosshair to the press point; it does nothing before data arrives.
     */
    public void showCurrentKlineInfo(float mPressEventX, float mPressEventY) {
        if (!klineChartView.hasData()) {
            return;
        }

        int index = klineChartView.getIndexAtX(mPressEventX);
        //绘制顶部十字线信息
        renderCurrentKlineTextView(index);
        //刷新遮罩层
        maskInfoView.setIsOnPress(true);
        maskInfoView.setPressEventX(mPressEventX);
        maskInfoView.setPressEventY(mPressEventY);
        maskInfoView.refresh();
    }


    /**
     * Clamps the index into the shown data before reading, e.g. index 120 with 100 shown candles
     * becomes 99 and -3 becomes 0.
     */
    private void renderCurrentKlineTextView(int index) {
        List<KlineData> datas = klineChartView.getShowData();
        if (datas.size() == 0) {
            return;
        }
        //防止数组越界
        if (index >= datas.size()) {
            index = datas.size() - 1;
        }

        //防止index越小
        if (index < 0) {
            index = 0;
        }

        KlineData currentKlineData = datas.get(index);

        //绘制当前K线
        renderCurrentKlineTextView(currentKlineData, index);
    }

    /**
     * 绘制当前K线top view信息
     */
    private void renderCurrentKlineTextView(KlineData currentKlineData, int index) {
        if (chartDirection == CHART_DIRECTION_HORIZONTAL)
            return;

        List<KlineData> datas = klineChartView.getShowData();

        if (stock == null || datas.size() == 0) {
            return;
        }
        double open = currentKlineData.open;
        // The previous candle is index - 1 clamped into range, so the first candle compares with
        // itself and gets the zero-change colour.
        int lastIndex = index - 1;

        if (lastIndex < 0) {
            lastIndex = 0;
        }
        if (lastIndex >= datas.size()) {
            lastIndex = datas.size() - 1;
        }
        KlineData lastKlineData = datas.get(lastIndex);
        double lastClose;
        if (lastKlineData != null) {
            lastClose = lastKlineData.close;
        } else {
            lastClose = open;
        }
        double current = currentKlineData.close;

        //显示收盘价
        mCurrentKlineCloseTV.setTextColor(klineChartView.getChangeColor(current - lastClose));
        mCurrentKlineCloseTV.setText(DensityUtil2.formatPrice(stock.getTickSize(), current));

        double percent = currentKlineData.percent;
        // Two decimals with a plus sign for gains, e.g. 1.234 becomes "+1.23%" and -0.5 becomes
        // "-0.50%".
        String percentStr = String.format("%.2f%%", percent);
        if (percent > 0) {
            percentStr = "+" + percentStr;
        }
        //显示涨跌幅
        mCurrentKlinePercentTV.setTextColor(klineChartView.getChangeColor(percent));
        mCurrentKlinePercentTV.setText(percentStr);
        //显示成交量
        if (mCurrentKlineVolumeTV != null) {
            KlineData oneData = klineChartView.getDataAt(index);
            if (oneData != null) {
                double volume = oneData.volume;
                mCurrentKlineVolumeTV.setText(DensityUtil2.formatVolume(stock, volume) + DensityUtil2.getVolumeUnit(stock.getType()));
            }
        }
    }


    /**
     * Only refreshes the mask; the chart data and cache are kept.
     */
    public void clearData() {
        maskInfoView.refresh();
    }

    /**
     * Cache key for the current chart: minute periods use the period alone, others append the
     * kline type, e.g. "day" with "before" gives "daybefore", so each adjustment type is cached
     * separately.
     */
    private String getKlineTag() {
        if (tabConfig.isCurrentMinuteCode()) {
            return tabConfig.getCurrentPeriod();
        }
        return tabConfig.getCurrentPeriod() + mKlineType;
    }

    /**
     * Requests candles for the current period and kline type, parses and caches them on a worker
     * thread, then redraws on the UI thread and chains requestBangAndBuySell. A fresh load first
     * clears the tag's cache; a load-more request pages back from the oldest cached timestamp.
     */
    private void loadKlineData(final boolean isLoadMore) {
        if (client == null) return;

        Map<String, String> params = new HashMap<>();
        params.put("symbol", stock.getSymbol());
        params.put("period", tabConfig.getCurrentPeriod());

        if (!tabConfig.isCurrentMinuteCode()) {
            params.put("type", mKlineType);
        }
        params.put("indicator", "kline");
        final String tag = getKlineTag();
        if (isLoadMore) {
            String beginTime = String.valueOf(chartDataManager.getFirstTimestamp(tag) - 1);
            params.put("begin", beginTime);
        } else {
            // A fresh load starts one day past the current time in milliseconds, so the newest
            // candles are included.
            String beginTime = System.currentTimeMillis() + (long) (24 * 3600 * 1000) + "";
            params.put("begin", beginTime);
        }

        // Asks for 1.2 screens of candles, sent as a negative count; e.g. 100 candles fitting the
        // width gives "-120".
        int count = (int) (klineChartView.getCandleCountForWidth(DensityUtil2.getScreenWidth(getActivity())) * 1.2f);
        params.put("count", (-count) + "");
        if (isLoadMore) {
            isLoadMoreRequestExecuting = true;
        } else {
            chartDataManager.clear(tag);
        }
        client.fetchQuoteJson(params, new RequestCallback<JsonElement>(tag) {
            @Override
            public void onSuccess(final JsonElement element) {
                if (!TextUtils.equals(getKlineTag(), getTag())) {
                    isLoadMoreRequestExecuting = false;
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs off the UI thread; an empty or null result ends the load
                        // and skips the event request.
                        List<KlineData> list = chartDataManager.parseKlineJson(getTag(), element);
                        if (list == null || list.size() == 0) {
                            isLoadMoreRequestExecuting = false;
                            return;
                        }

                        // updateKlines reports whether the cache changed; the view is only rebuilt
                        // when it did.
                        final boolean neddUpdate = chartDataManager.updateKlines(getTag(), list);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null && neddUpdate) {
                                        updateKlineView();
                                    }
                                    isLoadMoreRequestExecuting = false;
                                }
                            });
                        } else {
                            isLoadMoreRequestExecuting = false;
                        }
                        // The event merge runs after every non-empty candle response, even if the
                        // activity is gone; requestBangAndBuySell then redraws only when an
                        // activity exists.
                        requestBangAndBuySell();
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
     * 获取数据并设置给K线View
     */
    private void updateKlineData() {
        // Nothing is drawn until the cache holds a list for the current tag.
        if (chartDataManager.getCache(getKlineTag()) == null) {
            return;
        }
        List<KlineData> list = (List<KlineData>) chartDataManager.getCache(getKlineTag());
        klineChartView.setData(list);
        klineChartView.setStock(stock);
    }


    /**
     * Resets the header to the stock's own close, percent and volume; the close is coloured by the
     * percent sign, since no previous candle is involved.
     */
    private void initDefaultValue() {
        //显示默认的收盘价
        mCurrentKlineCloseTV.setText(DensityUtil2.formatPrice(stock.getTickSize(), stock.getCurrent()));
        //显示默认的涨跌幅
        double percent = stock.getPercent();
        String percentStr = String.format("%.2f%%", percent);
        if (percent > 0) {
            percentStr = "+" + percentStr;
        }
        //显示文本默认的涨跌幅
        mCurrentKlineCloseTV.setTextColor(klineChartView.getChangeColor(percent));
        mCurrentKlinePercentTV.setTextColor(klineChartView.getChangeColor(percent));
        mCurrentKlinePercentTV.setText(percentStr);
        //显示文本默认的成交量
        if (mCurrentKlineVolumeTV != null) {
            double volume = stock.getVolume();
            mCurrentKlineVolumeTV.setText(DensityUtil2.formatVolume(stock, volume) + DensityUtil2.getVolumeUnit(stock.getType()));
        }
    }

    /**
     * 更新k线View
     * 功能：
     * 1. 显示K线View并调整高度
     * 2. 更新K线数据
     * 3. 重绘K线View
     */
    private void updateKlineView() {
        // Order matters: visibility and height are set before data, and the redraw uses the new
        // data.
        switchVisibleView();
        updateKlineData();
        klineChartView.reDraw();
    }

    /**
     * Rebuilds the chart stack from scratch: chart first, then event view, then mask, so later
     * views draw above earlier ones and the mask can take a reference to the new chart.
     */
    public void initChartView() {
        if (mChartContainer != null) {
            mChartContainer.removeAllViews();
            //创建图表View
            createKlineChartView();
            //图表事件View
            createEventView();
            createMaskInfoView();
            klineChartView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 创建K线十字光标View
     */
    private void createMaskInfoView() {
        maskInfoView = new LongHuMaskInfoView(getActivity());
        maskInfoView.setSimpleMode(mIsSimpleMode);
        // Chart type 2 marks a kline period and 1 any other period.
        maskInfoView.setChartType(tabConfig.isCurrentKlinePeriod() ? 2 : 1);
        maskInfoView.setPeriod(tabConfig.getCurrentPeriod());
        maskInfoView.setStock(stock);
        maskInfoView.setKlineChartView(klineChartView);
        maskInfoView.setOnLongPressValueUpdateListener(this);
        mChartContainer.addView(maskInfoView);
    }

    /**
     * 创建事件View，用于处理K线的Touch事件
     */
    private void createEventView() {
        eventView = new EventView(getActivity());
        eventView.setType(getTypeByDirection());
        // The event view gets mParent as its parent field.
        eventView.parent = mParent;
        mChartContainer.addView(eventView);
    }

    /**
     * 创建K线View
     */
    private void createKlineChartView() {
        klineChartView = new LongHuChartView(getActivity());
        // Every direction except horizontal uses the small chart layout.
        klineChartView.setIsSmall(chartDirection != CHART_DIRECTION_HORIZONTAL);
        klineChartView.setPeriod(tabConfig.getCurrentPeriod());
        klineChartView.setKlineType(mKlineType);
        klineChartView.setBottomIndicators(mKlineBottomIndicators, false);
        mChartContainer.addView(klineChartView);
        // klineSetting may still be null here, since getKlineConfig runs after initChartView in
        // onViewCreated.
        klineChartView.setKlineSetting(klineSetting);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        getKlineConfig();
    }


    /**
     * Must be set before updateStock or any reload, since both load methods return early without a
     * client.
     */
    public void setClient(StockDataService client) {
        this.client = client;
    }


    /**
     * Supplies the KlineSetting that getKlineConfig reads on each call.
     */
    public void setKlineConfigGetter(KlineSettingGetter klineSettingGetter) {
        this.klineSettingGetter = klineSettingGetter;
    }

    /**
     * Called by the mask view as the long-press value changes; it forwards to
     * updateDataIndicatorLabel, which subclasses can override.
     */
    @Override
    public void onLongPressValueUpdate(boolean refresh, int index) {
        updateDataIndicatorLabel();
    }

    protected void updateDataIndicatorLabel() {

        if (isAdded() && stock != null) {
            return;
        }
    }

    /**
     * Name used both as the event view type and as the tracking name on press end.
     */
    protected String getTypeByDirection() {
        return "small";
    }


    /**
     * Source of the main chart's indicator setting, queried each time getKlineConfig runs.
     */
    public interface KlineSettingGetter {
        //获取主图指标
        KlineSetting getKlineSetting();
    }

}
