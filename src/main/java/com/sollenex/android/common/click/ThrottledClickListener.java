/*
 * Wraps a click handler so onDebouncedClick runs only when more than intervalMillis have passed
 * since the last recorded click. onClick asks isRapidClick, which both makes that decision and
 * updates a timestamp that every instance shares through a static field.
 */
package com.sollenex.android.common.click;

import android.view.View;

/**
 * View.OnClickListener的封装，防抖动
 *
 * 如果[throttleOnlyAccepted]设定为true，只有被接受的点击才会刷新上次点击时间；
 * 如果[throttleOnlyAccepted]设定为false，每次点击（包括被拦截的点击）都会刷新上次点击时间。
 * 上次点击时间由所有实例共享。
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    /**
     * Static, so a click on one listener can block a click on another listener of this class.
     */
    private static long lastClickTime;

    private long intervalMillis = 500;

    // 是否只有接受的点击才触发节流保护；默认false
    private boolean throttleOnlyAccepted = false;

    public ThrottledClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public ThrottledClickListener() {
        this(500);
    }

    public ThrottledClickListener(long intervalMillis, boolean throttleOnlyAccepted) {
        this(intervalMillis);
        this.throttleOnlyAccepted = throttleOnlyAccepted;
    }


    public void setClickInterval(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        if (!isRapidClick()) {
            onDebouncedClick(v);
        }
    }

    public boolean isRapidClick() {
        boolean isRapid = true;

        long currentTimeMillis = System.currentTimeMillis();
        // The test is strictly greater than: with 500 ms, a click exactly 500 ms after the last
        // one still counts as rapid.
        if (currentTimeMillis - lastClickTime > intervalMillis) {
            isRapid = false;

        }

        // When true, blocked clicks leave the timestamp alone, so steady tapping gets through once
        // per interval. Otherwise every tap, blocked or not, restarts the window.
        if (throttleOnlyAccepted) {
            if (isRapid == false) {
                lastClickTime = currentTimeMillis;
            }
        } else {
            lastClickTime = currentTimeMillis;
        }

        return isRapid;
    }

    /**
     * 设置点击间隔
     *
     * @param intervalMillis
     */
    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    protected abstract void onDebouncedClick(View v);
}
