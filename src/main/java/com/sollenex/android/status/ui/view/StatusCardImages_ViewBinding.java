/*
 * Fills the view fields of StatusCardImages from a view hierarchy and clears them again. The
 * constructor looks up each id in source, and Utils.findRequiredViewAsType fails if a view is
 * missing or has the wrong type. ButterKnife.bind(this) in the StatusCardImages constructor
 * reaches this class, so every field is set before initDisplayOptions and any bindStatus call.
 * unbind nulls the same fields, after which any StatusCardImages method that touches them would
 * fail.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.NoScrollNoTouchGridView;

public class StatusCardImages_ViewBinding implements Unbinder {
  /**
   * Holds the view whose fields were filled; null means unbind has already run.
   */
  private StatusCardImages target;

  @UiThread
  public StatusCardImages_ViewBinding(StatusCardImages target, View source) {
    this.target = target;

    target.statusSingleImageLayout = Utils.findRequiredViewAsType(source, R.id.status_single_image_layout, "field 'statusSingleImageLayout'", FrameLayout.class);
    target.statusSingleImage = Utils.findRequiredViewAsType(source, R.id.status_single_image, "field 'statusSingleImage'", ImageView.class);
    target.statusSingleImageGif = Utils.findRequiredViewAsType(source, R.id.status_single_image_gif, "field 'statusSingleImageGif'", ImageView.class);
    target.statusImageLayout1 = Utils.findRequiredViewAsType(source, R.id.status_image_layout_1, "field 'statusImageLayout1'", FrameLayout.class);
    target.statusImage1 = Utils.findRequiredViewAsType(source, R.id.status_image_1, "field 'statusImage1'", ImageView.class);
    target.statusImageGif1 = Utils.findRequiredViewAsType(source, R.id.status_image_gif_1, "field 'statusImageGif1'", ImageView.class);
    target.statusImageLayout2 = Utils.findRequiredViewAsType(source, R.id.status_image_layout_2, "field 'statusImageLayout2'", FrameLayout.class);
    target.statusImage2 = Utils.findRequiredViewAsType(source, R.id.status_image_2, "field 'statusImage2'", ImageView.class);
    target.statusImageGif2 = Utils.findRequiredViewAsType(source, R.id.status_image_gif_2, "field 'statusImageGif2'", ImageView.class);
    target.statusImageLayout3 = Utils.findRequiredViewAsType(source, R.id.status_image_layout_3, "field 'statusImageLayout3'", FrameLayout.class);
    target.statusImage3 = Utils.findRequiredViewAsType(source, R.id.status_image_3, "field 'statusImage3'", ImageView.class);
    target.statusImageGif3 = Utils.findRequiredViewAsType(source, R.id.status_image_gif_3, "field 'statusImageGif3'", ImageView.class);
    target.gvImages = Utils.findRequiredViewAsType(source, R.id.gv_images, "field 'gvImages'", NoScrollNoTouchGridView.class);
    // Looked up without a cast, matching the plain View type of viewPlaceholder.
    target.viewPlaceholder = Utils.findRequiredView(source, R.id.view_placeholder, "field 'viewPlaceholder'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardImages target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusSingleImageLayout = null;
    target.statusSingleImage = null;
    target.statusSingleImageGif = null;
    target.statusImageLayout1 = null;
    target.statusImage1 = null;
    target.statusImageGif1 = null;
    target.statusImageLayout2 = null;
    target.statusImage2 = null;
    target.statusImageGif2 = null;
    target.statusImageLayout3 = null;
    target.statusImage3 = null;
    target.statusImageGif3 = null;
    target.gvImages = null;
    target.viewPlaceholder = null;
  }
}
