/*
 * Date helpers shared by the calendar: epoch milliseconds to yyyy-MM-dd text, leap-year and
 * month-length rules, the weekday of a month's first day, and year-month arithmetic.
 */
package com.sollenex.android.common.widget.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

    /**
     * One static formatter serves every call and uses the device's default time zone, so the day a
     * millisecond value maps to follows that zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatDate(long date) {
        return dateFormat.format(new Date(date));
    }

    public static boolean isLeapYear(int year) {
        boolean is = false;

        // Gregorian rule: century years are leap only when divisible by 400, other years when
        // divisible by 4.
        if ((year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0)) {
            is = true;
        }
        return is;
    }

    //获取某月的第一天的星期几, 0 代表星期天
    public static int firstWeekdayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1; DAY_OF_WEEK counts from 1 for Sunday, so
        // subtracting 1 gives 0 to 6 starting on Sunday.
        cal.set(year, month - 1, 1);
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    //偏移后的年月
    public static int[] shiftYearMonth(int year, int month, int offset) {
        int[] array = new int[2];
        // Month 11 with offset 3 sums to 14, giving month 2 of year + 1; a sum that is a multiple
        // of 12 is month 12 of one year earlier than the quotient says, so month 12 with offset 0
        // stays in its year.
        if (month + offset > 0) {
            if ((month + offset) % 12 == 0) {
                array[0] = year + (month + offset) / 12 - 1;
                array[1] = 12;
            } else {
                array[0] = year + (month + offset) / 12;
                array[1] = (month + offset) % 12;
            }
        } else {
            // Non-positive sums step back: month 3 with offset -3 sums to 0, giving month 12 of
            // year - 1; a sum of -13 gives month 11 of year - 2.
            array[0] = year - 1 + (month + offset) / 12;
            array[1] = 12 + (month + offset) % 12;
        }
        return array;
    }

    //某年某月的天数
    public static int daysInMonth(boolean isLeapyear, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;

            case 4:
            case 6:
            case 9:
            case 11:
                return 30;

            case 2:
                if (isLeapyear) {
                    return 29;
                } else {
                    return 28;
                }
            default:
                // Any month outside 1 to 12 yields 0.
                return 0;
        }
    }
}
