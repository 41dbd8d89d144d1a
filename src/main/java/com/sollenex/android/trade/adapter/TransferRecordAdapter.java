/*
 * Renders a flat list of TransferRecord rows, adding section headers and footers by comparing the
 * first six characters of each record's ctime with its neighbours'. Items come from
 * BaseGroupAdapter through getItem and getCount, and each row's views are cached in a
 * TransferRecordHolder stored in the view tag. The statusMode flag chosen at construction decides
 * whether the middle text shows a status label or the entrust name, and whether a failure reason
 * row can appear. Sections only join adjacent records, so records sharing a prefix that are not
 * contiguous form several sections.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.TransferRecord;

public class TransferRecordAdapter extends BaseGroupAdapter<TransferRecord> {
    private Context context;
    /**
     * When true, rows show a label chosen from the entrust status code and may show the failure
     * reason row.
     */
    private boolean statusMode;

    public TransferRecordAdapter(Context context, boolean showStatus) {
        super(context);
        this.context = context;
        statusMode = showStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransferRecordHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.trade_transfer_record_list_item, parent, false);
            holder = new TransferRecordHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TransferRecordHolder) convertView.getTag();
        }

        // The cast assumes every item held by the base adapter is a TransferRecord.
        TransferRecord transferRecord = (TransferRecord) getItem(position);
        int color = 0;
        String prefix = "";
        holder.nameText.setText(transferRecord.getTransName());
        // Inbound transfers get "+" and yellow, outbound ones "-" and blue; any other direction
        // gets no prefix and the theme's level-one text color. For example an outbound record with
        // occurBalance 50 shows "-50.00".
        if ("TRANSFER_IN".equals(transferRecord.getTransDirection())) {
            prefix = "+";
            color = ResourceUtils.getColor(R.color.primary_yellow);
        } else if ("TRANSFER_OUT".equals(transferRecord.getTransDirection())) {
            prefix = "-";
            color = ResourceUtils.getColor(R.color.primary_blue);
        } else {
            holder.nameText.setText(transferRecord.getTransName());
            color = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, context.getTheme());
        }

        holder.balanceText.setText(prefix + String.format("%.2f", transferRecord.getOccurBalance()));
        holder.balanceText.setTextColor(color);
        // In status mode the code maps to one of three labels, and an unrecognised code leaves the
        // text empty.
        if (statusMode) {
            String status = "";
            if ("0".equals(transferRecord.getEntrustStatus())) {
                status = "成功";
            } else if ("1".equals(transferRecord.getEntrustStatus())) {
                status = "失败";
            } else if ("99".equals(transferRecord.getEntrustStatus())) {
                status = "处理中";
            }
            holder.entrustNameText.setText(status);
        } else {
            holder.entrustNameText.setText(transferRecord.getEntrustName());
        }
        // Only status "1" in status mode shows the reason row, filled from the entrust name; every
        // other case hides it, which also clears what a recycled row showed.
        if (statusMode && "1".equals(transferRecord.getEntrustStatus())) {
            holder.failedReasonText.setVisibility(View.VISIBLE);
            holder.failedReasonText.setText(transferRecord.getEntrustName());
        } else {
            holder.failedReasonText.setVisibility(View.GONE);
        }
        // The tag always uses the outbound background and a fixed label, whatever the record's
        // direction.
        holder.actionTag.setBackgroundResource(TradeAccountManager.getActionTagBackground("TRANSFER_OUT"));
        holder.actionTag.setText("银");
        holder.dateDayText.setText(DateUtil.formatCtimeDay(transferRecord.getCtime()));
        holder.dateTimeText.setText(DateUtil.formatTime(transferRecord.getCtime()));

        boolean isSectionHead = false;
        // A row starts a section when it is first or when its ctime prefix differs from the
        // previous record's, and the header text comes from this record's ctime.
        if (position == 0 || (!isSameMonth((TransferRecord) getItem(position - 1), transferRecord))) {
            isSectionHead = true;
        }
        if (isSectionHead) {
            holder.sectionTitleView.setVisibility(View.VISIBLE);
            holder.sectionTitle.setText(DateUtil.formatCtimeMonth(transferRecord.getCtime()));
        } else {
            holder.sectionTitleView.setVisibility(View.GONE);
        }

        boolean isSectionFoot = false;
        // A row ends a section when it is last or the next record's prefix differs, and it then
        // swaps the short divider for the full-width one. A null or short ctime on either side
        // counts as a match, so it does not by itself open or close a section.
        if (position == getCount() - 1 || (!isSameMonth(transferRecord, (TransferRecord) getItem(position + 1)))) {
            isSectionFoot = true;
        }
        if (isSectionFoot) {
            holder.divider.setVisibility(View.GONE);
            holder.dividerFull.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.dividerFull.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class TransferRecordHolder {
        TextView nameText;
        TextView entrustNameText;
        TextView balanceText;
        TextView dateDayText;
        TextView dateTimeText;
        TextView failedReasonText;
        TextView actionTag;
        View divider, dividerFull;
        View sectionTitleView;
        TextView sectionTitle;

        public TransferRecordHolder(View v) {
            nameText = (TextView) v.findViewById(R.id.trans_name);
            entrustNameText = (TextView) v.findViewById(R.id.entrust_name);
            balanceText = (TextView) v.findViewById(R.id.occur_balance);
            dateDayText = (TextView) v.findViewById(R.id.date_day);
            dateTimeText = (TextView) v.findViewById(R.id.date_time);
            failedReasonText = (TextView) v.findViewById(R.id.failed_reason);
            actionTag = (TextView) v.findViewById(R.id.action_tag);
            divider = v.findViewById(R.id.divider);
            dividerFull = v.findViewById(R.id.divider_full);
            sectionTitleView = v.findViewById(R.id.section_title_view);
            sectionTitle = (TextView) v.findViewById(R.id.section_title);
            entrustNameText.setTypeface(Typeface.MONOSPACE);
        }
    }

    // Records are in the same section when the first six characters of their ctime match
    private boolean isSameMonth(TransferRecord o1, TransferRecord o2) {
        // Returns true when either value is null or shorter than six characters, so an unusable
        // ctime never splits a section; otherwise the six-character prefixes must match exactly.
        String t1 = o1.getCtime();
        String t2 = o2.getCtime();
        if (t1 == null || t1.length() < 6 || t2 == null || t2.length() < 6) {
            return true;
        }
        return t1.substring(0, 6).equals(t2.substring(0, 6));
    }
}
