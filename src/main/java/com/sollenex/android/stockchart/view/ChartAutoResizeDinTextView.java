/*
 * Applies FontUtil's font to an AutoResizeTextView built with attributes, as during XML inflation.
 * The context-only constructor does not call FontUtil.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.stockchart.util.FontUtil;

public class ChartAutoResizeDinTextView extends AutoResizeTextView {
    private int styleFlag = 2;

    public ChartAutoResizeDinTextView(Context context) {
        super(context);
    }

    public ChartAutoResizeDinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.applyToView(this);
    }
}
