package com.sollenex.android.view.wheel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a WheelView: each row is the item layout (a plain TextView when 0) with the item's
 * text put into the view with the item text id (or the row itself).
 */
public abstract class TextWheelAdapter {
    protected final Context context;
    private final int itemResource;
    private int itemTextResource;

    protected TextWheelAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemCount()) {
            return null;
        }
        View view = cachedView;
        if (view == null) {
            view = itemResource == 0 ? new TextView(context)
                    : LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView textView = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        textView.setText(getItemText(index));
        return view;
    }
}
