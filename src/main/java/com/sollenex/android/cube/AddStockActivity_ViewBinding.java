/*
 * Binds the activity's search view field to the view found in the source layout and sets it back
 * to null on unbind. A second unbind throws.
 */
package com.sollenex.android.cube;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;

public class AddStockActivity_ViewBinding implements Unbinder {
  private AddStockActivity target;

  @UiThread
  public AddStockActivity_ViewBinding(AddStockActivity target, View source) {
    this.target = target;

    // Throws, naming the field, if the layout lacks this id or the view found is not an
    // SNBSearchView.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddStockActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
  }
}
