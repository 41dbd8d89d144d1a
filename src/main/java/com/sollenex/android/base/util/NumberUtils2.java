/*
 * Parses decimal text into doubles and does addition, subtraction and multiplication through
 * BigDecimal. Every parse goes through isNumber, so bad text never throws and yields false or 0.
 * The JSON overload only adds a null check before the string path.
 */
package com.sollenex.android.base.util;

import android.text.TextUtils;

import com.google.gson.JsonElement;

import java.math.BigDecimal;

/**
 * Parses numbers typed or sent as text, and does money arithmetic in BigDecimal so that
 * 0.1 + 0.2 gives 0.3.
 */
public class NumberUtils2 {

    public static boolean isNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            // Java's parser also takes forms such as "1e5", "NaN", "Infinity" and "1.5f", so
            // isNumber returns true for those.
            Double.parseDouble(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isValidNumber(String value) {
        return isNumber(value);
    }

    /**
     * Text that is not a number gives 0.
     */
    public static double toDouble(String value) {
        return isNumber(value) ? Double.parseDouble(value.trim()) : 0;
    }

    public static double parseDouble(String value) {
        return toDouble(value);
    }

    public static double parse(String value) {
        return toDouble(value);
    }

    public static double toDouble(JsonElement element) {
        // A missing or JSON-null element gives 0, the same as non-numeric text.
        return element == null || element.isJsonNull() ? 0 : toDouble(element.getAsString());
    }

    public static double add(double a, double b) {
        // valueOf goes through Double.toString, so each operand keeps its shortest decimal form
        // rather than its binary expansion. Only the final doubleValue rounds back.
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double subtract(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double multiply(double a, double b) {
        // The exact product is computed first and rounded to double once, at the end.
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }
}
