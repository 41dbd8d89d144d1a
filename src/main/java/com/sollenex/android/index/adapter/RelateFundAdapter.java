/*
 * Binds fund rows from SmartIndexItemRsp items into a list: name, code, one-month and six-month
 * returns colored by sign, and a coupon icon for codes present in the highlighted map. Row views
 * are inflated once and reused through a ViewHolder stored in the view tag. The buy button and row
 * taps report the row's code and name to the FundActionListener set through setItemListener.
 */
package com.sollenex.android.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.index.EvaRankItemDetailActivity;
import com.sollenex.android.index.model.SmartIndexItemRsp;

import java.util.HashMap;
import java.util.List;

public class RelateFundAdapter extends BaseAdapter {
    private final Context context;
    // 有优惠券的code
    private HashMap<String, Object> highlightedCodes = new HashMap<>();
    /**
     * The caller's list is kept by reference, so changes to it show up after notifyDataSetChanged.
     */
    private List<SmartIndexItemRsp.ItemsBean> items;
    EvaRankItemDetailActivity.FundActionListener listener;
    public RelateFundAdapter(Context context, List<SmartIndexItemRsp.ItemsBean> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Replaces every highlighted code, not merging with the old ones, and redraws the rows.
     */
    public void setHighlightedCodes(HashMap codes) {
        this.highlightedCodes.clear();
        this.highlightedCodes.putAll(codes);
        notifyDataSetChanged();
    }

    public void setItemListener(EvaRankItemDetailActivity.FundActionListener listener){
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null || items.size() == 0) {
            return null;
        }
        // Only a fresh row is inflated and looked up; a recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_relate_fund, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_fd_name);
            holder.codeView = (TextView) convertView.findViewById(R.id.tv_fd_code);
            holder.oneMonthView = (TextView) convertView.findViewById(R.id.tv_one_month);
            holder.halfYearView = (TextView) convertView.findViewById(R.id.tv_half_year);
            holder.buyButton = (Button) convertView.findViewById(R.id.btn_buy);
            holder.couponIcon = (ImageView) convertView.findViewById(R.id.iv_coupon);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        final SmartIndexItemRsp.ItemsBean item = items.get(position);

        final String name = item.fd_name;
        holder.nameView.setText(item.fd_name);
        final String code = item.fd_code;
        holder.codeView.setText(code);
        if (highlightedCodes != null) {
            boolean hasCoupon = highlightedCodes.get(item.fd_code) != null;
            holder.couponIcon.setVisibility(hasCoupon ? View.VISIBLE : View.GONE);
        }
        // A value is shown as a signed percentage with two decimals, and its color depends on
        // whether the formatted text contains "+": red if it does, green otherwise.
        if (!NumberFormatter.isNullOrEmpty(item.fund_derived.nav_grl1m)) {
            String oneMonth = NumberFormatter.formatSignedPercentBoxed(Double.valueOf(item.fund_derived.nav_grl1m), 2);
            holder.oneMonthView.setText(oneMonth);
            if (oneMonth.contains("+")) {
                holder.oneMonthView.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.oneMonthView.setTextColor(context.getResources().getColor(R.color.grn));
            }
        } else {
            // A missing one-month return shows "--" in place of a number.
            holder.oneMonthView.setText("--");
        }

        if (!NumberFormatter.isNullOrEmpty(item.fund_derived.nav_grl6m)) {
            String halfYear = NumberFormatter.formatSignedPercentBoxed(Double.valueOf(item.fund_derived.nav_grl6m), 2);
            holder.halfYearView.setText(halfYear);
            if (halfYear.contains("+")) {
                holder.halfYearView.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.halfYearView.setTextColor(context.getResources().getColor(R.color.grn));
            }
        } else {
            holder.halfYearView.setText("--");
        }
        // Listeners are set again on every bind so that a recycled row reports the current item's
        // code and name, captured as finals.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPurchaseClick(code, name);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 listener.onInfoClick(code, name);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so rebinding a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView nameView, codeView;
        TextView oneMonthView, halfYearView;
        Button buyButton;
        ImageView couponIcon;
    }
}
