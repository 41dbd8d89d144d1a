/*
 * Fills a profit-detail header for one simulated trading position from a SimulatePosition. The
 * constructor inflates the layout and binds the twelve TextView fields through ButterKnife.
 * bindPosition then writes shares, prices, profit amounts and rates, and the market value with a
 * currency-specific title, using three private formatters that set colour and add a leading plus
 * sign. getView hands the inflated root to the caller to place, and release clears the bound
 * fields, so bindPosition must run only between construction and release.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.SimulatePosition;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SimulateProfitDetailHeadView {

  /**
   * Kept for looking up string resources in bindPosition.
   */
  private Context context;
  private Unbinder unbinder;
  private View rootView;

  @BindView(R.id.simulate_profit_detail_market_title)
  TextView uiMarketTitle;
  @BindView(R.id.simulate_profit_detail_market)
  TextView uiMarket;
  @BindView(R.id.simulate_profit_detail_profit_today)
  TextView uiProfitToday;
  @BindView(R.id.simulate_profit_detail_profit_today_rate)
  TextView uiProfitTodayRate;
  @BindView(R.id.simulate_profit_detail_profit_float)
  TextView uiProfitFloat;
  @BindView(R.id.simulate_profit_detail_profit_float_rate)
  TextView uiProfitFloatRate;
  @BindView(R.id.simulate_profit_detail_profit_total)
  TextView uiProfitTotal;
  @BindView(R.id.simulate_profit_detail_profit_total_rate)
  TextView uiProfitTotalRate;
  @BindView(R.id.simulate_profit_detail_balance)
  TextView uiBalance;
  @BindView(R.id.simulate_profit_detail_price)
  TextView uiPrice;
  @BindView(R.id.simulate_profit_detail_cost)
  TextView uiCost;
  @BindView(R.id.simulate_profit_detail_cost_final)
  TextView uiCostFinal;

  public SimulateProfitDetailHeadView(Context context) {
    this.context = context;
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated with no parent, so the caller must attach the view returned by getView itself.
    rootView = inflater.inflate(R.layout.fragment_simulate_profit_detail_head, null, false);
    unbinder = ButterKnife.bind(this, rootView);
  }

  public void bindPosition(SimulatePosition simulatePosition) {
    // A null position leaves every field showing whatever it showed before.
    if(simulatePosition == null) {
      return;
    }
    DecimalFormat dformat = new DecimalFormat("");
    uiBalance.setText(dformat.format(simulatePosition.getShares()));
    setPriceText(uiPrice, simulatePosition.getCurrent());
    setPriceText(uiCost, simulatePosition.getHoldCost());
    setPriceText(uiCostFinal, simulatePosition.getDilutedCost());
    setAmountText(uiProfitToday, simulatePosition.getDayFloatAmount());
    setAmountText(uiProfitFloat, simulatePosition.getFloatAmount());
    setAmountText(uiProfitTotal, simulatePosition.getAccumAmount());
    setRateText(uiProfitTodayRate, simulatePosition.getDayFloatRate());
    setRateText(uiProfitFloatRate, simulatePosition.getFloatRate());
    setRateText(uiProfitTotalRate, simulatePosition.getAccumRate());
    // set market value amount
    uiMarket.setTextColor(StockColorScheme.getInstance().getChangeColor(simulatePosition.getDayFloatAmount()));
    uiMarket.setText(NumberFormatter.formatMoney(simulatePosition.getMarketValue()));
    // The resource is a format string. Only CNY, HKD and USD fill its placeholder with a currency
    // name; any other code leaves it as read, and a null currency makes the string switch throw
    // NullPointerException.
    String title = context.getString(R.string.trade_simulate_title_market_value_chinese);
    switch (simulatePosition.getCurrency()) {
      case "CNY":
        title = String.format(title, context.getString(R.string.trade_currency_rmb));
        break;
      case "HKD":
        title = String.format(title, context.getString(R.string.trade_currency_hkd));
        break;
      case "USD":
        title = String.format(title, context.getString(R.string.trade_currency_usd));
        break;
    }
    uiMarketTitle.setText(title);
  }

  /**
   * Shows a fraction as a percentage with exactly two decimals, coloured by sign: 0.1234 becomes
   * 12.34 after multiplying by 100, formats as "12.34", then becomes "+12.34%"; -0.05 gives
   * "-5.00%" and 0 gives "0.00%" with no plus. NumberFormat.getInstance follows the default
   * locale, so the separators vary with it.
   */
  private void setRateText(TextView view, double value) {
    view.setTextColor(StockColorScheme.getInstance().getChangeColor(value));
    BigDecimal bigDecimal = new BigDecimal(value);
    NumberFormat numberFormat = NumberFormat.getInstance();
    numberFormat.setMaximumFractionDigits(2);
    numberFormat.setMinimumFractionDigits(2);
    String number = numberFormat.format(bigDecimal.multiply(new BigDecimal(100)).floatValue());
    number += "%";
    if (value > 0) {
      number = "+" + number;
    }
    view.setText(number);
  }

  /**
   * Same sign rule as setRateText: positive amounts gain a "+", while zero and negative amounts
   * are shown as formatMoney returns them.
   */
  private void setAmountText(TextView view, double value) {
    view.setTextColor(StockColorScheme.getInstance().getChangeColor(value));
    String number = NumberFormatter.formatMoney(value);
    if (value > 0) {
      number = "+" + number;
    }
    view.setText(number);
  }

  private void setPriceText(TextView view, double value) {
    view.setText(TradeAccountManager.formatPrice(value));
  }

  /**
   * After this the bound fields are null, and the binding throws if release is called a second
   * time.
   */
  public void release() {
    unbinder.unbind();
  }

  public View getView() {
    return rootView;
  }
}
