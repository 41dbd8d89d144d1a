package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The index pager of the bottom index strip; swiping between markets can be turned off while the
 * strip is open.
 */
public class StockQuoteIndexViewPager extends ViewPager {
    private boolean swipeEnable = true;

    public StockQuoteIndexViewPager(Context context) {
        super(context);
    }

    public StockQuoteIndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnable && super.onTouchEvent(ev);
    }
}
