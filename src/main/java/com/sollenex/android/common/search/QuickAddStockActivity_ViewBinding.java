/*
 * Links the activity's searchView field to the view with id search_view; findRequiredViewAsType
 * raises an error if that view is missing or has the wrong type. unbind clears the field again.
 */
package com.sollenex.android.common.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;

public class QuickAddStockActivity_ViewBinding implements Unbinder {
  private QuickAddStockActivity target;

  @UiThread
  public QuickAddStockActivity_ViewBinding(QuickAddStockActivity target, View source) {
    this.target = target;

    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickAddStockActivity target = this.target;
    // A second call to unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
  }
}
