/*
 * Draws a 3 x 3 grid of dots and records which ones a single touch gesture passes over. Touch
 * events add cells to the pattern list, and onDraw paints the dots and the connecting lines from
 * that list. setWrong and clearPattern change only the colour flag and the list, then ask for a
 * redraw. Callers see the result only when the finger lifts, and they get a copy.
 */
package com.sollenex.android.trade.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots. Dragging across dots joins them; lifting the finger hands the joined
 * cells, in order, to the listener.
 */
public class PatternView extends View {

    /**
     * Holds the cells in the order they were touched, each at most once.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private boolean wrong;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(6);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void clearPattern() {
        pattern.clear();
        wrong = false;
        invalidate();
    }

    /**
     * Shows the drawn pattern in the wrong colour until it is cleared.
     */
    public void setWrong() {
        wrong = true;
        invalidate();
    }

    private float cellX(int column) {
        // Gives the centre of each third, e.g. column 1 of a 300-pixel view sits at 300 * 3 / 6 =
        // 150.
        return getWidth() * (column * 2 + 1) / 6f;
    }

    private float cellY(int row) {
        return getHeight() * (row * 2 + 1) / 6f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // There is no break: a new touch clears the old drawing, then falls through so the
                // cell under the finger is taken at once.
                clearPattern();
            case MotionEvent.ACTION_MOVE:
                // Maps a point to its third, e.g. x = 150 on width 300 gives 150 * 3 / 300 = 1; an
                // x at or past the width gives 3 and is ignored.
                int column = (int) (event.getX() * 3 / getWidth());
                int row = (int) (event.getY() * 3 / getHeight());
                if (row >= 0 && row < 3 && column >= 0 && column < 3) {
                    Cell cell = Cell.of(row, column);
                    // Passing over a cell again adds nothing, so the list never repeats a cell.
                    if (!pattern.contains(cell)) {
                        pattern.add(cell);
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null && !pattern.isEmpty()) {
                    // Hands over a copy, so clearPattern on the next touch cannot empty a list the
                    // listener kept. A gesture that touched no cell delivers nothing.
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = wrong ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x1E, 0x88, 0xE5);
        // The dots scale with the shorter side, e.g. a radius of 12.5 pixels on a 300 by 300 view.
        float radius = Math.min(getWidth(), getHeight()) / 24f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                dotPaint.setColor(pattern.contains(Cell.of(row, column)) ? color : Color.GRAY);
                canvas.drawCircle(cellX(column), cellY(row), radius, dotPaint);
            }
        }
        linePaint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(cellX(a.column()), cellY(a.row()), cellX(b.column()), cellY(b.row()), linePaint);
        }
    }

    public interface OnPatternListener {
        void onPatternDetected(List<Cell> pattern);
    }

    public static class Cell {
        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return new Cell(row, column);
        }

        public int row() {
            return row;
        }

        public int column() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            // Cell.of makes a new object on each call, so cells compare by row and column;
            // contains and List.equals rely on this.
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Gives each grid cell its own value from 0 to 8.
            return row * 3 + column;
        }
    }
}
