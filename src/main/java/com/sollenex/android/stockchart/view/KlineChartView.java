/*
 * Renders a stock K-line chart on a Canvas. The top area shows either candles or, at the most
 * zoomed-out step, a close-price line, with an MA or BOLL overlay. Below it, one or more sections
 * each plot a volume, amount, oscillator or valuation series from the same candles. Each onDraw
 * syncs zoom, rebuilds visibleData from the half-open window startIndex..endIndex over allData,
 * then runs the price pass; that pass sets minPrice, priceScale, showCount and the extreme markers
 * that the overlay, labels and touch lookups read afterwards. setData, zoomBy, scrollBy,
 * scrollToIndex and onSizeChanged move the window, and the zoom state lives in the static
 * zoomScale and in currentOffset, which also picks the candle gap and the drawing mode. Text
 * readouts and value-at-y lookups for a touched point reuse the per-window RangeUtil ranges and
 * invert the same scales used for drawing.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.Interval;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.LongHuEvent;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.android.stockchart.util.RangeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads layout fields such as topChartHeight, sectionTops, sectionBottoms, chartBottomY,
 * multiAuxNum and listener from ChartView without declaring them. Every drawing method here
 * depends on those fields being in place when onDraw runs.
 */
public class KlineChartView extends ChartView {

    /**
     * Events set by setExitRightData. prepareVisibleData gives each candle the events whose
     * timestamps fall after the previous candle and up to its own. While this is null, candles
     * receive a null list.
     */
    private ArrayList<LongHuEvent> exitRightEvents;
    /**
     * Static, so one zoom level is shared by every KlineChartView instance. zoomBy and scrollBy
     * clamp it to 0..2, with 1 meaning the original candle width. updateZoomLayout turns it into
     * currentOffset and candleWidth on each draw.
     */
    public static float zoomScale = 1.0F;
    /**
     * Bottom of the padded price range from the latest drawCandles or drawCloseLine. Together with
     * priceScale it maps a price to y as topChartHeight minus (price minus minPrice) times
     * priceScale. The overlays, getCloseY and priceAtY all use that mapping.
     */
    private double minPrice;
    /**
     * Pixels per price unit in the top area, recomputed on every price pass from the padded range.
     * It stays 0 until the first draw, so getCloseY and priceAtY give meaningless values before
     * then.
     */
    private float priceScale;
    private KlineSetting klineSetting;
    private ChartStock stock;
    /**
     * Number of candle slots that fit the chart width at the current candle width, set only by
     * setCandleWidth. It decides how many candles a window holds in computeVisibleRange,
     * scrollToIndex, onSizeChanged and clampVisibleRange.
     */
    private int visibleCandleCount;

    private float candleWidthDp = 5;

    /**
     * Field initializers run after the ChartView constructor returns, so getContext() already
     * holds the constructor's context. setCandleWidth later replaces this value with one that lets
     * whole slots fill the chart exactly.
     */
    private float candleWidth = DensityUtil2.dp2px(getContext(), candleWidthDp);
    private float normalCandleGap = DensityUtil2.dp2px(getContext(), 1);
    /**
     * Half of the normal 1dp gap, fixed when the view is built. getCandleGap returns it only in
     * close-line mode, where currentOffset equals minOffset.
     */
    private final float compactCandleGap = normalCandleGap / 2;

    /**
     * Upper bound applied inside setCandleWidth, so zooming in beyond 10dp per candle does not
     * widen candles any further.
     */
    private float maxCandleWidthPx = DensityUtil2.dp2px(getContext(), 10);
    /**
     * Base width that zoomScale multiplies in updateZoomLayout, zoomBy and scrollBy. It is taken
     * once from the 5dp default and no code in this class assigns it again.
     */
    private float originCandleWidth = candleWidth;
    /**
     * Titles of the lower sections in section order; only the first multiAuxNum entries are drawn.
     * The titles are also the switch keys in drawIndicators, getIndicatorValues and priceAtY, so
     * they must match those literals exactly.
     */
    private ArrayList<String> bottomIndicators = new ArrayList<>(Arrays.asList("成交量", "MACD", "KDJ", "RSI"));
    /**
     * Overlay drawn on the price area. Only "MA" and "BOLL" draw anything, and
     * RangeUtil.klineRange also receives this title when sizing the price range.
     */
    private String topIndicator = "MA";
    /**
     * Stored and returned only; no drawing code in this class reads it.
     */
    private String klineType = "before";

    /**
     * startIndex and endIndex bound a half-open window into allData: prepareVisibleData copies
     * positions startIndex up to endIndex - 1. An endIndex of 0 means no window yet and makes
     * clampVisibleRange snap to the newest candles.
     */
    private int startIndex = 0;
    private int endIndex = 0;

    /**
     * Number of candles drawn in the last price pass. The split-time builders iterate exactly this
     * many visibleData entries, and findIndexAt clamps its result to it.
     */
    public int showCount = 0;
    private float offsetCenter = 0;
    /**
     * currentOffset moves within offsetCenter plus or minus offsetRange, that is -6 to 6. At -6
     * (minOffset) the price area becomes a close line with compact gaps. Values up to -5 draw
     * every candle and bar as a thin filled line.
     */
    private float offsetRange = 6;
    private float minOffset = offsetCenter - offsetRange;
    private float maxOffset = offsetCenter + offsetRange;
    /**
     * Follows zoomScale as round((zoomScale - 1) * 6). For zoomScale 0.5 it is -3, for 1 it is 0,
     * and for 2 it is 6.
     */
    private float currentOffset = offsetCenter;
    /**
     * Highest and lowest visible prices, with their list position and pixel location. Both are
     * rebuilt in each price pass and then read by drawExtremeLabels.
     */
    private ExtremeMarker maxMarker = new ExtremeMarker();
    private ExtremeMarker minMarker = new ExtremeMarker();

    /**
     * All candles from setData, held in a new list built from the passed one; the KlineData items
     * themselves are shared. prepareVisibleData caches exit-right lists on these items.
     */
    private List<KlineData> allData = new ArrayList<>();

    /**
     * Candles of the current window, cleared and refilled by prepareVisibleData on each draw. All
     * drawing, label and lookup code indexes into this list rather than allData, so indexes from
     * findIndexAt refer to it.
     */
    private List<KlineData> visibleData = new ArrayList<>();

    /**
     * When true, getMultiAuxNum reads the saved section count from AlgorithmSettings. When false,
     * it reports a single lower section.
     */
    public boolean isSmall = true;


    private int textColor;
    private int qkLineColor;
    private int accentColor;

    /**
     * Colors are resolved once here, from themeAttributes at positions 8 and 10 and from a fixed
     * color resource. textColor and qkLineColor are not assigned anywhere else, so they keep the
     * values read at construction.
     */
    public KlineChartView(Context context) {
        super(context);
        // Set before any drawing, so every frame of this view renders through a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        textColor = getResources().getColor(themeAttributes.getResourceId(8, 0));
        qkLineColor = getResources().getColor(themeAttributes.getResourceId(10, 0));
        accentColor = getResources().getColor(R.color.primary_blue);
    }

    /**
     * Call order matters. The zoom sync must come before prepareVisibleData so the window uses the
     * current candle count. The price pass must come before drawIndicators and drawExtremeLabels,
     * because it sets minPrice, priceScale and the marker pixels they read. Nothing is drawn until
     * setKlineSetting has been called.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (klineSetting == null) {
            return;
        }
        updateLayout();
        updateZoomLayout();
        drawChart(canvas);
        prepareVisibleData();
        // Close-line mode needs exact equality with minOffset, so only step -6 draws a line. Step
        // -5 still draws candles, though as thin filled strokes.
        if (currentOffset == minOffset) {
            drawCloseLine(canvas);
        } else {
            drawCandles(canvas);
        }
        drawIndicators(canvas);
        drawExtremeLabels(canvas);
        // Runs after all sections are painted, when visibleData and the markers match this frame's
        // window.
        if (listener != null) {
            listener.onIndicatorUpdate();
        }
    }

    /**
     * Derives currentOffset and candleWidth from the static zoomScale on every draw, so a zoom
     * changed through zoomBy or by another instance takes effect here. Example: zoomScale 0.5 with
     * a 10px original width gives offset -3 and a requested width of 5px. setCandleWidth then
     * stretches that width so whole slots fill the chart.
     */
    private void updateZoomLayout() {
        currentOffset = Math.round((zoomScale - 1) * offsetRange);
        currentOffset = currentOffset < minOffset ? minOffset : currentOffset;
        currentOffset = currentOffset > maxOffset ? maxOffset : currentOffset;
        candleWidth = getOriginCandleWidth() * zoomScale;
        // The 1px floor keeps the width positive when zoomScale is 0, where the product would be
        // 0.
        candleWidth = candleWidth < 1 ? 1 : candleWidth;
        setCandleWidth(candleWidth);
    }

    @Override
    public int getMultiAuxNum() {
        if (isSmall) {
            return AlgorithmSettings.getInstance().loadMultiAuxNum(getContext());
        }
        return 1;
    }

    public void setIsSmall(boolean isSmall) {
        this.isSmall = isSmall;
    }

    /**
     * Rebuilds visibleData from the window and attaches exit-right events to candles that have
     * none yet. With no data or no stock it returns before clearing, so visibleData keeps the
     * previous window's candles.
     */
    private void prepareVisibleData() {
        if (allData == null || allData.size() == 0 || stock == null) {
            return;
        }

        // Recomputes visibleCandleCount first, because clampVisibleRange uses it when the window
        // has not been set.
        setCandleWidth(candleWidth);
        clampVisibleRange();
        visibleData.clear();

        // Null entries in allData are skipped, so visibleData can be shorter than endIndex -
        // startIndex. Positions in visibleData then no longer line up with allData offsets.
        for (int i = startIndex; i < endIndex; i++) {
            if (i >= allData.size()) {
                break;
            }
            KlineData item = allData.get(i);
            if (item != null) {
                // Only non-minute periods get exit-right markers. While an event list is set, each
                // candle is searched once; afterwards it keeps its list, even an empty one.
                if (!isMinutePeriod(getPeriod()) && item.exitRights == null) {
                    // The first candle in allData uses 0 as its lower bound, so it collects every
                    // event up to its own timestamp.
                    long before = i > 0 ? allData.get(i - 1).timestamp : 0;
                    long after = item.timestamp;
                    item.exitRights = getExitRightsBetween(before, after);
                }
                visibleData.add(item);
            }
        }
        // When the qkEnable setting is on, AlgorithmSettings recalculates over the same range,
        // using startIndex and endIndex as allData positions.
        if (klineSetting != null && klineSetting.qkEnable) {
            AlgorithmSettings.getInstance().recalculate(startIndex, endIndex);
        }

    }

    /**
     * The top overlay is skipped in close-line mode. Lower sections are drawn in list order, with
     * section i placed at position i of sectionBottoms; a title not listed here leaves its section
     * blank.
     */
    private void drawIndicators(Canvas canvas) {
        if (currentOffset != minOffset) {
            switch (topIndicator) {
                case "MA":
                    drawMaLines(canvas);
                    break;
                case "BOLL":
                    drawBollLines(canvas);
                    break;
                default:
                    break;
            }
        }

        // Bounded by both multiAuxNum and the list size, so a short title list is never read past
        // its end.
        for (int i = 0; i < multiAuxNum && i < bottomIndicators.size(); i++) {
            String indicator = bottomIndicators.get(i);
            switch (indicator) {
                case "成交量":
                    drawVolumeBars(canvas, i);
                    break;
                case "成交额":
                    drawAmountBars(canvas, i);
                    break;
                case "MACD":
                    drawMacd(canvas, i);
                    break;
                case "KDJ":
                    drawKdj(canvas, i);
                    break;
                case "RSI":
                    drawRsi(canvas, i);
                    break;
                case "WR":
                    drawWr(canvas, i);
                    break;
                case "BIAS":
                    drawBias(canvas, i);
                    break;
                case "CCI":
                    drawCci(canvas, i);
                    break;
                case "PSY":
                    drawPsy(canvas, i);
                    break;
                case "PE":
                case "PS":
                case "PB":
                case "PCF":
                case "总市值":
                case "陆股通持股":
                case "港股通持股":
                case "两融差额":
                    drawValuation(canvas, i, indicator);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds up to seven moving-average paths over the visible candles and strokes each one whose
     * switch is on in the MA settings. A candle with a null average adds no point, so the path
     * joins its neighbours across the gap.
     */
    private void drawMaLines(Canvas canvas) {
        if (visibleData == null || visibleData.size() == 0) {
            return;
        }

        // The MA bean supplies the seven on-off switches. Both point collection and the final
        // strokes check them, so a switched-off average is neither built nor drawn.
        AlgorithmDetailBean.MaBean maBean = AlgorithmSettings.getInstance().getMaBean2();
        Path ma1 = new Path();
        Path ma2 = new Path();
        Path ma3 = new Path();
        Path ma4 = new Path();
        Path ma5 = new Path();
        Path ma6 = new Path();
        Path ma7 = new Path();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);

        int cnt = visibleData.size();
        // When the window starts at the first candle, points run left to right from the chart
        // start. Otherwise they run from the last candle leftwards from the view's right edge, the
        // same placement drawCandles uses.
        boolean isRight = startIndex == 0;
        int i = isRight ? 0 : cnt - 1;

        float x = candleWidth / 2 + 1 + getChartStartX();
        // The right-edge cursor starts half a candle plus 1px in from the full view width, not
        // from the chart width.
        float xReverse = getWidth() - candleWidth / 2 - 1;

        while (i >= 0 && i < cnt) {
            KlineData data = visibleData.get(i);
            float startX = isRight ? x : xReverse;
            if (maBean.getMa1().getOnOff() == 1 && data.ma1 != null) {
                // Same price-to-y mapping as the candles. With topChartHeight 234, minPrice 9.83
                // and priceScale 100, an average of 11 lands at y 117.
                float startY1 = (float) (topChartHeight - (data.ma1 - minPrice) * priceScale);
                addPathPoint(ma1, startX, startY1, !ma1.isEmpty());
            }
            if (maBean.getMa2().getOnOff() == 1 && data.ma2 != null) {
                float startY2 = (float) (topChartHeight - (data.ma2 - minPrice) * priceScale);
                addPathPoint(ma2, startX, startY2, !ma2.isEmpty());
            }
            if (maBean.getMa3().getOnOff() == 1 && data.ma3 != null) {
                float startY3 = (float) (topChartHeight - (data.ma3 - minPrice) * priceScale);
                addPathPoint(ma3, startX, startY3, !ma3.isEmpty());
            }
            if (maBean.getMa4().getOnOff() == 1 && data.ma4 != null) {
                float startY4 = (float) (topChartHeight - (data.ma4 - minPrice) * priceScale);
                addPathPoint(ma4, startX, startY4, !ma4.isEmpty());
            }
            if (maBean.getMa5().getOnOff() == 1 && data.ma5 != null) {
                float startY5 = (float) (topChartHeight - (data.ma5 - minPrice) * priceScale);
                addPathPoint(ma5, startX, startY5, !ma5.isEmpty());
            }
            if (maBean.getMa6().getOnOff() == 1 && data.ma6 != null) {
                float startY6 = (float) (topChartHeight - (data.ma6 - minPrice) * priceScale);
                addPathPoint(ma6, startX, startY6, !ma6.isEmpty());
            }
            if (maBean.getMa7().getOnOff() == 1 && data.ma7 != null) {
                float startY7 = (float) (topChartHeight - (data.ma7 - minPrice) * priceScale);
                addPathPoint(ma7, startX, startY7, !ma7.isEmpty());
            }

            // Both cursors step one slot per candle whichever direction is used, so the nth candle
            // visited sits n slots from its starting edge.
            x += getCandleGap() + candleWidth;
            xReverse -= getCandleGap() + candleWidth;
            if (isRight) {
                i++;
            } else {
                i--;
            }
        }

        int ma1Color = getResources().getColor(R.color.chart_ma1_color);
        int ma2Color = getResources().getColor(R.color.chart_ma2_color);
        int ma3Color = getResources().getColor(R.color.chart_ma3_color);
        int ma4Color = getResources().getColor(R.color.chart_ma4_color);
        int ma5Color = getResources().getColor(R.color.chart_ma5_color);
        int ma6Color = getResources().getColor(R.color.chart_ma6_color);
        int ma7Color = getResources().getColor(R.color.chart_ma7_color);
        if (maBean.getMa1().getOnOff() == 1) {
            paint.setColor(ma1Color);
            canvas.drawPath(ma1, paint);
        }

        if (maBean.getMa2().getOnOff() == 1) {
            paint.setColor(ma2Color);
            canvas.drawPath(ma2, paint);
        }

        if (maBean.getMa3().getOnOff() == 1) {
            paint.setColor(ma3Color);
            canvas.drawPath(ma3, paint);
        }

        if (maBean.getMa4().getOnOff() == 1) {
            paint.setColor(ma4Color);
            canvas.drawPath(ma4, paint);
        }

        if (maBean.getMa5().getOnOff() == 1) {
            paint.setColor(ma5Color);
            canvas.drawPath(ma5, paint);
        }

        if (maBean.getMa6().getOnOff() == 1) {
            paint.setColor(ma6Color);
            canvas.drawPath(ma6, paint);
        }

        if (maBean.getMa7().getOnOff() == 1) {
            paint.setColor(ma7Color);
            canvas.drawPath(ma7, paint);
        }
    }

    /**
     * Plots the upper, middle and lower bands from ub, md and lb in the first three MA colors.
     * Placement follows drawMaLines: left edge only when the window starts at index 0. A null band
     * value is bridged by its path.
     */
    private void drawBollLines(Canvas canvas) {
        if (visibleData == null || visibleData.size() == 0) {
            return;
        }

        Path mbUpline = new Path();
        Path middleLine = new Path();
        Path mbLowerLine = new Path();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);

        int cnt = visibleData.size();
        boolean isRight = startIndex == 0;
        int i = isRight ? 0 : cnt - 1;

        float x = candleWidth / 2 + 1 + getChartStartX();
        float xReverse = getWidth() - candleWidth / 2 - 1;

        while (i >= 0 && i < cnt) {

            KlineData data = visibleData.get(i);

            float startX = isRight ? x : xReverse;
            if (data.ub != null) {
                float startY = (float) (topChartHeight - (data.ub - minPrice) * priceScale);
                addPathPoint(mbUpline, startX, startY, !mbUpline.isEmpty());
            }

            if (data.md != null) {
                float startY = (float) (topChartHeight - (data.md - minPrice) * priceScale);
                addPathPoint(middleLine, startX, startY, !middleLine.isEmpty());
            }

            if (data.lb != null) {
                float startY = (float) (topChartHeight - (data.lb - minPrice) * priceScale);
                addPathPoint(mbLowerLine, startX, startY, !mbLowerLine.isEmpty());
            }


            x += getCandleGap() + candleWidth;
            xReverse -= getCandleGap() + candleWidth;
            if (isRight) {
                i++;
            } else {
                i--;
            }
        }

        int mbUplineColor = getResources().getColor(R.color.chart_ma1_color);
        int middleColor = getResources().getColor(R.color.chart_ma2_color);
        int mbLowColor = getResources().getColor(R.color.chart_ma3_color);
        paint.setColor(mbUplineColor);
        canvas.drawPath(mbUpline, paint);
        paint.setColor(middleColor);
        canvas.drawPath(middleLine, paint);
        paint.setColor(mbLowColor);
        canvas.drawPath(mbLowerLine, paint);

    }

    /**
     * Marks the highest and lowest visible prices with a 12dp tick, a 1dp dot and the formatted
     * price. A marker still at index -1, as after clearData, is not drawn.
     */
    private void drawExtremeLabels(Canvas canvas) {
        float middleScreen = getWidth() / 2;
        Paint textPaint = new Paint();
        FontUtil.applyToPaint(textPaint);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dpToPx(10));

        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        if (maxMarker.index >= 0) {
            float startX, textX, endX, circleX;
            // A marker right of the view's middle puts its tick and right-aligned text to its
            // left, so the label grows back into the chart rather than past the right edge.
            if (maxMarker.x > middleScreen) {
                startX = maxMarker.x - dpToPx(1);
                endX = startX - dpToPx(12);
                circleX = endX - dpToPx(1);
                textX = endX - dpToPx(5);
                textPaint.setTextAlign(Paint.Align.RIGHT);

            } else {
                startX = maxMarker.x + dpToPx(1);
                endX = dpToPx(12) + startX;
                circleX = dpToPx(1) + endX;
                textX = dpToPx(5) + endX;
                textPaint.setTextAlign(Paint.Align.LEFT);
            }
            // The max label sits 4dp above the marker's y and the min label 4dp below it, keeping
            // both clear of the candle tip.
            float endY = maxMarker.y - dpToPx(4);

            canvas.drawLine(startX, endY, endX, endY, paint);
            canvas.drawCircle(circleX, endY, dpToPx(1), paint);

            // Subtracting half of ascent plus descent centers the text on the tick. Ascent is
            // negative, so ascent -10 and descent 3 put the baseline 3.5px below the tick.
            float textY = endY - (textPaint.descent() + textPaint.ascent()) / 2;
            String maxPrice = DensityUtil2.formatPrice(stock.getTickSize(), maxMarker.price);
            canvas.drawText(maxPrice, textX, textY, textPaint);
        }
        if (minMarker.index >= 0) {
            float startX, textX, endX, circleX;
            if (minMarker.x > middleScreen) {
                startX = minMarker.x - dpToPx(1);
                endX = startX - dpToPx(12);
                circleX = endX - dpToPx(1);
                textX = endX - dpToPx(5);
                textPaint.setTextAlign(Paint.Align.RIGHT);

            } else {
                startX = minMarker.x + dpToPx(1);
                endX = dpToPx(12) + startX;
                circleX = dpToPx(1) + endX;
                textX = dpToPx(5) + endX;
                textPaint.setTextAlign(Paint.Align.LEFT);
            }
            float endY = minMarker.y + dpToPx(4);

            canvas.drawLine(startX, endY, endX, endY, paint);
            canvas.drawCircle(circleX, endY, dpToPx(1), paint);

            float textY = endY - (textPaint.descent() + textPaint.ascent()) / 2;
            String minPriceText = DensityUtil2.formatPrice(stock.getTickSize(), minMarker.price);
            canvas.drawText(minPriceText, textX, textY, textPaint);
        }
    }

