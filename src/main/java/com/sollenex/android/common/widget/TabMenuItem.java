/*
 * Holds one tab's settings and views, binding the label, icon and unread indicator from itemView
 * through ButterKnife and switching the label between normal and active colours.
 */
package com.sollenex.android.common.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;

public class TabMenuItem {
    public String key;
    @BindView(R.id.tab_name)
    public TextView nameView;       // label to display
    @BindView(R.id.tab_icon)
    public ImageView iconView;      // top icon
    @BindView(R.id.unread_count)
    public ImageView unreadImageView; // unread indicator
    public String label;
    public int iconResId;           // top icon resource id
    public int index;               // index

    public boolean selected;        // is this item selected
    public int normalColor;         // normal color
    public int activeColor;         // active color
    public View itemView;           // main view

    public TabMenuItem(View itemView, String key, String label, int iconResId, int index, int normalColor, int activeColor) {
        this.itemView = itemView;
        this.key = key;
        this.label = label;
        this.iconResId = iconResId;
        this.index = index;
        this.normalColor = normalColor;
        this.activeColor = activeColor;
        // Must run before the views are used below, because it fills the three annotated fields
        // from itemView.
        ButterKnife.bind(this, itemView);

        nameView.setText(label);
        // The tab keyed public_timeline_tag starts in activeColor and all others start in
        // normalColor; the icon always shows iconResId as its background.
        if (key.equals("public_timeline_tag")) {
            nameView.setTextColor(activeColor);
        } else {
            nameView.setTextColor(normalColor);
        }
        iconView.setBackgroundResource(this.iconResId);
    }

    /**
     * resetColor and highlight change only the label colour and never update selected.
     */
    public void resetColor() {
        nameView.setTextColor(normalColor);
    }

    public void highlight() {
        nameView.setTextColor(activeColor);
    }

}
