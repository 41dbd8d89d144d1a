/*
 * Turns dp values and theme attributes into pixels and colours, reads system bar sizes, and draws
 * small badge bitmaps and keyword highlights. Nearly every conversion ends in dpToPx. Its metrics
 * helper falls back from the passed context to the context ThemeManager holds, and then to the
 * system's metrics, so it answers even before any context exists. Most of the other names simply
 * forward to dpToPx, setMargins, highlight, showUnreadCount or getAttrColor, so a change to one of
 * these reaches all its aliases.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;

import java.util.Locale;

/**
 * Converts dp to pixels with the app's display metrics, and measures the screen and its bars.
 */
public class DensityUtil {

    /**
     * Falls back in order: the given context, then the context ThemeManager holds, then
     * Resources.getSystem(), which needs no context at all.
     */
    private static DisplayMetrics metrics(Context context) {
        Context c = context != null ? context : ThemeManager.getInstance().getContext();
        return c != null ? c.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static float dpToPx(float dp) {
        return dp * metrics(null).density;
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel. At density 2.75, 3 dp is 8.25 and gives 8; at density 1.5,
        // 1 dp gives 2 because Math.round rounds halves up.
        return Math.round(dpToPx((float) dp));
    }

    public static float dpToPx(Context context, float dp) {
        return dp * metrics(context).density;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dpToPx(context, (float) dp));
    }

    public static float dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    public static float dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static float dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(int dp) {
        return dpToPx(dp);
    }

    public static float dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static float dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(int dp) {
        return dpToPx(dp);
    }

    public static float dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static float dp(float dp) {
        return dpToPx(dp);
    }

    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int dpToPixels(int dp) {
        return dpToPx(dp);
    }

    public static int dpToPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static float dipToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPxForContext(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /**
     * Uses the system's metrics, for code that runs before the app context is set.
     */
    public static int dp2pxDefault(int dp) {
        // Skips the metrics helper and its ThemeManager lookup entirely.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPxDefault(int dp) {
        return dp2pxDefault(dp);
    }

    public static float dp2pxForApp(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth(Context context) {
        // Returns the width of the display that the context's resources describe. A null context
        // goes through the fallback chain in metrics.
        return metrics(context).widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static int dimen(Context context, String name) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the platform has no such dimen, and that case is reported
        // as a height of 0 rather than as an error.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    public static boolean hasNavigationBar(Resources res) {
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // Reads the platform's configuration flag, not whether a bar is visible right now. A
        // missing flag gives false.
        return id > 0 && res.getBoolean(id);
    }

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // Passing true makes resolveAttribute follow references to the final value, which
        // complexToDimensionPixelSize turns into pixels. A theme without actionBarSize falls back
        // to 48 dp.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return dpToPx(context, 48);
    }

    public static int getTitleBarHeight(Context context) {
        return getActionBarHeight(context);
    }

    /**
     * The room a translucent status bar takes above the activity's content.
     */
    public static int getExtraTopOffset(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top is 0 before the window is laid out, or when content draws under the status
        // bar. In that case the status bar's platform dimen is used instead.
        return frame.top > 0 ? frame.top : getStatusBarHeight(activity);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Only views whose layout params carry margins are changed; any other kind is left alone
        // without an error. requestLayout makes the new margins take effect, because changing the
        // params fields does not trigger a layout by itself.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public static void setViewMargin(View view, int left, int top, int right, int bottom) {
        setMargins(view, left, top, right, bottom);
    }

    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        setMargins(view, left, top, right, bottom);
    }