    /**
     * Finds the highest high and lowest low in visibleData. price starts at 0, so the == 0 test
     * lets the first candle set the min. Ties go to the later candle because the tests use >= and
     * <=.
     */
    private void updateExtremesByHighLow() {
        minMarker = new ExtremeMarker();
        maxMarker = new ExtremeMarker();
        for (int i = 0; i < visibleData.size(); i++) {
            KlineData item = visibleData.get(i);
            if (item.high >= maxMarker.price) {
                maxMarker.index = i;
                maxMarker.price = item.high;
            }
            if (item.low <= minMarker.price || minMarker.price == 0) {
                minMarker.index = i;
                minMarker.price = item.low;
            }
        }
    }

    /**
     * Same scan on closes, used by the close-line mode.
     */
    private void updateExtremesByClose() {
        minMarker = new ExtremeMarker();
        maxMarker = new ExtremeMarker();
        for (int i = 0; i < visibleData.size(); i++) {
            KlineData item = visibleData.get(i);
            if (item.close >= maxMarker.price) {
                maxMarker.index = i;
                maxMarker.price = item.close;
            }
            if (item.close <= minMarker.price || minMarker.price == 0) {
                minMarker.index = i;
                minMarker.price = item.close;
            }
        }
    }

    /**
     * Readout for the rightmost visible candle, or null when nothing is visible.
     */
    @Override
    public ArrayList<CharSequence> getLatestIndicator() {
        if (visibleData == null || visibleData.size() == 0) {
            return null;
        }
        int index = visibleData.size() - 1;
        return getIndicatorValues(index, false);
    }

    /**
     * Builds one colored text per shown lower section, in section order, for the candle at index
     * in visibleData; showTime is not read. It returns null for an out-of-range index. A title
     * without a builder adds no entry, so the list can be shorter than the section count.
     */
    @Override
    public ArrayList<CharSequence> getIndicatorValues(int index, Boolean showTime) {
        if (isIndexOutOfRange(visibleData, index)) {
            return null;
        }

        KlineData data = visibleData.get(index);
        ArrayList<CharSequence> infos = new ArrayList<>();

        for (int i = 0; i < multiAuxNum && i < bottomIndicators.size(); i++) {
            String indicator = bottomIndicators.get(i);
            switch (indicator) {
                case "成交量":
                    infos.add(buildVolumeLabel(data));
                    break;
                case "成交额":
                    infos.add(buildAmountLabel(data));
                    break;
                case "MACD":
                    infos.add(buildMacdLabel(data));
                    break;
                case "KDJ":
                    infos.add(buildKdjLabel(data));
                    break;
                case "RSI":
                    infos.add(buildRsiLabel(data));
                    break;
                case "WR":
                    infos.add(buildWrLabel(data));
                    break;
                case "BIAS":
                    infos.add(buildBiasLabel(data));
                    break;
                case "CCI":
                    infos.add(buildCciLabel(data));
                    break;
                case "PSY":
                    infos.add(buildPsyLabel(data));
                    break;
                case "PE":
                    infos.add(buildPeLabel(data));
                    break;
                case "PB":
                    infos.add(buildPbLabel(data));
                    break;
                case "PS":
                    infos.add(buildPsLabel(data));
                    break;
                case "PCF":
                    infos.add(buildPcfLabel(data));
                    break;
                case "总市值":
                    infos.add(buildMarketCapLabel(data));
                    break;
                case "陆股通持股":
                    infos.add(buildHoldAShareLabel(data, bottomIndicators.get(i)));
                    break;
                case "港股通持股":
                    infos.add(buildHoldHkLabel(data, bottomIndicators.get(i)));
                    break;
                case "两融差额":
                    infos.add(buildBalanceLabel(data, bottomIndicators.get(i)));
                    break;
                default:
                    break;
            }
        }

        return infos;
    }

    /**
     * Volume with its unit, followed by up to two moving-average parts. isFirst is passed through
     * so only the first enabled average carries the MA prefix; with periods 5 and 10 both on, the
     * text reads "MA5:…" then "10:…".
     */
    private CharSequence buildVolumeLabel(KlineData data) {
        SpannableStringBuilder volumeBuilder = new SpannableStringBuilder();
        volumeBuilder.append(DensityUtil2.formatVolume(stock, data.volume) + DensityUtil2.getVolumeUnit(stock.getType()) + " ");
        AlgorithmDetailBean.VolumeBean volumeBean = AlgorithmSettings.getInstance().getVolumeBean2();

        boolean isFirst = true;
        isFirst = appendMaVolumeText(volumeBean.getV1(), isFirst, data.mavol1, R.color.chart_ma1_color, volumeBuilder);
        appendMaVolumeText(volumeBean.getV2(), isFirst, data.mavol2, R.color.chart_ma2_color, volumeBuilder);

        return volumeBuilder.subSequence(0, volumeBuilder.length());
    }

    /**
     * Appends one colored average part when its switch is on and returns the updated isFirst. A
     * null average shows "--".
     */
    private boolean appendMaVolumeText(AlgorithmDetailBean.ADIBean bean, boolean isFirst, Double mavol1, int color, SpannableStringBuilder volumeBuilder) {
        if (bean.getOnOff() == 1) {
            String pattern = (isFirst ? "MA" : "") + "{0}:{1}  ";
            Object value = mavol1 == null ? "--" :
                    DensityUtil2.formatVolume(stock, mavol1) + DensityUtil2.getVolumeUnit(stock.getType());
            String maVolume = DensityUtil2.format(pattern, new Object[]{bean.getValue(), value});
            SpannableString coloredMa = new SpannableString(maVolume);
            coloredMa.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 0, coloredMa.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            volumeBuilder.append(coloredMa);
            isFirst = false;
        }
        return isFirst;
    }

    /**
     * Amount counterpart of buildVolumeLabel, using formatAmount with no unit suffix.
     */
    private CharSequence buildAmountLabel(KlineData data) {
        SpannableStringBuilder amountBuilder = new SpannableStringBuilder();
        amountBuilder.append(DensityUtil2.formatAmount(data.amount) + " ");
        AlgorithmDetailBean.AmountBean amountBean = AlgorithmSettings.getInstance().getAmountBean2();

        boolean isFirst = true;
        isFirst = appendMaAmountText(amountBean.getA1(), isFirst, data.maAmount1, R.color.chart_ma1_color, amountBuilder);
        appendMaAmountText(amountBean.getA2(), isFirst, data.maAmount2, R.color.chart_ma2_color, amountBuilder);

        return amountBuilder.subSequence(0, amountBuilder.length());
    }

