/*
 * Holds the bottom indicator keys for the time-sharing chart, built by keeping the keys of enabled
 * items in their given order. The list is null until setBottomIndicatorList is called, and it can
 * end up empty because no placeholder is added.
 */
package com.sollenex.android.stockchart.model;

import java.util.ArrayList;
import java.util.List;

public class KlineTimeSharingSetting {

    private List<String> bottomIndicatorList;

    public List<String> getBottomIndicatorList() {
        return bottomIndicatorList;
    }

    public void setBottomIndicatorList(List<IndicatorSettingItem> bottomIndicatorList) {
        this.bottomIndicatorList = new ArrayList<>();
        for (IndicatorSettingItem indicatorSettingItem : bottomIndicatorList) {
            if (indicatorSettingItem.isEnable()) {
                this.bottomIndicatorList.add(indicatorSettingItem.getKey());
            }
        }
    }

}
