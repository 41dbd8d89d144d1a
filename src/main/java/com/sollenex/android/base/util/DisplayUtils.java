package com.sollenex.android.base.util;

/**
 * Converts dp to pixels as DensityUtil does.
 */
public class DisplayUtils {

    public static int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }
}
