// Stand-in for MPAndroidChart's LineDataSet (not served).
package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart's LineDataSet (not served). */
public class LineDataSet extends DataSet<Entry> {

    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    protected Mode mode = Mode.LINEAR;
    protected float lineWidth = 1f;
    protected boolean drawCircles = true;
    protected float circleRadius = 4f;
    protected int circleColor = 0xff8ceaff;
    protected int circleHoleColor = 0xffffffff;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** In dp. */
    public void setCircleRadius(float radius) {
        // Stored as given, where the library converts the radius from dp.
        circleRadius = radius;
    }

    /** In dp. */
    public void setLineWidth(float width) {
        // Stored as given, without the library's clamping and dp-to-pixel conversion.
        lineWidth = width;
    }

    public void setDrawCircles(boolean draw) {
        drawCircles = draw;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleColorHole(int color) {
        circleHoleColor = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public int getCircleColor() {
        return circleColor;
    }
}
