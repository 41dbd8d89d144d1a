/*
 * Draws a horizontal bar split into coloured segments whose widths are proportional to the
 * Builder's values, with slanted joins and optionally rounded ends. Callers fill a Builder through
 * attach, setData and the setters, and apply hands it to the view, which then invalidates. Each
 * onDraw sizes the segments into a fresh off-screen bitmap, draws that bitmap, then cuts it to a
 * rounded rectangle with a mask. Segments too narrow to see are widened to minSegment if inner or
 * minEdge if at the first or last index, and the other segments share the width that remains.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 划线样式的 View
 * 调用方法可参考下方使用 demo
 */

public class StateLineView extends View {

    private int width;                              // view 的宽度
    private int height;                             // view 的高度

    private Paint paint;                            // 画笔
    private Paint plainPaint;                       // 擦除画笔
    private Context context;

    /**
     * 画布
     */
    Bitmap maskBitmap = null;
    /**
     * These bitmap and canvas pairs are rebuilt at the view's size on every onDraw: bufferCanvas
     * receives the segments and maskCanvas the rounded outline.
     */
    Canvas maskCanvas = null;
    Bitmap bufferBitmap = null;
    Canvas bufferCanvas = null;

    /**
     * Starts as an empty builder, so no segments are drawn until apply supplies values.
     */
    Builder builder = new Builder();

    public StateLineView(Context context) {
        this(context, null);
    }

    public StateLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both paints start transparent, and drawParallelogram sets paint's colour before each
     * segment.
     */
    public StateLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        plainPaint = new Paint();
        plainPaint.setColor(Color.TRANSPARENT);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeWidth(1);

        // 使用 LAYER_TYPE_SOFTWARE 是为了使用擦除模式
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (builder == null) {
            return;
        }

