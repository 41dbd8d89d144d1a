/*
 * Measures a ListView to the full height of all its rows instead of a scrolling window, and writes
 * that height into its layout params. The first full-height measure saves the original params
 * height; setFullHeight(false) puts it back and returns to plain ListView measuring.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NormalFullHeightListView extends ListView {
    /**
     * On by default; off, the list measures as a plain ListView.
     */
    private boolean fullHeight = true;

    /** Layout params height from before full height measuring replaced it. */
    private int savedHeight;
    private boolean heightSaved;

    public NormalFullHeightListView(Context context) {
        super(context);
    }

    public NormalFullHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalFullHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFullHeight(boolean fullHeight) {
        this.fullHeight = fullHeight;
        // Restores only when a height was saved, so turning this off before the first measure
        // leaves the params as they are.
        if (!fullHeight && heightSaved) {
            getLayoutParams().height = savedHeight;
            heightSaved = false;
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!fullHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // A very large AT_MOST bound lets the list measure every row, so the measured height
        // covers all of its content.
        int expandSpec = MeasureSpec.makeMeasureSpec(16777215,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Saved only once, so later measures, which see the already replaced height, don't
        // overwrite the original.
        if (!heightSaved) {
            savedHeight = params.height;
            heightSaved = true;
        }
        // Writing the measured height into the params makes the parent lay the list out at that
        // size.
        params.height = getMeasuredHeight();
    }
}
