/*
 * Fills ReportDisInfoActivity's four bound view fields by looking up each id in the given source
 * view and checking its class. unbind nulls those fields and drops the target, and calling it a
 * second time throws.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class ReportDisInfoActivity_ViewBinding implements Unbinder {
    private ReportDisInfoActivity target;

    @UiThread
    public ReportDisInfoActivity_ViewBinding(ReportDisInfoActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another class; the
        // string names the field in that message.
        target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
        target.tvDone = Utils.findRequiredViewAsType(source, R.id.tv_done, "field 'tvDone'", TextView.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
        target.actionBack = Utils.findRequiredViewAsType(source, R.id.action_back, "field 'actionBack'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReportDisInfoActivity target = this.target;
        // The target is cleared on the first unbind, so a repeat call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.etContent = null;
        target.tvDone = null;
        target.tvTips = null;
        target.actionBack = null;
    }
}
