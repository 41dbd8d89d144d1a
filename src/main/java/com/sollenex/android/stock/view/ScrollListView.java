/*
 * ListView that always measures its height in AT_MOST mode with a near-unbounded size, so it
 * reports the height of all its rows and can sit inside a scrolling parent.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollListView extends ListView {
    public ScrollListView(Context context) {
        super(context);

    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The value is shifted right by two because MeasureSpec keeps the mode in the top two
        // bits, leaving 30 bits for the size.
        int maxHeight = Integer.MAX_VALUE >> 2;
        int heightSpec;

        heightSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
