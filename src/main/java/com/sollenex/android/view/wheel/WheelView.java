/*
 * A vertical picker. setViewAdapter measures the first row to raise the row height, and onMeasure
 * asks for visibleItems rows. onDraw paints the rows around currentItem, shifted by the drag
 * offset. onTouchEvent turns vertical drags into changes of offset and currentItem. Until an
 * adapter with rows is set, touches are refused and setCurrentItem is ignored.
 */
package com.sollenex.android.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.android.view.wheel.adapter.TextWheelAdapter;

/**
 * A picker wheel that shows the adapter's row views, visibleItems of them at a time; dragging
 * moves the rows, the row between the two lines is the current item.
 */
public class WheelView extends View {
    /**
     * Null until setViewAdapter; onDraw then draws only the two lines.
     */
    private TextWheelAdapter adapter;
    /**
     * This sets the requested height in rows and, in onDraw, how many rows around the current one
     * are drawn.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    /**
     * Pixel shift of the rows from rest. A drag keeps it within half a row while items remain in
     * that direction, and release resets it to 0.
     */
    private float offset = 0;
    private float lastY;
    /**
     * Starts at 40dp and is only ever raised, by the adapter's first row.
     */
    private int itemHeight;
    /**
     * One-element holder for the single row view that the adapter refills and onDraw reuses for
     * every drawn row.
     */
    private final View[] cachedViews = new View[1];
    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, with density 2 this is 80 px.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        linePaint.setColor(0xffdddddd);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(TextWheelAdapter adapter) {
        this.adapter = adapter;
        // An empty adapter gives no first row, so the height stays as it was.
        View first = adapter.getItemCount() > 0 ? adapter.getItem(0, null, null) : null;
        if (first != null) {
            // UNSPECIFIED in both directions gives the row's natural height.
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = Math.max(itemHeight, first.getMeasuredHeight());
        }
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCurrentItem(int index) {
        if (adapter != null && adapter.getItemCount() > 0) {
            // Clamps to the adapter's range: with 10 items, 15 becomes 9 and -3 becomes 0.
            currentItem = Math.max(0, Math.min(adapter.getItemCount() - 1, index));
            // Clears any drag shift so the new item sits between the lines.
            offset = 0;
            invalidate();
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets the parent limit the wanted height; for example, 80 px × 5 = 400 under
        // AT_MOST 300 gives 300.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This is the top of the centre row, which lies between the two drawn lines.
        float top = (getHeight() - itemHeight) / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        if (adapter == null) {
            return;
        }
        // One row more than half on each side covers rows partly shifted in at the edges. With 5
        // visible rows, half is 3, so i runs from -3 to 3 and up to seven rows are drawn.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            // Indexes outside the adapter return null and are skipped, which leaves blank rows
            // beyond the first and last items.
            View item = adapter.getItem(currentItem + i, cachedViews[0], null);
            if (item == null) {
                continue;
            }
            cachedViews[0] = item;
            // The shared view is measured and laid out again for each row because the same
            // instance draws every index.
            item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, getWidth(), itemHeight);
            canvas.save();
            canvas.translate(0, top + i * itemHeight + offset);
            // The current row is opaque and the others are drawn at 40% alpha.
            item.setAlpha(i == 0 ? 1f : 0.4f);
            item.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        int count = adapter.getItemCount();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // This stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Half a row of movement moves the current item by one.
                while (offset > itemHeight / 2f && currentItem > 0) {
                    // Dragging down brings earlier items in. With itemHeight 80 and offset 100,
                    // the item steps back once and offset becomes 20.
                    currentItem--;
                    offset -= itemHeight;
                }
                // At the first or last item the loops stop, so offset can grow past half a row and
                // the rows slide beyond the end until release.
                while (offset < -itemHeight / 2f && currentItem < count - 1) {
                    currentItem++;
                    offset += itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps the rows back to rest without animation; currentItem keeps
                // whatever the drag reached.
                offset = 0;
                invalidate();
                return true;
        }
        // Actions other than down, move, up and cancel go to View's default handling.
        return super.onTouchEvent(event);
    }
}
