/*
 * Connects the fragment's six @BindView fields to views found by id in the inflated layout, and
 * clears them again on unbind. ButterKnife.bind in the fragment creates it, and
 * findRequiredViewAsType fails if a view is missing or has the wrong type.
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

public class SimulateBankTransferFragment_ViewBinding implements Unbinder {
  private SimulateBankTransferFragment target;

  @UiThread
  public SimulateBankTransferFragment_ViewBinding(SimulateBankTransferFragment target,
      View source) {
    this.target = target;

    target.marketTextView = Utils.findRequiredViewAsType(source, R.id.market, "field 'marketTextView'", TextView.class);
    target.dateLabelView = Utils.findRequiredViewAsType(source, R.id.label_date, "field 'dateLabelView'", TextView.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateTextView'", TextView.class);
    target.amountLabelView = Utils.findRequiredViewAsType(source, R.id.label_amount, "field 'amountLabelView'", TextView.class);
    target.amountView = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amountView'", EditText.class);
    target.transferActionView = Utils.findRequiredViewAsType(source, R.id.transfer_action, "field 'transferActionView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulateBankTransferFragment target = this.target;
    // A second unbind throws, because the first call clears the target reference; nulling the
    // fields stops the fragment from holding the old views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.marketTextView = null;
    target.dateLabelView = null;
    target.dateTextView = null;
    target.amountLabelView = null;
    target.amountView = null;
    target.transferActionView = null;
  }
}
