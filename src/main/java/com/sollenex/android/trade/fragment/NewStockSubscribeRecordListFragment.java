/*
 * Lists the new-stock subscription records of one trade account in a pull-to-refresh list driven
 * by a ListController and the requester callback. The account comes in through the newInstance
 * arguments and can later be swapped by updateChildFragmentAccount. Each request reads the account
 * at the time it is sent, so a swap followed by a reload fetches the new account's records. Failed
 * loads go through auth-error handling, which can re-authenticate and then refresh. A local
 * broadcast of a successful bank transfer also triggers a refresh.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.trade.BrokerAuthHelper;
import com.sollenex.android.trade.adapter.SubscribeRecordListAdapter;
import com.sollenex.android.trade.model.SubscribeRecord;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;

public class NewStockSubscribeRecordListFragment extends BaseFragment{

    private static final String ARG_TRADE_ACCOUNT = "arg_trade_account";
    private ListController<SubscribeRecord> mSBListView = null;
    private SubscribeRecordListAdapter listAdapter = null;
    private TradeAccount tradeAccount;

    /**
     * Packs the account under the same argument key that onCreate reads back.
     */
    public static NewStockSubscribeRecordListFragment newInstance(TradeAccount account){
        NewStockSubscribeRecordListFragment fragment = new NewStockSubscribeRecordListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TRADE_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity)getActivity()).resetActionBar();
        Bundle args = getArguments();
        tradeAccount = args.getParcelable(ARG_TRADE_ACCOUNT);
        // Reload the records after a successful bank transfer
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.TRADE_BANK_TRANSFER_SUCCESS")).subscribe(new rx.functions.Action1() {
            // The raw Action1 receives an Object, so the broadcast payload is cast to Intent here.
            @Override
            public void call(Object o) {
                onTransferSuccess((Intent)o);
            }
            public void onTransferSuccess(Intent intent){
                // The broadcast can arrive before onViewCreated has built the controller, and the
                // null check skips the refresh in that window.
                if(mSBListView != null)
                    mSBListView.refresh();
            }
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.simple_snowball_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureUi();
        // The first load starts here rather than in onCreate, because the list view only exists
        // once the view has been inflated and ensureUi has run.
        mSBListView.refresh();
    }

    /**
     * Reloads only while the fragment is attached and its list has been built, and otherwise does
     * nothing. The no-argument form passes true for resetLoadStatus.
     */
    public void refreshData(boolean resetLoadStatus) {
        if (isAdded() && mSBListView != null) {
            mSBListView.reload(resetLoadStatus);
        }
    }

    public void refreshData() {
        refreshData(true);
    }

    private void ensureUi() {

        listAdapter = new SubscribeRecordListAdapter(getContext());
        SNBPullToRefreshListView view = (SNBPullToRefreshListView)findViewById(R.id.sw_list);
        // requester is a field initializer, so it already exists when the controller is built
        // here.
        mSBListView = new ListController<>(view, requester);
        mSBListView.setAdapter(listAdapter);

        // Load-more is off because both callbacks fetch the same full record list and pass no
        // paging parameter.
        mSBListView.setLoadMoreEnabled(false);

        mSBListView.setEmptyText(getString(R.string.trade_subscribe_record_empty_tips));

        listAdapter.setOnActionListener(new SubscribeRecordListAdapter.OnActionListener() {
            @Override
            public void onAction() {
                // Opens the bank transfer page for the current account. For example, tid "T1" and
                // aid "A1" give the path "/broker/transfer?tid=T1&aid=A1", which UrlBuilder then
                // turns into a full URL.
                UrlOpener.open(UrlBuilder.buildUrl(String.format("/broker/transfer?tid=%s&aid=%s", tradeAccount.getTid(), tradeAccount.getAid())), getContext());
            }
        });

    }

    /**
     * Replaces the account and reloads with the load status reset, so the next request queries the
     * new account.
     */
    public void updateChildFragmentAccount(TradeAccount tradeAccount){
        this.tradeAccount = tradeAccount;
        refreshData();
    }

    private ListController.ListCallback<SubscribeRecord> requester = new ListController.ListCallback<SubscribeRecord>() {

        @Override
        public void onRequestDataComplete(ArrayList<SubscribeRecord> datas, Throwable error, boolean isCache) {
            // A null result means the request failed. The error is reported or starts
            // re-authentication, and the list is then treated as empty.
            if(datas == null){
                handleOrderPlaceError(error);
                datas = new ArrayList<>();
            }
            // onDataLoaded is signalled only for fresh network data with at least one record, so
            // cached or empty results skip it.
            if(!isCache && datas.size() > 0){
                mSBListView.onDataLoaded();
            }
        }

        @Override
        public HttpRequest<ArrayList<SubscribeRecord>> onPullToRefresh(HttpCallback<ArrayList<SubscribeRecord>> callback) {
            return requestRecords(callback);
        }

        @Override
        public HttpRequest<ArrayList<SubscribeRecord>> onLoadMore(HttpCallback<ArrayList<SubscribeRecord>> callback) {
            return requestRecords(callback);
        }

        private HttpRequest<ArrayList<SubscribeRecord>> requestRecords(HttpCallback<ArrayList<SubscribeRecord>> callback){
            return ApiSession.getHttpClient().getSubscribeRecords(tradeAccount.getAid(), tradeAccount.getTid(), callback);
        }
    };

    private void handleOrderPlaceError(Throwable error) {
        // Re-authentication starts only for an API error whose code BrokerAuthHelper counts as an
        // auth error and which carries data. Every other case, including errors that are not API
        // errors, just shows an error toast.
        if(error instanceof SNBFApiError){
            SNBFApiError snbfApiError = (SNBFApiError) error;
            if(BrokerAuthHelper.isAuthError(snbfApiError.getErrorCode())){
                if(snbfApiError.getData() != null){
                    refreshToken(snbfApiError.getErrorCode());
                }else {
                    ToastUtil.showError(error);
                }
            }else {
                ToastUtil.showError(error);
            }
        }else {
            ToastUtil.showError(error);
        }
    }

    private void refreshToken(String errorcode) {
        // Starts a broker auth task for the error code and the current account. On success the
        // list refreshes so the failed request is retried, while auth failure and account
        // selection take no action.
        BrokerAuthHelper.createAuthTask(errorcode, tradeAccount, (BaseActivity)getActivity(), new BrokerAuthHelper.BrokerAuthListener() {
            @Override
            public void onAuthSuccess() {
                if(mSBListView != null)
                    mSBListView.refresh();
            }

            @Override
            public void onAuthFailure() {

            }
        }, new AccountSelector.AccountSelectListener() {
            @Override
            public void onAccountSelected(TradeAccount account) {

            }
        }).start();
    }
}
