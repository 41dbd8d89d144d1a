/*
 * Draws a three-band short-selling chart: a top band with a percentage line over a filled area on
 * a second scale, a middle band of bars, and an optional bottom line band. setData supplies the
 * series and the fields array, which decides which bean getter feeds each band through getValue.
 * Each onDraw recomputes the layout, then copies the inclusive startIndex..endIndex window of data
 * into visibleData, and every band walks visibleData with the same x stepping so the bands line
 * up. scrollBy and setWindow move the window, while indexAt, getLabelAt and getRightLabelAt map
 * touch coordinates back to items and values using the same scales the drawing uses.
 */
package com.sollenex.android.stock.fragment.fundsharehold;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.stock.model.ShortSellingBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.util.ChartPaintStyle;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.util.DisplayUtil;
import com.sollenex.android.stockchart.util.RangeUtil;
import com.sollenex.android.stockchart.view.BaseView;
import com.sollenex.chart.util.ChartUtils;

import java.util.ArrayList;

public class FundShortSellingView extends BaseView {
    protected float viewWidth;
    protected float viewHeight;

    protected float candleWidth;
    /**
     * Horizontal gap between slots, in raw pixels; together with candleWidth it makes the slot
     * pitch used by every x loop, indexAt and getCandleX.
     */
    protected float candleGap = 2;
    /**
     * Number of slots that fit across the view, set by computeLayout and used to size the default
     * and scrolled windows.
     */
    private int candleCount;

    /**
     * Data size seen by the previous adjustWindow; a smaller current size resets the window.
     */
    private int lastDataSize;

    private int candleColor;
    /**
     * Horizontal inset for left and right axis labels, from DensityUtil.toPixels(2).
     */
    private float margin;
    private int shadowColor;
    protected float chartHeight;
    protected float volumeHeight;
    protected float bottomHeight;
    // gap between top chart and volume chart
    protected float volumeGap;
    // gap between volume chart and bottom chart
    protected float bottomGap;
    /**
     * Band coordinates stack downwards: top chart from 0 to chartHeight, then volumeGap, the
     * volume band, bottomGap and the bottom band, all set in computeLayout.
     */
    protected float volumeTop;
    protected float volumeBottom;
    protected float bottomTop;
    protected float bottomBottom;

    // bottom chart
    private boolean bottomChartShow;

    /**
     * Band keys passed to getValue and rangeFor; being final String constants they also serve as
     * switch case labels there.
     */
    private final String topLineKey = "top_line_chart";
    private final String topShadowKey = "top_shadow_chart";
    private final String middleCandleKey = "middle_candle_chart";
    private final String bottomLineKey = "bottom_line_chart";

    /**
     * Slots left empty at the right of the default window: endIndex starts at candleCount minus
     * this.
     */
    private int edgeCount = 4;
    /**
     * Inclusive indices into data that bound the visible window.
     */
    private int startIndex = 0;
    private int endIndex = 0;

    ArrayList<ShortSellingBean.ShortSelling> data;
    private StockQuote stockQuote;
    /**
     * Visible items in reverse data order: element 0 is data[endIndex], so visible indices do not
     * equal data indices.
     */
    ArrayList<ShortSellingBean.ShortSelling> visibleData = new ArrayList<>();
    /**
     * Field names by position: 0 picks the top line, 1 the top area, 2 the bars, 3 the bottom
     * line; an unknown name or a short array gives null values and nothing drawn for that band.
     */
    private String[] fields;

    public FundShortSellingView(@NonNull Context context) {
        this(context, null);
    }

