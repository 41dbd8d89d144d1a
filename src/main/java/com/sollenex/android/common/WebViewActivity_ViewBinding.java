/*
 * Binds WebViewActivity's title-bar views, tip view and bottom menu to its fields by view id. Each
 * lookup is required and fails with the field's name if the view is missing or of the wrong type,
 * and unbind sets the same fields back to null.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.community.widget.StatusDetailBottomMenu;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    target.backView = Utils.findRequiredView(source, R.id.action_back, "field 'backView'");
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.action_title, "field 'titleTextView'", TextView.class);
    target.modeImageView = Utils.findRequiredViewAsType(source, R.id.action_mode, "field 'modeImageView'", ImageView.class);
    target.moreImageView = Utils.findRequiredViewAsType(source, R.id.action_more, "field 'moreImageView'", ImageView.class);
    target.tipView = Utils.findRequiredView(source, R.id.tips_wrapper, "field 'tipView'");
    target.bottomMenu = Utils.findRequiredViewAsType(source, R.id.bottom_menu, "field 'bottomMenu'", StatusDetailBottomMenu.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    // Target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backView = null;
    target.titleTextView = null;
    target.modeImageView = null;
    target.moreImageView = null;
    target.tipView = null;
    target.bottomMenu = null;
  }
}
