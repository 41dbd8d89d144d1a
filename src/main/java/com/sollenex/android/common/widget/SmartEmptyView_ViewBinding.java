/*
 * The binder ButterKnife.bind uses for SmartEmptyView. The constructor fills its two view fields
 * by id from under source, and unbind sets them back to null.
 */
package com.sollenex.android.common.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SmartEmptyView_ViewBinding implements Unbinder {
    private SmartEmptyView target;

    @UiThread
    public SmartEmptyView_ViewBinding(SmartEmptyView target, View source) {
        this.target = target;

        // The quoted field names go into the lookup's error message when a view is missing or of
        // another type.
        target.emptyImageView = Utils.findRequiredViewAsType(source, R.id.cmy_smart_empty_layout_image_id, "field 'emptyImageView'", ImageView.class);
        target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.cmy_smart_empty_layout_text_id, "field 'emptyTextView'", TextView.class);
    }

    /**
     * Subclasses that override unbind must call this version.
     */
    @Override
    @CallSuper
    public void unbind() {
        SmartEmptyView target = this.target;
        // Clearing target makes unbind one-shot, so a second call throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emptyImageView = null;
        target.emptyTextView = null;
    }
}
