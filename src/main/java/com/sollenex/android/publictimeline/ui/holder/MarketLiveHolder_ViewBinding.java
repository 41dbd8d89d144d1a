/*
 * Connects MarketLiveHolder's three view fields to views in the inflated layout by id, failing if
 * any view is missing or is of another type, and clears them on unbind. unbind may run only once;
 * a second call throws IllegalStateException because target is already null.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class MarketLiveHolder_ViewBinding implements Unbinder {
    private MarketLiveHolder target;

    @UiThread
    public MarketLiveHolder_ViewBinding(MarketLiveHolder target, View view) {
        this.target = target;

        target.marketTime = Utils.findRequiredViewAsType(view, R.id.market_live_time, "field 'marketTime'", TextView.class);
        target.marketContainer = Utils.findRequiredViewAsType(view, R.id.market_live, "field 'marketContainer'", LinearLayout.class);
        target.marketCell = Utils.findRequiredViewAsType(view, R.id.market_live_text, "field 'marketCell'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        MarketLiveHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the fields makes a repeated unbind fail at once instead of
        // clearing again.
        this.target = null;

        target.marketTime = null;
        target.marketContainer = null;
        target.marketCell = null;

    }
}
