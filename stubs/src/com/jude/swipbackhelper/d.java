package com.jude.swipbackhelper;

/** Stand-in for SwipeBackHelper's SwipeListener under the shrunk name the code uses (com.jude, not served). */
public interface d {

    /** onScroll: the page moved to percent of its width, px pixels. */
    void a(float percent, int px);

    /** onEdgeTouch. */
    void a();

    /** onScrollToClose: the page was swiped away and the activity finishes. */
    void b();
}
