/*
 * Renders each new-stock subscription record as one list row that shows a chain of progress steps:
 * subscribe, failure status, number matching, ballot result and pay-in. getView reuses a cached
 * ViewHolder and sets the stock name and price, then calls five bind methods. Each bind method
 * reads the record's Status and shows or hides its own step. Because rows are recycled, every
 * branch sets visibility both ways, so nothing from an earlier record's state carries over.
 * Tapping the stock name opens a web page, and the transfer-in button on PAY records calls the
 * listener registered through setOnActionListener.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.SubscribeRecord;
import com.sollenex.android.trade.model.SubscribeRecord.Status;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SubscribeRecordListAdapter extends BaseGroupAdapter<SubscribeRecord> {

    /**
     * Kept for inflating rows and resolving the formatted string resources used by every bind
     * method.
     */
    private Context context;

    /**
     * Shared by formatDate. It renders month and day only, in DateUtil.timeZone, so a timestamp on
     * the fifth of March renders as "03-05" whatever the device zone.
     */
    private SimpleDateFormat dateFormat;
    /**
     * May be null. It is read only when the transfer-in action is tapped, and the click handler
     * checks it first.
     */
    private OnActionListener actionListener;

    /**
     * Callback with no arguments. It fires when the user taps the transfer-in action, which is
     * shown only for records in PAY status.
     */
    public interface OnActionListener {
        public void onAction();
    }

    public void setOnActionListener(OnActionListener l) {
        actionListener = l;
    }

    /**
     * The date format is built once here and reused for every row, so formatDate does not allocate
     * a formatter per bind.
     */
    public SubscribeRecordListAdapter(Context context) {
        super(context);
        this.context = context;
        dateFormat = new SimpleDateFormat("MM-dd");
        dateFormat.setTimeZone(DateUtil.timeZone);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A new row is inflated and its views are looked up once. A recycled row gets the holder
        // back from its tag, which avoids repeated findViewById calls.
        if(convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.trade_new_stock_record_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final SubscribeRecord record = (SubscribeRecord) getItem(position);

        holder.stockNameText.setText(String.format("%s(%s)", record.getSname(), record.getStockCode()));
        // formatMoney turns a null price into "--", so a missing price reads "--元" rather than
        // failing.
        holder.subscribePriceText.setText("申购价" + formatMoney(record.getCprice()));

        // The bind calls do not depend on each other's output. Each one fully sets or clears its
        // own step, which is what keeps recycled rows correct.
        bindSubscribeInfo(record, holder);
        bindStatusInfo(record, holder);
        bindMatchNumberInfo(record, holder);
        bindBallotResultInfo(record, holder);
        bindPayInInfo(record, holder);

        // The divider marks where finished records begin. It is shown only on a finished record
        // whose predecessor is not finished, or on a finished record at position 0. For statuses
        // [PURCHASE, FINISH, CONFIRM], only index 1 gets the divider.
        boolean showDivider;
        if (!isFinishedStatus(record.getStatus())) {
            showDivider = false;
        } else if (position == 0 || !isFinishedStatus(((SubscribeRecord) getItem(position - 1)).getStatus())) {
            showDivider = true;
        } else {
            showDivider = false;
        }

        holder.dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        // A new listener is attached on every bind so that it captures the current record. On a
        // recycled row, a tap then opens the page for the stock now shown, not the old one.
        holder.stockNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is built from the record's symbol. The account id is appended as a query
                // parameter only when TradeAccountManager returns a non-empty aid.
                String url = String.format("%s/S/%s/preipo", "https://stockforum.example", record.getSymbol());
                if (!TextUtils.isEmpty(TradeAccountManager.getAid())) {
                    url += "?aid=" + TradeAccountManager.getAid();
                }
                UrlOpener.openUrl(url, getContext());
            }
        });

        return convertView;
    }

    /**
     * The subscribe step is never hidden. FAIL, HISFAIL and PURCHASE records use the plain
     * "submit" wording, and every other status uses the "submit success" wording, both followed by
     * the quantity in its unit.
     */
    private void bindSubscribeInfo(SubscribeRecord record, ViewHolder holder) {
        holder.subscribeDateText.setText(context.getString(R.string.trade_subscribe_record_subscribe_date,
                formatDate(record.getOnlSubbegDate())));
        boolean isSubmitStage = Status.PURCHASE.equals(record.getStatus()) || Status.FAIL.equals(record.getStatus()) || Status.HISFAIL.equals(record.getStatus());
        String amount = context.getString(isSubmitStage ? R.string.trade_subscribe_record_submit : R.string.trade_subscribe_record_submit_success,
                formatQuantity(record.getAmount(), record.getType()));
        holder.subscribeAmountText.setText(amount);
    }

    /**
     * Formats the count through TradeAccountManager.formatMoney and then adds a unit: "股" when
     * type is 1, and "张" for any other type. For example, amount 500 with type 1 becomes
     * formatMoney(500.0) followed by "股".
     */
    private String formatQuantity(int amount, int type) {
        return TradeAccountManager.formatMoney(Double.valueOf(amount)) + (type == 1 ? "股" : "张");
    }

    /**
     * This step is the only one shown for FAIL and HISFAIL. It shows the distribution date and the
     * failed text, and it is hidden for every other status.
     */
    private void bindStatusInfo(SubscribeRecord record, ViewHolder holder) {
        boolean isStatusStep = Status.FAIL.equals(record.getStatus()) || Status.HISFAIL.equals(record.getStatus());

        if (isStatusStep) {
            holder.statusStep.setVisibility(View.VISIBLE);
            holder.statusDateText.setText(context.getString(R.string.trade_subscribe_record_subscribe_status_date, formatDate(record.getOnlDistrDate())));
            holder.statusDescText.setText(context.getString(R.string.trade_subscribe_record_subscribe_failed));
        } else {
            holder.statusStep.setVisibility(View.GONE);
        }
    }

    /**
     * This step is the complement of the status step: it is hidden exactly for FAIL and HISFAIL.
     * PURCHASE shows the unreached icon and a waiting hint. Any later status shows the reached
     * icon and the assigned start number with the damout count.
     */
    private void bindMatchNumberInfo(SubscribeRecord record, ViewHolder holder) {
        boolean isStatusStep = Status.FAIL.equals(record.getStatus()) || Status.HISFAIL.equals(record.getStatus());

        if (!isStatusStep) {
            holder.matchNumberStep.setVisibility(View.VISIBLE);

            boolean isTimeStep = Status.PURCHASE.equals(record.getStatus());
            holder.matchNumberStatusIcon.setImageResource(isTimeStep ? R.drawable.trade_subscribe_progress_unreached :
                    R.drawable.trade_subscribe_progress_reached);
            holder.matchNumberDateText.setText(context.getString(R.string.trade_subscribe_record_match_number_date,
                    formatDate(record.getOnlDistrDate())));
            String timeText = Status.PURCHASE.equals(record.getStatus()) ? context.getString(R.string.trade_subscribe_record_match_number_time) :
                    context.getString(R.string.trade_subscribe_record_match_number_amount, String.valueOf(record.getStartNo()), String.valueOf(record.getDamout()));
            holder.matchNumberTimeText.setText(timeText);

        } else {
            holder.matchNumberStep.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden for FAIL and HISFAIL. PURCHASE and NUMBER show the unreached icon and a waiting text
     * without a tag. FINISH and UNSUCCESS show a "none" result with the failed tag. CONFIRM shows
     * the confirmed quantity. Every other status falls to the last branch, which shows the won
     * quantity and the total money.
     */
    private void bindBallotResultInfo(SubscribeRecord record, ViewHolder holder) {
        boolean isStatusStep = Status.FAIL.equals(record.getStatus()) || Status.HISFAIL.equals(record.getStatus());

        if (!isStatusStep) {
            holder.ballotResultStep.setVisibility(View.VISIBLE);

            boolean isTimeStep = Status.PURCHASE.equals(record.getStatus()) || Status.NUMBER.equals(record.getStatus());
            holder.ballotResultStatusIcon.setImageResource(isTimeStep ? R.drawable.trade_subscribe_progress_unreached :
                    R.drawable.trade_subscribe_progress_reached);
            holder.ballotResultDateText.setText(context.getString(R.string.trade_subscribe_record_ballot_result_date,
                    formatDate(record.getOnlLotwinerStpubDate())));
            String ballotText;
            if (isTimeStep) {
                ballotText = context.getString(R.string.trade_subscribe_record_ballot_result_time_text);
                holder.ballotTagIcon.setVisibility(View.GONE);
            } else if (Status.FINISH.equals(record.getStatus()) || Status.UNSUCCESS.equals(record.getStatus())) {
                ballotText = context.getString(R.string.trade_subscribe_record_ballot_result_none);
                holder.ballotTagIcon.setImageResource(R.drawable.failed_ballot_tag);
                holder.ballotTagIcon.setVisibility(View.VISIBLE);

            } else if (Status.CONFIRM.equals(record.getStatus())) {
                ballotText = context.getString(R.string.trade_subscribe_record_ballot_result_amount_text, formatQuantity(record.getConfirmAmount(), record.getType()));
                holder.ballotTagIcon.setImageResource(R.drawable.ballot_tag);
                holder.ballotTagIcon.setVisibility(View.VISIBLE);
            } else {
                ballotText = context.getString(R.string.trade_subscribe_record_ballot_result_amount_money, formatQuantity(record.getWinAmount(), record.getType()), formatMoney(record.getTotalAmount()));
                holder.ballotTagIcon.setImageResource(R.drawable.ballot_tag);
                holder.ballotTagIcon.setVisibility(View.VISIBLE);

            }

            holder.ballotAmountText.setText(ballotText);

        } else {
            holder.ballotResultStep.setVisibility(View.GONE);
            // The ballot tag is a separate view from the step, so it has to be hidden explicitly.
            // Otherwise a recycled row could keep a tag from an earlier record.
            holder.ballotTagIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The pay-in step is shown only for statuses outside three sets: failed (FAIL, HISFAIL), still
     * waiting (PURCHASE, NUMBER, UNSUCCESS), and finished (FINISH, CONFIRM, HISFAIL). All four
     * pay-in views are cleared together in the hidden branch.
     */
    private void bindPayInInfo(SubscribeRecord record, ViewHolder holder) {
        boolean isStatusStep = Status.FAIL.equals(record.getStatus()) || Status.HISFAIL.equals(record.getStatus());
        boolean isTimeStep = Status.PURCHASE.equals(record.getStatus()) || Status.NUMBER.equals(record.getStatus())
                || Status.UNSUCCESS.equals(record.getStatus());
        boolean isFinishedStep = isFinishedStatus(record.getStatus());

        if (isStatusStep || isTimeStep || isFinishedStep) {
            holder.payInStep.setVisibility(View.GONE);
            holder.transferInAction.setVisibility(View.GONE);
            holder.moneyNotEnoughTips.setVisibility(View.GONE);
            holder.moneyPayStatusTips.setVisibility(View.GONE);

        } else {

            holder.payInStep.setVisibility(View.VISIBLE);

            String payDay = formatDate(record.getPayDay());
            String confirmDay = formatDate(record.getConfirmDay());

            holder.payInDateText.setText(context.getString(R.string.trade_subscribe_record_pay_money_date, payDay));
            // These five statuses have not yet reached the pay-in outcome, so they show the
            // waiting text and the unreached icon. Any other status that reaches this point gets
            // the reached icon with part-success, failed or success text.
            boolean payStatusIconShowTimeType = Status.SUCCESS_UNPAY.equals(record.getStatus()) ||
                    Status.SUCCESS_PAY.equals(record.getStatus()) || Status.UNPAY.equals(record.getStatus()) ||
                    Status.PAY.equals(record.getStatus()) || Status.FREEZE.equals(record.getStatus());

            int payStatusText;
            if (payStatusIconShowTimeType) {
                payStatusText = R.string.trade_subscribe_record_pay_money_time_text;
                holder.payInStatusIcon.setImageResource(R.drawable.trade_subscribe_progress_unreached);
            } else {

                if (Status.PARTGIVEUP.equals(record.getStatus())) {
                    payStatusText = R.string.trade_subscribe_pay_in_part_success;
                } else if (Status.GIVEUP.equals(record.getStatus())) {
                    payStatusText = R.string.trade_subscribe_pay_in_failed;
                } else {
                    payStatusText = R.string.trade_subscribe_pay_in_success;
                }

                holder.payInStatusIcon.setImageResource(R.drawable.trade_subscribe_progress_reached);
            }

            // payStatusText holds a string resource id, so this calls the TextView overload that
            // resolves it.
            holder.payInTimeText.setText(payStatusText);

            // Only PAY shows the transfer-in button, the amount still needed, and the tip that
            // money is not enough.
            if (Status.PAY.equals(record.getStatus())) {

                holder.transferInAction.setVisibility(View.VISIBLE);
                holder.transferInAmountText.setText(context.getString(R.string.trade_subscribe_pay_in_need_money, formatMoney(record.getNeedPayAmount())));

                holder.moneyNotEnoughTips.setVisibility(View.VISIBLE);
                holder.moneyNotEnoughTips.setText(context.getString(R.string.money_pay_status_tips_not_enough, payDay, confirmDay));

                holder.transferInAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onAction();
                        }
                    }
                });

            } else {

                holder.transferInAction.setVisibility(View.GONE);
                holder.moneyNotEnoughTips.setVisibility(View.GONE);
            }

            // buildPayStatusTips returns null for statuses its switch does not list.
            // TextUtils.isEmpty treats null like an empty string, so those rows simply hide the
            // tip.
            String tips = buildPayStatusTips(record, payDay, confirmDay);
            if (!TextUtils.isEmpty(tips)) {
                holder.moneyPayStatusTips.setVisibility(View.VISIBLE);
                holder.moneyPayStatusTips.setText(tips);
            } else {
                holder.moneyPayStatusTips.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the status to one tip string. It returns "" for a null status and null for any status
     * without a case. The null check comes first because a switch on a null enum throws
     * NullPointerException. typeName is "股票" when type is 1 and "债券" otherwise, and it is used
     * only by the GIVEUP and NOGIVEUP tips.
     */
    private String buildPayStatusTips(SubscribeRecord record, String payDay, String confirmDay) {
        if (record.getStatus() == null) {
            return "";
        }

        String tips = null;

        String typeName;
        if (record.getType() == 1) {
            typeName = "股票";
        } else {
            typeName = "债券";
        }

        switch (record.getStatus()) {
            case FREEZE:
                tips = context.getString(R.string.money_pay_status_tips_finish, confirmDay);
                break;
            case PARTGIVEUP:
                tips = context.getString(R.string.money_pay_status_tips_part,
                        formatQuantity(record.getWinAmount(), record.getType()),
                        formatQuantity(record.getConfirmAmount(), record.getType()),
                        formatQuantity(record.getGiveupAmount(), record.getType()));
                break;
            case UNPAY:
            case SUCCESS_UNPAY:
                tips = context.getString(R.string.money_pay_status_tips_enough, confirmDay);
                break;
            case GIVEUP:
                tips = context.getString(R.string.money_pay_status_tips_failed, typeName);
                break;
            case NOGIVEUP:
                tips = context.getString(R.string.money_pay_status_tips_success, typeName);
                break;
            // SUCCESS_PAY reuses the not-enough string that PAY shows in moneyNotEnoughTips,
            // filled with the same pay and confirm days.
            case SUCCESS_PAY:
                tips = context.getString(R.string.money_pay_status_tips_not_enough, payDay, confirmDay);
                break;

        }

        return tips;
    }

    /**
     * Finished means FINISH, CONFIRM or HISFAIL. Because equals is called on the constants, a null
     * status returns false instead of throwing.
     */
    private boolean isFinishedStatus(Status status) {
        return Status.FINISH.equals(status) || Status.CONFIRM.equals(status)
                || Status.HISFAIL.equals(status);
    }

    /**
     * The timestamp is read as milliseconds since the epoch and formatted with the shared "MM-dd"
     * formatter.
     */
    private String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        return dateFormat.format(date);
    }

    /**
     * A null value gives "--元". Otherwise the value is rounded to two decimals, so 12.5 gives
     * "12.50元".
     */
    private String formatMoney(Double value) {
        String text;
        if (value == null) {
            text = "--";
        } else {
            text = String.format("%.2f", value);
        }

        return text + "元";
    }

    /**
     * Holds every view lookup for one inflated row. It is stored in the row's tag so recycled rows
     * skip findViewById.
     */
    static class ViewHolder {
        View dividerView;
        View stockNameRow;
        TextView stockNameText;
        TextView subscribePriceText;
        View subscribeStep;
        TextView subscribeDateText;
        TextView subscribeAmountText;
        View statusStep;
        TextView statusDateText;
        TextView statusDescText;
        View matchNumberStep;
        ImageView matchNumberStatusIcon;
        TextView matchNumberDateText;
        TextView matchNumberTimeText;
        View ballotResultStep;
        TextView ballotResultDateText;
        ImageView ballotResultStatusIcon;
        TextView ballotAmountText;
        View payInStep;
        ImageView payInStatusIcon;
        TextView payInDateText;
        TextView payInTimeText;
        View transferInAction;
        TextView transferInAmountText;
        TextView moneyNotEnoughTips;
        TextView moneyPayStatusTips;
        ImageView ballotTagIcon;

        public ViewHolder(View contentView) {
            dividerView = contentView.findViewById(R.id.history_items_divider);
            stockNameRow = contentView.findViewById(R.id.stock_name_row);
            stockNameText = (TextView) contentView.findViewById(R.id.stock_name);
            subscribePriceText = (TextView) contentView.findViewById(R.id.subscribe_price);
            subscribeStep = contentView.findViewById(R.id.subscribe_step);
            subscribeDateText = (TextView) contentView.findViewById(R.id.subscribe_date);
            subscribeAmountText = (TextView) contentView.findViewById(R.id.subscribe_amount);
            statusStep = contentView.findViewById(R.id.subscribe_status_step);
            statusDateText = (TextView) contentView.findViewById(R.id.subscribe_status_date);
            statusDescText = (TextView) contentView.findViewById(R.id.subscribe_status_desc);
            matchNumberStep = contentView.findViewById(R.id.match_number_step);
            matchNumberStatusIcon = (ImageView) contentView.findViewById(R.id.match_number_step_status);
            matchNumberDateText = (TextView) contentView.findViewById(R.id.match_number_date);
            matchNumberTimeText = (TextView) contentView.findViewById(R.id.match_number_time);
            ballotResultStep = contentView.findViewById(R.id.ballot_result_step);
            ballotResultDateText = (TextView) contentView.findViewById(R.id.ballot_result_date);
            ballotResultStatusIcon = (ImageView) contentView.findViewById(R.id.ballot_result_step_status);
            ballotAmountText = (TextView) contentView.findViewById(R.id.ballot_amount);
            payInStep = contentView.findViewById(R.id.pay_in_step);
            payInStatusIcon = (ImageView) contentView.findViewById(R.id.pay_in_step_status);
            payInDateText = (TextView) contentView.findViewById(R.id.pay_in_date);
            payInTimeText = (TextView) contentView.findViewById(R.id.pay_in_time);
            transferInAction = contentView.findViewById(R.id.transfer_in_action);
            transferInAmountText = (TextView) contentView.findViewById(R.id.transfer_in_money_amount);
            moneyNotEnoughTips = (TextView) contentView.findViewById(R.id.money_not_enough_tips);
            moneyPayStatusTips = (TextView) contentView.findViewById(R.id.money_pay_status_tips);
            ballotTagIcon = (ImageView) contentView.findViewById(R.id.ballot_tag);
        }
    }
}
