/*
 * Rounds doubles to four decimal places, half away from zero.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

public class NumberUtil {

    public static double round4(double val) {
        long tmp;
        // Example: 2.71828 becomes 27183.3, which truncates to 27183, so 2.7183; negatives
        // subtract 0.5 instead.
        if (val >= 0.0d) {
            tmp = (long)(val * 10000.0d + 0.5d);
            return (double)tmp / 10000.0d;
        } else {
            tmp = (long)(val * 10000.0d - 0.5d);
            return (double)tmp / 10000.0d;
        }
    }
}
