/*
 * Debounces list item clicks: onItemClick forwards to onDebouncedItemClick only when isRapidClick
 * finds more than intervalMillis since the previous click. The timing uses a static field shared
 * by all instances of this class.
 */
package com.sollenex.android.common.click;

import android.view.View;
import android.widget.AdapterView;

/**
 * 装饰AdapterView.OnItemClickListener，防止高频点击造成的问题
 */
public abstract class ThrottledItemClickListener implements AdapterView.OnItemClickListener {

    private static long lastClickTime;

    private long intervalMillis = 500;

    public ThrottledItemClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isRapidClick()) {
            onDebouncedItemClick(parent, view, position, id);
        }
    }

    public boolean isRapidClick() {
        Boolean isRapid = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > intervalMillis) {
            isRapid = false;
        }
        // Updated on every click, blocked or not, so repeated taps keep extending the quiet
        // period.
        lastClickTime = currentTime;

        return isRapid;
    }

    protected abstract void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id);

}
