/*
 * Draws a candlestick price chart with event markers and a volume sub-chart for a window of bars
 * cut from the full kline list. onDraw runs a fixed sequence: base layout, then zoom (which sets
 * the candle width and gap), then the base chart. Next, updateShowData slices allData[startIndex,
 * endIndex) into showData, and the main and auxiliary charts are painted from showData.
 * drawMainChart sets priceScale, minPrice and showCount, which the time-axis helpers, getValueAtY
 * and getCloseY read afterwards, so before the first draw these return zero-based or empty
 * results. setData, onSizeChanged and clampIndexRange move the index window as the data or size
 * changes.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.google.gson.Gson;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.android.stockchart.util.RangeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LongHuChartView extends LongHuBaseChartView {
    private ChartStock stock;
    /**
     * Width in dp before conversion; originCandleWidth keeps its pixel value as the zoom baseline
     * that updateZoom multiplies by zoomScale.
     */
    private float baseCandleWidth = 5f;
    private float candleWidth = DensityUtil2.dpToPx(getContext(), baseCandleWidth);
    private float wideCandleGap = DensityUtil2.dpToPx(getContext(), 1);
    /**
     * Gap used only when fully zoomed out (see getCandleGap); it is half the normal 1dp gap.
     */
    private final float narrowCandleGap = wideCandleGap / 2;
    /**
     * Upper bound enforced by setCandleWidth, so zooming in never makes a candle wider than 10dp.
     */
    private float maxCandleWidth = DensityUtil2.dpToPx(getContext(), 10);
    private float originCandleWidth = candleWidth;

    private double minPrice; // content 单个屏幕范围内的最小值
    private Extremum highPoint;
    private Extremum lowPoint;

    
    private ArrayList<String> bottomIndicators = new ArrayList<>(Arrays.asList("成交量"));

    private int firstColor;
    private int secondColor;
    
    /**
     * Full series set through setData (always a private copy); showData is the visible slice
     * rebuilt on every draw.
     */
    private List<KlineData> allData;
    private List<KlineData> showData;

    private float zoomOffset;
    /**
     * Static, so every instance of this view shares one zoom factor; updateZoom turns it into
     * zoomOffset and candleWidth on each draw.
     */
    public static float zoomScale = 1f;
    private KlineSetting klineSetting;

    private String klineType = "before";

    /**
     * startIndex and endIndex form a half-open window [startIndex, endIndex) into allData. An
     * endIndex of 0 means "not set yet", and clampIndexRange then snaps the window to the newest
     * bars.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    /**
     * Number of candles that fit in the chart width, recomputed by setCandleWidth.
     */
    private int candleCount;

    private float priceScale; //价格转换的scale

    /**
     * Count of visible bars, set in drawMainChart; the split-time builders and getIndexAtX iterate
     * or clamp against it.
     */
    public int showCount = 0;

    public boolean isSmall = true;

    private float zoomCenter = 0f;
    /**
     * With center 0 and range 6, zoomOffset is limited to -6..6. maxZoomOffset holds -6 and
     * minZoomOffset holds 6, and the names are used as they stand.
     */
    private float zoomRange = 6f;

    private float maxZoomOffset;
    private float minZoomOffset;

    @Override
    public int getMultiAuxNum() {
        return 1;
    }

    public LongHuChartView(Context context) {
        super(context);
        // maxZoomOffset is the lower bound (-6); reaching it switches to the narrow gap and 2px
        // volume bars and bodies.
        maxZoomOffset = zoomCenter - zoomRange;
        minZoomOffset = zoomCenter + zoomRange;
        zoomOffset = zoomCenter;
        highPoint = new Extremum();
        lowPoint = new Extremum();
        allData = new ArrayList<>();
        showData = new ArrayList<>();
        // Draws the whole view in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        firstColor = getResources().getColor(themeArray.getResourceId(8, 0));
        secondColor = getResources().getColor(themeArray.getResourceId(10, 0));
    }

    private boolean longHuMarked = false; //一根k线是否绘制过ico
    private boolean bbMarked = false; //一根k线是否绘制过ico
    private boolean bsMarked = false; //一根k线是否绘制过ico

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until both a stock and a kline setting have been supplied.
        if (stock == null || klineSetting == null) {
            return;
        }
        // The order matters. Zoom must set candleWidth and the gap before updateShowData fits the
        // window. updateShowData must fill showData before drawMainChart and drawAuxCharts read
        // it, and drawMainChart sets showCount before the listener asks for indicator text.
        updateLayout();
        updateZoom();
        drawChart(canvas);
        updateShowData();
        drawMainChart(canvas);
        drawAuxCharts(canvas);
        if(null != listener) {
            listener.onIndicatorUpdate();
        }
    }

    private void updateZoom(){
        // The zoom factor maps to an integer step. For example, zoomScale 0.5 gives round(-3) =
        // -3, and zoomScale 0 gives -6, which equals maxZoomOffset and selects the narrow gap.
        zoomOffset = Math.round((zoomScale - 1) * zoomRange);
        zoomOffset = zoomOffset < maxZoomOffset ? maxZoomOffset : zoomOffset;
        zoomOffset = zoomOffset > minZoomOffset ? minZoomOffset : zoomOffset;

        // Scales from the original width and floors at 1px; setCandleWidth then caps the width at
        // maxCandleWidth and stretches it so a whole number of candles fills the chart.
        candleWidth = getOriginCandleWidth() * zoomScale;
        candleWidth = candleWidth < 1 ? 1 : candleWidth;
        setCandleWidth(candleWidth);

    }

    public void setIsSmall(boolean isSmall) {
        this.isSmall = isSmall;
    }

    /**
     * Rebuilds showData from the current window; null entries in allData are dropped, so showData
     * can be shorter than endIndex - startIndex.
     */
    private void updateShowData() {
        if(null == allData || allData.size() == 0 || null == stock) {
            return;
        }

        // Recomputes candleCount first, because clampIndexRange uses it when endIndex is 0.
        setCandleWidth(candleWidth);
        clampIndexRange();

        showData.clear();
        // The extra size check keeps the loop inside allData even if endIndex was set past its
        // end.
        for (int i = startIndex; i < endIndex && i < allData.size(); i++) {
            KlineData data = allData.get(i);
            if (data != null) {
                showData.add(data);
            }
        }
    }

    // 逐个绘制副图
    private void drawAuxCharts(Canvas canvas) {
        for (int i = 0; i < multiAuxNum; i++) {
            drawVolumeIndicator(canvas, i);
        }
    }

    /**
     * Finds the highest high and lowest low among visible bars, storing indexes into showData that
     * drawMainChart later matches to fill in x and y. Ties go to the later bar because the
     * comparisons use >= and <=. A low price of 0 counts as unset, so the first bar always seeds
     * lowPoint.
     */
    private void updateExtremes() {
        lowPoint =  new Extremum();
        highPoint =  new Extremum();
        for (int i = 0; i < showData.size(); i++) {
            KlineData data = showData.get(i);
            if (data.high >= highPoint.price) {
                highPoint.index = i;
                highPoint.price = data.high;
            }
            if (data.low <= lowPoint.price || lowPoint.price == 0) {
                lowPoint.index = i;
                lowPoint.price = data.low;
            }
        }
    }

    @Override
    public ArrayList<CharSequence> getLatestIndicator() {
        if(null == showData || showData.size() == 0) {
            return  null;
        }
        return buildIndicatorTexts(showData.size() - 1, false);
    }

    /**
     * selectIndex indexes showData, not allData; an out-of-range index returns null rather than an
     * empty list.
     */
    public ArrayList<CharSequence> buildIndicatorTexts(int selectIndex, Boolean isLongClicked) {
        if(isInvalidIndex(showData, selectIndex)) {
            return null;
        }

        KlineData data = showData.get(selectIndex);
        ArrayList<CharSequence> texts = new ArrayList<>();

        // Only volume slots produce text, so the list can be shorter than multiAuxNum.
        for (int i = 0; i < multiAuxNum; i++) {
            // Reads bottomIndicators by slot, so the list must have at least multiAuxNum entries.
            final String auxType = bottomIndicators.get(i);
            switch (auxType) {
                case "成交量": //成交量

                    texts.add(buildVolumeText(data));
                    break;
                default:
                    break;
            }
        }

        return texts;
    }

    /**
     * Builds the volume line: the formatted volume and unit, then each enabled moving average in
     * its own color.
     */
    private CharSequence buildVolumeText(KlineData data) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(DensityUtil2.formatVolume(stock, data.volume) + DensityUtil2.getVolumeUnit(stock.getType()) + " ");
        AlgorithmDetailBean.VolumeBean bean2 = AlgorithmSettings.getInstance().getVolumeBean2();

        boolean withoutMa = true;
        // withoutMa stays true until the first enabled average is appended. Only that entry gets
        // the "MA" prefix: with V1 on and V2 on, the text reads "MA<v1>:x  <v2>:y".
        withoutMa = appendMaText(bean2.getV1(), withoutMa, data.mavol1, R.color.chart_ma1_color, builder);
        appendMaText(bean2.getV2(), withoutMa, data.mavol2, R.color.chart_ma2_color, builder);

        return builder.subSequence(0, builder.length());
    }

    /**
     * Returns false once text has been appended, so later averages drop the prefix. A disabled
     * bean passes the incoming flag through unchanged. A null value prints "--" in place of a
     * number.
     */
    private boolean appendMaText(AlgorithmDetailBean.ADIBean bean, boolean withoutMa, Double value, int colorId, SpannableStringBuilder builder) {
        if (bean.getOnOff() == 1) {
            String maBeanText = String.format((withoutMa ? "MA" : "") + "%s:%s  ", bean.getValue(),
                    value == null ? "--" : DensityUtil2.formatVolume(stock, value.doubleValue()) + DensityUtil2.getVolumeUnit(stock.getType()));
            SpannableString maSpannableString = new SpannableString(maBeanText);
            maSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(colorId)), 0, maSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(maSpannableString);
            return false;
        } else {
            return withoutMa;
        }
    }

    private boolean isInvalidIndex(List list, int index) {
        return list == null || list.size() == 0 || index < 0 || index >= list.size();
    }

    @Override
    public ArrayList<String> getIndicatorLabelTitle() {
        return bottomIndicators;
    }

    public void reDraw() {
        Log.w("TAG", "reDraw");
        invalidate();
    }

    /**
     * Builds month-based time-axis ticks as (label, x), with x measured from the chart start plus
     * the same 1px margin the candles use. A bar counts as a new month when its month differs from
     * the previous bar's. Daily bars label every new month; weekly bars label every 4th new month,
     * so changes 1 to 8 label the 4th and 8th. Month, quarter and year bars label every 12th.
     */
    public ArrayList<Pair<String, Float>> getSplitTimesListByMonth() {
        float currentX = candleWidth / 2 + 1; //起始点
        ArrayList<Pair<String, Float>> splitTimesList = new ArrayList<>();
        //判断条件：1日线，显示每个月，
        //2，周K，每隔4个月
        //3，月线，季，年 每隔12个月
        long lastDate = 0;
        int showDataNum = 0;
        // Loops to showCount, so this must run after drawMainChart has set it for the current
        // showData.
        for (int i = 0; i < showCount; i++) {
            KlineData data = showData.get(i);
            if (!DensityUtil2.isSameMonth(stock.getTimeZone(), lastDate, data.timestamp)) {
                showDataNum++;
                if (getPeriod().equals("day") || (getPeriod().equals("week") && showDataNum % 4 == 0)
                        || (isLongPeriod(getPeriod()) && showDataNum % 12 == 0)) {
                    String time = DensityUtil2.formatTime("yyyy-MM", stock.getTimeZone(), data.timestamp);
                    splitTimesList.add(new Pair<>(time, currentX));
                }
            }
            lastDate = data.timestamp;
            // Each step advances by one candle plus gap, matching the x layout used by
            // drawMainChart.
            currentX += getCandleGap() + candleWidth;
        }
        return splitTimesList;
    }

    private boolean isLongPeriod(String period) {
        return "month".equals(period) || "quarter".equals(period)
                || "year".equals(period);
    }

    /**
     * Intraday ticks: one per calendar day change, labeled "MM-dd", at the first bar of each day.
     */
    public ArrayList<Pair<String, Float>> getSplitTimesListByDay() {
        float currentX = candleWidth / 2 + 1; //起始点
        ArrayList<Pair<String, Float>> splitTimesList = new ArrayList<>();
        //判断条件： 显示每天
        long lastDate = 0;
        for (int i = 0; i < showCount; i++) {
            KlineData data = showData.get(i);
            if (!DensityUtil2.isSameDay(stock.getTimeZone(), lastDate, data.timestamp)) {
                String time = DensityUtil2.formatTime("MM-dd", stock.getTimeZone(), data.timestamp);
                splitTimesList.add(new Pair<>(time, currentX));
            }
            lastDate = data.timestamp;
            currentX += getCandleGap() + candleWidth;
        }

        return splitTimesList;
    }

    /**
     * Minute-chart ticks; only 15 and 60 produce labels, and other values return an empty list.
     */
    public ArrayList<Pair<String, Float>> getSplitTimesListByMinutes(int minute) {
        float currentX = candleWidth / 2 + 1; //起始点
        ArrayList<Pair<String, Float>> splitTimesList = new ArrayList<>();
        for (int i = 0; i < showCount; i++) {
            KlineData data = showData.get(i);
            int splitMinute = DensityUtil2.getMinute(data.timestamp);
            if (minute == 15) {
                // With 15, bars on a quarter hour are labeled except those at 15:00 and 13:00, and
                // the 09:30 bar shows its date in place of the time.
                if (splitMinute % minute == 0 && !DensityUtil2.isTimeAt(data.timestamp, 15, 0, stock.getTimeZone())
                        && !DensityUtil2.isTimeAt(data.timestamp, 13, 0, stock.getTimeZone())) {
                    String timeFormat = "HH:mm";
                    if (DensityUtil2.isTimeAt(data.timestamp, 9, 30, stock.getTimeZone())) {
                        timeFormat = "MM-dd";
                    }
                    String time = DensityUtil2.formatTime(timeFormat, stock.getTimeZone(), data.timestamp);
                    splitTimesList.add(new Pair<>(time, currentX));
                }
            } else if (minute == 60) {
                // With 60, only bars at 09:35, 11:00 and 14:00 are labeled, and the 09:35 bar
                // shows its date.
                if (DensityUtil2.isTimeAt(data.timestamp, 9, 35, stock.getTimeZone()) || DensityUtil2.isTimeAt(data.timestamp, 11, 0, stock.getTimeZone())
                        || DensityUtil2.isTimeAt(data.timestamp, 14, 0, stock.getTimeZone())) {
                    String timeFormat = "HH:mm";
                    if (DensityUtil2.isTimeAt(data.timestamp, 9, 35, stock.getTimeZone())) {
                        timeFormat = "MM-dd";
                    }
                    String time = DensityUtil2.formatTime(timeFormat, stock.getTimeZone(), data.timestamp);
                    splitTimesList.add(new Pair<>(time, currentX));
                }
            }
            currentX += getCandleGap() + candleWidth;
        }

        return splitTimesList;
    }

    public void drawSplitLabels(Canvas canvas) {
        Paint splitPaint = getSplitLinePaint();
        Paint textPaint = createAlignedPaint(11f, Paint.Align.CENTER);
        FontUtil.applyToPaint(textPaint);
        ArrayList<Pair<String, Float>> splitTimes;

        // Chooses the tick builder by period: 1m uses 15-minute ticks, 5m uses the fixed hourly
        // set, 15m to 120m use day changes, and anything else uses months.
        switch (getPeriod()) {
            case "1m":
                splitTimes = getSplitTimesListByMinutes(15);
                break;
            case "5m":
                splitTimes = getSplitTimesListByMinutes(60);
                break;
            case "15m":
            case "30m":
            case "60m":
            case "120m":
                splitTimes = getSplitTimesListByDay();
                break;
            default:
                splitTimes = getSplitTimesListByMonth();
                break;
        }
        int pairSize = splitTimes.size();
        // Thins ticks to at most about 8 by taking every splitSize-th one. For example, 20 ticks
        // give ceil(2.5) = 3, so indices 0, 3, ..., 18 are drawn, 7 in all.
        int splitSize = (int) Math.ceil((float) pairSize / 8);
        // Centers the label text vertically in the bottom padding below the chart.
        float textY = chartBottomY + bottomPadding / 2f + DensityUtil.dip2px(getContext(), 11f) / 2;
        float previousEndX = -1f;

        for (int i = 0; i < pairSize; i += splitSize) {
            Pair<String,Float> splitTime = splitTimes.get(i);
            String key = splitTime.first;
            float paiX = splitTime.second + getChartStartX();
            float textHalfWidth = textPaint.measureText(key) / 2;
            float textLeftX = paiX - textHalfWidth;
            float textRightX = paiX + textHalfWidth;
            // A label is skipped when its left edge would overlap the previous drawn label's right
            // edge, unless it is the only tick.
            if (textLeftX > previousEndX || pairSize == 1) {
                if (textLeftX > previousEndX) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                }else if (pairSize == 1) {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                }
                // A label that would run past the right edge is moved left so its right edge sits
                // at viewWidth.
                canvas.drawText(key, textRightX > viewWidth ? viewWidth - textHalfWidth : paiX, textY, textPaint);
                canvas.drawLine(paiX, 0, paiX, topChartHeight, splitPaint);
                for (int j = 0; j < getMultiAuxNum(); j++) {
                    // Extends the same vertical grid line through every auxiliary section.
                    canvas.drawLine(paiX, sectionTops.get(j), paiX, sectionBottoms.get(j), splitPaint);
                }
                previousEndX = textRightX;
            }
        }
    }

    private void drawMainChart(Canvas canvas) {
        if(null == allData || allData.size() == 0 || null == stock) {
            return;
        }
        float topChartHeight = getTopChartHeight();
        int dataSize = showData.size();
        showCount = dataSize;
        updateExtremes();
        // Element 0 is used as the high and element 1 as the low of the visible range, including
        // "MA".
        double[] maxAndMinPriceWithMa = RangeUtil.klineRange(showData, "MA");

        // Adds 5% headroom above the high, then pads both ends by 6.5% of the span. For example,
        // high 10 and low 9 give 10.5 and 9, a span of 1.5 and padding 0.0975. That yields
        // minPrice 8.9025 and maxPrice 10.5975, so a 300px chart gets priceScale ≈ 300 / 1.695 ≈
        // 177 px per unit.
        double highPrice = maxAndMinPriceWithMa[0] * 1.05;
        double lowPrice = maxAndMinPriceWithMa[1];

        double altMinPrice = highPrice - lowPrice;
        float paddingYRatio = 0.065f;
        // A flat range would make the scale infinite, so a span of 0 is replaced by 1.
        altMinPrice = (altMinPrice == 0) ? 1 : altMinPrice;  // 防止除0
        double paddingY = altMinPrice * paddingYRatio; // content 超出显示屏幕的距离 单位为价格
        double divisor = (highPrice + paddingY) - (lowPrice - paddingY);

        priceScale = (float) (topChartHeight / divisor); // content 获取k线的scale 用于把k线的坐标规范到画布上

        // Split labels are drawn here, after showCount is set for this frame, so the tick builders
        // see the current visible bars.
        drawSplitLabels(canvas);
        minPrice = lowPrice - paddingY;  // content k线最下面的价格 单位为价格

        double maxPrice = highPrice + paddingY; // content k线最上面的价格 单位为价格

        drawPriceGridLines(maxPrice, minPrice, priceScale, canvas); //画横网格

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // content leftCenterX rightCenterX 分别是K线图从最左和最右的坐标算起的起始点
        float leftCenterX = candleWidth / 2 + 1+getChartStartX(); // content leftX的偏移值，以保证第一根k线显示完整
        float rightCenterX = getWidth() - candleWidth / 2 - 1; // content rightX的偏移值，以保证最后一根k线显示完整

        // content indexDir 决定数据绘制的方向，1是从第一个数据开始绘制，0是从最后一个
        boolean isDrawByDateTime = startIndex == 0;
        int indexDir = isDrawByDateTime ? 1 : 0;
        // content dataPosIndex 决定从arr的第一个还是最后一个数据开始绘制
        int dataPosIndex = indexDir != 0 ? 0 : dataSize - 1;
        float lineTopBottomY = 0; // 开盘价和收盘价中靠上的位置，即实体矩形的顶部

        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#3B7EEE"));
        linePaint.setPathEffect(new DashPathEffect(new float[]{1, 1},0));

        Paint linePaintFire = new Paint();
        linePaintFire.setAntiAlias(true);
        linePaintFire.setStyle(Paint.Style.STROKE);
        linePaintFire.setColor(Color.parseColor("#FF7700"));
        linePaintFire.setPathEffect(new DashPathEffect(new float[]{1, 1},0));

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.parseColor("#3B7EEE"));

        Paint circlePaintFire = new Paint();
        circlePaintFire.setAntiAlias(true);
        circlePaintFire.setStyle(Paint.Style.FILL);
        circlePaintFire.setColor(Color.parseColor("#FF7700"));

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(20);

        Paint textPaint2 = new Paint();
        textPaint2.setAntiAlias(true);
        textPaint2.setStyle(Paint.Style.FILL);
        textPaint2.setColor(Color.WHITE);
        textPaint2.setTextSize(20);

        Paint textPaint3 = new Paint();
        textPaint3.setAntiAlias(true);
        textPaint3.setStyle(Paint.Style.FILL);
        textPaint3.setColor(Color.WHITE);
        textPaint3.setTextSize(20);

        // Text metrics center each marker letter inside its circle: x shifts by half the glyph
        // width, and offY moves the baseline so the glyph's vertical center lands on the circle
        // center.
        float textWidth = textPaint.measureText("榜");
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        float offY = fontTotalHeight / 2 - fontMetrics.bottom;

        float textWidth2 = textPaint2.measureText("买");
        Paint.FontMetrics fontMetrics2 = textPaint.getFontMetrics();
        float fontTotalHeight2 = fontMetrics2.bottom - fontMetrics2.top;
        float offY2 = fontTotalHeight2 / 2 - fontMetrics2.bottom;

        float textWidth3 = textPaint3.measureText("卖");
        Paint.FontMetrics fontMetrics3 = textPaint.getFontMetrics();
        float fontTotalHeight3 = fontMetrics3.bottom - fontMetrics3.top;
        float offY3 = fontTotalHeight3 / 2 - fontMetrics3.bottom;

        // Marker anchors are collected during the candle pass and drawn afterwards, so every
        // marker sits on top of all candles. tempDown markers are drawn upward from their anchor,
        // and tempUp markers are drawn downward.
        ArrayList<Pair<Float, Float>> tempUp = new ArrayList<>();
        ArrayList<Pair<Float, Float>> tempDown = new ArrayList<>();
        ArrayList<Pair<Float, Float>> sell = new ArrayList<>();
        ArrayList<Pair<Float, Float>> buy = new ArrayList<>();

        while (dataPosIndex >= 0 && dataPosIndex < dataSize) {
            KlineData data = showData.get(dataPosIndex);
            KlineData prevData = dataPosIndex > 0 ? showData.get(dataPosIndex - 1) : null;
            // Price-to-pixel mapping: y = topChartHeight - (price - minPrice) * priceScale. With
            // the example scale, price 10 lands at 300 - 1.0975 * 177 ≈ 106px.
            float yOpen = (float) (topChartHeight - (data.open - minPrice) * priceScale); // content 开盘距离底部的位置
            float yHigh = (float) (topChartHeight - (data.high - minPrice) * priceScale); // content 最高价距离底部的位置
            float yLow = (float) (topChartHeight - (data.low- minPrice) * priceScale); // content 最低价距离底部的位置
            float yClose = (float) (topChartHeight - (data.close - minPrice) * priceScale); // content 收盘价距离底部的位置

            if (yOpen > topChartHeight) { // 开盘的位置应该只显示在有k线显示的意义上
                yOpen = topChartHeight;
            }

            // 获取涨跌：收盘等于开盘时用前一根的收盘价比较，仍为零则按1处理
            double change = data.close - data.open;
            if (change == 0) {
                if (prevData != null) {
                    change = data.close - prevData.close;
                }
                if (change == 0) {
                    change = 1;
                }
            }

            float candleCenterX = indexDir != 0 ? leftCenterX : rightCenterX;
            // Bars whose center falls left of the chart start are skipped without moving x, so in
            // right-to-left drawing every remaining older bar is skipped as well.
            if (candleCenterX >= getChartStartX()) {
                paint.setColor(getCandleColor(change));

                // Equal open and close would give a zero-length body, so the close is pushed down
                // 1px to show a thin line.
                yClose = yOpen == yClose ? yOpen + 1 : yClose;//开盘等于收盘使涨跌显示一像素的线

                // Reset per bar, so each bar receives at most one of each marker kind.
                longHuMarked = false; //一根k线是否绘制过ico
                bbMarked = false; //一根k线是否绘制过ico
                bsMarked = false; //一根k线是否绘制过ico

                // Falling bars draw as a filled body (a stroke as wide as the candle) plus a 2px
                // wick. Their 榜 and 卖 markers anchor above the high, and their 买 marker anchors
                // below the low.
                if(isFalling(change)) { //如果是跌
                    if(showData.get(dataPosIndex).longhu && !longHuMarked) {
                        tempDown.add(new Pair<Float, Float>(candleCenterX, yHigh)); //龙虎榜
                        longHuMarked = true;
                    }
                    if(showData.get(dataPosIndex).bs && !bsMarked) { //卖
                        sell.add(new Pair<Float, Float>(candleCenterX, yHigh));
                        bsMarked = true;
                    }
                    if(showData.get(dataPosIndex).bb && !bbMarked) { //买
                        buy.add(new Pair<Float, Float>(candleCenterX, yLow));
                        bbMarked = true;
                    }
                    // At the most zoomed-out steps (zoomOffset -6 or -5) the body is a 2px line,
                    // as candles are too narrow for a full-width stroke.
                    paint.setStrokeWidth(zoomOffset <= maxZoomOffset + 1 ? 2 : candleWidth); //两点绘制的线
                    canvas.drawLine(candleCenterX, yOpen, candleCenterX, yClose, paint); //实体
                    paint.setStrokeWidth(2);
                    canvas.drawLine(candleCenterX, yHigh, candleCenterX, yLow, paint); //影线
                } else {
                    // Rising bars draw as a hollow rectangle, because the paint style is STROKE,
                    // with separate upper and lower wicks.
                    paint.setStrokeWidth(2);
                    lineTopBottomY = Math.min(yOpen, yClose);
                    float lineBottomY = Math.max(yOpen, yClose);
                    // A smaller y is higher on screen, so this branch runs when the high is at or
                    // above the body top.
                    if(yHigh <= lineTopBottomY) { //最高价在实体上方
                        canvas.drawLine(candleCenterX, yHigh, candleCenterX, lineTopBottomY, paint);
                        if(showData.get(dataPosIndex).longhu && !longHuMarked) { //龙虎榜
                            tempDown.add(new Pair<Float, Float>(candleCenterX, yHigh));
                            longHuMarked = true;
                        }
                        if(showData.get(dataPosIndex).bs && !bsMarked) { //卖
                            sell.add(new Pair<Float, Float>(candleCenterX, yHigh));
                            bsMarked = true;
                        }

                    } else {
                        // When the high is not above the body top, 榜 and 买 anchor at the body top
                        // and are drawn downward, and no 卖 marker is placed.
                        if(showData.get(dataPosIndex).longhu && !longHuMarked) { //龙虎榜
                            tempUp.add(new Pair<Float, Float>(candleCenterX, lineTopBottomY));
                            longHuMarked = true;
                        }
                        if(showData.get(dataPosIndex).bb && !bbMarked) { //买
                            buy.add(new Pair<Float, Float>(candleCenterX, lineTopBottomY));
                            bbMarked = true;
                        }
                    }

                    if (yLow > lineBottomY) {
                        canvas.drawLine(candleCenterX, yLow, candleCenterX, lineBottomY, paint);
                    }

                    // This buy anchor at the low is reached only when the previous branch did not
                    // already place a buy marker.
                    if(yLow >= lineBottomY){ //最低价不高于实体底部时买入标记的位置
                        if(showData.get(dataPosIndex).bb && !bbMarked) { //买
                            buy.add(new Pair<Float, Float>(candleCenterX, yLow));
                            bbMarked = true;
                        }
                    }

                    canvas.drawRect(candleCenterX - candleWidth / 2, lineTopBottomY, candleCenterX + candleWidth / 2, lineBottomY, paint);//画矩形
                }

                //记录高点和低点的位置
                if (dataPosIndex == highPoint.index) {
                    highPoint.y = yHigh;
                    highPoint.x = candleCenterX;
                    highPoint.price = data.high;
                }
                if (dataPosIndex == lowPoint.index) {
                    lowPoint.y = yLow;
                    lowPoint.x = candleCenterX;
                    lowPoint.price = data.low;
                }

                // Both cursors advance, but only the one matching indexDir is read, so the other's
                // value does not matter.
                leftCenterX += getCandleGap() + candleWidth;
                rightCenterX -= getCandleGap() + candleWidth;
            }
            if (indexDir != 0) {
                dataPosIndex++;
            } else {
                dataPosIndex--;
            }
        }
        for (Pair<Float,Float> p : tempDown) { //k线上方的标记
            canvas.drawLine(p.first , p.second - 5, p.first, p.second - 20, linePaint);
            canvas.drawCircle(p.first, p.second - 30,15, circlePaint);
            canvas.drawText("榜", p.first - textWidth/2, p.second - 30 + offY, textPaint);
        }
        for (Pair<Float,Float> p : tempUp) { //k线下方的标记
            canvas.drawLine(p.first, p.second + 5, p.first, p.second + 20, linePaint);
            canvas.drawCircle(p.first, p.second + 30,15, circlePaint);
            canvas.drawText("榜", p.first - textWidth/2, p.second + 30 + offY, textPaint);
        }
        for (Pair<Float,Float> p : sell) { //卖出标记
            canvas.drawLine(p.first, p.second - 5, p.first, p.second - 20, linePaintFire);
            canvas.drawCircle(p.first, p.second - 30,15, circlePaintFire);
            canvas.drawText("卖", p.first - textWidth3/2, p.second - 30 + offY3, textPaint3);
        }
        for (Pair<Float,Float> p : buy) { //买入标记
            canvas.drawLine(p.first, p.second + 5, p.first, p.second + 20, linePaint);
            canvas.drawCircle(p.first, p.second + 30,15, circlePaint);
            canvas.drawText("买", p.first - textWidth2/2, p.second + 30 + offY2, textPaint2);
        }


        // Axis labels are drawn last so they sit over the candles.
        drawPriceAxisLabels(maxPrice, minPrice, priceScale, canvas);
    }

    /**
     * A y of exactly 0 is treated as "no value" and skipped. The first accepted point starts the
     * path with moveTo, and later points extend it with lineTo.
     */
    private void addPathPoint(Path path, float x, float y, boolean isLineTo) {
        if (y != 0) {
            if (isLineTo) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
            }
        }
    }

    /**
     * Draws one volume section: bars scaled so the section's max volume fills its height, two
     * optional volume moving-average lines, a dashed midline and the max value printed at the
     * top-left.
     */
    public void drawVolumeIndicator(Canvas canvas, int sectionIndex) {
        int size = showData.size();
        AlgorithmDetailBean.VolumeBean bean = AlgorithmSettings.getInstance().getVolumeBean2();
        double[] maxAndMinAmountWithMa = RangeUtil.mavolRange(showData);
        double max = maxAndMinAmountWithMa[0];
        float sectionHeight = getBottomChartHeight();
        // For example, a max of 5000 in a 100px section gives 0.02 px per unit, so a volume of
        // 2500 reaches the midline.
        double amountScale = sectionHeight / max;
        Paint yellowPaint = new Paint();
        yellowPaint.setStyle(Paint.Style.STROKE);
        yellowPaint.setAntiAlias(true);
        Path path1 = new Path();
        Path path2 = new Path();
        float currentX = candleWidth / 2 + 1+getChartStartX(); // 柱形图的中心x
        float sectionBottomY = sectionBottoms.get(sectionIndex);
        Paint splitLinePaint = getSplitLinePaint();
        // Midline at half the section height.
        canvas.drawLine(getChartStartX(), sectionBottomY - getBottomChartHeight() / 2,getChartWidth(), sectionBottomY - getBottomChartHeight() / 2, splitLinePaint);
        float sectionTopY = sectionBottomY - getBottomChartHeight();
        KlineData prevData = null;
        for (int i = 0; i < size; i++) {
            KlineData j = showData.get(i);
            float sectionVolume = (float) (sectionBottomY - j.volume * amountScale);
            double change = j.close- j.open;
            if (change == 0) {
                if (prevData != null) {
                    change = j.close - prevData.close;
                }
                if (change == 0) {
                    change = 1;
                }
            }
            // Bars 1px tall or less are not drawn; taller bars stop 1px above the section bottom.
            if (sectionBottomY - sectionVolume > 1) {
                yellowPaint.setColor(getCandleColor(change));
                // Uses the same width rule as candle bodies, so bars line up with candles at every
                // zoom step.
                yellowPaint.setStrokeWidth(zoomOffset <= maxZoomOffset + 1 ? 2 : candleWidth); //两点绘制的线
                canvas.drawLine(currentX, sectionVolume, currentX, sectionBottomY - 1, yellowPaint);
            }
            if (bean.getV1().getOnOff() == 1 && j.mavol1 != null) {
                // sectionTopY - (mavol - max) * scale equals sectionBottom - mavol * scale, the
                // same mapping as the bars. Points at or below the bottom are clamped to 1px above
                // it.
                float ma1Y = (float) (sectionTopY - (j.mavol1 - max) * amountScale);
                ma1Y = ma1Y < sectionBottomY ? ma1Y : sectionBottomY - 1;
                addPathPoint(path1, currentX, ma1Y, !path1.isEmpty());
            }

            if (bean.getV2().getOnOff() == 1 && j.mavol2 != null) {
                float ma2Y = (float) (sectionTopY - (j.mavol2 - max) * amountScale);
                ma2Y = ma2Y < sectionBottomY ? ma2Y : sectionBottomY - 1;
                addPathPoint(path2, currentX, ma2Y, !path2.isEmpty());
            }
            currentX += getCandleGap() + candleWidth;
            prevData = j;
        }

        int color1 = getResources().getColor(R.color.chart_ma1_color);
        int color2 = getResources().getColor(R.color.chart_ma2_color);
        splitLinePaint.setStrokeWidth(2);
        if (bean.getV1().getOnOff() == 1) {
            splitLinePaint.setColor(color1);
            canvas.drawPath(path1, splitLinePaint);
        }
        if (bean.getV2().getOnOff() == 1) {
            splitLinePaint.setColor(color2);
            canvas.drawPath(path2, splitLinePaint);
        }
        Paint amountValuePaint = createTextPaint(Paint.Align.LEFT);
        FontUtil.applyToPaint(amountValuePaint);
        amountValuePaint.setTextSize(DensityUtil2.dpToPx(getContext(), 10));
        float textY = sectionTops.get(sectionIndex) + DensityUtil2.dpToPx(getContext(), 10);
        float textLeftX = getChartStartX() + DensityUtil2.dpToPx(getContext(), 1);
        canvas.drawText(DensityUtil2.formatVolume(stock, max), textLeftX, textY, amountValuePaint);
    }


    private boolean isFalling(double change) {
        return change <= 0;
    }

    /**
     * Computes five evenly spaced prices from max down to min. For example, 10.5975 and 8.9025
     * give steps of 0.42375: 10.5975, 10.17375, 9.75, 9.32625, 8.9025.
     */
    private void drawPriceAxisLabels(double maxPrice, double minPrice, double priceScale, Canvas canvas) {
        double[] prices = new double[5];

        for (int i = 0; i < prices.length; i++) {
            if (i == 0) {
                prices[i] = maxPrice;
            } else if (i == prices.length - 1) {
                prices[i] = minPrice;
            } else {
                prices[i] = minPrice + (maxPrice - minPrice) * (prices.length - i - 1) / (prices.length - 1);
            }
        }

        int priceLabelCount = prices.length;
        Paint labelPaint = createAlignedPaint(10f, Paint.Align.LEFT);
        FontUtil.applyToPaint(labelPaint);
        float leftX = getChartStartX() + DensityUtil2.dpToPx(getContext(), 1);
        for (int i = 0; i < priceLabelCount; i++) {
            double price = prices[i];
            String value = DensityUtil2.formatPrice(stock.getTickSize(), price);
            if (i == 0) {
                // The top label is placed by font size rather than by price, so it stays inside
                // the view; other labels sit 3px above their grid line.
                float topY = getFontSize() - 1;
                canvas.drawText(value, leftX, topY, labelPaint);
            } else {
                float innerY = (float) (topChartHeight - ((float) price - minPrice) * priceScale);
                canvas.drawText(value, leftX, innerY - 3, labelPaint);
            }
        }
    }

    /**
     * Inverts the price mapping for a touch y. With the example scale, y 150 gives 150 / 177 +
     * 8.9025 ≈ 9.75. In an auxiliary section it returns the volume at that height. Outside both
     * areas it returns Float.MIN_VALUE as a "no value" result.
     */
    public double getValueAtY(float touchY) {
        if (touchY <= topChartHeight) {
            return (float) ((getTopChartHeight() - touchY) / priceScale + minPrice);
        } else if (touchY > topChartHeight + topBottomGap && touchY < chartBottomY) {
            // indexAtX is given the touch y here to pick the section; -1 means no section and
            // falls through to the sentinel.
            int section = indexAtX(touchY);
            if (section != -1) {
                String auxType = bottomIndicators.get(section);
                float sectionBottom = sectionBottoms.get(section);
                switch (auxType) {
                    case "成交量":
                        return getVolumeDelta(touchY, sectionBottom);
                }
            }
        }
        return Float.MIN_VALUE;
    }

    private double getVolumeDelta(float touchY, float sectionBottom) {
        double max = RangeUtil.mavolRange(showData)[0];
        // Inverse of the bar mapping: volume = max / height * (sectionBottom - y).
        return max / getBottomChartHeight() * (sectionBottom - touchY);
    }

    /**
     * Uses the same five levels as the axis labels. The top level is skipped, and so is any line
     * at or below the chart bottom, which removes the min level.
     */
    private void drawPriceGridLines(double maxPrice, double minPrice, double priceScale, Canvas canvas) {
        double[] prices = new double[5];

        for (int i = 0; i < prices.length; i++) {
            if (i == 0) {
                prices[i] = maxPrice;
            } else if (i == prices.length - 1) {
                prices[i] = minPrice;
            } else {
                prices[i] = minPrice + (maxPrice - minPrice) * (prices.length - i - 1) / (prices.length - 1);
            }
        }

        int priceLabelCount = prices.length;
        Paint splitPaint = getSplitLinePaint();

        for (int i = 0; i < priceLabelCount; i++) {
            double price = prices[i];
            if (i == 0) {
                continue;
            }
            float innerY = (float) (topChartHeight - ((float) price - minPrice) * priceScale);
            if (innerY < topChartHeight) {
                canvas.drawLine(getChartStartX(), innerY, getViewWidth() - 1, innerY, splitPaint);
            }
        }
    }

    /**
     * Maps a touch x to a visible bar index by ceiling division by the candle pitch. For example,
     * width 10 and gap 2 with x 25px past the chart start give ceil(2.08) - 1 = 2. The result is
     * clamped to [0, showCount - 1], which gives -1 when nothing is shown.
     */
    public int getIndexAtX(float currentX) {
        int showDataIndex = (int) Math.ceil((currentX - getChartStartX()) / (candleWidth + getCandleGap())) - 1;

        if(showDataIndex < 0){
            showDataIndex = 0;
        }

        if(showDataIndex >= showCount){
            showDataIndex = showCount - 1;
        }
        return showDataIndex;
    }

    /**
     * Out-of-range indexes fall back to the last visible bar rather than failing.
     */
    public KlineData getDataAt(int showDataIndex) {
        if(null == showData || showData.size() ==0)
            return null;
        if(showDataIndex < 0 || showDataIndex >= showData.size()) {
            showDataIndex = showData.size() - 1;
        }
        return showData.get(showDataIndex);
    }

    public List<KlineData> getShowData() {
        return showData;
    }

    public List<KlineData> getData() {
        return allData;
    }

    /**
     * The candle center x relative to the chart start, for a showData index at the current width
     * and gap.
     */
    public float getCandleX(int showDataIndex) {
        float candleX = (candleWidth/2 +(candleWidth + getCandleGap())*showDataIndex);
        return candleX;
    }

    public float getCloseY(int showDataIndex) {
        KlineData kline = getDataAt(showDataIndex);
        if(null == kline ) {
            return 0;
        }
        // Same price mapping as drawMainChart, so the result is valid only after a draw has set
        // minPrice and priceScale.
        return (float) (getTopChartHeight() - (kline.close -minPrice) * priceScale);
    }

    /**
     * Clears the data and sets both indexes to 0; clampIndexRange treats endIndex 0 as unset and
     * snaps to the newest bars on the next draw.
     */
    public void reset() {
        allData = new ArrayList<>();
        showData = new ArrayList<>();
        highPoint = new Extremum();
        lowPoint = new Extremum();
        startIndex = endIndex = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Keeps endIndex and refits startIndex to the candle count for the current width.
        if (startIndex != endIndex) {
            setCandleWidth(candleWidth);
            startIndex = endIndex - candleCount;
            if (startIndex < 0) {
                startIndex = 0;
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public ArrayList<String> getBottomIndicators() {
        return bottomIndicators;
    }

    /**
     * When the saved aux count is nonzero and a setting exists, the count is reset to 0 so this
     * rewrite runs once. Each slot from that count upward gets the entry after the previous slot's
     * type in settingList, wrapping to the first. For example, with list [A, B, C], a count of 1
     * and indicators [A, x], slot 1 becomes B. A type not found in the list maps to index 0. The
     * result is then always persisted.
     */
    public void setBottomIndicators(ArrayList<String> indicators, boolean isBack) {

        int auxNum = AlgorithmSettings.getInstance().getMultiAuxNum();

        if(klineSetting != null && auxNum != 0){
            AlgorithmSettings.getInstance().setMultiAuxNum(0);
            List<String> settingList = klineSetting.getBottomIndicatorList();
            // Each slot reads the slot before it, so auxNum must be at least 1 here, which the !=
            // 0 check ensures.
            for(; auxNum < indicators.size() ; auxNum++) {
                String type = indicators.get(auxNum - 1);
                int index = settingList.indexOf(type) + 1;
                if( index > settingList.size() -1 ) {
                    index = 0;
                }
                indicators.set(auxNum, settingList.get(index));
            }
            isBack = true;
        }

        if (isBack) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            // The indicator list is saved as JSON under a fixed preferences key.
            editor.putString("key_kline_bottom_indicators", new Gson().toJson(indicators));
            editor.apply();
        }

        this.bottomIndicators = indicators;
    }

    public float getOriginCandleWidth() {
        return originCandleWidth;
    }

    public int getMaxIndex() {
        return allData == null ? 0: allData.size();
    }

    /**
     * Fits a whole number of candles into chartWidth - 2, matching the 1px margin at each side,
     * then stretches the width to fill that space exactly. For example, width 302, gap 2 and
     * candle 10 give floor(302 / 12) = 25 candles, each 302 / 25 - 2 = 10.08px wide. A chart width
     * of 0 leaves everything unchanged.
     */
    private void setCandleWidth(float candleWidth) {
        if (getChartWidth() == 0) {
            return;
        }
        candleWidth = candleWidth > maxCandleWidth ? maxCandleWidth : candleWidth;
        candleCount = (int) Math.floor((getChartWidth() - 2 + getCandleGap()) / (candleWidth + getCandleGap()));
        this.candleWidth = (getChartWidth() - 2 + getCandleGap()) / candleCount - getCandleGap();
    }

    /**
     * The maximum candle count for a width, assuming the narrow gap and 1px candles; for example,
     * a width of 302 with a 1px narrow gap gives floor(301 / 2) = 150.
     */
    public int getCandleCountForWidth(int width) {
        return (int) Math.floor((width - 2 + narrowCandleGap) / (narrowCandleGap + 1));
    }

    public float getCandleWidth() {
        return candleWidth;
    }

    public float getCandleGap() {
        // The narrow gap applies only at the exact fully zoomed-out step, -6.
        return zoomOffset == maxZoomOffset ? narrowCandleGap : wideCandleGap;
    }

    public int getCandleCount(){
        return candleCount;
    }

    public String getKlineType() {
        return klineType;
    }

    public void setKlineType(String klineType) {
        this.klineType = klineType;
    }

    public ChartStock getStock() {
        return stock;
    }

    public void setStock(ChartStock stock) {
        this.stock = stock;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public boolean hasData(){
        return showData != null && showData.size()>0;
    }

    public void setKlineSetting(KlineSetting klineSetting) {
        this.klineSetting = klineSetting;
    }
    public KlineSetting getKlineSetting(){
        return klineSetting;
    }

    /**
     * The indexes are adjusted before replacing allData, because adjustIndexRange reads the old
     * size from allData.
     */
    public void setData(List<KlineData> data) {
        adjustIndexRange(data);
        this.allData = new ArrayList<>(data);
    }

    /**
     * When the data grows, the window keeps its distance from the end of the list and its bar
     * count. For example, old size 100 with window [60, 100) and new size 120 give [80, 120), and
     * a window [30, 70) becomes [50, 90). A window of 0 bars gets a screenful ending there. When
     * the data shrinks, the window snaps to the last screenful. An unchanged size leaves the
     * window untouched.
     */
    private void adjustIndexRange(List<KlineData> newData){
        int oldSize = (allData == null ? 0: allData.size());
        int newSize = (newData == null ? 0: newData.size());
        if(oldSize == newSize ){
            return;
        }
        // The fitted count is computed here without changing candleWidth or candleCount.
        int candleCount_temp = (int) Math.floor((getChartWidth() - 2 + getCandleGap()) / (candleWidth + getCandleGap()));
        if(newSize > oldSize ){
            int oldOffset = Math.abs(oldSize - endIndex);
            int oldDataNum = endIndex - startIndex;
            endIndex = newSize - oldOffset;
            if(oldDataNum == 0) {
                startIndex = endIndex - candleCount_temp;
            } else {
                startIndex = endIndex - oldDataNum;
            }
        }else {
            endIndex = newSize ;
            startIndex = newSize - candleCount_temp;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
    }

    private void clampIndexRange() {
        int size = allData.size();
        // An unset window (endIndex 0) becomes the newest candleCount bars. For example, size 100
        // and count 40 give [60, 100). An end past the data is pulled back, and a negative start
        // is raised to 0.
        if (endIndex == 0) {
            endIndex = size;
            startIndex = endIndex - candleCount;
        }
        if (endIndex > size) {
            endIndex = size;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
    }

    /**
     * Screen position and price of a visible extreme. The index is -1 until updateExtremes sets
     * it, so no showData position matches by default.
     */
    private static class Extremum {
        float x;
        float y;
        float index = -1;
        double price;
    }

}
