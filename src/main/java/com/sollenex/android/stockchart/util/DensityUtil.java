package com.sollenex.android.stockchart.util;

import android.content.Context;
import android.view.View;

public class DensityUtil {

    public static float dpToPx(Context context, float dp) {
        return DensityUtil2.dpToPx(context, dp);
    }

    public static float dp2px(Context context, float dp) {
        return DensityUtil2.dp2px(context, dp);
    }

    public static float dip2px(Context context, float dp) {
        return DensityUtil2.dip2px(context, dp);
    }

    public static float toPixels(Context context, float dp) {
        return DensityUtil2.dpToPx(context, dp);
    }

    public static int[] getViewLocation(View view) {
        return ChartDensityUtil.getLocationOnScreen(view);
    }
}
