/*
 * Pull-to-refresh wrapper around a plain ListView. The constructors only pass their arguments on
 * to PullToRefreshAdapterViewBase, and createRefreshableView builds the list with the id
 * android.R.id.list and one empty, unselectable header row.
 */
package com.sollenex.android.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, int mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The list is built from the wrapper's own attributes, so list settings written in XML
        // apply to the inner list.
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        // The pull header sits in the list as its first row, so item positions start after it.
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }
}
