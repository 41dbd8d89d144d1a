/*
 * Binds views from the inflated layout into the fields of a detail activity, and later releases
 * them, following ButterKnife's Unbinder contract. The constructor resolves each resource id under
 * the supplied root view and writes the result directly into the activity. The two shadow and
 * cover views are bound as plain View without a type check, and every other view is cast to its
 * declared widget class. unbind() nulls the same set of fields. The stored activity reference
 * marks whether the binding is still active and blocks a second release.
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
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.common.widget.SNBScrollView;
import com.sollenex.android.index.views.WrapContentListView;

public class EvaRankItemDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only while the binding is active; unbind() reads it to detect a repeated call, then
   * clears it.
   */
  private EvaRankItemDetailActivity activity;

  /**
   * Lookups run against the given root view and must happen on the UI thread; each one throws with
   * the quoted field description if the id is absent or the view is not of the requested class.
   * The whole binding then fails before the activity can use any field.
   */
  @UiThread
  public EvaRankItemDetailActivity_ViewBinding(EvaRankItemDetailActivity activity, View view) {
    this.activity = activity;
    activity.tvLastpe = Utils.findRequiredViewAsType(view, R.id.tv_lastpe, "field 'tvLastpe'", TextView.class);
    activity.tvCreateTime = Utils.findRequiredViewAsType(view, R.id.tv_create_time, "field 'tvCreateTime'", TextView.class);
    activity.tvPe = Utils.findRequiredViewAsType(view, R.id.tv_pe, "field 'tvPe'", DINTextView.class);
    activity.tvType = Utils.findRequiredViewAsType(view, R.id.tv_type, "field 'tvType'", DINTextView.class);
    activity.tvPePercent = Utils.findRequiredViewAsType(view, R.id.tv_pe_percent, "field 'tvPePercent'", DINTextView.class);
    activity.tvPb = Utils.findRequiredViewAsType(view, R.id.tv_pb, "field 'tvPb'", DINTextView.class);
    activity.tvPbPercent = Utils.findRequiredViewAsType(view, R.id.tv_pb_percent, "field 'tvPbPercent'", DINTextView.class);
    activity.tvRate = Utils.findRequiredViewAsType(view, R.id.tv_rate, "field 'tvRate'", DINTextView.class);
    activity.tvRoe = Utils.findRequiredViewAsType(view, R.id.tv_roe, "field 'tvRoe'", DINTextView.class);
    activity.tvName = Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'tvName'", TextView.class);
    activity.tvCurrent = Utils.findRequiredViewAsType(view, R.id.tv_current, "field 'tvCurrent'", TextView.class);
    activity.tvScope = Utils.findRequiredViewAsType(view, R.id.tv_scope, "field 'tvScope'", TextView.class);
    activity.tvScopePercent = Utils.findRequiredViewAsType(view, R.id.tv_scope_percent, "field 'tvScopePercent'", TextView.class);
    activity.llToIndex = Utils.findRequiredViewAsType(view, R.id.ll_to_index, "field 'llToIndex'", LinearLayout.class);
    // The container is bound only as a FrameLayout here; placing anything inside it is left to the
    // activity.
    activity.smallChartFragmentContainer = Utils.findRequiredViewAsType(view, R.id.small_chart_fragment_container, "field 'smallChartFragmentContainer'", FrameLayout.class);
    activity.rvRelateFund = Utils.findRequiredViewAsType(view, R.id.rv_relate_fund, "field 'rvRelateFund'", WrapContentListView.class);
    activity.llContainer = Utils.findRequiredViewAsType(view, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
    activity.svContainer = Utils.findRequiredViewAsType(view, R.id.sv_container, "field 'svContainer'", SNBScrollView.class);
    // findRequiredView skips the type check, so the field receives whatever View has this id; only
    // its presence is enforced.
    activity.vCover = Utils.findRequiredView(view, R.id.v_cover, "field 'vCover'");
    activity.loadMoreProgress = Utils.findRequiredViewAsType(view, R.id.load_more_progress, "field 'loadMoreProgress'", ProgressBar.class);
    // Same untyped lookup as the cover view: any View subclass with this id is accepted.
    activity.tipsShadowView = Utils.findRequiredView(view, R.id.tips_shadow_view, "field 'tipsShadowView'");
    activity.llEvaLow = Utils.findRequiredViewAsType(view, R.id.ll_eva_low, "field 'llEvaLow'", LinearLayout.class);
    activity.llEvaMid = Utils.findRequiredViewAsType(view, R.id.ll_eva_mid, "field 'llEvaMid'", LinearLayout.class);
    activity.llEvaHigh = Utils.findRequiredViewAsType(view, R.id.ll_eva_high, "field 'llEvaHigh'", LinearLayout.class);
    activity.ivExpand = Utils.findRequiredViewAsType(view, R.id.iv_expand, "field 'ivExpand'", ImageView.class);
    activity.llTipExpandContainer = Utils.findRequiredViewAsType(view, R.id.ll_tip_expand_container, "field 'llTipExpandContainer'", LinearLayout.class);
    activity.tvDescTitle = Utils.findRequiredViewAsType(view, R.id.tv_desc_title, "field 'tvDescTitle'", TextView.class);
    activity.ivDescChart = Utils.findRequiredViewAsType(view, R.id.iv_desc_chart, "field 'ivDescChart'", ImageView.class);
    activity.llBottomDesc = Utils.findRequiredViewAsType(view, R.id.ll_bottom_desc, "field 'llBottomDesc'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvaRankItemDetailActivity activity = this.activity;
    // Guards against double release: once the reference below is nulled, any further call throws
    // IllegalStateException.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Dropping the reference first means a later call hits the guard even if clearing the fields
    // were interrupted.
    this.activity = null;

    // Mirrors the constructor field by field; any view added there needs a null assignment here,
    // or the activity keeps holding that view after unbinding.
    activity.tvLastpe = null;
    activity.tvCreateTime = null;
    activity.tvPe = null;
    activity.tvType = null;
    activity.tvPePercent = null;
    activity.tvPb = null;
    activity.tvPbPercent = null;
    activity.tvRate = null;
    activity.tvRoe = null;
    activity.tvName = null;
    activity.tvCurrent = null;
    activity.tvScope = null;
    activity.tvScopePercent = null;
    activity.llToIndex = null;
    activity.smallChartFragmentContainer = null;
    activity.rvRelateFund = null;
    activity.llContainer = null;
    activity.svContainer = null;
    activity.vCover = null;
    activity.loadMoreProgress = null;
    activity.tipsShadowView = null;
    activity.llEvaLow = null;
    activity.llEvaMid = null;
    activity.llEvaHigh = null;
    activity.ivExpand = null;
    activity.llTipExpandContainer = null;
    activity.tvDescTitle = null;
    activity.ivDescChart = null;
    activity.llBottomDesc = null;
  }
}