    public static void setViewPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }

    /**
     * Colours each occurrence of keyword in text (ignoring case).
     */
    public static SpannableString highlight(CharSequence text, String keyword) {
        // Null text becomes an empty spannable, and an empty keyword returns the text with no
        // spans.
        SpannableString result = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(keyword)) {
            return result;
        }
        Context context = ThemeManager.getInstance().getContext();
        // Without a context, the colour falls back to plain blue.
        int color = context != null ? context.getResources().getColor(R.color.blu_level2) : Color.BLUE;
        // Both strings are lower-cased with the default locale, so matching ignores case while the
        // spans go on the original text.
        String lower = result.toString().toLowerCase(Locale.getDefault());
        String key = keyword.toLowerCase(Locale.getDefault());
        // Each search resumes after the previous match, so matches never overlap. For example,
        // "aaaa" with "aa" colours 0–2 and 2–4, never 1–3.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            result.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * Shows count on a red badge in the image view, or hides the view when count is empty.
     */
    public static void showUnreadCount(String count, ImageView view) {
        if (view == null) {
            return;
        }
        // "0" counts as empty, so a zero count hides the badge just as null or "" does.
        if (TextUtils.isEmpty(count) || "0".equals(count)) {
            view.setVisibility(View.GONE);
            return;
        }
        int size = dpToPx(view.getContext(), 18);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(dpToPx(view.getContext(), 11f));
        // A short count keeps the 18 dp square, which the size/2 corner radius turns into a
        // circle. Longer text widens it into a pill. At density 2, a count measuring 30 px gives
        // max(36, 30 + 18) = 48 px.
        int width = Math.max(size, (int) paint.measureText(count) + size / 2);
        Bitmap bitmap = Bitmap.createBitmap(width, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(Color.RED);
        canvas.drawRoundRect(0, 0, width, size, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and descent positive, so subtracting half their sum puts the text's
        // ascent-to-descent box in the middle of the badge.
        canvas.drawText(count, width / 2f, size / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        view.setImageBitmap(bitmap);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The label in white at textSize pixels on a red rectangle a little larger than the text, as
     * a drawable for a badge.
     */
    public static Drawable createLabelDrawable(String label, Resources res, int textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        // Padding is a third of the text size. textSize 30 gives padding 10, height 40, a width of
        // the text plus 20, and corners of radius 10. createBitmap needs a width and height above
        // 0.
        int padding = textSize / 3;
        int width = (int) paint.measureText(label) + padding * 2;
        int height = textSize + padding;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(Color.RED);
        canvas.drawRoundRect(0, 0, width, height, padding, padding, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, width / 2f, height / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        return new BitmapDrawable(res, bitmap);
    }

    public static void setUnreadCount(String count, ImageView view) {
        showUnreadCount(count, view);
    }

    public static void setUnreadText(String count, ImageView view) {
        showUnreadCount(count, view);
    }

    public static SpannableString highlightKeyword(CharSequence text, String keyword) {
        return highlight(text, keyword);
    }

    public static SpannableString highlightText(CharSequence text, String keyword) {
        return highlight(text, keyword);
    }

    public static int dpToPxInt(int dp) {
        return dpToPx(dp);
    }

    /**
     * The width of text[start, end) drawn at textSize pixels.
     */
    public static float measureTextWidth(String text, int start, int end, int textSize) {
        // Uses a fresh default Paint, so the width is for the default typeface at textSize with no
        // other settings.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text, start, end);
    }

    // Values of the current theme's attributes (attrs_C.xml).

    public static int getAttrColor(int attr, Context context) {
        // Resolves attr against the context's own current theme through ResourceUtils, so two
        // contexts with different themes can give different colours.
        return ResourceUtils.getThemeColor(attr, context.getTheme());
    }

    public static int getThemeColor(int attr, Context context) {
        return getAttrColor(attr, context);
    }

    public static int getColorFromAttr(int attr, Context context) {
        return getAttrColor(attr, context);
    }

    public static int resolveThemeColor(int attr, Context context) {
        return getAttrColor(attr, context);
    }

    public static int resolveAttrColor(int attr, Context context) {
        return getAttrColor(attr, context);
    }

    public static int getThemeAttrColor(int attr, Context context) {
        return getAttrColor(attr, context);
    }

    public static int themeColor(int attr, Context context) {
        return getAttrColor(attr, context);
    }

    public static int getDimensionPixelSize(Context context, int dimenResId) {
        // Returns the resource's size in whole pixels, with a non-zero size rounded to at least 1.
        // getDimension below keeps the fraction.
        return context.getResources().getDimensionPixelSize(dimenResId);
    }

    public static int dimenToPx(Context context, int dimenResId) {
        return getDimensionPixelSize(context, dimenResId);
    }

    public static float getDimension(Context context, int dimenResId) {
        return context.getResources().getDimension(dimenResId);
    }

    public static int getAttrResourceId(int attr, Resources.Theme theme) {
        return ResourceUtils.getThemeResourceId(attr, theme);
    }

    public static int getAttrResId(int attr, Resources.Theme theme) {
        return getAttrResourceId(attr, theme);
    }

    public static Drawable getDrawable(int attr, Resources.Theme theme) {
        return ResourceUtils.getThemeDrawable(attr, theme);
    }
}