    private boolean appendMaAmountText(AlgorithmDetailBean.ADIBean amountBean, boolean isFirst, Double maAmount1, int colorResId, SpannableStringBuilder amountBuilder) {
        if (amountBean.getOnOff() == 1) {
            String pattern = (isFirst ? "MA" : "") + "{0}:{1}  ";
            Object value = maAmount1 == null ? "--" : DensityUtil2.formatAmount(maAmount1);
            String maText = DensityUtil2.format(pattern, new Object[]{amountBean.getValue(), value});
            SpannableString coloredText = new SpannableString(maText);
            coloredText.setSpan(new ForegroundColorSpan(getResources().getColor(colorResId)), 0, coloredText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            amountBuilder.append(coloredText);
            isFirst = false;
        }
        return isFirst;
    }

    /**
     * DIF and DEA use fixed colors, while the MACD part takes getChangeColor of its value. A null
     * MACD value is colored as if it were zero.
     */
    private CharSequence buildMacdLabel(KlineData data) {
        SpannableStringBuilder macdBuilder = new SpannableStringBuilder();
        macdBuilder.append(AlgorithmSettings.getInstance().getMacdBean2().getSettingString() + " ");

        macdBuilder.append(createColoredText(DensityUtil2.format("DIF:{0} ", new Object[]{DensityUtil2.formatValue(data.dif)}), R.color.chart_ma1_color));
        macdBuilder.append(createColoredText(DensityUtil2.format("DEA:{0} ", new Object[]{DensityUtil2.formatValue(data.dea)}), R.color.chart_ma2_color));

        String macdValue = DensityUtil2.format("MACD:{0}", new Object[]{DensityUtil2.formatValue(data.macd)});
        SpannableString macdText = new SpannableString(macdValue);
        double macd = data.macd != null ? data.macd : 0.0;
        macdText.setSpan(new ForegroundColorSpan(getChangeColor(macd)), 0, macdText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        macdBuilder.append(macdText);

        return macdBuilder.subSequence(0, macdBuilder.length());
    }

    /**
     * K, D and J in the first three MA colors after the KDJ settings summary, the same colors
     * drawKdj strokes.
     */
    private CharSequence buildKdjLabel(KlineData data) {
        SpannableStringBuilder kdjBuilder = new SpannableStringBuilder();
        kdjBuilder.append(AlgorithmSettings.getInstance().getKdjBean2().getSettingString() + " ");

        kdjBuilder.append(createColoredText(DensityUtil2.format("K:{0} ", new Object[]{DensityUtil2.formatValue(data.kdjk)}), R.color.chart_ma1_color));
        kdjBuilder.append(createColoredText(DensityUtil2.format("D:{0} ", new Object[]{DensityUtil2.formatValue(data.kdjd)}), R.color.chart_ma2_color));
        kdjBuilder.append(createColoredText(DensityUtil2.format("J:{0} ", new Object[]{DensityUtil2.formatValue(data.kdjj)}), R.color.chart_ma3_color));

        return kdjBuilder.subSequence(0, kdjBuilder.length());
    }

    /**
     * The second part shows rsi3 against the getRsil period and the third shows rsi2 against
     * getRsim. drawRsi uses the same pairing, so each label color matches its line.
     */
    private CharSequence buildRsiLabel(KlineData data) {
        SpannableStringBuilder rsiBuilder = new SpannableStringBuilder();
        rsiBuilder.append(AlgorithmSettings.getInstance().getRsiBean2().getSettingString() + " ");

        AlgorithmDetailBean.RsiBean rsiBean = AlgorithmSettings.getInstance().getRsiBean2();
        rsiBuilder.append(createColoredText(DensityUtil2.format("RSI{0}:{1} ", new Object[]{rsiBean.getRsis().getValue(), DensityUtil2.formatValue(data.rsi1)}), R.color.chart_ma1_color));
        rsiBuilder.append(createColoredText(DensityUtil2.format("RSI{0}:{1} ", new Object[]{rsiBean.getRsil().getValue(), DensityUtil2.formatValue(data.rsi3)}), R.color.chart_ma2_color));
        rsiBuilder.append(createColoredText(DensityUtil2.format("RSI{0}:{1} ", new Object[]{rsiBean.getRsim().getValue(), DensityUtil2.formatValue(data.rsi2)}), R.color.chart_ma3_color));

        return rsiBuilder.subSequence(0, rsiBuilder.length());
    }

    /**
     * wr6 pairs with the getWrs period and wr10 with getWrl, in the first two MA colors as drawWr
     * uses.
     */
    private CharSequence buildWrLabel(KlineData data) {
        SpannableStringBuilder wrBuilder = new SpannableStringBuilder();
        wrBuilder.append(AlgorithmSettings.getInstance().getWrBean2().getSettingString() + " ");

        AlgorithmDetailBean.WrBean wrBean = AlgorithmSettings.getInstance().getWrBean2();
        wrBuilder.append(createColoredText(DensityUtil2.format("WR{0}:{1} ", new Object[]{wrBean.getWrs().getValue(), DensityUtil2.formatValue(data.wr6)}), R.color.chart_ma1_color));
        wrBuilder.append(createColoredText(DensityUtil2.format("WR{0}:{1} ", new Object[]{wrBean.getWrl().getValue(), DensityUtil2.formatValue(data.wr10)}), R.color.chart_ma2_color));

        return wrBuilder.subSequence(0, wrBuilder.length());
    }

    private CharSequence buildBiasLabel(KlineData data) {
        SpannableStringBuilder biasBuilder = new SpannableStringBuilder();
        biasBuilder.append(AlgorithmSettings.getInstance().getBiasBean2().getSettingString() + " ");

        AlgorithmDetailBean.BiasBean biasBean = AlgorithmSettings.getInstance().getBiasBean2();
        biasBuilder.append(createColoredText(DensityUtil2.format("BIAS{0}:{1} ", new Object[]{biasBean.getB1().getValue(), DensityUtil2.formatValue(data.bias1)}), R.color.chart_ma1_color));
        biasBuilder.append(createColoredText(DensityUtil2.format("BIAS{0}:{1} ", new Object[]{biasBean.getB2().getValue(), DensityUtil2.formatValue(data.bias2)}), R.color.chart_ma2_color));
        biasBuilder.append(createColoredText(DensityUtil2.format("BIAS{0}:{1} ", new Object[]{biasBean.getB3().getValue(), DensityUtil2.formatValue(data.bias3)}), R.color.chart_ma3_color));

        return biasBuilder.subSequence(0, biasBuilder.length());
    }

    private CharSequence buildCciLabel(KlineData data) {
        SpannableStringBuilder cciBuilder = new SpannableStringBuilder();
        cciBuilder.append(AlgorithmSettings.getInstance().getCciBean2().getSettingString() + " ");

        cciBuilder.append(createColoredText(DensityUtil2.format("{0} ", new Object[]{DensityUtil2.formatValue(data.cci)}), R.color.chart_ma2_color));

        return cciBuilder.subSequence(0, cciBuilder.length());
    }

    /**
     * The PE, PB, PS and PCF builders print only the value, in the second MA color, with no title.
     */
    private CharSequence buildPeLabel(KlineData data) {
        SpannableStringBuilder peBuilder = new SpannableStringBuilder();

        peBuilder.append(createColoredText(DensityUtil2.format("{0} ", new Object[]{DensityUtil2.formatValue(data.pe)}), R.color.chart_ma2_color));

        return peBuilder.subSequence(0, peBuilder.length());
    }

    private CharSequence buildPbLabel(KlineData data) {
        SpannableStringBuilder pbBuilder = new SpannableStringBuilder();

        pbBuilder.append(createColoredText(DensityUtil2.format("{0} ", new Object[]{DensityUtil2.formatValue(data.pb)}), R.color.chart_ma2_color));

        return pbBuilder.subSequence(0, pbBuilder.length());
    }

    private CharSequence buildPsLabel(KlineData data) {
        SpannableStringBuilder psBuilder = new SpannableStringBuilder();

        psBuilder.append(createColoredText(DensityUtil2.format("{0} ", new Object[]{DensityUtil2.formatValue(data.ps)}), R.color.chart_ma2_color));

        return psBuilder.subSequence(0, psBuilder.length());
    }

    private CharSequence buildPcfLabel(KlineData data) {
        SpannableStringBuilder pcfBuilder = new SpannableStringBuilder();

        pcfBuilder.append(createColoredText(DensityUtil2.format("{0} ", new Object[]{DensityUtil2.formatValue(data.pcf)}), R.color.chart_ma2_color));

        return pcfBuilder.subSequence(0, pcfBuilder.length());
    }

    /**
     * A null market capital shows "--"; other values go through formatLargeNumber.
     */
    private CharSequence buildMarketCapLabel(KlineData data) {
        SpannableStringBuilder capBuilder = new SpannableStringBuilder();

        Object value = data.market_capital == null ? "--" : DensityUtil2.formatLargeNumber(data.market_capital);
        capBuilder.append(createColoredText(DensityUtil2.format("{0} ", new Object[]{value}), R.color.chart_ma2_color));

        return capBuilder.subSequence(0, capBuilder.length());
    }

    /**
     * Special text applies only to the last candle of the window, matched by identity with allData
     * at endIndex - 1, and only when its ratio is null. It shows dashes when no visible candle has
     * a ratio, otherwise the fixed notice string in the theme color at position 11. Every other
     * case prints the ratio with a percent sign, then the holding volume.
     */
    private CharSequence buildHoldAShareLabel(KlineData data, String indicator) {
        SpannableStringBuilder holdBuilder = new SpannableStringBuilder();
        // The size test guards the allData lookup against an endIndex past the data. Minute
        // periods skip the special case entirely.
        if (!isMinutePeriod(getPeriod()) && allData != null && allData.size() >= endIndex && data == allData.get(endIndex - 1)) {
            Boolean empty = hasNoValuationData(visibleData, indicator);
            if (data.hold_ratio_cn == null) {
                if(empty){
                    holdBuilder.append(createColoredText("持股比例:--  ", R.color.chart_ma2_color));
                    holdBuilder.append("持股量:--");
                }
                else{
                    holdBuilder.append(createColoredText("最新数据下个交易日更新", getThemeResourceId(11)));
                }
                return  holdBuilder.subSequence(0, holdBuilder.length());
            }
        }
        holdBuilder.append(createColoredText(DensityUtil2.format("持股比例:{0}  ", new Object[]{DensityUtil2.formatValue(data.hold_ratio_cn) + "%"}), R.color.chart_ma2_color));
        holdBuilder.append(DensityUtil2.format("持股量:{0}", new Object[]{data.hold_volume_cn == null ? "--" : DensityUtil2.formatLargeNumber(data.hold_volume_cn)}));

        return holdBuilder.subSequence(0, holdBuilder.length());
    }

    /**
     * Same rules as the A-share builder, reading hold_ratio_hk and hold_volume_hk.
     */
    private CharSequence buildHoldHkLabel(KlineData data, String indicator) {
        SpannableStringBuilder holdBuilder = new SpannableStringBuilder();
        if (!isMinutePeriod(getPeriod()) && allData != null && allData.size() >= endIndex && data == allData.get(endIndex - 1)) {
            Boolean empty = hasNoValuationData(visibleData, indicator);
            if (data.hold_ratio_hk == null) {
                if(empty) {
                    holdBuilder.append(createColoredText("持股比例:--  ", R.color.chart_ma2_color));
                    holdBuilder.append("持股量:--");
                }else{
                    holdBuilder.append(createColoredText("最新数据下个交易日更新", getThemeResourceId(11)));
                }
                return  holdBuilder.subSequence(0, holdBuilder.length());
            }
        }
        holdBuilder.append(createColoredText(DensityUtil2.format("持股比例:{0}  ", new Object[]{DensityUtil2.formatValue(data.hold_ratio_hk) + "%"}), R.color.chart_ma2_color));
        holdBuilder.append(DensityUtil2.format("持股量:{0}", new Object[]{data.hold_volume_hk == null ? "--" : DensityUtil2.formatLargeNumber(data.hold_volume_hk)}));

        return holdBuilder.subSequence(0, holdBuilder.length());
    }

    /**
     * Three routes. In non-minute periods, a candle other than the window's last shows its balance
     * or "--". The last candle shows its balance, or, when that is null, "--" if the window has no
     * balance at all and the notice otherwise. Minute periods use the plain value-or-dash text.
     */
    private CharSequence buildBalanceLabel(KlineData data, String indicator) {
        SpannableStringBuilder balanceBuilder = new SpannableStringBuilder();
        if (!isMinutePeriod(getPeriod()) && allData != null && allData.size() >= endIndex && data != allData.get(endIndex - 1)) {
            String balanceText = data.balance == null ? "--" : DensityUtil2.formatLargeNumber(data.balance);
            balanceBuilder.append(createColoredText(balanceText, R.color.chart_ma2_color));
        }else {
            if ( !isMinutePeriod(getPeriod()) &&allData != null && allData.size() >= endIndex && data == allData.get(endIndex - 1)) {
                Boolean empty = hasNoValuationData(visibleData, indicator);
                if (data.balance == null) {
                    if(empty) {
                        balanceBuilder.append(createColoredText("--", R.color.chart_ma2_color));
                    }else{
                        balanceBuilder.append(createColoredText("最新数据下个交易日更新", getThemeResourceId(11)));
                    }
                } else {
                    balanceBuilder.append(createColoredText(DensityUtil2.formatLargeNumber(data.balance), R.color.chart_ma2_color));
                }
            } else {
                String balanceText = data.balance == null ? "--" : DensityUtil2.formatLargeNumber(data.balance);
                balanceBuilder.append(createColoredText(balanceText, R.color.chart_ma2_color));
            }
        }

        return balanceBuilder.subSequence(0, balanceBuilder.length());
    }

    /**
     * PSY in the second MA color and PSYMA in the first, the same colors drawPsy uses.
     */
    private CharSequence buildPsyLabel(KlineData data) {
        SpannableStringBuilder psyBuilder = new SpannableStringBuilder();
        psyBuilder.append(AlgorithmSettings.getInstance().getPsyBean2().getSettingString() + " ");

        psyBuilder.append(createColoredText(DensityUtil2.format("PSY:{0} ", new Object[]{DensityUtil2.formatValue(data.psy)}), R.color.chart_ma2_color));
        psyBuilder.append(createColoredText(DensityUtil2.format("PSYMA:{0} ", new Object[]{DensityUtil2.formatValue(data.psyma)}), R.color.chart_ma1_color));

        return psyBuilder.subSequence(0, psyBuilder.length());
    }

    /**
     * Wraps text in one foreground span covering its whole length. colorResId must be a color
     * resource id, because it goes through getResources().getColor.
     */
    private SpannableString createColoredText(String text, int colorResId) {
        SpannableString coloredString = new SpannableString(text);
        coloredString.setSpan(new ForegroundColorSpan(getResources().getColor(colorResId)), 0, coloredString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return coloredString;
    }


    /**
     * True for a null or empty list and for any index outside 0..size-1; with size 5, index 5 is
     * rejected and 4 accepted.
     */
    private boolean isIndexOutOfRange(List<?> candles, int index) {
        return candles == null ||
                candles.size() == 0 ||
                index < 0 ||
                index >= candles.size();
    }

    /**
     * Returns the live title list, so edits by the caller change what the next draw shows.
     */
    @Override
    public ArrayList<String> getIndicatorLabelTitle() {
        return bottomIndicators;
    }

    /**
     * invalidate only schedules onDraw, so window and zoom changes take effect in that pass.
     */
    public void redraw() {
        Log.w("TAG", "reDraw");
        invalidate();
    }

    /**
     * Collects month labels, with x measured from the chart start, for the first showCount visible
     * candles. Day charts label every month change, week charts every fourth and month, quarter or
     * year charts every twelfth; other periods get none. On a week chart, the 4th, 8th and 12th
     * changes are labeled.
     */
    public ArrayList<Pair<String, Float>> getSplitTimesListByMonth() {
        float startX = candleWidth / 2 + 1;
        int appearedMonthCount = 0;
        ArrayList<Pair<String, Float>> splitTimes = new ArrayList<>();
        // The first candle is compared against timestamp 0 rather than a real neighbour.
        long nextTimeStamp = 0;
        // showCount must not exceed visibleData's size; the price pass sets it to that size before
        // drawTimeAxis runs.
        for (int i = 0; i < showCount; i++) {
            KlineData data = visibleData.get(i);
            long timestamp = data.timestamp;
            if (!DensityUtil2.isSameMonth(stock.getTimeZone(), nextTimeStamp, timestamp)) {
                appearedMonthCount++;
                if (getPeriod().equals("day") ||
                        (getPeriod().equals("week") && appearedMonthCount % 4 == 0) ||
                        (isMonthlyOrLonger(getPeriod()) && appearedMonthCount % 12 == 0)
                ) {
                    String date = DensityUtil2.formatDate("yyyy-MM", stock.getTimeZone(), timestamp);
                    splitTimes.add(new Pair<>(date, startX));
                }
            }
            nextTimeStamp = timestamp;
            startX += getCandleGap() + candleWidth;
        }
        return splitTimes;
    }

    private boolean isMonthlyOrLonger(String period) {
        return "month".equals(period) || "quarter".equals(period) || "year".equals(period);
    }

    /**
     * The six minute period keys. Exit-right markers, the last-candle notices and the valuation
     * hints all branch on this test.
     */
    private boolean isMinutePeriod(String period) {
        return "1m".equals(period) || "5m".equals(period) || "15m".equals(period) || "30m".equals(period) ||
                "60m".equals(period) || "120m".equals(period);
    }

    /**
     * Labels every day change as MM-dd. drawTimeAxis uses it for the 15m to 120m periods.
     */
    public ArrayList<Pair<String, Float>> getSplitTimesListByDay() {
        float startX = candleWidth / 2 + 1;
        ArrayList<Pair<String, Float>> splitTimes = new ArrayList<>();
        long nextTimeStamp = 0;
        for (int i = 0; i < showCount; i++) {
            KlineData data = visibleData.get(i);
            long timestamp = data.timestamp;

            if (!DensityUtil2.isSameDay(stock.getTimeZone(), nextTimeStamp, timestamp)) {
                String date = DensityUtil2.formatDate("MM-dd", stock.getTimeZone(), timestamp);
                splitTimes.add(new Pair<>(date, startX));
            }
            nextTimeStamp = timestamp;
            startX += getCandleGap() + candleWidth;
        }

        return splitTimes;
    }

    /**
     * With minutes 15, used for 1m charts, it labels each candle whose getMinute value is a
     * multiple of 15, except those at 13:00 and 15:00, and shows the date at 9:30. With minutes
     * 60, used for 5m charts, only 9:35, 11:00 and 14:00 are labeled, with the date at 9:35. Other
     * values produce no labels.
     */
    public ArrayList<Pair<String, Float>> getSplitTimesListByMinute(int minutes) {
        float startX = candleWidth / 2 + 1;
        ArrayList<Pair<String, Float>> splitTimes = new ArrayList<>();
        for (int i = 0; i < showCount; i++) {
            KlineData data = visibleData.get(i);
            long timestamp = data.timestamp;
            int interval = DensityUtil2.getMinute(timestamp);
            if (minutes == 15) {
                if (interval % minutes == 0) {
                    if (!DensityUtil2.isAtTime(timestamp, 15, 0, stock.getTimeZone()) &&
                            !DensityUtil2.isAtTime(timestamp, 13, 0, stock.getTimeZone())) {
                        String pattern = "HH:mm";
                        if (DensityUtil2.isAtTime(timestamp, 9, 30, stock.getTimeZone())) {
                            pattern = "MM-dd";
                        }
                        String time = DensityUtil2.formatDate(pattern, stock.getTimeZone(), timestamp);
                        splitTimes.add(new Pair<>(time, startX));
                    }
                }
            } else if (minutes == 60 && (DensityUtil2.isAtTime(timestamp, 9, 35, stock.getTimeZone()) || DensityUtil2.isAtTime(timestamp, 11, 0, stock.getTimeZone()) ||
                    DensityUtil2.isAtTime(timestamp, 14, 0, stock.getTimeZone()))) {
                String pattern = "HH:mm";
                if (DensityUtil2.isAtTime(timestamp, 9, 35, stock.getTimeZone())) {
                    pattern = "MM-dd";
                }
                String time = DensityUtil2.formatDate(pattern, stock.getTimeZone(), timestamp);
                splitTimes.add(new Pair<>(time, startX));

            }
            startX += getCandleGap() + candleWidth;
        }


        return splitTimes;
    }


    /**
     * Draws the time labels and vertical split lines through the price area and each lower
     * section. step = ceil(count / 8) thins the split list to at most eight candidates: for 20
     * splits, step is 3 and entries 0, 3, …, 18 are tried. A candidate is drawn only if its left
     * edge clears the previous label's right edge.
     */
    public void drawTimeAxis(Canvas canvas) {
        Paint linePaint = getSplitLinePaint();
        Paint textPaint = createTextPaint(11f, Paint.Align.CENTER);
        FontUtil.applyToPaint(textPaint);

        ArrayList<Pair<String, Float>> list;
        switch (getPeriod()) {
            case "1m":
                list = getSplitTimesListByMinute(15);
                break;
            case "5m":
                list = getSplitTimesListByMinute(60);
                break;
            case "15m":
            case "30m":
            case "60m":
            case "120m":
                list = getSplitTimesListByDay();
                break;
            default:
                list = getSplitTimesListByMonth();
                break;
        }

        int cnt = list.size();
        int step = (int) Math.ceil(cnt / 8.0f);
        // The baseline sits in the middle of the bottom padding, pushed down by half of an 11dp
        // text height.
        float textY = chartBottomY + bottomPadding / 2.0f + DensityUtil.dip2px(getContext(), 11.0F) / 2;
        float lastTextEndX = -1;
        int i;
        for (i = 0; i < cnt; i += step) {
            Pair<String, Float> pair = list.get(i);
            String text = pair.first;
            float textStartX = pair.second + getChartStartX();
            float halfWidth = textPaint.measureText(text) / 2.0f;
            float left = textStartX - halfWidth;
            float right = textStartX + halfWidth;
            // The cnt == 1 branch only matters when a single label would start left of 0; it is
            // then left-aligned at its own x.
            if (left > lastTextEndX || cnt == 1) {
                if (left > lastTextEndX) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                } else if (cnt == 1) {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                }
                // A label overflowing the right edge is moved so that, with center alignment, its
                // right edge meets viewWidth.
                if (right > viewWidth) {
                    canvas.drawText(text, viewWidth - halfWidth, textY, textPaint);
                } else {
                    canvas.drawText(text, textStartX, textY, textPaint);
                }

                canvas.drawLine(textStartX, 0, textStartX, topChartHeight, linePaint);

                // Split lines go through each of the first getMultiAuxNum sections, so sectionTops
                // and sectionBottoms must hold at least that many entries.
                for (int j = 0; j < getMultiAuxNum(); j++) {
                    canvas.drawLine(textStartX, sectionTops.get(j), textStartX, sectionBottoms.get(j), linePaint);
                }
                lastTextEndX = right;
            }
        }

    }

    /**
     * Draws the close-price line of the most zoomed-out step. When all closes are equal, the
     * padding is 0.085 price units. Example: closes 10 to 12 give padding 0.17 and a range of 9.83
     * to 12.17; on a 234px area that is a scale of 100px per unit.
     */
    private void drawCloseLine(Canvas canvas) {
        if (allData == null || allData.size() == 0 || stock == null) {
            return;
        }

        float height = getTopChartHeight();
        int count = visibleData.size();
        // Set before drawTimeAxis, which iterates this many candles.
        showCount = count;

        // Extremes are chosen by close here, and the loop below records their pixel positions as
        // it draws.
        updateExtremesByClose();
        double[] ranges = RangeUtil.closeRange(visibleData);
        double trueHigh = ranges[0];

        double trueLow = ranges[1];


        double range = trueHigh - trueLow;
        // pad the price range by 8.5% above and below
        double padding = (range == 0 ? 1 : range) * 0.085f;
        double rangeHigh = trueHigh + padding;

        double rangeLow = trueLow - padding;

        minPrice = rangeLow;
        double totalPriceRange = rangeHigh - minPrice;

        // The axis and grid are drawn before the line, so the line paints over them.
        priceScale = (float) (height / totalPriceRange);

        drawTimeAxis(canvas);
        drawPriceGrid(rangeHigh, minPrice, priceScale, canvas);

        // Always runs left to right from the chart start, whatever startIndex is.
        float startX = candleWidth / 2 + 1 + getChartStartX();

        Path closeLinePath = new Path();

        Paint pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(2f);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(accentColor);

        for (int i = 0; i < count; i++) {
            KlineData data = visibleData.get(i);
            // A null close adds no point and no marker update for that candle, and the path
            // bridges across it.
            if (data.close != null) {
                float startY = (float) (height - (data.close - minPrice) * priceScale);
                addPathPoint(closeLinePath, startX, startY, !closeLinePath.isEmpty());
                if (i == maxMarker.index) {
                    maxMarker.y = startY;
                    maxMarker.x = startX;
                    maxMarker.price = data.close;
                }

                if (i == minMarker.index) {
                    minMarker.y = startY;
                    minMarker.x = startX;
                    minMarker.price = data.close;
                }
            }

            // A candle with exit-right events gets a 5px dot 10px above the bottom of the price
            // area, even when its close is null.
            if (data.exitRights != null && data.exitRights.size() > 0) {
                canvas.drawCircle(startX, height - 10, 5, paint);
            }
            startX += getCandleGap() + candleWidth;
        }
        pathPaint.setColor(getResources().getColor(R.color.chart_ma2_color));
        canvas.drawPath(closeLinePath, pathPaint);

        drawPriceLabels(rangeHigh, minPrice, priceScale, canvas);
    }

    /**
     * Draws OHLC candles and, when qkEnable is on, the QK bands of up to three candles. Scaling
     * matches the close line, but the range comes from RangeUtil.klineRange, which also receives
     * topIndicator.
     */
    private void drawCandles(Canvas canvas) {
        if (allData == null || allData.size() == 0 || stock == null) {
            return;
        }

        float height = getTopChartHeight();
        int count = visibleData.size();
        showCount = count;

        updateExtremesByHighLow();
        double[] ranges = RangeUtil.klineRange(visibleData, topIndicator);
        double trueHigh = ranges[0];

        double trueLow = ranges[1];


        double range = trueHigh - trueLow;
        // pad the price range by 8.5% above and below
        double padding = (range == 0 ? 1 : range) * 0.085f;
        double rangeHigh = trueHigh + padding;

        double rangeLow = trueLow - padding;

        minPrice = rangeLow;
        double totalPriceRange = rangeHigh - minPrice;

        priceScale = (float) (height / totalPriceRange);
        drawTimeAxis(canvas);
        drawPriceGrid(rangeHigh, minPrice, priceScale, canvas);


        Paint pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.STROKE);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(accentColor);

        Paint qkPaint = new Paint();
        qkPaint.setAntiAlias(true);
        qkPaint.setStyle(Paint.Style.STROKE);
        qkPaint.setColor(qkLineColor);

        // indexes of the last three candles that carry gap intervals
        ArrayList<Integer> qkIntervalIndex = new ArrayList<>();
        // The scan starts at the right end of visibleData, so the kept indexes are the highest
        // list positions that carry QKs.
        if (klineSetting.qkEnable) {
            for (int i = visibleData.size() - 1; i >= 0; i--) {
                KlineData data = visibleData.get(i);
                if (data.QKs != null && data.QKs.size() > 0) {
                    qkIntervalIndex.add(i);
                    if (qkIntervalIndex.size() >= 3) {
                        break;
                    }
                }
            }
        }
        float startX = candleWidth / 2 + 1 + getChartStartX();
        float startXReverse = getWidth() - candleWidth / 2 - 1;

        // Same placement rule as drawMaLines: left-aligned from the chart start only when the
        // window begins at index 0, otherwise placed leftwards from the right edge.
        boolean isRight = startIndex == 0;
        int i = isRight ? 0 : count - 1;
        while (i >= 0 && i < count) {

            KlineData data = visibleData.get(i);
            // prev is the list neighbour at i - 1 in both directions and serves only to color flat
            // candles.
            KlineData prev = i - 1 >= 0 ? visibleData.get(i - 1) : null;

            // Each price maps to y as height minus (price minus minPrice) times priceScale,
            // computed in double and then narrowed to float.
            double startYD = height - (data.open - minPrice) * priceScale;
            float startY = (float) startYD;

            double highYD = height - (data.high - minPrice) * priceScale;
            float highY = (float) highYD;

            double lowYD = height - (data.low - minPrice) * priceScale;
            float lowY = (float) lowYD;

            double closeYD = height - (data.close - minPrice) * priceScale;
            float closeY = (float) closeYD;


            // Only the open is clamped to the bottom of the area; high, low and close are not.
            if (startY > height) {
                startY = height;
            }

            // A flat candle takes its direction from the change against the previous close. With
            // no change at all, or on the first candle, it counts as +1. Open 10, close 10 and
            // previous close 9.5 give diff 0.5.
            double diff = data.close - data.open;

            if (diff == 0) {
                diff = prev != null ? data.close - prev.close : diff;
                diff = (diff == 0) ? 1 : diff;
            }

            float col0StartX = isRight ? startX : startXReverse;
            // With right-edge placement, once the cursor passes left of the chart start it stops
            // advancing, so every older candle is skipped as well.
            if (col0StartX < getChartStartX()) {
                if (isRight) {
                    i++;
                } else {
                    i--;
                }
                continue;
            }

            pathPaint.setColor(getChangeColor(diff));


            // A zero-height body gets 1px so the line or rectangle still shows.
            if (startY == closeY) {
                closeY = startY + 1;
            }

            // draw gap intervals
            if (qkIntervalIndex.contains(i) && data.QKs != null && data.QKs.size() > 0) {
                for (Interval interval : data.QKs) {
                    // Each band spans interval.start to interval.end in price. Its pixel height,
                    // floored at 1px, becomes the stroke width of a horizontal line from the
                    // candle to getRight(). The start y is pulled 1px inside the price area when
                    // it falls below it.
                    double qkYStartD = height - (interval.start - minPrice) * priceScale - 1;
                    float qkYstart = (float) qkYStartD;

                    if (qkYstart > topChartHeight) {
                        qkYstart = topChartHeight - 1;
                    }

                    double qkYEndD = height - (interval.end - minPrice) * priceScale;
                    float qkYEnd = (float) qkYEndD;

                    float qkIntervalY = (qkYstart - qkYEnd);
                    float middleY = (qkYstart + qkYEnd) / 2;
                    qkIntervalY = qkIntervalY < 1f ? 1f : qkIntervalY;
                    qkPaint.setStrokeWidth(qkIntervalY);
                    canvas.drawLine(col0StartX, middleY, getRight(), middleY, qkPaint);
                }
            }

            // A filled candle is a body stroke as wide as the candle, or 2px at offsets -5 and -6,
            // plus a 2px wick. A hollow one is a 2px outline, with wick segments only outside the
            // body.
            if (isFilledCandle(diff)) {
                pathPaint.setStrokeWidth(currentOffset <= minOffset + 1 ? 2f : candleWidth);
                canvas.drawLine(col0StartX, startY, col0StartX, closeY, pathPaint);
                pathPaint.setStrokeWidth(2f);
                canvas.drawLine(col0StartX, highY, col0StartX, lowY, pathPaint);

            } else {
                pathPaint.setStrokeWidth(2f);


                float up = Math.min(startY, closeY);
                float down = Math.max(startY, closeY);

                float left = col0StartX - candleWidth / 2;
                float right = col0StartX + candleWidth / 2;
                canvas.drawRect(left, up, right, down, pathPaint);

                if (highY < up) {
                    canvas.drawLine(col0StartX, highY, col0StartX, up, pathPaint);
                }

                if (lowY > down) {
                    canvas.drawLine(col0StartX, lowY, col0StartX, down, pathPaint);
                }
            }


            // Marker pixels are taken from the high for the max and the low for the min, in either
            // loop direction.
            if (i == maxMarker.index) {
                maxMarker.y = highY;
                maxMarker.x = col0StartX;
                maxMarker.price = data.high;
            }

            if (i == minMarker.index) {
                minMarker.y = lowY;
                minMarker.x = col0StartX;
                minMarker.price = data.low;
            }


            if (data.exitRights != null && data.exitRights.size() > 0) {
                canvas.drawCircle(col0StartX, height - 10, 5, paint);
            }

            startX += getCandleGap() + candleWidth;
            startXReverse -= getCandleGap() + candleWidth;
            if (isRight) {
                i++;
            } else {
                i--;
            }
        }

        // Price labels come last so their text sits above the candles.
        drawPriceLabels(rangeHigh, minPrice, priceScale, canvas);
    }

    /**
     * Fills when zoomed out to -5 or below, for zero or negative change, or when candleStyle is 1.
     * Otherwise, only candles with a positive change are hollow.
     */
    private boolean isFilledCandle(double diff) {
        return currentOffset <= minOffset + 1 || diff <= 0 || klineSetting.candleStyle == 1;
    }

    /**
     * Starts the path at its first point and extends it afterwards. A y of exactly 0 adds no
     * point.
     */
    private void addPathPoint(Path path, float startX, float startY, boolean hasPoint) {
        if (startY == 0) {
            return;
        }
        if (hasPoint) {
            path.lineTo(startX, startY);
        } else {
            path.moveTo(startX, startY);
        }
    }

    /**
     * Both helpers need klineSetting to be set.
     */
    public boolean isBottomIndicator(String title) {
        return klineSetting.getBottomIndicatorList().contains(title);
    }

    public boolean isTopIndicator(String title) {
        return klineSetting.getTopIndicatorList().contains(title);
    }

    /**
     * Draws volume bars for section index, scaled so the maximum from RangeUtil.mavolRange reaches
     * the section top. It adds up to two average lines and prints that maximum at top-left. Bars
     * share the candle fill rule, bars of 1px or less are not drawn, and bars always run left to
     * right from the chart start.
     */
    public void drawVolumeBars(Canvas canvas, int index) {
        int cnt = visibleData.size();
        AlgorithmDetailBean.VolumeBean volumeBean = AlgorithmSettings.getInstance().getVolumeBean2();
        double[] _ranges = RangeUtil.mavolRange(visibleData);

        double vol_max = _ranges[0];

        // Example: a 100px section and a maximum of 5000 give 0.02px per unit, so a volume of 2500
        // draws 50px tall.
        double ratio = (getBottomChartHeight() / vol_max);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);


        Path maVolume1Path = new Path();
        Path maVolume2Path = new Path();


        KlineData prev = null;
        float startX = candleWidth / 2 + 1 + getChartStartX();
        int i = 0;
        float height = sectionBottoms.get(index);

        Paint linePaint = getSplitLinePaint();
        // The half-height midline is drawn before the bars, so bars cover it.
        float v = height - getBottomChartHeight() / 2;
        canvas.drawLine(getChartStartX(), v, getChartWidth(), v, linePaint);
        float topY = height - getBottomChartHeight();
        while (i < cnt) {
            KlineData data = visibleData.get(i);
            double startYD = height - (data.volume) * ratio;
            float startY = (float) startYD;

            double diff = data.close - data.open;
            if (diff == 0) {
                diff = prev != null ? data.close - prev.close : diff;
                diff = (diff == 0) ? 1 : diff;
            }

            if (height - startY > 1) {
                paint.setColor(getChangeColor(diff));
                if (isFilledCandle(diff)) {
                    paint.setStrokeWidth(currentOffset <= minOffset + 1 ? 2f : candleWidth);
                    canvas.drawLine(startX, startY, startX, height - 1, paint);
                } else {
                    paint.setStrokeWidth(2f);


                    float up = startY;
                    float down = height - 1;

                    float left = startX - candleWidth / 2;
                    float right = startX + candleWidth / 2;

                    canvas.drawRect(left, up, right, down, paint);
                }
            }

            if (volumeBean.getV1().getOnOff() == 1 && data.mavol1 != null) {

                double volume1 = (double) data.mavol1;
                // topY - (v - max) * ratio equals bottom - v * ratio, the bar scale. The result is
                // held 1px above the bottom so a zero average still shows.
                float startYMa1 = (float) (topY - (volume1 - vol_max) * ratio);
                if (startYMa1 >= height) {
                    startYMa1 = height - 1;
                }
                addPathPoint(maVolume1Path, startX, startYMa1, !maVolume1Path.isEmpty());

            }

            if (volumeBean.getV2().getOnOff() == 1 && data.mavol2 != null) {
                double volume2 = (double) data.mavol2;
                float startYMa2 = (float) (topY - (volume2 - vol_max) * ratio);
                if (startYMa2 >= height) {
                    startYMa2 = height - 1;
                }
                addPathPoint(maVolume2Path, startX, startYMa2, !maVolume2Path.isEmpty());
            }

            i++;
            startX += getCandleGap() + candleWidth;
            prev = data;
        }


        int ma1Color = getResources().getColor(R.color.chart_ma1_color);
        int ma2Color = getResources().getColor(R.color.chart_ma2_color);

        linePaint.setStrokeWidth(2f);

        if (volumeBean.getV1().getOnOff() == 1) {
            linePaint.setColor(ma1Color);
            canvas.drawPath(maVolume1Path, linePaint);
        }

        if (volumeBean.getV2().getOnOff() == 1) {
            linePaint.setColor(ma2Color);
            canvas.drawPath(maVolume2Path, linePaint);
        }

        Paint textPaint = createLabelPaint(Paint.Align.LEFT);
        FontUtil.applyToPaint(textPaint);

        textPaint.setTextSize(DensityUtil2.dp2px(getContext(), 10));
        float startY2 = sectionTops.get(index) + DensityUtil2.dp2px(getContext(), 10);
        float startX2 = getChartStartX() + DensityUtil2.dp2px(getContext(), 1);
        canvas.drawText(DensityUtil2.formatVolume(stock, vol_max), startX2, startY2, textPaint);

    }

