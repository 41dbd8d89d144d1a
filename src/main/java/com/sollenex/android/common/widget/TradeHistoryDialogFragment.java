/*
 * Hosts TradeHistoryLiteFragment as a child fragment inside a dialog pinned to the bottom of the
 * screen at two thirds of its height. createInstance stores the stock info in the arguments, and
 * onViewCreated reads it back to add the child into a plain FrameLayout built in onCreateView.
 * onAttachFragment registers this dialog as the child's close listener, and close dismisses the
 * dialog.
 */
package com.sollenex.android.common.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.trade.fragment.TradeHistoryLiteFragment;
import com.sollenex.android.trade.model.TradableStockInfo;

/**
 * Shows a stock's recent trades (TradeHistoryLiteFragment) in a sheet over the lower part of
 * the screen; the sheet closes when the trades' panel asks it to.
 */
public class TradeHistoryDialogFragment extends DialogFragment implements TradeHistoryLiteFragment.CloseListener {
    private static final String ARG_TRADE_STOCK_INFO = "arg_trade_stock_info";

    public static TradeHistoryDialogFragment createInstance(TradableStockInfo stockInfo) {
        TradeHistoryDialogFragment fragment = new TradeHistoryDialogFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments bundle so the stock info is still there when the system recreates
        // the fragment.
        bundle.putParcelable(ARG_TRADE_STOCK_INFO, stockInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog gets its content view, which
        // DialogFragment sets from the view this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout content = new FrameLayout(getContext());
        // This id is the target of the child transaction in onViewCreated.
        content.setId(R.id.trade_history_dialog_container);
        return content;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the panel itself, and adding it
        // again would stack a second one.
        if (savedInstanceState == null) {
            TradableStockInfo stockInfo = getArguments().getParcelable(ARG_TRADE_STOCK_INFO);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.trade_history_dialog_container, TradeHistoryLiteFragment.createInstance(stockInfo))
                    .commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Runs for a freshly added panel and for one restored after recreation, so the close
        // listener is set in both cases.
        if (childFragment instanceof TradeHistoryLiteFragment) {
            ((TradeHistoryLiteFragment) childFragment).setOnCloseListener(this);
        }
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The height is two thirds of the screen, e.g. 1920 px tall gives 1280 px, and it is
            // applied again each time the dialog starts.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDisplayMetrics().heightPixels * 2 / 3);
        }
    }
}
