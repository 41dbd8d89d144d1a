/*
 * Inflates a simulation profit detail header layout and binds its six views through ButterKnife,
 * keeping the root view and the Unbinder in fields. The constructor is the class's only method, so
 * nothing in it writes to the bound views.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.AutoResizeTextView;

public class SimulationProfitDetailHeadView {

  private Context context;
  private Unbinder unbinder;
  private View rootView;

  @BindView(R.id.simulation_profit_detail_head_bg)
  LinearLayout uiHeadBg;
  @BindView(R.id.simulation_profit_detail_stock_name)
  TextView uiStockName;
  @BindView(R.id.simulation_profit_detail_market_value)
  TextView uiMarketValue;
  @BindView(R.id.simulation_profit_detail_cost)
  AutoResizeTextView uiCost;
  @BindView(R.id.simulation_profit_detail_this_profit)
  AutoResizeTextView uiThisProfit;
  @BindView(R.id.simulation_profit_detail_total_profit)
  AutoResizeTextView uiTotalProfit;

  public SimulationProfitDetailHeadView(Context context) {
    this.context = context;
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated with no parent, so whoever places rootView must attach it.
    rootView = inflater.inflate(R.layout.fragment_simulation_profit_detail_head, null, false);
    unbinder = ButterKnife.bind(this, rootView);
  }
}