    public FundShortSellingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        candleColor = context.getResources().getColor(R.color.fund_short_selling_candle);
        shadowColor = ResourceUtils.getThemeColor(R.attr.attr_fund_share_hold_shadow, getContext().getTheme());
        margin = DensityUtil.toPixels(getContext(), 2);
    }

    /**
     * Stores references only; it neither redraws nor resets the window, which adjustWindow resets
     * only when the new list is shorter than the last one seen, or after reset().
     */
    public void setData(StockQuote stockQuote, ArrayList<ShortSellingBean.ShortSelling> dataList, String[] fields) {
        this.data = dataList;
        this.stockQuote = stockQuote;
        this.fields = fields;
    }

    public ArrayList<ShortSellingBean.ShortSelling> getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layout must run first because every y position and candleWidth come from it, and
        // updateVisibleData must run before any band loop since they all iterate visibleData. Time
        // lines are drawn before the bars so the bars cover them.
        computeLayout();
        drawBorders(canvas);
        updateVisibleData();

        drawVolumeTimeLines(canvas);
        drawBottomTimeLines(canvas);
        drawCharts(canvas);
        drawVolumeBars(canvas);
        if (bottomChartShow) {
            drawBottomLine(canvas);
        }

    }

    /**
     * Plots the bottom-band line with its own min/max scale, measured up from bottomBottom;
     * nothing is drawn when data is null or empty.
     */
    private void drawBottomLine(Canvas canvas) {
        if (data == null || data.size() == 0) {
            return;
        }

        int len = visibleData.size();
        // get max and min value range
        double[] minMax = rangeFor(visibleData, bottomLineKey);
        double maxValue = minMax[0];
        double minValue = minMax[1];
        double span = maxValue - minValue;
        // A flat series gives span 0; forcing 1 avoids dividing by zero and puts every point on
        // the band's bottom edge.
        if (span == 0) {
            span = 1;
        }
        float scale = (float) (bottomHeight / span);
        // Slot centre of the first item, 1 px inside the left border; every loop advances by
        // candleWidth plus gap per item, whether or not the item has a value.
        float xPos = 1 + candleWidth / 2f;
        float yPos = 0f;

        Path path = new Path();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        for (int i = 0; i < len; i ++) {
            ShortSellingBean.ShortSelling ss = visibleData.get(i);
            Double parlormentRatio = getValue(ss, bottomLineKey);
            // Items without a value leave no point, but the path keeps using lineTo, so the line
            // bridges straight across such gaps.
            if (parlormentRatio != null) {
                yPos = (float) (bottomBottom - ((parlormentRatio - minValue) * scale));
                addPathPoint(path, xPos, yPos, !path.isEmpty());
            }
            xPos += getCandleGap() + candleWidth; // move for the nex item
        }
        paint.setColor(candleColor);
        canvas.drawPath(path, paint);

        drawBottomRangeLabels(maxValue, minValue, canvas);
    }

    /**
     * Writes the raw max near the band top (baseline moved down by the text size so glyphs stay
     * inside) and the raw min on the band's bottom edge.
     */
    private void drawBottomRangeLabels(double maxValue, double minValue, Canvas canvas) {
        Paint textPaint = createTextPaint(10, Paint.Align.LEFT);
        ChartPaintStyle.applyTextStyle(textPaint);
        float xPos = DensityUtil.toPixels(getContext(), 1);
        canvas.drawText(String.valueOf(maxValue), xPos, bottomTop + textPaint.getTextSize(), textPaint);
        canvas.drawText(String.valueOf(minValue), xPos, bottomBottom, textPaint);

    }

    /**
     * Vertical split lines through the bottom band at items flagged isTime, matching the top and
     * volume bands.
     */
    private void drawBottomTimeLines(Canvas canvas) {
        Paint linePaint = getSplitLinePaint();
        float xPos = 1 + candleWidth / 2f;
        for (int i = 0; i < visibleData.size(); i++) {
            if (visibleData.get(i).isTime) {
                canvas.drawLine(xPos, bottomTop, xPos, bottomBottom, linePaint);
            }
            xPos += getCandleGap() + candleWidth;
        }
    }

    /**
     * Bars grow up from volumeBottom, scaled so the window maximum fills volumeHeight.
     */
    private void drawVolumeBars(Canvas canvas) {
        int len = visibleData.size();

        // get max and min value range
        double[] minMax = rangeFor(visibleData, middleCandleKey);
        double maxValue = minMax[0];

        // The bar scale has a zero base, not the window minimum. Example: max 2,000,000 and
        // volumeHeight 150 give scale 0.000075, so a value of 1,000,000 draws a 75 px bar.
        double span = maxValue;
        double scale = volumeHeight / span;

        Paint paints = getSplitLinePaint();
        float xPos = 1 + candleWidth / 2f;
        float yPos = volumeBottom;
        paints.setColor(candleColor);
        // Each bar is a vertical line stroked at candleWidth, so it fills its slot.
        paints.setStrokeWidth(candleWidth);
        for (int i = 0; i < len; i++) {
            ShortSellingBean.ShortSelling ss = visibleData.get(i);
            Double volume = getValue(ss, middleCandleKey);

            if (volume != null) {
                double value = volume * scale;
                canvas.drawLine(xPos, (float) (volumeBottom - value), xPos, volumeBottom, paints);
            }
            xPos += getCandleGap() + candleWidth; // move for the nex item
        }

        Paint textPaint = createAlignedPaint(Paint.Align.LEFT);
        ChartPaintStyle.applyTextStyle(textPaint);
        textPaint.setTextSize(DensityUtil.toPixels(getContext(), 10));
        // yPos still holds volumeBottom here; subtracting volumeHeight gives volumeTop, and the
        // extra offset puts the max label's baseline just inside the band.
        yPos = yPos - volumeHeight + DensityUtil.toPixels(getContext(), 8);
        canvas.drawText(NumberFormatter.formatSignedInt(maxValue, false),
                margin, yPos, textPaint);
    }

    private void drawVolumeTimeLines(Canvas canvas) {
        Paint linePaint = getSplitLinePaint();
        float xPos = 1 + candleWidth / 2f;
        for (int i = 0; i < visibleData.size(); i++) {
            if (visibleData.get(i).isTime) {
                canvas.drawLine(xPos, volumeTop, xPos, volumeBottom, linePaint);
            }
            xPos += getCandleGap() + candleWidth;
        }
    }

    /**
     * Same as rangeFor with the middle-band key, but using absolute values; getLabelAt uses it to
     * invert the volume scale.
     */
    public double[] middleCandleRange(ArrayList<ShortSellingBean.ShortSelling> candles) {
        double max = Double.MAX_VALUE;
        double min = Double.MIN_VALUE;
        for (ShortSellingBean.ShortSelling candle : candles) {
            Double value = getValue(candle, middleCandleKey);
            if (value != null) {
                double[] extend = RangeUtil.extendRange(new Double[]{Math.abs(value)}, min, max);
                min = extend[0];
                max = extend[1];
            }
        }
        return RangeUtil.normalizeRange(min, max);
    }

    /**
     * Grid first, then the filled area, then the percentage line, so the line stays visible above
     * the fill.
     */
    public void drawCharts(Canvas canvas) {
        drawGridAndTimeLines(canvas);
        drawTopShadow(canvas);
        drawTopLine(canvas);
    }

    /**
     * Plots the top-band line on its own min/max scale, with y 0 at the band top and chartHeight
     * at its bottom, then adds the left-axis labels.
     */
    public void drawTopLine(Canvas canvas) {
        if (data == null || data.size() == 0) {
            return;
        }
        float h = chartHeight;

        int len = visibleData.size();
        // get max and min value range
        double[] minMax = rangeFor(visibleData, topLineKey);
        double maxValue = minMax[0];
        double minValue = minMax[1];
        double span = maxValue - minValue;
        if (span == 0) {
            span = 1;
        }
        float scale = (float) (h / span);
        float xPos = 1 + candleWidth / 2f;
        float yPos = 0f;

        Path path = new Path();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        for (int i = 0; i < len; i ++) {
            ShortSellingBean.ShortSelling ss = visibleData.get(i);
            Double parlormentRatio = getValue(ss, topLineKey);
            if (parlormentRatio != null) {
                // Example: min 0.02, max 0.10, chartHeight 450 give scale 5625; a value of 0.06
                // maps to 450 - 225 = 225, the band middle.
                yPos = (float) (h - ((parlormentRatio - minValue) * scale));
                addPathPoint(path, xPos, yPos, !path.isEmpty());
            }
            xPos += getCandleGap() + candleWidth; // move for the nex item
        }
        paint.setColor(getResources().getColor(R.color.colorFF6D00));
        canvas.drawPath(path, paint);
        drawLeftAxisLabels(maxValue, minValue, scale, canvas);
    }


    /**
     * Plots the second top-band series on its own scale, fills the area beneath it down to
     * chartHeight, and labels the right axis with prices.
     */
    public void drawTopShadow(Canvas canvas) {
        if (data == null || data.size() == 0) {
            return;
        }
        float h = chartHeight;

        int len = visibleData.size();
        // get max and min value range
        double[] minMax = rangeFor(visibleData, topShadowKey);
        double maxValue = minMax[0];
        double minValue = minMax[1];
        double span = maxValue - minValue;
        if (span == 0) {
            span = 1;
        }
        float scale = (float) ((double) h / span);

        float xPos = 1 + candleWidth / 2f;
        float yPos = 0f;

        // -1 marks "no point yet"; they end up holding the x of the first and last items that have
        // a value, which bound the fill.
        float startXPos = -1f;
        float endXPos = -1f;

        Path path = new Path();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        for (int i = 0; i < len; i ++) {
            ShortSellingBean.ShortSelling ss = visibleData.get(i);
            if (ss != null) {
                Double parlormentRatio = getValue(ss, topShadowKey);
                if (parlormentRatio != null) {
                    if (startXPos == -1) {
                        startXPos = xPos;
                    }

                    yPos = (float) (h - ((parlormentRatio - minValue) * scale));
                    addPathPoint(path, xPos, yPos, !path.isEmpty());
                    endXPos = xPos;
                }
            }
            // x is not advanced past the last item, so it stays on the last slot centre.
            if (i != len - 1) {
                xPos += getCandleGap() + candleWidth; // move for the nex item
            }
        }
        paint.setColor(shadowColor);
        canvas.drawPath(path, paint);

        // Only when at least one point exists: the line path is copied and closed down to the band
        // bottom at both ends so the area beneath it fills.
        if (startXPos != -1f && endXPos != -1f) {
            // close the line down to the chart bottom to fill the area below it
            Path fillPath = new Path();
            fillPath.addPath(path);
            fillPath.lineTo(endXPos, h);
            fillPath.lineTo(startXPos, h);

            paint = new Paint();
            // Both gradient stops are shadowColor, so the fill is one flat colour; the new Paint
            // keeps the default fill style.
            paint.setShader(
                    new LinearGradient(0, 0, 0, h, new int[]{shadowColor, shadowColor},
                            null, Shader.TileMode.CLAMP));
            canvas.drawPath(fillPath, paint);
        }


        drawRightAxisLabels(maxValue, minValue, scale, canvas);
    }

    /**
     * Five labels at the quarter marks of the range, placed with the same scale as drawTopLine.
     * Example: high 10, low 2 give 10, 8, 6, 4, 2. Nothing is drawn when both ends are 0.
     */
    private void drawLeftAxisLabels(double high, double low, double scale, Canvas canvas) {
        if (high == low && high == 0) {
            return;
        }
        float x = margin;
        double range = high - low;
        double[] labels = new double[]{high, low + 3 * range / 4, low + range / 2, low + range / 4, low};
        Paint paint = createTextPaint(10, Paint.Align.LEFT);
        ChartPaintStyle.applyTextStyle(paint);
        for (int i = 0, labelsLength = labels.length; i < labelsLength; i++) {
            double fv = labels[i];
            String text = NumberFormatter.formatPercentZeroAsDefault(fv, 2);
            // The top label is pinned just under the view top by font size; the rest sit 3 px
            // above their grid line, the lowest just above chartHeight.
            if (i == 0) {
                canvas.drawText(text, x, getFontSize() - 1, paint);
            } else {
                float y = (float) (chartHeight - (((float) fv - low) * scale));
                canvas.drawText(text, x, y - 3, paint);
            }
        }
    }

    /**
     * Mirror of drawLeftAxisLabels, right-aligned at viewWidth minus margin and formatted as
     * prices, so stockQuote must have been set through setData.
     */
    private void drawRightAxisLabels(double high, double low, double scale, Canvas canvas) {
        if (high == low && high == 0) {
            return;
        }
        float x = viewWidth - margin;
        double range = high - low;
        double[] labels = new double[]{high, low + 3 * range / 4, low + range / 2, low + range / 4, low};
        Paint paint = createTextPaint(10, Paint.Align.RIGHT);
        ChartPaintStyle.applyTextStyle(paint);
        for (int i = 0, labelsLength = labels.length; i < labelsLength; i++) {
            double fv = labels[i];
            String text = PriceFormatter.formatPrice(stockQuote.tickSize, fv);
            if (i == 0) {
                canvas.drawText(text, x, getFontSize() - 1, paint);
            } else {
                float y = (float) (chartHeight - (((float) fv - low) * scale));
                canvas.drawText(text, x, y - 3, paint);
            }
        }
    }

    /**
     * Starts a contour with moveTo for the first point and continues with lineTo after that; a y
     * of exactly 0 adds no point.
     */
    private void addPathPoint(Path path, float xPos, float yPos, boolean isContinue) {
        if (yPos != 0f) {
            if (isContinue) {
                path.lineTo(xPos, yPos);
            } else {
                path.moveTo(xPos, yPos);
            }
        }
    }

    /**
     * Draws the three inner horizontal grid lines of the top band, then vertical time lines with
     * date labels for items flagged isTime.
     */
    private void drawGridAndTimeLines(Canvas canvas) {
        float h = chartHeight;
        float x = 0f;
        float y = 0f;

        // y lines
        double span = h - y;
        double spanOf4 = span / 4;
        double[] values = new double[]{h, y + 3 * span / 4, y + span / 2, y + spanOf4, y};
        float yPos = 0f;
        int lenOfValues = values.length;

        Paint linePaint = getSplitLinePaint();
        for (int i = 0; i < lenOfValues; i++) {
            double value = values[i];
            if (i == 0) {
                continue;// the first value lies on the top border, skip it
            }
            // With h 450 the values 337.5, 225, 112.5 and 0 map to y 112.5, 225, 337.5 and 450;
            // the check below drops 450, which is the bottom border.
            yPos = h - (((float) value - y) * 1f);
            if (yPos < h) {
                canvas.drawLine(x, yPos, viewWidth - 1, yPos, linePaint);
            }
        }


        if (data == null || data.size() == 0) {
            return;
        }

        Paint textPaint = createTextPaint(10, Paint.Align.CENTER);
        float xPos = 0;
        // Date labels sit below the top band, inside volumeGap.
        float labelYDown = chartHeight + DisplayUtil.toPixels(getContext(), 15);
        xPos = 1 + candleWidth / 2f;
        // draw vertical time lines
        for (int i = 0; i < visibleData.size(); i++) {
            ShortSellingBean.ShortSelling ss = visibleData.get(i);
            if (ss.isTime) {

                canvas.drawLine(xPos, 0, xPos, chartHeight, linePaint);

                ChartPaintStyle.applyTextStyle(textPaint);
                String date = DateUtil.formatTime(ss.getTimestamp());
                float labelWidth = ChartUtils.measureText(textPaint, date) / 2;
                // keep the label inside the view horizontally
                float labelX;
                // Keeps the label inside the view. Example: xPos 10 with half width 40 would start
                // at -30, so it is centred at 40 instead.
                if (xPos - labelWidth < 0) {
                    labelX = labelWidth;
                } else if (xPos + labelWidth > viewWidth) {
                    labelX = viewWidth - labelWidth;
                } else {
                    labelX = xPos;
                }
                canvas.drawText(date, labelX, labelYDown, textPaint);
            }
            xPos += getCandleGap() + candleWidth; // move for the nex item
        }
    }

    /**
     * Folds each non-null value for the key through RangeUtil.extendRange, which returns min at
     * index 0 and max at index 1, then normalizes them; callers read the result with the maximum
     * at 0 and the minimum at 1.
     */
    public double[] rangeFor(ArrayList<ShortSellingBean.ShortSelling> candles, String type) {
        double max = Double.MAX_VALUE;
        double min = Double.MIN_VALUE;
        for (ShortSellingBean.ShortSelling candle : candles) {
            Double value = getValue(candle, type);
            if (value != null) {
                double[] extend = RangeUtil.extendRange(new Double[]{value}, min, max);
                min = extend[0];
                max = extend[1];
            }
        }
        return RangeUtil.normalizeRange(min, max);
    }

    /**
     * Recomputed on each draw from the current view size. The slot width starts at 9 units, sets
     * how many slots fit, then is widened so the slots fill the width exactly.
     */
    public void computeLayout() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        chartHeight = DisplayUtil.toPixels(getContext(), 150);
        volumeHeight = DisplayUtil.toPixels(getContext(), 50);
        bottomHeight = DisplayUtil.toPixels(getContext(), 50);
        volumeGap = DisplayUtil.toPixels(getContext(), 20);
        bottomGap = DisplayUtil.toPixels(getContext(), 10);
        volumeTop = chartHeight + volumeGap;
        volumeBottom = volumeTop + volumeHeight;
        bottomTop = volumeBottom + bottomGap;
        bottomBottom = bottomTop + bottomHeight;

        candleWidth = DisplayUtil.toPixels(getContext(), 9);
        // Example: width 1082 and a 27 px start width give (1080 / 29) = 37 slots, then width
        // (1080 - 74) / 37 ≈ 27.19.
        candleCount = (int) ((viewWidth - 2) / (candleWidth + candleGap));
        candleWidth = (viewWidth - 2 - candleCount * candleGap) / candleCount;
    }

    /**
     * Flags time-label items, settles the window, then rebuilds visibleData; it does nothing when
     * data is null or empty, leaving visibleData as it was.
     */
    private void updateVisibleData() {
        if (data == null || data.size() == 0) {
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            // Every tenth item of the whole list (0, 10, 20, …) gets a time line and date label;
            // flags are only ever set here, not cleared.
            if (i % 10 == 0) {
                data.get(i).isTime = true;
            }
        }

        adjustWindow();
        visibleData.clear();
        for (int i = startIndex; i <= endIndex && i < data.size(); i++) {
            ShortSellingBean.ShortSelling candle = data.get(i);
            if (candle != null) {
                // Inserting at the front reverses order. Example: window 0..3 gives [d3, d2, d1,
                // d0].
                visibleData.add(0, candle);
            }
        }
    }

    /**
     * Shifts the window end by deltaIndex, keeps it at least candleCount minus edgeCount and at
     * most the last data index, then puts begin candleCount items earlier. Example: 37 slots, 100
     * items, endIndex 33, delta 10 give window 6..43. data must be set.
     */
    public void scrollBy(int deltaIndex) {
        int end = endIndex + deltaIndex;
        if (end < candleCount - edgeCount) {
            end = candleCount - edgeCount;
        }
        if (end >= data.size()) {
            end = data.size() - 1;
        }
        // With fewer items than slots begin goes negative and is clamped to 0; a window with begin
        // not below end is ignored and nothing is redrawn.
        int begin = end - candleCount;
        if (begin < 0) {
            begin = 0;
        }
        if (begin < end) {
            setWindow(begin, end);
            invalidate();
        }
    }

    /**
     * Settles the window before each rebuild: a shrunken list or an endIndex of 0 restores the
     * default window, which with 37 slots is 0..33, leaving the last slots empty.
     */
    private void adjustWindow() {
        int currentSize = data.size();
        if (currentSize < lastDataSize) {
            startIndex = 0;
            endIndex = 0;
        }
        if (endIndex == 0) {
            endIndex = candleCount - edgeCount;
            startIndex = 0;
        }
        // endIndex may still equal the size; the copy loop's size check covers that.
        if (endIndex > currentSize) {
            endIndex = currentSize;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        lastDataSize = currentSize;
    }

    /**
     * Outlines all three bands, including the bottom one even when its line is hidden.
     */
    public void drawBorders(Canvas canvas) {
        drawTopBorder(canvas);
        drawVolumeBorder(canvas);
        drawBottomBorder(canvas);
    }

    private void drawBottomBorder(Canvas canvas) {
        Paint paint = new Paint();
        // The border colour resource id is the first entry of the inherited attributes.
        paint.setColor(getContext().getResources().getColor(attributes.getResourceId(0, 0)));
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        float top = bottomTop;
        float bottom = bottomBottom;

        canvas.drawRect(1, top, viewWidth - 1, bottom, paint);// border rect
        canvas.drawLine(0, (top + bottom) / 2, viewWidth, (top + bottom) / 2, paint); //  horizontal middle line
    }

    public void drawTopBorder(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getContext().getResources().getColor(attributes.getResourceId(0, 0)));
        paint.setStrokeWidth(1f);
        // rect
        float top = 1;
        float left = 1;
        float right = viewWidth + 1 - 2;
        float bottom = chartHeight;
        canvas.drawLine(left, top, right, top, paint);//top
        canvas.drawLine(left, top, left, bottom - 1, paint);//left
        canvas.drawLine(right, bottom - 1, right, top, paint); //right
        canvas.drawLine(right, bottom - 1, 1, bottom - 1, paint); //bottom

    }

    public void drawVolumeBorder(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getContext().getResources().getColor(attributes.getResourceId(0, 0)));
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        float top = volumeTop;
        float bottom = volumeBottom;
        canvas.drawRect(1, top, viewWidth + 1 - 2, bottom - 2, paint);// border rect
        canvas.drawLine(0, (top + bottom) / 2, viewWidth, (top + bottom) / 2, paint); //  horizontal middle line
    }

    /**
     * Maps an x to a slot in visibleData by the slot pitch. Example: pitch 29.19 and x 60 give
     * ceil(2.06) - 1 = 2; x 0 gives -1, clamped to 0. With empty visibleData the result is -1.
     */
    public int indexAt(float x) {
        int ret = ((int) (Math.ceil(x / (candleWidth + getCandleGap()))) - 1);
        if (ret < 0) {
            ret = 0;
        }
        if (ret >= visibleData.size()) {
            ret = visibleData.size() - 1;
        }
        return ret;
    }

    /**
     * The index is into visibleData, in its reversed order.
     */
    public ShortSellingBean.ShortSelling getShortSelling(int index) {
        return visibleData.get(index);
    }

    /**
     * Returns the item count, not the last index; 0 when no data is set.
     */
    public int getMaxIndex() {
        return data == null ? 0 : data.size();
    }

    public float getCandleWidth() {
        return candleWidth;
    }

    public float getCandleGap() {
        return candleGap;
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

    public int getCandleCount() {
        return candleCount;
    }

    public void setWindow(int begin, int end) {
        startIndex = begin;
        endIndex = end;
    }

    public void setBottomChartShow(boolean bottomChartShow) {
        this.bottomChartShow = bottomChartShow;
    }

    /**
     * Slot centre for a visible index, without the 1 px inset the draw loops add.
     */
    public float getCandleX(int index) {
        return candleWidth / 2f + (getCandleGap() + candleWidth) * index;
    }

    /**
     * Inverts whichever band's scale contains yPos into a formatted value; the bounds are strict,
     * so band edges and the gaps between bands give null. xPos is not used.
     */
    public String getLabelAt(float xPos, float yPos) {
        double labelValue = -1f;
        if (yPos < chartHeight && yPos > 0) {
            double[] minMax = rangeFor(visibleData, topLineKey);
            double maxValue = minMax[0];
            double minValue = minMax[1];
            double span = maxValue - minValue;
            if (span == 0) {
                span = 1;
            }
            float h = chartHeight;
            float scale = (float) ((double) h / span);
            // Inverse of drawTopLine's mapping. Example: min 0.02, max 0.10, chartHeight 450 give
            // scale 5625, so y 225 yields 0.06.
            labelValue = minValue + (chartHeight - yPos) / scale;
            return NumberFormatter.formatPercentOrDash(labelValue, 2);
        } else if (yPos > volumeTop && yPos < volumeBottom) {
            if (visibleData == null || visibleData.size() <= 0) {
                return null;
            }
            double[] minMax = middleCandleRange(visibleData);
            double maxValue = minMax[0];

            double span = maxValue;
            double scale = (double) volumeHeight / span;

            // Zero-based inverse of the bar scale measured from the band top. Example: max
            // 2,000,000, height 150, a touch 75 px below volumeTop gives 1,000,000.
            labelValue = maxValue - (yPos - volumeTop) / scale;

            return NumberFormatter.formatMoney(labelValue);

        } else if (yPos > bottomTop && yPos < bottomBottom) {
            if (visibleData == null || visibleData.size() <= 0) {
                return null;
            }
            double[] minMax = rangeFor(visibleData, bottomLineKey);
            double maxValue = minMax[0];
            double minValue = minMax[1];
            double span = maxValue - minValue;
            double scale = (double) bottomHeight / span;
            // Measured down from bottomTop, so y at bottomTop gives the maximum and y at
            // bottomBottom the minimum.
            labelValue = maxValue - (yPos - bottomTop) / scale;
            return NumberFormatter.formatMoney(labelValue);
        }
        return null;
    }

    /**
     * Top band only: inverts drawTopShadow's scale and formats the result with the quote's tick
     * size.
     */
    public String getRightLabelAt(float yPos) {
        if (yPos < chartHeight && yPos > 0) {
            double[] minMax = rangeFor(visibleData, topShadowKey);
            double maxValue = minMax[0];
            double minValue = minMax[1];
            double span = maxValue - minValue;
            if (span == 0) {
                span = 1;
            }
            float h = chartHeight;
            float scale = (float) ((double) h / span);
            double labelValue = minValue + (chartHeight - yPos) / scale;
            return PriceFormatter.formatPrice(stockQuote.tickSize, labelValue);
        }
        return null;
    }

    /**
     * Resolves a band key to one bean getter, chosen by the field name at that band's position in
     * fields; null means no point or bar for that item.
     */
    private Double getValue(ShortSellingBean.ShortSelling ss, String key) {
        switch (key) {
            case topLineKey:
                if (this.fields != null && this.fields.length > 0 && this.fields[0].equals("short_position_ratio")) {
                    return ss.getShortPositionRatio();
                } else if (this.fields != null && this.fields.length > 0 && this.fields[0].equals("ssales_vol_ratio")) {
                    return ss.getSsalesVolRatio();
                }
                break;
            case topShadowKey:
                if (this.fields != null && this.fields.length > 1 && this.fields[1].equals("current_price")) {
                    return ss.getClose();
                } else if (this.fields != null && this.fields.length > 1 && this.fields[1].equals("short_position_avg")) {
                    return ss.getShortPositionAvg();
                }
                break;
            case middleCandleKey:
                if (this.fields != null && this.fields.length > 2 && this.fields[2].equals("ssales_vol")) {
                    return ss.getSsalesVol();
                } else if (this.fields != null && this.fields.length > 2 && this.fields[2].equals("short_position")) {
                    return ss.getShortPositionVol();
                }
                break;
            case bottomLineKey:
                if (this.fields != null && this.fields.length > 3 && this.fields[3].equals("day_to_cover")) {
                    return ss.getDayToCover();
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Zeroing endIndex and lastDataSize makes the next adjustWindow rebuild the default window.
     */
    public void reset() {
        startIndex = 0;
        endIndex = 0;
        lastDataSize = 0;
    }
}
