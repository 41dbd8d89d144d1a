/*
 * Draws one or more line series across a fixed number of x slots, with a border, horizontal grid
 * lines, time labels along the bottom, value labels inside the left edge, an optional gradient
 * fill and a selection marker. Callers set a LineData, colours and flags, then trigger a redraw.
 * Every onDraw first recomputes the plot area, grid positions and value range from the current
 * size and data, then paints layer by layer. Pixel positions of each series are cached per draw in
 * pointsByLine, and both the selection drawing and getIndexAt depend on that cache and on xStep
 * from the last draw.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.common.widget.ColorUtil;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.chart.util.ChartUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单的折线图
 */
public class LineChartView extends View {

    /**
     * values[i] is one series. Series 0 sets the valid index range for selection and for
     * getIndexAt.
     */
    private LineData lineData;
    private float bottomMargin;
    /**
     * Plot area in pixels, recomputed on each draw. Left and top are always 0, and the bottom
     * leaves bottomMargin free for the time labels.
     */
    private float plotTop, plotBottom, plotLeft, plotRight;
    private float viewHeight;
    private float viewWidth;
    private float plotWidth;
    private float plotHeight;
    /**
     * Horizontal distance between consecutive data indices: the plot width divided by pointCount -
     * 1.
     */
    private float xStep;
    private float innerRadius, outerRadius;
    /**
     * Maps a series index to one Point per data index. drawLine fills it, and the selection
     * drawing that follows in the same onDraw reads it.
     */
    private Map<Integer, List<Point>> pointsByLine = new HashMap<>();
    /**
     * gridYs holds only the inner horizontal lines (gridRows - 1 of them). gridXs holds
     * gridColumns x positions that are used only to place the time labels.
     */
    private ArrayList<Float> gridYs, gridXs;
    private boolean showHighlight;
    private int selectedIndex;  //手指选择的位置
    /**
     * Indexed by series number, so it needs at least as many entries as lineData.values has
     * series.
     */
    private int[] lineColors;
    /**
     * Value range mapped onto the plot height, set by computeValueRange on each draw.
     */
    private double maxValue;
    private double minValue;
    private int labelColor;
    private int labelTextSize;
    private int bgFillColor;
    private int contentBgColor;
    private int borderColor;
    private float lineWidth;
    private int axisColor;
    private int borderWidth;
    private int fillColor;
    private boolean needFillColor;
    /**
     * When set, the bottom of the value range stays at 0 instead of following the smallest value.
     */
    private boolean minLineZero;

    /**
     * Default number of x slots; with 242 slots the plot width is split into 241 steps.
     */
    private final int defaultPointCount = 242;
    private int pointCount = defaultPointCount;
    /**
     * The grid math assumes 5 columns, because the x interval is fixed at a quarter of the width,
     * and 3 rows.
     */
    private int gridColumns = 5;
    private int gridRows = 3;

