/*
 * Connects the activity's four annotated view fields to views found by id in the given source
 * view, and clears them again on unbind. Each lookup requires the view to exist with the stated
 * type. Unbinding is allowed once, because the target reference is dropped.
 */
package com.sollenex.android.common.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.SimpleTabIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.trade.view.LoadingMoreListView;

public class StockStatusSearchActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null means the bindings were already cleared.
     */
    private StockStatusSearchActivity target;

    @UiThread
    public StockStatusSearchActivity_ViewBinding(StockStatusSearchActivity target, View source) {
        this.target = target;

        // The field description is used in the error raised when the view is missing or has the
        // wrong type.
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
        target.simpleTabIndicator = Utils.findRequiredViewAsType(source, R.id.tab_indicator_view, "field 'simpleTabIndicator'", SimpleTabIndicator.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", LoadingMoreListView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StockStatusSearchActivity target = this.target;
        // A second unbind fails, because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchView = null;
        target.simpleTabIndicator = null;
        target.listView = null;
        target.emptyView = null;
    }
}
