/*
 * Horizontal segmented switch: it reads its titles from a styleable attribute and its three
 * backgrounds from theme attributes, then inflates one button per title. Each button carries its
 * index as a tag, so a click goes through onClick to setCurrentItem. setCurrentItem marks that
 * button selected, updates every button's background through updateButtonBackground, and reports
 * the selected title and index to the listener. buildButtons must run after the background fields
 * are loaded, since it applies them while inflating, and it always ends by calling setCurrentItem.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;

public class SNBTabSwitchButtonGroup extends LinearLayout implements View.OnClickListener {
    /**
     * Titles currently shown. They are replaced only by a non-empty array passed to buildButtons,
     * and updateButtonBackground reads them to find the last button.
     */
    private CharSequence[] titles;
    private int currentItem = 0;
    private Drawable leftBg;
    private Drawable midBg;
    private Drawable rightBg;

    private OnSwitchButtonClickListener switchListener;

    public SNBTabSwitchButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SNBTabSwitchButtonGroup, 0, 0);
        titles = array.getTextArray(0);
        array.recycle();

        // These are resolved from the current theme rather than from the view's attributes, so the
        // left, middle and right backgrounds follow the theme.
        array = context.obtainStyledAttributes(new int[]{R.attr.attr_swb_left_bg, R.attr.attr_swb_mid_bg, R.attr.attr_swb_right_bg});
        leftBg = array.getDrawable(0);
        midBg = array.getDrawable(1);
        rightBg = array.getDrawable(2);
        array.recycle();
        // Buttons are built here, before any listener can be registered, so the initial selection
        // of index 0 is reported to no one.
        setTitles(titles);
    }

    public void setTitles(CharSequence[] titles) {
        buildButtons(titles, 0);
    }

    /**
     * A null or empty array returns early and leaves the existing buttons and titles untouched.
     * Otherwise every child is removed and rebuilt. The weight sum equals the button count, so
     * three titles give a sum of 3.
     */
    public void buildButtons(CharSequence[] titles, int currentItem) {
        if (titles == null || titles.length == 0)
            return;

        this.titles = titles;
        removeAllViews();
        setWeightSum(titles.length);

        for (int i = 0; i < titles.length; i++) {
            Button btn = (Button) LayoutInflater.from(getContext()).
                    inflate(R.layout.widget_switch_button_item, this, false);
            addView(btn);
            // The first button gets the left background even when there is only one title. The
            // last gets the right background and all others the middle one.
            if (i == 0) {
                btn.setBackgroundDrawable(leftBg);
            } else if (i == titles.length - 1) {
                btn.setBackgroundDrawable(rightBg);
            } else {
                btn.setBackgroundDrawable(midBg);
            }

            // onClick reads this index tag back to pick the item.
            btn.setTag(i);
            btn.setText(titles[i]);
            btn.setOnClickListener(this);
        }

        setCurrentItem(currentItem);
    }

    /**
     * An index past the last child is ignored and currentItem is not changed. The listener fires
     * whenever the index is in range, including a re-click on the already selected button and the
     * rebuild inside buildButtons. A negative index deselects every button but is still stored.
     */
    public void setCurrentItem(int item) {
        int childCount = getChildCount();
        if (item > childCount - 1)
            return;

        for (int i = 0; i < childCount; i++) {
            Button btn = (Button) getChildAt(i);
            if (item == i) {
                btn.setSelected(true);
                updateButtonBackground(i, btn, true);

                if (switchListener != null) {
                    switchListener.onSwitchButtonClick(btn.getText().toString(), item);
                }

            } else {
                btn.setSelected(false);
                updateButtonBackground(i, btn, false);
            }
        }

        currentItem = item;
    }

    public int getCurrnetItem() {
        return currentItem;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        setCurrentItem(index);
    }

    public void setOnSwitchButtonClickListener(OnSwitchButtonClickListener listener) {
        this.switchListener = listener;
    }

    /**
     * The first button keeps the left background whether it is selected or not. The last and
     * middle buttons switch between a selected drawable and a theme-provided round drawable when
     * not selected.
     */
    private void updateButtonBackground(int i, Button btn, boolean isCurrent) {
        if (i == 0) {
            btn.setBackgroundDrawable(leftBg);

        } else if (i == titles.length - 1) {
            if (isCurrent) {
                btn.setBackgroundDrawable(rightBg);

            } else {
                btn.setBackgroundDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_swb_right_round, getContext().getTheme()));
            }

        } else {
            if (isCurrent) {
                btn.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.swb_mid_round_selected));
            } else {
                btn.setBackgroundDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_swb_mid_round, getContext().getTheme()));
            }
        }
    }

    /**
     * key receives the selected button's text and position its index.
     */
    public interface OnSwitchButtonClickListener {
        void onSwitchButtonClick(String key, int position);
    }
}
