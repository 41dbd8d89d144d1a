/*
 * Formats chart values for MPAndroidChart with a fixed number of decimal places, rebuilding its
 * DecimalFormat whenever the digit count is set.
 */
package com.sollenex.android.stock.chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class DecimalValueFormatter implements IValueFormatter {

    protected DecimalFormat decimalFormat;

    protected int digits;

    public DecimalValueFormatter(int digits) {
        setDecimalDigits(digits);
    }

    /**
     * For example, digits 2 builds "###########0.00", so 3.14159 prints as "3.14". With digits 0
     * or less, the loop adds nothing and values print as whole numbers.
     */
    public void setDecimalDigits(int digits) {
        this.digits = digits;

        StringBuffer b = new StringBuffer();
        for (int i = 0; i < digits; i++) {
            if (i == 0)
                b.append(".");
            b.append("0");
        }

        decimalFormat = new DecimalFormat("###########0" + b.toString());
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // The entry, data set index and viewport are ignored; only the number is formatted.
        return decimalFormat.format(value);
    }
}
