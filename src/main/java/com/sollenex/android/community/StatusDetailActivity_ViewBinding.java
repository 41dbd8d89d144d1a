/*
 * Binds the bottom menu view of a StatusDetailActivity from the given source view when
 * constructed, and clears that reference again on unbind.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.community.widget.StatusDetailBottomMenu;

public class StatusDetailActivity_ViewBinding implements Unbinder {
  private StatusDetailActivity target;

  @UiThread
  public StatusDetailActivity_ViewBinding(StatusDetailActivity target, View source) {
    this.target = target;

    // ButterKnife throws if the layout has no view with this id or if that view is not a
    // StatusDetailBottomMenu; the quoted field name goes into the error message.
    target.bottomMenu = Utils.findRequiredViewAsType(source, R.id.status_detail_bottom_menu, "field 'bottomMenu'", StatusDetailBottomMenu.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusDetailActivity target = this.target;
    // Unbinding twice throws, because the target is cleared after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomMenu = null;
  }
}
