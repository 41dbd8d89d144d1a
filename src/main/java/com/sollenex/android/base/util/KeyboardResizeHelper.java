/*
 * Shrinks an activity's content view while the soft keyboard is up and restores it afterwards. A
 * global layout listener on the first child of android.R.id.content compares the window's visible
 * frame height with the root view height. When the gap exceeds a quarter of the root height, the
 * content height is set to the visible height, less the status bar on API 19+ with a translucent
 * status bar. Otherwise it returns to the height seen on the first layout.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 解决一些因 键盘 而 View 并没有被重绘 和 View被截断的问题的工具方法。
 */
public class KeyboardResizeHelper {

    /**
     * Starts at 0, so the first layout pass always runs an adjustment.
     */
    private int previousVisibleHeight;
    private Activity activity;
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;

    /**
     * Content height captured on the first layout pass, used as the height while the keyboard is
     * hidden.
     */
    private int fullHeight;
    private boolean firstLayout = true;
    private boolean translucentStatusBar;
    private int statusBarHeight;       // 通知栏高度

    /**
     * 导致View 被键盘挡住的问题，因此需要修正 View 的高度。
     *
     * @param activity            要修正的Activity
     * @param translucentStatusBar activity是否设置了 沉浸式状态栏。
     */
    public static void assistActivity(Activity activity, boolean translucentStatusBar) {
        // The instance is not stored anywhere; the registered listener holds it for as long as the
        // view tree keeps that listener.
        new KeyboardResizeHelper(activity, translucentStatusBar);
    }

    private KeyboardResizeHelper(Activity activity, boolean translucentStatusBar) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        this.activity = activity;
        this.translucentStatusBar = translucentStatusBar;
        // The content child must sit in a FrameLayout and carry FrameLayout.LayoutParams, or the
        // casts here and below throw.
        FrameLayout content = (FrameLayout) this.activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (firstLayout) {
                            fullHeight = contentView.getHeight();
                            firstLayout = false;
                        }
                        adjustContentHeight();
                    }
                });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView
                .getLayoutParams();
    }

    /**
     * 修正View的高度
     */
    private void adjustContentHeight() {
        int visibleHeight = computeVisibleHeight();
        if (visibleHeight != previousVisibleHeight) {
            int screenHeight = contentView.getRootView().getHeight();
            int heightDiff = screenHeight - visibleHeight;
            // 1/4 screenHeight 为阈值，超过阈值则显示了键盘
            if (heightDiff > (screenHeight / 4)) {
                if (Build.VERSION.SDK_INT >= 19) {
                    // android 4.4 以上，软键盘出现 contentHeight = screenHeight - VisibleHeight;
                    if (translucentStatusBar) {
                        contentLayoutParams.height = screenHeight - heightDiff - DensityUtil.getStatusBarHeight(activity);
                    } else {
                        contentLayoutParams.height = screenHeight - heightDiff;
                    }
                } else {
                    contentLayoutParams.height = screenHeight - heightDiff;
                }
            } else {
                contentLayoutParams.height = fullHeight;
            }
            // This runs only when the visible height changed, so the layout pass that
            // requestLayout triggers finds no change and stops there.
            contentView.requestLayout();
            previousVisibleHeight = visibleHeight;
        }
    }


    /**
     * @return 返回全屏时不被键盘遮挡的部分屏幕。布局大小改变时此方法求出的高度可以作为当前布局所需要的高度。
     */
    @SuppressWarnings("JavadocReference")
    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
