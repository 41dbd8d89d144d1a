package com.sollenex.android.common.widget;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Shows an avatar of the given size with rounded corners: a ratio of 1 makes it a circle, 0
 * leaves it square.
 */
public class RoundedAvatarDisplayer extends RoundedBitmapDisplayer {

    public RoundedAvatarDisplayer(int size, float roundRatio) {
        super(Math.round(size / 2f * roundRatio));
    }
}
