/*
 * Extends Chart for bar and line charts. setData runs prepareData, which copies x labels from the
 * first data set. On each draw, Chart.dispatchDraw calls calculateContentRect, which insets the
 * grid padding and, when labels exist, reserves a bottom band. The content is then drawn, followed
 * by the x labels below it and the largest first-set value at its top left. Grid and Label hold
 * settings, and several of their setters write the same field.
 */
package com.sollenex.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.data.Entry2;
import com.sollenex.chart.formatter.LabelFormatter;
import com.sollenex.chart.util.ChartUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the bar and line charts: the x labels come from the entries of the first data set and
 * are drawn below the content, which keeps room for them.
 */
public abstract class BarLineChartBase extends Chart {

    protected Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean reverseDraw = false;
    protected Grid xGrid = new Grid();
    protected Label xAxis = new Label();
    protected Label yLabel = new Label();
    /**
     * Rebuilt on each setData; when it is empty, no bottom band is reserved.
     */
    protected List<String> xLabels = new ArrayList<>();

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // X label text is 10 dp and grey by default.
        xAxis.paint.setTextSize(ChartUtils.dp2px(context, 10));
        xAxis.paint.setColor(0xFF999999);
    }

    public Grid getXGrid() {
        return xGrid;
    }

    public Label getXLabel() {
        return xAxis;
    }

    public Label getYLabel() {
        return yLabel;
    }

    /**
     * The last data set is drawn first.
     */
    public void setReverseDrawing(boolean reverseDraw) {
        this.reverseDraw = reverseDraw;
    }

    @Override
    protected void prepareData(ChartData chartData) {
        // A fresh list means data without sets also clears the previous labels.
        xLabels = new ArrayList<>();
        if (chartData.getDataSets() == null || chartData.getDataSets().isEmpty()) {
            return;
        }
        for (Entry2 entry : chartData.getDataSets().get(0).getEntries()) {
            // A count of 0 means no limit; with count 4 and 10 entries, 4 labels are kept.
            if (xGrid.count > 0 && xLabels.size() >= xGrid.count) {
                break;
            }
            // Null labels keep their slot as empty strings, so the positions stay aligned.
            xLabels.add(entry.getLabel() == null ? "" : entry.getLabel());
        }
    }

    /**
     * The grid's start and end padding inset the content; the x labels take the bottom.
     */
    @Override
    protected void calculateContentRect(Rect drawRect) {
        Rect rect = new Rect(drawRect);
        // The casts drop any fraction of the padding.
        rect.left += (int) xGrid.start;
        rect.right -= (int) xGrid.end;
        if (!xLabels.isEmpty()) {
            // The band is 1.2 × the height of "A", plus margin, plus spacing. With a text height
            // of 20, that is 24 + margin + spacing.
            rect.bottom -= (int) (ChartUtils.getTextHeight(xAxis.paint, "A") * 1.2f + xAxis.margin + xAxis.spacing);
        }
        // Chart.dispatchDraw passes this field to drawContent right after this call.
        this.contentRect = rect;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Without data sets nothing is drawn, not even the legend.
        if (chartData == null || chartData.getDataSets() == null || chartData.getDataSets().isEmpty()) {
            return;
        }
        // Legend and content are drawn first, and contentRect is set, before the labels read it.
        super.dispatchDraw(canvas);
        drawXLabels(canvas, contentRect);
        drawYLabels(canvas, contentRect);
    }

    protected void drawXLabels(Canvas canvas, Rect drawRect) {
        for (int i = 0; i < xLabels.size(); i++) {
            // Each label is centred in an equal slot. With a width of 300 and 3 labels, x is left
            // + 50, 150 and 250.
            float x = drawRect.left + drawRect.width() * (i + 0.5f) / xLabels.size();
            xAxis.paint.setTextAlign(Paint.Align.CENTER);
            // The baseline sits 1.2 text heights below the content's bottom edge, inside the
            // reserved band.
            canvas.drawText(xLabels.get(i), x, drawRect.bottom + ChartUtils.getTextHeight(xAxis.paint, "A") * 1.2f, xAxis.paint);
        }
    }

    /**
     * The largest value at the top left, in the y label's format.
     */
    protected void drawYLabels(Canvas canvas, Rect drawRect) {
        // With no formatter set, no y label is drawn.
        if (yLabel.formatter == null) {
            return;
        }
        // Starting at 0 means all-negative values show the format of 0.
        float max = 0;
        for (Entry2 entry : chartData.getDataSets().get(0).getEntries()) {
            // Only the first data set is scanned.
            max = Math.max(max, entry.getValue());
        }
        String text = yLabel.formatter.format(max);
        // Null or empty text from the formatter draws nothing.
        if (text != null && text.length() > 0) {
            // The baseline is one text height below the top, so the text sits inside the content
            // at its top left.
            canvas.drawText(text, drawRect.left, drawRect.top + ChartUtils.getTextHeight(yLabel.paint, "A"), yLabel.paint);
        }
    }

    /**
     * The x grid: how many labels, and the padding before the first and after the last.
     */
    public static class Grid {
        /**
         * 0 by default, which prepareData treats as no label limit.
         */
        private int count;
        /**
         * Pixels cut from the content's left edge.
         */
        private float start;
        /**
         * Pixels cut from the content's right edge.
         */
        private float end;

        public void setLabelCount(int count) {
            this.count = count;
        }

        /**
         * This writes count, the same field as setLabelCount.
         */
        public void setLineCount(int count) {
            setLabelCount(count);
        }

        public void setStartPadding(float start) {
            this.start = start;
        }

        /**
         * This writes the start padding.
         */
        public void setMinimum(float start) {
            setStartPadding(start);
        }

        /**
         * This also writes the start padding.
         */
        public void setOffset(float start) {
            setStartPadding(start);
        }

        public void setEndPadding(float end) {
            this.end = end;
        }

        /**
         * This writes the end padding.
         */
        public void setMaximum(float end) {
            setEndPadding(end);
        }

        /**
         * This also writes the end padding.
         */
        public void setMargin(float end) {
            setEndPadding(end);
        }
    }

    /**
     * The labels of an axis: their paint, the room kept for them (margin and spacing) and their
     * format.
     */
    public static class Label {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * This is only added to the bottom band's height.
         */
        private float margin;
        /**
         * Like margin, this only adds to the bottom band's height.
         */
        private float spacing;
        /**
         * Null by default, and drawYLabels skips drawing while it is null.
         */
        private LabelFormatter formatter;

        public Paint getPaint() {
            return paint;
        }

        public Paint getTextPaint() {
            return paint;
        }

        public void setMargin(float margin) {
            this.margin = margin;
        }

        /**
         * This writes margin.
         */
        public void setLabelSpacing(float margin) {
            setMargin(margin);
        }

        /**
         * This writes margin, not the paint's text size.
         */
        public void setFontSize(float margin) {
            setMargin(margin);
        }

        public void setSpacing(float spacing) {
            this.spacing = spacing;
        }

        /**
         * This writes spacing.
         */
        public void setPosition(float spacing) {
            setSpacing(spacing);
        }

        /**
         * This also writes spacing.
         */
        public void setLabelSkip(float spacing) {
            setSpacing(spacing);
        }

        public void setFormatter(LabelFormatter formatter) {
            this.formatter = formatter;
        }
    }
}