    /**
     * Amount counterpart of drawVolumeBars, scaled from RangeUtil.maAmountRange and labeled with
     * formatAmount.
     */
    public void drawAmountBars(Canvas canvas, int index) {
        int cnt = visibleData.size();

        AlgorithmDetailBean.AmountBean amountBean = AlgorithmSettings.getInstance().getAmountBean2();
        double[] _ranges = RangeUtil.maAmountRange(visibleData);

        double amount_max = _ranges[0];


        double ratio = getBottomChartHeight() / amount_max;

        Paint pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setAntiAlias(true);


        Path maAmount1Path = new Path();
        Path maAmount2Path = new Path();

        KlineData prev = null;
        float startX = candleWidth / 2 + 1 + getChartStartX();
        int i = 0;
        float height = sectionBottoms.get(index);

        Paint paint = getSplitLinePaint();
        float v = height - getBottomChartHeight() / 2;
        canvas.drawLine(getChartStartX(), v, getChartWidth(), v, paint);
        float topY = height - getBottomChartHeight();
        while (i < cnt) {
            KlineData data = visibleData.get(i);
            double startYD = height - (data.amount * ratio);
            float startY = (float) startYD;

            double diff = data.close - data.open;

            if (diff == 0) {
                diff = prev != null ? data.close - prev.close : diff;
                diff = (diff == 0) ? 1 : diff;
            }
            if (height - startY > 1) {
                pathPaint.setColor(getChangeColor(diff));
                if (isFilledCandle(diff)) {
                    pathPaint.setStrokeWidth(currentOffset <= minOffset + 1 ? 2f : candleWidth);
                    canvas.drawLine(startX, startY, startX, height - 1, pathPaint);
                } else {
                    pathPaint.setStrokeWidth(2f);


                    float up = startY;
                    float down = height - 1;

                    float left = startX - candleWidth / 2;
                    float right = startX + candleWidth / 2;

                    canvas.drawRect(left, up, right, down, pathPaint);

                }
            }


            if (amountBean.getA1().getOnOff() == 1 && data.maAmount1 != null) {
                double ma1 = data.maAmount1;
                float startYMa1 = (float) (topY - (ma1 - amount_max) * ratio);
                if (startYMa1 >= height) {
                    startYMa1 = height - 1;
                }
                addPathPoint(maAmount1Path, startX, startYMa1, !maAmount1Path.isEmpty());

            }


            if (amountBean.getA2().getOnOff() == 1 && data.maAmount2 != null) {
                double ma2 = data.maAmount2;
                float startYMa2 = (float) (topY - (ma2 - amount_max) * ratio);
                if (startYMa2 >= height) {
                    startYMa2 = height - 1;
                }
                addPathPoint(maAmount2Path, startX, startYMa2, !maAmount2Path.isEmpty());
            }

            i++;
            startX += getCandleGap() + candleWidth;
            prev = data;
        }

        int ma1Color = getResources().getColor(R.color.chart_ma1_color);
        int ma2Color = getResources().getColor(R.color.chart_ma2_color);

        paint.setStrokeWidth(2f);

        if (amountBean.getA1().getOnOff() == 1) {
            paint.setColor(ma1Color);
            canvas.drawPath(maAmount1Path, paint);
        }

        if (amountBean.getA2().getOnOff() == 1) {
            paint.setColor(ma2Color);
            canvas.drawPath(maAmount2Path, paint);
        }

        Paint textPaint = createLabelPaint(Paint.Align.LEFT);
        FontUtil.applyToPaint(textPaint);

        textPaint.setTextSize(DensityUtil2.dp2px(getContext(), 10));
        float startY2 = sectionTops.get(index) + DensityUtil2.dp2px(getContext(), 10);
        float startX2 = getChartStartX() + DensityUtil2.dp2px(getContext(), 1);
        canvas.drawText(DensityUtil2.formatAmount(amount_max), startX2, startY2, textPaint);
    }

