/*
 * Butter Knife binding for TodayHotsHolder: the constructor looks up the recycler view, divider
 * and view in the inflated source and stores them on the holder, and unbind clears them again.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class TodayHotsHolder_ViewBinding implements Unbinder {
  private TodayHotsHolder target;

  @UiThread
  public TodayHotsHolder_ViewBinding(TodayHotsHolder target, View source) {
    this.target = target;

    // findRequiredView throws when the layout lacks one of these ids, so a layout change fails at
    // bind time.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TodayHotsHolder target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.divider = null;
    target.view = null;
  }
}
