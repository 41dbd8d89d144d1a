/*
 * Lays children out left to right and wraps to a new row when the next child would not fit the
 * width inside the padding. onMeasure groups visible children into FlowLine rows and sizes itself
 * from the row heights. onLayout then places each row's children one after another, centred
 * vertically within the row. onLayout relies on the rows built by the latest onMeasure, which are
 * kept in the lines field.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    // 水平间距
    private int horizontalSpacing = 6;

    // 垂直间距
    private int verticalSpacing = 6;

    // 行
    private List<FlowLine> lines = new ArrayList<>();
    // 当前行
    private FlowLine currentLine;
    // 当前容器宽度
    private int currentLineWidth;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context
     */
    public FlowLayout(Context context) {
        super(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // 剪掉padding值的 宽高
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        resetLines();// 开始测量流式布局

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // Gone children are skipped; every other child is measured with an exact parent spec
            // turned into AT_MOST, so it wraps its content instead of filling the width.
            if (child.getVisibility() == View.GONE)
                continue;

            //子控件测量,之后才能获取宽高,第一个参数是建议,第二个参数是模式
            child.measure(
                    MeasureSpec.makeMeasureSpec(sizeWidth, widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : widthMode),
                    MeasureSpec.makeMeasureSpec(sizeHeight, heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : heightMode));

            if (currentLine == null) {
                currentLine = new FlowLine();
            }

            int childWidth = child.getMeasuredWidth();
            currentLineWidth += childWidth;// 将当前子控件的宽度叠加到当前行已有宽度值中

            // Example with a 100px inner width and 6px spacing: children of 40 and 50 fit (40,
            // then 46 + 50 = 96); adding the spacing gives 102, which closes the row, so a
            // following 30px child starts the next row.
            if (currentLineWidth <= sizeWidth) {// 如果总宽度还小于尺寸宽度,子控件可以添加到行中
                currentLine.addChild(child);
                currentLineWidth += horizontalSpacing;// 叠加间距
                if (currentLineWidth >= sizeWidth) {// 新建行
                    if (!startNewLine())
                        break;
                }
            } else {// 超过尺寸宽度,需要新建行,添加子控件到新行中
                // A child wider than the whole row still goes onto a row of its own, because an
                // empty row is never closed first.
                if (currentLine.childCount() > 0 && !startNewLine())
                    break;
                currentLine.addChild(child);
                currentLineWidth = childWidth + horizontalSpacing;
            }
        }
        // Adds the last, still-open row; rows closed by startNewLine are already in the list.
        if (currentLine != null && currentLine.childCount() > 0 && !lines.contains(currentLine))
            lines.add(currentLine);

        // Width is the spec size whatever the mode; height is the sum of row heights plus spacing
        // between rows plus padding, so rows of 40 and 30 with no padding give 76.
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfTotalInnerHeight = 0;
        for (int i = 0; i < lines.size(); i++) {
            selfTotalInnerHeight += lines.get(i).lineHeight;
        }
        int selfHeight = selfTotalInnerHeight + Math.max(lines.size() - 1, 0) * verticalSpacing + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(selfWidth, selfHeight);// 保存自身测量宽高值
    }

    // 重置行
    // 开始测量流式布局
    private void resetLines() {
        lines.clear();
        currentLine = new FlowLine();
        currentLineWidth = 0;
    }

    private boolean startNewLine() {
        lines.add(currentLine);
        // Stops at 100 rows; returning false ends measuring, so later children get no row and are
        // not laid out.
        if (lines.size() < 100) {
            currentLine = new FlowLine();
            currentLineWidth = 0;
        } else {// 超过100行，不再处理
            return false;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Here top carries the x start (left padding) and left carries the y start (top padding);
        // layoutChildren takes them in that order.
        int top = getPaddingLeft();
        int left = getPaddingTop();

        for (int i = 0; i < lines.size(); i++) {
            FlowLine line = lines.get(i);
            line.layoutChildren(top, left);
            left += line.lineHeight + verticalSpacing;
        }

    }

    class FlowLine {
        // 行中子控件
        private List<View> children = new ArrayList<>();
        // 行宽度
        private int lineWidth;
        // 最高的子控件高度
        private int lineHeight;

        /**
         * 将子视图添加至当前行
         *
         * @param child 子控件
         */
        private void addChild(View child) {
            children.add(child);
            // Row height is its tallest child, used both for the total height and for vertical
            // centring.
            lineHeight = Math.max(child.getMeasuredHeight(), lineHeight);// 计算子控件合适的高度
            int childWidth = child.getMeasuredWidth();
            lineWidth += childWidth;
        }

        private int childCount() {
            return children.size();
        }

        public void layoutChildren(int top, int left) {
            int flowWidth = getMeasuredWidth();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();

            int extraSpace = lineWidth;
            childCount();

            int spaceExtraNew = horizontalSpacing;// 新的间距值
            for (int i = 0; i < children.size(); i++) {
                View child = children.get(i);

                int scaleLeft = top;

                int newWidth = child.getMeasuredWidth();

                int newHeight = child.getMeasuredHeight();
                // Re-measures each child with EXACTLY at its measured size before placing it.
                child.measure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));//重新测量

                // Centres the child vertically: a 30px child in a 40px row starts 5px below the
                // row top.
                int scaleTop = (lineHeight - newHeight) / 2 + left;
                child.layout(scaleLeft, scaleTop, scaleLeft + child.getMeasuredWidth(), scaleTop + newHeight);
                top += child.getMeasuredWidth() + horizontalSpacing;
            }
        }


    }
}
