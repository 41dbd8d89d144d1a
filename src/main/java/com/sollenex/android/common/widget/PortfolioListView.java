/*
 * Builds a pull-to-refresh list whose inner list is a DynamicListView from the listviewanimations
 * library. It can also show one optional ad view as a header row above the items. As in the other
 * list classes, createRefreshableView returns InternalListView, and getContextMenuInfo casts back
 * to it. The inner list exposes the protected context-menu info. It also sends empty views from
 * both setEmptyView and applyEmptyView to the same super call. Clicks on header or footer rows,
 * such as the ad, are ignored rather than passed on as item clicks.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.sollenex.android.common.widget.ptr.EmptyViewCapable;

public class PortfolioListView extends SNBPullToRefreshListView
{
    public PortfolioListView(Context context)
    {
        super(context);
    }

    public PortfolioListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs)
    {
        return new InternalListView(context, attrs);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo()
    {
        return (((InternalListView)getRefreshableView()).getContextMenuInfo());
    }

    private View adView;

    /**
     * Shows the given ad above the rows in place of the previous one; null removes it.
     */
    public void setAdView(View view)
    {
        ListView listView = getRefreshableView();
        // The old view is kept in adView so it can be removed before the new one is added, which
        // leaves at most one ad header from this method.
        if (adView != null)
        {
            listView.removeHeaderView(adView);
        }
        adView = view;
        if (view != null)
        {
            // The false flag marks the ad row as not selectable. Because it counts as a header,
            // performItemClick below also drops taps on it.
            listView.addHeaderView(view, null, false);
        }
    }

    class InternalListView extends DynamicListView implements EmptyViewCapable
    {
        public InternalListView(Context c, AttributeSet attrs)
        {
            super(c, attrs);
        }

        @Override
        public void setEmptyView(View view)
        {
            super.setEmptyView(view);
        }

        @Override
        public void applyEmptyView(View view)
        {
            super.setEmptyView(view);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo()
        {
            return (super.getContextMenuInfo());
        }

        @Override
        public boolean performItemClick(View v, int position, long id)
        {
            // Ignore clicks on header and footer views
            int adjustedPosition = position + 1;
            // Example: with only the ad header, position 0 gives 1, which is not above 1, so the
            // ad never reaches the item-click handler.
            if (adjustedPosition > getHeaderViewsCount() && adjustedPosition <= (getCount() - getFooterViewsCount()))
            {
                return super.performItemClick(v, position, id);
            }
            else
            {
                return false;
            }
        }
    }
}
