package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The flow layout under the name the search screen uses.
 */
public class CommonFlowLayout extends FlowLayout {

    public CommonFlowLayout(Context context) {
        super(context);
    }

    public CommonFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
