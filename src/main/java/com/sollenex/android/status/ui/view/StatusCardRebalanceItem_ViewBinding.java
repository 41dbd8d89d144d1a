/*
 * Connects each @BindView field of StatusCardRebalanceItem to its view by id. unbind nulls those
 * fields again and can run only once.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardRebalanceItem_ViewBinding implements Unbinder {
  private StatusCardRebalanceItem target;

  @UiThread
  public StatusCardRebalanceItem_ViewBinding(StatusCardRebalanceItem target, View source) {
    this.target = target;

    target.stockBuy = Utils.findRequiredViewAsType(source, R.id.cube_stock_buy, "field 'stockBuy'", TextView.class);
    target.buy = Utils.findRequiredViewAsType(source, R.id.trade, "field 'buy'", TextView.class);
    target.stockPrice = Utils.findRequiredViewAsType(source, R.id.stock_price, "field 'stockPrice'", TextView.class);
    target.dealPrice = Utils.findRequiredViewAsType(source, R.id.deal_price_text, "field 'dealPrice'", TextView.class);
    target.rbStockName = Utils.findRequiredViewAsType(source, R.id.cube_rb_stock_name, "field 'rbStockName'", TextView.class);
    target.rbStockNumber = Utils.findRequiredViewAsType(source, R.id.cube_rb_stock_number, "field 'rbStockNumber'", TextView.class);
    target.itemBottomLine = Utils.findRequiredView(source, R.id.item_bottom_line, "field 'itemBottomLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardRebalanceItem target = this.target;
    // A second unbind throws, because target was already set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stockBuy = null;
    target.buy = null;
    target.stockPrice = null;
    target.dealPrice = null;
    target.rbStockName = null;
    target.rbStockNumber = null;
    target.itemBottomLine = null;
  }
}
