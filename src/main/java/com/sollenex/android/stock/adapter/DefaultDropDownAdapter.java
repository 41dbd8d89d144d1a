/*
 * Turns a list of strings into drop-down rows, each a single text view, and marks one row as
 * selected. setSelectedPosition stores the index and asks the list to redraw. getView then binds
 * each row through bindItem, which gives the selected row an accent color and a trailing check
 * icon, and gives every other row a plain color chosen by night mode.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;

import java.util.List;

public class DefaultDropDownAdapter extends BaseAdapter {

    private List<String> items;
    private Context context;
    /**
     * Defaults to the first row. With -1, bindItem skips all color and icon styling, so rows keep
     * whatever they showed when they were last bound.
     */
    private int selectedPosition = 0;

    public DefaultDropDownAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DropDownViewHolder holder;
        // A recycled row carries its holder in its tag, set when the row was first inflated, so
        // the view lookup is not repeated.
        if (convertView != null) {
            holder = (DropDownViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_default_drop_down, null);
            holder = new DropDownViewHolder(convertView);
            convertView.setTag(holder);
        }

        bindItem(position, holder);
        return convertView;
    }

    private void bindItem(int position, DropDownViewHolder holder) {
        holder.textView.setText(items.get(position));
        if (this.selectedPosition != -1) {
            if (this.selectedPosition == position) {
                holder.textView.setTextColor(context.getResources().getColor(R.color.blu_level2));
                // Only the selected row gets a right-hand drawable. The other branches clear it,
                // which matters because a recycled view may have been the selected row before.
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.nav_icon_check_new), null);
            } else {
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
