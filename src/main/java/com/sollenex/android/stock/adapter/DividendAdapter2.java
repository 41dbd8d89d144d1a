/*
 * Lists dividend records in a RecyclerView, one row per item, showing the explanation, the
 * ex-right date and the dividend date. setItems swaps in a new list and redraws all rows.
 * onBindViewHolder reads items by position and puts "--" in any field whose value is null.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.stock.model.USF10Dividend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DividendAdapter2 extends RecyclerView.Adapter<DividendAdapter2.DividendViewHolder> {

    private Activity activity;

    /**
     * Starts empty so getItemCount works before setItems is called. setItems may replace it with
     * null, which getItemCount and getItemId both treat as no rows.
     */
    private List<USF10Dividend.ItemsBean> items = new ArrayList<>();


    public DividendAdapter2(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<USF10Dividend.ItemsBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<USF10Dividend.ItemsBean> getItems() {
        return items;
    }

    @NonNull
    @Override
    public DividendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_us_dividend_add_more, parent, false);
        return new DividendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DividendViewHolder holder, int position) {

        USF10Dividend.ItemsBean itemsBean = items.get(position);

        holder.contentView.setText( itemsBean.getExplain() == null ? "--" : itemsBean.getExplain());
        // Both dates are read as epoch milliseconds and shown as yyyy-MM-dd.
        holder.dataView.setText( itemsBean.getExright_date() == null ? "--" : DateUtil.format(new Date(itemsBean.getExright_date()), "yyyy-MM-dd"));
        holder.divideDataView.setText( itemsBean.getDividend_date() == null ? "--" : DateUtil.format(new Date(itemsBean.getDividend_date()), "yyyy-MM-dd"));

    }

    @Override
    public long getItemId(int i) {
        // The id is the item's hashCode. An index at or past the end gives 0, and a negative index
        // returns itself, so -1 gives -1.
        if (items == null || items.size() <= i) {
            return 0;
        }
        if (i >= 0 && i < items.size()) {
            return items.get(i).hashCode();
        } else {
            return i;
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class DividendViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        TextView dataView;
        TextView divideDataView;

        public DividendViewHolder(View convertView) {
            super(convertView);
            contentView = convertView.findViewById(R.id.us_dividend_list_view_item_content);
            dataView = convertView.findViewById(R.id.us_dividend_list_view_item_data);
            divideDataView = convertView.findViewById(R.id.us_dividend_list_view_item_divide_data);
        }
    }

}
