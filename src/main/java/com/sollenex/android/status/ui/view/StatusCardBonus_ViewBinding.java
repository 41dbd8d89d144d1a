/*
 * Wires the title view of StatusCardBonus. The constructor finds the required id in the source and
 * assigns it to bonusTitle, and unbind nulls that field and the target, throwing if it is called
 * twice.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardBonus_ViewBinding implements Unbinder {
    private StatusCardBonus target;

    @UiThread
    public StatusCardBonus_ViewBinding(StatusCardBonus target, View source) {
        this.target = target;

        target.bonusTitle = Utils.findRequiredViewAsType(source, R.id.status_bonus_name, "field 'bonusTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StatusCardBonus target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first is what makes any later unbind fail fast.
        this.target = null;

        target.bonusTitle = null;
    }
}
