/*
 * Shows share capital changes as list rows with a date, total shares and common shares. Each row
 * also has a toggle that expands or collapses the change reason. getView reuses rows through a
 * tagged holder and formats each field, with "--" for missing values. Which rows are expanded is
 * kept in adapter-wide state that the click handlers change directly. Only rows with a non-empty
 * reason get an active toggle.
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
import com.sollenex.android.stock.model.USF10ShareHolderChange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareHolderChangeAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Activity activity;

    private List<USF10ShareHolderChange.SharechgBean> items;

    /**
     * Holds expanded rows as position strings, for example "3". setItems does not clear it, so
     * expansion follows the row index rather than the record.
     */
    private List<String> expandedPositions = new ArrayList<>();

    private String emptyText = "--";

    public ShareHolderChangeAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public void setItems(List<USF10ShareHolderChange.SharechgBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (items != null && items.size() > 0) {
            return items.get(i);
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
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
    public boolean isEnabled(int i) {
        // Every row is disabled, so the list sends no item clicks and only the toggle text
        // responds to taps.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_common_info_list_us, parent, false);
            ShareHolderViewHolder contentViewHolder = new ShareHolderViewHolder(convertView);
            convertView.setTag(contentViewHolder);
        }
        final ShareHolderViewHolder holder = (ShareHolderViewHolder) convertView.getTag();

        USF10ShareHolderChange.SharechgBean sharechgBean = items.get(position);

        // The date is read as epoch milliseconds and shown as yyyy-MM-dd.
        holder.dateView.setText(sharechgBean.getChg_date() == null ? emptyText :
                DateUtil.format(new Date(sharechgBean.getChg_date()), "yyyy-MM-dd"));

        holder.totalSharesView.setText(sharechgBean.getTotal_shares() == null ? emptyText :
                NumberFormatter.formatMoneyNullable(sharechgBean.getTotal_shares()));

        holder.commonSharesView.setText(sharechgBean.getCommon_shares_num() == null ? emptyText :
                NumberFormatter.formatMoneyNullable(sharechgBean.getCommon_shares_num()));

        // A row with a reason gets blue "查看"/"收起" text and a click handler. Any other row shows
        // "--" in the theme colour with its reason hidden.
        if (!TextUtils.isEmpty(sharechgBean.getChg_reason_explain())) {
            holder.expandView.setText(expandedPositions.contains(String.valueOf(position)) ? "收起" : "查看");
            holder.expandView.setTextColor(ContextCompat.getColor(activity, R.color.color3E82F3));

            holder.reasonView.setText(sharechgBean.getChg_reason_explain() == null ? "" : sharechgBean.getChg_reason_explain());
            holder.reasonView.setVisibility(expandedPositions.contains(String.valueOf(position)) ? View.VISIBLE : View.GONE);
            holder.expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap does nothing while the toggle shows "--".
                    if (TextUtils.equals(holder.expandView.getText().toString(), emptyText)) {
                        return;
                    }
                    // Toggling updates the set and this row's two views directly, without
                    // notifyDataSetChanged.
                    if (expandedPositions.contains(String.valueOf(position))) {
                        expandedPositions.remove(String.valueOf(position));
                    } else {
                        expandedPositions.add(String.valueOf(position));
                    }
                    holder.expandView.setText(expandedPositions.contains(String.valueOf(position)) ? "收起" : "查看");
                    holder.reasonView.setVisibility(expandedPositions.contains(String.valueOf(position)) ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // This branch sets no click handler, so a reused row keeps any listener it had before,
            // and that listener returns early because the text is "--".
            holder.expandView.setText(emptyText);
            holder.reasonView.setVisibility(View.GONE);
            holder.expandView.setTextColor(DensityUtil.getThemeColor(R.attr.attr_blk_level1, activity));
        }
        return convertView;
    }


    private static class ShareHolderViewHolder {
        TextView dateView;
        TextView totalSharesView;
        TextView commonSharesView;
        TextView expandView;
        TextView reasonView;

        public ShareHolderViewHolder(View convertView) {
            dateView = convertView.findViewById(R.id.us_shareholder_column_one);
            totalSharesView = convertView.findViewById(R.id.us_shareholder_column_two);
            commonSharesView = convertView.findViewById(R.id.us_shareholder_column_three);
            expandView = convertView.findViewById(R.id.us_shareholder_column_four);
            reasonView = convertView.findViewById(R.id.us_shareholder_expanded_content);
        }
    }

}
