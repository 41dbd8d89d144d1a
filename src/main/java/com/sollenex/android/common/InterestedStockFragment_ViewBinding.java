/*
 * Connects the InterestedStockFragment fields to the views inside a given root. The constructor
 * looks up each required view by id, assigns it to the fragment, and makes taps on the delete icon
 * call clickDelete through a debouncing listener. unbind reverses this by nulling the fragment's
 * fields and detaching that listener. It works once only.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class InterestedStockFragment_ViewBinding implements Unbinder {
  private InterestedStockFragment target;

  /**
   * Kept so unbind can remove the click listener from the delete icon after the fragment's field
   * has been nulled.
   */
  private View deleteTextView;

  @UiThread
  public InterestedStockFragment_ViewBinding(final InterestedStockFragment target, View source) {
    this.target = target;

    View view;
    target.inputText = Utils.findRequiredViewAsType(source, R.id.search_input_text, "field 'inputText'", EditText.class);
    // The delete icon is looked up once and serves both as the field and as the click source, so a
    // missing id fails with a message naming both.
    view = Utils.findRequiredView(source, R.id.action_delete_text, "field 'deleteText' and method 'clickDelete'");
    target.deleteText = Utils.castView(view, R.id.action_delete_text, "field 'deleteText'", ImageView.class);
    deleteTextView = view;
    // The debouncing wrapper calls clickDelete instead of handling the tap itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickDelete(clickedView);
      }
    });
    target.tvNext = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'tvNext'", TextView.class);
    target.stockGridView = Utils.findRequiredViewAsType(source, R.id.gird_assets, "field 'stockGridView'", GridView.class);
    target.searchGridView = Utils.findRequiredViewAsType(source, R.id.gird_search, "field 'searchGridView'", GridView.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'bottomLayout'", RelativeLayout.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InterestedStockFragment target = this.target;
    // A second unbind throws, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputText = null;
    target.deleteText = null;
    target.tvNext = null;
    target.stockGridView = null;
    target.searchGridView = null;
    target.bottomLayout = null;
    target.emptyLayout = null;
    target.tvTitle = null;
    target.tvContent = null;

    // Without this, the view would keep the listener and with it the fragment.
    deleteTextView.setOnClickListener(null);
    deleteTextView = null;
  }
}
