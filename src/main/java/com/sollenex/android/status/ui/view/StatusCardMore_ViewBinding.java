/*
 * Connects a StatusCardMore to its two child views. The constructor looks up the container and its
 * text view by id in the given source view, and each must exist with the expected type. unbind
 * clears both fields again.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardMore_ViewBinding implements Unbinder {
  private StatusCardMore target;

  @UiThread
  public StatusCardMore_ViewBinding(StatusCardMore target, View source) {
    this.target = target;

    target.statusMore = Utils.findRequiredViewAsType(source, R.id.status_more, "field 'statusMore'", RelativeLayout.class);
    target.statusMoreText = Utils.findRequiredViewAsType(source, R.id.status_more_text, "field 'statusMoreText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and nulled first, so a second unbind call throws.
    StatusCardMore target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusMore = null;
    target.statusMoreText = null;
  }
}
