/*
 * Binds the fragment's scrollTable and rlEmpty fields to views in the inflated layout, and clears
 * them again on unbind. findRequiredViewAsType fails if either view is missing or has a different
 * type. unbind can run only once: it drops the target first, so a second call throws.
 */
package com.sollenex.android.stock.winnerslist.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;

public class WinnerslistFragment_ViewBinding implements Unbinder {
  private WinnerslistFragment target;

  @UiThread
  public WinnerslistFragment_ViewBinding(WinnerslistFragment target, View source) {
    this.target = target;

    target.scrollTable = Utils.findRequiredViewAsType(source, R.id.scroll_table, "field 'scrollTable'", RefreshableScrollTable.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rlEmpty'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WinnerslistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind hits the check above.
    this.target = null;

    target.scrollTable = null;
    target.rlEmpty = null;
  }
}
