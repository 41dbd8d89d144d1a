package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A full-height grid that does not take touches on its empty area, so a tap between the images
 * reaches the view that holds it.
 */
public class NoScrollNoTouchGridView extends NoScrollGridView {

    public NoScrollNoTouchGridView(Context context) {
        super(context);
    }

    public NoScrollNoTouchGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
