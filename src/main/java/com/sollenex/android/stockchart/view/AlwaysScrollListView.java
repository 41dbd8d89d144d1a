/*
 * Tracks whether a finger is down so canScrollVertically can give its own answer for this
 * ListView. When the first row's top is at 0, upward scrolling is reported as possible. When the
 * last row ends exactly at the list's bottom and no touch is in progress, scrolling is reported as
 * impossible.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class AlwaysScrollListView extends ListView {

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; read by canScrollVertically.
     */
    private boolean touchDown = false;

    public AlwaysScrollListView(Context context) {
        super(context);
    }

    public AlwaysScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                break;
            case MotionEvent.ACTION_UP:
                touchDown = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (getChildAt(0) != null && getChildAt(0).getTop() == 0) {
            if (direction == -1) {
                return true;
            }
        }
        final int count = getChildCount();
        View lastChild = getChildAt(count - 1);
        // The last row's bottom equals the list's height. Without a touch in progress, this
        // returns false for any case not already answered above.
        if (lastChild != null && lastChild.getTop() + lastChild.getMeasuredHeight() == getMeasuredHeight()) {
            if (!touchDown) {
                return false;
            }
        }
        return super.canScrollVertically(direction);
    }
}