    /**
     * Draws DIF and DEA lines and a MACD histogram around a zero line. With max 4 and min -2 on
     * 120px, the ratio is 20 and zero sits 40px above the bottom; a DIF of 1 plots 20px above that
     * line.
     */
    private void drawMacd(Canvas canvas, int index) {
        int cnt = visibleData.size();


        double[] _ranges = RangeUtil.klineMacdRange(visibleData);
        double max = _ranges[0];
        double min = _ranges[1];

        double ratio = getBottomChartHeight() / (max - min);
        Path maDifPath = new Path();
        Path maDeaPath = new Path();

        Paint paint = getSplitLinePaint();
        float startX = candleWidth / 2 + 1;
        float height = sectionBottoms.get(index);
        double startZeroYD = height + min * ratio;

        float startZeroY = (float) startZeroYD;
        // When min is positive, the computed zero falls below the section, so it is held at the
        // bottom and bars grow upward from there.
        if (startZeroY > height) {
            startZeroY = height;
        }

        float v = height - getBottomChartHeight() / 2;
        canvas.drawLine(getChartStartX(), v, getChartWidth(), v, paint);

        paint.setStrokeWidth(2f);
        startX += getChartStartX();
        int i = 0;

        while (i < cnt) {
            KlineData data = visibleData.get(i);
            if (data.dif != null) {
                double startYD = startZeroY - data.dif * ratio;
                float startY = (float) startYD;

                if (maDifPath.isEmpty()) {
                    maDifPath.moveTo(startX, startY);
                } else {
                    maDifPath.lineTo(startX, startY);
                }
            }

            if (data.dea != null) {
                double startYD = startZeroY - data.dea * ratio;
                float startY = (float) startYD;

                if (maDeaPath.isEmpty()) {
                    maDeaPath.moveTo(startX, startY);
                } else {
                    maDeaPath.lineTo(startX, startY);
                }
            }

            if (data.macd != null) {
                double startYD = startZeroY - data.macd * ratio;
                float startY = (float) startYD;

                // Only histogram bars are cut at the section top; the DIF and DEA paths are not
                // clipped.
                if (startY < sectionTops.get(index)) {
                    startY = sectionTops.get(index);
                }
                paint.setColor(getChangeColor(data.macd));
                canvas.drawLine(startX, startY, startX, startZeroY, paint);
            }

            i++;
            startX += getCandleGap() + candleWidth;
        }


        int difColor = getResources().getColor(R.color.chart_ma1_color);
        paint.setColor(difColor);
        canvas.drawPath(maDifPath, paint);

        int deaColor = getResources().getColor(R.color.chart_ma2_color);
        paint.setColor(deaColor);
        canvas.drawPath(maDeaPath, paint);

        Paint textPaint = createLabelPaint(Paint.Align.LEFT);
        FontUtil.applyToPaint(textPaint);

        textPaint.setTextSize(DensityUtil2.dp2px(getContext(), 10));
        float startX2 = getChartStartX() + DensityUtil2.dp2px(getContext(), 1);
        float startY2 = height - getBottomChartHeight() + DensityUtil2.dp2px(getContext(), 8);
        float startY3 = height - DensityUtil2.dp2px(getContext(), 1);

        // The printed max and min come from a fresh range call and are replaced by 0 when the
        // sentinel appears.
        double[] _rangesMacd = RangeUtil.klineMacdRange(visibleData);

        // the range helper returns the float extremes when there is no value
        if (_rangesMacd[0] == Float.MIN_VALUE) {
            max = 0f;
        }

        if (_rangesMacd[1] == Float.MAX_VALUE) {
            min = 0.f;
        }
        canvas.drawText(DensityUtil2.format("{0,number,#.##}", new Object[]{max}), startX2, startY2, textPaint);
        canvas.drawText(DensityUtil2.format("{0,number,#.##}", new Object[]{min}), startX2, startY3, textPaint);

    }

    /**
     * Draws K, D and J over their own range. Dashed guides at 20, 50 and 80 appear only where
     * those levels fall inside the range. Max maps to the section top and min to the bottom;
     * anything lower is held 1px above the bottom.
     */
    private void drawKdj(Canvas canvas, int index) {
        int cnt = visibleData.size();

        double[] _ranges = RangeUtil.klineKdjRange(visibleData);
        double max = _ranges[0];
        double min = _ranges[1];

        // Example: a range of 0 to 100 on 100px gives ratio 1, so a K of 80 sits 20px below the
        // top, level with the 80 guide.
        double ratio = getBottomChartHeight() / Math.abs(max - min);

        Path maKPath = new Path();
        Path maDPath = new Path();
        Path maJPath = new Path();

        Paint paint = getSplitDashLinePaint();
        float startX = candleWidth / 2 + 1;
        float height = sectionBottoms.get(index);

        // Guides are drawn before the paths, so the lines paint over them.
        Float startZeroY2 = yForPrice(20, min, max, ratio, height);
        Float startZeroY1 = yForPrice(50, min, max, ratio, height);
        Float startZeroY = yForPrice(80, min, max, ratio, height);
        if (startZeroY2 != null) {
            canvas.drawLine(getChartStartX(), startZeroY2, getChartWidth(), startZeroY2, paint);
        }
        if (startZeroY1 != null) {
            canvas.drawLine(getChartStartX(), startZeroY1, getChartWidth(), startZeroY1, paint);
        }
        if (startZeroY != null) {
            canvas.drawLine(getChartStartX(), startZeroY, getChartWidth(), startZeroY, paint);
        }
        startX += getChartStartX();
        float originY = height - getBottomChartHeight();
        int i = 0;

        while (i < cnt) {
            KlineData data = visibleData.get(i);
            if (data.kdjk != null) {
                double startYD = originY - (data.kdjk - max) * ratio;
                float startY = (float) startYD;

                if (startY >= height) {
                    startY = height - 1;
                }

                if (maKPath.isEmpty()) {
                    maKPath.moveTo(startX, startY);
                } else {
                    maKPath.lineTo(startX, startY);
                }
            }

            if (data.kdjd != null) {
                double startYD = originY - (data.kdjd - max) * ratio;
                float startY = (float) startYD;

                if (startY >= height) {
                    startY = height - 1;
                }

                if (maDPath.isEmpty()) {
                    maDPath.moveTo(startX, startY);
                } else {
                    maDPath.lineTo(startX, startY);
                }
            }

            if (data.kdjj != null) {
                double startYD = originY - (data.kdjj - max) * ratio;
                float startY = (float) startYD;

                if (startY >= height) {
                    startY = height - 1;
                }

                if (maJPath.isEmpty()) {
                    maJPath.moveTo(startX, startY);
                } else {
                    maJPath.lineTo(startX, startY);
                }
            }

            i++;
            startX += getCandleGap() + candleWidth;
        }


        int kColor = getResources().getColor(R.color.chart_ma1_color);
        int dColor = getResources().getColor(R.color.chart_ma2_color);
        int jColor = getResources().getColor(R.color.chart_ma3_color);


        Paint linePaint = getSplitLinePaint();
        linePaint.setStrokeWidth(2f);

        linePaint.setColor(kColor);
        canvas.drawPath(maKPath, linePaint);

        linePaint.setColor(dColor);
        canvas.drawPath(maDPath, linePaint);

        linePaint.setColor(jColor);
        canvas.drawPath(maJPath, linePaint);

        Paint textPaint = createLabelPaint(Paint.Align.LEFT);
        FontUtil.applyToPaint(textPaint);

        textPaint.setTextSize(DensityUtil2.dp2px(getContext(), 10));
        float startY2 = height - getBottomChartHeight() + DensityUtil2.dp2px(getContext(), 9);
        float startY3 = height - DensityUtil2.dp2px(getContext(), 1);
        float startX2 = getChartStartX() + DensityUtil2.dp2px(getContext(), 1);
        // Each guide label is centered on its line but kept between 9dp below the top and 1dp
        // above the bottom.
        if (startZeroY2 != null) {
            drawClampedLabel(canvas, "20.00", startX2, startZeroY2, startY3, startY2, textPaint);
        }
        if (startZeroY1 != null) {
            drawClampedLabel(canvas, "50.00", startX2, startZeroY1, startY3, startY2, textPaint);
        }
        if (startZeroY != null) {
            drawClampedLabel(canvas, "80.00", startX2, startZeroY, startY3, startY2, textPaint);
        }


    }

    /**
     * RSI version of drawKdj with the same guides. rsi3 is drawn in the second color and rsi2 in
     * the third, matching buildRsiLabel.
     */
    private void drawRsi(Canvas canvas, int index) {
        int cnt = visibleData.size();

        double[] _ranges = RangeUtil.rsiRange(visibleData);
        double max = _ranges[0];
        double min = _ranges[1];

        double ratio = getBottomChartHeight() / Math.abs(max - min);

        Path maRsi1Path = new Path();
        Path maRsi2Path = new Path();
        Path maRsi3Path = new Path();

        Paint paint = getSplitDashLinePaint();
        float startX = candleWidth / 2 + 1;
        float height = sectionBottoms.get(index);

        Float startZeroY2 = yForPrice(20, min, max, ratio, height);
        Float startZeroY1 = yForPrice(50, min, max, ratio, height);
        Float startZeroY = yForPrice(80, min, max, ratio, height);
        if (startZeroY2 != null) {
            canvas.drawLine(getChartStartX(), startZeroY2, getChartWidth(), startZeroY2, paint);
        }
        if (startZeroY1 != null) {
            canvas.drawLine(getChartStartX(), startZeroY1, getChartWidth(), startZeroY1, paint);
        }
        if (startZeroY != null) {
            canvas.drawLine(getChartStartX(), startZeroY, getChartWidth(), startZeroY, paint);
        }
        startX += getChartStartX();
        float originY = height - getBottomChartHeight();
        int i = 0;

        while (i < cnt) {
            KlineData data = visibleData.get(i);


            if (data.rsi1 != null) {
                double startYD = originY - (data.rsi1 - max) * ratio;
                float startY = (float) startYD;

                if (startY >= height) {
                    startY = height - 1;
                }

                if (maRsi1Path.isEmpty()) {
                    maRsi1Path.moveTo(startX, startY);
                } else {
                    maRsi1Path.lineTo(startX, startY);
                }
            }


            if (data.rsi3 != null) {
                double startYD = originY - (data.rsi3 - max) * ratio;
                float startY = (float) startYD;

                if (startY >= height) {
                    startY = height - 1;
                }

                if (maRsi2Path.isEmpty()) {
                    maRsi2Path.moveTo(startX, startY);
                } else {
                    maRsi2Path.lineTo(startX, startY);
                }
            }

            if (data.rsi2 != null) {
                double startYD = originY - (data.rsi2 - max) * ratio;
                float startY = (float) startYD;

                if (startY >= height) {
                    startY = height - 1;
                }

                if (maRsi3Path.isEmpty()) {
                    maRsi3Path.moveTo(startX, startY);
                } else {
                    maRsi3Path.lineTo(startX, startY);
                }
            }

            i++;
            startX += getCandleGap() + candleWidth;
        }


        int rsi1Color = getResources().getColor(R.color.chart_ma1_color);
        int rsi2Color = getResources().getColor(R.color.chart_ma2_color);
        int rsi3Color = getResources().getColor(R.color.chart_ma3_color);

        Paint linePaint = getSplitLinePaint();
        linePaint.setStrokeWidth(2f);

        linePaint.setColor(rsi1Color);
        canvas.drawPath(maRsi1Path, linePaint);

        linePaint.setColor(rsi2Color);
        canvas.drawPath(maRsi2Path, linePaint);

        linePaint.setColor(rsi3Color);
        canvas.drawPath(maRsi3Path, linePaint);


        Paint textPaint = createLabelPaint(Paint.Align.LEFT);
        FontUtil.applyToPaint(textPaint);

        textPaint.setTextSize(DensityUtil2.dp2px(getContext(), 10));
        float startY2 = height - getBottomChartHeight() + DensityUtil2.dp2px(getContext(), 9);
        float startY3 = height - DensityUtil2.dp2px(getContext(), 1);
        float startX2 = getChartStartX() + DensityUtil2.dp2px(getContext(), 1);
        if (startZeroY2 != null) {
            drawClampedLabel(canvas, "20.00", startX2, startZeroY2, startY3, startY2, textPaint);
        }
        if (startZeroY1 != null) {
            drawClampedLabel(canvas, "50.00", startX2, startZeroY1, startY3, startY2, textPaint);
        }
        if (startZeroY != null) {
            drawClampedLabel(canvas, "80.00", startX2, startZeroY, startY3, startY2, textPaint);
        }

    }

    /**
     * WR version of drawKdj: wr6 and wr10 lines with the same guide levels and label placement.
     */
    private void drawWr(Canvas canvas, int index) {
        int cnt = visibleData.size();

        double[] _ranges = RangeUtil.wrRange(visibleData);
        double max = _ranges[0];
        double min = _ranges[1];

        double ratio = getBottomChartHeight() / Math.abs(max - min);

        Path maWr1Path = new Path();
        Path maWr2Path = new Path();

        Paint paint = getSplitDashLinePaint();
        float startX = candleWidth / 2 + 1;
        float height = sectionBottoms.get(index);

        Float startZeroY2 = yForPrice(20, min, max, ratio, height);
        Float startZeroY1 = yForPrice(50, min, max, ratio, height);
        Float startZeroY = yForPrice(80, min, max, ratio, height);
        if (startZeroY2 != null) {
            canvas.drawLine(getChartStartX(), startZeroY2, getChartWidth(), startZeroY2, paint);
        }
        if (startZeroY1 != null) {
            canvas.drawLine(getChartStartX(), startZeroY1, getChartWidth(), startZeroY1, paint);
        }
        if (startZeroY != null) {
            canvas.drawLine(getChartStartX(), startZeroY, getChartWidth(), startZeroY, paint);
        }
        startX += getChartStartX();
        float originY = height - getBottomChartHeight();
        int i = 0;

        while (i < cnt) {
            KlineData data = visibleData.get(i);


            if (data.wr6 != null) {
                double startYD = originY - (data.wr6 - max) * ratio;
                float startY = (float) startYD;

                if (startY >= height) {
                    startY = height - 1;
                }

                if (maWr1Path.isEmpty()) {
                    maWr1Path.moveTo(startX, startY);
                } else {
                    maWr1Path.lineTo(startX, startY);
                }
            }


            if (data.wr10 != null) {
                double startYD = originY - (data.wr10 - max) * ratio;
                float startY = (float) startYD;

                if (startY >= height) {
                    startY = height - 1;
                }

                if (maWr2Path.isEmpty()) {
                    maWr2Path.moveTo(startX, startY);
                } else {
                    maWr2Path.lineTo(startX, startY);
                }
            }


            i++;
            startX += getCandleGap() + candleWidth;
        }


        int rsi1Color = getResources().getColor(R.color.chart_ma1_color);
        int rsi2Color = getResources().getColor(R.color.chart_ma2_color);

        Paint linePaint = getSplitLinePaint();
        linePaint.setStrokeWidth(2f);

        linePaint.setColor(rsi1Color);
        canvas.drawPath(maWr1Path, linePaint);

        linePaint.setColor(rsi2Color);
        canvas.drawPath(maWr2Path, linePaint);

        Paint textPaint = createLabelPaint(Paint.Align.LEFT);
        FontUtil.applyToPaint(textPaint);

        textPaint.setTextSize(DensityUtil2.dp2px(getContext(), 10));
        float startY2 = height - getBottomChartHeight() + DensityUtil2.dp2px(getContext(), 9);
        float startY3 = height - DensityUtil2.dp2px(getContext(), 1);
        float startX2 = getChartStartX() + DensityUtil2.dp2px(getContext(), 1);
        if (startZeroY2 != null) {
            drawClampedLabel(canvas, "20.00", startX2, startZeroY2, startY3, startY2, textPaint);
        }
        if (startZeroY1 != null) {
            drawClampedLabel(canvas, "50.00", startX2, startZeroY1, startY3, startY2, textPaint);
        }
        if (startZeroY != null) {
            drawClampedLabel(canvas, "80.00", startX2, startZeroY, startY3, startY2, textPaint);
        }

    }

