/*
 * Holds shared display settings for the image loader and a set of verification-badge drawables.
 * Each option object is built once when the class initializes, starts from the builder that
 * ImageCacheUtil supplies, and decodes to RGB_565 with exact scaling. The objects differ in their
 * placeholder images and in whether corners are rounded. The badge references stay null until
 * loadVerifyIcons has run.
 */
package com.sollenex.android.status.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;

import java.lang.ref.WeakReference;

public class StatusImageOptions {

    /**
     * Weak references let a drawable be collected once nothing else holds it, so get() can return
     * null even after the icons were loaded.
     */
    private static WeakReference<Drawable> alalystIconRef;
    private static WeakReference<Drawable> companyIconRef;
    private static WeakReference<Drawable> employeeIconRef;
    private static WeakReference<Drawable> adviserIconRef;
    private static WeakReference<Drawable> othersIconRef;
    private static WeakReference<Drawable> tradingIconRef;

    /** 加载认证图标 */
    public static void loadVerifyIcons(Activity act) {

        // Each call replaces every reference, so calling it again with any Activity refreshes all
        // six icons.
        Resources res = act.getResources();
        alalystIconRef = new WeakReference<>(res.getDrawable(R.drawable.v_alalyst));
        companyIconRef = new WeakReference<>(res.getDrawable(R.drawable.v_company));
        employeeIconRef = new WeakReference<>(res.getDrawable(R.drawable.identify_icon_xueqiuemployee));
        adviserIconRef = new WeakReference<>(res.getDrawable(R.drawable.v_adviser_final));
        othersIconRef = new WeakReference<>(res.getDrawable(R.drawable.v_others));
        tradingIconRef = new WeakReference<>(res.getDrawable(R.drawable.v_trading));
    }

    /**
     * RGB_565 stores two bytes per pixel and drops alpha, which halves memory compared with
     * ARGB_8888. EXACTLY scales the decoded image down to the target size.
     */
    public static DisplayImageOptions defaultOptions = ImageCacheUtil.defaultOptionsBuilder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    /**
     * The same logo drawable stands in while loading, when the URI is empty and when loading
     * fails, so the view never stays blank.
     */
    public static DisplayImageOptions noContentOptions = ImageCacheUtil.defaultOptionsBuilder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageForEmptyUri(R.drawable.image_no_content_with_big_logo)
            .showImageOnLoading(R.drawable.image_no_content_with_big_logo)
            .showImageOnFail(R.drawable.image_no_content_with_big_logo)
            .build();

    /**
     * Rounds corners with an 18 dp radius, which DensityUtil converts to pixels. Every failure,
     * empty or loading case shows the same profile placeholder.
     */
    public static DisplayImageOptions avatarOptions = ImageCacheUtil.defaultOptionsBuilder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnFail(R.drawable.profile_blue_30)
            .showImageForEmptyUri(R.drawable.profile_blue_30)
            .showImageOnLoading(R.drawable.profile_blue_30)
            .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(18f)))
            .build();

    /**
     * Uses the same placeholders as avatarOptions but twice the corner radius, 36 dp.
     */
    public static DisplayImageOptions avatarLargeOptions = ImageCacheUtil.defaultOptionsBuilder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnFail(R.drawable.profile_blue_30)
            .showImageForEmptyUri(R.drawable.profile_blue_30)
            .showImageOnLoading(R.drawable.profile_blue_30)
            .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(36f)))
            .build();
}
