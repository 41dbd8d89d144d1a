// Stand-in for MPAndroidChart's IBarDataSet (not served).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/** Stand-in for MPAndroidChart's IBarDataSet (not served). */
public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);
}
