/*
 * Connects a SimulationOrderFragment to the views of its inflated layout using Butter Knife. The
 * constructor looks up each required view by ID under the given source view, casts it to the
 * field's declared type and stores it in the fragment. It then attaches click listeners that
 * forward taps on the stock, clear, remark, submit and date views to fragment methods. Those five
 * clickable views are kept here so that unbind can later detach their listeners and release every
 * stored reference in one call.
 */
package com.sollenex.android.trade.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.IndicatorTabLayout;
import com.sollenex.android.trade.view.OrderInputLayout;

/**
 * Implements Unbinder so the owner can release all bindings through a single unbind call,
 * typically when the fragment's view is torn down.
 */
public class SimulationOrderFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; it becomes null once unbind has run, which is how unbind
   * rejects a second call.
   */
  private SimulationOrderFragment target;

  /**
   * Held only so unbind can remove this view's click listener; the other four view fields below
   * exist for the same reason.
   */
  private View viewOrderStock;

  private View viewOrderStockClear;

  private View viewOrderDateLayout;

  private View viewOrderRemark;

  private View viewOrderSubmit;

  /**
   * Must run on the main thread. A missing ID makes findRequiredView throw, and a view of the
   * wrong class makes castView throw, so a layout lacking one of these views fails here instead of
   * later with a null field. The quoted strings only name the field or method in that error
   * message.
   */
  @UiThread
  public SimulationOrderFragment_ViewBinding(final SimulationOrderFragment target, View source) {
    this.target = target;

    View view;
    // This view both fills a field and gets a click handler, so it is looked up once and reused
    // for the cast and the listener.
    view = Utils.findRequiredView(source, R.id.order_stock, "field 'uiSearchStock' and method 'jumpToSearchStock'");
    target.uiSearchStock = Utils.castView(view, R.id.order_stock, "field 'uiSearchStock'", TextView.class);
    // Kept separately because unbind nulls the fragment fields before it clears listeners, so it
    // cannot reach the view through target.uiSearchStock.
    viewOrderStock = view;
    // Butter Knife's debouncing listener accepts one click, then ignores further clicks on this or
    // any other debouncing view until a re-enable task posted to the main thread has run, so a
    // fast double tap calls jumpToSearchStock once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.jumpToSearchStock();
      }
    });
    view = Utils.findRequiredView(source, R.id.order_stock_clear, "field 'uiSearchClear' and method 'clearAction'");
    target.uiSearchClear = Utils.castView(view, R.id.order_stock_clear, "field 'uiSearchClear'", ImageView.class);
    viewOrderStockClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearAction();
      }
    });
    // Views that are only read or updated, never clicked, are looked up and cast in one step.
    target.uiPriceLastest = Utils.findRequiredViewAsType(source, R.id.order_price_lastest, "field 'uiPriceLastest'", TextView.class);
    target.uiPriceCeil = Utils.findRequiredViewAsType(source, R.id.order_price_ceil, "field 'uiPriceCeil'", TextView.class);
    target.uiPriceFloor = Utils.findRequiredViewAsType(source, R.id.order_price_floor, "field 'uiPriceFloor'", TextView.class);
    target.uiPriceCeilLabel = Utils.findRequiredViewAsType(source, R.id.order_price_ceil_label, "field 'uiPriceCeilLabel'", TextView.class);
    target.uiPriceFloorLabel = Utils.findRequiredViewAsType(source, R.id.order_price_floor_label, "field 'uiPriceFloorLabel'", TextView.class);
    target.uiDate = Utils.findRequiredViewAsType(source, R.id.order_date, "field 'uiDate'", TextView.class);
    target.uiDateLabel = Utils.findRequiredViewAsType(source, R.id.order_date_label, "field 'uiDateLabel'", TextView.class);
    target.uiBuyPrice = Utils.findRequiredViewAsType(source, R.id.order_buy_price, "field 'uiBuyPrice'", OrderInputLayout.class);
    target.uiBuyAmount = Utils.findRequiredViewAsType(source, R.id.order_buy_amount, "field 'uiBuyAmount'", OrderInputLayout.class);
    target.orderCommissionInput = Utils.findRequiredViewAsType(source, R.id.order_commission, "field 'orderCommissionInput'", OrderInputLayout.class);
    target.orderTaxInput = Utils.findRequiredViewAsType(source, R.id.order_tax, "field 'orderTaxInput'", OrderInputLayout.class);
    view = Utils.findRequiredView(source, R.id.order_remark, "field 'remarkTextView' and method 'addRemark'");
    target.remarkTextView = Utils.castView(view, R.id.order_remark, "field 'remarkTextView'", TextView.class);
    viewOrderRemark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addRemark();
      }
    });
    view = Utils.findRequiredView(source, R.id.order_submit_text, "field 'submitButton' and method 'submit'");
    target.submitButton = Utils.castView(view, R.id.order_submit_text, "field 'submitButton'", TextView.class);
    viewOrderSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
    target.uiTabLayout = Utils.findRequiredViewAsType(source, R.id.order_tab_layout, "field 'uiTabLayout'", IndicatorTabLayout.class);
    // These container views are stored as plain View, so no cast is done and any view class in the
    // layout is accepted.
    target.normalColumnsView = Utils.findRequiredView(source, R.id.order_normal_columns, "field 'normalColumnsView'");
    target.bonusColumnsView = Utils.findRequiredView(source, R.id.order_bonus_columns, "field 'bonusColumnsView'");
    target.bonusTaxInput = Utils.findRequiredViewAsType(source, R.id.bonus_tax, "field 'bonusTaxInput'", OrderInputLayout.class);
    target.tenStocksSharesIncrease = Utils.findRequiredViewAsType(source, R.id.ten_stocks_shares_increase, "field 'tenStocksSharesIncrease'", OrderInputLayout.class);
    target.tenStocksSharesPresented = Utils.findRequiredViewAsType(source, R.id.ten_stocks_shares_presented, "field 'tenStocksSharesPresented'", OrderInputLayout.class);
    target.tenStocksBonusDividend = Utils.findRequiredViewAsType(source, R.id.ten_stocks_bonus_dividend, "field 'tenStocksBonusDividend'", OrderInputLayout.class);
    target.joinSplitColumnsView = Utils.findRequiredView(source, R.id.order_join_split_columns, "field 'joinSplitColumnsView'");
    target.joinSplitSelectorView = Utils.findRequiredView(source, R.id.join_split_selector, "field 'joinSplitSelectorView'");
    target.joinSplitSelectedValue = Utils.findRequiredViewAsType(source, R.id.join_split_selected_value, "field 'joinSplitSelectedValue'", TextView.class);
    target.joinSplitStockCountInput = Utils.findRequiredViewAsType(source, R.id.join_split_stock_count, "field 'joinSplitStockCountInput'", OrderInputLayout.class);
    target.afterJoinSplitHoldCountView = Utils.findRequiredViewAsType(source, R.id.after_join_split_hold_count, "field 'afterJoinSplitHoldCountView'", TextView.class);
    target.shareCheckbox = Utils.findRequiredViewAsType(source, R.id.share_checkbox, "field 'shareCheckbox'", CheckBox.class);
    // The date layout gets only a click handler and no fragment field, so its view is reachable
    // only through viewOrderDateLayout.
    view = Utils.findRequiredView(source, R.id.order_date_layout, "method 'selectDate'");
    viewOrderDateLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectDate();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulationOrderFragment target = this.target;
    // A second call finds target already null and throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields marks the binding as used, so the check above catches any
    // later call.
    this.target = null;

    // Nulling every field drops the fragment's references to views of the old layout, so they can
    // be collected while the fragment itself stays alive.
    target.uiSearchStock = null;
    target.uiSearchClear = null;
    target.uiPriceLastest = null;
    target.uiPriceCeil = null;
    target.uiPriceFloor = null;
    target.uiPriceCeilLabel = null;
    target.uiPriceFloorLabel = null;
    target.uiDate = null;
    target.uiDateLabel = null;
    target.uiBuyPrice = null;
    target.uiBuyAmount = null;
    target.orderCommissionInput = null;
    target.orderTaxInput = null;
    target.remarkTextView = null;
    target.submitButton = null;
    target.uiTabLayout = null;
    target.normalColumnsView = null;
    target.bonusColumnsView = null;
    target.bonusTaxInput = null;
    target.tenStocksSharesIncrease = null;
    target.tenStocksSharesPresented = null;
    target.tenStocksBonusDividend = null;
    target.joinSplitColumnsView = null;
    target.joinSplitSelectorView = null;
    target.joinSplitSelectedValue = null;
    target.joinSplitStockCountInput = null;
    target.afterJoinSplitHoldCountView = null;
    target.shareCheckbox = null;

    // Each anonymous listener holds target, so removing it breaks the link from the view back to
    // the fragment; afterwards taps on these views no longer reach the fragment.
    viewOrderStock.setOnClickListener(null);
    viewOrderStock = null;
    viewOrderStockClear.setOnClickListener(null);
    viewOrderStockClear = null;
    viewOrderRemark.setOnClickListener(null);
    viewOrderRemark = null;
    viewOrderSubmit.setOnClickListener(null);
    viewOrderSubmit = null;
    viewOrderDateLayout.setOnClickListener(null);
    viewOrderDateLayout = null;
  }
}
