/*
 * Connects ClearedPositionDetailFragment to its views. The constructor looks up the title and the
 * back and quote views in the given source and sets debounced click listeners that call back() and
 * toQuote(). unbind() reverses this exactly once.
 */
package com.sollenex.android.trade.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class ClearedPositionDetailFragment_ViewBinding implements Unbinder {
  private ClearedPositionDetailFragment target;

  private View titleBackView;

  private View stockDetailQuoteView;

  @UiThread
  public ClearedPositionDetailFragment_ViewBinding(final ClearedPositionDetailFragment target,
      View source) {
    this.target = target;

    View view;
    // A missing id, or a view of the wrong type, makes this lookup throw; the quoted text names
    // the field or method in that error.
    target.uiTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'uiTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.title_back, "method 'back'");
    titleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.stock_detail_quote, "method 'toQuote'");
    stockDetailQuoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toQuote();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ClearedPositionDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the views, so a second unbind fails at the check above.
    this.target = null;

    target.uiTitle = null;

    titleBackView.setOnClickListener(null);
    titleBackView = null;
    stockDetailQuoteView.setOnClickListener(null);
    stockDetailQuoteView = null;
  }
}
