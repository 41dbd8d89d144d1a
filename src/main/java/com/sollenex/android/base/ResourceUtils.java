/*
 * Wraps one application-wide Resources object with static lookups for colors, dimensions, strings,
 * drawables and theme attributes. The Resources object is taken once when the class loads, so
 * every plain lookup uses that context's configuration. Theme helpers read a single attribute
 * through a TypedArray and recycle it, and the overloads near the end all delegate to
 * getThemeColor or getThemeDrawable.
 */
package com.sollenex.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import com.sollenex.android.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceUtils {

    /**
     * Evaluated at class initialization, so ThemeManager must already return a non-null context;
     * otherwise the first use of any member fails with an initialization error.
     */
    public static final Resources resources = ThemeManager.getInstance().getContext().getResources();

    /**
     * Captured once at load, whereas dpToPx reads the display metrics on every call.
     */
    private static float density = resources.getDisplayMetrics().density;
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Values here are weak references, so cached bitmaps can still be garbage collected and a
     * lookup may find a cleared reference; bitmapCache below keeps strong references.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Bitmap>> bitmapRefCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer,Bitmap> bitmapCache = new ConcurrentHashMap<>();

    public static Resources getResources() {
        return resources;
    }

    public static int getColor(int id) {
        return resources.getColor(id);
    }

    public static float getDimension(int id) {
        return resources.getDimension(id);
    }

    public static int getDimensionPixelOffset(int id) {
        return resources.getDimensionPixelOffset(id);
    }

    public static int getDimensionPixelSize(int id) {
        return resources.getDimensionPixelSize(id);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return resources.getDisplayMetrics();
    }

    public static int[] getIntArray(int id) {
        return resources.getIntArray(id);
    }

    public static String getString(int id) {
        return resources.getString(id);
    }

    public static String getFormattedString(int id, Object... formatArgs) {
        return resources.getString(id, formatArgs);
    }

    public static String[] getStringArray(int id) {
        return resources.getStringArray(id);
    }

    public static CharSequence getText(int id) {
        return resources.getText(id);
    }

    public static CharSequence[] getTextArray(int id) {
        return resources.getTextArray(id);
    }

    public static Drawable getDrawable(int id) {
        return resources.getDrawable(id);
    }

    /**
     * The order of addState matters because a StateListDrawable uses the first matching state set:
     * an enabled, pressed view gets check before the plain enabled entry can match. An id of zero
     * or less skips its entries, so with check 0 only the enabled state has a drawable, and a
     * disabled view matches nothing.
     */
    public static StateListDrawable createStateListDrawable(int normal, int check) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        if (check > 0) {
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                    getDrawable(check));
            stateListDrawable.addState(new int[]{android.R.attr.state_focused},
                    getDrawable(check));
        }
        if (normal > 0)
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled},
                    getDrawable(normal));
        return stateListDrawable;
    }

    /**
     * Rows of colors line up with rows of states, with check used for pressed and focused. Unlike
     * createStateListDrawable there is no guard on the ids, so both must name existing colors.
     */
    public static ColorStateList createColorStateList(int normal, int check) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, // pressed
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{android.R.attr.state_enabled}
        };
        int[] colors = new int[]{
                getColor(check),
                getColor(check),
                getColor(normal),
        };
        return new ColorStateList(states, colors);
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5px.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    public static int getColorFromTheme(final int attr, final Activity activity) {
        return getThemeColor(attr, activity.getTheme());
    }

    public static ColorStateList getColorStateListFromTheme(final int attr, final Activity activity) {
        TypedArray ta = activity.getTheme().obtainStyledAttributes(new int[]{attr});
        ColorStateList result = ta.getColorStateList(0);
        ta.recycle();
        return result;
    }

    public static int getThemeColor(final int attr, Resources.Theme theme) {
        TypedArray ta = theme.obtainStyledAttributes(new int[]{attr});
        // An attribute the theme doesn't set yields the transparent color resource instead.
        int result = ta.getColor(0, getColor(R.color.transparent));
        ta.recycle();
        return result;
    }

    public static Drawable getDrawableFromTheme(final int attr, final Activity activity) {
        return getThemeDrawable(attr, activity.getTheme());
    }

    public static Drawable getThemeDrawable(final int attr, Resources.Theme theme) {
        final TypedArray ta = theme.obtainStyledAttributes(new int[]{attr});
        final Drawable result = ta.getDrawable(0);
        ta.recycle();
        return result;
    }

    public static int getThemeResourceId(final int attr, Resources.Theme theme) {
        final TypedArray ta = theme.obtainStyledAttributes(new int[]{attr});
        // Returns 0 when the attribute is absent or not a resource reference.
        final int result = ta.getResourceId(0, 0);
        ta.recycle();
        return result;
    }

    public static int withAlpha(int color, int alpha) {
        // Replaces the top byte with the low eight bits of alpha: color 0xFF336699 with alpha 0x80
        // becomes 0x80336699, and alpha 256 masks to 0, giving a fully transparent color.
        return (alpha & 0xFF) << 24 | color & 0x00FFFFFF;
    }


    public static Drawable getThemeAttrDrawable(final int attr, Resources.Theme theme) {
        return getThemeDrawable(attr, theme);
    }

    public static Drawable getDrawableFromAttr(final int attr, Resources.Theme theme) {
        return getThemeDrawable(attr, theme);
    }

    public static Drawable getDrawableFromAttr(final int attr, Context context) {
        return getThemeDrawable(attr, context.getTheme());
    }

    public static Drawable getContextAttrDrawable(final int attr, Context context) {
        return getThemeDrawable(attr, context.getTheme());
    }

    public static int getThemeColor(final int attr, Context context) {
        return getThemeColor(attr, context.getTheme());
    }

    public static int getColorFromTheme(final int attr, Resources.Theme theme) {
        return getThemeColor(attr, theme);
    }

    /**
     * Takes a theme attribute, not a color resource id, even though it shares its name with
     * getColor(int).
     */
    public static int getColor(final int attr, Resources.Theme theme) {
        return getThemeColor(attr, theme);
    }

    public static Drawable getDrawable(final int attr, Resources.Theme theme) {
        return getThemeDrawable(attr, theme);
    }
}
