/*
 * Connects a BankTransferFragment's view fields to the views of its layout, and clears them again.
 * The constructor looks up each id in the source view and stores the result on the target. unbind
 * nulls the same fields and drops the target. The calls must come in that order, and unbind may
 * run only once per binding.
 */
package com.sollenex.android.trade.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class BankTransferFragment_ViewBinding implements Unbinder {
  private BankTransferFragment target;

  @UiThread
  public BankTransferFragment_ViewBinding(BankTransferFragment target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing from source, and the AsType lookups also throw
    // when the view is not of the given class. The quoted field name goes into that error. Views
    // stored as plain View need no cast.
    target.amountEt = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amountEt'", EditText.class);
    target.bankNameIv = Utils.findRequiredViewAsType(source, R.id.bank_name, "field 'bankNameIv'", TextView.class);
    target.passwordGroupView = Utils.findRequiredView(source, R.id.password_group_view, "field 'passwordGroupView'");
    target.bankPasswordRow = Utils.findRequiredView(source, R.id.bank_password_row, "field 'bankPasswordRow'");
    target.passwordDivider = Utils.findRequiredView(source, R.id.password_divider, "field 'passwordDivider'");
    target.fundPasswordRow = Utils.findRequiredView(source, R.id.fund_password_row, "field 'fundPasswordRow'");
    target.bankPasswordEt = Utils.findRequiredViewAsType(source, R.id.bank_password, "field 'bankPasswordEt'", EditText.class);
    target.fundPasswordEt = Utils.findRequiredViewAsType(source, R.id.fund_password, "field 'fundPasswordEt'", EditText.class);
    target.transferActionTv = Utils.findRequiredViewAsType(source, R.id.transfer_action, "field 'transferActionTv'", TextView.class);
    target.customerServiceTv = Utils.findRequiredViewAsType(source, R.id.customer_service, "field 'customerServiceTv'", TextView.class);
    target.bankAvailableBalanceTv = Utils.findRequiredViewAsType(source, R.id.bank_available_balance, "field 'bankAvailableBalanceTv'", TextView.class);
    target.transferOutAll = Utils.findRequiredView(source, R.id.transfer_out_all, "field 'transferOutAll'");
    target.fetchBalanceRowDivider = Utils.findRequiredView(source, R.id.fetch_balance_row_divider, "field 'fetchBalanceRowDivider'");
    target.fetchBalanceRow = Utils.findRequiredView(source, R.id.fetch_balance_row, "field 'fetchBalanceRow'");
    target.fetchBalanceValueTv = Utils.findRequiredViewAsType(source, R.id.fetch_balance_value, "field 'fetchBalanceValueTv'", TextView.class);
    target.fetchBalanceFaq = Utils.findRequiredViewAsType(source, R.id.fetch_balance_faq, "field 'fetchBalanceFaq'", ImageView.class);
    target.xjbAvailableTv = Utils.findRequiredViewAsType(source, R.id.xjb_available, "field 'xjbAvailableTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target into a local before clearing the field lets the rest of the method null the
    // fragment's fields after this binding has already let go of the fragment.
    BankTransferFragment target = this.target;
    // A second unbind finds target null and throws, so each binding unbinds once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here. A field added to one list must be added
    // to the other, or the fragment keeps holding that view after unbind.
    target.amountEt = null;
    target.bankNameIv = null;
    target.passwordGroupView = null;
    target.bankPasswordRow = null;
    target.passwordDivider = null;
    target.fundPasswordRow = null;
    target.bankPasswordEt = null;
    target.fundPasswordEt = null;
    target.transferActionTv = null;
    target.customerServiceTv = null;
    target.bankAvailableBalanceTv = null;
    target.transferOutAll = null;
    target.fetchBalanceRowDivider = null;
    target.fetchBalanceRow = null;
    target.fetchBalanceValueTv = null;
    target.fetchBalanceFaq = null;
    target.xjbAvailableTv = null;
  }
}
