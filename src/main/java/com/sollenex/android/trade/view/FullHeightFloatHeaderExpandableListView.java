package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A FloatHeaderExpandableListView as tall as all its rows, for lists inside a scrolling page.
 */
public class FullHeightFloatHeaderExpandableListView extends FloatHeaderExpandableListView {

    public FullHeightFloatHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As NormalFullHeightListView: a large AT_MOST bound measures every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(16777215, MeasureSpec.AT_MOST));
    }
}
