/*
 * Wires ClearedPositionDetailHeadView to its inflated layout. The constructor looks up eight
 * TextViews and two help-icon views by id and stores them in the holder's fields, and unbind nulls
 * the same ten fields. No listeners are set here: the holder attaches its own help-icon listeners
 * after binding, so unbind has none to remove.
 */
package com.sollenex.android.trade.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class ClearedPositionDetailHeadView_ViewBinding implements Unbinder {
  private ClearedPositionDetailHeadView target;

  @UiThread
  public ClearedPositionDetailHeadView_ViewBinding(ClearedPositionDetailHeadView target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException if the id is missing from the layout or
    // the view has another type. A layout change therefore fails at bind time rather than leaving
    // a null field for later.
    target.profitTextView = Utils.findRequiredViewAsType(source, R.id.profit, "field 'profitTextView'", TextView.class);
    target.profitRateTextView = Utils.findRequiredViewAsType(source, R.id.profit_rate, "field 'profitRateTextView'", TextView.class);
    target.openDateTextView = Utils.findRequiredViewAsType(source, R.id.open_date, "field 'openDateTextView'", TextView.class);
    target.clearedDateTextView = Utils.findRequiredViewAsType(source, R.id.cleared_date, "field 'clearedDateTextView'", TextView.class);
    target.holdingDaysTextView = Utils.findRequiredViewAsType(source, R.id.holding_days, "field 'holdingDaysTextView'", TextView.class);
    target.matchedFeeTextView = Utils.findRequiredViewAsType(source, R.id.matched_fee, "field 'matchedFeeTextView'", TextView.class);
    target.costTotalAmountTextView = Utils.findRequiredViewAsType(source, R.id.cost_total_amount, "field 'costTotalAmountTextView'", TextView.class);
    target.incomeTotalAmountTextView = Utils.findRequiredViewAsType(source, R.id.income_total_amount, "field 'incomeTotalAmountTextView'", TextView.class);
    // The help icons are bound as plain Views because they are only used for click handling.
    target.costTotalAmountFAQView = Utils.findRequiredView(source, R.id.faq_cost_total_amount, "field 'costTotalAmountFAQView'");
    target.incomeTotalAmountFAQView = Utils.findRequiredView(source, R.id.faq_income_total_amount, "field 'incomeTotalAmountFAQView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ClearedPositionDetailHeadView target = this.target;
    // Guards against a second unbind; the holder reaches this through its own unbind().
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's direct references to the layout's views; they stay
    // reachable through its rootView.
    target.profitTextView = null;
    target.profitRateTextView = null;
    target.openDateTextView = null;
    target.clearedDateTextView = null;
    target.holdingDaysTextView = null;
    target.matchedFeeTextView = null;
    target.costTotalAmountTextView = null;
    target.incomeTotalAmountTextView = null;
    target.costTotalAmountFAQView = null;
    target.incomeTotalAmountFAQView = null;
  }
}
