/*
 * Sets the status bar colour and icon tint across Android versions. On API 21 and above it colours
 * the real status bar through the window. On API 19–20 it makes the bar translucent and paints a
 * plain View of status-bar height behind it. That View carries a fixed id, so later calls find it,
 * show it again and recolour it instead of adding another. setStatusBarColorForContent also moves
 * the content below the bar. setStatusBarLightMode picks one vendor or platform route to darken
 * the bar icons.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil2 {

    /**
     * On API 21+ the system draws the bar itself: system-bar backgrounds must be enabled and
     * translucency cleared, or setStatusBarColor has no visible effect. Below API 19 nothing
     * changes.
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int statusColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // The window draws under a translucent bar, so the colour comes from a fake View added
            // to the decor view; the content is then padded down so it is not hidden behind it.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            View fakeStatusBarView = decorView.findViewById(R.id.statusbarutil_fake_status_bar_view);
            if (fakeStatusBarView != null) {
                if (fakeStatusBarView.getVisibility() == View.GONE) {
                    fakeStatusBarView.setVisibility(View.VISIBLE);
                }
                fakeStatusBarView.setBackgroundColor(statusColor);
            } else {
                decorView.addView(createFakeStatusBarView(activity, statusColor, 0));
            }

            setContentFitsSystemWindows(activity);
        }
    }

    /**
     * Colours the bar and pushes the first child of the content frame down by the bar height. A
     * CoordinatorLayout root is handled through its own status-bar background, and any other root
     * gets a top margin. The closing call sets layout-fullscreen flags on API 21+, which lets
     * content draw under the bar, so the margin set here is what keeps it visible.
     */
    public static void setStatusBarColorForContent(final Activity activity, @ColorInt final int statusColor, boolean hasBanner, boolean hasTransparentStatusbar) {
        if (Build.VERSION.SDK_INT >= 19) {
            final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);

            final View contentChild = content.getChildAt(0);
            final int statusBarHeight = getStatusBarHeight(activity);
            final int bannerOffset = DensityUtil.getExtraTopOffset(activity);
            if (contentChild != null && contentChild instanceof CoordinatorLayout) {
                final CoordinatorLayout rootView = (CoordinatorLayout) contentChild;
                // Below API 21 the CoordinatorLayout cannot paint the bar, so the content frame's
                // padding and background stand in for it. The padding is only added when it is
                // still smaller than the bar height, so repeated calls do not stack it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    rootView.setFitsSystemWindows(false);
                    content.setBackgroundColor(statusColor);
                    if (content.getPaddingTop() < statusBarHeight) {
                        content.setPadding(0, statusBarHeight, 0, 0);
                        // The relayout is posted, so it runs after the padding change has been
                        // applied.
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                rootView.requestLayout();
                            }
                        });
                    }
                } else {
                    rootView.setStatusBarBackgroundColor(statusColor);
                }
            } else if (contentChild != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentChild.getLayoutParams();
                if (!hasBanner) {//非Banner，需要占用状态栏
                    params.setMargins(0, statusBarHeight, 0, 0);
                } else {
                    // Example: with a bar height of 72 px and a banner offset of 48 px, the top
                    // margin is 120 px; without a banner it is 72 px.
                    params.setMargins(0, statusBarHeight + bannerOffset, 0, 0);
                }

                contentChild.setLayoutParams(params);
                // The overlay is looked up in the content frame, not the decor view, so it is a
                // separate view from the one setStatusBarColor adds.
                View statusBarOverlay = content.findViewById(R.id.statusbarutil_fake_status_bar_view);
                if (statusBarOverlay != null) {
                    if (statusBarOverlay.getVisibility() == View.GONE) {
                        statusBarOverlay.setVisibility(View.VISIBLE);
                    }
                    statusBarOverlay.setBackgroundColor(statusColor);
                } else {
                    content.addView(buildFakeStatusBarView(activity, statusColor));
                }
            }

            setTranslucentStatusBar(activity, hasTransparentStatusbar);
        }
    }

    /**
     * 构建假的状态栏View
     *
     * @param activity    Activity
     * @param statusColor 状态栏颜色
     */
    private static View buildFakeStatusBarView(Activity activity, @ColorInt int statusColor) {

        return createFakeStatusBarView(activity, statusColor, 0);
    }

    /**
     * alpha is passed through blendColor, and both callers here pass 0, so the colour is applied
     * unchanged. The height is fixed at creation from getStatusBarHeight.
     */
    private static View createFakeStatusBarView(Activity activity, @ColorInt int statusColor, int alpha) {
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight((Context) activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(blendColor(statusColor, alpha));
        statusBarView.setId(R.id.statusbarutil_fake_status_bar_view);
        return statusBarView;
    }

    /**
     * Each ViewGroup child of the content frame gets fitsSystemWindows, so the system pads it
     * clear of the translucent bar. Children that are plain Views are skipped.
     */
    private static void setContentFitsSystemWindows(Activity activity) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);

        int childCount = contentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = contentView.getChildAt(i);
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(true);
                ((ViewGroup) childView).setClipToPadding(true);
            }
        }
    }

    /**
     * 使状态栏透明
     */
    public static void setTranslucent(Activity activity) {
        setTranslucentStatusBar(activity, false);
    }

    /**
     * The colour is picked in order: the status_bar_color resource, then 0 if transparency is
     * asked for, then gray_status_bar_color if dark icons are unsupported. That last step runs
     * after the transparency check, so it overrides a transparent request.
     */
    public static void setTranslucentStatusBar(Activity activity, boolean hasTransparentStatusBar) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusColor = activity.getResources().getColor(R.color.status_bar_color);
            if (hasTransparentStatusBar) {
                statusColor = 0;
            }
            if (!isStatusBarDarkModeSupported()) {
                statusColor = activity.getResources().getColor(R.color.gray_status_bar_color);
            }
            activity.getWindow().setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // On API 19–20 only the translucent flag is set, and no colour is applied.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * Reads the platform dimen by name on API 19 and above. Returns 0 on earlier versions, and the
     * fake views then have zero height.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 按透明度将颜色向黑色加深
     *
     * @param colorBurn  原颜色
     * @param colorPaint 透明度（0-255），0 时返回原颜色
     * @return 不透明的加深后颜色
     */
    private static int blendColor(@ColorInt int colorBurn, int colorPaint) {
        // Example: alpha 51 gives a ratio of about 0.8, so a red channel of 200 becomes (int)(160
        // + 0.5) = 160. The result is always fully opaque, whatever the input alpha.
        if (colorPaint == 0) {
            return colorBurn;
        }
        float ratioBurn = 1.0F - colorPaint / 255.0F;
        double red = (colorBurn >> 16 & 255) * ratioBurn + 0.5D;
        double green = (colorBurn >> 8 & 255) * ratioBurn + 0.5D;
        double blue = (colorBurn & 255) * ratioBurn + 0.5D;

        int resultColor = 255 << 24 | (int) red << 16 | (int) green << 8 | (int) blue;

        return resultColor;
    }

    /**
     * 判断状态栏是否支持黑色模式
     */
    public static boolean isStatusBarDarkModeSupported() {
        // True when any one of the vendor checks passes, or from API 23, where the platform
        // light-status-bar flag exists.
        return DeviceUtil.isMiui()
                || DeviceUtil.isSystemUiLightModeDevice()
                || DeviceUtil.isFlyme()
                || Build.VERSION.SDK_INT >= 23;
    }

    /**
     * 非夜间模式下将状态栏图标设为深色
     */
    public static void setStatusBarLightMode(Window window) {
        // The branches are tried in order and only the first match runs. A device below API 23
        // that matches no vendor check is left unchanged. Exceptions from the vendor calls are
        // printed and swallowed.
        if (ThemeManager.getInstance().isNightMode()) {
            return;
        }
        try {
            if (DeviceUtil.isMiui()) {
                //safe, success is ignore
                setMiuiStatusBarLightMode(window, true);
            } else if (DeviceUtil.isSystemUiLightModeDevice()) {
                setLegacyStatusBarLightMode(window, true);
            } else if (DeviceUtil.isFlyme()) {
                FlymeUtil.setStatusBarDarkIcon(window, true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int oldSystemUiFlags = window.getDecorView().getSystemUiVisibility();
                int newSystemUiFlags = oldSystemUiFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(newSystemUiFlags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false as soon as any reflective lookup or invoke fails, before the standard flags
     * are touched. setExtraFlags takes a value and a mask: passing the flag as both sets it, and
     * passing 0 with the flag as mask clears it. On API 23+ the standard flag is then also
     * applied. The clearing branch writes 0, which resets every system-UI visibility flag and not
     * only the light-status bit.
     */
    public static boolean setMiuiStatusBarLightMode(Window window, boolean isDarkMode) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isDarkMode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                return false;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isDarkMode) {
                        int oldSystemUiFlags = window.getDecorView().getSystemUiVisibility();
                        int newSystemUiFlags = oldSystemUiFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        window.getDecorView().setSystemUiVisibility(newSystemUiFlags);
                    } else {
                        window.getDecorView().setSystemUiVisibility(0);
                    }
                }
            } catch (Exception e) {

            }
        }

        return result;
    }

    /**
     * Reads the current visibility, changes one bit and writes it back, so the other flags are
     * kept. API 23+ uses the platform light-status-bar flag. API 19–22 sets or clears bit 0x10
     * instead. Below API 19 the value is written back unchanged.
     */
    public static void setLegacyStatusBarLightMode(Window window, boolean isDarkMode) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isDarkMode) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isDarkMode) {
                systemUiVisibility |= 0x10;
            } else {
                systemUiVisibility &= ~0x10;
            }
        }
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }
}
