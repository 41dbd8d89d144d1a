/*
 * Draws a margin-trading chart from a FundMarginTradingBean: a frame with three horizontal grid
 * lines, one or two series chosen by lineChartType, value labels along the left and right edges,
 * and two date labels underneath. onDraw first recomputes the layout from the current view size,
 * then draws the frame, the grid, the series with their axis labels, and the dates, in that order.
 * Lists of fewer than 120 items are laid out from the left edge with item 0 first. Longer lists
 * are laid out from the right edge with item 0 rightmost, and ranges and line series read at most
 * the first 120 items. The public lookups getIndexAt, getXForIndex and getValueText reuse geometry
 * left in fields by the last draw, so their results follow the size and data of that draw.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.NumberUtils2;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.chart.util.ChartUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FundLineChartView extends View {

    /**
     * Series selectors passed to computeRange, drawLineSeries, drawBarSeries, drawAxisLabels and
     * formatValueAt to pick which item field is read; getScale keeps indexType values as they are
     * and divides the other three by 100000000.
     */
    private static final int balanceType = 5;
    private static final int buyType = 6;
    private static final int netBuyType = 7;
    private static final int indexType = 8;

    /**
     * Width of one bar, recomputed by getVisibleCount so that 120 bars and 119 gaps of barGap fit
     * into chartWidth less 2 px.
     */
    private float barWidth;

    /**
     * Data being drawn, set by setData, which may reverse its item list in place; drawSeriesByType
     * and drawDateLabels return early when it is null or empty, which also keeps drawBarSeries
     * from running without items.
     */
    private FundMarginTradingBean marginData;

    private float viewWidth;                    //view的宽度
    private float viewHeight;                   //view的高度
    private float chartTop;                     //图表区域顶端Y坐标
    private float chartBottom;                  //图表区域底部Y坐标
    private float chartHeight;                  //图表区域的高度
    private float chartLeft;                    //图表区域左端X坐标
    private float chartRight;                   //图表区域右端X坐标
    protected float barGap = 2;                 //两个柱状图之间的间隔距离
    private float labelBaselineY;               //日期标签baseline Y坐标
    private float bottomAreaHeight;             //图表区域底部日期标签部分的高度
    private int gridLineCount = 4;              //两折线图之间的网格线条数
    /**
     * Y positions of the inner grid lines, rebuilt on every updateLayout; with gridLineCount 4
     * there are three lines at one, two and three quarters of the chart height, listed top to
     * bottom, and drawAxisLabels walks them in that order.
     */
    private ArrayList<Float> gridYList;         //网格线Y坐标

    private int labelColor;
    /**
     * Selects the series combination in drawSeriesByType and the hit-test formulas; type 1 also
     * makes setData reverse short lists and makes getIndexValueText return an empty string, so it
     * must be set before setData.
     */
    private int lineChartType;
    private float textPadding;                  //两折线图左右标签和边框的间距
    private float chartWidth;

    private int gridColor;                      //背景网格线颜色
    private int balanceLineColor;               //融资余额折线图颜色
    private int netBuyLineColor;                //指数折线图颜色
    private int labelTextSize;                  //折线图标签文字大小
    private float lineStrokeWidth = 3;
    /**
     * Horizontal distance between consecutive line points, chartWidth / 119 so that 120 points
     * span the full width; like barWidth it only holds a useful value after getVisibleCount has
     * run.
     */
    private float barStep = 0;

    public FundLineChartView(Context context) {
        this(context, null);
    }

    public FundLineChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FundLineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    private void initResources() {
        gridColor = ResourceUtils.getThemeColor(R.attr.attr_blk_level5,getContext().getTheme());
        balanceLineColor = getContext().getResources().getColor(R.color.blu_level3);
        netBuyLineColor = getContext().getResources().getColor(R.color.colorFF6D00);
        labelColor = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color,getContext().getTheme());
        labelTextSize = (int) ChartUtils.dpToPx(getContext(),10);
        textPadding = ChartUtils.dpToPx(getContext(), 2);

        // Registers the medium typeface with FontUtil; createTextPaint later applies it to label
        // paints through FontUtil.applyToPaint when showFont is true.
        FontUtil.setTypeface(FontHelper.getMediumTypeface(getContext()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds and grid positions are recomputed on every draw so they follow the current view
        // size; every drawing step below reads them.
        updateLayout();

        drawFrame(canvas);
        drawGridLines(canvas);
        drawSeriesByType(canvas);
        drawDateLabels(canvas);
    }

    private void drawDateLabels(Canvas canvas) {
        if (marginData == null || marginData.marginTradingItemList == null || marginData.marginTradingItemList.size() <= 0) {
            return;
        }
        Paint paint = createTextPaint(labelTextSize, labelColor, true);

        // The baseline sits 8 dp below chartBottom plus half the text size (integer division),
        // inside the bottom strip reserved by updateLayout; it is kept in a field because
        // getChartEndY reports it.
        labelBaselineY = chartBottom + ChartUtils.dpToPx(getContext(), 16) / 2 + labelTextSize / 2;

        final int visibleCount = getVisibleCount();
        // Index of the last visible item, at most 119; with a single item it is 0, so the left
        // date is skipped and only the right one is drawn.
        final int count = visibleCount - 1;
        if (count > 0) {
            String left;
            // Short lists run left to right, so item 0 is on the left and item count on the right;
            // long lists run right to left, so the two are swapped.
            if (isShortSeries()) {
                left = "--";
                if (marginData != null && marginData.marginTradingItemList.get(0).td_date != null) {
                    left = formatDate(marginData.marginTradingItemList.get(0).td_date);
                }
            } else {
                left = "--";
                if (marginData != null && marginData.marginTradingItemList.get(count).td_date != null) {
                    left = formatDate(marginData.marginTradingItemList.get(count).td_date);
                }
            }
            canvas.drawText(left, chartLeft, labelBaselineY, paint);
        }

        String right;
        if (isShortSeries()) {
            right = "--";
            if (marginData != null && marginData.marginTradingItemList.get(count).td_date != null) {
                right = formatDate(marginData.marginTradingItemList.get(count).td_date);
            }
        } else {
            right = "--";
            if (marginData != null && marginData.marginTradingItemList.get(0).td_date != null) {
                right = formatDate(marginData.marginTradingItemList.get(0).td_date);
            }
        }

        // Right-aligned by subtracting the measured text width from chartRight.
        canvas.drawText(right, chartRight - paint.measureText(right), labelBaselineY, paint);
    }

    /**
     * Writes the scale for one series along the left or right edge: max at the top, min at the
     * bottom and one value per grid line in between, each divided by getScale and shown with two
     * decimals. Example: balanceType with max 4e9 and min 2e9 shows 40.00 at the top, 20.00 at the
     * bottom and 35.00, 30.00, 25.00 on the three grid lines.
     */
    private void drawAxisLabels(Canvas canvas, boolean left, int seriesType) {
        final Paint paint = createTextPaint(labelTextSize, labelColor, true);

        double[] extrems = computeRange(seriesType);
        double max = extrems[0];
        double min = extrems[1];

        double scale = getScale(seriesType, max);
        double scaledMax = max / scale;
        double scaledMin = min / scale;

        String txt = this.marginData == null ? "0" : NumberFormatter.formatFixed(scaledMax, 2);
        float txtLength = paint.measureText(txt);

        if (left) {
            canvas.drawText(txt, chartLeft + textPadding, chartTop + labelTextSize, paint);
        } else {
            canvas.drawText(txt, chartRight - textPadding - txtLength, chartTop + labelTextSize, paint);
        }

        txt = this.marginData == null ? "0" : NumberFormatter.formatFixed(scaledMin, 2);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        // Distance between the text's vertical centre and its baseline; subtracting it from
        // chartBottom lifts the bottom label so it stays inside the frame.
        final float textVerticalCenterOffset = (fm.bottom - fm.top) / 2 - fm.bottom;

        txtLength = paint.measureText(txt);
        if (left) {
            canvas.drawText(txt, chartLeft + textPadding, chartBottom - textVerticalCenterOffset, paint);
        } else {
            canvas.drawText(txt, chartRight - textPadding - txtLength, chartBottom - textVerticalCenterOffset, paint);
        }
        //grid lines
        double cellValue = (max - min) / gridLineCount;

        int i = 0;
        for (Float y : gridYList) {
            // The pre-increment makes the first grid line read max - cellValue, matching
            // gridYList, whose first entry is one cell below chartTop.
            double value = (max - ((double) (++i)) * cellValue) / scale;
            txtLength = paint.measureText(NumberFormatter.formatFixed(value, 2));
            if (left) {
                canvas.drawText(NumberFormatter.formatFixed(value, 2), chartLeft + textPadding, y, paint);
            } else {
                canvas.drawText(NumberFormatter.formatFixed(value, 2), chartRight - textPadding - txtLength, y, paint);
            }
        }
    }

    /**
     * Without data this returns before drawing anything, so an empty chart shows only the frame
     * and grid; each series is drawn before its labels so the text lies on top of the lines.
     */
    private void drawSeriesByType(Canvas canvas) {
        if (marginData == null || marginData.marginTradingItemList == null || marginData.marginTradingItemList.size() <= 0) {
            return;
        }

        // 2: 余额折线+指数, 3: 买入柱状+指数, 4: 净买入柱状+指数, 其余: 仅余额折线
        switch (lineChartType){
            case 2:
                drawLineSeries(canvas, balanceLineColor, balanceType);
                drawLineSeries(canvas, netBuyLineColor, indexType);
                drawAxisLabels(canvas, true, balanceType);
                drawAxisLabels(canvas, false, indexType);
                break;
            case 3:
                drawBarSeries(canvas, balanceLineColor, buyType);
                drawLineSeries(canvas, netBuyLineColor, indexType);
                drawAxisLabels(canvas, true, buyType);
                drawAxisLabels(canvas, false, indexType);
                break;
            case 4:
                drawBarSeries(canvas, balanceLineColor, netBuyType);
                drawLineSeries(canvas, netBuyLineColor, indexType);
                drawAxisLabels(canvas, true, netBuyType);
                drawAxisLabels(canvas, false, indexType);
                break;
            default:
                drawLineSeries(canvas, balanceLineColor, balanceType);
                drawAxisLabels(canvas, true, balanceType);
        }
    }

    /**
     * Draws one bar per item as a vertical stroke barWidth wide, running from the value's y to
     * just above a zero line at half the chart height. ratio maps max to half the height, so with
     * the symmetric range from computeRange positive values rise and negative values drop from the
     * middle. A missing value gives a zero-length bar, but the x position still advances, so later
     * bars keep their slots.
     */
    private void drawBarSeries(Canvas canvas, int color, int seriesType) {
        double[] extrems = computeRange(seriesType);
        double max = extrems[0];
        max = new BigDecimal(max).doubleValue();

        // Example: chartHeight 600 and max 3e8 give a ratio of 1e-6, so a value of 1.5e8 ends 150
        // px above the zero line.
        double ratio = (chartHeight / 2d) / max;

        float offset;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        // Short lists start at the left edge and step right by barWidth + barGap; long lists start
        // at the right edge and step left, matching the bar-centre positions in getXForIndex.
        if (isShortSeries()){
            offset = chartLeft + barWidth / 2;
        }else {
            offset = chartRight - barWidth / 2;
        }
        Paint linePaint = new Paint();
        linePaint.setColor(gridColor);
        linePaint.setStrokeWidth(1);
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(chartLeft, chartHeight / 2, chartRight,chartHeight / 2, linePaint);

        for (int i = 0; i < marginData.marginTradingItemList.size(); i++) {
            FundMarginTradingBean.FundMarginTradingItem marginItem = marginData.marginTradingItemList.get(i);

            float point = 0;
            if (seriesType == buyType) {
                if (marginItem.margin_trading_buy_amt == null) {
                    point = chartHeight / 2 - 1;
                } else {
                    BigDecimal bigDecimal = new BigDecimal(marginItem.margin_trading_buy_amt);
                    double res = chartHeight / 2 - bigDecimal.doubleValue() * ratio;
                    point = (float) res;
                }
            }else if (seriesType == netBuyType){
                if (marginItem.margin_trading_net_buy_amt == null) {
                    point = chartHeight / 2 - 1;
                } else {
                    BigDecimal bigDecimal = new BigDecimal(marginItem.margin_trading_net_buy_amt);
                    double res = chartHeight / 2 - bigDecimal.doubleValue() * ratio;
                    point = (float) res;
                }
            }
            paint.setColor(color);
            paint.setStrokeWidth(barWidth);
            canvas.drawLine(offset, point, offset, (chartHeight / 2 - 1),paint);
            if(isShortSeries()){
                offset += barGap + barWidth;
            }else {
                offset -= barGap + barWidth;
            }
        }
    }

    /**
     * Joins the visible items of one series into a single path scaled so that min lands on
     * chartBottom and max on chartTop. Null items and null values are skipped, and the path
     * connects their neighbours directly; the first drawn point uses moveTo. Balance and index
     * points are spaced barStep apart, while buy and net buy use bar positions.
     */
    private void drawLineSeries(Canvas canvas, int color, int seriesType) {
        if (marginData == null || marginData.marginTradingItemList == null || marginData.marginTradingItemList.size() <= 0) {
            return;
        }

        final Paint paint = createLinePaint(color, lineStrokeWidth);

        // This call also refreshes barStep and barWidth, which the x calculations below read.
        final int count = getVisibleCount();
        Path path = new Path();
        double[] extrems = computeRange(seriesType);
        double max = extrems[0];
        double min = extrems[1];

        boolean isMovePoint = false;
        // Pixels per unit of value; for example, max 80, min 50 and chartHeight 600 give 20 px per
        // unit, so a value of 65 is drawn 300 px above chartBottom.
        double ratio = chartHeight / NumberUtils2.subtract(max, min);

        float lineX = 0;
        for (int i = 0; i < count; i++) {
            FundMarginTradingBean.FundMarginTradingItem marginItem = marginData.marginTradingItemList.get(i);
            if (marginItem == null) {
                continue;
            }

            double value = 0;
            if (seriesType == balanceType) {
                if (marginItem.margin_trading_amt_balance == null) {
                    continue;
                } else {
                    value = marginItem.margin_trading_amt_balance;
                }
            }else if (seriesType == buyType) {
                if (marginItem.margin_trading_buy_amt == null) {
                    continue;
                } else {
                    value = marginItem.margin_trading_buy_amt;
                }
            }else if (seriesType == netBuyType) {
                if (marginItem.margin_trading_net_buy_amt == null) {
                    continue;
                } else {
                    value = marginItem.margin_trading_net_buy_amt;
                }
            } else if (seriesType == indexType){
                if (marginItem.index_close == null) {
                    continue;
                } else {
                    value = marginItem.index_close;
                }
            }

            if (seriesType == buyType || seriesType == netBuyType){
                if(isShortSeries()){
                    lineX = chartLeft + barWidth / 2 - (barWidth + barGap) * i;
                } else {
                    lineX = chartRight - barWidth / 2 - (barWidth + barGap) * i;
                }
            } else {
                if (isShortSeries()) {
                    lineX = this.chartLeft + i * barStep;
                } else {
                    lineX = this.chartRight - i * barStep;
                }
            }

            float y = (float) (chartBottom - ratio * NumberUtils2.subtract(value, min));

            if (!isMovePoint) {
                path.moveTo(lineX, y);
                isMovePoint = true;
            } else {
                path.lineTo(lineX, y);
            }

            Rect rect = new Rect();
            rect.left = (int) lineX;
            rect.top = (int) y;
        }

        if (!path.isEmpty()) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Sets the layout direction: fewer than 120 items are laid out from the left, 120 or more from
     * the right; marginData and its list must not be null here.
     */
    private boolean isShortSeries() {
        return marginData.marginTradingItemList.size() < 120;
    }

    /**
     * Returns how many items ranges and lines use, capped at 120, and as a side effect recomputes
     * barStep and barWidth from chartWidth. Example: chartWidth 1190 with barGap 2 gives barStep
     * 10 and barWidth (1190 - 2 - 238) / 120 ≈ 7.92.
     */
    private int getVisibleCount() {
        int count = marginData.marginTradingItemList.size();
        barStep = this.chartWidth / 119f;
        barWidth = (this.chartWidth - 2 - 119 * barGap) / 120;
        if (count > 120) {
            return 120;
        }
        return count;
    }

    /**
     * Returns {max, min} of the chosen field over the visible items, ignoring nulls; when there is
     * no data or no value, both are 0. max is widened to the largest magnitude, and for the two
     * bar types min is set to -max when max is not negative, so the bars share the middle zero
     * line. Example: net buy values -3e8 and 1e8 give max 3e8 and min -3e8.
     */
    private double[] computeRange(int seriesType) {
        double max = 0;
        double min = 0;
        if (marginData == null || marginData.marginTradingItemList == null || marginData.marginTradingItemList.size() <= 0) {
            return new double[]{max, min};
        }
        List<Double> values = new ArrayList<>();
        final int count = getVisibleCount();
        for (int i = 0; i < count; i++) {
            FundMarginTradingBean.FundMarginTradingItem item = marginData.marginTradingItemList.get(i);
            if (seriesType == balanceType){
                if (item.margin_trading_amt_balance != null){
                    values.add(item.margin_trading_amt_balance);
                }
            }else if (seriesType == buyType){
                if (item.margin_trading_buy_amt != null){
                    values.add(item.margin_trading_buy_amt);
                }
            }else if (seriesType == netBuyType){
                if (item.margin_trading_net_buy_amt != null){
                    values.add(item.margin_trading_net_buy_amt);
                }
            } else if (seriesType == indexType){
                if (item.index_close != null){
                    values.add(item.index_close);
                }
            }
        }
        if (values.size() > 0) {
            min = Collections.min(values);
            max = Collections.max(values);
            if (Math.abs(min) > Math.abs(max)) {
                max = Math.abs(min);
            }
            if (seriesType == buyType || seriesType == netBuyType){
                if (max < 0){
                    min = max + max;
                }else{
                    min = -max;
                }
            }
        }
        return new double[]{max, min};
    }

    private void drawGridLines(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(gridColor);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);

        for (Float y : gridYList) {
            canvas.drawLine(chartLeft, y, chartRight, y, paint);
        }
    }

    /**
     * Uses the full width and reserves the bottom seventh of the height for date labels. Example:
     * a 700 px tall view gives bottomAreaHeight 100, chartBottom 600, chartTop 1 and chartHeight
     * 599.
     */
    private void updateLayout() {
        viewHeight = getHeight();
        viewWidth = getWidth();
        chartLeft = 0;
        chartRight = viewWidth;
        bottomAreaHeight = viewHeight * 1.0f / 7;
        chartTop = 1;
        chartBottom = viewHeight - bottomAreaHeight;

        chartHeight = chartBottom - chartTop;
        chartWidth = chartRight - chartLeft;
        updateGridYList();
    }

    /**
     * A new list is built on each call, and i runs from 1 to gridLineCount - 1, so the frame's own
     * top and bottom edges are not repeated as grid lines.
     */
    private void updateGridYList() {
        gridYList = new ArrayList<>();
        float itemHeight = (chartBottom - chartTop) / gridLineCount;
        for (int i = 1; i < gridLineCount; i++) {
            gridYList.add(chartTop + i * itemHeight);
        }
    }

    /**
     * 画外框
     */
    private void drawFrame(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(gridColor);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(new Rect((int) chartLeft + 1, (int) chartTop, (int) chartRight - 1, (int) chartBottom), paint);
    }

    public FundMarginTradingBean getData() {
        return marginData;
    }

    /**
     * For lineChartType 1 with 1 to 119 items, the bean's own list is reversed in place before it
     * is stored, so the caller's object changes too; invalidate then schedules a redraw with the
     * new data.
     */
    public void setData(FundMarginTradingBean marginData) {
        if (marginData != null && marginData.marginTradingItemList != null && marginData.marginTradingItemList.size() > 0 && marginData.marginTradingItemList.size() < 120 && lineChartType == 1) {
            Collections.reverse(marginData.marginTradingItemList);
        }
        this.marginData = marginData;
        invalidate();
    }

    /**
     * 创建Text画笔
     */
    private Paint createTextPaint(int textSize, int color, boolean showFont) {
        Paint paint = new Paint();
        if (showFont) {
            FontUtil.applyToPaint(paint);
        }
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * 创建趋势线画笔
     */
    @NonNull
    private Paint createLinePaint(int color, float strokeWidth) {
        Paint paint;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    private String formatDate(Long date) {
        if (date == null) {
            return "--";
        }
        return DateUtil.format(new Date(date), "yyyy-MM-dd");
    }

    /**
     * Maps a touch x to an item index using the last drawn geometry. Long lists measure from
     * chartRight; line types divide by barStep and round, while bar types count whole bar slots.
     * The result is clamped to 0..119 but can still exceed the list size, so callers check it.
     * Example: chartRight 1190, barStep 10 and a long list map x 1168 to posX 22 and index 2.
     */
    public int getIndexAt(float x) {
        float posX;
        if (isShortSeries()) {
            posX = this.chartLeft + x;
        } else {
            posX = this.chartRight - x;
        }

        int index = 0;

        if (lineChartType == 1 || lineChartType == 2) {
            index = Math.round(posX / barStep);
        } else {
            index = (int) Math.ceil(posX / (barWidth + barGap)) - 1;
        }

        if (index >= 120){
            index = 119;
        }
        index = index < 0 ? 0 : index;
        return index;
    }

    /**
     * Returns null unless y lies strictly between 0 and chartHeight; otherwise it reads the
     * left-axis series at y, using balance for types 1 and 2, buy for 3 and net buy for 4, and
     * returns null for any other type.
     */
    public String getValueText(float x, float y) {
        if (y >= chartHeight) {
            return null;
        }

        if (y <= 0) {
            return null;
        }

        if (lineChartType == 2 || lineChartType == 1) {
            return formatValueAt(y, balanceType);
        } else if (lineChartType == 3) {
            return formatValueAt(y, buyType);
        } else if (lineChartType == 4) {
            return formatValueAt(y, netBuyType);
        }
        return null;
    }

    /**
     * Inverts the drawing scale in display units: value = min + (chartBottom - y) * range /
     * chartHeight, and a zero range is replaced by 1 to avoid dividing by zero. Example: min 20,
     * max 40 and chartHeight 600 read a y 300 px above chartBottom as 30.00.
     */
    private String formatValueAt(float y, int seriesType) {
        double[] extrems = computeRange(seriesType);
        double max = extrems[0];
        double min = extrems[1];

        double scale = getScale(seriesType, max);
        min = min / scale;
        max = max / scale;

        double range = max - min;
        if (range == 0) {
            range = 1;
        }

        float valueHeight = (float) (chartHeight / range);
        double value = min + (chartBottom - y) / valueHeight;

        return NumberFormatter.formatFixed(value, 2);
    }

    public String getIndexValueText(float y) {
        if (y >= chartHeight) {
            return null;
        }
        if (y <= 0) {
            return null;
        }

        // Type 1 draws no index line, so an empty string is returned instead of a value.
        if (lineChartType == 1) {
            return "";
        } else {
            return formatValueAt(y, indexType);
        }
    }

    /**
     * Gives the x of an item for the press popup: points barStep apart for types 1 and 2, bar
     * centres for the others. Long lists are measured from chartRight, and a negative x is pulled
     * back to chartLeft.
     */
    public float getXForIndex(int index, int type) {
        float x = 0;
        if (type == 1 || type == 2) {
            if(isShortSeries()){
                x = this.chartLeft + barStep * index;
            } else {
                x = this.chartRight - barStep * index;
                if (x < 0){
                    x = this.chartLeft;
                }
            }
        } else {
            if(isShortSeries()){
                x = this.chartLeft + barWidth / 2 + (barWidth + barGap) * index;
            } else {
                x = this.chartRight - barWidth / 2 - (barWidth + barGap) * index;
                if (x < 0){
                    x = this.chartLeft;
                }
            }
        }
        return x;
    }

    public float getChartStartY(){
        return this.chartTop;
    }

    /**
     * labelBaselineY is assigned only while dates are drawn, so this returns 0 until the chart has
     * been drawn with data.
     */
    public float getChartEndY(){
        return labelBaselineY;
    }

    public void setLineChartType(int type){
        this.lineChartType = type;
    }

    /**
     * Index values stay as they are; every other series is divided by 100000000 for the axis
     * labels and press read-outs.
     */
    private double getScale(int seriesType, Double max) {
        if (seriesType == indexType) {
            return 1d;
        }
        return 100000000d;
    }
}
