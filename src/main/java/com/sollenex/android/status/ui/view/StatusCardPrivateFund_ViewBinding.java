/*
 * Connects each @BindView field of StatusCardPrivateFund to its view by id. unbind nulls those
 * fields again and can run only once.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardPrivateFund_ViewBinding implements Unbinder {
  private StatusCardPrivateFund target;

  @UiThread
  public StatusCardPrivateFund_ViewBinding(StatusCardPrivateFund target, View source) {
    this.target = target;

    target.percentContainer = Utils.findRequiredViewAsType(source, R.id.fund_percent_container, "field 'percentContainer'", ViewGroup.class);
    target.percentTv = Utils.findRequiredViewAsType(source, R.id.fund_percent, "field 'percentTv'", TextView.class);
    target.percentTagTv = Utils.findRequiredViewAsType(source, R.id.fund_percent_tag, "field 'percentTagTv'", TextView.class);
    target.typeTv = Utils.findRequiredViewAsType(source, R.id.fund_type, "field 'typeTv'", TextView.class);
    target.strategyTv = Utils.findRequiredViewAsType(source, R.id.fund_strategy, "field 'strategyTv'", TextView.class);
    target.fundNameTv = Utils.findRequiredViewAsType(source, R.id.fund_name, "field 'fundNameTv'", TextView.class);
    target.userNameTv = Utils.findRequiredViewAsType(source, R.id.fund_user_name, "field 'userNameTv'", TextView.class);
    target.followBtn = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'followBtn'", TextView.class);
    target.followedBtn = Utils.findRequiredViewAsType(source, R.id.followed_btn, "field 'followedBtn'", TextView.class);
    target.followerCountTv = Utils.findRequiredViewAsType(source, R.id.fund_follower_count, "field 'followerCountTv'", TextView.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.qualified_investor_tip, "field 'tipView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardPrivateFund target = this.target;
    // A second unbind throws, because target was already set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the bound view fields are cleared. The fund, card and listeners in the target are left
    // as they are.
    target.percentContainer = null;
    target.percentTv = null;
    target.percentTagTv = null;
    target.typeTv = null;
    target.strategyTv = null;
    target.fundNameTv = null;
    target.userNameTv = null;
    target.followBtn = null;
    target.followedBtn = null;
    target.followerCountTv = null;
    target.tipView = null;
  }
}
