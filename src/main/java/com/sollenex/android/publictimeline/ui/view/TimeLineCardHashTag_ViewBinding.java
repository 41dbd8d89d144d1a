/*
 * Fills the view's hashTagTitle field from a source view and clears it again on unbind; one
 * instance serves one target and can be unbound once.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class TimeLineCardHashTag_ViewBinding implements Unbinder {
  private TimeLineCardHashTag target;

  @UiThread
  public TimeLineCardHashTag_ViewBinding(TimeLineCardHashTag target, View source) {
    this.target = target;

    // Throws if the source has no view with this id or that view is not a TextView.
    target.hashTagTitle = Utils.findRequiredViewAsType(source, R.id.hash_tag_title, "field 'hashTagTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeLineCardHashTag target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hashTagTitle = null;
  }
}
