/*
 * Wires the views of a StatusCardRebalance from its inflated layout into the card's fields, and
 * clears them again. The constructor looks up each view by id and stores it on the target. Unbind
 * drops the target and nulls the same fields, and it can run only once per binding.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardRebalance_ViewBinding implements Unbinder {
    private StatusCardRebalance target;

    @UiThread
    public StatusCardRebalance_ViewBinding(StatusCardRebalance target, View source) {
        this.target = target;

        // Each required lookup throws with the quoted field name in its message when the id is
        // missing. The typed form also throws when the view is of another class.
        target.titleLine = Utils.findRequiredView(source, R.id.title_line, "field 'titleLine'");
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.mothgain = Utils.findRequiredViewAsType(source, R.id.mothgain, "field 'mothgain'", TextView.class);
        target.bottom = Utils.findRequiredViewAsType(source, R.id.bottom_text, "field 'bottom'", TextView.class);
        target.itemContainer = Utils.findRequiredViewAsType(source, R.id.trade_rebalance_item_container, "field 'itemContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StatusCardRebalance target = this.target;
        // The target reference is cleared before the fields are, so a second call finds null and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleLine = null;
        target.title = null;
        target.mothgain = null;
        target.bottom = null;
        target.itemContainer = null;
    }
}
