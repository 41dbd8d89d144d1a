/*
 * Stacks a tab bar of fixed height above a frame that layers the main view, a translucent mask and
 * a popup container. setup fills all three from the caller's lists, and each tab tap goes through
 * switchMenu, which shows only the popup at the tapped index. The state these steps share is
 * currentTab, which is -1 while closed: closeMenu resets it and hides the mask and popups, and
 * setTabText acts only on the open tab. The tab row starts empty, so tabs respond only after setup
 * has run.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;

import java.util.List;

/**
 * A row of filter tabs over the main view. A tab opens its own popup view below the row, over a
 * dimmed mask; tapping the open tab or the mask closes it.
 */
public class WarrantSeparateDropDownMenu extends LinearLayout {
    /**
     * Opaque ARGB text colour for a tab whose chosen filter is not at position 0.
     */
    private static final int SELECTED_COLOR = 0xFF06A6F7;

    private final LinearLayout tabBar;
    private final FrameLayout container;
    private final View mask;
    private final FrameLayout popupContainer;
    private View mainView;
    /**
     * Index of the tab whose popup is showing, or -1 when closed; isMenuShowing and setTabText
     * read it.
     */
    private int currentTab = -1;

    public WarrantSeparateDropDownMenu(Context context) {
        this(context, null);
    }

    public WarrantSeparateDropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabBar = new LinearLayout(context);
        // 40dp converted to px gives the tab bar its fixed height.
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(40)));
        container = new FrameLayout(context);
        // Height 0 with weight 1 gives the container all the height left under the tabs.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mask = new View(context);
        // Semi-transparent black dims the main view while a popup is open.
        mask.setBackgroundColor(0x66000000);
        mask.setVisibility(GONE);
        // The mask lies over the main view, so a tap outside the popup lands here and closes the
        // menu.
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        // The mask and popup container are not in the hierarchy yet; setup adds them over the main
        // view.
        popupContainer = new FrameLayout(context);
        popupContainer.setVisibility(GONE);
    }

    /**
     * Tab i opens popupViews[i]; the main view fills the space under the tabs.
     */
    public void setup(List<String> tabTexts, List<View> popupViews, View mainView) {
        // setup may run again, so old tabs go first.
        tabBar.removeAllViews();
        for (int i = 0; i < tabTexts.size(); i++) {
            // A final copy of i, so each listener switches to its own tab.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_nav_text_color, getContext().getTheme()));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMenu(index);
                }
            });
            tabBar.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // A view can have only one parent, and addView throws IllegalStateException otherwise, so
        // each popup is detached first and then hidden until its tab is tapped.
        popupContainer.removeAllViews();
        for (View popup : popupViews) {
            if (popup.getParent() instanceof ViewGroup) {
                ((ViewGroup) popup.getParent()).removeView(popup);
            }
            popup.setVisibility(GONE);
            popupContainer.addView(popup, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // This also removes the old main view, mask and popups. After the next lines the order is
        // main view, mask, popups, and a FrameLayout draws later children on top.
        container.removeAllViews();
        // mainView must be non-null, because setMainView reads its parent.
        setMainView(mainView);
        container.addView(mask, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.addView(popupContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Puts view in place of the main view, under the mask and popups.
     */
    public void setMainView(View view) {
        if (mainView != null) {
            container.removeView(mainView);
        }
        mainView = view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Index 0 keeps a main view swapped in after setup underneath the mask and popups.
        container.addView(view, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void switchMenu(int index) {
        // Tapping the open tab again closes its popup.
        if (index == currentTab) {
            closeMenu();
            return;
        }
        // Popups match tabs by child order. For example, with three popups a tap on tab 1 shows
        // child 1 and hides 0 and 2. An index with no popup hides them all but still shows the
        // mask.
        for (int i = 0; i < popupContainer.getChildCount(); i++) {
            popupContainer.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        currentTab = index;
        mask.setVisibility(VISIBLE);
        popupContainer.setVisibility(VISIBLE);
    }

    /**
     * Sets the text of the open tab; a non-zero position marks it as filtering.
     */
    public void setTabText(String text, int position) {
        // While the menu is closed, currentTab is -1 and no tab changes.
        if (currentTab < 0 || currentTab >= tabBar.getChildCount()) {
            return;
        }
        TextView tab = (TextView) tabBar.getChildAt(currentTab);
        tab.setText(text);
        // Position 0 restores the theme colour used when the tabs were built.
        tab.setTextColor(position != 0 ? SELECTED_COLOR : ResourceUtils.getColorFromTheme(R.attr.attr_nav_text_color, getContext().getTheme()));
    }

    public boolean isMenuShowing() {
        return currentTab != -1;
    }

    public void closeMenu() {
        // Tab texts and colours stay as they are; only the popup state is reset.
        currentTab = -1;
        mask.setVisibility(GONE);
        popupContainer.setVisibility(GONE);
    }
}
