/*
 * Exposes a list of strings to a wheel picker, with getItem returning the same text as
 * getItemText.
 */
package com.sollenex.android.stock.adapter;

import com.sollenex.android.common.widget.wheel.adapter.WheelAdapter;

import java.util.ArrayList;

public class WheelStringAdapter implements WheelAdapter {
    private ArrayList<String> items = new ArrayList<>();

    public WheelStringAdapter(ArrayList<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    public String getItemText(int position) {
        return items.get(position);
    }
}
