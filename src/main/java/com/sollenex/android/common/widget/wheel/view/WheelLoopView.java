/*
 * onTouchEvent turns vertical drags into a pixel offset plus whole steps of currentItem, and
 * onDraw paints the rows around currentItem shifted by that offset, with the centre row darker.
 * Rows come from the WheelAdapter; with no adapter or no rows nothing moves and only the two lines
 * are drawn. Lifting the finger drops the leftover offset, so the wheel snaps to a whole row.
 */
package com.sollenex.android.common.widget.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.android.common.widget.wheel.adapter.WheelAdapter;

/**
 * A picker wheel of text rows: dragging moves the rows, the row between the two lines is the
 * current item. Cyclic, the last row is followed by the first again.
 */
public class WheelLoopView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean cyclic = true;
    /**
     * Pixel shift of all rows from their rest places during a drag; stays within about half a row
     * while the wheel can still step.
     */
    private float offset = 0;
    private float lastY;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;

    public WheelLoopView(Context context) {
        this(context, null);
    }

    public WheelLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The row height is 40 dp in pixels, for example 120 at density 3.
        itemHeight = (int) (40 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(0xffdddddd);
        linePaint.setStrokeWidth(density);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCurrentItem(int index) {
        int count = getCount();
        if (count > 0) {
            // Clamped even when cyclic: with 10 rows, 12 becomes 9 and -1 becomes 0.
            currentItem = Math.max(0, Math.min(count - 1, index));
            offset = 0;
            invalidate();
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }
        // Rows drawn on each side of the centre: a 200 px view with 40 px rows gives 200 / 40 / 2
        // + 1 = 3, one more than fits, so partly shifted rows still show.
        int half = getHeight() / itemHeight / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // Negative indexes wrap as well: currentItem 0, i = -2 and 10 rows give ((-2 % 10)
                // + 10) % 10 = 8.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            textPaint.setColor(i == 0 ? 0xff333333 : 0xffaaaaaa);
            // ascent is negative, so this puts the text's vertical middle on y.
            float baseline = y - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(adapter.getItemText(index)), getWidth() / 2f, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getCount();
        if (count == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Half a row of movement moves the current item by one.
                while (offset > itemHeight / 2f && (cyclic || currentItem > 0)) {
                    // Adding count before % keeps the index from going negative, so 0 wraps to
                    // count - 1. A 25 px drag down with 40 px rows steps once and leaves offset at
                    // -15.
                    currentItem = (currentItem - 1 + count) % count;
                    offset -= itemHeight;
                }
                // When not cyclic, both loops stop at the first or last row while offset keeps
                // growing, so the rows follow the finger past the edge until release.
                while (offset < -itemHeight / 2f && (cyclic || currentItem < count - 1)) {
                    currentItem = (currentItem + 1) % count;
                    offset += itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
