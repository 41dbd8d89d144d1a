/*
 * Fills the four view fields of a StatusCardNews by id from the given source view, and each lookup
 * requires the view to be present and of the declared type. bindStatus can then use these fields
 * directly. unbind nulls all four and drops the target.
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
import com.sollenex.android.common.widget.SnowBallTextView;

public class StatusCardNews_ViewBinding implements Unbinder {
  private StatusCardNews target;

  @UiThread
  public StatusCardNews_ViewBinding(StatusCardNews target, View source) {
    this.target = target;

    target.newsTitleView = Utils.findRequiredViewAsType(source, R.id.newsTitle, "field 'newsTitleView'", TextView.class);
    target.newsContentView = Utils.findRequiredViewAsType(source, R.id.newsContent, "field 'newsContentView'", SnowBallTextView.class);
    target.newsImageView = Utils.findRequiredViewAsType(source, R.id.newsImage, "field 'newsImageView'", ImageView.class);
    target.newsInfoView = Utils.findRequiredViewAsType(source, R.id.newsInfo, "field 'newsInfoView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared before the fields, so a repeated unbind fails with
    // IllegalStateException rather than passing silently.
    StatusCardNews target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newsTitleView = null;
    target.newsContentView = null;
    target.newsImageView = null;
    target.newsInfoView = null;
  }
}