    /**
     * Three BIAS lines over their range, with a solid half-height midline instead of fixed guides,
     * then max and min printed at top and bottom.
     */
    private void drawBias(Canvas canvas, int index) {
        int cnt = visibleData.size();

        double[] _ranges = RangeUtil.biasRange(visibleData);
        double max = _ranges[0];
        double min = _ranges[1];

        double ratio = getBottomChartHeight() / Math.abs(max - min);

        Path maBias1Path = new Path();
        Path maBias2Path = new Path();
        Path maBias3Path = new Path();


        Paint paint = getSplitLinePaint();
        float height = sectionBottoms.get(index);
        float startX = candleWidth / 2 + 1;
        float v = height - getBottomChartHeight() / 2;
        canvas.drawLine(getChartStartX(), v, getChartWidth(), v, paint);
        startX += getChartStartX();
        float originY = height - getBottomChartHeight();
        int i = 0;

        while (i < cnt) {
            KlineData data = visibleData.get(i);


            if (data.bias1 != null) {
                double startYD = originY - (data.bias1 - max) * ratio;
                float startY = (float) startYD;

                if (startY >= height) {
                    startY = height - 1;
                }

                if (maBias1Path.isEmpty()) {
                    maBias1Path.moveTo(startX, startY);
                } else {
                    maBias1Path.lineTo(startX, startY);
                }
            }

            if (data.bias2 != null) {
                double startYD = originY - (data.bias2 - max) * ratio;
                float startY = (float) startYD;

                if (startY >= height) {
                    startY = height - 1;
                }

                if (maBias2Path.isEmpty()) {
                    maBias2Path.moveTo(startX, startY);
                } else {
                    maBias2Path.lineTo(startX, startY);
                }
            }

            if (data.bias3 != null) {
                double startYD = originY - (data.bias3 - max) * ratio;
                float startY = (float) startYD;

                if (startY >= height) {
                    startY = height - 1;
                }

                if (maBias3Path.isEmpty()) {
                    maBias3Path.moveTo(startX, startY);
                } else {
                    maBias3Path.lineTo(startX, startY);
                }
            }

            i++;
            startX += getCandleGap() + candleWidth;
        }


        int bias1Color = getResources().getColor(R.color.chart_ma1_color);
        int bias2Color = getResources().getColor(R.color.chart_ma2_color);
        int bias3Color = getResources().getColor(R.color.chart_ma3_color);

        paint.setStrokeWidth(2f);

        paint.setColor(bias1Color);
        canvas.drawPath(maBias1Path, paint);

        paint.setColor(bias2Color);
        canvas.drawPath(maBias2Path, paint);

        paint.setColor(bias3Color);
        canvas.drawPath(maBias3Path, paint);


        Paint textPaint = createLabelPaint(Paint.Align.LEFT);
        FontUtil.applyToPaint(textPaint);

        textPaint.setTextSize(DensityUtil2.dp2px(getContext(), 10));
        float startY2 = height - getBottomChartHeight() + DensityUtil2.dp2px(getContext(), 9);
        float startY3 = height - DensityUtil2.dp2px(getContext(), 1);
        float startX2 = getChartStartX() + DensityUtil2.dp2px(getContext(), 1);

        // Same sentinel replacement as drawMacd, printing 0 for each bound the range helper
        // reports as empty.
        if (max == Float.MIN_VALUE) {
            max = 0.f;
        }
        if (min == Float.MAX_VALUE) {
            min = 0.f;
        }
        canvas.drawText(DensityUtil2.format("{0,number,#.##}", new Object[]{max}), startX2, startY2, textPaint);
        canvas.drawText(DensityUtil2.format("{0,number,#.##}", new Object[]{min}), startX2, startY3, textPaint);

    }

    /**
     * One CCI line with solid guides at 100 and -100, each drawn only when inside the range.
     */
    private void drawCci(Canvas canvas, int index) {
        int cnt = visibleData.size();

        double[] _ranges = RangeUtil.cciRange(visibleData);
        double max = _ranges[0];
        double min = _ranges[1];

        double ratio = getBottomChartHeight() / Math.abs(max - min);

        Path maCciPath = new Path();

        Paint paint = getSplitLinePaint();
        float startX = candleWidth / 2 + 1;
        float height = sectionBottoms.get(index);


        Float startZeroY = yForPrice(100, min, max, ratio, height);
        Float startZeroY1 = yForPrice(-100, min, max, ratio, height);

        if (startZeroY != null) {
            canvas.drawLine(getChartStartX(), startZeroY, getChartWidth(), startZeroY, paint);

        }
        if (startZeroY1 != null) {
            canvas.drawLine(getChartStartX(), startZeroY1, getChartWidth(), startZeroY1, paint);

        }
        startX += getChartStartX();
        float originY = height - getBottomChartHeight();
        int i = 0;

        while (i < cnt) {
            KlineData data = visibleData.get(i);
            if (data.cci != null) {
                double startYD = originY - (data.cci - max) * ratio;
                float startY = (float) startYD;

                if (startY >= height) {
                    startY = height - 1;
                }

                if (maCciPath.isEmpty()) {
                    maCciPath.moveTo(startX, startY);
                } else {
                    maCciPath.lineTo(startX, startY);
                }
            }

            i++;
            startX += getCandleGap() + candleWidth;
        }


        int cciColor = getResources().getColor(R.color.chart_ma2_color);


        paint.setStrokeWidth(2f);
        paint.setColor(cciColor);
        canvas.drawPath(maCciPath, paint);


        Paint textPaint = createLabelPaint(Paint.Align.LEFT);
        FontUtil.applyToPaint(textPaint);

        textPaint.setTextSize(DensityUtil2.dp2px(getContext(), 10));
        float startY2 = height - getBottomChartHeight() + DensityUtil2.dp2px(getContext(), 9);
        float startY3 = height - DensityUtil2.dp2px(getContext(), 1);
        float startX2 = getChartStartX() + DensityUtil2.dp2px(getContext(), 1);
        if (startZeroY != null) {
            drawClampedLabel(canvas, "100.00", startX2, startZeroY, startY3, startY2, textPaint);
        }
        if (startZeroY1 != null) {
            drawClampedLabel(canvas, "-100.00", startX2, startZeroY1, startY3, startY2, textPaint);
        }

    }

    /**
     * PSY and PSYMA lines with the 20, 50 and 80 guides. The dashed paint is swapped for a solid
     * one before the lines, so only the guides are dashed.
     */
    private void drawPsy(Canvas canvas, int index) {
        int cnt = visibleData.size();

        double[] _ranges = RangeUtil.psyRange(visibleData);
        double max = _ranges[0];
        double min = _ranges[1];

        double ratio = getBottomChartHeight() / Math.abs(max - min);

        Path maPsyPath = new Path();
        Path maPsyMaPath = new Path();

        Paint paint = getSplitDashLinePaint();
        float startX = candleWidth / 2 + 1;
        float height = sectionBottoms.get(index);


        Float startZeroY2 = yForPrice(20, min, max, ratio, height);
        Float startZeroY1 = yForPrice(50, min, max, ratio, height);
        Float startZeroY = yForPrice(80, min, max, ratio, height);
        if (startZeroY2 != null) {
            canvas.drawLine(getChartStartX(), startZeroY2, getChartWidth(), startZeroY2, paint);
        }
        if (startZeroY1 != null) {
            canvas.drawLine(getChartStartX(), startZeroY1, getChartWidth(), startZeroY1, paint);
        }
        if (startZeroY != null) {
            canvas.drawLine(getChartStartX(), startZeroY, getChartWidth(), startZeroY, paint);
        }
        startX += getChartStartX();
        float originY = height - getBottomChartHeight();
        int i = 0;

        while (i < cnt) {
            KlineData data = visibleData.get(i);
            if (data.psy != null) {
                double startYD = originY - (data.psy - max) * ratio;
                float startY = (float) startYD;

                if (startY >= height) {
                    startY = height - 1;
                }

                if (maPsyPath.isEmpty()) {
                    maPsyPath.moveTo(startX, startY);
                } else {
                    maPsyPath.lineTo(startX, startY);
                }
            }
            if (data.psyma != null) {
                double startYD = originY - (data.psyma - max) * ratio;
                float startY = (float) startYD;

                if (startY >= height) {
                    startY = height - 1;
                }

                if (maPsyMaPath.isEmpty()) {
                    maPsyMaPath.moveTo(startX, startY);
                } else {
                    maPsyMaPath.lineTo(startX, startY);
                }
            }


            i++;
            startX += getCandleGap() + candleWidth;
        }


        int psyColor = getResources().getColor(R.color.chart_ma2_color);
        int psyMaColor = getResources().getColor(R.color.chart_ma1_color);


        // A new paint is needed here; the dashed paint above would otherwise dash the PSY lines.
        paint = getSplitLinePaint();
        paint.setStrokeWidth(2f);

        paint.setColor(psyColor);
        canvas.drawPath(maPsyPath, paint);

        paint.setColor(psyMaColor);
        canvas.drawPath(maPsyMaPath, paint);


        Paint textPaint = createLabelPaint(Paint.Align.LEFT);
        FontUtil.applyToPaint(textPaint);

        textPaint.setTextSize(DensityUtil2.dp2px(getContext(), 10));
        float startY2 = height - getBottomChartHeight() + DensityUtil2.dp2px(getContext(), 9);
        float startY3 = height - DensityUtil2.dp2px(getContext(), 1);
        float startX2 = getChartStartX() + DensityUtil2.dp2px(getContext(), 1);
        if (startZeroY2 != null) {
            drawClampedLabel(canvas, "20.00", startX2, startZeroY2, startY3, startY2, textPaint);
        }
        if (startZeroY1 != null) {
            drawClampedLabel(canvas, "50.00", startX2, startZeroY1, startY3, startY2, textPaint);
        }
        if (startZeroY != null) {
            drawClampedLabel(canvas, "80.00", startX2, startZeroY, startY3, startY2, textPaint);
        }

    }

    /**
     * 绘制 PE、PB、PS、PCF、总市值、陆股通持股、港股通持股、两融差额 指标
     */
    private void drawValuation(Canvas canvas, int index, String indicator) {
        // An all-null window shows a hint, a flat range goes to drawFlatValuation, and otherwise
        // lines at max, midpoint and min frame one path. Labels mark only max and min, formatted
        // per title.
        int count = visibleData.size();
        double[] _ranges = getValuationRange(indicator);
        double max = _ranges[0];
        double min = _ranges[1];

        // For a flat range this division gives infinity. That is why the max - min == 0 branch
        // returns before any y is computed from it.
        double ratio = getBottomChartHeight() / Math.abs(max - min);

        Path path = new Path();
        Paint paint = getSplitLinePaint();

        float startX = candleWidth / 2 + 1;
        float height = sectionBottoms.get(index);

        float topY = height - getBottomChartHeight() + DensityUtil2.dp2px(getContext(), 9);
        float bottomY = height - DensityUtil2.dp2px(getContext(), 1);

        float textX = getChartStartX() + DensityUtil2.dp2px(getContext(), 1);

        // When no visible candle has the field, one line and the getEmptyHint text replace the
        // chart.
        if (hasNoValuationData(visibleData, indicator)) {
            // centerY is the sum of the label limits less 10dp. The line and drawEmptyText both
            // halve it, which puts the hint near the section's vertical middle.
            float centerY = topY + bottomY - DensityUtil2.dp2px(getContext(), 10);
            canvas.drawLine(getChartStartX(), centerY / 2, getChartWidth(), centerY / 2, paint);
            drawEmptyText(canvas, indicator, getChartWidth(), centerY);
            return;
        }
        if (max - min == 0) {
            drawFlatValuation(canvas, index, indicator, max);
            return;
        }
        // All three levels lie within min..max when min does not exceed max, so yForPrice yields a
        // y for each.
        Float maxLineY = yForPrice(max, min, max, ratio, height);
        Float midLineY = yForPrice((max + min) / 2, min, max, ratio, height);
        Float minLineY = yForPrice(min, min, max, ratio, height);

        if (maxLineY != null) {
            canvas.drawLine(getChartStartX(), maxLineY, getChartWidth(), maxLineY, paint);
        }
        if (midLineY != null) {
            canvas.drawLine(getChartStartX(), midLineY, getChartWidth(), midLineY, paint);
        }
        if (minLineY != null) {
            canvas.drawLine(getChartStartX(), minLineY, getChartWidth(), minLineY, paint);
        }

        startX += getChartStartX();
        float originY = height - getBottomChartHeight();
        int i = 0;

        while (i < count) {
            KlineData data = visibleData.get(i);
            addValuationPoint(indicator, max, ratio, path, startX, height, originY, data);
            i++;
            startX += getCandleGap() + candleWidth;
        }

        int color = getResources().getColor(R.color.chart_ma2_color);

        paint.setStrokeWidth(2f);
        paint.setColor(color);
        canvas.drawPath(path, paint);

        Paint textPaint = createLabelPaint(Paint.Align.LEFT);
        FontUtil.applyToPaint(textPaint);

        textPaint.setTextSize(DensityUtil2.dp2px(getContext(), 10));

        // The midpoint line gets no label.
        if (maxLineY != null)
            drawValuationLabel(canvas, indicator, max, topY, bottomY, textX, maxLineY, textPaint);

        if (minLineY != null)
            drawValuationLabel(canvas, indicator, min, topY, bottomY, textX, minLineY, textPaint);
    }

    /**
     * Used when every visible value is equal. Ratio 0 puts every point at originY, the section
     * middle, and both the top and bottom labels print the same value.
     */
    private void drawFlatValuation(Canvas canvas, int index, String indicator, double max) {
        Path path = new Path();
        Paint paint = getSplitLinePaint();

        Paint textPaint = createLabelPaint(Paint.Align.LEFT);
        FontUtil.applyToPaint(textPaint);
        textPaint.setTextSize(DensityUtil2.dp2px(getContext(), 10));

        float startX = candleWidth / 2 + 1;
        float height = sectionBottoms.get(index);
        float midLineY = height - getBottomChartHeight() / 2;

        float topY = height - getBottomChartHeight() + DensityUtil2.dp2px(getContext(), 9);
        float bottomY = height - DensityUtil2.dp2px(getContext(), 1);
        float textX = getChartStartX() + DensityUtil2.dp2px(getContext(), 1);


        canvas.drawLine(getChartStartX(), midLineY, getChartWidth(), midLineY, paint);
        float originY = midLineY;

        startX += getChartStartX();
        int i = 0;
        while (i < visibleData.size()) {
            KlineData data = visibleData.get(i);
            addValuationPoint(indicator, max, 0, path, startX, height, originY, data);
            i++;
            startX += getCandleGap() + candleWidth;
        }

        int color = getResources().getColor(R.color.chart_ma2_color);
        paint.setStrokeWidth(2f);
        paint.setColor(color);
        canvas.drawPath(path, paint);


        drawValuationLabel(canvas, indicator, max, topY, bottomY, textX, height - getBottomChartHeight(), textPaint);
        drawValuationLabel(canvas, indicator, max, topY, bottomY, textX, height, textPaint);

    }


    /**
     * Centers the hint horizontally over width and places its baseline at half of height plus the
     * text size. x is not offset by the chart start.
     */
    protected void drawEmptyText(Canvas canvas, String title, float width, float height) {
        Paint paint = getEmtryTextPaint();
        String text = getEmptyHint(title);
        int length = (int) (paint.measureText(text));
        canvas.drawText(text, (width - length) / 2f, (height + paint.getTextSize()) / 2f, paint);
    }


    /**
     * Non-valuation titles, and a missing stock, keep the default text. Minute periods get a
     * formatted notice. Otherwise the stock type and, for the holding and balance titles, its tags
     * decide between the default and one of the empty-data strings.
     */
    private String getEmptyHint(String title) {
        String text = "暂无数据";
        if (isValuationIndicator(title)) {
            // Every valuation title on a minute chart gets kline_empty_minutes_on_show with the
            // title, before any stock check.
            if (isMinutePeriod(getPeriod())) {
                text = getResources().getString(R.string.kline_empty_minutes_on_show, title);
            } else if (getStock() != null) {
                switch (title) {
                    case "PE":
                    case "PS":
                    case "PCF":
                    case "总市值":
                        // Types 11, 30 and 0 keep the default text; any other type gets
                        // kline_empty_data with the title.
                        if (getStock().getType() == 11 || getStock().getType() == 30 || getStock().getType() == 0) {
                            break;
                        } else {
                            text = getResources().getString(R.string.kline_empty_data, title);
                        }
                        break;
                    case "PB":
                        // PB keeps the default only for type 11.
                        if (getStock().getType() == 11) {
                            break;
                        } else {
                            text = getResources().getString(R.string.kline_empty_data, title);
                        }
                        break;
                    case "陆股通持股":
                        // Type 11 with tag "1" or "3" keeps the default; type 11 without them gets
                        // kline_empty_no_lsh; other types get kline_empty_data.
                        if (getStock().getType() == 11) {
                            if (getStock().getTags() != null &&
                                    (getStock().getTags().contains("1") || getStock().getTags().contains("3"))) {
                                break;
                            } else {
                                text = getResources().getString(R.string.kline_empty_no_lsh);
                            }
                        } else {
                            text = getResources().getString(R.string.kline_empty_data, title);
                        }
                        break;
                    case "港股通持股":
                        // Type 30 with tag "2", "4" or "5" keeps the default; type 30 without them
                        // gets kline_empty_no_hksh; other types get kline_empty_data.
                        if (getStock().getType() == 30) {
                            if (getStock().getTags() != null &&
                                    (getStock().getTags().contains("2") || getStock().getTags().contains("4") || getStock().getTags().contains("5"))) {
                                break;
                            } else {
                                text = getResources().getString(R.string.kline_empty_no_hksh);
                            }
                        } else {
                            text = getResources().getString(R.string.kline_empty_data, title);
                        }
                        break;
                    case "两融差额":
                        // Type 11 with tag "6" keeps the default; type 11 otherwise gets
                        // kline_empty_no_tfd; other types get kline_empty_data.
                        if (getStock().getType() == 11) {
                            if (getStock().getTags() != null &&
                                    getStock().getTags().contains("6")) {
                                break;
                            } else {
                                text = getResources().getString(R.string.kline_empty_no_tfd);
                            }
                        } else {
                            text = getResources().getString(R.string.kline_empty_data, title);
                        }
                        break;
                    default:
                        break;
                }
            }
        }


        return text;
    }

    private Boolean isValuationIndicator(String title) {
        if (title == null) return false;
        switch (title) {
            case "PE":
            case "PB":
            case "PS":
            case "PCF":
            case "总市值":
            case "陆股通持股":
            case "港股通持股":
            case "两融差额":
                return true;
            default:
                return false;
        }
    }

    /**
     * Picks the number format by title: plain values for the ratios, large-number format for
     * capital and balance, a percent sign for holdings. It then centers the text on startY within
     * topY..bottomY.
     */
    private void drawValuationLabel(Canvas canvas, String indicator, double value, float topY, float bottomY,
                                    float textX, Float startY, Paint textPaint) {
        switch (indicator) {
            case "PE":
            case "PB":
            case "PS":
            case "PCF":
                drawClampedLabel(canvas, DensityUtil2.formatValue(Double.valueOf(value)), textX, startY, bottomY, topY, textPaint);
                break;
            case "总市值":
            case "两融差额":
                drawClampedLabel(canvas, DensityUtil2.formatLargeNumber(value), textX, startY, bottomY, topY, textPaint);
                break;
            case "港股通持股":
            case "陆股通持股":
                drawClampedLabel(canvas, DensityUtil2.formatValue(Double.valueOf(value)) + "%", textX, startY, bottomY, topY, textPaint);
                break;
            default:
                break;
        }
    }

