/*
 * Binds and releases the view fields that TradeNewStockSubscribeOrderFragment marks with
 * @BindView. The constructor looks up each id in the inflated layout and assigns it straight to
 * the fragment's package-visible field. unbind sets those same fields back to null.
 * ButterKnife.bind in the fragment's onCreateView creates this object, and the fragment's
 * onDestroyView calls unbind.
 */
package com.sollenex.android.trade.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class TradeNewStockSubscribeOrderFragment_ViewBinding implements Unbinder {
    private TradeNewStockSubscribeOrderFragment target;

    @UiThread
    public TradeNewStockSubscribeOrderFragment_ViewBinding(TradeNewStockSubscribeOrderFragment target, View source) {
        this.target = target;

        // Each lookup uses the required variant, so a missing id or a view of the wrong type fails
        // here at bind time, with the quoted field name in the message, rather than later as a
        // null field.
        target.stockNameText = Utils.findRequiredViewAsType(source, R.id.stock_name, "field 'stockNameText'", TextView.class);
        target.subscribeCodeTextView = Utils.findRequiredViewAsType(source, R.id.subscribe_code, "field 'subscribeCodeTextView'", TextView.class);
        target.subscribePriceTextView = Utils.findRequiredViewAsType(source, R.id.subscribe_price, "field 'subscribePriceTextView'", TextView.class);
        target.subscribeAmountEditText = Utils.findRequiredViewAsType(source, R.id.subscribe_amount, "field 'subscribeAmountEditText'", EditText.class);
        target.minusButton = Utils.findRequiredView(source, R.id.minus_action, "field 'minusButton'");
        target.plusButton = Utils.findRequiredView(source, R.id.plus_action, "field 'plusButton'");
        target.minusUnitTextView = Utils.findRequiredViewAsType(source, R.id.minus_action_unit, "field 'minusUnitTextView'", TextView.class);
        target.plusUnitTextView = Utils.findRequiredViewAsType(source, R.id.plus_action_unit, "field 'plusUnitTextView'", TextView.class);
        target.allActionView = Utils.findRequiredView(source, R.id.all_action, "field 'allActionView'");
        target.confirmButton = Utils.findRequiredView(source, R.id.confirm, "field 'confirmButton'");
        target.tipsTextView = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tipsTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TradeNewStockSubscribeOrderFragment target = this.target;
        // Clearing target first makes unbind one-shot: a second call finds null and throws instead
        // of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.stockNameText = null;
        target.subscribeCodeTextView = null;
        target.subscribePriceTextView = null;
        target.subscribeAmountEditText = null;
        target.minusButton = null;
        target.plusButton = null;
        target.minusUnitTextView = null;
        target.plusUnitTextView = null;
        target.allActionView = null;
        target.confirmButton = null;
        target.tipsTextView = null;
    }
}
