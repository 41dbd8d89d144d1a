/*
 * Connects SimulationAccountChooseDialog's uiParent field and its close button to views of the
 * dialog's content, and undoes both on unbind. Clicks on the close button pass through
 * ButterKnife's debouncing listener, which drops clicks that follow too quickly, to the dialog's
 * close method.
 */
package com.sollenex.android.trade.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SimulationAccountChooseDialog_ViewBinding implements Unbinder {
  private SimulationAccountChooseDialog target;

  /**
   * Kept so unbind can remove the click listener set here.
   */
  private View closeView;

  @UiThread
  public SimulationAccountChooseDialog_ViewBinding(final SimulationAccountChooseDialog target,
      View source) {
    this.target = target;

    target.uiParent = Utils.findRequiredViewAsType(source, R.id.dialog_simulation_account_select_parent, "field 'uiParent'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.dialog_close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulationAccountChooseDialog target = this.target;
    // Clearing target first makes a second unbind throw rather than act twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uiParent = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
