/*
 * Binds the account chooser holder's name text and check image from its item view, and clears them
 * again on unbind. The constructor looks up both ids as required views of the given types. unbind
 * works once; a second call throws IllegalStateException.
 */
package com.sollenex.android.trade.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SimulationAccountChooseItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SimulationAccountChooseItemAdapter.ViewHolder target;

  @UiThread
  public SimulationAccountChooseItemAdapter$ViewHolder_ViewBinding(
      SimulationAccountChooseItemAdapter.ViewHolder target, View source) {
    this.target = target;

    target.uiName = Utils.findRequiredViewAsType(source, R.id.simulation_account_choose_item_name, "field 'uiName'", TextView.class);
    target.uiCheck = Utils.findRequiredViewAsType(source, R.id.simulation_account_choose_item_check, "field 'uiCheck'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulationAccountChooseItemAdapter.ViewHolder target = this.target;
    // Nulling target first is what makes a repeated unbind fail instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uiName = null;
    target.uiCheck = null;
  }
}
