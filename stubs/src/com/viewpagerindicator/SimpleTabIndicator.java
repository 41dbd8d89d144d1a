// Stand-in for SimpleTabIndicator, which the code names in com.viewpagerindicator but the served viewpagerindicator 2.4.1 does not hold.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for SimpleTabIndicator, which the code names in com.viewpagerindicator but the served
 * viewpagerindicator 2.4.1 does not hold. A row of titled tabs, one selected; a tap selects a tab and
 * tells the listener.
 */
public class SimpleTabIndicator extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(SimpleTabIndicator view, String title, int position, boolean clicked);
    }

    private static final int SELECTED_COLOR = 0xff3b7eee;
    private static final int NORMAL_COLOR = Color.GRAY;

    private OnTabClickListener listener;

    public SimpleTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTitles(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            final TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (listener != null) {
                        listener.onTabClick(SimpleTabIndicator.this, tab.getText().toString(), position, true);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(0);
    }

    /** Selects the tab with this title, without telling the listener. */
    public void selectTab(String title) {
        for (int i = 0; i < getChildCount(); i++) {
            if (((TextView) getChildAt(i)).getText().toString().equals(title)) {
                select(i);
            }
        }
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }
}
