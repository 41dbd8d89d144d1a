/*
 * Lists simulated fund transfers and groups the rows by calendar month. Each row shows the
 * direction, a signed amount, the day, and the market with its currency sign. The amount drops
 * from 16 to 12 sp when its width, measured at 16 dp, would exceed a quarter of the content width
 * computed once in the constructor. Month headers and the divider style come from comparing each
 * record with its neighbours through isSameMonth. Records of one month must therefore sit next to
 * each other in the list to share a single header.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.trade.model.SimulateMarket;
import com.sollenex.android.trade.model.SimulateTransferRecord;

import java.util.Calendar;

public class SimulateTransferRecordListAdapter extends BaseGroupAdapter<SimulateTransferRecord> {

    private Context context;

    /**
     * Text measurer sized to 16 dp in pixels, matching the full-size amount text, so widths are
     * compared at full size.
     */
    private Paint measurePaint;

    // 金额文字宽度超过该值时缩小字号
    private int contentWidthLimit;

    public SimulateTransferRecordListAdapter(Context context) {
        super(context);
        this.context = context;
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        // The content width is the screen width minus 32 dp. On a 1080 px screen at 3x density
        // that is 1080 - 96 = 984 px, which gives a limit of 246 px.
        double contentWidth = screenWidth - DensityUtil.dp2px(32.0f);
        contentWidthLimit = (int) (0.25 * contentWidth);
        measurePaint = new Paint();
        measurePaint.setTextSize(DensityUtil.dp2px(16f));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflates against the parent without attaching it. The holder is stored as the tag so
            // recycled rows skip the lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.trade_simulate_transfer_record_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SimulateTransferRecord record = (SimulateTransferRecord) getItem(position);

        // Only direction 1 counts as a transfer in; any other value is shown as a transfer out.
        boolean isTransferIn = (1 == record.getTransferDirection());

        viewHolder.transNameView.setText(isTransferIn ? R.string.transfer_action_in : R.string.transfer_action_out);

        // The sign comes from the direction and the amount always has two decimals: 1500 in gives
        // "+1500.00" and 20.5 out gives "-20.50".
        String balanceStr = (isTransferIn ? "+" : "-") + String.format("%.2f", record.getAmount());

        int measureTextWidth = (int) measurePaint.measureText(balanceStr);
        // Only the full-size measurement is tested; there is no further step below 12 sp, however
        // long the text.
        boolean isScale = (measureTextWidth > contentWidthLimit);
        viewHolder.occurBalanceView.setTextSize(isScale ? 12f : 16f);
        viewHolder.occurBalanceView.setText(balanceStr);

        int balanceTextColor = ResourceUtils.getColor(isTransferIn ? R.color.primary_yellow : R.color.primary_blue);
        viewHolder.occurBalanceView.setTextColor(balanceTextColor);
        viewHolder.dateDayView.setText(DateUtil.formatDay(record.getTimestamp()));

        SimulateMarket market = record.getMarket();
        // A record without a market clears the text, so a recycled row does not keep the previous
        // record's market.
        if (market != null) {
            String marketStr = String.format("%s(%s)", market.marketName(), market.currencySign());
            viewHolder.marketView.setText(marketStr);
        } else {
            viewHolder.marketView.setText("");
        }

        // A header appears on the first row and wherever the month differs from the row above. For
        // rows dated March, March, February, headers appear at index 0 and index 2.
        if (position == 0 || !isSameMonth((SimulateTransferRecord) getItem(position - 1), record)) {
            viewHolder.sectionTitleContainer.setVisibility(View.VISIBLE);
            viewHolder.sectionTitleView.setText(DateUtil.formatYearMonth(record.getTimestamp()));
        } else {
            viewHolder.sectionTitleContainer.setVisibility(View.GONE);
        }

        // The last row of each month, including the last row of the list, gets the full-width
        // divider; every other row gets the short one.
        if (position == getCount() - 1 || !isSameMonth(record, (SimulateTransferRecord) getItem(position + 1))) {
            viewHolder.dividerView.setVisibility(View.GONE);
            viewHolder.fullDividerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
            viewHolder.fullDividerView.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView transNameView;
        TextView occurBalanceView;
        TextView dateDayView;
        TextView marketView;
        TextView failedReasonView;
        View dividerView;
        View fullDividerView;
        View sectionTitleContainer;
        TextView sectionTitleView;

        public ViewHolder(View converView) {
            transNameView = (TextView) converView.findViewById(R.id.trans_name);
            occurBalanceView = (TextView) converView.findViewById(R.id.occur_balance);
            dateDayView = (TextView) converView.findViewById(R.id.date_day);
            marketView = (TextView) converView.findViewById(R.id.market);
            failedReasonView = (TextView) converView.findViewById(R.id.failed_reason);
            dividerView = converView.findViewById(R.id.divider);
            fullDividerView = converView.findViewById(R.id.divider_full);
            sectionTitleContainer = converView.findViewById(R.id.section_title_view);
            sectionTitleView = (TextView) converView.findViewById(R.id.section_title);
        }
    }

    /**
     * Reads both timestamps in the default time zone and requires both year and month to match, so
     * March of two different years is not the same month.
     */
    private boolean isSameMonth(SimulateTransferRecord re1, SimulateTransferRecord re2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(re1.getTimestamp());
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(re2.getTimestamp());
        if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)) {
            return true;
        } else {
            return false;
        }
    }
}
