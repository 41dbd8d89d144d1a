/*
 * Binds and clears the three view fields of a TabMenuItem. The constructor looks up each id in
 * source and fails if a view is missing or of the wrong type, and unbind sets the fields back to
 * null.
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

public class TabMenuItem_ViewBinding implements Unbinder {
    private TabMenuItem target;

    @UiThread
    public TabMenuItem_ViewBinding(TabMenuItem target, View source) {
        this.target = target;

        target.nameView = Utils.findRequiredViewAsType(source, R.id.tab_name, "field 'nameView'", TextView.class);
        target.iconView = Utils.findRequiredViewAsType(source, R.id.tab_icon, "field 'iconView'", ImageView.class);
        target.unreadImageView = Utils.findRequiredViewAsType(source, R.id.unread_count, "field 'unreadImageView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TabMenuItem target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameView = null;
        target.iconView = null;
        target.unreadImageView = null;
    }
}
