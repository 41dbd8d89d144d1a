package com.sollenex.android.base.util;

/**
 * Labels for chart axes: a value scaled to 万 or 亿.
 */
public class FormatUtil {

    /**
     * formatNumber(123456789, 2, true) gives "1.23亿"; without the unit, "1.23".
     */
    public static String formatNumber(double value, int decimals, boolean showUnit) {
        double abs = Math.abs(value);
        String unit = "";
        if (abs >= 100000000) {
            value /= 100000000;
            unit = "亿";
        } else if (abs >= 10000) {
            value /= 10000;
            unit = "万";
        }
        return NumberFormatter.formatFixed(value, decimals) + (showUnit ? unit : "");
    }
}
