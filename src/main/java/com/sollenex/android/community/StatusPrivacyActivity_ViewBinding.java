/*
 * Wires a StatusPrivacyActivity to the views under a source view and later detaches it. The
 * constructor stores four required views into the activity's fields. It also gives the close and
 * save views debouncing click listeners that call the activity's close and save methods. Those two
 * clickable views are kept here only so unbind can remove their listeners. unbind clears
 * everything and may be called once, because a second call finds the target already null and
 * throws.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusPrivacyActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which treats null as its already-cleared marker.
   */
  private StatusPrivacyActivity target;

  /**
   * Held only so unbind can detach the listener; the same applies to viewActionSave.
   */
  private View viewActionClose;

  private View viewActionSave;

  @UiThread
  public StatusPrivacyActivity_ViewBinding(final StatusPrivacyActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the quoted field if the id is absent under source, so
    // a layout missing any of these ids stops the binding here.
    target.publicStateView = Utils.findRequiredView(source, R.id.public_state, "field 'publicStateView'");
    target.publicCheckView = Utils.findRequiredView(source, R.id.public_check, "field 'publicCheckView'");
    target.privateStateView = Utils.findRequiredView(source, R.id.private_state, "field 'privateStateView'");
    target.privateCheckView = Utils.findRequiredView(source, R.id.private_check, "field 'privateCheckView'");
    view = Utils.findRequiredView(source, R.id.action_close, "method 'close'");
    viewActionClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_save, "method 'save'");
    viewActionSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusPrivacyActivity target = this.target;
    // Copying to a local and then nulling the field makes a repeated unbind throw instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.publicStateView = null;
    target.publicCheckView = null;
    target.privateStateView = null;
    target.privateCheckView = null;

    viewActionClose.setOnClickListener(null);
    viewActionClose = null;
    viewActionSave.setOnClickListener(null);
    viewActionSave = null;
  }
}
