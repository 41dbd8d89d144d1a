/*
 * Attaches EditUserInfoActivity's title, back, input and tip views and routes clicks on the back
 * and save controls to its back and save methods. The back and save views are also kept here so
 * unbind can remove their listeners after nulling the activity's fields. The constructor must run
 * on the UI thread, and unbind runs once.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class EditUserInfoActivity_ViewBinding implements Unbinder {
  private EditUserInfoActivity target;

  private View backView;

  private View saveView;

  @UiThread
  public EditUserInfoActivity_ViewBinding(EditUserInfoActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.action_title, "field 'titleView'", TextView.class);
    // The back view is both stored on the activity and given a click handler, so one lookup serves
    // both.
    view = Utils.findRequiredView(source, R.id.action_back, "field 'backView' and method 'back'");
    target.backView = view;
    backView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one finishes
    // dispatching, so rapid taps do not call back twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
    target.inputTextView = Utils.findRequiredViewAsType(source, R.id.input_text, "field 'inputTextView'", EditText.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.tip, "field 'tipView'", TextView.class);
    // action_save has no field on the activity; the lookup exists only to attach the save handler.
    view = Utils.findRequiredView(source, R.id.action_save, "method 'save'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.save();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditUserInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.backView = null;
    target.inputTextView = null;
    target.tipView = null;

    // Clearing the listeners drops the anonymous handlers' reference to the activity held by the
    // views.
    backView.setOnClickListener(null);
    backView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
