/*
 * Attaches the title, description and author image views of a StatusCardOriginalColumn, each found
 * by id in the source view, required and type-checked, so that bindCard can write to them. unbind
 * nulls them and releases the target.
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

public class StatusCardOriginalColumn_ViewBinding implements Unbinder {
  private StatusCardOriginalColumn target;

  @UiThread
  public StatusCardOriginalColumn_ViewBinding(StatusCardOriginalColumn target, View source) {
    this.target = target;

    target.originalColumnTitle = Utils.findRequiredViewAsType(source, R.id.original_column_title, "field 'originalColumnTitle'", TextView.class);
    target.originalColumnDescription = Utils.findRequiredViewAsType(source, R.id.original_column_description, "field 'originalColumnDescription'", TextView.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.original_author_profile, "field 'profileImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and cleared first, so a second unbind call throws rather
    // than touching the fields again.
    StatusCardOriginalColumn target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.originalColumnTitle = null;
    target.originalColumnDescription = null;
    target.profileImage = null;
  }
}
