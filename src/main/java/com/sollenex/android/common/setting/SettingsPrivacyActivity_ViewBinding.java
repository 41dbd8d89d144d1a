/*
 * Binds the activity's receivingInfo field to the chk_receiving_info view found in the source
 * view, and clears that field on unbind.
 */
package com.sollenex.android.common.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SwitchButton;

public class SettingsPrivacyActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private SettingsPrivacyActivity target;

    @UiThread
    public SettingsPrivacyActivity_ViewBinding(SettingsPrivacyActivity target, View source) {
        this.target = target;

        // Fails if the id is missing from source or the view is not a SwitchButton.
        target.receivingInfo = Utils.findRequiredViewAsType(source, R.id.chk_receiving_info, "field 'receivingInfo'", SwitchButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingsPrivacyActivity target = this.target;
        // Calling unbind twice is a state error.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.receivingInfo = null;
    }
}
