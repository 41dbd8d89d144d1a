/*
 * Looks up the tab indicator and the swipe-switchable pager of UserFollowingActivity in the source
 * hierarchy and assigns them to the target. Both lookups are required, so a missing id fails here
 * and not later. unbind clears both fields and may run only once.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;

public class UserFollowingActivity_ViewBinding implements Unbinder {
  private UserFollowingActivity target;

  @UiThread
  public UserFollowingActivity_ViewBinding(UserFollowingActivity target, View source) {
    this.target = target;

    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", SwitchSwipeEnableViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // this.target is cleared first, so a repeated unbind throws.
    UserFollowingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicator = null;
    target.pager = null;
  }
}
