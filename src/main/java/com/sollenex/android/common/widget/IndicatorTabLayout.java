/*
 * Makes a LinearLayout treat its clickable, visible children as tabs. Each layout pass numbers
 * these tabs in order through their tags and makes the layout their click listener. A click or
 * selectTab selects one tab and deselects the others. When the tab is an IndicatorTabView, the
 * listener receives its text and index. getCurrentItem reads the index back from the selected
 * tab's tag, so indexes count only selectable children.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sollenex.android.trade.view.IndicatorTabView;

public class IndicatorTabLayout extends LinearLayout implements View.OnClickListener {

    public interface OnTabChangeListener {
        void onTabChange(String tag, int index);
    }

    private OnTabChangeListener tabChangeListener;

    private View selectedTab;

    public IndicatorTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tags are given again on every layout pass, so hidden or non-clickable children are skipped.
     * For example, children tab, divider, tab get tags 0 and 1. Tabs have no tag before the first
     * layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int tabCount = getChildCount();
        int index = 0;
        for (int i = 0; i < tabCount; i++) {
            View child = getChildAt(i);
            if (isSelectableTab(child)) {
                child.setOnClickListener(this);
                child.setTag(index);
                index++;
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int tabCount = getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = getChildAt(i);
            if (isSelectableTab(child)) {
                child.setSelected(false);
            }
        }
        v.setSelected(true);
        // Set before the listener call, so getCurrentItem returns the clicked tab's tag.
        selectedTab = v;

        if (tabChangeListener != null) {
            if (v instanceof IndicatorTabView) {
                tabChangeListener.onTabChange(((IndicatorTabView)v).getText(), getCurrentItem());
            }
        }
    }

    private boolean isSelectableTab(View v) {
        if (v.isClickable() && v.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * The index counts selectable tabs only; an out-of-range index deselects all of them and
     * leaves selectedTab as it was.
     */
    public void selectTab(int index) {
        final int tabCount = getChildCount();
        int i = 0;
        int idx = 0;
        while (i < tabCount) {
            View child = getChildAt(i);
            if (isSelectableTab(child)) {
                if (idx == index) {
                    child.setSelected(true);
                    if (tabChangeListener != null && child instanceof IndicatorTabView) {
                        // getCurrentItem still reads the previous tab here, so the listener fires
                        // on the first selection or on a change, but not when the same index is
                        // selected again.
                        if (selectedTab == null || index != getCurrentItem()) {
                            tabChangeListener.onTabChange(((IndicatorTabView)child).getText(), index);
                        }
                    }
                    selectedTab = child;
                } else {
                    child.setSelected(false);
                }
                idx++;
            }
            i++;
        }
    }

    /**
     * This index counts every child, selectable or not. The child at that index is also marked
     * selected; null comes back past the end or for another view type.
     */
    public IndicatorTabView getTabAt(int index) {
        final int tabCount = getChildCount();
        int i = 0;
        int idx = 0;
        while (i < tabCount) {
            View child = getChildAt(i);
            if (idx == index) {
                child.setSelected(true);
                if (child instanceof IndicatorTabView) {
                    return (IndicatorTabView)child;
                }
            }
            idx++;
            i++;
        }
        return null;
    }

    public int getCurrentItem() {
        // Returns 0 when nothing is selected yet or the tab has no tag.
        return selectedTab != null && selectedTab.getTag() != null ? (Integer) selectedTab.getTag() : 0;
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        tabChangeListener = listener;
    }
}
