package com.sollenex.android.base.util;

import android.content.Context;

/**
 * The screen's width as DensityUtil measures it.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return DensityUtil.getScreenWidth(context);
    }
}
