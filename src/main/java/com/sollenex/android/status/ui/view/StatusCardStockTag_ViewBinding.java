/*
 * Fills the six row views of StatusCardStockTag by id from the given source view and sets them
 * back to null on unbind.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardStockTag_ViewBinding implements Unbinder {
  private StatusCardStockTag target;

  @UiThread
  public StatusCardStockTag_ViewBinding(StatusCardStockTag target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if the id is missing from source
    // or the view is not of the requested type, so a broken layout fails at construction rather
    // than at first use.
    target.stockTagLayout1 = Utils.findRequiredViewAsType(source, R.id.stock_tag_layout_1, "field 'stockTagLayout1'", LinearLayout.class);
    target.stockTagName1 = Utils.findRequiredViewAsType(source, R.id.stock_tag_name_1, "field 'stockTagName1'", TextView.class);
    target.stockPriceChange1 = Utils.findRequiredViewAsType(source, R.id.stock_price_change_1, "field 'stockPriceChange1'", TextView.class);
    target.stockTagLayout2 = Utils.findRequiredViewAsType(source, R.id.stock_tag_layout_2, "field 'stockTagLayout2'", LinearLayout.class);
    target.stockTagName2 = Utils.findRequiredViewAsType(source, R.id.stock_tag_name_2, "field 'stockTagName2'", TextView.class);
    target.stockPriceChange2 = Utils.findRequiredViewAsType(source, R.id.stock_price_change_2, "field 'stockPriceChange2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardStockTag target = this.target;
    // unbind may run only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before its fields are cleared, so this binding holds no
    // views after unbind.
    this.target = null;

    target.stockTagLayout1 = null;
    target.stockTagName1 = null;
    target.stockPriceChange1 = null;
    target.stockTagLayout2 = null;
    target.stockTagName2 = null;
    target.stockPriceChange2 = null;
  }
}
