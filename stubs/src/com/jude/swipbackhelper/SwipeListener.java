package com.jude.swipbackhelper;

/** Stand-in for SwipeBackHelper's SwipeListener (com.jude, not served). */
public interface SwipeListener {

    /** The page moved to percent of its width, px pixels. */
    void onScroll(float percent, int px);

    void onEdgeTouch();

    /** The page was swiped away and the activity finishes. */
    void onScroll2Close();
}
