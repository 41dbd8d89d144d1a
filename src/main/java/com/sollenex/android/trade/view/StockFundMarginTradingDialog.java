/*
 * Fills the shared capital-info layout with the fund margin trading explanation, hides its
 * description line and dismisses on the close button.
 */
package com.sollenex.android.trade.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * Explains a figure of the stock page; closed with its button or back.
 */
public class StockFundMarginTradingDialog extends Dialog {

    public StockFundMarginTradingDialog(Context context) {
        super(context, R.style.DialogTransTheme);
        // The no-title request has to come before setContentView; calling it afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.stock_detail_capital_info_dialog);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.fund_margin_trading_explain);
        findViewById(R.id.tv_content_des).setVisibility(View.GONE);
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            // Back still cancels the dialog; outside touches do not.
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
