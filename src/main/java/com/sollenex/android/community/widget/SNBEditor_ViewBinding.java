/*
 * Looks up the editor's scroll view, draggable image grid, rich status text field and drag-tip
 * views inside an inflated view tree, and stores them on an SNBEditor. unbind releases them again.
 * Binding must finish before the editor touches these fields, and after unbind all five are null.
 */
package com.sollenex.android.community.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.DragGridView;
import com.sollenex.android.common.widget.SNBScrollView;

public class SNBEditor_ViewBinding implements Unbinder {
  private SNBEditor target;

  @UiThread
  public SNBEditor_ViewBinding(SNBEditor target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", SNBScrollView.class);
    target.imageGridView = Utils.findRequiredViewAsType(source, R.id.upload_images, "field 'imageGridView'", DragGridView.class);
    target.statusEditText = Utils.findRequiredViewAsType(source, R.id.status_edit, "field 'statusEditText'", SNBRichEditText.class);
    target.dragTipView = Utils.findRequiredViewAsType(source, R.id.drag_tip, "field 'dragTipView'", RelativeLayout.class);
    // dragTipCloseView is fetched as a plain View without a type check, unlike the four fields
    // above.
    target.dragTipCloseView = Utils.findRequiredView(source, R.id.drag_tip_close, "field 'dragTipCloseView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SNBEditor target = this.target;
    // A repeated unbind throws here, because the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.imageGridView = null;
    target.statusEditText = null;
    target.dragTipView = null;
    target.dragTipCloseView = null;
  }
}
