/*
 * Pull-to-refresh wrapper around a TableFixHeaders view. Both pull checks ask the table whether it
 * can still scroll, so a pull starts only at the top or bottom edge.
 */
package com.sollenex.android.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenex.android.stock.view.TableFixHeaders;

public class PullToRefreshTableFixHeaderView extends PullToRefreshBase<TableFixHeaders> {

    public PullToRefreshTableFixHeaderView(Context context) {
        super(context);
    }

    public PullToRefreshTableFixHeaderView(Context context, int mode) {
        super(context, mode);
    }

    public PullToRefreshTableFixHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TableFixHeaders createRefreshableView(Context context, AttributeSet attrs) {
        return new TableFixHeaders(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // -1 asks about scrolling up, so false means the table is at its top.
        return !refreshableListView.canScrollVertically(-1);
    }

    @Override
    public boolean isReadyForPullEnd() {
        // 1 asks about scrolling down, so false means the bottom is reached.
        return !refreshableListView.canScrollVertically(1);
    }
}
