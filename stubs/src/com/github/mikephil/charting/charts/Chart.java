// Stand-in for MPAndroidChart's Chart (com.github.PhilJay:MPAndroidChart, not served on Maven Central).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

/**
 * Stand-in for MPAndroidChart's Chart (com.github.PhilJay:MPAndroidChart, not served on Maven Central):
 * a plain view that draws the data it is given, or the no-data text.
 */
public abstract class Chart extends View {

    protected final Description description = new Description();
    protected final Legend legend = new Legend();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    private String noDataText = "No chart data available.";

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    protected abstract boolean hasData();

    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        if (hasData()) {
            drawData(canvas);
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff3f3f3f);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
    }

    /** Touch and highlight switches of the library's charts; this stand-in draws and does not react to touch. */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }
}
