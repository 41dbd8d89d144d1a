/*
 * Connects SimulationProfitDetailHeadView's six annotated fields to views under its inflated root,
 * and sets them back to null on unbind. Three lookups require an AutoResizeTextView, one a
 * LinearLayout and two a TextView.
 */
package com.sollenex.android.trade.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.AutoResizeTextView;

public class SimulationProfitDetailHeadView_ViewBinding implements Unbinder {
  /**
   * Non-null until the first unbind; a null value means the bindings were cleared.
   */
  private SimulationProfitDetailHeadView target;

  @UiThread
  public SimulationProfitDetailHeadView_ViewBinding(SimulationProfitDetailHeadView target,
      View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws here with the quoted field name, so the
    // layout must contain all six ids with matching types.
    target.uiHeadBg = Utils.findRequiredViewAsType(source, R.id.simulation_profit_detail_head_bg, "field 'uiHeadBg'", LinearLayout.class);
    target.uiStockName = Utils.findRequiredViewAsType(source, R.id.simulation_profit_detail_stock_name, "field 'uiStockName'", TextView.class);
    target.uiMarketValue = Utils.findRequiredViewAsType(source, R.id.simulation_profit_detail_market_value, "field 'uiMarketValue'", TextView.class);
    target.uiCost = Utils.findRequiredViewAsType(source, R.id.simulation_profit_detail_cost, "field 'uiCost'", AutoResizeTextView.class);
    target.uiThisProfit = Utils.findRequiredViewAsType(source, R.id.simulation_profit_detail_this_profit, "field 'uiThisProfit'", AutoResizeTextView.class);
    target.uiTotalProfit = Utils.findRequiredViewAsType(source, R.id.simulation_profit_detail_total_profit, "field 'uiTotalProfit'", AutoResizeTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulationProfitDetailHeadView target = this.target;
    // Nulling target before the fields makes a repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uiHeadBg = null;
    target.uiStockName = null;
    target.uiMarketValue = null;
    target.uiCost = null;
    target.uiThisProfit = null;
    target.uiTotalProfit = null;
  }
}
