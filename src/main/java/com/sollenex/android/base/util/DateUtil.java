/*
 * Parses the app's time strings and renders them in fixed patterns or as relative post times, with
 * every formatter pinned to the one zone field. parse tries epoch digits first and then each text
 * pattern in turn. The many format-like methods all funnel into format(Date, String), which owns
 * the "--" for a missing value, and formatTime(Date) builds the relative forms on top of it.
 * formatter creates a new SimpleDateFormat on every call, so no format object is shared between
 * callers or threads.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the screens show them, in the markets' time zone (Beijing time). Times arrive as
 * Dates, as epoch milliseconds, or as text ("2017-03-01 09:30:00", "20170301" or milliseconds).
 */
public class DateUtil {

    public static final TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DAY_FORMAT = "yyyy-MM-dd";
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    /**
     * Order matters here. SimpleDateFormat.parse(String) stops after a matching prefix and ignores
     * the rest, so longer forms come first. If "yyyy-MM" came earlier, "2017-03-15" would parse as
     * March 1st.
     */
    private static final String[] TEXT_FORMATS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd", "yyyy-MM"};

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Locale.CHINA keeps the output the same whatever the device locale. The zone makes every
     * parse and format use wall-clock time in the markets' zone.
     */
    private static SimpleDateFormat formatter(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(timeZone);
        return format;
    }

    /**
     * @return null when the text is empty or in none of the known forms
     */
    public static Date parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        text = text.trim();
        // Ten or more digits are read as epoch milliseconds, e.g. "1488297600000". The eight-digit
        // "20170301" falls through to the yyyyMMdd form.
        if (text.matches("\\d{10,}")) {
            return new Date(Long.parseLong(text));
        }
        for (String pattern : TEXT_FORMATS) {
            try {
                // The first pattern that parses wins, and a ParseException only moves on to the
                // next one.
                return formatter(pattern).parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    // Absolute dates in a given pattern; a missing time shows as "--".

    public static String format(Date date, String pattern) {
        return date == null ? "--" : formatter(pattern).format(date);
    }

    public static String format(Long millis, String pattern) {
        return millis == null ? "--" : format(new Date(millis), pattern);
    }

    public static String format(String text, String pattern) {
        Date date = parse(text);
        // Text that is not a known date comes back unchanged, so an empty string yields "" rather
        // than "--". Only null text becomes "--".
        return date == null ? (text == null ? "--" : text) : format(date, pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatDate(Long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatDate(String text, String pattern) {
        return format(text, pattern);
    }

    public static String formatTimestamp(Long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatTimestamp(String text, String pattern) {
        return format(text, pattern);
    }

    public static String formatMillis(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatDateTime(String text, String pattern) {
        return format(text, pattern);
    }

    public static String formatCtime(String text, String pattern) {
        return format(text, pattern);
    }

    public static String formatMonthDay(String text, String pattern) {
        return format(text, pattern);
    }

    public static String convertFormat(String text, String fromPattern, String toPattern) {
        try {
            // Uses only fromPattern, not the TEXT_FORMATS list. A parse failure, or a null text or
            // pattern, returns the input text as it is.
            return format(formatter(fromPattern).parse(text), toPattern);
        } catch (ParseException | NullPointerException e) {
            return text;
        }
    }

    // Fixed forms.

    public static String formatDate(Long millis) {
        return format(millis, DATE_FORMAT);
    }

    public static String formatDate(String text) {
        return format(text, DATE_FORMAT);
    }

    public static String toDisplayDate(String text) {
        return formatDate(text);
    }

    /**
     * A day (its start in the markets' zone or in UTC, as days arrive) reads as the day, another
     * moment as its time of day: "2017-03-01", "13:30".
     */
    public static String formatTimestamp(Long millis) {
        // A value counts as a day if it falls at midnight UTC or at midnight in the zone. For
        // example, 1488297600000 plus the 28800000 ms offset is 1488326400000, an exact multiple
        // of 86400000, so it shows "2017-03-01". Null is not a day and ends as "--".
        boolean day = millis != null && (millis % DAY == 0 || (millis + timeZone.getOffset(millis)) % DAY == 0);
        return format(millis, day ? DATE_FORMAT : "HH:mm");
    }

    public static String formatTimestampDate(long millis) {
        return format(millis, DATE_FORMAT);
    }

    public static String formatTimestampTime(long millis) {
        return format(millis, "HH:mm:ss");
    }

    public static String formatTime(Long millis) {
        return format(millis, DATE_FORMAT);
    }

    public static String formatTime(String text) {
        return format(text, "HH:mm");
    }

    public static String formatShortDate(long millis) {
        return format(millis, "MM-dd");
    }

    public static String formatDay(String text) {
        return format(text, "MM-dd");
    }

    public static String formatCtimeDay(String text) {
        return format(text, "MM-dd");
    }

    public static String formatYearMonth(String text) {
        return format(text, "yyyy年MM月");
    }

    public static String formatCtimeMonth(String text) {
        return formatYearMonth(text);
    }

    /**
     * @param month Calendar.MONTH, 0 for January
     */
    public static String formatMonth(int month) {
        // Adds 1 because Calendar months start at 0, so 0 gives "1月" and 11 gives "12月".
        return (month + 1) + "月";
    }

    public static String getMonthName(int month) {
        return formatMonth(month);
    }

    // Times of posts and comments, relative to now: "刚刚", "5分钟前", "今天 09:30", "03-01 09:30",
    // and "2016-03-01" for another year.

    public static String formatTime(Date date) {
        if (date == null) {
            return "";
        }
        // A future date gives a negative difference and so reads "刚刚". A date 300000 ms ago gives
        // 300000 / 60000 = 5, which reads "5分钟前".
        long ago = System.currentTimeMillis() - date.getTime();
        if (ago < MINUTE) {
            return "刚刚";
        }
        if (ago < HOUR) {
            return ago / MINUTE + "分钟前";
        }
        // Both calendars use the markets' zone, so year and day of year compare dates there and
        // not in the device's zone. A date from any other year shows the full date.
        Calendar now = Calendar.getInstance(timeZone);
        Calendar then = Calendar.getInstance(timeZone);
        then.setTime(date);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format(date, DATE_FORMAT);
        }
        if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "今天 " + format(date, "HH:mm");
        }
        return format(date, "MM-dd HH:mm");
    }

    public static String formatTime(Date date, Context context) {
        return formatTime(date);
    }

    public static String format(Date date, Context context) {
        return formatTime(date);
    }

    public static String formatDate(Date date) {
        return formatTime(date);
    }

    public static String formatDate(Date date, Context context) {
        return formatTime(date);
    }

    /**
     * Reads text written in pattern in the zone from, and writes it in toPattern in the markets'
     * zone.
     */
    public static String convertTimeZone(String text, TimeZone from, String pattern, String toPattern) {
        // Only the input side uses from; format then writes the instant in the class zone. For
        // example, "01:30" read in UTC with "HH:mm" comes out as "09:30".
        SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.CHINA);
        in.setTimeZone(from);
        try {
            return format(in.parse(text), toPattern);
        } catch (ParseException | NullPointerException e) {
            return text;
        }
    }

    public static String formatDate(String text, Context context) {
        // Parses first, so any form parse knows gets the relative text. Unparseable or empty text
        // becomes null and gives "".
        return formatTime(parse(text));
    }

    public static String formatMonthDay(Long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatDay(Long millis) {
        return format(millis, "MM-dd");
    }

    public static String formatYearMonth(Long millis) {
        return format(millis, "yyyy年MM月");
    }

    public static String formatTime(Long millis, String pattern) {
        return format(millis, pattern);
    }
}
