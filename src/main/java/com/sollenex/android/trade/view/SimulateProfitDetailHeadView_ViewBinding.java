/*
 * Connects SimulateProfitDetailHeadView's twelve annotated fields to views in its inflated layout,
 * and disconnects them again. The constructor looks up each id under the source view and assigns
 * it straight into the target's package-private fields; unbind sets them all back to null. This
 * instance is what ButterKnife.bind returns to the head view, which keeps it as its Unbinder.
 */
package com.sollenex.android.trade.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SimulateProfitDetailHeadView_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and the first unbind; its null state marks the binding as
   * cleared.
   */
  private SimulateProfitDetailHeadView target;

  @UiThread
  public SimulateProfitDetailHeadView_ViewBinding(SimulateProfitDetailHeadView target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view is not a TextView, with the
    // quoted field name in the message, so a layout missing any of these ids fails at bind time.
    target.uiMarketTitle = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_market_title, "field 'uiMarketTitle'", TextView.class);
    target.uiMarket = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_market, "field 'uiMarket'", TextView.class);
    target.uiProfitToday = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_profit_today, "field 'uiProfitToday'", TextView.class);
    target.uiProfitTodayRate = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_profit_today_rate, "field 'uiProfitTodayRate'", TextView.class);
    target.uiProfitFloat = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_profit_float, "field 'uiProfitFloat'", TextView.class);
    target.uiProfitFloatRate = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_profit_float_rate, "field 'uiProfitFloatRate'", TextView.class);
    target.uiProfitTotal = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_profit_total, "field 'uiProfitTotal'", TextView.class);
    target.uiProfitTotalRate = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_profit_total_rate, "field 'uiProfitTotalRate'", TextView.class);
    target.uiBalance = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_balance, "field 'uiBalance'", TextView.class);
    target.uiPrice = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_price, "field 'uiPrice'", TextView.class);
    target.uiCost = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_cost, "field 'uiCost'", TextView.class);
    target.uiCostFinal = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_cost_final, "field 'uiCostFinal'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulateProfitDetailHeadView target = this.target;
    // Clearing target before nulling the fields makes a second unbind fail here instead of
    // repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uiMarketTitle = null;
    target.uiMarket = null;
    target.uiProfitToday = null;
    target.uiProfitTodayRate = null;
    target.uiProfitFloat = null;
    target.uiProfitFloatRate = null;
    target.uiProfitTotal = null;
    target.uiProfitTotalRate = null;
    target.uiBalance = null;
    target.uiPrice = null;
    target.uiCost = null;
    target.uiCostFinal = null;
  }
}
