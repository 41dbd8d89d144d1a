/*
 * Holds display settings for a PopupWindow, created through the private constructor that
 * PopupWindowBuilder calls. dismiss does the cleanup in a fixed order: it notifies the optional
 * listener, sets the window's alpha back to fully opaque, then closes the popup if it is showing.
 * onDismiss forwards to dismiss, so both paths run that same sequence.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class CustomPopWindow implements PopupWindow.OnDismissListener {

    /**
     * Package-private so that DismissOnBackKeyListener can close the popup directly.
     */
    PopupWindow popupWindow;
    private Context context;
    private PopupWindow.OnDismissListener dismissListener;
    private boolean focusable = true, outsideTouchable = true, touchable = true, dimBackground = false,
            clippingEnabled = true, overlapAnchor = false, clipToScreen = true;
    private int width = LinearLayout.LayoutParams.MATCH_PARENT, height = LinearLayout.LayoutParams.MATCH_PARENT,
            animationStyle = -1, softInputMode = -1;
    private Window window;
    private float backgroundAlpha = 0.0f;

    private CustomPopWindow(Context context) {
        this.context = context;
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    public void dismiss() {
        if (null != dismissListener)
            dismissListener.onDismiss();
        if (null != window) {
            final WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = 1.0f;
            window.setAttributes(params);
        }
        // The isShowing check means a repeated dismiss does not try to close a popup that is
        // already closed.
        if (null != popupWindow && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private CustomPopWindow popWindow;

        public PopupWindowBuilder(Context context) {
            CustomPopWindow popWindow = new CustomPopWindow(context);
            this.popWindow = popWindow;
        }
    }
}
