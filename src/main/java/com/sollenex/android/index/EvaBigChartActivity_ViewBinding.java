/*
 * Fills the activity's view fields from an inflated layout and later clears them again, using the
 * ButterKnife library's Unbinder contract. The constructor looks up each view by resource id
 * inside the given root view and assigns it straight into the activity's fields. unbind() reverses
 * that by setting the same fields to null. The stored activity reference doubles as a state flag:
 * it is non-null between construction and the first unbind() and null afterwards, so unbind() can
 * run only once per binding.
 */
package com.sollenex.android.index;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.common.widget.DINTextView;

public class EvaBigChartActivity_ViewBinding implements Unbinder {
  /**
   * Target whose fields are written; set in the constructor and cleared by unbind(), which treats
   * null as "already unbound".
   */
  private EvaBigChartActivity activity;

  /**
   * Each lookup searches the hierarchy under view for the id and casts to the given class; a
   * missing id or a view of another class throws with the quoted field description, so a layout
   * mismatch fails here instead of as a later null or cast error.
   */
  @UiThread
  public EvaBigChartActivity_ViewBinding(EvaBigChartActivity activity, View view) {
    this.activity = activity;
    activity.fdName = Utils.findRequiredViewAsType(view, R.id.fd_name, "field 'fdName'", AutoResizeTextView.class);
    activity.tvPe = Utils.findRequiredViewAsType(view, R.id.tv_pe, "field 'tvPe'", DINTextView.class);
    activity.tvType = Utils.findRequiredViewAsType(view, R.id.tv_type, "field 'tvType'", DINTextView.class);
    activity.fdCode = Utils.findRequiredViewAsType(view, R.id.fd_code, "field 'fdCode'", DINTextView.class);
    activity.fdTime = Utils.findRequiredViewAsType(view, R.id.fd_time, "field 'fdTime'", DINTextView.class);
    activity.close = Utils.findRequiredViewAsType(view, R.id.close, "field 'close'", ImageView.class);
    activity.tvDanger = Utils.findRequiredViewAsType(view, R.id.tv_danger, "field 'tvDanger'", DINTextView.class);
    activity.tvMid = Utils.findRequiredViewAsType(view, R.id.tv_mid, "field 'tvMid'", DINTextView.class);
    // The field name and the resource id differ in spelling; both must stay exactly as declared in
    // the activity and the layout.
    activity.tvChance = Utils.findRequiredViewAsType(view, R.id.tv_changce, "field 'tvChance'", DINTextView.class);
    activity.labelContainer = Utils.findRequiredViewAsType(view, R.id.label_container, "field 'labelContainer'", LinearLayout.class);
    activity.fdChart = Utils.findRequiredViewAsType(view, R.id.fd_chart, "field 'fdChart'", FrameLayout.class);
    activity.tvThr = Utils.findRequiredViewAsType(view, R.id.tv_thr, "field 'tvThr'", TextView.class);
    activity.tvFive = Utils.findRequiredViewAsType(view, R.id.tv_five, "field 'tvFive'", TextView.class);
    activity.tvTen = Utils.findRequiredViewAsType(view, R.id.tv_ten, "field 'tvTen'", TextView.class);
    activity.tvTouchValueName = Utils.findRequiredViewAsType(view, R.id.tv_touch_value_name, "field 'tvTouchValueName'", TextView.class);
    activity.cycleContainer = Utils.findRequiredViewAsType(view, R.id.cycle_container, "field 'cycleContainer'", LinearLayout.class);
    activity.tvY = Utils.findRequiredViewAsType(view, R.id.tv_y, "field 'tvY'", DINTextView.class);
    activity.tvX = Utils.findRequiredViewAsType(view, R.id.tv_x, "field 'tvX'", DINTextView.class);
    activity.touchContainer = Utils.findRequiredViewAsType(view, R.id.touch_container, "field 'touchContainer'", LinearLayout.class);
    activity.loadMoreProgress = Utils.findRequiredViewAsType(view, R.id.load_more_progress, "field 'loadMoreProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvaBigChartActivity activity = this.activity;
    // A second unbind() call lands here and throws instead of silently doing nothing.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields so the binding itself no longer holds the activity.
    this.activity = null;

    // Every field assigned in the constructor is nulled here, so the activity stops holding views
    // from the old hierarchy; a view added to the constructor needs a matching line in this list.
    activity.fdName = null;
    activity.tvPe = null;
    activity.tvType = null;
    activity.fdCode = null;
    activity.fdTime = null;
    activity.close = null;
    activity.tvDanger = null;
    activity.tvMid = null;
    activity.tvChance = null;
    activity.labelContainer = null;
    activity.fdChart = null;
    activity.tvThr = null;
    activity.tvFive = null;
    activity.tvTen = null;
    activity.tvTouchValueName = null;
    activity.cycleContainer = null;
    activity.tvY = null;
    activity.tvX = null;
    activity.touchContainer = null;
    activity.loadMoreProgress = null;
  }
}
