// Stand-in for MPAndroidChart's LineDataSet (not served).
package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart's LineDataSet (not served), with the shrunk names the code uses. */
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

    /** setCircleRadius, in dp. */
    public void c(float radius) {
        circleRadius = radius;
    }

    /** setLineWidth, in dp. */
    public void d(float width) {
        lineWidth = width;
    }

    /** setDrawCircles. */
    public void d(boolean draw) {
        drawCircles = draw;
    }

    /** setCircleColor. */
    public void g(int color) {
        circleColor = color;
    }

    /** setCircleColorHole. */
    public void h(int color) {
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
