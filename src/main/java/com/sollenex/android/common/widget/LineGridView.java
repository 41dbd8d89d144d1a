/*
 * GridView that draws 1-pixel separator lines over its cells after the children are drawn. When
 * expanded, it measures with an AT_MOST height far larger than any screen. It then takes the full
 * height of all its rows instead of scrolling within a shorter box.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that draws thin lines between its cells. Expanded, it measures to its full height.
 */
public class LineGridView extends GridView {
    private boolean expanded = false;
    private final Paint linePaint = new Paint();

    public LineGridView(Context context) {
        this(context, null);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 0x1f000000 is black at alpha 0x1f, about 12 percent opaque.
        linePaint.setColor(0x1f000000);
        linePaint.setStrokeWidth(1);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, as its top two
            // bits carry the mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int columns = getNumColumns();
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            // Every cell but the last in its row gets a right edge; with 3 columns, indices 2, 5
            // and 8 skip it. A non-positive column count draws no vertical lines, and every cell
            // gets a bottom line.
            if (columns > 0 && (i + 1) % columns != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
            }
            canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
        }
    }
}
