// Stand-in for MPAndroidChart's CombinedChart (not served).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's CombinedChart (not served): draws the bar data, then the line data, each
 * set against the range of the axis it depends on (the axis's set bounds, else the data's), over the
 * x range of the x axis (likewise).
 */
public class CombinedChart extends Chart {

    public enum DrawOrder { BAR, BUBBLE, LINE, CANDLE, SCATTER }

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private CombinedData data;
    private float minOffset = 15f;

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(CombinedData data) {
        this.data = data;
        invalidate();
    }

    /** In dp, around the drawing area. */
    public void setMinOffset(float offset) {
        minOffset = offset;
    }

    /** Bars are always drawn before lines here. */
    public void setDrawOrder(DrawOrder[] order) {
    }

    /** Gesture, shadow and border switches of the library's chart; the stand-in has no gestures and draws no shadows or borders. */
    public void setDragEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    @Override
    protected boolean hasData() {
        return data != null && (data.getBarData() != null || data.getLineData() != null);
    }

    private List<DataSet<?>> sets() {
        List<DataSet<?>> sets = new ArrayList<>();
        if (data.getBarData() != null) {
            for (IBarDataSet set : data.getBarData().getDataSets()) {
                sets.add((BarDataSet) set);
            }
        }
        if (data.getLineData() != null) {
            sets.addAll(data.getLineData().getDataSets());
        }
        return sets;
    }

    /** {min, max} of the axis, from its bounds or else the values (and 0) of what it draws; x when dependency is null. */
    private float[] range(YAxis.AxisDependency dependency) {
        float min = 0, max = 0;
        boolean first = dependency == null;
        for (DataSet<?> set : sets()) {
            if (dependency != null && set.getAxisDependency() != dependency) {
                continue;
            }
            for (Entry e : set.getValues()) {
                float v = dependency == null ? e.getX() : e.getY();
                min = first ? v : Math.min(min, v);
                max = first ? v : Math.max(max, v);
                first = false;
            }
        }
        com.github.mikephil.charting.components.AxisBase axis = dependency == null ? xAxis
                : dependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        if (dependency == null) {
            min -= 0.5f;
            max += 0.5f;
        }
        float[] r = {axis.isAxisMinCustom() ? axis.getAxisMinimum() : min, axis.isAxisMaxCustom() ? axis.getAxisMaximum() : max};
        if (r[1] <= r[0]) {
            r[1] = r[0] + 1;
        }
        return r;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float pad = minOffset * density;
        RectF area = new RectF(pad, pad, getWidth() - pad, getHeight() - pad);
        float[] xr = range(null);
        if (axisLeft.isEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(axisLeft.getGridColor());
            paint.setStrokeWidth(axisLeft.getGridLineWidth() * density);
            // The grid is drawn from the left axis only, as four equal bands across the drawing
            // area; the library places grid lines at its computed label steps, on each enabled
            // axis.
            for (int i = 0; i <= 4 && axisLeft.isDrawGridLinesEnabled(); i++) {
                float y = area.top + area.height() * i / 4f;
                canvas.drawLine(area.left, y, area.right, y, paint);
            }
        }
        BarData bars = data.getBarData();
        for (int s = 0; bars != null && s < bars.getDataSets().size(); s++) {
            BarDataSet set = (BarDataSet) bars.getDataSetByIndex(s);
            float[] yr = range(set.getAxisDependency());
            float half = bars.getBarWidth() / 2f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float left = px(e.getX() - half, xr, area), right = px(e.getX() + half, xr, area);
                float top = py(e.getY(), yr, area), base = py(Math.max(yr[0], Math.min(yr[1], 0)), yr, area);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint);
                drawValue(canvas, set, s, e, (left + right) / 2f, Math.min(top, base));
            }
        }
        List<LineDataSet> lines = data.getLineData() != null ? data.getLineData().getDataSets() : new ArrayList<LineDataSet>();
        for (int s = 0; s < lines.size(); s++) {
            LineDataSet set = lines.get(s);
            float[] yr = range(set.getAxisDependency());
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = px(set.getEntryForIndex(i).getX(), xr, area), y = py(set.getEntryForIndex(i).getY(), yr, area);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            // The whole line is stroked in the set's first colour; the library can colour each
            // segment by the set's colours.
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = px(set.getEntryForIndex(i).getX(), xr, area), y = py(set.getEntryForIndex(i).getY(), yr, area);
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
                }
                drawValue(canvas, set, s, set.getEntryForIndex(i), x, y);
            }
        }
    }

    private void drawValue(Canvas canvas, DataSet<?> set, int index, Entry e, float x, float y) {
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(set.getValueTextSize() * density);
        paint.setTypeface(set.getValueTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(set.formatValue(e, index), x, y - 4 * density, paint);
        paint.setTypeface(null);
    }

    private static float px(float x, float[] r, RectF area) {
        return area.left + (x - r[0]) / (r[1] - r[0]) * area.width();
    }

    private static float py(float y, float[] r, RectF area) {
        return area.bottom - (y - r[0]) / (r[1] - r[0]) * area.height();
    }
}
