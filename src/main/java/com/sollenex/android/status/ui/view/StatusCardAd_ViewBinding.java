/*
 * Wires the three child views of StatusCardAd. The constructor looks up each required id in the
 * source view, checks its type and writes it into the target's package-visible field, and unbind
 * clears those fields again.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardAd_ViewBinding implements Unbinder {
    private StatusCardAd target;

    @UiThread
    public StatusCardAd_ViewBinding(StatusCardAd target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.ad_card_image, "field 'imageView'", ImageView.class);
        target.titleTV = Utils.findRequiredViewAsType(source, R.id.ad_card_title, "field 'titleTV'", TextView.class);
        target.descTV = Utils.findRequiredViewAsType(source, R.id.ad_card_desc, "field 'descTV'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StatusCardAd target = this.target;
        // A second unbind finds the target already nulled and throws, so each binding can be
        // released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.titleTV = null;
        target.descTV = null;
    }
}
