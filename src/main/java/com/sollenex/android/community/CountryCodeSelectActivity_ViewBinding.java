/*
 * Looks up the country-code screen's search view and list view in a source view hierarchy and
 * stores them on the given activity. unbind then nulls both fields, and it can run only once,
 * because a second call finds target already null and throws.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;

public class CountryCodeSelectActivity_ViewBinding implements Unbinder {
  private CountryCodeSelectActivity target;

  @UiThread
  public CountryCodeSelectActivity_ViewBinding(CountryCodeSelectActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view is of another type, and the
    // quoted text names the field in that error.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
    target.countryCodeList = Utils.findRequiredViewAsType(source, R.id.country_code_list, "field 'countryCodeList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CountryCodeSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
    target.countryCodeList = null;
  }
}
