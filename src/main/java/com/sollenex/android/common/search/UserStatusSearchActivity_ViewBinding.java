/*
 * Looks up the three views the user status search activity declares with @BindView and stores them
 * in its fields, failing at once if the layout lacks any of them. unbind nulls those fields and
 * can run only once.
 */
package com.sollenex.android.common.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.SNBSearchView;

public class UserStatusSearchActivity_ViewBinding implements Unbinder {
  private UserStatusSearchActivity target;

  @UiThread
  public UserStatusSearchActivity_ViewBinding(UserStatusSearchActivity target, View source) {
    this.target = target;

    // Each lookup also checks the view's type against the field's class.
    target.searchViewContainer = Utils.findRequiredViewAsType(source, R.id.search_view_container, "field 'searchViewContainer'", RelativeLayout.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.user_status_search_listview, "field 'listView'", SNBPullToRefreshListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserStatusSearchActivity target = this.target;
    // The target is taken and cleared before the fields are nulled, so a second unbind throws
    // instead of acting twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchViewContainer = null;
    target.searchView = null;
    target.listView = null;
  }
}
