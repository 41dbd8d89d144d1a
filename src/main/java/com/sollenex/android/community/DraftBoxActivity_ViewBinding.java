/*
 * Wires the draft box screen's list, empty-state layout, edit and manage labels and back control
 * onto a DraftBoxActivity in the constructor. unbind releases all five fields. Because target is
 * cleared first, calling unbind twice throws instead of silently passing.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class DraftBoxActivity_ViewBinding implements Unbinder {
  private DraftBoxActivity target;

  @UiThread
  public DraftBoxActivity_ViewBinding(DraftBoxActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing any of these ids fails at bind time rather than
    // leaving a null field.
    target.listView = Utils.findRequiredViewAsType(source, R.id.draft_listview, "field 'listView'", ListView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.ll_empty_layout, "field 'emptyLayout'", LinearLayout.class);
    target.cancelEdit = Utils.findRequiredViewAsType(source, R.id.cancel_edit, "field 'cancelEdit'", TextView.class);
    target.actionManage = Utils.findRequiredViewAsType(source, R.id.action_manage, "field 'actionManage'", TextView.class);
    // actionBack is bound as a plain View with no type check, so any view type under that id is
    // accepted.
    target.actionBack = Utils.findRequiredView(source, R.id.action_back, "field 'actionBack'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DraftBoxActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields marks the binding as used even if a later step
    // fails.
    this.target = null;

    target.listView = null;
    target.emptyLayout = null;
    target.cancelEdit = null;
    target.actionManage = null;
    target.actionBack = null;
  }
}
