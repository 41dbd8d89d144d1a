/*
 * Formats a number with two decimals and a Chinese unit for ten thousand, hundred million or
 * trillion.
 */
package com.sollenex.android.common.utils;

public class NumberUtils {

    public static String formatCompactNumber(double value) {
        StringBuilder sb = new StringBuilder();
        String[] units = new String[]{"", "万", "亿", "万亿"};
        if (value < 0) {
            sb.append("-");
            value = -value;
        }
        int unitIndex = 0;
        // Divides by 10,000 per unit step, at most three steps: 123456789 becomes 1.23456789 with
        // the hundred-million unit, printed "1.23亿", while 5 is padded to "5.00".
        while (value >= 10000 && unitIndex < units.length - 1) {
            value = value / 10000.0;
            unitIndex++;
        }
        double proximal = Math.round(value * 100);
        String valString = String.valueOf(proximal / 100.0);
        int dot = valString.indexOf('.');
        if (dot < 0) {
            dot = valString.length();
            valString = valString + ".";
        }
        while (valString.length() <= dot + 2) {
            valString += "0";
        }
        return sb.append(valString).append(units[unitIndex]).toString();
    }
}
