/*
 * Shows the outcome of a batch of new-stock subscription orders. The stock list arrives as a
 * parcelable list in the fragment arguments. onCreate reads the list and works out whether any
 * order failed. onViewCreated then picks the overall result icon, wires the back button and builds
 * one result row per stock, so it relies on the flag that onCreate has already set.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.trade.model.SubscribableStock;

import java.util.ArrayList;

public class NewStockSubscribeOrderResultFragment extends BaseFragment {

    /**
     * Callers must put the ArrayList of SubscribableStock under this key, and onCreate reads it
     * back with getParcelableArrayList.
     */
    public static final String ARG_SUBSCRIBABLE_STOCKS = "arg_subscribable_stocks";
    private ArrayList<SubscribableStock> subscribableStocks = null;
    /**
     * Becomes true once any stock reports a failed delegation. An empty or absent list leaves it
     * false, so the screen shows the success icon with no rows.
     */
    private boolean hasFailedItem = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.trade_subscribe_result_title));

        Bundle args = getArguments();
        subscribableStocks = args.getParcelableArrayList(ARG_SUBSCRIBABLE_STOCKS);
        if (subscribableStocks != null && subscribableStocks.size() > 0) {
            // The loop does not stop at the first failure, and the flag only moves from false to
            // true, so one failed stock marks the whole batch as failed.
            for (SubscribableStock subscribableStock : subscribableStocks) {
                if (!subscribableStock.isDelegateSucceed()) {
                    hasFailedItem = true;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_new_stock_subscribe_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView resultImage = (ImageView) findViewById(R.id.result_image);
        resultImage.setImageResource(hasFailedItem ? R.drawable.icon_failed : R.drawable.icon_success);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        showAllStockState();
    }

    private void showAllStockState() {
        if (subscribableStocks == null || subscribableStocks.size() == 0)
            return;
        LinearLayout layout = (LinearLayout) findViewById(R.id.subscribe_stocks_state_container);
        // Clearing first keeps rows from doubling when the view is created again, since the stock
        // list outlives the view in the field.
        layout.removeAllViews();
        for (SubscribableStock item : subscribableStocks) {
            layout.addView(addItemResultView(item));
        }
    }

    private View addItemResultView(SubscribableStock subscribableStock) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.trade_new_stock_subscribe_result_item, null, false);
        TextView nameTv = (TextView) view.findViewById(R.id.stock_name);
        // Shows the name followed by the code in parentheses: name "Alpha" and code "600001" give
        // "Alpha(600001)".
        nameTv.setText(String.format("%s(%s)", subscribableStock.getName(), subscribableStock.getOnlSubcode()));

        TextView delegateStateTv = (TextView) view.findViewById(R.id.delegate_state);
        // Successful rows show a fixed success string in the theme's primary text color, while
        // failed rows show the stock's own failure message in yellow.
        delegateStateTv.setText(subscribableStock.isDelegateSucceed() ? getString(R.string.trade_subscribe_delegate_succeed) : subscribableStock.getDelegateFailedMessage());
        delegateStateTv.setTextColor(subscribableStock.isDelegateSucceed() ? ResourceUtils.getColorFromTheme(R.attr.attr_blk_level1, getActivity())
                : ResourceUtils.getColor(R.color.primary_yellow));
        return view;
    }

}