    private void addValuationPoint(String indicator, double max, double ratio, Path path, float startX, float height, float originY, KlineData data) {
        switch (indicator) {
            case "PE":
                addValuePoint(max, ratio, path, startX, height, originY, data.pe);
                break;
            case "PB":
                addValuePoint(max, ratio, path, startX, height, originY, data.pb);
                break;
            case "PS":
                addValuePoint(max, ratio, path, startX, height, originY, data.ps);
                break;
            case "PCF":
                addValuePoint(max, ratio, path, startX, height, originY, data.pcf);
                break;
            case "总市值":
                addValuePoint(max, ratio, path, startX, height, originY, data.market_capital);
                break;
            case "陆股通持股":
                addValuePoint(max, ratio, path, startX, height, originY, data.hold_ratio_cn);
                break;
            case "港股通持股":
                addValuePoint(max, ratio, path, startX, height, originY, data.hold_ratio_hk);
                break;
            case "两融差额":
                addValuePoint(max, ratio, path, startX, height, originY, data.balance);
                break;
            default:
                break;
        }
    }

    /**
     * Unknown titles return null, so drawValuation must be called only with one of the eight
     * valuation titles.
     */
    private double[] getValuationRange(String indicator) {
        double[] _ranges = null;
        switch (indicator) {
            case "PE":
                _ranges = RangeUtil.peRange(visibleData);
                break;
            case "PB":
                _ranges = RangeUtil.pbRange(visibleData);
                break;
            case "PS":
                _ranges = RangeUtil.psRange(visibleData);
                break;
            case "PCF":
                _ranges = RangeUtil.pcfRange(visibleData);
                break;

            case "总市值":
                _ranges = RangeUtil.marketCapRange(visibleData);
                break;
            case "陆股通持股":
                _ranges = RangeUtil.holdRatioCnRange(visibleData);
                break;
            case "港股通持股":
                _ranges = RangeUtil.holdRatioHkRange(visibleData);
                break;
            case "两融差额":
                _ranges = RangeUtil.balanceRange(visibleData);
                break;
            default:
                break;
        }
        return _ranges;
    }

    /**
     * True when the list is null or empty, when every candle lacks the field, and also for any
     * unknown title, since no case returns false then.
     */
    private Boolean hasNoValuationData(List<KlineData> data, String indicator) {
        if (data != null && data.size() > 0)
            for (KlineData kd : data) {
                switch (indicator) {
                    case "PE":
                        if (kd.pe != null) return false;
                        break;
                    case "PB":
                        if (kd.pb != null) return false;
                        break;
                    case "PS":
                        if (kd.ps != null) return false;
                        break;
                    case "PCF":
                        if (kd.pcf != null) return false;
                        break;
                    case "总市值":
                        if (kd.market_capital != null) return false;
                        break;
                    case "陆股通持股":
                        if (kd.hold_ratio_cn != null) return false;
                        break;
                    case "港股通持股":
                        if (kd.hold_ratio_hk != null) return false;
                        break;
                    case "两融差额":
                        if (kd.balance != null) return false;
                        break;
                    default:
                        break;
                }
            }

        return true;

    }

    /**
     * A null value adds no point, so the path joins across missing days. Values below the bottom
     * are held 1px above it.
     */
    private void addValuePoint(double max, double ratio, Path path, float startX, float height, float originY, Double value) {
        if (value != null) {
            double startYD = originY - (value - max) * ratio;
            float startY = (float) startYD;

            if (startY >= height) {
                startY = height - 1;
            }

            if (path.isEmpty()) {
                path.moveTo(startX, startY);
            } else {
                path.lineTo(startX, startY);
            }

        }
    }

    /**
     * Prints five prices at the top, the quarter marks and the bottom of the padded range. The top
     * one uses the font size as its baseline so it stays inside the view; the others sit 3px above
     * their grid line. Example: 9.83 to 12.17 gives 12.17, 11.585, 11.0, 10.415 and 9.83 before
     * tick formatting.
     */
    private void drawPriceLabels(double rangeHigh, double rangeLow, double ratio, Canvas canvas) {
        double[] yList = new double[5];
        yList[0] = rangeHigh;
        yList[1] = (rangeHigh - rangeLow) * 3 / 4 + rangeLow;
        yList[2] = (rangeHigh - rangeLow) / 2 + rangeLow;
        yList[3] = (rangeHigh - rangeLow) * 1 / 4 + rangeLow;
        yList[4] = rangeLow;
        int len = yList.length;

        Paint textPaint = createTextPaint(10, Paint.Align.LEFT);
        FontUtil.applyToPaint(textPaint);

        float startX = getChartStartX() + DensityUtil2.dp2px(getContext(), 1);
        for (int i = 0; i < len; i++) {
            double price = yList[i];
            String strPrice = DensityUtil2.formatPrice(stock.getTickSize(), price);
            if (i == 0) {
                canvas.drawText(strPrice, startX, getFontSize() - 1, textPaint);
            } else {
                double startYD = topChartHeight - ((float) price - rangeLow) * ratio;
                float startY = (float) startYD;
                canvas.drawText(strPrice, startX, startY - 3, textPaint);
            }
        }
    }

    /**
     * Grid lines at the same five levels. The top level is skipped, and only lines strictly above
     * topChartHeight are drawn.
     */
    private void drawPriceGrid(double rangeHigh, double rangeLow, double ratio, Canvas canvas) {
        double[] yList = new double[5];
        yList[0] = rangeHigh;
        yList[1] = (rangeHigh - rangeLow) * 3 / 4 + rangeLow;
        yList[2] = (rangeHigh - rangeLow) / 2 + rangeLow;
        yList[3] = (rangeHigh - rangeLow) * 1 / 4 + rangeLow;
        yList[4] = rangeLow;
        int len = yList.length;

        Paint paint = getSplitLinePaint();
        for (int i = 0; i < len; i++) {
            double price = yList[i];
            if (i == 0) {
                continue;
            }

            double startYD = topChartHeight - ((float) price - rangeLow) * ratio;
            float startY = (float) startYD;
            if (startY < topChartHeight) {
                canvas.drawLine(getChartStartX(), startY, getViewWidth() - 1f, startY, paint);
            }

        }
    }

    /**
     * Converts a touch x to a visible index by slot width. With width 10, gap 2 and chart start 0,
     * x 25 gives ceil(25 / 12) - 1 = 2. Results clamp to 0 and showCount - 1, so showCount 0
     * returns -1.
     */
    @Override
    public int findIndexAt(float x) {
        int i = (int) Math.ceil((x - getChartStartX()) / (candleWidth + getCandleGap())) - 1;

        if (i < 0) {
            i = 0;
        }

        if (i >= showCount) {
            return showCount - 1;
        }


        return i;
    }

    /**
     * An out-of-range index falls back to the last visible candle. Null is returned only when
     * nothing is visible.
     */
    public KlineData getVisibleData(int index) {
        if (visibleData == null || visibleData.size() == 0) {
            return null;
        }
        if (index < 0 || index >= visibleData.size()) {
            index = visibleData.size() - 1;
        }
        return visibleData.get(index);
    }

    public boolean isAtMinOffset() {
        return currentOffset == minOffset;
    }

    /**
     * Returns the live visibleData list, which the next draw clears and refills.
     */
    public List<KlineData> getShowData() {
        return visibleData;
    }

    public List<KlineData> getData() {
        return allData;
    }

    /**
     * Center of slot i measured from the chart start; width 10, gap 2 and i 3 give 5 + 36 = 41.
     */
    public float getCandleCenterX(int i) {
        return (candleWidth / 2) + (getCandleGap() + candleWidth) * i;
    }

    /**
     * In the price area, y maps back through priceScale and minPrice: y 117 with height 234, scale
     * 100 and minPrice 9.83 reads 11.0. Between the gap and chartBottomY, the section under y
     * applies its own inverse. Anything else returns the sentinel.
     */
    public double priceAtY(float y) {
        // Float.MIN_VALUE marks a position without a value
        double value = Float.MIN_VALUE;
        if (y <= topChartHeight) {
            double value2 = (getTopChartHeight() - y) / priceScale;

            // The sum is narrowed to float before widening back, so the result carries float
            // precision.
            value = (float) (value2 + minPrice);
        } else if (y > topChartHeight + topBottomGap && y < chartBottomY) {
            // indexAtX receives y here; a result of -1 means no section, and otherwise the title
            // at that position picks the inverse.
            int index = indexAtX(y);

            if (index == -1) {
                return value;
            }

            String indicator = bottomIndicators.get(index);
            float sectionBottom = sectionBottoms.get(index);

            switch (indicator) {
                case "PE":
                    value = peAtY(y, sectionBottom);
                    break;
                case "PB":
                    value = pbAtY(y, sectionBottom);
                    break;
                case "PS":
                    value = psAtY(y, sectionBottom);
                    break;
                case "PCF":
                    value = pcfAtY(y, sectionBottom);
                    break;
                case "港股通持股":
                    value = holdRatioHkAtY(y, sectionBottom);
                    break;
                case "陆股通持股":
                    value = holdRatioCnAtY(y, sectionBottom);
                    break;
                case "两融差额":
                    value = balanceAtY(y, sectionBottom);
                    break;
                case "成交量":
                    value = volumeAtY(y, sectionBottom);
                    break;
                case "成交额":
                    value = amountAtY(y, sectionBottom);
                    break;
                case "总市值":
                    value = marketCapAtY(y, sectionBottom);
                    break;
                case "MACD":
                    value = macdAtY(y, sectionBottom);
                    break;
                case "KDJ":
                    value = kdjAtY(y, sectionBottom);
                    break;
                case "RSI":
                    value = rsiAtY(y, sectionBottom);
                    break;
                case "WR":
                    value = wrAtY(y, sectionBottom);
                    break;
                case "BIAS":
                    value = biasAtY(y, sectionBottom);
                    break;
                case "CCI":
                    value = cciAtY(y, sectionBottom);
                    break;
                case "PSY":
                    value = psyAtY(y, sectionBottom);
                    break;
                default:
                    break;
            }
        }

        return value;
    }


    /**
     * Inverse of the bar scale: value per pixel is max over section height. On a 100px section
     * with max 5000, a point 50px above the bottom reads 2500.
     */
    private double volumeAtY(float y, float sectionBottom) {
        double[] volumeRanges = RangeUtil.mavolRange(visibleData);
        double volumeMin = 0;
        double volumeMax = volumeRanges[0];
        double volumeHeight = getBottomChartHeight();
        double volumePixelsPerUnit = ((volumeMax - volumeMin) / volumeHeight);

        double deltaY = sectionBottom - y;

        return deltaY * volumePixelsPerUnit;
    }


    /**
     * Same inverse for amounts, using the maximum from maAmountRange.
     */
    private double amountAtY(float y, float sectionBottom) {
        double[] amountRanges = RangeUtil.maAmountRange(visibleData);
        double amountMin = 0;
        double amountMax = amountRanges[0];

        double amountHeight = getBottomChartHeight();
        double amountPixelsPerUnit = ((amountMax - amountMin) / amountHeight);
        double deltaY = (sectionBottom - y);

        return deltaY * amountPixelsPerUnit;
    }


    /**
     * Inverse of drawMacd: min..max over the section, with zero at sectionBottom + min * ratio,
     * held at the bottom when min is positive. Example: max 2 and min -1 over 90px give ratio 30,
     * so 15px above the zero line reads 0.5.
     */
    private double macdAtY(float y, float sectionBottom) {
        double[] macdRanges = RangeUtil.klineMacdRange(visibleData);
        double macdMax = macdRanges[0];
        double macdMin = macdRanges[1];

        double macdHeight = getBottomChartHeight();
        double macdPixelsPerUnit = (macdMax - macdMin) / macdHeight;
        float yZeroTranslate = (float) (sectionBottom + macdMin / macdPixelsPerUnit);
        if (yZeroTranslate > sectionBottom) {
            yZeroTranslate = sectionBottom;
        }
        double deltaY = yZeroTranslate - y;

        return deltaY * macdPixelsPerUnit;
    }

    /**
     * Inverse of the drawKdj mapping: distance below the section top times value per pixel,
     * subtracted from max. With range 0 to 100 on 100px, a point 20px below the top reads 80.
     */
    private double kdjAtY(float y, float sectionBottom) {
        double[] kdjRanges = RangeUtil.klineKdjRange(visibleData);
        double kdjMax = kdjRanges[0];
        double kdjMin = kdjRanges[1];
        double kdjHeight = getBottomChartHeight();
        double kdjModePerUnit = Math.abs(kdjMax - kdjMin) / kdjHeight;
        double yTranslate = (sectionBottom - getBottomChartHeight());
        double deltaY = y - yTranslate;

        return kdjMax - (deltaY * kdjModePerUnit);
    }

    /**
     * Same inverse over RangeUtil.rsiRange, the range drawRsi scales with.
     */
    private double rsiAtY(float y, float sectionBottom) {
        double[] rsiRanges = RangeUtil.rsiRange(visibleData);
        double rsiMax = rsiRanges[0];
        double rsiMin = rsiRanges[1];

        double rsiHeight = getBottomChartHeight();
        double rsiModePerUnit = Math.abs(rsiMax - rsiMin) / rsiHeight;
        double yTranslate = (sectionBottom - getBottomChartHeight());
        double deltaY = y - yTranslate;

        return rsiMax - (deltaY * rsiModePerUnit);
    }

    /**
     * Same inverse over RangeUtil.wrRange.
     */
    private double wrAtY(float y, float sectionBottom) {

        double[] wrRanges = RangeUtil.wrRange(visibleData);
        double wrMax = wrRanges[0];
        double wrMin = wrRanges[1];

        double wrHeight = getBottomChartHeight();
        double wrModePerUnit = Math.abs(wrMax - wrMin) / wrHeight;
        double yTranslate = (sectionBottom - getBottomChartHeight());
        double deltaY = y - yTranslate;
        return wrMax - (deltaY * wrModePerUnit);
    }


    /**
     * Same inverse over RangeUtil.biasRange; the top of the section reads max and the bottom reads
     * min.
     */
    private double biasAtY(float y, float sectionBottom) {
        double[] biasRanges = RangeUtil.biasRange(visibleData);
        double biasMax = biasRanges[0];
        double biasMin = biasRanges[1];
        double biasHeight = getBottomChartHeight();
        double biasModePerUnit = Math.abs(biasMax - biasMin) / biasHeight;
        double yTranslate = (sectionBottom - getBottomChartHeight());
        double deltaY = y - yTranslate;

        return biasMax - (deltaY * biasModePerUnit);
    }

    /**
     * Same inverse over RangeUtil.cciRange, so the ±100 guides read back as ±100.
     */
    private double cciAtY(float y, float sectionBottom) {
        double[] cciRanges = RangeUtil.cciRange(visibleData);
        double cciMax = cciRanges[0];
        double cciMin = cciRanges[1];
        double cciHeight = getBottomChartHeight();
        double cciModePerUnit = Math.abs(cciMax - cciMin) / cciHeight;
        double yTranslate = (sectionBottom - getBottomChartHeight());
        double deltaY = y - yTranslate;

        return cciMax - (deltaY * cciModePerUnit);
    }

    /**
     * Same inverse over RangeUtil.psyRange.
     */
    private double psyAtY(float y, float sectionBottom) {
        double[] psyRanges = RangeUtil.psyRange(visibleData);
        double psyMax = psyRanges[0];
        double psyMin = psyRanges[1];
        double psyHeight = getBottomChartHeight();
        double psyModePerUnit = Math.abs(psyMax - psyMin) / psyHeight;
        double yTranslate = (sectionBottom - getBottomChartHeight());
        double deltaY = y - yTranslate;

        return psyMax - (deltaY * psyModePerUnit);
    }

    /**
     * For a flat range, value per pixel is 0 and every y reads the single value, matching
     * drawFlatValuation's flat line.
     */
    private double peAtY(float y, float sectionBottom) {
        double[] peRanges = RangeUtil.peRange(visibleData);
        double peMax = peRanges[0];
        double peMin = peRanges[1];
        double peHeight = getBottomChartHeight();
        double peModePerUnit = Math.abs(peMax - peMin) / peHeight;

        double yTranslate = (sectionBottom - getBottomChartHeight());
        double deltaY = y - yTranslate;

        return peMax - (deltaY * peModePerUnit);
    }

    private double pbAtY(float y, float sectionBottom) {
        double[] pbRanges = RangeUtil.pbRange(visibleData);
        double pbMax = pbRanges[0];
        double pbMin = pbRanges[1];
        double pbHeight = getBottomChartHeight();
        double pbModePerUnit = Math.abs(pbMax - pbMin) / pbHeight;

        double yTranslate = (sectionBottom - getBottomChartHeight());
        double deltaY = y - yTranslate;

        return pbMax - (deltaY * pbModePerUnit);
    }

    private double psAtY(float y, float sectionBottom) {
        double[] psRanges = RangeUtil.psRange(visibleData);
        double psMax = psRanges[0];
        double psMin = psRanges[1];
        double psHeight = getBottomChartHeight();
        double psModePerUnit = Math.abs(psMax - psMin) / psHeight;

        double yTranslate = (sectionBottom - getBottomChartHeight());
        double deltaY = y - yTranslate;

        return psMax - (deltaY * psModePerUnit);
    }

