/*
 * Shows the detail of one closed-out stock position. onCreate reads the position and the trade
 * account from the arguments, and finishes the host activity when no position was passed.
 * onViewCreated binds the views, then builds an expandable list with a floating month header and a
 * summary head view. It then requests the detail from the HTTP client. The reply is merged into
 * the position held in the field, which then feeds the title, the head view and the adapter's
 * month groups. onDestroyView releases the head view and the view bindings.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.trade.adapter.TradeClearedPositionStatementExpandListAdapter;
import com.sollenex.android.trade.model.ClearedPosition;
import com.sollenex.android.trade.model.ClearedPositionStatementMonthGroup;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.ClearedPositionDetailHeadView;
import com.sollenex.android.trade.view.FloatHeaderExpandableListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 已平仓持仓股票流水明细
 *
 */
public class ClearedPositionDetailFragment extends BaseFragment {

    /**
     * Callers put a Parcelable ClearedPosition under the first key, which is required, and a
     * TradeAccount under the second.
     */
    public static final String ARG_CLEARED_POSITION = "arg_cleared_position";
    public static final String ARG_TRADE_ACCOUNT = "arg_trade_account";


    @BindView(R.id.title) TextView uiTitle;
    /**
     * Serves as the screen's model: processResultDetail writes the server's totals and monthly
     * detail into this same object before binding it.
     */
    private ClearedPosition clearedPosition;
    private TradeAccount tradeAccount;


    private FloatHeaderExpandableListView listView;
    private ClearedPositionDetailHeadView headView;
    private Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity)getActivity()).getSupportActionBar().hide();

        clearedPosition = getArguments().getParcelable(ARG_CLEARED_POSITION);
        // Without a position there is nothing to show, so the activity is closed. The early return
        // leaves tradeAccount null, and refreshData checks the position again because the
        // lifecycle goes on after finish().
        if (clearedPosition == null) {
            getActivity().finish();
            return;
        }
        tradeAccount = getArguments().getParcelable(ARG_TRADE_ACCOUNT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cleared_position_detail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding with the activity as source searches the activity's window views, so the title,
        // back and quote views are found there; the Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, getActivity());

        // initView must run first, because the response handler reached from refreshData uses
        // listView, headView and listAdapter.
        initView();
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws rows on return to the screen, but only once data has been loaded into the
        // adapter.
        if (listAdapter != null && listAdapter.getGroupCount() > 0) {
            listAdapter.notifyDataSetChanged();
        }
    }

    ////////////////// View处理 ///////////////////
    // 数据适配器
    private TradeClearedPositionStatementExpandListAdapter listAdapter;

    private void initView() {
        listView = (FloatHeaderExpandableListView) findViewById(R.id.list);

        // -- float header --
        View floatHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.trade_cleared_position_statement_list_group_item, listView, false);
        // The floating header reuses the group row layout; the handler below rewrites its date
        // text for whichever group object the list passes in.
        listView.setFloatHeader(floatHeaderView);

        listView.setRefreshHeaderHandler(new FloatHeaderExpandableListView.RefreshHeaderHandler() {
            @Override
            public void onRefreshHeader(View v, Object group) {
                if (group instanceof ClearedPositionStatementMonthGroup) {
                    TextView dateTextView = (TextView)v.findViewById(R.id.list_group_date);
                    ClearedPositionStatementMonthGroup monthGroup = (ClearedPositionStatementMonthGroup) group;
                    try {
                        // The group's month string, in "yyyy-MM" form, is shown as "yyyy年MM月". Any
                        // parse failure is swallowed and leaves the header text unchanged.
                        Date date = new SimpleDateFormat("yyyy-MM").parse(monthGroup.getMonthDate());
                        dateTextView.setText(new SimpleDateFormat("yyyy年MM月").format(date));
                    } catch (Exception ignore) {}
                }
            }
        });

        // -- adapter --
        if (listAdapter == null) {
            // The adapter is kept in a field across view re-creation, so it is only built once per
            // fragment instance.
            listAdapter = new TradeClearedPositionStatementExpandListAdapter(getContext());
        }
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(listView.getScrollListener());


        listView.setGroupIndicator(null);
        listView.setChildDivider(null);
        listView.setDivider(null);


        headView = new ClearedPositionDetailHeadView(getContext());
        // The head view is attached before any data arrives; bindPosition fills it when the reply
        // is handled.
        listView.addHeaderView(headView.getRootView());

    }



    ////////////////// 数据处理 ///////////////////
    private void refreshData() {
        if (clearedPosition == null) {
            return;
        }
        // Queries by the account's aid and tid, the stock code, and the open and clearance dates.
        // On error only a toast is shown, and the list stays empty.
        ApiSession.getHttpClient().fetchClearedPositionDetail(tradeAccount.getAid(), tradeAccount.getTid(), clearedPosition.getStockCode(),
                clearedPosition.getOpenDate(), clearedPosition.getClearanceDate(), new HostBoundRequest<ClearedPosition>(this) {
            @Override
            public void onResponse(ClearedPosition result) {
                processResultDetail(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }
        });
    }

    /**
     * Only four fields are copied from the reply. A null reply still binds whatever the passed-in
     * position already carried.
     */
    private void processResultDetail(ClearedPosition result) {
        if (result != null) {
            clearedPosition.setCostTotalAmount(result.getCostTotalAmount());
            clearedPosition.setIncomeTotalAmount(result.getIncomeTotalAmount());
            clearedPosition.setMatchedFee(result.getMatchedFee());
            clearedPosition.setDetail(result.getDetail());
        }
        // bind data
        uiTitle.setText(clearedPosition.getStockName());
        headView.bindPosition(clearedPosition);
        listAdapter.setMonthGroups(clearedPosition.getDetail());

        List<ClearedPositionStatementMonthGroup> monthGroups = clearedPosition.getDetail();
        // Each month group is expanded, indices 0 to size-1, so all statement rows show without
        // tapping.
        if (monthGroups != null && monthGroups.size() > 0) {
            for (int i = 0; i < monthGroups.size(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    ////////////////// 事件处理 ///////////////////
    @OnClick(R.id.title_back)
    void back() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.stock_detail_quote)
    void toQuote() {
        // Opening a quote needs a symbol; a null or empty symbol does nothing. The new Stock
        // carries only the symbol.
        if (getContext() == null || TextUtils.isEmpty(clearedPosition.getSymbol())) {
            return;
        }
        Stock quoteStock = new Stock();
        quoteStock.setSymbol(clearedPosition.getSymbol());
        StockDetailActivity.start(getContext(), quoteStock);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The head view is released first; the ButterKnife unbinder then clears uiTitle and both
        // click listeners, and it throws if called twice.
        headView.unbind();
        unbinder.unbind();
    }
}
