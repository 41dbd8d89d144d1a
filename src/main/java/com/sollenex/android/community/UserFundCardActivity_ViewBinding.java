/*
 * Looks up the required root LinearLayout that holds UserFundCardActivity's cards and assigns it
 * to the target's rootView. unbind nulls that field and may run only once.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class UserFundCardActivity_ViewBinding implements Unbinder {
  private UserFundCardActivity target;

  @UiThread
  public UserFundCardActivity_ViewBinding(UserFundCardActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared before its field, so a second unbind throws IllegalStateException.
    UserFundCardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
  }
}
