// Stand-in for MPAndroidChart's IBarDataSet (not served).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/** Stand-in for MPAndroidChart's IBarDataSet (not served), with the shrunk names the code uses. */
public interface IBarDataSet {

    /** getEntryCount. */
    int B();

    /** getEntryForIndex. */
    BarEntry e(int index);
}
