package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's AxisBase (not served), with the shrunk names the code uses: an axis's
 * range, which the chart uses to place the data, and its line and grid settings.
 */
public abstract class AxisBase extends ComponentBase {

    protected Float min;
    protected Float max;
    protected float granularity;
    protected boolean drawGridLines = true;
    protected int gridColor = 0xffdddddd;
    protected float gridLineWidth = 1f;

    /** setAxisMinimum. */
    public void b(float min) {
        this.min = min;
    }

    /** setAxisMaximum. */
    public void c(float max) {
        this.max = max;
    }

    /** getAxisMinimum: 0 until a minimum is set. */
    public float s() {
        return min != null ? min : 0f;
    }

    public boolean isAxisMinCustom() {
        return min != null;
    }

    public boolean isAxisMaxCustom() {
        return max != null;
    }

    public float getAxisMaximum() {
        return max != null ? max : 0f;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public int getGridColor() {
        return gridColor;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    /** setGranularity. */
    public void a(float granularity) {
        this.granularity = granularity;
    }

    /** setDrawGridLines. */
    public void a(boolean draw) {
        drawGridLines = draw;
    }

    /** setGridColor. */
    public void b(int color) {
        gridColor = color;
    }

    /** setGridLineWidth. */
    public void j(float width) {
        gridLineWidth = width;
    }

    /** Axis-line, label and dash switches, and label spaces, of the library's axes; the stand-in draws no axis labels. */
    public void b(boolean value) {
    }

    public void c(boolean value) {
    }

    public void e(boolean value) {
    }

    public void h(float value) {
    }

    public void i(float value) {
    }
}
