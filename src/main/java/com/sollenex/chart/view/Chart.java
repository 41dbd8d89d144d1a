package com.sollenex.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.data.DataSet;
import com.sollenex.chart.util.ChartUtils;

/**
 * Base of the charts: holds the data, works out the rect to draw in (the view less its padding)
 * and has the subclass draw into it, with the legend of the data sets above it.
 */
public abstract class Chart extends View {

    protected ChartData chartData;
    protected Paint renderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Rect contentRect = new Rect();
    protected Legend legend = new Legend();

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        legend.paint.setTextSize(ChartUtils.dp2px(context, 10));
    }

    public void setData(ChartData chartData) {
        this.chartData = chartData;
        if (chartData != null) {
            prepareData(chartData);
        }
    }

    public ChartData getData() {
        return chartData;
    }

    public Legend getLegend() {
        return legend;
    }

    protected void prepareData(ChartData chartData) {
    }

    protected void calculateContentRect(Rect drawRect) {
        this.contentRect = new Rect(drawRect);
    }

    /**
     * A chart draws in one of the two; drawContent hands on to drawChartContent.
     */
    protected void drawContent(Canvas canvas, Rect drawRect) {
        drawChartContent(canvas, drawRect);
    }

    protected void drawChartContent(Canvas canvas, Rect drawRect) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Rect drawRect = new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        if (legend.enabled && chartData != null) {
            drawRect.top += legend.draw(canvas, drawRect, chartData);
        }
        calculateContentRect(drawRect);
        drawContent(canvas, contentRect);
    }

    /**
     * A colour square and the label of each named data set, in a row.
     */
    public static class Legend {
        private boolean enabled = true;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void hide() {
            setEnabled(false);
        }

        public void clear() {
            setEnabled(false);
        }

        int draw(Canvas canvas, Rect rect, ChartData data) {
            float size = paint.getTextSize();
            float x = rect.left;
            boolean drawn = false;
            for (DataSet set : data.getDataSets()) {
                if (set.getLabel() == null || set.getLabel().length() == 0) {
                    continue;
                }
                paint.setColor(set.getColor());
                canvas.drawRect(x, rect.top, x + size, rect.top + size, paint);
                canvas.drawText(set.getLabel(), x + size * 1.5f, rect.top + size, paint);
                x += size * 3 + paint.measureText(set.getLabel());
                drawn = true;
            }
            return drawn ? (int) (size * 1.5f) : 0;
        }
    }
}
