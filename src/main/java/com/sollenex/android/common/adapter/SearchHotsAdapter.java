/*
 * Lists SearchHots entries as rows that show the key text and a price line built from the current
 * value and percent change. The price line is coloured by StockColorScheme according to that
 * percent. setHots replaces the list and refreshes. The row layout is shared with
 * SearchTodayHotsAdapter, and its icon is always hidden here.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.model.SearchHots;
import com.sollenex.android.common.widget.DINTextView;

import java.util.List;

public class SearchHotsAdapter extends BaseAdapter {

    private Context context;
    private List<SearchHots> hots;
    /**
     * Filled from the theme in the constructor and recycled right away.
     */
    private TypedArray iconColorAttrs;
    
    public SearchHotsAdapter(Context context) {
        this.context = context;
        this.iconColorAttrs = context.getTheme()
                .obtainStyledAttributes(new int[] {
                R.attr.attr_toolbar_icon_color, 
        });
        this.iconColorAttrs.recycle();
    }

    public void setHots(List<SearchHots> hots) {
        this.hots = hots;
        // Replacing the list triggers an immediate redraw.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hots != null ? hots.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null while no list is set; otherwise the position goes straight to get.
        return hots != null ? hots.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        
        // Gives no view when no list is set.
        if (hots == null) {
            return null;
        }
        
        SearchHotsViewHolder viewHolder;
        // A new row caches its four child views in a holder stored as the view's tag.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.common_search_hots, parent, false);
            viewHolder = new SearchHotsViewHolder();
            viewHolder.hotText = (TextView) rowView.findViewById(R.id.tv_hot);
            viewHolder.priceText = (DINTextView) rowView.findViewById(R.id.tv_price_info);
            viewHolder.hotIcon = (ImageView) rowView.findViewById(R.id.iv_hot);
            viewHolder.divider = rowView.findViewById(R.id.divider);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (SearchHotsViewHolder) rowView.getTag();
        }

        // Even positions hide the divider and odd ones show it. For example, row 0 has none and
        // row 1 has one.
        viewHolder.divider.setVisibility(position%2 == 0? View.GONE:View.VISIBLE);
        // The shared layout's tag icon is unused in this list.
        viewHolder.hotIcon.setVisibility(View.GONE);
        viewHolder.hotText.setText(hots.get(position).getKey());
        viewHolder.priceText.setText(formatPriceInfo(hots.get(position)));
        // The colour comes from the percent change, so rising and falling entries differ.
        viewHolder.priceText.setTextColor(StockColorScheme.getInstance().getChangeColor(hots.get(position).getPercent()));
        return rowView;
    }
    private String formatPriceInfo(SearchHots hot) {
        // The price and percent are turned into text with String.valueOf. A positive percent gets
        // a leading "+" (3.2 becomes "+3.2"); a negative one keeps its own minus, and zero gets no
        // sign.
        String price = String.valueOf(hot.getCurrent());
        double per = hot.getPercent();
        String percent = String.valueOf(hot.getPercent());
        if (per > 0) {
            percent = "+" + hot.getPercent();
        }
        // Both strings fill the stock_price_info format string.
        return context.getString(R.string.stock_price_info, price, percent);
    }
    private static class SearchHotsViewHolder {
        public TextView hotText;
        public ImageView hotIcon;
        public View divider;
        public DINTextView priceText;
    }
}
