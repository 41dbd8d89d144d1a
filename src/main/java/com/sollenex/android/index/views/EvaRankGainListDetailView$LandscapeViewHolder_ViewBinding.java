/*
 * Copies five row views, found by id in an inflated row, into a landscape row holder's fields, and
 * clears those fields again on unbind. Each lookup throws if the view is missing or has another
 * type. The text argument names the field in that error.
 */
package com.sollenex.android.index.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class EvaRankGainListDetailView$LandscapeViewHolder_ViewBinding implements Unbinder {
  /**
   * Stays set until unbind; null afterwards marks this binding as already cleared.
   */
  private EvaRankGainListDetailView.LandscapeViewHolder target;

  @UiThread
  public EvaRankGainListDetailView$LandscapeViewHolder_ViewBinding(EvaRankGainListDetailView.LandscapeViewHolder target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.llYieldContainer = Utils.findRequiredViewAsType(source, R.id.yeild_container, "field 'llYieldContainer'", LinearLayout.class);
    target.tvEvaluate = Utils.findRequiredViewAsType(source, R.id.tv_evaluate, "field 'tvEvaluate'", TextView.class);
    target.ivCoupon = Utils.findRequiredViewAsType(source, R.id.iv_coupon, "field 'ivCoupon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvaRankGainListDetailView.LandscapeViewHolder target = this.target;
    // The first unbind nulls target, so a second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvCode = null;
    target.llYieldContainer = null;
    target.tvEvaluate = null;
    target.ivCoupon = null;
  }
}
