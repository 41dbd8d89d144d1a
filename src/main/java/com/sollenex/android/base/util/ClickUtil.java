package com.sollenex.android.base.util;

/**
 * Tells a too fast click as ClickUtils does, with the same last click.
 */
public class ClickUtil {

    public static boolean isFastClick(long interval) {
        return ClickUtils.isFastClick(interval);
    }
}
