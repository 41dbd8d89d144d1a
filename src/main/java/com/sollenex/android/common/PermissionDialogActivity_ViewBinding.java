/*
 * Assigns PermissionDialogActivity's seven view fields from the views under a given root, looked
 * up by ID, and sets them back to null on unbind. The constructor fills every field up front, so
 * the activity can use them straight after binding. The binding holds its target until unbind,
 * which can run only once.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class PermissionDialogActivity_ViewBinding implements Unbinder {
  private PermissionDialogActivity target;

  @UiThread
  public PermissionDialogActivity_ViewBinding(PermissionDialogActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is absent or the view has another type; the quoted
    // field description goes into that exception's message.
    target.openPermissionTip = Utils.findRequiredViewAsType(source, R.id.open_permission_tip, "field 'openPermissionTip'", TextView.class);
    target.permissionList = Utils.findRequiredViewAsType(source, R.id.permission_list, "field 'permissionList'", LinearLayout.class);
    target.phonePermission = Utils.findRequiredViewAsType(source, R.id.phone_permission, "field 'phonePermission'", RelativeLayout.class);
    target.storagePermission = Utils.findRequiredViewAsType(source, R.id.storage_permission, "field 'storagePermission'", RelativeLayout.class);
    target.openPermissionImage = Utils.findRequiredViewAsType(source, R.id.open_permission_image, "field 'openPermissionImage'", ImageView.class);
    target.openView = Utils.findRequiredViewAsType(source, R.id.open, "field 'openView'", TextView.class);
    target.cancelView = Utils.findRequiredViewAsType(source, R.id.image_cancel, "field 'cancelView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionDialogActivity target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.openPermissionTip = null;
    target.permissionList = null;
    target.phonePermission = null;
    target.storagePermission = null;
    target.openPermissionImage = null;
    target.openView = null;
    target.cancelView = null;
  }
}
