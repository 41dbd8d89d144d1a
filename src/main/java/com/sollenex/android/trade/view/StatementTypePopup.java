/*
 * Shows a focusable popup with three options (all, trade, transfer) and reports the tapped one to
 * the listener as a code: 0, 1 or 2. The constructor inflates the layout, routes all three rows to
 * onClick and colors the row for the current code. notifySelected delivers the code, drops the
 * listener and dismisses the popup, so only the first tap is reported.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;

public class StatementTypePopup extends PopupWindow implements View.OnClickListener {
    private TradeHistoryExpandableView.OnStatementTypeSelectListener listener;

    public StatementTypePopup(Context context, int selected, TradeHistoryExpandableView.OnStatementTypeSelectListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_window_statement_type_select, null, false),
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);

        this.listener = listener;

        getContentView().findViewById(R.id.list_item_all).setOnClickListener(this);
        getContentView().findViewById(R.id.list_item_trade).setOnClickListener(this);
        getContentView().findViewById(R.id.list_item_transfer).setOnClickListener(this);
        highlightSelected(selected);
    }

    // 0: all, 1: trade, 2: transfer
    private void highlightSelected(int operate) {
        TextView selected = null;
        switch (operate) {
            case 0:
                selected = (TextView) getContentView().findViewById(R.id.list_item_all);
                break;
            case 1:
                selected = (TextView) getContentView().findViewById(R.id.list_item_trade);
                break;
            case 2:
                selected = (TextView) getContentView().findViewById(R.id.list_item_transfer);
                break;
        }
        if (selected != null) {
            selected.setTextColor(getContentView().getContext().getResources().getColor(R.color.blu_level2));
        }
    }

    /**
     * The listener is cleared before dismissing, so any later tap finds it null and neither
     * notifies nor dismisses again. A popup built with a null listener never closes on a tap.
     */
    private void notifySelected(int operate) {
        if (listener != null) {
            listener.onStatementTypeSelected(operate);
            listener = null;
            this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // These ids map to the same codes that highlightSelected uses, so the highlighted row and
        // the reported value agree.
        switch (v.getId()) {
            case R.id.list_item_all:
                notifySelected(0);
                break;
            case R.id.list_item_trade:
                notifySelected(1);
                break;
            case R.id.list_item_transfer:
                notifySelected(2);
                break;
            default:
                break;
        }
    }
}
