/*
 * Binds nine views from the layout into WinnerslistActivity's fields by id. Each lookup goes
 * through ButterKnife's required-view helper, which fails with an exception when the view is
 * absent or of another type. unbind nulls every bound field and drops the target reference, so the
 * binding can be cleared only once.
 */
package com.sollenex.android.stock.winnerslist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.cube.widget.NonSwipeableViewPager;

public class WinnerslistActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this doubles as the already-cleared check.
   */
  private WinnerslistActivity target;

  @UiThread
  public WinnerslistActivity_ViewBinding(WinnerslistActivity target, View source) {
    this.target = target;

    // The quoted field name is used in the error message when this view is missing.
    target.mTvMarketCount = Utils.findRequiredViewAsType(source, R.id.tv_market_count, "field 'mTvMarketCount'", DINTextView.class);
    target.mIvCalendar = Utils.findRequiredViewAsType(source, R.id.iv_calendar, "field 'mIvCalendar'", ImageView.class);
    target.mTvCalendar = Utils.findRequiredViewAsType(source, R.id.tv_calendar, "field 'mTvCalendar'", DINTextView.class);
    target.mTvWinnerBuy = Utils.findRequiredViewAsType(source, R.id.tv_winner_buy, "field 'mTvWinnerBuy'", DINTextView.class);
    target.mTvWinnerInflows = Utils.findRequiredViewAsType(source, R.id.tv_winner_inflows, "field 'mTvWinnerInflows'", DINTextView.class);
    target.mTvWinnerOut = Utils.findRequiredViewAsType(source, R.id.tv_winner_out, "field 'mTvWinnerOut'", DINTextView.class);
    target.mTpIndicator = Utils.findRequiredViewAsType(source, R.id.tp_indicator, "field 'mTpIndicator'", TabPageIndicator.class);
    target.mTpViewPager = Utils.findRequiredViewAsType(source, R.id.tp_view_pager, "field 'mTpViewPager'", NonSwipeableViewPager.class);
    target.flCalendar = Utils.findRequiredViewAsType(source, R.id.fl_calendar, "field 'flCalendar'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WinnerslistActivity target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, through the local copy.
    this.target = null;

    // Clearing every field lets the views be released with the layout.
    target.mTvMarketCount = null;
    target.mIvCalendar = null;
    target.mTvCalendar = null;
    target.mTvWinnerBuy = null;
    target.mTvWinnerInflows = null;
    target.mTvWinnerOut = null;
    target.mTpIndicator = null;
    target.mTpViewPager = null;
    target.flCalendar = null;
  }
}
