/*
 * Connects SimulationOrderActivity's bound fields and click methods to views found under the
 * source view, and unbind reverses that. Both clicks go through DebouncingOnClickListener, and
 * unbind may run only once.
 */
package com.sollenex.android.trade;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.ptr.PullToRefreshScrollView;

public class SimulationOrderActivity_ViewBinding implements Unbinder {
  private SimulationOrderActivity target;

  private View brokerNameView;

  private View backView;

  @UiThread
  public SimulationOrderActivity_ViewBinding(final SimulationOrderActivity target, View source) {
    this.target = target;

    View view;
    // The required-view lookup fails with this description if the id is missing, so the layout
    // must contain both action-bar views and the scroll view.
    view = Utils.findRequiredView(source, R.id.action_bar_broker_name, "field 'uiBrokerName' and method 'showDialogChooseAccount'");
    target.uiBrokerName = Utils.castView(view, R.id.action_bar_broker_name, "field 'uiBrokerName'", TextView.class);
    // Kept so unbind can remove the listener; the back view has no field in the activity, only a
    // click handler.
    brokerNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialogChooseAccount();
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.simulation_order_scroll_view, "field 'scrollView'", PullToRefreshScrollView.class);
    view = Utils.findRequiredView(source, R.id.action_bar_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulationOrderActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uiBrokerName = null;
    target.scrollView = null;

    brokerNameView.setOnClickListener(null);
    brokerNameView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
