/*
 * Wires the five child views of one landscape list row into the matching fields of a
 * SmartIndexDetailView.LandscapeViewHolder, and clears those fields again on unbind. The
 * constructor looks up each view by id inside the source view and requires it to exist with the
 * stated type.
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

public class SmartIndexDetailView$LandscapeViewHolder_ViewBinding implements Unbinder {
  private SmartIndexDetailView.LandscapeViewHolder target;

  @UiThread
  public SmartIndexDetailView$LandscapeViewHolder_ViewBinding(SmartIndexDetailView.LandscapeViewHolder target,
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
    SmartIndexDetailView.LandscapeViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding must be unbound at
    // most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvCode = null;
    target.llYieldContainer = null;
    target.tvEvaluate = null;
    target.ivCoupon = null;
  }
}
