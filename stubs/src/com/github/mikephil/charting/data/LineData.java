package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's LineData (not served). */
public class LineData extends ChartData<LineDataSet> {

    public LineData() {
        super(null);
    }
}
