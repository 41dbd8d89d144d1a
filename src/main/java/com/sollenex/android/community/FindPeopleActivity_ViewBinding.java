/*
 * Fills FindPeopleActivity's three bound view fields by id when built and sets them to null in
 * unbind.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;

public class FindPeopleActivity_ViewBinding implements Unbinder {
    private FindPeopleActivity target;

    @UiThread
    public FindPeopleActivity_ViewBinding(FindPeopleActivity findPeopleActivity, View view) {
        this.target = findPeopleActivity;
        // findRequiredViewAsType throws if the layout lacks the id or the view has another type,
        // so all three views must be in the layout.
        findPeopleActivity.industryListView = Utils.findRequiredViewAsType(view, R.id.industry_list, "field 'industryListView'", ListView.class);
        findPeopleActivity.smartRefreshLayout = Utils.findRequiredViewAsType(view, R.id.smart_refresh_layout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
        findPeopleActivity.searchView = Utils.findRequiredViewAsType(view, R.id.search_view, "field 'searchView'", SNBSearchView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FindPeopleActivity findPeopleActivity = this.target;
        // A second unbind throws, since target is already null after the first.
        if (findPeopleActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        findPeopleActivity.industryListView = null;
        findPeopleActivity.smartRefreshLayout = null;
        findPeopleActivity.searchView = null;
    }
}
