/*
 * Binds the fragment's accountListView field to the R.id.account_list view under the given root
 * and clears it again on unbind. Because the first unbind nulls `target`, a second call throws
 * IllegalStateException.
 */
package com.sollenex.android.trade.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SimulateAccountManagerFragment_ViewBinding implements Unbinder {
  private SimulateAccountManagerFragment target;

  @UiThread
  public SimulateAccountManagerFragment_ViewBinding(SimulateAccountManagerFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not a LinearLayout.
    target.accountListView = Utils.findRequiredViewAsType(source, R.id.account_list, "field 'accountListView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulateAccountManagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountListView = null;
  }
}
