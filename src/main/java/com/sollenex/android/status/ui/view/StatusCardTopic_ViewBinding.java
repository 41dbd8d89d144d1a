/*
 * Binds StatusCardTopic's hashtag title by id, throwing if it is absent or not a TextView, and
 * sets it to null on unbind.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardTopic_ViewBinding implements Unbinder {
  private StatusCardTopic target;

  @UiThread
  public StatusCardTopic_ViewBinding(StatusCardTopic target, View source) {
    this.target = target;

    target.hashTagTitle = Utils.findRequiredViewAsType(source, R.id.hash_tag_title, "field 'hashTagTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardTopic target = this.target;
    // Only one unbind is allowed; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hashTagTitle = null;
  }
}
