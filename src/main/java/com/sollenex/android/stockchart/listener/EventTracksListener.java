/*
 * BigChartFragment passes 1, 2 or 3 to trackPeriodType for before, normal and after, and press
 * names to trackName.
 */
package com.sollenex.android.stockchart.listener;

/**
 * 回调会用于事件跟踪等
 */

public interface EventTracksListener {

    public void trackPeriodType(int type);

    public void trackName(String nameType);

    public void trackNameValue(String typeName, int value);

    public void trackNameTypeValue(String infoType, String bottomIndicator, int value);
}
