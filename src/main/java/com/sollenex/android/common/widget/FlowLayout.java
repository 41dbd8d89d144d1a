/*
 * Lays children out left to right and starts a new row when the next child plus its horizontal
 * margins would pass the width, or when the row already holds childCountPerRow children. onMeasure
 * runs this wrapping only to size the view. onLayout repeats it from the measured child sizes,
 * records each row's views, height and width in the three row lists, and then places the rows from
 * top to bottom. Children must carry MarginLayoutParams, which the layout-params overrides ensure.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
  private List<List<View>> rows = new ArrayList<List<View>>(); // views of each row, in child order
  /**
   * Like rowWidths, this is rebuilt on every onLayout pass, with one entry per row in rows,
   * margins included.
   */
  private List<Integer> rowHeights = new ArrayList<Integer>();
  private List<Integer> rowWidths = new ArrayList<Integer>();
  private int childCountPerRow = Integer.MAX_VALUE;
  // 1 centers each row, anything else aligns it to the left
  private int childAlign = 0;
  /**
   * Limits only how many rows onLayout positions; onMeasure still counts every row in the height.
   */
  private int maxRows = Integer.MAX_VALUE;

  public FlowLayout(Context context) {
    super(context);
  }

  public FlowLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FlowLayout(Context context, AttributeSet attrs, int defaultStyle) {
    super(context, attrs, defaultStyle);
  }

  public void setMaxRows(int maxRows) {
    this.maxRows = maxRows;
  }

  public void setChildCountPerRow(int childCountPerRow) {
    this.childCountPerRow = childCountPerRow;
  }

  public void setChildAlign(int align) {
    this.childAlign = align;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int width = 0;
    int height = 0;

    int lineWidth = 0;
    int lineHeight = 0;
    int lineChildCnt = 0;
    int childCount = this.getChildCount();

    for (int i = 0; i < childCount; i++) {
      View child = this.getChildAt(i);
      this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
      MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
      int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
      int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
      // Example: with widthSize 300 and three 120 px children without margins, the third child
      // breaks the row, giving rows of 240 and 120, so width is 240 and height is the two row
      // heights added.
      if (lineWidth + childWidth > widthSize || lineChildCnt >= this.childCountPerRow) {
        width = Math.max(width, lineWidth);// 取最大的
        lineWidth = childWidth; // 重新开启新行，行宽为当前子View宽度
        height += lineHeight; // 累加上一行的行高
        lineHeight = childHeight;
        lineChildCnt = 1;
      } else {
        lineWidth += childWidth;// 叠加行宽
        lineHeight = Math.max(lineHeight, childHeight);// 得到最大行高
        lineChildCnt++;
      }

      // The wrap test never closes the last row, so its width and height are added here; with no
      // children, width and height stay 0.
      if (i == childCount - 1) {
        width = Math.max(width, lineWidth);
        height += lineHeight;
      }
    }

    // Only EXACTLY takes the spec size; AT_MOST and UNSPECIFIED report the content size computed
    // above.
    width = (widthMode == MeasureSpec.EXACTLY) ? widthSize : width;
    height = (heightMode == MeasureSpec.EXACTLY) ? heightSize : height;
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    rows.clear();
    rowHeights.clear();
    rowWidths.clear();

    // Wraps against the width already laid out, not the measure spec size that onMeasure used.
    int width = getWidth();

    int lineWidth = 0;
    int lineChildCnt = 0;
    int lineHeight = 0;

    List<View> lineViews = new ArrayList<View>();
    int cCount = getChildCount();

    for (int i = 0; i < cCount; i++) {
      View child = getChildAt(i);
      MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
      int childWidth = child.getMeasuredWidth();
      int childHeight = child.getMeasuredHeight();

      // If the very first child is already too wide, this records an empty row of height 0 before
      // it, and that row counts toward maxRows.
      if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width
          || lineChildCnt >= childCountPerRow) {
        rowHeights.add(lineHeight);
        lineHeight = childHeight + lp.topMargin + lp.bottomMargin;// 重新设置行高

        rowWidths.add(lineWidth);
        lineWidth = 0;// 重新开启新行，开始记录

        rows.add(lineViews);
        lineViews = new ArrayList<View>();
        lineChildCnt = 0;
      }

      lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
      lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
      lineViews.add(child);
      lineChildCnt++;
    }

    rowHeights.add(lineHeight);
    rowWidths.add(lineWidth);
    rows.add(lineViews);

    // 设置子View的位置
    int left = 0;
    int top = 0;

    int rowOffsetCount = (rows.size() > maxRows ? maxRows : rows.size());
    for (int i = 0; i < rowOffsetCount; i++) {
      lineViews = rows.get(i);
      lineHeight = rowHeights.get(i);
      // childAlign 1 centres the row: a width of 300 and a row width of 240 start the row at 30.
      left = (childAlign == 1 ? (width - rowWidths.get(i)) / 2 : 0);// 计算当前行的起始左边距

      for (int j = 0; j < lineViews.size(); j++) {
        View child = lineViews.get(j);
        // GONE children still counted in row breaking and in the row width used for centring, but
        // they are not placed and do not move left forward.
        if (child.getVisibility() == View.GONE) {
          continue;
        }

        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        // 计算childView的left,top,right,bottom
        int tc = top + params.topMargin;
        int lc = left + params.leftMargin;
        int rc = lc + child.getMeasuredWidth();
        int bc = tc + child.getMeasuredHeight();
        child.layout(lc, tc, rc, bc);

        left += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
      }

      top += lineHeight;
    }
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new MarginLayoutParams(getContext(), attrs);
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected LayoutParams generateLayoutParams(LayoutParams p) {
    return new MarginLayoutParams(p);
  }

  @Override
  protected boolean checkLayoutParams(LayoutParams p) {
    // onMeasure and onLayout cast every child's params to MarginLayoutParams, so any other type is
    // converted through generateLayoutParams.
    return p instanceof MarginLayoutParams;
  }
}
