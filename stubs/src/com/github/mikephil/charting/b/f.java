// Stand-in for MPAndroidChart's IValueFormatter under the shrunk name the code uses (not served).
package com.github.mikephil.charting.b;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.f.j;

/** Stand-in for MPAndroidChart's IValueFormatter under the shrunk name the code uses (not served). */
public interface f {

    /** getFormattedValue: the text drawn for a value. */
    String a(float value, Entry entry, int dataSetIndex, j viewPortHandler);
}
