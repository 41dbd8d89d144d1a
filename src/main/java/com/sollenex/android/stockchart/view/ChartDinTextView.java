/*
 * A TextView that calls FontUtil.applyToView on itself when built with attributes, as during XML
 * inflation. The context-only constructor skips that call.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollenex.android.stockchart.util.FontUtil;

public class ChartDinTextView extends TextView {
    private int styleFlag = 2;

    public ChartDinTextView(Context context) {
        super(context);
    }

    public ChartDinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.applyToView(this);
    }
}