    private double pcfAtY(float y, float sectionBottom) {
        double[] pcfRanges = RangeUtil.pcfRange(visibleData);
        double pcfMax = pcfRanges[0];
        double pcfMin = pcfRanges[1];
        double pcfHeight = getBottomChartHeight();
        double pcfModePerUnit = Math.abs(pcfMax - pcfMin) / pcfHeight;

        double yTranslate = (sectionBottom - getBottomChartHeight());
        double deltaY = y - yTranslate;

        return pcfMax - (deltaY * pcfModePerUnit);
    }

    /**
     * Same inverse over the market-capital range, in the units stored on the candles.
     */
    private double marketCapAtY(float y, float sectionBottom) {
        double[] marketCapRanges = RangeUtil.marketCapRange(visibleData);
        double marketCapMax = marketCapRanges[0];
        double marketCapMin = marketCapRanges[1];
        double marketCapHeight = getBottomChartHeight();
        double marketCapModePerUnit = Math.abs(marketCapMax - marketCapMin) / marketCapHeight;

        double yTranslate = (sectionBottom - getBottomChartHeight());
        double deltaY = y - yTranslate;

        return marketCapMax - (deltaY * marketCapModePerUnit);
    }

    /**
     * Same inverse over the hold_ratio_cn range, in the percent units the labels print.
     */
    private double holdRatioCnAtY(float y, float sectionBottom) {
        double[] holdRatioCnRanges = RangeUtil.holdRatioCnRange(visibleData);
        double holdRatioCnMax = holdRatioCnRanges[0];
        double holdRatioCnMin = holdRatioCnRanges[1];
        double holdRatioCnHeight = getBottomChartHeight();
        double holdRatioCnModePerUnit = Math.abs(holdRatioCnMax - holdRatioCnMin) / holdRatioCnHeight;

        double yTranslate = (sectionBottom - getBottomChartHeight());
        double deltaY = y - yTranslate;

        return holdRatioCnMax - (deltaY * holdRatioCnModePerUnit);
    }

    private double holdRatioHkAtY(float y, float sectionBottom) {
        double[] holdRatioHkRanges = RangeUtil.holdRatioHkRange(visibleData);
        double holdRatioHkMax = holdRatioHkRanges[0];
        double holdRatioHkMin = holdRatioHkRanges[1];
        double holdRatioHkHeight = getBottomChartHeight();
        double holdRatioHkModePerUnit = Math.abs(holdRatioHkMax - holdRatioHkMin) / holdRatioHkHeight;

        double yTranslate = (sectionBottom - getBottomChartHeight());
        double deltaY = y - yTranslate;

        return holdRatioHkMax - (deltaY * holdRatioHkModePerUnit);
    }

    /**
     * Same inverse over the balance range.
     */
    private double balanceAtY(float y, float sectionBottom) {
        double[] balanceRanges = RangeUtil.balanceRange(visibleData);

        double balanceMax = balanceRanges[0];
        double balanceMin = balanceRanges[1];
        double balanceHeight = getBottomChartHeight();
        double balanceModePerUnit = Math.abs(balanceMax - balanceMin) / balanceHeight;

        double yTranslate = (sectionBottom - getBottomChartHeight());
        double deltaY = y - yTranslate;

        return balanceMax - (deltaY * balanceModePerUnit);
    }

    /**
     * y of a visible candle's close using the last price pass's scale. An out-of-range index uses
     * the last candle, and an empty window gives 0.
     */
    public float getCloseY(int showCount) {
        KlineData data = getVisibleData(showCount);
        if (data == null)
            return 0f;
        double height = getTopChartHeight();
        double startYD = height - (data.close - minPrice) * priceScale;
        float startY = (float) startYD;
        return startY;
    }

    /**
     * Resets data, markers and the window. endIndex 0 lets the next setData and draw anchor at the
     * newest candles.
     */
    public void clearData() {
        this.allData = new ArrayList<>();
        this.visibleData = new ArrayList<>();
        maxMarker = new ExtremeMarker();
        minMarker = new ExtremeMarker();
        endIndex = 0;
        startIndex = 0;
    }

    /**
     * Adds factor to the shared zoomScale, clamps it to 0..2, and derives currentOffset and the
     * candle width. It then keeps endIndex and refits startIndex to the new count, returning that
     * start. From 1 with factor -0.5, the scale becomes 0.5, the offset -3 and the requested width
     * half the original.
     */
    public int zoomBy(float factor) {
        if (getShowData() == null || allData == null) {
            return 0;
        }

        zoomScale = zoomScale + factor;
        zoomScale = zoomScale < 0 ? 0 : zoomScale;
        zoomScale = zoomScale > 2 ? 2 : zoomScale;
        currentOffset = Math.round((zoomScale - 1) * offsetRange);
        currentOffset = currentOffset < minOffset ? minOffset : currentOffset;
        currentOffset = currentOffset > maxOffset ? maxOffset : currentOffset;

        float nextWidth = getOriginCandleWidth() * zoomScale;

        nextWidth = nextWidth < 1 ? 1 : nextWidth;


        setCandleWidth(nextWidth);

        // setCandleWidth has run by now, so computeVisibleRange sees the new visibleCandleCount.
        int[] range = computeVisibleRange();
        int visibleStart = range[0];
        int visibleEnd = range[1];
        setEndIndex(visibleEnd);
        setStartIndex(visibleStart);
        Log.w("kline redraw", "8");
        redraw();
        return visibleStart;
    }

    /**
     * Moves currentOffset by deltaX, not the window, and derives zoomScale back as offset / 6 + 1;
     * deltaX -6 from 0 reaches minOffset, scale 0 and close-line mode. The next draw recomputes
     * the offset from zoomScale with Math.round, so a fractional offset snaps to a whole step
     * there.
     */
    public int scrollBy(float deltaX) {
        if (getShowData() == null || allData == null) {
            return 0;
        }

        currentOffset = currentOffset + deltaX;
        currentOffset = currentOffset < minOffset ? minOffset : currentOffset;
        currentOffset = currentOffset > maxOffset ? maxOffset : currentOffset;
        zoomScale = currentOffset / offsetRange + 1;
        zoomScale = zoomScale < 0 ? 0 : zoomScale;
        zoomScale = zoomScale > 2 ? 2 : zoomScale;

        float nextWidth = getOriginCandleWidth() * zoomScale;
        nextWidth = nextWidth < 1 ? 1 : nextWidth;


        setCandleWidth(nextWidth);


        int[] range = computeVisibleRange();
        int visibleStart = range[0];
        int visibleEnd = range[1];
        setEndIndex(visibleEnd);
        setStartIndex(visibleStart);

        Log.w("kline redraw", "8");
        redraw();
        return visibleStart;
    }

    /**
     * Before the base class handles the new size, a non-empty window is resized to the candle
     * count and anchored at its current end, with the start floored at 0.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (startIndex != endIndex) {
            setCandleWidth(candleWidth);
            startIndex = endIndex - visibleCandleCount;
            if (startIndex < 0) {
                startIndex = 0;
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Keeps the current end and fits the start to visibleCandleCount. An end past the data moves
     * the start left by the excess while the end stays. A start below 0 shifts both right: 100
     * candles, count 40 and end 30 give start 0 and end 40.
     */
    private int[] computeVisibleRange() {

        int candleCount = getCandleCount();

        int visibleStart;
        int visibleEnd;

        int nextEndIndex = getEndIndex();
        if (Math.abs(getEndIndex() - nextEndIndex) > 1) {
            nextEndIndex = getEndIndex();
        }

        visibleEnd = nextEndIndex;
        visibleStart = visibleEnd - candleCount;

        int cnt = allData.size();

        if (visibleEnd > cnt) {
            visibleStart -= visibleEnd - cnt;
        }

        if (visibleStart < 0) {
            visibleEnd -= visibleStart;
            visibleStart = 0;
        }

        return new int[]{visibleStart, visibleEnd};
    }

    /**
     * Shifts the window by deltaX candles at the current count, clamped to the data: 100 candles,
     * count 40, end 100 and deltaX -10 give 50..90. When the data holds fewer candles than the
     * count, the end can exceed the size; clampVisibleRange trims it at the next draw.
     */
    public int scrollToIndex(int deltaX) {
        int newStart = endIndex - visibleCandleCount + deltaX;
        int newEnd = endIndex + deltaX;

        if (newEnd > allData.size()) {
            newEnd = allData.size();
            newStart = newEnd - visibleCandleCount;
        }
        if (newStart < 0) {
            newStart = 0;
            newEnd = 0 + visibleCandleCount;
        }
        setEndIndex(newEnd);
        setStartIndex(newStart);

        Log.w("kline redraw", "9");

        redraw();
        return newStart;
    }

    public ArrayList<String> getBottomIndicators() {
        return bottomIndicators;
    }


    public String getTopIndicator() {
        return topIndicator;
    }

    /**
     * Advances the title at section index to the next one in the settings' bottom list, wrapping
     * to the first. A title missing from the list also becomes the first, since indexOf gives -1.
     * Edits and returns the shared list.
     */
    public ArrayList<String> switchBottomIndicator(int index) {
        int indicatorIndex = klineSetting.getBottomIndicatorList().indexOf(bottomIndicators.get(index));
        indicatorIndex++;
        indicatorIndex = indicatorIndex > klineSetting.getBottomIndicatorList().size() - 1 ? 0 : indicatorIndex;
        bottomIndicators.set(index, klineSetting.getBottomIndicatorList().get(indicatorIndex));
        return bottomIndicators;
    }

    /**
     * Same cycling for the overlay title through the settings' top list.
     */
    public String switchTopIndicator() {
        int indicatorIndex = klineSetting.getTopIndicatorList().indexOf(topIndicator);
        indicatorIndex++;
        indicatorIndex = indicatorIndex > klineSetting.getTopIndicatorList().size() - 1 ? 0 : indicatorIndex;
        topIndicator = klineSetting.getTopIndicatorList().get(indicatorIndex);
        return topIndicator;
    }

    /**
     * When the saved section count is non-zero, it is reset to 0, the entries from that position
     * onward are rewritten so each follows its predecessor in the settings list, and the result is
     * always saved. Example: list A, B, C, D with titles B, B, B, B and count 2 become B, B, C, D.
     */
    public void setBottomIndicators(ArrayList<String> indicators, boolean needSave) {
        int multiNum = AlgorithmSettings.getInstance().getMultiAuxNum();
        if(klineSetting!=null&&multiNum!=0) {
            AlgorithmSettings.getInstance().setMultiAuxNum(0);
            List<String> bottomList = klineSetting.getBottomIndicatorList();
            for (int i = multiNum; i < indicators.size(); i++) {
                int indicatorIndex = bottomList.indexOf(indicators.get(i - 1));
                indicatorIndex++;
                indicatorIndex = indicatorIndex > bottomList.size() - 1 ? 0 : indicatorIndex;
                indicators.set(i,  bottomList.get(indicatorIndex));
            }
            needSave = true;
        }
        if (needSave) {
            // Saved as a JSON array under key_kline_bottom_indicators in the default preferences.
            // apply writes asynchronously.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            String value = new Gson().toJson(indicators);
            editor.putString("key_kline_bottom_indicators", value);
            editor.apply();
        }
        // The passed list itself is kept, so later edits by the caller or by switchBottomIndicator
        // show up in both places.
        this.bottomIndicators = indicators;
    }

    public void setTopIndicator(String indicator) {
        this.topIndicator = indicator;
    }

    public float getOriginCandleWidth() {
        return originCandleWidth;
    }

    public int getMaxIndex() {
        return allData == null ? 0 : allData.size();
    }

    /**
     * Caps the width at 10dp, computes how many whole slots fit, then widens candles so those
     * slots fill the chart exactly. Chart width 302, gap 2 and width 10 give floor(302 / 12) = 25
     * slots and a final width of 302 / 25 - 2 = 10.08. Before the chart has a width it does
     * nothing, leaving visibleCandleCount unchanged.
     */
    private void setCandleWidth(float nextWidth) {
        if (getChartWidth() == 0)
            return;
        float maxWidth = maxCandleWidthPx;
        nextWidth = nextWidth > maxWidth ? maxWidth : nextWidth;
        visibleCandleCount = (int) Math.floor((getChartWidth() - 2 + getCandleGap()) / (nextWidth + getCandleGap()));
        candleWidth = (getChartWidth() - 2 + getCandleGap()) / visibleCandleCount - getCandleGap();
    }

    /**
     * Counts slots for 1px candles with the compact gap; with a compact gap of 1px, 302px gives
     * floor(301 / 2) = 150.
     */
    public int pixelToCandleCount(int pixel) {
        return (int) Math.floor((pixel - 2 + compactCandleGap) / (compactCandleGap + 1));
    }

    public float getCandleWidth() {
        return candleWidth;
    }

    /**
     * The gap halves only in close-line mode, so slot width, visibleCandleCount and every x
     * position change when the mode flips.
     */
    public float getCandleGap() {
        return currentOffset == minOffset ? compactCandleGap : normalCandleGap;
    }

    public int getCandleCount() {
        return visibleCandleCount;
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


    public boolean hasVisibleData() {
        return visibleData != null && visibleData.size() > 0;
    }


    public void setKlineSetting(KlineSetting klineSetting) {
        this.klineSetting = klineSetting;
    }

    public KlineSetting getKlineSetting() {
        return klineSetting;
    }

    /**
     * adjustRangeForData runs before allData is replaced, because it compares against the old
     * size.
     */
    public void setData(List<KlineData> kLineItemData) {
        adjustRangeForData(kLineItemData);
        allData = new ArrayList<>(kLineItemData);
    }

    /**
     * Moves the window when the candle count changes; equal sizes leave it alone. Growth keeps the
     * end's distance from the newest candle and the window width: 100 candles with window 40..80
     * growing to 120 gives 60..100. Shrinking anchors at the newest candle with the computed
     * count.
     */
    private void adjustRangeForData(List<KlineData> kLineItemData) {
        int before = allData == null ? 0 : allData.size();
        int now = kLineItemData == null ? 0 : kLineItemData.size();
        if (before == now) {
            return;
        }
        // Computed from the current width without calling setCandleWidth, so visibleCandleCount
        // itself is not updated here.
        int nextVisibleCandleCount = (int) Math.floor((getChartWidth() - 2 + getCandleGap()) / (candleWidth + getCandleGap()));
        if (now > before) {
            // gap is the distance from the old end to the old newest candle; before 100 and end 80
            // give 20. A window of width 0 takes the computed slot count instead.
            int gap = Math.abs(before - endIndex);
            int selectedCount = endIndex - startIndex;
            endIndex = now - gap;
            if (selectedCount == 0) {
                startIndex = endIndex - nextVisibleCandleCount;
            } else {
                startIndex = endIndex - selectedCount;
            }
        } else {
            endIndex = now;
            startIndex = endIndex - nextVisibleCandleCount;
        }

        if (startIndex < 0) {
            startIndex = 0;
        }
    }

    /**
     * Makes the window valid before visibleData is rebuilt. An unset end snaps to the newest
     * candle with a full count, an end past the data is trimmed, and a negative start becomes 0.
     * The start is not raised when the end is trimmed, so a window can hold fewer than
     * visibleCandleCount candles.
     */
    private void clampVisibleRange() {
        int cnt = allData.size();
        if (endIndex == 0) {
            endIndex = cnt;
            startIndex = endIndex - visibleCandleCount;
        }

        if (endIndex > cnt) {
            endIndex = cnt;
        }

        if (startIndex < 0) {
            startIndex = 0;
        }
    }

    /**
     * Maps a value to y measured up from start, or returns null outside the range; callers skip
     * guides and labels for null. Range 0 to 100, ratio 1 and start 300 put 80 at 220.
     */
    private Float yForPrice(double price, double rangeLow, double rangeHigh, double ratio, float start) {
        if (price >= rangeLow && price <= rangeHigh) {

            double startYD = start - (price - rangeLow) * ratio;
            return (float) startYD;
        } else {
            return null;
        }
    }


    /**
     * startY2 is the line y, startY3 the lowest allowed baseline and startY the highest. The
     * baseline is the line y plus half the text size minus 3px, then kept within those limits; a
     * line at 50 with 30px text gives 62.
     */
    private void drawClampedLabel(Canvas canvas, String text, float x, float startY2,
                                  float startY3, float startY, Paint textPaint) {
        float startY4 = startY2 + textPaint.getTextSize() / 2 - 3;
        if (startY4 < startY) {
            canvas.drawText(text, x, startY, textPaint);
        } else if (startY4 > startY3) {
            canvas.drawText(text, x, startY3, textPaint);
        } else {
            canvas.drawText(text, x, startY4, textPaint);
        }
    }

    /**
     * Replaces the event list. Candles that already hold an exit-right list keep it, so new events
     * reach only candles not yet processed.
     */
    public void setExitRightData(ArrayList<LongHuEvent> exitRights) {
        this.exitRightEvents = exitRights;
    }

    /**
     * Mutable record for one extreme: price and list index from the scan, then x and y from the
     * drawing pass.
     */
    private static class ExtremeMarker {
        double price;
        /**
         * A float compared against int loop indexes; -1 means no extreme has been found.
         */
        float index = -1;
        float x;
        float y;
    }

    /**
     * Collects events whose timestamps lie after before and up to after; before 100 and after 200
     * include 200 but not 100. Returns null when no list is set and an empty list when none match.
     */
    private ArrayList<LongHuEvent> getExitRightsBetween(long before, long after) {
        if (exitRightEvents == null) {
            return null;
        }
        ArrayList<LongHuEvent> result = new ArrayList<>();
        for (LongHuEvent event : exitRightEvents) {
            long ms = event.timestamp;
            if (ms > before && ms <= after) {
                result.add(event);
            }
        }
        return result;
    }
}
