/*
 * Each row for which isGroupStart is true gets space above it, and onDrawOver paints the group
 * header there, rebinding one shared header ViewHolder for each position in turn. The first
 * visible row always gets a header, clamped to the top edge. That header is moved up as the next
 * group's header comes near, so the two never overlap.
 */
package com.sollenex.android.common.widget.industry.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollenex.android.common.widget.industry.adapter.StickyHeaderAdapter;

/**
 * Draws the group header above the first row of each group, and keeps the current group's header
 * at the top of the list; the next header pushes it up.
 */
public class IndexItemDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderAdapter adapter;
    /**
     * Created on first use and rebound for every header drawn, so all headers share one view, and
     * a header's height comes from the latest bind.
     */
    private RecyclerView.ViewHolder header;

    public IndexItemDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    private View getHeader(RecyclerView parent, int position) {
        if (header == null) {
            header = adapter.onCreateHeaderViewHolder(parent);
        }
        adapter.onBindHeaderViewHolder(header, position);
        View view = header.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Measured to the list's inner width at its own natural height, then laid out at the
        // origin, because this view is never attached to the list.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private boolean isGroupStart(int position) {
        // Groups are compared by id with the previous adapter position, so position 0 always
        // starts one.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isGroupStart(position)) {
            // Reserves the header's height above the first row of each group, which is where
            // onDrawOver paints it.
            outRect.top = getHeader(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Past the first child, only group starts are drawn; the first child is drawn even
            // inside a group, to give the sticky header.
            if (position == RecyclerView.NO_POSITION || (i > 0 && !isGroupStart(position))) {
                continue;
            }
            View headerView = getHeader(parent, position);
            // Headers sit in the space reserved above their row, so a header's top is the row's
            // top minus its height.
            int top = child.getTop() - headerView.getHeight();
            if (i == 0) {
                // The first visible group's header sticks to the top until the next one arrives.
                top = Math.max(top, 0);
                View next = parent.getChildAt(1);
                int nextPosition = next == null ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(next);
                if (nextPosition != RecyclerView.NO_POSITION && isGroupStart(nextPosition)) {
                    // The next header is drawn at next.getTop() minus the height, so this bound
                    // puts the sticky header's bottom at that line: with height 40 and the next
                    // row's top at 70, top becomes -10 and the sticky header slides up.
                    top = Math.min(top, next.getTop() - 2 * headerView.getHeight());
                }
            }
            canvas.save();
            // Shifted right by the list's left padding, matching the width used when measuring.
            canvas.translate(parent.getPaddingLeft(), top);
            headerView.draw(canvas);
            canvas.restore();
        }
    }
}
