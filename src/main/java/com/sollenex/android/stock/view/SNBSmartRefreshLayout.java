/*
 * Extends SmartRefreshLayout with three pass-through constructors and a public setter for its
 * protected footer translation view id.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SNBSmartRefreshLayout extends SmartRefreshLayout {
    public SNBSmartRefreshLayout(Context context) {
        super(context);
    }

    public SNBSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SNBSmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFooterTranslationViewId(int id) {
        // Assigns the inherited field directly. Nothing here triggers a layout or redraw.
        this.mFooterTranslationViewId = id;
    }
}
