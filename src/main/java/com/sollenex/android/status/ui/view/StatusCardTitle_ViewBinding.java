/*
 * Binds StatusCardTitle's title text and close icon by id, throwing if either is missing or of the
 * wrong type, and sets both to null on unbind.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardTitle_ViewBinding implements Unbinder {
  private StatusCardTitle target;

  @UiThread
  public StatusCardTitle_ViewBinding(StatusCardTitle target, View source) {
    this.target = target;

    target.recommendTitle = Utils.findRequiredViewAsType(source, R.id.recommend_title, "field 'recommendTitle'", TextView.class);
    target.recommendClose = Utils.findRequiredViewAsType(source, R.id.recommend_close, "field 'recommendClose'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardTitle target = this.target;
    // Only one unbind is allowed; a second call throws here instead of clearing fields of a target
    // that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recommendTitle = null;
    target.recommendClose = null;
  }
}
