/*
 * Draws a combined bar-and-line chart from an F10ChartBean: each item's kindle value becomes a
 * bar, its line value a point on a polyline with dots, and its info text an x-axis label. The band
 * above the plot holds a legend, and the left and right edges carry separate scales for the bars
 * and the line. Every onDraw first calls measureLayout, which sets the plot bounds, column and
 * grid positions and both maxima, and then the draw steps read that shared state. setData only
 * stores the bean and invalidates, so all layout and scaling happens at draw time.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.stock.model.F10ChartBean;
import com.sollenex.android.stock.model.F10ChartItemBean;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.FontUtil;

import java.util.ArrayList;

public class F10ChartView extends View {
    /**
     * Plot bounds in view pixels, recomputed on every draw; the band above top holds the legend
     * and the space below bottom holds the x labels.
     */
    private float top;
    private float left;
    private float right;
    private float bottom;
    private float plotWidth;
    private float plotHeight;
    private float maxKindle;    //柱图最大值
    private float maxLine;      //折线图最大值
    private float barWidth;
    private float bottomMargin;
    private float unitHeight;   //图例的高度
    private float viewWidth;
    private float viewHeight;
    private int columnCount = 5;
    private int rowCount = 3;
    private float rowRatio = 1f / 7;    // 行高占总高度的比例
    private F10ChartBean data;
    /**
     * Holds columnCount entries; items are paired with these from the right end.
     */
    private ArrayList<Float> columnX;   //每一列中心点x坐标
    /**
     * Holds only the rowCount - 1 inner lines; the plot's top and bottom edges are drawn by
     * drawBorder.
     */
    private ArrayList<Float> gridY;     //分割线y坐标
    private int gridColor;
    private int fillColor;
    private int lineColor;
    private int textColor;
    private int gradientStart;
    private int gradientEnd;

    public F10ChartView(Context context) {
        this(context, null);
    }

    public F10ChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10ChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors();
    }

    private void initColors() {
        gridColor = ResourceUtils.getThemeColor(R.attr.attr_blk_level5, getContext().getTheme());
        fillColor = getContext().getResources().getColor(R.color.blu_level3);
        lineColor = getContext().getResources().getColor(R.color.colorFFB834);
        textColor = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        gradientStart = getContext().getResources().getColor(R.color.transparent);
        gradientEnd = getContext().getResources().getColor(R.color.transparent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Must come first, because every later step reads gridY, columnX and the maxima it sets.
        // Labels are drawn after the data so that bars cannot cover them.
        measureLayout();
        drawBorder(canvas);
        drawGridLines(canvas);
        drawData(canvas);
        drawAxisLabels(canvas);
        drawLegend(canvas);
    }

    private void drawLegend(Canvas canvas) {
        if (data == null) return;
        float textSize = DensityUtil2.dpToPx(getContext(), 12);
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);
        Paint fillPaint = new Paint();
        fillPaint.setStrokeWidth(1);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        float legendSize = DensityUtil2.dpToPx(getContext(), 8);
        // The legend row is centred in the band from 0 to unitHeight, above the plot.
        float rectOffset = unitHeight / 2;
        fillPaint.setColor(fillColor);
        float x = left;
        // 文字基线，使文字在图例行内垂直居中
        float y = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom + rectOffset;
        float p = legendSize / 2;
        float rectRight = x + legendSize;
        canvas.drawRect(x, rectOffset - p, rectRight, rectOffset + p, fillPaint);
        float textX = rectRight + legendSize;
        canvas.drawText(data.kindleDes, textX, y, textPaint);
        // The circle starts after the measured description text plus a gap of two legend sizes.
        float circleX = textX + (textPaint.measureText(data.kindleDes) + 2 * legendSize);
        fillPaint.setColor(lineColor);
        canvas.drawCircle(circleX + p, rectOffset, p, fillPaint);
        canvas.drawText(data.lineDes, circleX + legendSize + p, y, textPaint);
    }

    private void drawAxisLabels(Canvas canvas) {
        float textSize = DensityUtil2.dpToPx(getContext(), 10);
        Paint paint = createPaint((int) textSize, textColor);

        //绘制坐标轴刻度值
        canvas.drawText(data == null ? "0" : PriceFormatter.formatKindle(data, maxKindle),
                left + DensityUtil2.dpToPx(getContext(), 2), top + textSize, paint);
        String text = data == null ? "0" : PriceFormatter.formatLine(data, maxLine);
        // Right-aligned by subtracting the measured width, with a 2dp inset from the right edge.
        canvas.drawText(text,
                right - paint.measureText(text) - DensityUtil2.dpToPx(getContext(), 2), top + textSize, paint);

        // The zero labels use bottom as their baseline, so they sit just above the plot's lower
        // edge.
        canvas.drawText(data == null ? "0" : PriceFormatter.formatKindle(data, 0),
                left + DensityUtil2.dpToPx(getContext(), 2), bottom, paint);
        text = data == null ? "0" : PriceFormatter.formatLine(data, 0);
        canvas.drawText(text, right - paint.measureText(text) - DensityUtil2.dpToPx(getContext(), 2), bottom, paint);

        float kindle = maxKindle / rowCount;    //假定每行差别相同
        float line = maxLine / rowCount;        //假定每行差别相同
        // gridY[i] is row boundary i + 1 from the top. With rowCount 3 and maxKindle 330, the two
        // inner lines read 220 and 110.
        for (int i = 0; i < gridY.size(); i++) {
            float h = gridY.get(i);
            canvas.drawText(data == null ? "0" : PriceFormatter.formatKindle(data, (maxKindle - (i + 1) * kindle)),
                    left + DensityUtil2.dpToPx(getContext(), 2), h, paint);
            text = data == null ? "0" : PriceFormatter.formatLine(data, (maxLine - (i + 1) * line));
            canvas.drawText(text,
                    right - paint.measureText(text) - DensityUtil2.dpToPx(getContext(), 2), h, paint);
        }
    }

    private void drawData(Canvas canvas) {
        if (data == null || data.items.size() <= 0) {
            return;
        }
        float textSize = DensityUtil2.dpToPx(getContext(), 10);
        Paint paint = createPaint((int) textSize, textColor);
        Paint linePaint = new Paint();
        linePaint.setColor(gridColor);
        linePaint.setStrokeWidth(1);
        linePaint.setStyle(Paint.Style.STROKE);

        Paint fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setStrokeWidth(1);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        Paint curvePaint = new Paint();
        curvePaint.setColor(lineColor);
        curvePaint.setStrokeWidth(3);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setAntiAlias(true);

        Paint pointPaint = new Paint();
        pointPaint.setColor(lineColor);
        pointPaint.setStrokeWidth(1);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(true);

        float pointRadius = DensityUtil.dpToPx(3);
        float lastX = 0;
        Path path = new Path();
        Path curvePath = new Path();

        // Pixels per unit. The guard keeps a zero maximum from dividing by zero; it makes every
        // bar and point flat on bottom instead.
        float k = maxKindle > 0 ? plotHeight / maxKindle : 0;
        float l = maxLine > 0 ? plotHeight / maxLine : 0;
        // Walks items and columns backwards together, so the newest items fill the right side.
        // Three items fill columns 4, 3 and 2 and leave the left two empty; eight items show only
        // the last five.
        int i = data.items.size() - 1;
        int j = columnX.size() - 1;
        while (i >= 0 && j >= 0) {
            F10ChartItemBean item = data.items.get(i);
            float x = columnX.get(j);
            float barHeight = item.kindle * k;
            // Bars are collected into one path and filled later, after the shadow, so the shadow
            // stays behind them.
            path.addRect(x - barWidth / 2, bottom - barHeight, x + barWidth / 2, bottom, Path.Direction.CW);
            //分割线
            canvas.drawLine(x, bottom, x, top, linePaint);
            //折线
            float h = item.line * l;
            // The curve is built from right to left, so its first point is the rightmost column.
            if (curvePath.isEmpty()) {
                curvePath.moveTo(x, bottom - h);
            } else {
                curvePath.lineTo(x, bottom - h);
            }
            //绘制x轴文本
            String text = item.info;
            // Centred under the column, with the baseline about halfway down the bottom margin.
            canvas.drawText(text, x - paint.measureText(text) / 2, bottom + bottomMargin / 2
                    + (textSize / 2), paint);

            j--;
            i--;
            // After the loop this holds the leftmost column that was used, where the shadow turns
            // down to bottom.
            lastX = x;
        }

        //绘制阴影
        Path shadowPath = new Path();
        // The curve is closed along bottom from the leftmost used column to the rightmost column.
        // Filling the path implicitly closes it back to the curve's first point.
        shadowPath.addPath(curvePath);
        shadowPath.lineTo(lastX, bottom);
        shadowPath.lineTo(columnX.get(columnX.size() - 1), bottom);
        Paint shadowPaint = new Paint();
        shadowPaint.setShader(new LinearGradient(
                left, top, left, bottom, new int[]{gradientStart, gradientEnd}, null, Shader.TileMode.CLAMP
        ));
        canvas.drawPath(shadowPath, shadowPaint);

        // Drawing order puts the shadow first, then bars, then the curve, then the dots, so each
        // layer covers the one before it.
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(curvePath, curvePaint);

        //绘制圆点
        i = data.items.size() - 1;
        j = columnX.size() - 1;
        while (i >= 0 && j >= 0) {
            F10ChartItemBean item = data.items.get(i);
            float x = columnX.get(j);
            float h = item.line * l;
            canvas.drawCircle(x, bottom - h, pointRadius, pointPaint);
            j--;
            i--;
        }
    }

    /**
     * Both maxima stay 0 when data is null, items is empty or every value is zero or negative,
     * because only positive values can raise them.
     */
    private void computeMax() {
        maxKindle = 0;
        maxLine = 0;
        if (data != null) {
            for (F10ChartItemBean item : data.items) {
                if (item.kindle > maxKindle) {
                    maxKindle = item.kindle;
                }
                if (item.line > maxLine) {
                    maxLine = item.line;
                }
            }
        }
        // Adds 10% headroom. With a peak of 100 and a plotHeight of 300, the scale is 300 / 110,
        // so that bar reaches about 273 px. Zero stays zero, which drawData guards.
        maxKindle *= 1.1;
        maxLine *= 1.1;
    }

    private void drawGridLines(Canvas canvas) {
        Paint linePaint = new Paint();
        linePaint.setColor(gridColor);
        linePaint.setStrokeWidth(1);
        linePaint.setStyle(Paint.Style.STROKE);
        for (float h : gridY) {
            canvas.drawLine(left, h, right, h, linePaint);
        }
    }

    private void measureLayout() {
        viewHeight = getHeight();
        viewWidth = getWidth();
        left = 0;
        right = viewWidth;
        // The top seventh of the view is reserved for the legend row.
        unitHeight = viewHeight * 1.0F / 7.0F;
        // Space below the plot for the x-axis labels.
        bottomMargin = DensityUtil.dpToPx(20);
        top = unitHeight;
        bottom = viewHeight - bottomMargin;
        barWidth = DensityUtil.dpToPx(15);
        plotHeight = bottom - top;
        plotWidth = right - left;
        initPositions();
        // Runs after initPositions and before any drawing, so the scales match the current data
        // even when setData changed it without a resize.
        computeMax();
    }

    private void initPositions() {
        gridY = new ArrayList<>();
        columnX = new ArrayList<>();
        // Each slot is the view width over the column count, minus 1dp. With a width of 500 px and
        // 1dp = 2 px, w is 98 and the centres are 49, 147, 245, 343 and 441.
        float w = viewWidth / columnCount;
        w -= DensityUtil.dpToPx(1);
        for (int i = 0; i < columnCount; i++) {
            columnX.add(w / 2 + i * w);
        }
        // Equal row heights. With rowCount 3 this gives lines at top + h and top + 2h.
        float h = (bottom - top) / rowCount;
        for (int i = 1; i < rowCount; i++) {
            gridY.add(top + i * h);
        }
    }

    private void drawBorder(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(gridColor);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        // The 1 px inset keeps the left and right strokes inside the view bounds.
        Rect rect = new Rect((int) left + 1, (int) top, (int) right - 1, (int) bottom);
        canvas.drawRect(rect, paint);
    }

    public F10ChartBean getData() {
        return data;
    }

    /**
     * Only stores the bean; maxima and positions are recomputed in the next onDraw triggered by
     * invalidate.
     */
    public void setData(F10ChartBean data) {
        this.data = data;
        invalidate();
    }

    // 创建paint
    private Paint createPaint(int textSize, int color) {
        Paint paint = new Paint();
        FontUtil.applyToPaint(paint);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSize);
        return paint;
    }
}
