package com.sollenex.android.common.widget.wheel.adapter;

/**
 * The rows of a WheelLoopView, shown as text.
 */
public interface WheelAdapter {

    int getItemCount();

    String getItemText(int position);

    default Object getItem(int position) {
        return getItemText(position);
    }
}
