/*
 * Draws a horizontal divider strip under RecyclerView children: getItemOffsets reserves
 * dividerHeight pixels below every item, and onDraw paints into that gap for the attached children
 * left after dropping skipFirst from the front and skipLast from the back. One shared Paint is
 * recolored before each rectangle. Both constructors call resetDefaults first, so their arguments
 * override the defaults, and the setters change padding and last-divider drawing afterwards.
 */
package com.sollenex.android.trade.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    private Paint paint;
    private int dividerHeight;
    private int dividerColor;
    private int backgroundColor;
    private int paddingLeft, paddingRight;
    private boolean drawLastDivider;
    /**
     * 跳过头部n个item
     */
    private int skipFirst;
    /**
     * 跳过底部n个item
     */
    private int skipLast;

    /**
     * Divider height is 1 pixel by default, and no setter in this class changes it.
     */
    private void resetDefaults() {
        skipFirst = 0;
        skipLast = 0;
        dividerHeight = 1;
        paddingLeft = 0;
        paddingRight = 0;
        drawLastDivider = true;
    }

    /**
     * 构造分割线，skipFirst跳过头部几个条目，skipLast 跳过底部几个条目
     */
    public DividerItemDecoration2(int dividerColor, int skipFirst, int skipLast) {
        resetDefaults();
        this.dividerColor = dividerColor;
        this.skipFirst = skipFirst;
        this.skipLast = skipLast;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
    }

    public DividerItemDecoration2(int dividerColor) {
        resetDefaults();
        this.dividerColor = dividerColor;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
    }

    public void setDrawLastDivider(boolean drawLastDivider) {
        this.drawLastDivider = drawLastDivider;
    }

    public void setPadding(int paddingLeft, int paddingRight) {
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets the bottom offset, including skipped ones, so skipped items still have a
        // blank gap below them with nothing drawn in it.
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        int dividerLeft = parent.getPaddingLeft() + paddingLeft;
        int dividerRight = parent.getWidth() - parent.getPaddingRight() - paddingRight;

        // Indices are positions among the currently attached children, not adapter positions. With
        // 10 children, skipFirst 1 and skipLast 2, the loop covers i = 1..7. If skipFirst +
        // skipLast >= childCount, endIndex < startIndex and nothing is drawn.
        int startIndex = 0 + skipFirst;
        int endIndex = childCount - 1 - skipLast;
        for (int i = startIndex; i <= endIndex; i++) {
            View childView = parent.getChildAt(i);
            int top = childView.getBottom();
            int bottom = top + dividerHeight;
            // Children before endIndex get a divider inset by the parent's padding plus
            // paddingLeft and paddingRight. The child at endIndex gets a full-width divider only
            // when skipLast > 0 and drawLastDivider is set, so with skipLast 0 the last visible
            // child gets none.
            if (i < endIndex) {
                if (backgroundColor != 0) {
                    paint.setColor(backgroundColor);
                    c.drawRect(new Rect(0, top, parent.getWidth(), bottom), paint);
                }
                // The paint must be reset here because the background branch just recolored the
                // shared Paint.
                paint.setColor(dividerColor);
                c.drawRect(new Rect(dividerLeft, top, dividerRight, bottom), paint);
            } else if (skipLast > 0 && drawLastDivider) {
                paint.setColor(dividerColor);
                c.drawRect(new Rect(0, top, parent.getWidth(), bottom), paint);
            }
        }
    }
}
