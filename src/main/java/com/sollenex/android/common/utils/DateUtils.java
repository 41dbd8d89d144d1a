/*
 * Holds shared date formats and parses English-pattern date strings with a zone token into a
 * Calendar carrying that token's offset.
 */
package com.sollenex.android.common.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static final DateFormat shortDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    public static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final DateFormat compactDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final DateFormat englishDateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);

    public static String formatDate(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * 解析都【Fri May 01 16:55:15 +0800 2015】格式的日期串
     */
    public static Calendar parseCalendar(String str) throws ParseException {
        // Cuts the zone token out by total length, e.g. "Fri May 01 16:55:15 +0800 2015" (30
        // chars) keeps the first 20 characters plus " 2015" and takes tz "+0800". Lengths 34 and
        // 33 take the offset after a three-character prefix, 28 takes a three-character token, and
        // any other length is parsed as is with no zone. A null string leaves the text empty, so
        // parse throws ParseException.
        String cacheTime = "";
        String tz = "";
        Calendar calendar = null;

        if (str != null) {
            // 按长度区分时区写法，把时区从串中取出
            if (str.length() == 30) {
                cacheTime = new StringBuilder(str.substring(0, 20)).append(str.substring(25)).toString();
                tz = str.substring(20, 25);
            } else if (str.length() == 34) {
                cacheTime = new StringBuilder(str.substring(0, 20)).append(str.substring(29)).toString();
                tz = str.substring(23, 29);
            } else if (str.length() == 33) {
                cacheTime = new StringBuilder(str.substring(0, 20)).append(str.substring(28)).toString();
                tz = str.substring(23, 28);
            } else if (str.length() == 28) {
                cacheTime = new StringBuilder(str.substring(0, 20)).append(str.substring(23)).toString();
                tz = str.substring(20, 23);
            } else {
                cacheTime = str;

            }

        }
        // Cloned so the zone set below does not change the shared englishDateFormat; a tz without
        // a sign leaves the device zone in effect.
        DateFormat format = (DateFormat) englishDateFormat.clone();
        if (tz.startsWith("+") || tz.startsWith("-")) {
            format.setTimeZone(TimeZone.getTimeZone("GMT" + tz));
        }
        Date date = format.parse(cacheTime);
        calendar = Calendar.getInstance();
        calendar.setTime(date);

        // An empty tz gives "GMT", and an unsigned one gives an unknown ID that TimeZone also maps
        // to GMT.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT" + tz));
        return calendar;
    }
}
