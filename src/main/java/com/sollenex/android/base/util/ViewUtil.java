package com.sollenex.android.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Sets view backgrounds and loads drawables.
 */
public class ViewUtil {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static void setBackground(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static void setViewBackground(View view, Drawable background) {
        setBackground(view, background);
    }

    public static void setBackgroundCompat(View view, Drawable background) {
        setBackground(view, background);
    }

    public static Drawable getDrawable(Resources resources, int resId) {
        return resources.getDrawable(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }
}