        width = getWidth();
        height = getHeight();
        bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(bufferBitmap);
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);

        // 仓位条的区域
        float left, top, right, bottom;
        // Centres the bar with integer division: height 50 and barWidth 30 give top 10 and bottom
        // 40.
        top = height / 2 - builder.getBarWidth() / 2;
        bottom = height / 2 + builder.getBarWidth() / 2;

        // Width shared by the segments: the content width less one itemSpacing between each pair
        // of non-zero values, because activeCount counts only those.
        right = width - getPaddingLeft() - getPaddingRight() - (builder.getActiveCount() - 1) * builder.getItemSpacing();       // 仓位条的宽度
        // Shifting both canvases by the left padding lets segment and mask x coordinates start at
        // 0.
        bufferCanvas.translate(getPaddingLeft(), 0);
        maskCanvas.translate(getPaddingLeft(), 0);

        // Right edge of the previously drawn segment, where 0 means none has been drawn yet.
        float lastLeft = 0;

        List<Integer> values = builder.getValues();

        if (values != null && values.size() > 0) {

            // First pass: records the indexes of segments too narrow to keep their proportional
            // width, adds the extra pixels they need to offset and adds their values to
            // limitValue.
            List<Integer> limitCount = new ArrayList<>();
            float offset = 0, limitValue = 0;
            for (int i = 0; i < values.size(); i ++) {
                int value = values.get(i);
                if (value == 0) {
                    continue;
                }
                // For example, right 200 and totalValue 100 give a value of 2 a width of 4.
                float itemWidth = right * value / builder.getTotalValue();
                if (itemWidth < builder.getMinSegment()) {
                    // Inner indexes are pinned when under minSegment, but index 0 and the last
                    // index only when under minEdge; with the defaults an edge width of 4 stays as
                    // it is, while an inner width of 4 is pinned to 5.
                    if (i != 0 && i != values.size() - 1 || !(itemWidth < builder.getMinEdge())) {
                        if (i != 0 && i != values.size() - 1 && itemWidth < builder.getMinSegment()) {
                            offset = offset + builder.getMinSegment() - itemWidth;
                            limitValue += value;
                            limitCount.add(i);
                        }
                    } else {
                        offset = offset + builder.getMinEdge() - itemWidth;
                        limitValue += value;
                        limitCount.add(i);
                    }
                }
            }

            // 所有元素的总宽度
            float originWidth = right - offset;
            // Unpinned segments split originWidth by their share of originValue, which is the
            // total less the pinned values.
            float originValue = builder.getTotalValue() - limitValue;

            for (int i = 0 ; i < values.size(); i++) {
                int per = values.get(i);
                if (per == 0) {
                    continue;
                }
                float itemSpace = builder.getItemSpacing();
                float leftItemSpace = builder.getGap();
                float rightItemSpace = builder.getGap();

                @ColorInt int color;
                // A fillColor of 0 selects colors.get(i), so colors needs an entry at every index
                // of values, including zero values, which are skipped but still use up an index.
                if (builder.getFillColor() == 0) {            // 表示使用 colors 颜色
                    color = builder.getColors().get(i);
                } else {
                    color = builder.getFillColor();
                }

                // Edges are decided by index, not by the first or last non-zero value: index 0
                // gets a vertical left side and no spacing, and the last index gets a vertical
                // right side.
                if (i == 0) {                       // 处理收尾的平角问题
                    itemSpace = 0;
                    leftItemSpace = 0;
                } else if (i == values.size() - 1) {
                    rightItemSpace = 0;
                }

                // The first drawn segment starts at 0, and each later one starts itemSpacing after
                // the previous right edge.
                left = lastLeft == 0 ? 0 : lastLeft + itemSpace;
                if (limitCount.contains(i)) {
                    if (i != 0 && i != values.size() - 1) {
                        lastLeft = left + builder.getMinSegment();
                    } else {
                        lastLeft = left + builder.getMinEdge();
                    }
                } else {
                    lastLeft = left + (originWidth * per / originValue);
                }
                // Adjacent segments meet at lastLeft, and their opposite slants leave a diagonal
                // empty strip gap pixels wide between them.
                drawParallelogram(bufferCanvas, left, top, lastLeft, bottom, leftItemSpace, rightItemSpace, color);
            }
        }

        // paint now holds the last segment's colour, and drawBitmap applies that colour's alpha to
        // the buffer.
        canvas.drawBitmap(bufferBitmap, 0, 0, paint);

        // 绘制蒙版四周的圆角
        RectF rectF = new RectF();
        // The mask spans the full content width at the bar's height, so radius rounds only the
        // bar's outer corners, and only the alpha of paint's current colour matters here.
        rectF.set(0f, top, width - getPaddingLeft() - getPaddingRight(), bottom);
        maskCanvas.drawRoundRect(rectF, builder.getRadius(), builder.getRadius(), paint);
        // DST_IN keeps the pixels already on canvas only where the mask has alpha; the xfermode is
        // cleared afterwards so the next frame draws its buffer normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        paint.setXfermode(null);
    }

    /**
     * 绘制平行四边形仓位条
     */
    private void drawParallelogram(Canvas canvas, float left, float top, float right, float bottom, float leftItem, float rightItem, @ColorInt int color) {

        paint.setColor(color);

        Path path = new Path();
        // The path runs top-left, top-right, bottom-right, bottom-left: the top is inset by
        // leftItem on the left and the bottom by rightItem on the right, giving parallel slanted
        // sides when both equal gap.
        path.moveTo(left + leftItem, top);          // 左上
        path.lineTo(left + leftItem, top);          // 左上
        path.lineTo(right, top);                    // 右上
        path.lineTo(right - rightItem, bottom);     // 右下
        path.lineTo(left, bottom);                  // 左下
        canvas.drawPath(path, paint);
    }

    /**
     * builder 赋值，并重新绘制
     */
    private void setBuilder(Builder builder) {
        // A null builder is ignored, and invalidate schedules onDraw with the new data.
        if (builder == null) {
            return;
        }
        this.builder = builder;
        invalidate();
    }

    public Builder getBuilder() {
        return builder;
    }

    /**
     * view 展现的辅助类
     * demo 方式：
     * StateLineView.Builder.attach(lineView).setData(rationList, colors).apply();
     */
    public static class Builder {

        private StateLineView lineView;

        /**
         * Not used by attach, which creates a new Builder for each view.
         */
        private static Builder DEFAULT = new Builder();

        private int barWidth = 30;

        private int gap = 10;                           // 仓位条之间的间距

        private int itemSpacing = 0;                    // 每个元素的间距

        /**
         * Sum of values, set by computeTotals; setColors leaves it unchanged.
         */
        private float totalValue = 0;                   // 系列的总数

        private List<Integer> values;                   // 数值

        private List<Integer> colors;                   // 对应的颜色

        private int minEdge = 4;                        // 最大的平角直角记录

        private int minSegment = 5;                     // 最小的激进间距

        private int radius = 0;                         // 四周的圆角

        private @ColorInt int fillColor = 0;            // 填充的颜色（默认 0-表示填充 colors）

        private int activeCount = 0;                    // 激活的仓位条数

        public static Builder attach(StateLineView lineView) {
            return new Builder().bindLineView(lineView);
        }

        public Builder bindLineView(StateLineView lineView) {
            this.lineView = lineView;
            return this;
        }

        public int getBarWidth() {
            return barWidth;
        }

        /**
         * 设置仓位条的高度
         */
        public Builder setBarWidth(int barWidth) {
            this.barWidth = barWidth;
            return this;
        }

        public int getGap() {
            return gap;
        }

        public Builder setGap(int gap) {
            this.gap = gap;
            return this;
        }

        /**
         * 设置最大的平角直角
         */
        public Builder setMinEdge(int minEdge) {
            this.minEdge = minEdge;
            return this;
        }

        /**
         * 设置最小的激进间距
         */
        public Builder setMinSegment(int minSegment) {
            this.minSegment = minSegment;
            return this;
        }

        public int getMinEdge() {
            return minEdge;
        }

        public int getMinSegment() {
            return minSegment;
        }

        public int getItemSpacing() {
            return itemSpacing;
        }

        public int getRadius() {
            return radius;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public int getActiveCount() {
            return activeCount;
        }

        public float getTotalValue() {
            return totalValue;
        }

        public List<Integer> getValues() {
            return values;
        }

        public List<Integer> getColors() {
            return colors;
        }

        public int getFillColor() {
            return fillColor;
        }

        /**
         * Resets fillColor so colours come from colors, then recomputes totalValue and
         * activeCount; if values changes later, these totals stay stale until setData is called
         * again.
         */
        public Builder setData(List<Integer> values, List<Integer> colors) {
            this.fillColor = 0;
            this.values = values;
            this.colors = colors;
            computeTotals();
            return this;
        }

        public Builder setColors(List<Integer> colors) {
            this.colors = colors;
            return this;
        }

        /**
         * Null or empty values leave both totals at 0, and zero entries add nothing; for example,
         * [3, 0, 7] gives totalValue 10 and activeCount 2.
         */
        private void computeTotals() {
            this.totalValue = 0;
            this.activeCount = 0;
            if (this.values != null && this.values.size() > 0) {
                for (Integer value : this.values) {
                    this.totalValue += value;
                    if (value != 0) {
                        activeCount++;
                    }
                }
            }
        }

        /**
         * Nothing is drawn until this runs: it stores this builder on the bound view, which
         * triggers a redraw.
         */
        public void apply() {
            if (lineView != null) {
                lineView.setBuilder(this);
            }
        }
    }
}
