/*
 * Static helpers that turn numbers and strings into display text: joining arrays and collections,
 * Chinese 万/亿 scaled amounts, signed and fixed-decimal percentages, K/M/B compact units, and
 * Android spans that color or badge part of a text. The formatMoney family shares one pattern:
 * write the sign, divide the magnitude by 10000 while it stays at or above 10000 and a level cap
 * allows, round to two decimals, pad to at least two fraction digits, then add the suffix for the
 * level reached. Many later methods only delegate to these, and the nullable ones show "--" for
 * null or unparseable input. No state is kept, so calls can come in any order.
 */
package com.sollenex.android.base.util;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.sollenex.android.community.widget.RoundedLabelSpan;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Locale;

/**
 * Holds only static methods and no fields.
 */
public class NumberFormatter {

    public static boolean isAllDigits(String s) {
        // matches needs the whole string to match, and \d+ needs at least one ASCII digit, so ""
        // and "12a" give false while "007" gives true.
        return s.matches("^\\d+$");
    }

    /**
     * Puts the separator only between elements, never after the last: {"a","b"} with "," gives
     * "a,b", and an empty array gives "".
     */
    public static String join(String[] strings, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            sb.append(strings[i]);
            if (i < strings.length - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static String join(Collection<String> strings, String separator) {
        StringBuilder sb = new StringBuilder();
        // A Collection has no index, so the counter i stands in for one to tell when the last
        // element is reached.
        int i = 0;
        for (String str : strings) {
            sb.append(str);
            if (i < strings.size() - 1) {
                sb.append(separator);
            }
            i++;
        }
        return sb.toString();
    }

    /**
     * Each element goes through String.valueOf, so a null element becomes "null"; the String[]
     * join then adds the separators.
     */
    public static String join(Object[] objects, String separator) {
        String[] strings = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            strings[i] = String.valueOf(objects[i]);
        }
        return join(strings, separator);
    }

    /**
     * Converts each primitive to its decimal text and reuses the String[] join.
     */
    public static String join(long[] longs, String separator) {
        String[] strings = new String[longs.length];
        for (int i = 0; i < longs.length; i++) {
            strings[i] = String.valueOf(longs[i]);
        }
        return join(strings, separator);
    }

    public static String join(int[] ints, String separator) {
        String[] strings = new String[ints.length];
        for (int i = 0; i < ints.length; i++) {
            strings[i] = String.valueOf(ints[i]);
        }
        return join(strings, separator);
    }

    public static String removeChar(String str, char charToRemove) {
        // Null and empty input are returned unchanged rather than turned into a new string.
        if (str == null || str.isEmpty()) {
            return str;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char currentChar = str.charAt(i);
            if (currentChar != charToRemove) {
                sb.append(currentChar);
            }
        }
        return sb.toString();
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Divides by 10000 while the value is strictly above 10000, at most twice. So 10000 itself
     * stays "10000", while 123456 becomes 12.3456 and rounds to one decimal as "12.3万". Unscaled
     * values are cut, not rounded, by the int cast, and negative values never scale.
     */
    public static String formatWanYi(double value) {
        String[] suffixes = {"", "万", "亿"};
        int level = 0;
        double current = value;
        while (current > 10000 && level < 2) {
            current /= 10000;
            level++;
        }
        String result;
        if (level > 0) {
            result = String.valueOf(Math.round(current * 10) / 10.0) + suffixes[level];
        } else {
            result = String.valueOf((int) current) + suffixes[level];
        }
        return result;
    }

    public static String formatWan(int value) {
        // The boundaries are strict: exactly 1000000 takes the one-decimal branch as "100.0万", and
        // exactly 100000 is shown as "100000".
        if (value > 1000000) {
            // value / 10000.0 keeps the fraction for Math.round. 1234567
            // gives "123万".
            return String.format(Locale.CHINA, "%d万", Math.round(value / 10000.0));
        } else if (value > 100000) {
            // 150000 gives "15.0万"; the single fraction digit is printed even when it is zero.
            return String.format(Locale.CHINA, "%.1f万", value / (float) 10000);
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * The same steps as formatWan(int) for amounts that come as decimals; below 100001 the value
     * is shown without a fraction.
     */
    public static String formatWan(double value) {
        if (value > 1000000) {
            return String.format(Locale.CHINA, "%d万", Math.round(value / 10000));
        } else if (value > 100000) {
            return String.format(Locale.CHINA, "%.1f万", value / 10000);
        } else {
            // %.0f rounds half up, so 99999.5 gives "100000".
            return String.format(Locale.CHINA, "%.0f", value);
        }
    }

    /**
     * Always divides by 10000, with no level loop, so 5000 gives "0.50" and 12345 gives "1.23",
     * plus "万" when showUnit is set. The sign is taken off first, so rounding works on the
     * magnitude.
     */
    public static String formatWanFloat(float value, boolean showUnit) {
        StringBuilder result = new StringBuilder();
        if (value < 0) {
            result.append("-");
            value = -value;
        }
        String[] suffixes = {"万"};
        float scaled = (float) (value / 10000.0);
        double rounded = Math.round(scaled * 100.0) / 100.0;
        String formatted = String.valueOf(rounded);
        int dotIndex = formatted.indexOf('.');
        if (dotIndex < 0) {
            dotIndex = formatted.length();
            formatted = formatted + ".";
        }
        // Pads the text to at least two digits after the dot: "0.5" gets one zero, and a text with
        // no dot first gets one.
        while (formatted.length() <= dotIndex + 2) {
            formatted = formatted + "0";
        }
        result.append(formatted);
        if (showUnit) {
            result.append(suffixes[0]);
        }
        return result.toString();
    }

    /**
     * Scales by 10000 from 10000 upward, up to 亿. Scaled values under 10 keep two decimals and
     * others one: 12345 gives "1.23万" and 123456 gives "12.3万". A scaled value of 1000 or more,
     * and any unscaled value, prints as an integer, so 1.5e12 gives "15000亿" and 999.96 gives
     * "1000".
     */
    public static String formatCompactRounded(double value) {
        String[] suffixes = {"", "万", "亿"};
        int level = 0;
        double current = value;
        while (current >= 10000 && level < 2) {
            current /= 10000;
            level++;
        }
        double rounded;
        if (current > 0 && current < 10 && level > 0) {
            rounded = Math.round(current * 100) / 100.0;
        } else {
            rounded = Math.round(current * 10) / 10.0;
        }
        String result;
        if (rounded < 1000 && level > 0) {
            result = String.valueOf(rounded) + suffixes[level];
        } else {
            result = String.valueOf((int) rounded) + suffixes[level];
        }
        return result;
    }

    /**
     * The common money format, which most amount helpers below route to. The magnitude is divided
     * by 10000 up to three times, reaching 万亿. For example, 123456789 becomes 1.23456789 at level
     * 2 and prints as "1.23亿", while 100 prints as "100.00".
     */
    public static String formatMoney(double value) {
        StringBuilder result = new StringBuilder();
        if (value < 0) {
            result.append("-");
            value = -value;
        }
        String[] suffixes = {"", "万", "亿", "万亿"};
        int level = 0;
        double scaled = value;
        while (scaled >= 10000 && level < 3) {
            scaled /= 10000;
            level++;
        }
        // Rounding happens after scaling, so the two decimals are in the unit of the suffix:
        // 123456 gives 12.3456 and then "12.35万".
        double rounded = Math.round(scaled * 100) / 100.0;
        String formatted = String.valueOf(rounded);
        int dotIndex = formatted.indexOf('.');
        if (dotIndex < 0) {
            dotIndex = formatted.length();
            formatted = formatted + ".";
        }
        while (formatted.length() <= dotIndex + 2) {
            formatted = formatted + "0";
        }
        result.append(formatted);
        result.append(suffixes[level]);
        return result.toString();
    }

    public static String formatMoneyNullable(Double value) {
        // Same steps as formatMoney for a boxed value, with null shown as "--".
        if (value == null) {
            return "--";
        }
        StringBuilder result = new StringBuilder();
        if (value < 0) {
            result.append("-");
            value = -value;
        }
        String[] suffixes = {"", "万", "亿", "万亿"};
        int level = 0;
        double scaled = value;
        while (scaled >= 10000 && level < 3) {
            scaled /= 10000;
            level++;
        }
        double rounded = Math.round(scaled * 100) / 100.0;
        String formatted = String.valueOf(rounded);
        int dotIndex = formatted.indexOf('.');
        if (dotIndex < 0) {
            dotIndex = formatted.length();
            formatted = formatted + ".";
        }
        while (formatted.length() <= dotIndex + 2) {
            formatted = formatted + "0";
        }
        result.append(formatted);
        result.append(suffixes[level]);
        return result.toString();
    }

    public static String formatSignedMoney(double value) {
        StringBuilder result = new StringBuilder();
        if (value < 0) {
            result.append("-");
            value = -value;
        } else if (value > 0) {
            result.append("+");
        }
        String[] suffixes = {"", "万", "亿", "万亿"};
        int level = 0;
        double scaled = value;
        while (scaled >= 10000 && level < 3) {
            scaled /= 10000;
            level++;
        }
        double rounded = Math.round(scaled * 100) / 100.0;
        String formatted = String.valueOf(rounded);
        int dotIndex = formatted.indexOf('.');
        if (dotIndex < 0) {
            dotIndex = formatted.length();
            formatted = formatted + ".";
        }
        while (formatted.length() <= dotIndex + 2) {
            formatted = formatted + "0";
        }
        result.append(formatted);
        result.append(suffixes[level]);
        return result.toString();
    }

    public static String formatMoneyYuan(double value) {
        StringBuilder result = new StringBuilder();
        if (value < 0) {
            result.append("-");
            value = -value;
        }
        // Level 0 carries the unit 元, so 100 gives "100.00元", while larger amounts show only 万, 亿
        // or 万亿.
        String[] suffixes = {"元", "万", "亿", "万亿"};
        int level = 0;
        double scaled = value;
        while (scaled >= 10000 && level < 3) {
            scaled /= 10000;
            level++;
        }
        double rounded = Math.round(scaled * 100) / 100.0;
        String formatted = String.valueOf(rounded);
        int dotIndex = formatted.indexOf('.');
        if (dotIndex < 0) {
            dotIndex = formatted.length();
            formatted = formatted + ".";
        }
        while (formatted.length() <= dotIndex + 2) {
            formatted = formatted + "0";
        }
        result.append(formatted);
        result.append(suffixes[level]);
        return result.toString();
    }

    public static String formatMoneyLong(double value) {
        StringBuilder result = new StringBuilder();
        if (value < 0) {
            result.append("-");
            value = -value;
        }
        String[] suffixes = {"", "万", "亿", "万亿"};
        int level = 0;
        double scaled = value;
        while (scaled >= 10000 && level < 3) {
            scaled /= 10000;
            level++;
        }
        double rounded = Math.round(scaled * 100) / 100.0;
        // The long cast drops the two rounded decimals: 12345678 scales to 1234.5678, rounds to
        // 1234.57 and prints "1234万".
        result.append((long) rounded);
        result.append(suffixes[level]);
        return result.toString();
    }

    public static String formatSignedAmount(double value) {
        // Only positive values get "+", and negative values carry the minus from the formatting
        // below. Below 10000 in magnitude, the value prints as a whole number, so -42.6 gives
        // "-43"; from 10000 upward, formatMoney scales it.
        String sign = value > 0 ? "+" : "";
        if (Math.abs(value) < 10000) {
            return sign + String.format("%.0f", value);
        }
        return sign + formatMoney(value);
    }

    public static String formatPrice2(double value) {
        // Magnitudes under 100000 keep two plain decimals, so 12345.678 gives "12345.68",
        // formatted in the default locale. Larger ones switch to the 万/亿 scaled text.
        if (Math.abs(value) < 100000) {
            return String.format("%.2f", value);
        }
        return formatMoney(value);
    }

    public static String formatSignedInt(double value, boolean addPlus) {
        String sign = (addPlus && value > 0) ? "+" : "";
        if (Math.abs(value) < 100000) {
            // The int cast truncates toward zero, so 12.9 gives "12" and -12.9 gives "-12".
            return sign + String.valueOf((int) value);
        }
        return sign + formatMoney(value);
    }

    public static String formatNumericString(String valueStr) {
        // Input that NumberUtils2.isNumber rejects shows "--"; after that, the same thresholds as
        // formatPrice2 apply.
        if (!NumberUtils2.isNumber(valueStr)) {
            return "--";
        }
        double value = NumberUtils2.toDouble(valueStr);
        if (Math.abs(value) < 100000) {
            return String.format("%.2f", value);
        }
        return formatMoney(value);
    }

    public static String formatOrDefault(String format, Object value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return String.format(format, value);
    }

    public static double clampSmall(double value, int decimalPlaces) {
        // With decimalPlaces 2 the threshold is 0.01, so 0.004 and -0.009 become 0 while 0.01 is
        // kept.
        double threshold = Math.pow(10, -decimalPlaces);
        if (Math.abs(value) < threshold) {
            return 0;
        }
        return value;
    }

    public static CharSequence colorizedText(String prefix, String text, String color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(prefix);
        // The span is set before text is appended and its end is exclusive, so only the prefix is
        // colored and the appended text stays outside it. Color.parseColor expects a color string
        // such as "#447bd7".
        builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(text);
        return builder;
    }

    public static CharSequence colorizedTextReversed(String text, String label, String color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(label);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(color));
        // start is taken after the label, so the color covers only text and the label stays
        // uncolored even though it comes first.
        int start = builder.length();
        builder.append(text);
        builder.setSpan(colorSpan, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static CharSequence formatRewardSpan(int amount, Spanned content, boolean useAlternateColor) {
        // amount is in hundredths: 1250 gives "悬赏￥12.50". The same color is passed for background,
        // stroke and text.
        String label = String.format(Locale.CHINA, "悬赏￥%.2f", amount / 100.0);
        String bgColor = "#d6b785";
        return buildSpannedText(label, content, bgColor, bgColor, bgColor);
    }

    public static CharSequence formatSpanned(String label, Spanned content, boolean isPrimary) {
        String color = "#447bd7";
        return buildSpannedText(label, content, color, color, color);
    }

    public static CharSequence buildSpannedText(String label, Spanned content, String bgColor, String strokeColor, String textColor) {
        String prefix = label + "    ";
        // content is joined through string concatenation, so it enters the builder as plain text
        // and any spans it carried are not kept. Null content leaves only the label and four
        // spaces.
        String fullText = prefix + (content != null ? content : "");
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
        RoundedLabelSpan labelSpan = new RoundedLabelSpan(bgColor, strokeColor, textColor);
        // Both spans cover only the label, not the trailing spaces or the content.
        // AbsoluteSizeSpan with dip set to true means 12 density-independent pixels.
        builder.setSpan(labelSpan, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(12, true), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static String formatTwoDecimals(Float value) {
        // The pattern prints two fraction digits and at least one integer digit, so 0.5 gives
        // "0.50". DecimalFormat rounds half-even by default, so 0.125 gives "0.12".
        return new DecimalFormat("##0.00").format(value);
    }

    public static String formatTwoDecimalsBoxed(Double value) {
        return new DecimalFormat("##0.00").format(value);
    }

    public static String formatPercentFromString(String valueStr) {
        if (valueStr == null) {
            return "--";
        }
        double value = NumberUtils2.toDouble(valueStr);
        return formatPercent(value);
    }

    /**
     * The pattern is built per call: for 1.234 with 2 it is "+%.2f", giving "+1.23". Negatives get
     * their minus from the format itself, and zero has no sign.
     */
    public static String formatSignedFixed(double value, int decimals) {
        StringBuilder pattern = new StringBuilder();
        if (value > 0) {
            pattern.append("+");
        }
        pattern.append("%.").append(decimals).append("f");
        return String.format(pattern.toString(), value);
    }

    public static String formatPercent(double value) {
        // No fixed decimals here: the double's own text is used, so 1.5 gives "+1.5%" and 0 gives
        // "0.0%".
        if (value > 0) {
            return String.format("+%s%%", value);
        } else {
            return value + "%";
        }
    }

    public static String formatFixed(double value, int decimals) {
        return String.format("%." + decimals + "f", value);
    }

    public static String formatSignedPercent(double value, int decimals) {
        StringBuilder pattern = new StringBuilder();
        if (value > 0) {
            pattern.append("+");
        }
        // %% in a format string prints one literal percent sign, so 3.456 with 2 gives "+3.46%".
        pattern.append("%.").append(decimals).append("f%%");
        return String.format(pattern.toString(), value);
    }

    public static String formatSignedPercentBoxed(Double value, int decimals) {
        if (value == null) {
            return "--";
        }
        StringBuilder pattern = new StringBuilder();
        if (value > 0) {
            pattern.append("+");
        }
        pattern.append("%.").append(decimals).append("f%%");
        return String.format(pattern.toString(), value);
    }

    public static String formatPercentOrDash(double value, int decimals) {
        // Exactly zero shows "--" instead of a percentage.
        if (value == 0) {
            return "--";
        }
        return String.format("%." + decimals + "f%%", value);
    }

    public static String formatPercentBoxed(Double value, int decimals) {
        if (value == null) {
            return "--";
        }
        return String.format("%." + decimals + "f%%", value);
    }

    public static String formatPercentFixed(double value, int decimals) {
        return String.format("%." + decimals + "f%%", value);
    }

    public static String formatPercentZeroAsDefault(double value, int decimals) {
        // Zero gives "0.00%" whatever decimals is, so with decimals 1 zero still shows two
        // decimals while 1.5 shows "1.5%".
        if (value == 0) {
            return "0.00%";
        }
        return String.format("%." + decimals + "f%%", value);
    }

    public static String formatSignedPercentZero(double value, int decimals) {
        if (value == 0) {
            return "0.00%";
        }
        StringBuilder pattern = new StringBuilder();
        if (value > 0) {
            pattern.append("+");
        }
        pattern.append("%.").append(decimals).append("f%%");
        return String.format(pattern.toString(), value);
    }

    /**
     * Scales by 1000 up to B, rounds to two decimals, then prints with numberDecimalPlacePoints
     * decimals, so 1234567 with 2 gives "1.23M". The padding still adds zeros up to two fraction
     * digits, so decimals 0 turns "1" into "1.00". With removeUnnecessary set, the zeros and dot
     * are then cut, giving "1M".
     */
    public static String formatCompactUnits(double value, int numberDecimalPlacePoints, boolean removeUnnecessary) {
        StringBuilder result = new StringBuilder();
        if (value < 0) {
            result.append("-");
            value = -value;
        }
        String[] suffixes = {"", "K", "M", "B"};
        int level = 0;
        double scaled = value;
        while (scaled >= 1000 && level < 3) {
            scaled /= 1000;
            level++;
        }
        double rounded = Math.round(scaled * 100) / 100.0;
        String formatted = NumberFormatter.formatFixed(rounded, numberDecimalPlacePoints);
        int dotIndex = formatted.indexOf('.');
        if (dotIndex < 0) {
            dotIndex = formatted.length();
            formatted = formatted + ".";
        }
        while (formatted.length() <= dotIndex + 2) {
            formatted = formatted + "0";
        }
        result.append(removeUnnecessary ? trimTrailingZeros(formatted) : formatted);
        result.append(suffixes[level]);
        return result.toString();
    }

    public static String trimTrailingZeros(String stringWithZeros) {
        if (!TextUtils.isEmpty(stringWithZeros) && stringWithZeros.indexOf(".") > 0) {
            // The reluctant 0+? anchored at $ still removes the whole trailing run of zeros, and a
            // dot left at the end goes too: "1.500" gives "1.5" and "2.00" gives "2". Text with no
            // dot after its first character, such as "100", is left alone, so its integer zeros
            // survive.
            return stringWithZeros.replaceAll("0+?$", "").replaceAll("[.]$", "");
        }
        return stringWithZeros;
    }

    public static String unitLabel(double metricValue) {
        // The sign is ignored, so a negative value gets the same label as its magnitude.
        double absolute = Math.abs(metricValue);
        String label;
        if (absolute > 100000000) {
            label = "单位：亿元";
        } else if (absolute > 1000000000000L) {
            label = "单位：万亿元";
        } else {
            label = "单位：万元";
        }
        return label;
    }

    public static String trimIdeographicSpaces(String value) {
        // trim removes leading and trailing characters up to U+0020, which does not include the
        // ideographic space U+3000. The replaceAll then removes every U+3000, including ones
        // inside the text.
        return value.trim().replaceAll("\\u3000", "");
    }

    public static boolean isEmpty(String string) {
        return isNullOrEmpty(string);
    }

    /**
     * Empty text shows as "--".
     */
    public static String formatText(String text) {
        return TextUtils.isEmpty(text) ? "--" : text;
    }

    /**
     * A value that is missing (null or not a number) shows as "--".
     */
    private static Double parse(String value) {
        return NumberUtils2.isNumber(value) ? NumberUtils2.toDouble(value) : null;
    }

    public static String format(Double value, int decimals) {
        // null shows "--"; otherwise the value is printed as fixed decimals in the default locale.
        return value == null ? "--" : formatFixed(value, decimals);
    }

    public static String formatDecimal(Double value) {
        return format(value, 2);
    }

    public static String formatDecimal(double value, int decimals) {
        return formatFixed(value, decimals);
    }

    public static String formatPrice(double value, int decimals) {
        return formatFixed(value, decimals);
    }

    public static String formatAmount(double value) {
        return formatMoney(value);
    }

    public static String formatAmount(Double value) {
        return formatMoneyNullable(value);
    }

    public static String formatAmount(String value) {
        // Text that parse cannot read becomes null and so shows "--".
        return formatMoneyNullable(parse(value));
    }

    public static String formatMarketValue(double value) {
        return formatMoney(value);
    }

    public static String formatNumber(Double value) {
        return formatMoneyNullable(value);
    }

    public static String formatCount(Double value) {
        return formatMoneyNullable(value);
    }

    public static String formatUnitNumber(double value) {
        return formatMoney(value);
    }

    public static String formatLargeNumber(double value) {
        return formatMoney(value);
    }

    public static String formatShareCount(long value) {
        return formatMoney(value);
    }

    public static String formatWithSign(double value) {
        return formatSignedMoney(value);
    }

    /**
     * @param showUnit adds the unit 股 (shares)
     */
    public static String formatVolume(Double value, boolean showUnit) {
        // The unit follows the scaled text, so 1234567 gives "123.46万股".
        return value == null ? "--" : formatMoney(value) + (showUnit ? "股" : "");
    }

    public static String formatVolume(double value) {
        return formatAmount(value);
    }

    public static String formatPercent(Number value, int decimals) {
        // A null Number shows "--"; any other Number is read through doubleValue.
        return formatPercentBoxed(value == null ? null : value.doubleValue(), decimals);
    }

    public static String formatRatio(Number value, int decimals) {
        return formatPercent(value, decimals);
    }

    public static String formatRatio(String value, int decimals) {
        return formatPercentBoxed(parse(value), decimals);
    }

    public static String formatChangePercent(double value, int decimals) {
        return formatSignedPercent(value, decimals);
    }

    public static String formatGain(String value) {
        // Prints two decimals, with a plus sign for positive values, so a parsed 1.5 gives
        // "+1.50%"; text that parse cannot read shows "--".
        return formatSignedPercentBoxed(parse(value), 2);
    }

    public static String formatChange(double value) {
        return formatSignedFixed(value, 2);
    }

    public static String formatChange(Double value, int decimals) {
        // null shows "--"; otherwise the sign rules of formatSignedFixed apply.
        return value == null ? "--" : formatSignedFixed(value, decimals);
    }
}
