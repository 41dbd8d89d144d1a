/*
 * Watches an activity's visible window height and reports a software keyboard opening or closing
 * when that height drops or rises by more than 200 pixels. attach builds a helper, whose
 * constructor registers a global layout listener on the decor view, and then sets the callback.
 * The first layout only records a baseline. After that, lastHeight moves only when a change
 * crosses the threshold.
 */
package com.sollenex.android.stock.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityHelper {

    private View decorView;

    /**
     * Visible frame height at the last reported change; 0 means no baseline has been taken yet.
     */
    int lastHeight;

    private KeyboardListener listener;

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public interface KeyboardListener {
        void onKeyboardShown(int estimatedKeyboardHeight);

        void onKeyboardHidden(int lastKeyboardHeight);
    }

    public KeyboardVisibilityHelper(Activity activity) {//pass the activity here
        decorView = activity.getWindow().getDecorView();
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int heightDiff = r.height();
                System.out.println("" + heightDiff);
                if (lastHeight == 0) {
                    lastHeight = heightDiff;
                    return;
                }

                if (lastHeight != heightDiff) {
                    // For example, a baseline of 1800 and a visible height of 1000 gives diff 800,
                    // reports shown(800) and sets the baseline to 1000. Returning to 1800 then
                    // reports hidden(800). Changes of 200 or less leave the baseline as it is.
                    int diff = lastHeight - heightDiff;
                    if (diff > 200) {
                        // The callback is set only after the constructor registers this listener,
                        // so a layout pass in between finds it null.
                        if (listener != null) {
                            listener.onKeyboardShown(diff);
                        }
                        lastHeight = heightDiff;
                    } else if (heightDiff - lastHeight > 200) {
                        if (listener != null) {
                            listener.onKeyboardHidden(heightDiff - lastHeight);
                        }
                        lastHeight = heightDiff;
                    }
                }
            }
        });
    }

    /**
     * Nothing is returned; the layout listener uses the helper's fields, so the view tree keeps
     * the helper reachable.
     */
    public static void attach(Activity activity, KeyboardListener listener) {
        KeyboardVisibilityHelper keyboardHider = new KeyboardVisibilityHelper(activity);
        keyboardHider.setListener(listener);
    }
}
