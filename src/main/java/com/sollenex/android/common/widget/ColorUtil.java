package com.sollenex.android.common.widget;

public class ColorUtil {

    /**
     * @param fraction the new alpha, 0 (transparent) to 1 (opaque)
     */
    public static int withAlpha(int color, float fraction) {
        return ColorHelper.applyAlpha(color, fraction * 255);
    }
}
