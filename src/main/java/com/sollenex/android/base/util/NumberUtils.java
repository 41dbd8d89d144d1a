/*
 * Thin wrappers over NumberUtils2 and NumberFormatter that check and convert numbers and format
 * them with two decimals.
 */
package com.sollenex.android.base.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Checks and rounds the numbers of the finance tables.
 */
public class NumberUtils {

    public static boolean isDecimal(Object value) {
        return value != null && NumberUtils2.isNumber(value.toString());
    }

    public static double toDouble(String value) {
        return NumberUtils2.toDouble(value);
    }

    public static float roundToTwoDigits(float value) {
        // Going through Float.toString rounds the printed decimal, so 1.005f becomes 1.01 instead
        // of carrying the binary error of the float itself.
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Two decimals; null shows as "--".
     */
    public static String formatNumber(Double value) {
        return NumberFormatter.format(value, 2);
    }

    public static String formatNumber(double value) {
        return NumberFormatter.formatFixed(value, 2);
    }

    public static String formatNumber(String value) {
        // Text that is null or not numeric shows as "--" and is never converted.
        return isDecimal(value) ? formatNumber(toDouble(value)) : "--";
    }
}
