/*
 * Binds and releases the order form's views for OrderCoreFragment.ViewHolder. The constructor
 * looks up each view by id in the inflated layout and stores it in the matching holder field, and
 * unbind clears those fields again. The calls must pair up: one construction, then at most one
 * unbind, because a second unbind finds no target and throws. The holder's two edit-text fields
 * are not touched here; the fragment fills them itself after binding.
 */
package com.sollenex.android.trade.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.trade.view.OrderInputLayout;
import com.sollenex.android.trade.view.PositionRatioView;

public class OrderCoreFragment$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled. It is set in the constructor and nulled by unbind, so a null value
     * marks a binding that has already been released.
     */
    private OrderCoreFragment.ViewHolder target;

    @UiThread
    public OrderCoreFragment$ViewHolder_ViewBinding(OrderCoreFragment.ViewHolder target, View source) {
        this.target = target;

        target.submitButton = Utils.findRequiredViewAsType(source, R.id.order_submit, "field 'submitButton'", TextView.class);
        target.positionRatioView = Utils.findRequiredViewAsType(source, R.id.order_position_type_view, "field 'positionRatioView'", PositionRatioView.class);
        target.priceInputLayout = Utils.findRequiredViewAsType(source, R.id.order_price_input_container, "field 'priceInputLayout'", OrderInputLayout.class);
        target.amountInputLayout = Utils.findRequiredViewAsType(source, R.id.order_amount_input_container, "field 'amountInputLayout'", OrderInputLayout.class);
        target.totalPriceTip = Utils.findRequiredViewAsType(source, R.id.order_total_price_title, "field 'totalPriceTip'", TextView.class);
        target.totalPriceTv = Utils.findRequiredViewAsType(source, R.id.order_total_price, "field 'totalPriceTv'", TextView.class);
        target.enableBalanceTip = Utils.findRequiredViewAsType(source, R.id.order_enable_balance_tip, "field 'enableBalanceTip'", TextView.class);
        target.enableBalanceTv = Utils.findRequiredViewAsType(source, R.id.order_enable_balance, "field 'enableBalanceTv'", TextView.class);
        target.bankTransferTv = Utils.findRequiredViewAsType(source, R.id.order_bank_transfer, "field 'bankTransferTv'", TextView.class);
        target.nowPriceTv = Utils.findRequiredViewAsType(source, R.id.order_new_price, "field 'nowPriceTv'", TextView.class);
        target.riseStopTv = Utils.findRequiredViewAsType(source, R.id.order_rise_stop, "field 'riseStopTv'", TextView.class);
        target.riseStopLabelTv = Utils.findRequiredViewAsType(source, R.id.order_rise_stop_label, "field 'riseStopLabelTv'", TextView.class);
        target.fallStopTv = Utils.findRequiredViewAsType(source, R.id.order_fall_stop, "field 'fallStopTv'", TextView.class);
        target.fallStopLabelTv = Utils.findRequiredViewAsType(source, R.id.order_fall_stop_label, "field 'fallStopLabelTv'", TextView.class);
        target.faqImageView = Utils.findRequiredViewAsType(source, R.id.order_faq, "field 'faqImageView'", ImageView.class);
        // The container is stored as a plain View, so no class check is made for it.
        target.hkTradableAccountContainer = Utils.findRequiredView(source, R.id.hk_tradable_accounts_container, "field 'hkTradableAccountContainer'");
        target.hkTradableAccountSelectedTv = Utils.findRequiredViewAsType(source, R.id.hk_tradable_accounts_selected, "field 'hkTradableAccountSelectedTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OrderCoreFragment.ViewHolder target = this.target;
        // Guards against a second unbind after target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later unbind call hits the guard above.
        this.target = null;

        // Every view reference is dropped so the holder does not keep the old layout alive after
        // it is gone.
        target.submitButton = null;
        target.positionRatioView = null;
        target.priceInputLayout = null;
        target.amountInputLayout = null;
        target.totalPriceTip = null;
        target.totalPriceTv = null;
        target.enableBalanceTip = null;
        target.enableBalanceTv = null;
        target.bankTransferTv = null;
        target.nowPriceTv = null;
        target.riseStopTv = null;
        target.riseStopLabelTv = null;
        target.fallStopTv = null;
        target.fallStopLabelTv = null;
        target.faqImageView = null;
        target.hkTradableAccountContainer = null;
        target.hkTradableAccountSelectedTv = null;
    }
}
