/*
 * Wires the five view fields of EvaRankDetailView.LandscapeViewHolder to child views of a row
 * layout by looking each one up by resource id and casting it to the field's type, and clears
 * those fields again on unbind.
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
import com.sollenex.android.common.widget.DINTextView;

public class EvaRankDetailView$LandscapeViewHolder_ViewBinding implements Unbinder {
  private EvaRankDetailView.LandscapeViewHolder target;

  @UiThread
  public EvaRankDetailView$LandscapeViewHolder_ViewBinding(EvaRankDetailView.LandscapeViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required: if a view is missing from source, or has the wrong type,
    // ButterKnife throws instead of leaving the field null.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", DINTextView.class);
    target.llYieldContainer = Utils.findRequiredViewAsType(source, R.id.yeild_container, "field 'llYieldContainer'", LinearLayout.class);
    target.tvEvaluate = Utils.findRequiredViewAsType(source, R.id.tv_evaluate, "field 'tvEvaluate'", TextView.class);
    target.ivCoupon = Utils.findRequiredViewAsType(source, R.id.iv_coupon, "field 'ivCoupon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvaRankDetailView.LandscapeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind call fail the null check above.
    this.target = null;

    target.tvName = null;
    target.tvCode = null;
    target.llYieldContainer = null;
    target.tvEvaluate = null;
    target.ivCoupon = null;
  }
}
