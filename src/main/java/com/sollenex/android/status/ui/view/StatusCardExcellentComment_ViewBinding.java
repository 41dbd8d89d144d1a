/*
 * Connects a StatusCardExcellentComment to its comment text view and detaches it again. The lookup
 * throws if the id is missing or the view is not a TextView, and unbind throws if it is called a
 * second time.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardExcellentComment_ViewBinding implements Unbinder {
  private StatusCardExcellentComment target;

  @UiThread
  public StatusCardExcellentComment_ViewBinding(StatusCardExcellentComment target, View source) {
    this.target = target;

    target.commentText = Utils.findRequiredViewAsType(source, R.id.status_comment_text, "field 'commentText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardExcellentComment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commentText = null;
  }
}
