package com.sollenex.android.base.util;

/**
 * Drops a second click that comes too soon after the first.
 */
public class ClickUtils {

    private static long lastClickTime;

    /**
     * @return true when the previous click was less than interval ms ago
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < interval;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }
}
