/*
 * Lists shareholder change entries in a ListView. Each row shows a date, an amount and an average
 * price, plus a fourth column that toggles an extra text block when the entry has one. Open rows
 * are tracked in expandedPositions rather than in the views, and getView rebuilds each row's label
 * and visibility from that set, so the state survives view recycling. setShares does not clear the
 * set, so open rows stay tied to positions, not to entries.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.stock.model.HKF10ShareHolderChange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * 股东变更明细
 */
public class ShareholderListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<HKF10ShareHolderChange.SharesBean> shares;
    private Activity activity;

    /**
     * Positions are stored as strings, e.g. position 3 as "3", so remove resolves to the
     * value-based remove(Object) and not the index-based remove(int).
     */
    private List<String> expandedPositions = new ArrayList<>();//展开项位置

    public ShareholderListAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * Keeps the caller's list by reference and leaves expandedPositions as it was.
     */
    public void setShares(List<HKF10ShareHolderChange.SharesBean> shares) {
        this.shares = shares;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (shares != null) {
            return shares.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Only a null or empty list is guarded. An out-of-range position on a non-empty list still
        // throws.
        if (shares != null && shares.size() > 0) {
            return shares.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // An in-range position yields the entry's hashCode. A null list, or a position at or past
        // the end, yields 0.
        if (shares != null && shares.size() > position) {
            if (position >= 0 && position < shares.size()) {
                return shares.get(position).hashCode();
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
        // Rows are disabled for the list, so a tap on the row itself does nothing. Only the fourth
        // column reacts, through its own listener.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_common_info_list_us, parent, false);
            ShareholderViewHolder holder = new ShareholderViewHolder(convertView);
            convertView.setTag(holder);
        }

        final ShareholderViewHolder holder = (ShareholderViewHolder) convertView.getTag();
        // shares is non-null here because getCount returns 0 for a null list, so the list asks for
        // no views.
        final HKF10ShareHolderChange.SharesBean data = shares.get(position);
        //日期
        holder.columnOne.setText(data.getChdate() == null ? "--" : DateUtil.format(new Date(data.getChdate()), "yyyy-MM-dd"));
        //数额
        holder.columnTwo.setText(data.getNumpush() == null ? "--" : NumberFormatter.formatMoneyNullable(data.getNumpush()));
        //均价
        holder.columnThree.setText(data.getPrefsh() == null ? "--" : NumberFormatter.formatMoneyNullable(data.getPrefsh()));
        //查看、收起
        if (TextUtils.isEmpty(data.getEpshgch())) {
            //没数据时，显示"--"
            holder.columnFour.setText("--");
            // Without detail text there is nothing to open, so the content is hidden and the label
            // takes the plain level-one text color.
            holder.expandedContent.setVisibility(View.GONE);
            holder.columnFour.setTextColor(DensityUtil.getAttrColor(R.attr.attr_blk_level1, activity));
            // a recycled row may still carry the toggle listener of another position
            holder.columnFour.setOnClickListener(null);
        } else {
            // The label reads "查看" while the row is closed and "收起" while it is open.
            holder.columnFour.setText(!expandedPositions.contains(String.valueOf(position)) ? "查看" : "收起");
            holder.columnFour.setTextColor(ContextCompat.getColor(activity, R.color.color3E82F3));
            holder.expandedContent.setText(data.getEpshgch() == null ? "" : data.getEpshgch());
            holder.expandedContent.setVisibility(!expandedPositions.contains(String.valueOf(position)) ? View.GONE : View.VISIBLE);
            // The listener captures this position and holder, flips the position in the set, and
            // updates only this row without notifying the adapter. A tap on closed position 2 adds
            // "2", switches the label and shows the content. A second tap removes "2" and hides
            // the content again.
            holder.columnFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandedPositions.contains(String.valueOf(position))) {
                        expandedPositions.remove(String.valueOf(position));
                    } else {
                        expandedPositions.add(String.valueOf(position));
                    }
                    holder.columnFour.setText(!expandedPositions.contains(String.valueOf(position)) ? "查看" : "收起");
                    holder.expandedContent.setVisibility(!expandedPositions.contains(String.valueOf(position)) ? View.GONE : View.VISIBLE);
                }
            });
        }
        return convertView;
    }

    /**
     * Looks up the five row views once per inflated row. getView gets the holder back through the
     * view tag.
     */
    private static class ShareholderViewHolder {
        TextView columnOne;
        TextView columnTwo;
        TextView columnThree;
        TextView columnFour;
        TextView expandedContent;//展开内容

        public ShareholderViewHolder(View view) {
            columnOne = (TextView) view.findViewById(R.id.us_shareholder_column_one);
            columnTwo = (TextView) view.findViewById(R.id.us_shareholder_column_two);
            columnThree = (TextView) view.findViewById(R.id.us_shareholder_column_three);
            columnFour = (TextView) view.findViewById(R.id.us_shareholder_column_four);
            expandedContent = (TextView) view.findViewById(R.id.us_shareholder_expanded_content);
        }
    }

}
