/*
 * Closes popWindow's PopupWindow when a back-key event arrives and consumes that event. popWindow
 * must be assigned before any key arrives, and all other keys pass through.
 */
package com.sollenex.android.stock.view;

import android.view.KeyEvent;
import android.view.View;

class DismissOnBackKeyListener implements View.OnKeyListener {

    CustomPopWindow popWindow;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popWindow.popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
