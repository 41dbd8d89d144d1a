/*
 * Custom view that draws a text table straight onto the canvas, with all content supplied by a
 * TableAdapter. setAdapter sums the adapter's row heights into the layout height and invalidates.
 * onDraw then walks rows top to bottom and columns left to right. It sizes each column as a weight
 * of the width left after borderPadding, shrinks the text until it fits, and places it by the
 * column's alignment. The adapter must be set before the first draw.
 */
package com.sollenex.android.stock.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;

/**
 * 自定义block布局
 */
public class SNBTextTableView extends View {

    //去掉边界线，左右间距
    private int borderPadding = 0;
    //列内边距（文字左右间距）
    private int columnPadding = 0;

    private Paint textPaint;
    private TableAdapter adapter;
    private Paint linePaint;

    public SNBTextTableView(Context context) {
        this(context, null);
    }

    public SNBTextTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.textPaint = new Paint();
        textPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1);
        // The context is cast to Activity to resolve the theme line color, so this view must be
        // created with an Activity context.
        linePaint.setColor(ResourceUtils.getColorFromTheme(R.attr.attr_line, (Activity) context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int topY = 0;

        for (int row = 0; row < adapter.getRowCount(); row++) {
            int leftX = borderPadding;
            // centerY is the vertical middle of the current row. topY moves to this row's bottom
            // after the columns are drawn.
            int centerY = topY + adapter.getRowHeight(row) / 2;

            for (int col = 0; col < adapter.getColumnCount(); col++) {
                textPaint.setTextSize(adapter.getCellTextSize(row, col));
                textPaint.setColor(adapter.getCellTextColor(row, col));
                String text = adapter.getCellText(row, col);

                // This centres the glyphs on centerY. Ascent is negative, so with ascent -30 and
                // descent 8 the baseline lands 11 px below centerY.
                float strokeBaseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;

                // This holds a column width in pixels: a weight of 0.25 on a 400 px canvas gives
                // 100.
                float columnWeight = getCanvasWidth() * adapter.getColumnWeight(row, col);

                Paint.Align align = adapter.getColumnAlign(col);
                textPaint.setTextAlign(align);

                //若字符串长，则文字减小
                float textWidth = measureTextWidth(textPaint, text);
                // The text shrinks in 0.5 px steps until it fits the column together with both
                // column paddings. It never goes below 8 px, so very long text may still overflow.
                while (textWidth > columnWeight && textPaint.getTextSize() > 8) {
                    textPaint.setTextSize(textPaint.getTextSize() - 0.5f);
                    textWidth = measureTextWidth(textPaint, text);
                }

                //根据对齐方式计算文字横坐标
                int startX;
                // Each branch leaves columnWeight as the distance from startX to the next column's
                // left edge. Centred text starts halfway in and keeps the other half,
                // right-aligned text starts at the right edge and keeps zero, and left text starts
                // after columnPadding and keeps the rest. For a 100 px centred column at leftX 20,
                // startX is 70 and the next leftX is 120.
                if (align == Paint.Align.CENTER) {
                    columnWeight /= 2;
                    startX = (int) (leftX + columnWeight);
                } else if (align == Paint.Align.RIGHT) {
                    startX = (int) (leftX + columnWeight);
                    columnWeight = 0;
                } else {
                    startX = leftX + columnPadding;
                    columnWeight -= columnPadding;
                }

                int size = text.length();
                canvas.drawText(text, 0, size, startX, strokeBaseline, textPaint);

                leftX = (int) (startX + columnWeight);
            }

            topY = centerY + adapter.getRowHeight(row) / 2;

            //分割线
            if (adapter.hasRowDivider(row)) {
                // The divider spans the full view width and ignores borderPadding.
                canvas.drawLine(0, topY, getWidth(), topY, linePaint);
            }
        }
    }

    private int getCanvasWidth() {
        return getWidth() - borderPadding * 2;
    }

    private float measureTextWidth(Paint paint, String str) {
        return paint.measureText(str) + columnPadding * 2;
    }

    /**
     * This needs existing layout params, so the view must already belong to a parent. The summed
     * row heights become the fixed view height.
     */
    public void setAdapter(TableAdapter adapter) {
        this.adapter = adapter;

        int height = 0;
        for (int row = 0; row < adapter.getRowCount(); row++) {
            height += adapter.getRowHeight(row);
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);

        invalidate();
    }

    /**
     * Neither padding setter triggers a redraw, so set them before setAdapter or invalidate
     * afterwards.
     */
    public void setBorderPadding(int padding) {
        this.borderPadding = padding;
    }

    public void setColumnPadding(int padding) {
        this.columnPadding = padding;
    }


    /**
     * The adapter supplies every dimension and cell value. Weights are fractions of the drawable
     * width per cell, while alignment is fixed per column.
     */
    public static abstract class TableAdapter {

        public abstract int getRowCount();
        public abstract int getRowHeight(int row);

        public abstract int getColumnCount();
        public abstract float getColumnWeight(int row, int col);
        public abstract Paint.Align getColumnAlign(int col);

        public abstract String getCellText(int row, int col);
        public abstract int getCellTextSize(int row, int col);
        public abstract int getCellTextColor(int row, int col);

        public abstract boolean hasRowDivider(int row);
    }

}
