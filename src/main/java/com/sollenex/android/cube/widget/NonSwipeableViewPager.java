package com.sollenex.android.cube.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;

/**
 * A pager that changes page only through setCurrentItem, never by a swipe.
 */
public class NonSwipeableViewPager extends SwitchSwipeEnableViewPager {

    public NonSwipeableViewPager(Context context) {
        this(context, null);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSwipeEnable(false);
    }
}
