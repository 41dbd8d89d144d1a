// Stand-in for MPAndroidChart's PieDataSet (not served).
package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart's PieDataSet (not served). */
public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** The stand-in draws no icons. */
    public void setDrawIcons(boolean draw) {
    }
}
