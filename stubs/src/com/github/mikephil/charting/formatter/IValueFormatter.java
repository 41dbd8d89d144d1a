// Stand-in for MPAndroidChart's IValueFormatter (not served).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Stand-in for MPAndroidChart's IValueFormatter (not served). */
public interface IValueFormatter {

    /** The text drawn for a value. */
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
