/*
 * Snaps a RecyclerView one item at a time, lining the item's leading edge up with the padded start
 * instead of centering it. findSnapView and findTargetSnapPosition both choose their candidate
 * through findSnapViewFor. That method snaps back to the first visible item while at least half of
 * it shows, otherwise moves to the next, and picks nothing once the last item is fully visible.
 * calculateDistanceToFinalSnap turns the chosen view into a scroll offset, using
 * OrientationHelpers that are created lazily and cached on the instance.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TimelinePagerSnapHelper extends PagerSnapHelper {

    private OrientationHelper verticalHelper;

    private OrientationHelper horizontalHelper;

    @Override
    @Nullable
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // An axis the layout manager cannot scroll gets 0, so a vertical list only moves on y; for
        // example, a decorated start of 120 px with 16 px of top padding gives {0, 104}.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceFromPaddingStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceFromPaddingStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    private int distanceFromPaddingStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    @Override
    @Nullable
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // GridLayoutManager is also a LinearLayoutManager, so grids take the custom path too,
        // while other managers use PagerSnapHelper's default.
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally()) {
                return findSnapViewFor(layoutManager, getHorizontalHelper(layoutManager));
            } else {
                return findSnapViewFor(layoutManager, getVerticalHelper(layoutManager));
            }
        }
        return super.findSnapView(layoutManager);
    }

    private View findSnapViewFor(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        View snapView = null;
        boolean isLast = false;

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
            // When the last item is fully visible the list is at its end, and null is returned so
            // no further snapping happens there.
            if (llm.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                isLast = true;
            }
            if (firstVisibleItemPosition != RecyclerView.NO_POSITION && !isLast) {
                View currentView = layoutManager.findViewByPosition(firstVisibleItemPosition);
                // Keeps the first visible item while at least half of its extent is on screen: for
                // a 400 px item, an end at 250 keeps it, and an end at 150 moves on to the next
                // position.
                if (helper.getDecoratedEnd(currentView) >= helper.getDecoratedMeasurement(currentView) / 2
                        && helper.getDecoratedEnd(currentView) > 0) {
                    return currentView;
                } else {
                    if (llm.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        return null;
                    }
                    return layoutManager.findViewByPosition(firstVisibleItemPosition + 1);
                }

            }
            return snapView;
        }
        return super.findSnapView(layoutManager);
    }

    @NonNull
    private OrientationHelper getHorizontalHelper(
            @NonNull RecyclerView.LayoutManager layoutManager) {
        // Created on first use and reused afterwards, tied to the layout manager passed on that
        // first call.
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    @NonNull
    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX,
                                      int velocityY) {
        int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        View currentView = null;
        // Unlike findSnapView, this checks the vertical axis first.
        if (layoutManager.canScrollVertically()) {
            currentView = findSnapViewFor(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            currentView = findSnapViewFor(layoutManager, getHorizontalHelper(layoutManager));
        }

        // With no candidate, such as at the end of the list, there is no target position, and
        // SnapHelper then lets the fling run without snapping.
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        boolean forwardDirection;
        // Check if the movement is happening horizontally or vertically or
        // towards the end or the start.
        if (layoutManager.canScrollHorizontally()) {
            forwardDirection = velocityX > 0;
        } else {
            forwardDirection = velocityY > 0;
        }

        boolean reverseLayout = false;
        int span = 1;
        if (layoutManager instanceof GridLayoutManager) {
            span = ((GridLayoutManager)layoutManager).getSpanCount();
        }
        // A scroll vector that points negative toward the last row means the layout is reversed,
        // so moving forward lowers the position.
        if (layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
            RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
                    (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
            PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - span);
            if (vectorForEnd != null) {
                reverseLayout = vectorForEnd.x < 0 || vectorForEnd.y < 0;
            }
        }

        // only a forward fling moves past the current view
        if (reverseLayout) {
            // With current position 4 and span 1, a forward fling targets 5 (or 3 when reversed)
            // and a backward fling stays on 4; in a grid each step is a whole row of span
            // positions.
            if (forwardDirection) {
                currentPosition -= span;
            }
        } else if (forwardDirection) {
            currentPosition += span;
        }
        return currentPosition;
    }
}
