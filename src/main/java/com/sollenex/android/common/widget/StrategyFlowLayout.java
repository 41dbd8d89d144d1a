/*
 * Lays children out in rows that wrap when the next child would overflow the available width, and
 * can centre each row. onMeasure measures every visible child with its margins, groups the
 * children into rows and records each row's views, height and width in three parallel lists.
 * onLayout places the children from those lists, so it relies on onMeasure having run for the
 * current children. Children must carry this class's LayoutParams, and a down touch inside any
 * child's hit rectangle is consumed by the layout itself.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class StrategyFlowLayout extends ViewGroup {

    private Context context;

    /**
     * When true, onLayout shifts each row so that its used width sits in the middle of the content
     * area.
     */
    private boolean centerHorizontal = false;

    /**
     * Filled by onMeasure and read by onLayout; index i in all three lists describes the same row.
     */
    private List<List<View>> rows = new ArrayList<>();
    private List<Integer> rowHeights = new ArrayList<>();
    private List<Integer> rowWidths = new ArrayList<>();

    public StrategyFlowLayout(Context context) {
        super(context);
        this.context = context;
    }

    public StrategyFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public StrategyFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * checkLayoutParams accepts only this type, so any other params are converted through
     * generateLayoutParams.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return newDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return newLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return copyLayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    protected LayoutParams newDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams newLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Copies only width and height, so margins from the given params are dropped.
     */
    protected LayoutParams copyLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new LayoutParams(layoutParams.width, layoutParams.height);
    }

    public void setCenterHorizontal(boolean centerHorizontal) {
        // Layout is requested only when the value actually changes.
        if ((this.centerHorizontal ^ centerHorizontal)) {
            this.centerHorizontal = centerHorizontal;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Padding totals, where w also seeds each row's running width so stored row widths include
        // padding.
        final int w = getPaddingLeft() + getPaddingRight();
        final int h = getPaddingTop() + getPaddingBottom();

        rows.clear();
        rowHeights.clear();
        rowWidths.clear();
        List<View> currentRow = new ArrayList<View>();

        int rLines = 0;
        int rWidth = w;
        int rHeight = h;
        int maxRWidth = w;

        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = this.getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            final int verticalMargins = lp.topMargin + lp.bottomMargin;
            final int horizontalMargins = lp.leftMargin + lp.rightMargin;

            // Padding and the child's own margins count as used space when the child's spec is
            // built.
            int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, w + horizontalMargins, lp.width);
            int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, h + verticalMargins, lp.height);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            final int childWidth = child.getMeasuredWidth() + horizontalMargins;
            final int childHeight = child.getMeasuredHeight() + verticalMargins;


            // Closes the current row when this child would push it past widthSize. For example,
            // with widthSize 300, padding 20 and children 120 wide, two fit (260) and the third
            // starts a new row. A first child wider than widthSize closes an empty row of height
            // 0.
            if (rWidth + childWidth > widthSize) {
                // rLines is the tallest child plus margins in the row, so each row is as tall as
                // its tallest member.
                rHeight += rLines;
                maxRWidth = Math.max(maxRWidth, rWidth);
                rowHeights.add(rLines);
                rowWidths.add(rWidth);
                rows.add(new ArrayList<View>(currentRow));
                currentRow.clear();
                rWidth = w; // reset for second layer
                rLines = 0;//reset lines
            }

            rWidth += childWidth;
            rLines = Math.max(rLines, childHeight);

            //保存当前row的子view
            currentRow.add(child);
        }

        //处理最后一个child
        maxRWidth = Math.max(maxRWidth, rWidth);
        rHeight += rLines;

        // The last row is always added, so with no visible children there is one empty row and the
        // height is just the padding.
        rowHeights.add(rLines);
        rowWidths.add(rWidth);
        rows.add(new ArrayList<View>(currentRow));

        // EXACTLY sizes are used as given; otherwise the widest row and the summed row heights
        // become the measured size.
        int width = (widthMode == MeasureSpec.EXACTLY) ? widthSize : maxRWidth;
        int height = (heightMode == MeasureSpec.EXACTLY) ? heightSize : rHeight;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int ll, int tt, int rr, int bb) {
        final int paddingLeft = this.getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = this.getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        int left;
        int top = paddingTop;

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        // Layout each row
        for (int i = 0, rowsNum = rows.size(); i < rowsNum; i++) {
            List<View> row = rows.get(i);
            int rHeight = rowHeights.get(i);

            int vOffset;
            int hOffset;
            int rWidth = rowWidths.get(i);
            if (centerHorizontal) {
                // rWidth includes padding, which is removed before centring: width 300, padding 10
                // each side and a row of 200 give (280 - 180) / 2 + 10 = 60.
                hOffset = (contentWidth - (rWidth - paddingLeft - paddingRight)) / 2 + paddingLeft;
            } else {
                hOffset = paddingLeft;
            }
            left = hOffset;

            // Layout each view in a row
            for (int childIndex = 0; childIndex < row.size(); childIndex++) {
                final View child = row.get(childIndex);
                if (child.getVisibility() == View.GONE) continue;

                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                vOffset = top + lp.topMargin;
                final int thisLeft = left + lp.leftMargin;
                final int thisRight = thisLeft + child.getMeasuredWidth();
                final int thisBottom = vOffset + child.getMeasuredHeight();

                // Right and bottom are clipped to the padded, margin-adjusted bounds, so an
                // oversized child is cut off at the edge.
                child.layout(
                        thisLeft, vOffset, Math.min(thisRight, getWidth() - paddingRight - lp.rightMargin), Math.min(thisBottom, getHeight() - paddingBottom - lp.bottomMargin));

                // Advances by the full width plus both margins, matching how onMeasure summed the
                // row.
                left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }

            top += rHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN, returns true if the point lies inside any child's hit rectangle, which
        // uses the same coordinates as the event; in all other cases the default handling decides.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            Rect r = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).getHitRect(r);
                if (r.contains((int) x, (int) y)) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
