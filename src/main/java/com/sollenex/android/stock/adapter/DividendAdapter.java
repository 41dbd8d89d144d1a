/*
 * Shows dividend entries in a RecyclerView, with one row of three text fields per entry.
 * setBonuses swaps in the entry list and redraws every row. onCreateViewHolder hands off to
 * createItemViewHolder, which inflates the row layout from the stored activity. onBindViewHolder
 * hands off to bindViewHolder, which fills the row from the entry at that position. Null fields
 * show "--", and both date fields are read as epoch milliseconds and shown as yyyy-MM-dd.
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
import com.sollenex.android.stock.model.HKF10Dividend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DividendAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an empty list so the adapter can be bound before any data arrives. setBonuses may
     * still replace it with null, which getItemCount treats as zero rows.
     */
    private List<HKF10Dividend.BonusBean> bonuses = new ArrayList<>();
    private Activity activity;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns DividendViewHolder
        // instances.
        bindViewHolder((DividendViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public DividendAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setBonuses(List<HKF10Dividend.BonusBean> bonuses) {
        // Keeps a reference to the caller's list, not a copy. Edits made to that list later are
        // not announced to the RecyclerView.
        this.bonuses = bonuses;
        notifyDataSetChanged();
    }

    public List<HKF10Dividend.BonusBean> getBonuses() {
        return bonuses;
    }

    @NonNull
    public DividendViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent only supplies layout params, and the RecyclerView adds
        // the view itself.
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.item_us_dividend_add_more, parent, false);

        return new DividendViewHolder(v);
    }


    public void bindViewHolder(@NonNull DividendViewHolder holder, final int position) {

        HKF10Dividend.BonusBean dividendData = bonuses.get(position);

        //分红项目
        holder.contentView.setText(dividendData.getDivdstep() == null ? "--" : dividendData.getDivdstep());
        holder.dateView.setText(dividendData.getDertsdiv() == null ? "--" : DateUtil.format(new Date(dividendData.getDertsdiv()), "yyyy-MM-dd"));
        holder.divideDateView.setText(dividendData.getDatedivpy() == null ? "--" : DateUtil.format(new Date(dividendData.getDatedivpy()), "yyyy-MM-dd"));
    }

    @Override
    public long getItemId(int position) {
        // For an in-range position the id is the entry's hashCode. A null list, or a position at
        // or past the end, gives 0. The position itself is returned only for a negative position.
        if (bonuses != null && bonuses.size() > position) {
            if (position >= 0 && position < bonuses.size()) {
                return bonuses.get(position).hashCode();
            }
            return position;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        if (bonuses != null) {
            return bonuses.size();
        }
        return 0;
    }

    /**
     * Looks up the three row TextViews once, when the holder is created, so binding reuses them.
     */
    public static class DividendViewHolder extends RecyclerView.ViewHolder {

        TextView contentView;
        TextView dateView;
        TextView divideDateView;

        public DividendViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView)itemView.findViewById(R.id.us_dividend_list_view_item_content);
            dateView = (TextView)itemView.findViewById(R.id.us_dividend_list_view_item_data);
            divideDateView = (TextView)itemView.findViewById(R.id.us_dividend_list_view_item_divide_data);
        }
    }

}
