package com.sollenex.android.common.widget;

public class ColorHelper {

    /**
     * @param alpha the new alpha, 0 to 255
     */
    public static int applyAlpha(int color, float alpha) {
        int a = Math.max(0, Math.min(255, Math.round(alpha)));
        return (color & 0x00ffffff) | (a << 24);
    }
}
