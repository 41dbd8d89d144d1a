/*
 * Wires SearchActivity's two search views from its inflated layout and later clears them. The
 * constructor fills the fields, and unbind must be called at most once after that.
 */
package com.sollenex.android.common.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    // ButterKnife's required lookup throws if either id is missing from the layout or the view is
    // not of the given class, so binding fails at once.
    target.searchViewContainer = Utils.findRequiredViewAsType(source, R.id.search_view_container, "field 'searchViewContainer'", RelativeLayout.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind call throws, because the first call nulls the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchViewContainer = null;
    target.searchView = null;
  }
}
