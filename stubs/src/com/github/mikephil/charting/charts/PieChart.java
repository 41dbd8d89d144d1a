// Stand-in for MPAndroidChart's PieChart (not served).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

/** Stand-in for MPAndroidChart's PieChart (not served): draws each entry as a slice in its set's colours. */
public class PieChart extends Chart {

    private PieData data;
    private float holeRadius = 50f;
    private float rotationAngle = 270f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
    }

    /** In percent of the radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    /** null clears the highlight; the stand-in highlights nothing. */
    public void highlightValues(Highlight[] highlights) {
        invalidate();
    }

    @Override
    protected boolean hasData() {
        return data != null && !data.getDataSets().isEmpty();
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSetByIndex(0);
        float total = 0;
        for (PieEntry e : set.getValues()) {
            total += Math.abs(e.getY());
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        RectF oval = new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        // Only the slices and the white hole are drawn here: no values, entry labels, centre text
        // or transparent circle, which the library can draw.
        for (int i = 0; i < set.getEntryCount() && total > 0; i++) {
            float sweep = 360f * Math.abs(set.getEntryForIndex(i).getY()) / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        if (holeRadius > 0) {
            paint.setColor(0xffffffff);
            canvas.drawCircle(oval.centerX(), oval.centerY(), radius * holeRadius / 100f, paint);
        }
    }
}
