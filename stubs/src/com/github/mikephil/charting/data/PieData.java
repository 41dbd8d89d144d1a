package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's PieData (not served). */
public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet set) {
        super(null);
        addDataSet(set);
    }
}
