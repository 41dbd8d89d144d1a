/*
 * Builds a pull-to-refresh list whose inner list is a pinned-section list and passes context-menu
 * info, shadow visibility and empty views through to it. createRefreshableView supplies that inner
 * list, and the outer methods cast getRefreshableView() back to InternalListView, so they depend
 * on that factory. The inner list also drops clicks that land on header or footer rows.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import com.sollenex.android.common.widget.ptr.EmptyViewCapable;

public class PinnedSectionPullToRefreshListView extends SNBPullToRefreshListView
{
    public PinnedSectionPullToRefreshListView(Context context)
    {
        super(context);
    }

    public PinnedSectionPullToRefreshListView(Context context, AttributeSet attrs)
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

    public void setShadowVisible(boolean isVisible)
    {
        ((InternalListView)getRefreshableView()).setShadowVisible(isVisible);
    }

    class InternalListView extends PinnedSectionListView implements EmptyViewCapable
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
            // View.getContextMenuInfo is protected, and this public override is what lets the
            // outer class call it.
            return (super.getContextMenuInfo());
        }

        @Override
        public boolean performItemClick(View v, int position, long id)
        {
            // Ignore clicks on header and footer views
            int adjustedPosition = position + 1;
            // Adding one makes the check count from one. With 1 header, 2 footers and a getCount()
            // of 10 (which includes them), position 0 gives 1, which is not above 1, so it is
            // dropped. Positions 1 to 7 pass, and position 8 gives 9, which is above 8, so it is
            // dropped.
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
