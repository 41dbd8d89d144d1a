/*
 * Assigns RefreshHolder's text and container fields from the inflated row when ButterKnife.bind
 * runs in its constructor, and nulls both on unbind. A missing view or one of another type makes
 * the lookup throw.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class RefreshHolder_ViewBinding implements Unbinder {
  private RefreshHolder target;

  @UiThread
  public RefreshHolder_ViewBinding(RefreshHolder target, View source) {
    this.target = target;

    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh_id, "field 'refresh'", TextView.class);
    target.refreshContainer = Utils.findRequiredViewAsType(source, R.id.refresh_container, "field 'refreshContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RefreshHolder target = this.target;
    // target is nulled after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refresh = null;
    target.refreshContainer = null;
  }
}
