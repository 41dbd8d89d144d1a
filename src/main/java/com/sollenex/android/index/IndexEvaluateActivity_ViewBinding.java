/*
 * Looks up the fourteen views that IndexEvaluateActivity uses inside a given source view and
 * stores each in the matching activity field, and clears them all again on unbind. The constructor
 * runs on the UI thread once the layout exists. unbind() may run only once, because it nulls the
 * held target first and a second call then throws. Each lookup goes through Butter Knife's
 * required-view helpers, so a missing id fails at bind time instead of leaving a null field.
 */
package com.sollenex.android.index;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;

public class IndexEvaluateActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind(); unbind() treats a null value as proof
   * that the bindings were already cleared.
   */
  private IndexEvaluateActivity target;

  @UiThread
  public IndexEvaluateActivity_ViewBinding(IndexEvaluateActivity target, View source) {
    this.target = target;

    target.llBottomDescContainer = Utils.findRequiredViewAsType(source, R.id.ll_bottom_desc, "field 'llBottomDescContainer'", LinearLayout.class);
    target.llExpandContainer = Utils.findRequiredViewAsType(source, R.id.ll_tip_expand_container, "field 'llExpandContainer'", LinearLayout.class);
    target.llEvaLow = Utils.findRequiredViewAsType(source, R.id.ll_eva_low, "field 'llEvaLow'", LinearLayout.class);
    target.llEvaMid = Utils.findRequiredViewAsType(source, R.id.ll_eva_mid, "field 'llEvaMid'", LinearLayout.class);
    target.llEvaHigh = Utils.findRequiredViewAsType(source, R.id.ll_eva_high, "field 'llEvaHigh'", LinearLayout.class);
    target.pagerIndex = Utils.findRequiredViewAsType(source, R.id.index_pager, "field 'pagerIndex'", ViewPager.class);
    target.mTabPageIndicator = Utils.findRequiredViewAsType(source, R.id.index_tab, "field 'mTabPageIndicator'", TabPageIndicator.class);
    target.ivExpand = Utils.findRequiredViewAsType(source, R.id.iv_expand, "field 'ivExpand'", ImageView.class);
    // These two views are stored as plain View with no type check, so any widget class under those
    // ids is accepted.
    target.flDescBg = Utils.findRequiredView(source, R.id.bottom_desc_bg_view, "field 'flDescBg'");
    target.shadowView = Utils.findRequiredView(source, R.id.tips_shadow_view, "field 'shadowView'");
    target.actionBack = Utils.findRequiredViewAsType(source, R.id.action_back, "field 'actionBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDescTitle = Utils.findRequiredViewAsType(source, R.id.tv_desc_title, "field 'tvDescTitle'", TextView.class);
    target.ivDescChart = Utils.findRequiredViewAsType(source, R.id.iv_desc_chart, "field 'ivDescChart'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is nulled before its views are cleared, so a repeated call sees null here and
    // throws rather than clearing twice.
    IndexEvaluateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBottomDescContainer = null;
    target.llExpandContainer = null;
    target.llEvaLow = null;
    target.llEvaMid = null;
    target.llEvaHigh = null;
    target.pagerIndex = null;
    target.mTabPageIndicator = null;
    target.ivExpand = null;
    target.flDescBg = null;
    target.shadowView = null;
    target.actionBack = null;
    target.tvTitle = null;
    target.tvDescTitle = null;
    target.ivDescChart = null;
  }
}
