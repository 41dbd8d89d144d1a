/*
 * Connects the fragment's eight bound view fields to views found by id in the inflated layout, and
 * clears them on unbind; ButterKnife.bind in the fragment's onCreateView creates it.
 */
package com.sollenex.android.trade.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class BrokerManagerFragment_ViewBinding implements Unbinder {

    private BrokerManagerFragment target;

    /**
     * Each lookup is required: a missing id or a view of another type fails here, and the quoted
     * field name goes into that error.
     */
    @UiThread
    public BrokerManagerFragment_ViewBinding(BrokerManagerFragment target, View source) {
        this.target = target;

        target.logonTitleTv = Utils.findRequiredViewAsType(source, R.id.logon_title, "field 'logonTitleTv'", TextView.class);
        target.logonListContainer = Utils.findRequiredViewAsType(source, R.id.logon_list, "field 'logonListContainer'", LinearLayout.class);
        target.openingTitleTv = Utils.findRequiredViewAsType(source, R.id.opening_title, "field 'openingTitleTv'", TextView.class);
        target.openingListContainer = Utils.findRequiredViewAsType(source, R.id.opening_list, "field 'openingListContainer'", LinearLayout.class);

        target.loginMoreTitleTv = Utils.findRequiredViewAsType(source, R.id.login_more_title, "field 'loginMoreTitleTv'", TextView.class);
        target.loginMoreListContainer = Utils.findRequiredViewAsType(source, R.id.login_more_list, "field 'loginMoreListContainer'", LinearLayout.class);
        target.tradeAgreementTv = Utils.findRequiredViewAsType(source, R.id.trade_agreement, "field 'tradeAgreementTv'", TextView.class);
        target.openAccountTv = Utils.findRequiredViewAsType(source, R.id.open_account, "field 'openAccountTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is nulled before the fields are cleared, so a second unbind throws
        // IllegalStateException instead of clearing twice.
        BrokerManagerFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.logonTitleTv = null;
        target.logonListContainer = null;
        target.openingTitleTv = null;
        target.openingListContainer = null;
        target.loginMoreTitleTv = null;
        target.loginMoreListContainer = null;
        target.tradeAgreementTv = null;
        target.openAccountTv = null;
    }

}
