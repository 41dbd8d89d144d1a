/*
 * Looks up each header view by id in a given root and stores it into the matching field of a
 * SimulateHomePositionListAdapter.HeaderViewHolder, then on unbind clears every one of those
 * fields. Construction and unbind must each happen once and in that order, because unbind nulls
 * its target reference and a second call throws IllegalStateException.
 */
package com.sollenex.android.trade.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SimulateHomePositionListAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private SimulateHomePositionListAdapter.HeaderViewHolder target;

  @UiThread
  public SimulateHomePositionListAdapter$HeaderViewHolder_ViewBinding(SimulateHomePositionListAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field description when the id is absent or the
    // view has another type, so a layout change that drops or retypes one of these views breaks
    // binding here.
    target.marketNameView = Utils.findRequiredViewAsType(source, R.id.market_name, "field 'marketNameView'", TextView.class);
    target.marketValueLabelView = Utils.findRequiredViewAsType(source, R.id.market_market_value_label, "field 'marketValueLabelView'", TextView.class);
    target.marketValueView = Utils.findRequiredViewAsType(source, R.id.market_market_value, "field 'marketValueView'", TextView.class);
    target.floatAmountView = Utils.findRequiredViewAsType(source, R.id.market_float_amount, "field 'floatAmountView'", TextView.class);
    target.floatRateView = Utils.findRequiredViewAsType(source, R.id.market_float_rate, "field 'floatRateView'", TextView.class);
    target.accumAmountView = Utils.findRequiredViewAsType(source, R.id.market_accum_amount, "field 'accumAmountView'", TextView.class);
    target.accumRateView = Utils.findRequiredViewAsType(source, R.id.market_accum_rate, "field 'accumRateView'", TextView.class);
    target.arrowView = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrowView'", ImageView.class);
    // titleView is only required to exist, not to have a given type, since the holder keeps it as
    // a plain View whose visibility is toggled.
    target.titleView = Utils.findRequiredView(source, R.id.simulate_position_list_title, "field 'titleView'");
    target.titleMarketValueView = Utils.findRequiredViewAsType(source, R.id.title_market_value, "field 'titleMarketValueView'", TextView.class);
    target.titleCurrentView = Utils.findRequiredViewAsType(source, R.id.title_current, "field 'titleCurrentView'", TextView.class);
    target.titleProfitLossView = Utils.findRequiredViewAsType(source, R.id.title_profit_loss, "field 'titleProfitLossView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulateHomePositionListAdapter.HeaderViewHolder target = this.target;
    // Guards against a second unbind; the target reference is detached before its fields are
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.marketNameView = null;
    target.marketValueLabelView = null;
    target.marketValueView = null;
    target.floatAmountView = null;
    target.floatRateView = null;
    target.accumAmountView = null;
    target.accumRateView = null;
    target.arrowView = null;
    target.titleView = null;
    target.titleMarketValueView = null;
    target.titleCurrentView = null;
    target.titleProfitLossView = null;
  }
}
