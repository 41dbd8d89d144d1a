/*
 * Keeps the K-line chart's display options: the candle style, a gap flag, a minute-bar flag, and
 * the top and bottom indicator key lists. Both key lists are built from IndicatorSettingItem
 * lists, keeping only enabled items in their input order. The top list always ends with a
 * single-space placeholder, and isEmptyTopIndicatorList relies on that placeholder to tell that no
 * top indicator is enabled.
 */
package com.sollenex.android.stockchart.model;

import java.util.ArrayList;
import java.util.List;

public class KlineSetting {

    /**
     * These are the two values candleStyle is meant to hold.
     */
    public static final int CANDLE_STYLE_EMPTY = 0;
    public static final int CANDLE_STYLE_SOLID = 1;

    public boolean qkEnable;

    public int candleStyle;

    private List<String> bottomIndicatorList;

    private List<String> topIndicatorList;

    private boolean isMinuteKline = false;


    /**
     * Builds an IndicatorSettingItem for the given key with enable already set to true.
     */
    private static IndicatorSettingItem createDefaultSettingItem(String key) {
        IndicatorSettingItem topIndicatorSetting = new IndicatorSettingItem();
        topIndicatorSetting.setKey(key);
        topIndicatorSetting.setEnable(true);
        return topIndicatorSetting;
    }

    /**
     * Replaces any previous list with a fresh one and appends " " after the enabled keys, so the
     * result is never empty. For input A (on), B (off) the list becomes ["A", " "]. A null
     * argument throws.
     */
    public void setTopIndicatorList(List<IndicatorSettingItem> topIndicatorList) {
        this.topIndicatorList = new ArrayList<>();
        for (IndicatorSettingItem indicatorSettingItem : topIndicatorList) {
            if (indicatorSettingItem.isEnable()) {
                this.topIndicatorList.add(indicatorSettingItem.getKey());
            }
        }
        this.topIndicatorList.add(" ");
    }

    public List<String> getBottomIndicatorList() {
        return bottomIndicatorList;
    }

    public List<String> getTopIndicatorList() {
        return topIndicatorList;
    }

    /**
     * Unlike the top list, no placeholder is added here, so the result is empty when nothing is
     * enabled.
     */
    public void setBottomIndicatorList(List<IndicatorSettingItem> bottomIndicatorList) {
        this.bottomIndicatorList = new ArrayList<>();
        for (IndicatorSettingItem indicatorSettingItem : bottomIndicatorList) {
            if (indicatorSettingItem.isEnable()) {
                this.bottomIndicatorList.add(indicatorSettingItem.getKey());
            }
        }
    }

    /**
     * Returns true only when the placeholder is the sole entry. The list is null until
     * setTopIndicatorList has run, so calling this earlier throws.
     */
    public boolean isEmptyTopIndicatorList() {
        List<String> topIndicatorList = getTopIndicatorList();
        return topIndicatorList.size() == 1 && topIndicatorList.get(0).equals(" ");
    }

    public boolean isMinuteKline() {
        return isMinuteKline;
    }

    public void setMinuteKline(boolean minuteKline) {
        isMinuteKline = minuteKline;
    }
}
