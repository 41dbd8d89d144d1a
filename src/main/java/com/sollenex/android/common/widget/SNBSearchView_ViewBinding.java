/*
 * Binds SNBSearchView's four view fields to children of a source view by id and clears them on
 * unbind. ButterKnife.bind(this) in SNBSearchView reaches this class by its name.
 */
package com.sollenex.android.common.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SNBSearchView_ViewBinding implements Unbinder {
  private SNBSearchView target;

  @UiThread
  public SNBSearchView_ViewBinding(SNBSearchView target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has another type, so
    // the layout must contain all four.
    target.inputTextView = Utils.findRequiredViewAsType(source, R.id.input_text, "field 'inputTextView'", EditText.class);
    target.clearTextView = Utils.findRequiredViewAsType(source, R.id.clear_text, "field 'clearTextView'", ImageView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", ImageView.class);
    target.closeView = Utils.findRequiredViewAsType(source, R.id.action_close, "field 'closeView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SNBSearchView target = this.target;
    // A second unbind throws; target is nulled first so this binding never reaches the view again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputTextView = null;
    target.clearTextView = null;
    target.loadingView = null;
    target.closeView = null;
  }
}
