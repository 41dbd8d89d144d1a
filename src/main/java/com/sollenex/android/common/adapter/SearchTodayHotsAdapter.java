/*
 * Lists SearchTodayHots titles in the same row layout as SearchHotsAdapter. The price line is
 * hidden, and a tag icon is chosen from getSearchTag instead. setHots replaces the list and
 * refreshes, and rows alternate divider visibility by position.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.model.SearchTodayHots;
import com.sollenex.android.common.widget.DINTextView;

import java.util.List;

public class SearchTodayHotsAdapter extends BaseAdapter {

    private Context context;
    private List<SearchTodayHots> hots;
    
    public SearchTodayHotsAdapter(Context context) {
        this.context = context;
    }

    public void setHots(List<SearchTodayHots> hots) {
        this.hots = hots;
        // Replacing the list triggers an immediate redraw.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hots != null? hots.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null while no list is set.
        return hots != null? hots.get(position):null;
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
        
        SearchTodayHotsViewHolder viewHolder;
        // A new row caches its four child views in a holder stored as the view's tag.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.common_search_hots, parent, false);
            viewHolder = new SearchTodayHotsViewHolder();
            viewHolder.hotText = (TextView) rowView.findViewById(R.id.tv_hot);
            viewHolder.priceText = (DINTextView) rowView.findViewById(R.id.tv_price_info);
            viewHolder.hotIcon = (ImageView) rowView.findViewById(R.id.iv_hot);
            viewHolder.divider = rowView.findViewById(R.id.divider);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (SearchTodayHotsViewHolder) rowView.getTag();
        }

        final SearchTodayHots searchTodayHot = hots.get(position);
        // Even positions hide the divider and odd ones show it.
        viewHolder.divider.setVisibility(position%2 == 0? View.GONE:View.VISIBLE);
        // The price line of the shared layout is not used here.
        viewHolder.priceText.setVisibility(View.GONE);
        viewHolder.hotText.setText(searchTodayHot.getTitle());
        // The icon is made visible first because a recycled row may have had it hidden by the last
        // branch below.
        viewHolder.hotIcon.setVisibility(View.VISIBLE);
        // Tags 1, 2 and 3 choose the new, hot and recommend drawables. Any other value, such as 0,
        // hides the icon.
        if (searchTodayHot.getSearchTag() == 1) {
            viewHolder.hotIcon.setImageResource(R.drawable.tag_search_new);
        } else if (searchTodayHot.getSearchTag() == 2) {
            viewHolder.hotIcon.setImageResource(R.drawable.tag_search_hot);
        } else if (searchTodayHot.getSearchTag() == 3) {
            viewHolder.hotIcon.setImageResource(R.drawable.tag_search_recommend);
        } else {
            viewHolder.hotIcon.setVisibility(View.GONE);
        }

        return rowView;
    }

    private static class SearchTodayHotsViewHolder {
        public TextView hotText;
        public ImageView hotIcon;
        public View divider;
        public DINTextView priceText;
    }
}
