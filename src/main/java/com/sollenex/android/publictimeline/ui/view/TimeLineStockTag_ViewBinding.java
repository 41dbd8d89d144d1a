/*
 * Looks up the chip layout, the name view and the percentage view by id in source and stores them
 * in the TimeLineStockTag fields, failing with the quoted field name if one is missing. unbind
 * nulls them and may run only once.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class TimeLineStockTag_ViewBinding implements Unbinder {
    private TimeLineStockTag target;

    @UiThread
    public TimeLineStockTag_ViewBinding(TimeLineStockTag target, View source) {
        this.target = target;

        target.stockTagLayout1 = Utils.findRequiredViewAsType(source, R.id.stock_tag_layout_1, "field 'stockTagLayout1'", LinearLayout.class);
        target.stockTagName1 = Utils.findRequiredViewAsType(source, R.id.stock_tag_name_1, "field 'stockTagName1'", TextView.class);
        target.stockPriceChange1 = Utils.findRequiredViewAsType(source, R.id.stock_price_change_1, "field 'stockPriceChange1'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TimeLineStockTag target = this.target;
        // Clearing target before the fields is what makes a repeated unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.stockTagLayout1 = null;
        target.stockTagName1 = null;
        target.stockPriceChange1 = null;
    }
}
