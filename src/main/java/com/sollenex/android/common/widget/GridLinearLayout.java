/*
 * Pairs children into rows: each two views passed to addView(View) go into one horizontal inner
 * row with weight sum 2, and each child gets weight 1 so both share the width equally.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 组合两个垂直线性布局子项为一行的网格布局
 */
public class GridLinearLayout extends LinearLayout {
  /**
   * Counts only views added through addView(View); the row index is childCount / 2, so the fifth
   * child (count 4) opens row 2.
   */
  private int childCount = 0;

  public GridLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    // as grid rows
    setOrientation(LinearLayout.VERTICAL);
  }
  
  @Override
  public void addView(View child) {
    // add row
    if (childCount % 2 == 0) {
      LinearLayout liearlayout = new LinearLayout(super.getContext());
      liearlayout.setWeightSum(2);
      super.addView(liearlayout);
    }
    
    LinearLayout linearLayout = (LinearLayout) getChildAt(childCount / 2);
    linearLayout.addView(child);
    
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
    params.weight = 1f;
    child.setLayoutParams(params);
    
    childCount ++;
  }
  
  @Override
  public void removeAllViews() {
    super.removeAllViews();
    childCount = 0;
  }
}
