/*
 * Maps chart period labels to period codes and tracks the selected code. Four LinkedHashMaps hold
 * label-to-code pairs, so label lists keep insertion order. mainPeriods and minutePeriods feed the
 * selector labels and toPeriodCode/getLabelForCode, while minuteIntervals and allPeriods back only
 * the code checks. The constructor fills all four maps; filterForDayCount can then remove entries,
 * and setCurrentPeriod stores whatever code it is given for the isCurrent... queries.
 */
package com.sollenex.android.stockchart.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChartPeriodMap {

    /**
     * Public and mutable, so callers can change entries directly; the entry order is the order
     * getMainPeriodLabels returns.
     */
    public Map<String, String> mainPeriods = new LinkedHashMap<>();
    public Map<String, String> minutePeriods = new LinkedHashMap<>();

    private Map<String, String> minuteIntervals = new LinkedHashMap<>();
    private Map<String, String> allPeriods = new LinkedHashMap<>();

    /**
     * key labels, value periodCode
     */

    private String currentPeriod = "1d";

    public ChartPeriodMap(boolean isHQ) {

        if (isHQ) {
            initPeriodsPrimary();
        } else {
            initPeriodsSecondary();
        }

        minuteIntervals.put("1分", "1m");
        minuteIntervals.put("5分", "5m");
        minuteIntervals.put("15分", "15m");
        minuteIntervals.put("30分", "30m");
        minuteIntervals.put("60分", "60m");
        minuteIntervals.put("120分", "120m");

        // allPeriods holds neither "1d" nor "5d", so the time-sharing and five-day codes fail
        // isKlinePeriodCode.
        allPeriods.put("日K", "day");
        allPeriods.put("周K", "week");
        allPeriods.put("月K", "month");
        allPeriods.put("1分", "1m");
        allPeriods.put("5分", "5m");
        allPeriods.put("15分", "15m");
        allPeriods.put("30分", "30m");
        allPeriods.put("60分", "60m");
        allPeriods.put("120分", "120m");
        allPeriods.put("季K", "quarter");
        allPeriods.put("年K", "year");
    }

    private void initPeriodsPrimary() {
        mainPeriods.put("分时", "1d");
        mainPeriods.put("五日", "5d");
        mainPeriods.put("日K", "day");
        mainPeriods.put("周K", "week");
        mainPeriods.put("月K", "month");
        mainPeriods.put("季K", "quarter");
        mainPeriods.put("年K", "year");
        // 分钟 maps to "more", which is in no other map, so toPeriodCode("分钟") returns "more" while
        // every code check on "more" is false.
        mainPeriods.put("分钟", "more");

        // Inserted from 120分 down to 1分, so getMinutePeriodLabels lists the longest interval
        // first, the reverse of minuteIntervals.
        minutePeriods.put("120分", "120m");
        minutePeriods.put("60分", "60m");
        minutePeriods.put("30分", "30m");
        minutePeriods.put("15分", "15m");
        minutePeriods.put("5分", "5m");
        minutePeriods.put("1分", "1m");
    }

    private void initPeriodsSecondary() {
        mainPeriods.put("分时", "1d");
        mainPeriods.put("五日", "5d");
        mainPeriods.put("日K", "day");
        mainPeriods.put("周K", "week");
        mainPeriods.put("月K", "month");
        mainPeriods.put("季K", "quarter");
        mainPeriods.put("年K", "year");
        mainPeriods.put("分钟", "more");

        minutePeriods.put("120分", "120m");
        minutePeriods.put("60分", "60m");
        minutePeriods.put("30分", "30m");
        minutePeriods.put("15分", "15m");
        minutePeriods.put("5分", "5m");
        minutePeriods.put("1分", "1m");

    }

    public boolean isMinuteCode(String periodCode) {
        return minuteIntervals.containsValue(periodCode);
    }

    public boolean isMinutePeriodCode(String periodCode) {
        return minutePeriods.containsValue(periodCode);
    }

    public boolean isKlinePeriodCode(String periodCode) {
        return allPeriods.containsValue(periodCode);
    }

    public List<String> getMainPeriodLabels() {
        List<String> labels = new ArrayList<>();
        labels.addAll(mainPeriods.keySet());
        return labels;
    }

    public List<String> getMinutePeriodLabels() {
        List<String> labels = new ArrayList<>();
        labels.addAll(minutePeriods.keySet());
        return labels;
    }

    public boolean isDayPeriod(String periodCode) {
        return TextUtils.equals("1d", periodCode);
    }

    public boolean isTimeSharing() {
        return TextUtils.equals("1d", currentPeriod);
    }

    public boolean isFiveDay() {
        return TextUtils.equals("5d", currentPeriod);
    }

    public boolean isCurrentMinuteCode() {
        return minuteIntervals.containsValue(currentPeriod);
    }

    public boolean isCurrentMinutePeriod() {
        return minutePeriods.containsValue(currentPeriod);
    }

    public boolean isCurrentKlinePeriod() {
        return allPeriods.containsValue(currentPeriod);
    }

    /**
     * No validation: a code found in no map makes every isCurrent... check false, and until this
     * is called the current code is "1d", so isTimeSharing is true.
     */
    public void setCurrentPeriod(String periodCode) {
        currentPeriod = periodCode;
    }

    public String getCurrentPeriod() {
        return currentPeriod;
    }

    /**
     * Looks in mainPeriods first, then minutePeriods; a label in neither returns null, the value
     * left by the second lookup.
     */
    public String toPeriodCode(String label) {
        String periodCode = mainPeriods.get(label);
        if (periodCode != null) return periodCode;

        periodCode = minutePeriods.get(label);
        if (periodCode != null) return periodCode;

        return periodCode;
    }


    /**
     * containsValue guards each scan and the first matching entry wins, e.g. "60m" is not in
     * mainPeriods and returns 60分 from minutePeriods; an unknown code returns null.
     */
    public String getLabelForCode(String periodCode) {
        if (mainPeriods.containsValue(periodCode)) {
            for (Map.Entry<String, String> entry : mainPeriods.entrySet()) {
                if (TextUtils.equals(periodCode, entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        if (minutePeriods.containsValue(periodCode)) {
            for (Map.Entry<String, String> entry : minutePeriods.entrySet()) {
                if (TextUtils.equals(periodCode, entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Only a count of 7 changes anything: afterwards mainPeriods keeps 分时, 日K and 分钟,
     * minutePeriods keeps 60分, 5分 and 1分, and minuteIntervals and allPeriods lose the 15, 30 and
     * 120-minute entries so the code checks agree. Other counts leave every map untouched, and a
     * second call does nothing more since removing a missing key is a no-op.
     */
    public void filterForDayCount(int dayCount) {
        if (dayCount == 7) {
            mainPeriods.remove("五日");
            mainPeriods.remove("周K");
            mainPeriods.remove("月K");
            mainPeriods.remove("季K");
            mainPeriods.remove("年K");

            minutePeriods.remove("120分");
            minutePeriods.remove("30分");
            minutePeriods.remove("15分");

            minuteIntervals.remove("15分");
            minuteIntervals.remove("30分");
            minuteIntervals.remove("120分");

            allPeriods.remove("15分");
            allPeriods.remove("30分");
            allPeriods.remove("120分");
        }
    }
}