    public LineChartView(Context context) {
        this(context, null);
    }


    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig();
    }

    /**
     * Four default series colours; more series need setLineColors. Sizes are converted from dp to
     * pixels once here.
     */
    private void initConfig() {
        lineColors = new int[]{
                Color.parseColor("#FF6D00"),
                Color.parseColor("#F03033"),
                Color.parseColor("#07AA31"),
                Color.parseColor("#FFB834")
        };
        contentBgColor = ResourceUtils.getThemeColor(R.attr.attr_bg_content, getContext().getTheme());
        borderColor = ResourceUtils.getThemeColor(R.attr.attr_chart_border_color, getContext().getTheme());
        labelColor = ResourceUtils.getThemeColor(R.attr.attr_blk_level2, getContext().getTheme());
        innerRadius = ChartUtils.dp2px(getContext(), 1.0f);
        outerRadius = ChartUtils.dp2px(getContext(), 3.0f);
        fillColor = getContext().getResources().getColor(R.color.t_00FF6D00);
        bgFillColor = ResourceUtils.getThemeColor(R.attr.attr_color_bg, getContext().getTheme());
        axisColor = getContext().getResources().getColor(R.color.color666666);
        lineWidth = ChartUtils.dp2px(getContext(), 1.0f);
        borderWidth = 1;
        labelTextSize = (int) DensityUtil2.dp2px(getContext(), 10.0f);

    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        updateBounds();
        drawBorder(canvas);
        drawGridLines(canvas);
        drawLines(canvas);
        drawXLabels(canvas);
        drawYLabels(canvas);
        drawPoints(canvas);
    }

    /**
     * Nothing is drawn without data; series i is drawn in lineColors[i].
     */
    private void drawLines(Canvas canvas) {
        if (lineData == null) return;
        if (lineData.values == null || lineData.values.length <= 0) return;
        int lineCount = lineData.values.length;
        for (int i = 0; i < lineCount; i++) {
            drawLine(canvas, lineData.values[i], lineColors[i], i);
        }
    }

    /**
     * An empty series removes its cached points, so no stale marker is drawn for it.
     */
    private void drawLine(Canvas canvas, Double[] data, int color, int index) {
        if (data == null || data.length <= 0) {
            pointsByLine.remove(index);
            return;
        }
        Paint linePaint = createLinePaint(color, lineWidth);

        int  count = data.length;

        float startX = 0;
        Path linePath = new Path();
        boolean started = false;
        // A value v maps to y = plotBottom - (v - minValue) * plotHeight / range. Example: min 10,
        // max 20 and plotHeight 700 give a scale of 70, so v = 15 lands at y = 700 - 350 = 350. A
        // zero range gives scale 0, which puts every point on plotBottom.
        double valueRange = maxValue - minValue;
        double yScale = valueRange == 0 ? 0 : (double)plotHeight / valueRange;
        float preX = 0;
        float preY = plotBottom;
        List<Point> points = new ArrayList<>();
        List<Float> yList = new ArrayList<>();
        // A null value adds no vertex, so the path joins the nearest non-null neighbours across
        // the gap. A Point is still recorded for it, using the last non-null y (plotBottom before
        // the first one), which keeps points aligned with data indices.
        for (int j = 0; j < count; j++) {
            float x = plotLeft + j * xStep;
            if (data[j] != null) {
                float y = (float) (plotBottom - (data[j] - minValue) * yScale);
                if (!started) {
                    linePath.moveTo(x, y);
                    startX = x;
                    started = true;
                } else {
                    linePath.lineTo(x, y);
                }
                preX = x;
                preY = y;
                yList.add(preY);
            }
            points.add(new Point((int) x, (int) preY));
        }

        // Cached for drawPoints, which runs later in the same onDraw.
        pointsByLine.put(index, points);
        //渲染背景
       drawFill(canvas, color, linePath, startX, preX, getMinY(yList));

        //点数为1的时候，绘制直接
        if (data.length == 1) {
            // A single value gives no segment, so a horizontal line across the full plot width is
            // drawn at its y.
            canvas.drawLine(plotLeft, preY, plotRight, preY, linePaint);
        } else {
            canvas.drawPath(linePath, linePaint);
        }

    }

    /**
     * Runs only when needFillColor is set. It closes the line path down to plotBottom at the last
     * and first drawn x, then fills it with a vertical gradient. The gradient runs from the line
     * colour at 20% alpha at the highest point (minY) to fillColor at the bottom.
     */
    private void drawFill(Canvas canvas, int color, Path linePath, float startX, float preX, float minY) {
        if(needFillColor){
            Path fillPath = new Path();
            fillPath.addPath(linePath);
            int startColor = ColorUtil.withAlpha(color, 0.2f);
            fillPath.lineTo(preX, plotBottom);
            fillPath.lineTo(startX, plotBottom);
            Paint bgPaint = new Paint();
            bgPaint.setShader(new LinearGradient(plotLeft, minY, plotLeft, plotBottom, new int[]{startColor, fillColor},null, Shader.TileMode.CLAMP));
            canvas.drawPath(fillPath, bgPaint);
        }

    }

    /**
     * The smallest y is the highest point on screen, so the gradient starts at the peak. Falls
     * back to plotTop when the series has no non-null value.
     */
    private float getMinY(List<Float> yList) {
        float resultY = plotTop;
        if (yList != null && yList.size() > 0) {
            resultY = Collections.min(yList);
        }
        return resultY;
    }

    /**
     * Draws one label per gridXs position. The first is left-aligned at x, the last ends at x and
     * the rest are centred, so none run past the edges. Custom xLabels need at least gridColumns
     * entries; without them the default times are used.
     */
    private void drawXLabels(Canvas canvas) {
        Paint labelPaint = createTextPaint(labelTextSize, labelColor);
        String[] times;
        if (lineData != null && lineData.xLabels != null) {
            times = lineData.xLabels;
        } else {
            times = getSplitTimes();
        }
        for (int i = 0; i < gridXs.size(); i++) {
            float x = gridXs.get(i);
            String time = times[i];
            // The baseline sits half a text size below the middle of the bottom margin. Example:
            // height 800 gives margin 100 and plotBottom 700, and text size 30 puts the baseline
            // at 700 + 50 + 15 = 765.
            float y = plotBottom + bottomMargin / 2 + labelTextSize / 2;
            if (i == 0) {
                canvas.drawText(time, x, y, labelPaint);
            } else if (i == gridXs.size() - 1) {
                canvas.drawText(time, x - labelPaint.measureText(time), y, labelPaint);
            } else {
                canvas.drawText(time, x - labelPaint.measureText(time) / 2, y, labelPaint);
            }
        }
    }

    /**
     * Labels sit 2dp in from the left edge. yLabels[0] goes at the top, with its baseline pushed
     * down one text size so it stays inside the view. The last entry goes on plotBottom, and
     * yLabels[i + 1] goes on each inner grid line, so custom yLabels need at least gridRows
     * entries. Without yLabels every label reads 0.
     */
    private void drawYLabels(Canvas canvas) {
        Paint labelPaint = createTextPaint(labelTextSize, labelColor);
        String yLabel = "0";
        if (lineData != null && lineData.yLabels != null) {
            yLabel = lineData.yLabels[0];
        }
        canvas.drawText(yLabel, plotLeft + ChartUtils.dp2px(getContext(), 2f), plotTop + labelTextSize, labelPaint);
        yLabel = "0";
        if (lineData != null && lineData.yLabels != null) {
            yLabel = lineData.yLabels[lineData.yLabels.length - 1];
        }
        canvas.drawText(yLabel, plotLeft + ChartUtils.dp2px(getContext(), 2f), plotBottom, labelPaint);
        for (int i = 0; i < gridYs.size(); i++) {
            float y = gridYs.get(i);
            yLabel = "0";
            if (lineData != null && lineData.yLabels != null) {
                yLabel = lineData.yLabels[i + 1];
            }
            canvas.drawText(yLabel, plotLeft + ChartUtils.dp2px(getContext(), 2f), y, labelPaint);
        }
    }

    /**
     * Recomputed on every draw from the current size. Example: a 400 x 800 view gives bottomMargin
     * 100 and plotBottom 700, and with 242 points xStep = 400 / 241, about 1.66. A pointCount of 1
     * or less divides by 1 instead of 0.
     */
    private void updateBounds() {
        viewHeight = getHeight();
        viewWidth = getWidth();
        plotLeft = 0;
        plotRight = viewWidth;
        bottomMargin = viewHeight * 1.0F / 8;
        plotTop = 0;
        plotBottom = viewHeight - bottomMargin;
        plotHeight = plotBottom - plotTop;
        plotWidth = plotRight - plotLeft;
        xStep = plotWidth / (pointCount > 1 ? (pointCount - 1) : 1);
        computeGridPositions();
        computeValueRange();
    }

    private void computeGridPositions() {
        gridYs = new ArrayList<>();
        gridXs = new ArrayList<>();
        // The interval is fixed at a quarter of the width, which matches gridColumns - 1 only
        // while there are 5 columns. The ends are pinned to plotLeft and plotRight. Width 400
        // gives 0, 100, 200, 300, 400.
        float interval = viewWidth / 4;
        for (int i = 0; i < gridColumns; i++) {
            if (i == 0) {
                gridXs.add(plotLeft);
            } else if (i == (gridColumns - 1)) {
                gridXs.add(plotRight);
            } else {
                gridXs.add(i * interval);
            }
        }
        // Starts at i = 1 because the border already draws the top and bottom. With 3 rows and
        // plotBottom 700, the inner lines fall at about 233.3 and 466.7.
        float yInterval = (plotBottom - plotTop) / gridRows;
        for (int i = 1; i < gridRows; i++) {
            gridYs.add(plotTop+ i * yInterval);
        }
    }


    private void drawBorder(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Inset by borderWidth on the left, top and right so the stroke stays inside the view; the
        // bottom edge sits on plotBottom.
        Rect rect = new Rect((int)plotLeft + borderWidth, (int)plotTop + borderWidth, (int)plotRight - borderWidth, (int)plotBottom);
        canvas.drawRect(rect, paint);
    }

    /**
     * Draws horizontal lines only; gridXs are never drawn as lines.
     */
    private void drawGridLines(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        for (float y : gridYs) {
            canvas.drawLine(plotLeft, y, plotRight, y, paint);
        }
    }

    /**
     * Uses selectedIndex from setHighlight. Highlight mode draws a gradient line and ringed dots;
     * otherwise a plain vertical line and simple dots are drawn. An index outside series 0's
     * length draws nothing.
     */
    private void drawPoints(Canvas canvas) {
        if (lineData == null || lineData.values == null || lineData.values.length <= 0) return;
        int lineCount = lineData.values.length;
        if (showHighlight && isValidIndex(selectedIndex)) {
            drawHighlightLine(canvas);
            drawSelectedPoints(canvas, lineCount);
        } else {
            if (isValidIndex(selectedIndex)) {
                drawSelectedLine(canvas);
                drawUnselectedPoints(canvas, lineCount);
            }
        }
    }

    /**
     * Skips any series whose cached points are missing or too short for the index. Each dot is a
     * background-coloured disc at the outer radius, then a filled inner dot and an outer ring in
     * the series colour.
     */
    private void drawSelectedPoints(Canvas canvas, int lineCount) {
        for (int index = 0; index < lineCount; index++) {
            if (pointsByLine.get(index) == null || pointsByLine.get(index).size() <= selectedIndex) continue;
            Point point = pointsByLine.get(index).get(selectedIndex);
            //draw selected point
            Paint dotPaint = createLinePaint(bgFillColor, lineWidth);
            dotPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(point.x, point.y, outerRadius, dotPaint);
            dotPaint.setColor(lineColors[index]);
            canvas.drawCircle(point.x, point.y, innerRadius, dotPaint);
            dotPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(point.x, point.y, outerRadius, dotPaint);
        }
    }

    /**
     * Uses the same skip rule as the highlighted variant, and draws a filled inner dot and an
     * outer ring with one paint.
     */
    private void drawUnselectedPoints(Canvas canvas, int lineCount) {
        for (int index = 0; index < lineCount; index++) {
            if (pointsByLine.get(index) == null || pointsByLine.get(index).size() <= selectedIndex) continue;
            Point point = pointsByLine.get(index).get(selectedIndex);
            //draw selected point
            Paint dotPaint = createLinePaint(0, lineWidth);
            dotPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(point.x, point.y, innerRadius, dotPaint);
            dotPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(point.x, point.y, outerRadius, dotPaint);
        }
    }

    @NonNull
    private Point drawHighlightLine(Canvas canvas) {
        Point point = pointsByLine.get(0).get(selectedIndex);
        Paint highlightPaint = new Paint();
        highlightPaint.setColor(borderColor);
        highlightPaint.setStrokeWidth(borderWidth);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setShader(new LinearGradient(point.x, plotTop, point.x, plotBottom/2,contentBgColor, axisColor, Shader.TileMode.CLAMP));
        canvas.drawLine(point.x, plotTop, point.x, plotBottom/2, highlightPaint);

        highlightPaint.setShader(new LinearGradient(point.x, plotBottom/2, point.x, plotBottom,axisColor, contentBgColor, Shader.TileMode.CLAMP));
        canvas.drawLine(point.x, plotBottom/2, point.x, plotBottom, highlightPaint);
        return point;
    }

    /**
     * Plain full-height vertical line at series 0's selected x.
     */
    private void drawSelectedLine(Canvas canvas) {
        Point point = pointsByLine.get(0).get(selectedIndex);
        Paint highlightPaint = createLinePaint(0, borderWidth);
        canvas.drawLine(point.x, plotTop, point.x, plotBottom, highlightPaint);
    }

    /**
     * A new paint on each call, left-aligned, so the x passed to drawText is the label's left
     * edge.
     */
    private Paint createTextPaint(int textSize, int color) {
        Paint paint = new Paint();
        paint.setTypeface(FontHelper.getMediumTypeface(getContext()));
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSize);
        return paint;
    }

    @NonNull
    private Paint createLinePaint(int color, float width) {
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(color);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(width);
        linePaint.setStyle(Paint.Style.STROKE);
        return linePaint;
    }

    /**
     * Default labels, one per grid column.
     */
    private String[] getSplitTimes() {
        String[] times = new String[]{"9:30","10:30", "11:30/13:00", "14:00", "15:00"};

        return times;
    }


    /**
     * Collects every non-null value across all series, then pads the max by 2% of the range.
     * Example: values from 10 to 20 give a max of 20.2. With minLineZero the range 0..20 becomes
     * 0..20.4.
     */
    private void computeValueRange() {
        minValue = 0;
        maxValue = 0;

        if (lineData == null || lineData.values == null || lineData.values.length <= 0) return;
        List<Double> values = new ArrayList<>();
        int lineCount = lineData.values.length;
        for (int i = 0; i < lineCount; i++) {
            Double[] lines = lineData.values[i];
            int valueCount = lines.length;
            for (int j = 0; j < valueCount; j++) {
                if(lines[j] != null){
                    values.add(lines[j]);
                }
            }
        }

        // With no non-null value across all lines the range stays 0..0.
        if (values.isEmpty()) return;
        maxValue = Collections.max(values);
        if(!minLineZero){
            minValue = Collections.min(values);
        }
        maxValue = maxValue + (maxValue - minValue) * 0.02;
    }

    /**
     * Only stores the data; the chart changes on the next redraw, such as the one setHighlight
     * triggers. Call it before resetPointCount(true), which reads the series length.
     */
    public void setLineData(LineData lineData) {
        this.lineData = lineData;
    }

    public LineData getLineData(){
        return lineData;
    }

    /**
     * 设置点的数量
     *
     * @param isDynamic true 动态的点数  false 默认点数
     */
    public void resetPointCount(boolean isDynamic) {        if (!isDynamic) {
            pointCount = defaultPointCount;
        } else {
            // Dynamic mode takes the slot count from series 0's length, so its points spread
            // across the full width. With no data the current count is kept.
            pointCount = lineData == null || lineData.values == null || lineData.values.length <= 0 ? pointCount : lineData.values[0].length;
        }

    }


    /**
     * Half of plotRight, which is the middle of the view width from the last draw.
     */
    public int getChartCenterX() {
        return (int) (plotRight / 2);
    }

    /**
     * Reverses the x mapping: x / xStep rounded, then clamped to 0 and to series 0's last index.
     * Example: xStep 1.66 and x = 100 give index 60. xStep comes from the last draw.
     */
    public int getIndexAt(float x) {
        int index = Math.round((plotLeft + x) / xStep);
        if (lineData != null && lineData.values != null && lineData.values[0].length > 0 && index >= lineData.values[0].length) {
            index = lineData.values[0].length - 1;
        }
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    /**
     * Reads lineData.values[0], so callers check lineData first, as drawPoints does.
     */
    private boolean isValidIndex(int selectedIndex) {
        return selectedIndex >= 0 && selectedIndex < lineData.values[0].length;
    }

    /**
     * Stores the selection and redraws; the index is drawn only if it lies within series 0.
     */
    public void setHighlight(boolean showHighlight, int selectedIndex) {
        this.showHighlight = showHighlight;
        this.selectedIndex = selectedIndex;

        invalidate();
    }

    /**
     * values[i][j] is series i at x slot j, with null marking a missing point.
     */
    public static class LineData {
        public String[] xLabels;
        public String[] yLabels;
        public Double[][] values;
    }

    /**
     * Takes effect in computeValueRange at the next draw.
     */
    public void setMinLineZero(boolean minLineZero) {
        this.minLineZero = minLineZero;
    }

    public void setLineColors(int[] colors){
        lineColors = colors;
    }

    /**
     * Read by drawFill at the next draw.
     */
    public void setNeedDrawFillColor(boolean isNeed){
        needFillColor = isNeed;
    }
}
