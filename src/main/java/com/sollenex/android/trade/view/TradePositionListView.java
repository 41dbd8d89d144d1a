/*
 * Supplies an HVListView as the inner list of a pinned-section pull-to-refresh list.
 * setShadowVisible forwards to that inner list, and its cast holds because createRefreshableView
 * always returns an HVListView.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.sollenex.android.common.widget.HVListView;
import com.sollenex.android.common.widget.PinnedSectionPullToRefreshListView;

public class TradePositionListView extends PinnedSectionPullToRefreshListView {
    public TradePositionListView(Context context) {
        super(context);
    }

    public TradePositionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new HVListView(context, attrs);
    }

    @Override
    public void setShadowVisible(boolean visible) {
        ((HVListView) getRefreshableView()).setShadowVisible(visible);
    }
}
