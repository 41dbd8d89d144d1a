/*
 * Binds StockSelectorResultActivity's view fields to views looked up by id under a source view,
 * and clears them again. The constructor fails through Utils.findRequiredViewAsType when an id is
 * missing or its view has another type, so the layout and these fields must stay in step. unbind
 * may run only once: target is nulled first, and a second call throws.
 */
package com.sollenex.android.stock.stockselector;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;

public class StockSelectorResultActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that null is how a repeated unbind is detected.
   */
  private StockSelectorResultActivity target;

  @UiThread
  public StockSelectorResultActivity_ViewBinding(StockSelectorResultActivity target, View source) {
    this.target = target;

    // Each lookup passes a description naming its field, which appears in the error when the view
    // is missing or of the wrong type.
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_add = Utils.findRequiredViewAsType(source, R.id.tv_add, "field 'tv_add'", TextView.class);
    target.tv_save = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'tv_save'", TextView.class);
    target.tv_cancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
    target.tv_add_to = Utils.findRequiredViewAsType(source, R.id.tv_add_to, "field 'tv_add_to'", TextView.class);
    target.tv_num = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tv_num'", TextView.class);
    target.ll_menu = Utils.findRequiredViewAsType(source, R.id.ll_menu, "field 'll_menu'", LinearLayout.class);
    target.ll_menu_adding = Utils.findRequiredViewAsType(source, R.id.ll_menu_adding, "field 'll_menu_adding'", LinearLayout.class);
    target.scrollTable = Utils.findRequiredViewAsType(source, R.id.scroll_table, "field 'scrollTable'", RefreshableScrollTable.class);
    target.rl_empty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rl_empty'", RelativeLayout.class);
    target.tv_select_all = Utils.findRequiredViewAsType(source, R.id.tv_select_all, "field 'tv_select_all'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StockSelectorResultActivity target = this.target;
    // Fails loudly rather than unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the views.
    target.iv_back = null;
    target.tv_title = null;
    target.tv_add = null;
    target.tv_save = null;
    target.tv_cancel = null;
    target.tv_add_to = null;
    target.tv_num = null;
    target.ll_menu = null;
    target.ll_menu_adding = null;
    target.scrollTable = null;
    target.rl_empty = null;
    target.tv_select_all = null;
  }
}
