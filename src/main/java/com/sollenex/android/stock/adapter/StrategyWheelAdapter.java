/*
 * Supplies a wheel widget with one text line per StrategyRequestData, taken from getChildItem() at
 * the wheel position; a null list reports zero items.
 */
package com.sollenex.android.stock.adapter;

import com.sollenex.android.common.widget.wheel.adapter.WheelAdapter;
import com.sollenex.android.stock.model.StrategyRequestData;

import java.util.ArrayList;
import java.util.List;

/***
 * 策略滚轮适配器
 */
public class StrategyWheelAdapter implements WheelAdapter {

    private List<StrategyRequestData> items;

    public StrategyWheelAdapter(final List<StrategyRequestData> items) {
        this.items = new ArrayList();
        this.items = items;
    }

    @Override
    public String getItemText(final int position) {
        // position must lie between 0 and getItemCount() - 1.
        return this.items.get(position).getChildItem();
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }
}
