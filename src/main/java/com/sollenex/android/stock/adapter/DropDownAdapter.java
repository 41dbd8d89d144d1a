/*
 * Backs a drop-down list of plain strings in which one entry is marked as selected. getView reuses
 * rows through a holder stored in the view tag, and bindView sets each row's text and its selected
 * or unselected styling. setSelectedIndex moves the mark and redraws the list.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;

import java.util.List;

public class DropDownAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    /**
     * Index drawn as selected. A value of -1 makes bindView skip all styling, so a reused row
     * keeps whatever colour and icon it already had.
     */
    private int selectedIndex = 0;


    public DropDownAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read the strings from their own list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DropDownViewHolder holder;
        // A reused row already carries its holder in the view tag, set when the row was first
        // inflated.
        if (null != convertView) {
            holder = (DropDownViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_drop_down, null);
            holder = new DropDownViewHolder(convertView);
            convertView.setTag(holder);
        }
        bindView(position, holder);
        return convertView;
    }

    private void bindView(int position, DropDownViewHolder holder) {
        holder.textView.setText(items.get(position));
        if (selectedIndex != -1) {
            // The selected row gets the blue text colour and a check icon on its right.
            if (selectedIndex == position) {
                holder.textView.setTextColor(context.getResources().getColor(R.color.blu_level2));
                Drawable drawable = context.getResources().getDrawable(R.drawable.nav_icon_check_new);
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                // Unselected rows drop the check icon and use white text in night mode or
                // blk_level1 otherwise.
                if (ThemeManager.getInstance().isNightMode()) {
                    holder.textView.setTextColor(context.getResources().getColor(R.color.white));
                    holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    holder.textView.setTextColor(context.getResources().getColor(R.color.blk_level1));
                    holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        }
    }

    static class DropDownViewHolder {
        TextView textView;

        DropDownViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.text);
        }
    }
}
