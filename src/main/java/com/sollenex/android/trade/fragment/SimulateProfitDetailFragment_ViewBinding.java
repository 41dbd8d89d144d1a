/*
 * Binds a SimulateProfitDetailFragment's views to its fields and connects six clickable views to
 * its handler methods, then undoes both in unbind. The constructor looks up each view in the
 * source view by id and fails if a required view is missing. Each clicked view is kept in its own
 * field so unbind can remove its listener later. unbind may run only once after construction,
 * because the second call finds target cleared and throws.
 */
package com.sollenex.android.trade.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SimulateProfitDetailFragment_ViewBinding implements Unbinder {
  private SimulateProfitDetailFragment target;
  /**
   * view2 to view7 hold the views that received click listeners, kept only so unbind can detach
   * them.
   */
  private View view2;
  private View view3;
  private View view4;
  private View view5;
  private View view6;
  private View view7;

  @UiThread
  public SimulateProfitDetailFragment_ViewBinding(SimulateProfitDetailFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description if the id is absent or the view is
    // not of the given class, so a layout change surfaces here rather than as a null field later.
    target.uiTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'uiTitle'", TextView.class);
    target.uiList = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_list, "field 'uiList'", RecyclerView.class);
    target.uiListTitle = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_list_title, "field 'uiListTitle'", LinearLayout.class);
    target.uiListTitleDivider = Utils.findRequiredView(source, R.id.simulate_profit_detail_list_title_divider, "field 'uiListTitleDivider'");
    view = Utils.findRequiredView(source, R.id.title_back, "method 'back'");
    view2 = view;
    // DebouncingOnClickListener ignores taps that arrive in quick succession, so a double tap
    // calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.simulate_profit_detail_quote, "method 'toQuote'");
    view3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toQuote();
      }
    });
    view = Utils.findRequiredView(source, R.id.simulate_profit_detail_buy, "method 'toBuy'");
    view4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toBuy();
      }
    });
    view = Utils.findRequiredView(source, R.id.simulate_profit_detail_sell, "method 'toSell'");
    view5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toSell();
      }
    });
    view = Utils.findRequiredView(source, R.id.simulate_profit_detail_chuquan, "method 'toChuQuan'");
    view6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toChuQuan();
      }
    });
    view = Utils.findRequiredView(source, R.id.simulate_profit_detail_chaihegu, "method 'toChaiHeGu'");
    view7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toChaiHeGu();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulateProfitDetailFragment target = this.target;
    // target also serves as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uiTitle = null;
    target.uiList = null;
    target.uiListTitle = null;
    target.uiListTitleDivider = null;

    // Each listener captures the fragment, so clearing it stops the views from keeping the
    // fragment alive after unbind.
    view2.setOnClickListener(null);
    view2 = null;
    view3.setOnClickListener(null);
    view3 = null;
    view4.setOnClickListener(null);
    view4 = null;
    view5.setOnClickListener(null);
    view5 = null;
    view6.setOnClickListener(null);
    view6 = null;
    view7.setOnClickListener(null);
    view7 = null;
  }
}
