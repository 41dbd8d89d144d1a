/*
 * Copies the six views a row of the enhanced-index list needs from an inflated row layout into a
 * LandscapeViewHolder's fields, looking each up by id and type. unbind nulls those fields again so
 * the holder drops its view references.
 */
package com.sollenex.android.index.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class IndexEnhancePortraitDetailView$LandscapeViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields get filled. unbind sets this to null, which marks the bindings as cleared.
   */
  private IndexEnhancePortraitDetailView.LandscapeViewHolder target;

  /**
   * Each findRequiredViewAsType call fails if source lacks the id or the view has another type.
   * The quoted field name is used in that error message.
   */
  @UiThread public IndexEnhancePortraitDetailView$LandscapeViewHolder_ViewBinding(
      IndexEnhancePortraitDetailView.LandscapeViewHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_fd_name, "field 'tvName'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_fd_code, "field 'tvCode'", TextView.class);
    target.tvEvaluate = Utils.findRequiredViewAsType(source, R.id.tv_evaluate, "field 'tvEvaluate'", TextView.class);
    target.tvYield0 = Utils.findRequiredViewAsType(source, R.id.tv_yield_0, "field 'tvYield0'", TextView.class);
    target.tvYield1 = Utils.findRequiredViewAsType(source, R.id.tv_yield_1, "field 'tvYield1'", TextView.class);
    target.ivCoupon = Utils.findRequiredViewAsType(source, R.id.iv_coupon, "field 'ivCoupon'", ImageView.class);
  }

  @Override @CallSuper public void unbind() {
    IndexEnhancePortraitDetailView.LandscapeViewHolder target = this.target;
    // A second unbind finds target null and throws, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvCode = null;
    target.tvEvaluate = null;
    target.tvYield0 = null;
    target.tvYield1 = null;
    target.ivCoupon = null;
  }
}
