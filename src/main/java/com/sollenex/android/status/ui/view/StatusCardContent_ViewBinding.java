/*
 * Wires the title and body views of StatusCardContent. Each required id is looked up in the source
 * and cast to its field type, and unbind nulls both fields and the target.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;

public class StatusCardContent_ViewBinding implements Unbinder {
    private StatusCardContent target;

    @UiThread
    public StatusCardContent_ViewBinding(StatusCardContent target, View source) {
        this.target = target;

        target.statusTitle = Utils.findRequiredViewAsType(source, R.id.statusTitle, "field 'statusTitle'", TextView.class);
        target.statusText = Utils.findRequiredViewAsType(source, R.id.statusText, "field 'statusText'", SnowBallTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StatusCardContent target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // A repeated unbind throws because the first call already cleared the target.
        this.target = null;

        target.statusTitle = null;
        target.statusText = null;
    }
}
