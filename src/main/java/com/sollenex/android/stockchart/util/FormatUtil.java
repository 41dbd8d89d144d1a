package com.sollenex.android.stockchart.util;

public class FormatUtil {

    /**
     * With 万 or 亿 past ten thousand.
     */
    public static String formatNumber(double value) {
        return DensityUtil2.formatLargeNumber(value);
    }
}
