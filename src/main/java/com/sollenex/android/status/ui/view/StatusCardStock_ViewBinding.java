/*
 * Looks up the background, price, change, name, symbol and buy views of a StatusCardStock by id,
 * assigns them to its fields, and sets them back to null on unbind.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardStock_ViewBinding implements Unbinder {
  private StatusCardStock target;

  @UiThread
  public StatusCardStock_ViewBinding(StatusCardStock target, View source) {
    this.target = target;

    // bg is fetched without a type check, so any View type is accepted for that id, while the
    // other five must be TextViews.
    target.bg = Utils.findRequiredView(source, R.id.stock_bg, "field 'bg'");
    target.stockPrice = Utils.findRequiredViewAsType(source, R.id.stock_price, "field 'stockPrice'", TextView.class);
    target.stockChange = Utils.findRequiredViewAsType(source, R.id.stock_change, "field 'stockChange'", TextView.class);
    target.stockName = Utils.findRequiredViewAsType(source, R.id.stock_name, "field 'stockName'", TextView.class);
    target.stockSymbol = Utils.findRequiredViewAsType(source, R.id.stock_symbol, "field 'stockSymbol'", TextView.class);
    target.stockBuy = Utils.findRequiredViewAsType(source, R.id.buy, "field 'stockBuy'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardStock target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bg = null;
    target.stockPrice = null;
    target.stockChange = null;
    target.stockName = null;
    target.stockSymbol = null;
    target.stockBuy = null;
  }
}
