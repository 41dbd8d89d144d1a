/*
 * Header for the closed-position detail screen. It is a plain holder, not a View: it inflates its
 * layout, binds the fields, and hands out the root through getRootView for the caller to place.
 * bindPosition fills profit, profit rate, dates, holding days, fee and total amounts from a
 * ClearedPosition. The two help icons open a dialog explaining the cost or the income total.
 * unbind releases the bindings and can run only once.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sollenex.android.R;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.trade.model.ClearedPosition;

import java.text.DecimalFormat;

/**
 * 已平仓详情页head
 */

public class ClearedPositionDetailHeadView {
    private View rootView;
    @BindView(R.id.profit)
    TextView profitTextView;
    @BindView(R.id.profit_rate)
    TextView profitRateTextView;
    @BindView(R.id.open_date)
    TextView openDateTextView;
    @BindView(R.id.cleared_date)
    TextView clearedDateTextView;
    @BindView(R.id.holding_days)
    TextView holdingDaysTextView;
    @BindView(R.id.matched_fee)
    TextView matchedFeeTextView;
    @BindView(R.id.cost_total_amount)
    TextView costTotalAmountTextView;
    @BindView(R.id.income_total_amount)
    TextView incomeTotalAmountTextView;

    @BindView(R.id.faq_cost_total_amount)
    View costTotalAmountFAQView;
    @BindView(R.id.faq_income_total_amount)
    View incomeTotalAmountFAQView;

    private Unbinder unbinder;

    private StockColorScheme colorHelper = StockColorScheme.getInstance();

    public ClearedPositionDetailHeadView(Context context) {
        // With no parent, the root's layout_ attributes are not applied, so the caller's container
        // decides its size.
        rootView = LayoutInflater.from(context).inflate(R.layout.trade_cleared_position_detail_head, null, false);
        unbinder = ButterKnife.bind(this, rootView);

        // faqClickListener has a field initializer, which runs before this constructor body, so it
        // is already set here although declared below.
        costTotalAmountFAQView.setOnClickListener(faqClickListener);
        incomeTotalAmountFAQView.setOnClickListener(faqClickListener);
    }

    private View.OnClickListener faqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int titleRes, contentRes;
            // Any view other than the cost icon gets the income text; only these two icons have
            // this listener.
            if (v == costTotalAmountFAQView) {
                titleRes = R.string.trade_cost_total_amount;
                contentRes = R.string.trade_cost_total_amount_explain;
            } else {
                titleRes = R.string.trade_income_total_amount;
                contentRes = R.string.trade_income_total_amount_explain;
            }
            Context context = v.getContext();
            // Help dialog with the chosen title and explanation, centered content, and a single
            // "确定" button on the left.
            CommonDialog.create(context, null)
                    .setTitle(context.getString(titleRes))
                    .setContent(context.getString(contentRes))
                    .setContentGravity(Gravity.CENTER)
                    .setLeftButton("确定").show();
        }
    };

    public void bindPosition(ClearedPosition position) {
        if (position == null) {
            return;
        }

        // Three decimal places with at least one integer digit: a profit of 12.5 shows as
        // "12.500".
        DecimalFormat df = new DecimalFormat("0.000");
        profitTextView.setText(df.format(position.getProfit()));
        // The rate is a fraction scaled to percent. A plus sign is added only above zero, and
        // DecimalFormat supplies the minus: 0.0523 gives "+5.230%", -0.01 gives "-1.000%", and 0
        // gives "0.000%".
        profitRateTextView.setText((position.getProfitRate() > 0 ? "+" : "")
                + df.format(position.getProfitRate() * 100) + "%");
        profitTextView.setTextColor(colorHelper.getChangeColor(position.getProfit()));
        // Both texts are colored by the sign of the profit amount, not of the rate.
        profitRateTextView.setTextColor(colorHelper.getChangeColor(position.getProfit()));
        openDateTextView.setText(position.getOpenDate());
        clearedDateTextView.setText(position.getClearanceDate());
        holdingDaysTextView.setText(String.valueOf(position.getHoldDays()));
        // Fee and totals are shown exactly as received, without formatting.
        matchedFeeTextView.setText(position.getMatchedFee());
        costTotalAmountTextView.setText(position.getCostTotalAmount());
        incomeTotalAmountTextView.setText(position.getIncomeTotalAmount());
    }


    public void unbind() {
        // A second call throws IllegalStateException from the binding.
        unbinder.unbind();
    }

    public View getRootView() {
        return rootView;
    }

}
