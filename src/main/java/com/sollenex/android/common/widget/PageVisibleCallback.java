package com.sollenex.android.common.widget;

/**
 * Told when its page in a pager becomes the one shown, so it can load then.
 */
public interface PageVisibleCallback {
    void onPageVisible();
}
