/*
 * Shows shareholding change entries in a RecyclerView, using the same row layout and field rules
 * as StockChangeListAdapter. onCreateViewHolder passes to createItemViewHolder, which inflates the
 * row from the stored activity. onBindViewHolder passes to bindViewHolder, which fills the row
 * from the entry at that position. setChanges replaces the entry list and redraws all rows, and
 * getChanges returns the list currently in use.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.stock.model.HKF10StockChange;
import com.sollenex.android.stockchart.util.ChartColorUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockChangeRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty so counts work before any data arrives. setChanges may replace it with null,
     * which getItemCount treats as zero.
     */
    private List<HKF10StockChange.SkholderchgBean> changes = new ArrayList<>();
    private Activity activity;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates RecyclerChangeViewHolder
        // instances.
        bindViewHolder((RecyclerChangeViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Takes a FragmentActivity but keeps it only as an Activity, which is used for inflation and
     * colors.
     */
    public StockChangeRecyclerAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the live list, so a caller's edits change the adapter's data without any notify
     * call.
     */
    public List<HKF10StockChange.SkholderchgBean> getChanges() {
        return changes;
    }

    public void setChanges(List<HKF10StockChange.SkholderchgBean> changes) {
        // Keeps the caller's list by reference; notifyDataSetChanged rebinds every visible row.
        this.changes = changes;
        notifyDataSetChanged();
    }

    @NonNull
    public RecyclerChangeViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent only supplies layout params, and the RecyclerView
        // attaches the view itself.
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.fragment_f10_hk_stock_change_item, parent, false);

        return new RecyclerChangeViewHolder(v);
    }


    public void bindViewHolder(@NonNull RecyclerChangeViewHolder holder, final int position) {

        HKF10StockChange.SkholderchgBean data = changes.get(position);

        int identity = data.getIdentity();
        // Identity 1 maps to "机构", and any other value maps to "高管".
        holder.titleView.setText(identity == 1 ? "机构" : "高管");
        holder.nameView.setText(data.getShhname());
        holder.dateView.setText(DateUtil.format(new Date(data.getEvtdate()), "yyyy-MM-dd"));

        // The change value sets both the signed text and, through ChartColorUtil, the color of
        // that text.
        holder.amountView.setText(buildColoredText(NumberFormatter.formatSignedMoney(data.getChg()), new ChartColorUtil(activity).getColorForChange(data.getChg())));
        int nturefcintrts = data.getNturefcintrts();
        // Only values 1, 2 and 3 set the type text. Any other value clears it.
        if (nturefcintrts == 1) {
            holder.typeView.setText("好仓");
        } else if (nturefcintrts == 2) {
            holder.typeView.setText("淡仓");
        } else if (nturefcintrts == 3) {
            holder.typeView.setText("可借");
        } else {
            // Clearing keeps a recycled holder from showing the type text of the entry it held
            // before.
            holder.typeView.setText("");
        }

        holder.afterAmountView.setText(NumberFormatter.formatMoneyNullable(data.getCshg()));
        holder.afterPercentView.setText(NumberFormatter.formatPercentZeroAsDefault(data.getPctcshg(), 2));

    }


    /**
     * Looks up the seven row views once, when the holder is created.
     */
    public static class RecyclerChangeViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView nameView;
        TextView dateView;

        TextView amountView;
        TextView typeView;
        TextView afterAmountView;
        TextView afterPercentView;

        public RecyclerChangeViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.stock_change_detail_title);
            nameView = (TextView) view.findViewById(R.id.stock_change_detail_name);
            dateView = (TextView) view.findViewById(R.id.stock_change_detail_date);
            amountView = (TextView) view.findViewById(R.id.stock_change_amount);
            typeView = (TextView) view.findViewById(R.id.stock_change_type);
            afterAmountView = (TextView) view.findViewById(R.id.stock_after_change_amount);
            afterPercentView = (TextView) view.findViewById(R.id.stock_after_change_percent);
        }
    }

    @Override
    public long getItemId(int position) {
        // An in-range position yields the entry's hashCode. A null list, or a position past the
        // end, yields 0, and a negative position yields itself.
        if (changes != null && changes.size() > position) {
            if (position >= 0 && position < changes.size()) {
                return changes.get(position).hashCode();
            }
            return position;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        if (changes != null) {
            return changes.size();
        }
        return 0;
    }

    /**
     * 涨跌颜色
     */
    private CharSequence buildColoredText(String content, int color) {
        // Colors the whole string, because the span covers 0 to the string's length.
        SpannableString builder = new SpannableString(content);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        builder.setSpan(foregroundColorSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

}
