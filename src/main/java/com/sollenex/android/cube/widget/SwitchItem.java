package com.sollenex.android.cube.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of the holding list that holds a switch rather than a holding.
 */
public class SwitchItem extends LinearLayout {

    public SwitchItem(Context context) {
        super(context);
    }

    public SwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
