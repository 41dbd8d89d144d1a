/*
 * Feeds filter cells that can be collapsed to eight cells or expanded to show every item. The
 * selected position and the expanded flag together decide which cell is highlighted, what text the
 * eighth cell shows and which arrow icon appears. bindView applies all of this each time a cell is
 * fetched.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.common.widget.XmlCustomRelativeLayout;
import com.sollenex.android.common.widget.XmlCustomTextView;

import java.util.List;

public class BigEventFilterAdapter extends BaseAdapter {

    private Context context;
    private boolean expanded = false;
    private int selectedPosition = 0;
    private List<String> items;

    public BigEventFilterAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setExpanded(boolean expanded) {
        // Unlike setSelectedPosition this does not notify, so callers must call
        // notifyDataSetChanged afterwards for the cell count to change.
        this.expanded = expanded;
    }

    @Override
    public int getCount() {
        if (expanded) {
            return items != null ? items.size() : 0;
        } else {
            // Collapsed mode reports eight cells whenever a list exists, the eighth being the
            // expander cell described in bindView.
            return items != null ? 8 : 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder;
        if (convertView != null) {
            holder = (FilterViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_stock_big_event_filter, null);
            holder = new FilterViewHolder(convertView);
            convertView.setTag(holder);
        }
        bindView(position, holder);
        return convertView;
    }

    private void bindView(int position, FilterViewHolder holder) {
        // 收起状态下第 8 项为“更多”，选中项在其后时也高亮该项
        boolean equalSelection = (position == selectedPosition) || (!expanded && position == 7 && selectedPosition >= 8);
        // The highlight uses a fixed blue background and white text; unselected cells take both
        // colors from the current theme.
        int bkgColor = equalSelection ? ResourceUtils.getColor(R.color.blu_level3) : ResourceUtils.getThemeColor(R.attr.attr_event_filter, context.getTheme());
        holder.container.setDefaultBackgroundColor(bkgColor);
        int textColor = equalSelection ? ResourceUtils.getColor(R.color.white) : ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, context.getTheme());
        holder.nameText.setDefaultTextColor(textColor);
        holder.nameText.setText(items.get(position));

        // In collapsed mode the eighth cell is overwritten as the expander. It shows the selected
        // item's name with a white arrow when the selection sits at index 7 or beyond, and
        // otherwise the 'more' label with the theme arrow. Example: with 12 items, selection 10
        // and collapsed mode, cell 7 is highlighted, reads items[10] and shows the white down
        // arrow.
        if (!expanded && position == 7) {
            holder.nameText.setText("更多");
            Drawable arrowDownDrawable = ResourceUtils.getThemeDrawable(R.attr.attr_icon_filter_arrow_down, context.getTheme());
            if (selectedPosition >= 7) {
                holder.nameText.setText(items.get(selectedPosition));
                arrowDownDrawable = ResourceUtils.getDrawable(R.drawable.icon_filter_arrow_down_white);
            }
            holder.iconView.setImageDrawable(arrowDownDrawable);
        } else if (expanded && position == getCount() - 1) {
            Drawable arrowUpDrawable = ResourceUtils.getThemeDrawable(R.attr.attr_icon_filter_arrow_up, context.getTheme());
            holder.iconView.setImageDrawable(arrowUpDrawable);
        } else {
            holder.iconView.setImageDrawable(null);
        }
    }

    static class FilterViewHolder {
        XmlCustomTextView nameText;
        XmlCustomRelativeLayout container;
        ImageView iconView;

        public FilterViewHolder(View view) {
            container = view.findViewById(R.id.filter_name_container);
            nameText = view.findViewById(R.id.filter_name);
            iconView = view.findViewById(R.id.filter_icon);
        }
    }
}
