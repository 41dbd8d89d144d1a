/*
 * Draws vertical bars whose heights are each item's absolute value scaled against the largest
 * absolute value. Each value is printed to two decimals above its bar, and the item's label is
 * written along the bottom edge. Every onDraw recomputes the layout from the view size, fixed 20dp
 * top and bottom padding, and the bar width, spacing and side padding set by the caller. The
 * setters do not invalidate, so a redraw must be requested separately.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.stockchart.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class CapitalAssortBarChart extends View {

    private float plotTop;
    private float plotBottom;
    private float plotLeft;
    private float plotRight;
    private float topPadding;
    private float bottomPadding;
    private float plotHeight;
    private float barWidth;
    private float barSpace;
    private float barSidePace;
    /**
     * Number of x slots computeXPositions builds; drawBars and drawLabels look up a slot by item
     * index.
     */
    private int barCount = 6;
    private ArrayList<Float> xPositions;

    /**
     * Null or empty means nothing is drawn, not even labels.
     */
    private List<BarEntry2> chartItems;

    private int axisColor;

    public CapitalAssortBarChart(Context context) {
        this(context, null);
    }

    public CapitalAssortBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapitalAssortBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAxisColor();
    }

    private void initAxisColor() {
        axisColor = ResourceUtils.getThemeColor(R.attr.attr_blk_level1, getContext().getTheme());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout comes first because every draw step reads xPositions and plotBottom.
        computeLayout();
        drawContent(canvas);
    }

    private void drawContent(Canvas canvas) {
        if (chartItems == null || chartItems.size() <= 0) {
            return;
        }

        drawBars(canvas);
        drawLabels(canvas);
    }

    private void drawBars(Canvas canvas) {
        double max = getMax();

        Paint barPaint = getBarPaint();
        Paint textPaint = getTextPaint();

        BarEntry2 chartItem;
        float barLeft;
        float barRight;
        float barTop;
        float barBottom;
        for (int i = 0; i < chartItems.size(); i++) {
            chartItem = chartItems.get(i);

            barPaint.setColor(chartItem.color);
            textPaint.setColor(chartItem.color);

            // The slot position is the bar's centre, so the left edge is half a bar width before
            // it.
            barLeft = barLeft(i);
            barRight = barLeft + getBarWidth();
            barTop = 0;
            barBottom = plotBottom;

            if (chartItem != null) {
                // Height is plotHeight * |value| / |max|. Example: plotHeight 100, max 50 and
                // value 20 give a bar 40 px tall ending at plotBottom.
                if (max != 0) {
                    barTop = (float) (barBottom - plotHeight * Math.abs(chartItem.value) / Math.abs(max));
                }

                // Bars of 1 px or less, and every bar when all values are zero, are drawn as a 1dp
                // sliver so each slot stays visible.
                if (barBottom - barTop <= 1.f || max == 0) {
                    barTop = plotBottom - DensityUtil.dpToPx(getContext(), 1);
                }

                canvas.drawRect(barLeft, barTop, barRight, barBottom, barPaint);

                drawValueLabel(i, barTop, textPaint, chartItem, canvas);
            }
        }

    }

    private void drawValueLabel(int position, float barTop, Paint textPaint, BarEntry2 chartItem, Canvas canvas) {
        double value = Math.abs(chartItem.value);
        String value2Str = String.format("%.2f", value);

        FontUtil.applyToPaint(textPaint);

        Paint.FontMetrics fmNum = textPaint.getFontMetrics();
        // The paint is centre-aligned, and the baseline sits half a line height (top to bottom
        // metrics) above the bar top.
        float drawOffsetsY = -(fmNum.bottom - fmNum.top) / 2.f;

        canvas.drawText(value2Str, xPositions.get(position), barTop + drawOffsetsY, textPaint);
    }

    private void drawLabels(Canvas canvas) {
        Paint labelPaint = getTextPaint();
        labelPaint.setColor(axisColor);

        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        // The label baseline sits half a line height above the view bottom, inside the 20dp bottom
        // padding.
        float drawOffsetsY = (fm.bottom - fm.top) / 2.f;

        String text;
        for (int i = 0; i < chartItems.size(); i++) {
            text = chartItems.get(i).label;
            canvas.drawText(text, xPositions.get(i), getHeight() - drawOffsetsY, labelPaint);
        }
    }

    private void computeLayout() {
        topPadding = DensityUtil.dpToPx(getContext(), 20);
        bottomPadding = DensityUtil.dpToPx(getContext(), 20);

        plotHeight = getHeight() - topPadding - bottomPadding;
        plotTop = topPadding;
        plotBottom = getHeight() - bottomPadding;
        plotLeft = barSidePace;
        plotRight = getWidth() - barSidePace;

        computeXPositions();
    }

    /**
     * The first half of the slots is counted from the left edge and the second half from the
     * right, so leftover width becomes a gap in the middle. Example: width 300, side padding 0,
     * bar width 20, spacing 10 give centres 10, 40, 70 and 230, 260, 290.
     */
    private void computeXPositions() {
        xPositions = new ArrayList<>();
        float positionStart;
        float positionEnd;

        for (int i = 0; i < barCount; i++) {
            positionStart = plotLeft + barWidth / 2;
            positionEnd = plotRight - barWidth / 2;

            if(i >= barCount / 2) {
                xPositions.add(positionEnd - (getBarWidth() + getBarSpace()) * (barCount - i - 1));
            }else {
                xPositions.add(positionStart + (getBarWidth() + getBarSpace()) * i);
            }
        }
    }

    /**
     * Largest absolute value, or 0 for no data; drawBars treats 0 as "draw every bar at minimum
     * height".
     */
    private double getMax() {
        double max = 0;
        if (chartItems != null && chartItems.size() > 0) {
            max = Math.abs(chartItems.get(0).value);
            double temp;
            for (int i = 0; i < chartItems.size(); i++) {
                temp = Math.abs(chartItems.get(i).value);
                max = temp > max ? temp : max;
            }
        }
        return max;
    }

    private float barLeft(int position) {
        return xPositions.get(position) - barWidth / 2;
    }

    private Paint getBarPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * A new paint is built on each call, 11dp, centre-aligned; callers set the colour.
     */
    private Paint getTextPaint() {
        int textSize = (int) DensityUtil.dpToPx(getContext(), 11);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    public float getBarSpace() {
        return barSpace;
    }

    public void setBarSpace(float barSpace) {
        this.barSpace = barSpace;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarSidePace() {
        return barSidePace;
    }

    public void setBarSidePace(float barSidePace) {
        this.barSidePace = barSidePace;
    }

    /**
     * Stored by reference; the chart reads the list on every draw.
     */
    public void setChartData(List<BarEntry2> items) {
        chartItems = items;
    }

    /**
     * The outer class reads the private fields directly. The sign of value is dropped both when
     * scaling and when printing, and color is used for both the bar and its value text.
     */
    public static class BarEntry2 {
        private String label;
        private Double value;
        private int color;

        public BarEntry2(String label, Double value, int color) {
            this.color = color;
            this.label = label;
            this.value = value;
        }

    }

}
