package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's AxisBase (not served): an axis's range, which the chart uses to place the
 * data, and its line and grid settings.
 */
public abstract class AxisBase extends ComponentBase {

    protected Float min;
    protected Float max;
    protected float granularity;
    protected boolean drawGridLines = true;
    protected int gridColor = 0xffdddddd;
    protected float gridLineWidth = 1f;

    public void setAxisMinimum(float min) {
        this.min = min;
    }

    public void setAxisMaximum(float max) {
        this.max = max;
    }

    /** 0 until a minimum is set. */
    public float getAxisMinimum() {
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

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    /** The library's y axis draws its zero line in this colour; the stand-in draws none, and draws its grid lines, when on, in it. */
    public void setZeroLineColor(int color) {
        gridColor = color;
    }

    /** The library's y axis draws its zero line this wide, in dp; the stand-in draws none, and draws its grid lines, when on, this wide. */
    public void setZeroLineWidth(float width) {
        gridLineWidth = width;
    }

    /** Axis-line, label and zero-line switches, and the space above and below the values, of the library's axes; the stand-in draws no axis line, labels or zero line. */
    public void setDrawAxisLine(boolean value) {
    }

    public void setDrawLabels(boolean value) {
    }

    public void setDrawZeroLine(boolean value) {
    }

    public void setSpaceTop(float value) {
    }

    public void setSpaceBottom(float value) {
    }
}
