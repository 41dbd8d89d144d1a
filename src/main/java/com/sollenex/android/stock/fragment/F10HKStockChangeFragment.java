/*
 * Shows a Hong Kong stock's share-capital change records in a ScrollListView. It requests the
 * first 20 records and, in summary mode, keeps at most five of them. In summary mode a clickable
 * header opens F10StockChangeActivity for the same quote. In full mode that header is hidden and a
 * plain title is shown instead. A tips icon opens StockChangeDialog. isAll and quote are read from
 * the arguments in onCreateView and used by onViewCreated and by the refresh callback.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10StockChangeActivity;
import com.sollenex.android.stock.adapter.StockChangeListAdapter;
import com.sollenex.android.stock.model.HKF10StockChange;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.ScrollListView;
import com.sollenex.android.trade.view.StockChangeDialog;

import java.util.List;

/**
 * 港股股本变动fragment
 */

public class F10HKStockChangeFragment extends BaseFragment {

    private StockQuote quote;
    private ScrollListView stockChangeListView;
    private StockChangeListAdapter f10HKStockChangeListAdapter;
    /**
     * Defaults to summary mode when the fragment has no arguments.
     */
    private boolean isAll = false;
    private RelativeLayout hkStockChangeLayoutTitles;
    private View emptyView;

    public static F10HKStockChangeFragment getInstance(StockQuote quote, boolean isAll) {
        F10HKStockChangeFragment fragment = new F10HKStockChangeFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putBoolean("isAll", isAll);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = (StockQuote) getArguments().getParcelable("quote");
            isAll = getArguments().getBoolean("isAll");
        }
        View view = inflater.inflate(R.layout.fragment_f10_hk_stock_change, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        emptyView = findViewById(R.id.empty_view_for_all);
        RelativeLayout stockChangeLayout = (RelativeLayout) findViewById(R.id.hk_stock_change_title_layout);
        // The two title views swap with the mode. Summary mode shows the clickable header. Full
        // mode shows only the plain title text.
        stockChangeLayout.setVisibility(isAll ? View.GONE : View.VISIBLE);
        hkStockChangeLayoutTitles = (RelativeLayout) findViewById(R.id.hk_stock_change_layout_titles);
        TextView stockChangeLayoutTitle = (TextView) findViewById(R.id.hk_stock_change_layout);
        stockChangeLayoutTitle.setVisibility(isAll ? View.VISIBLE : View.GONE);
        LinearLayout iv_tips = (LinearLayout) findViewById(R.id.hk_stock_change_title_iv_tips);
        // Each tap creates and shows a new dialog.
        iv_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockChangeDialog dialog = new StockChangeDialog(getContext());
                dialog.show();
            }
        });

        stockChangeListView = (ScrollListView) findViewById(R.id.hk_stock_change_list_view);
        // Removing the divider leaves the row layouts to provide any separation.
        stockChangeListView.setDivider(null);
        f10HKStockChangeListAdapter = new StockChangeListAdapter(getActivity());
        stockChangeListView.setAdapter(f10HKStockChangeListAdapter);
        // Called after the adapter is attached, because the response callback calls setChanges on
        // it.
        refresh();

        stockChangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same quote under the key "quote" so the full screen shows the same
                // stock.
                Intent intent = new Intent(getContext(), F10StockChangeActivity.class);
                intent.putExtra("quote", quote);
                startActivity(intent);
            }
        });
    }

    public void refresh() {
        if (null == quote) {
            return;
        }

        // Always asks for page 1 with 20 records, so even full mode shows at most the first 20
        // returned.
        ApiSession.getHttpClient().fetchHKF10StockChange(quote.symbol, 1, 20,5, new HostBoundRequest<HKF10StockChange>(this) {
            @Override
            public void onResponse(HKF10StockChange stockChange) {
                if (null != stockChange.getSkholderchg() && stockChange.getSkholderchg().size() > 0) {
                    List<HKF10StockChange.SkholderchgBean> data = stockChange.getSkholderchg();
                    // Only summary mode trims the list. With 12 records, summary mode shows 5 rows
                    // and full mode shows 12.
                    if (!isAll) {
                        if (data.size() > 5) {
                            // subList is a view over the response's list, not a copy.
                            data = data.subList(0, 5);
                        }
                    }

                    f10HKStockChangeListAdapter.setChanges(data);
                    emptyView.setVisibility(View.GONE);
                    hkStockChangeLayoutTitles.setVisibility(View.VISIBLE);
                } else {
                    // A null or empty record list shows the empty view and hides the column
                    // titles.
                    emptyView.setVisibility(View.VISIBLE);
                    hkStockChangeLayoutTitles.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(SNBFClientException e) {

            }
        });

    }

}
