/*
 * Binds shareholding change entries to rows of a ListView. getView fills each row with a role
 * label, the holder's name, the event date, the signed change amount colored by its direction, a
 * position type, and the holding amount and percentage after the change. Entries arrive through
 * setChanges, and the rows are disabled so they take no taps. StockChangeRecyclerAdapter binds the
 * same layout with the same rules for a RecyclerView.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.stock.model.HKF10StockChange;
import com.sollenex.android.stockchart.util.ChartColorUtil;

import java.util.Date;
import java.util.List;

/**
 *股票变更
 */
public class StockChangeListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Null until setChanges is called. getCount then reports no rows.
     */
    private List<HKF10StockChange.SkholderchgBean> changes;
    private Activity activity;

    public StockChangeListAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public void setChanges(List<HKF10StockChange.SkholderchgBean> changes) {
        this.changes = changes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (changes != null) {
            return changes.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Only a null or empty list is guarded. An out-of-range index on a non-empty list still
        // throws.
        if (changes != null && changes.size() > 0) {
            return changes.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // An in-range position yields the entry's hashCode. A null list, or a position at or past
        // the end, yields 0.
        if (changes != null && changes.size() > position) {
            if (position >= 0 && position < changes.size()) {
                return changes.get(position).hashCode();
            }
            return position;
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Inflated once per new row. Recycled rows reuse the holder stored in their tag.
            convertView = inflater.inflate(R.layout.fragment_f10_hk_stock_change_item, parent, false);
            ChangeViewHolder holder = new ChangeViewHolder(convertView);
            convertView.setTag(holder);
        }
        ChangeViewHolder holder = (ChangeViewHolder) convertView.getTag();
        // changes is non-null here because getCount returns 0 for a null list.
        final HKF10StockChange.SkholderchgBean data = changes.get(position);

        int identity = data.getIdentity();
        // Only identity 1 gives "机构". Every other value, 0 included, gives "高管".
        holder.titleView.setText(identity == 1 ? "机构" : "高管");
        holder.nameView.setText(data.getShhname());
        // The event date is read as epoch milliseconds by new Date(long).
        holder.dateView.setText(DateUtil.format(new Date(data.getEvtdate()), "yyyy-MM-dd"));

        // A new ChartColorUtil is created on each bind. The color it picks from the change value
        // covers the whole formatted amount.
        holder.amountView.setText(buildColoredText(NumberFormatter.formatSignedMoney(data.getChg()), new ChartColorUtil(activity).getColorForChange(data.getChg())));
        int nturefcintrts = data.getNturefcintrts();
        // Only values 1, 2 and 3 set a type text. Any other value clears the text.
        if (nturefcintrts == 1) {
            holder.typeView.setText("好仓");
        } else if (nturefcintrts == 2) {
            holder.typeView.setText("淡仓");
        } else if (nturefcintrts == 3) {
            holder.typeView.setText("可借");
        } else {
            // Clearing is needed because a recycled row may still show the type text of an earlier
            // entry.
            holder.typeView.setText("");
        }

        holder.afterAmountView.setText(NumberFormatter.formatMoneyNullable(data.getCshg()));
        holder.afterPercentView.setText(NumberFormatter.formatPercentZeroAsDefault(data.getPctcshg(), 2));
        return convertView;
    }

    /**
     * 涨跌颜色
     */
    private CharSequence buildColoredText(String content, int color) {
        // The span runs from 0 to the text length, so the whole string takes the color.
        SpannableString builder = new SpannableString(content);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        builder.setSpan(foregroundColorSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }


    /**
     * Caches the seven row views so getView skips repeated findViewById calls.
     */
    private static class ChangeViewHolder {
        TextView titleView;
        TextView nameView;
        TextView dateView;
        TextView amountView;
        TextView typeView;
        TextView afterAmountView;
        TextView afterPercentView;

        public ChangeViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.stock_change_detail_title);
            nameView = (TextView) view.findViewById(R.id.stock_change_detail_name);
            dateView = (TextView) view.findViewById(R.id.stock_change_detail_date);
            amountView = (TextView) view.findViewById(R.id.stock_change_amount);
            typeView = (TextView) view.findViewById(R.id.stock_change_type);
            afterAmountView = (TextView) view.findViewById(R.id.stock_after_change_amount);
            afterPercentView = (TextView) view.findViewById(R.id.stock_after_change_percent);
        }
    }

}
