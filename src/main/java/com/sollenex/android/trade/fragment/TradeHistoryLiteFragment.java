/*
 * Shows a compact order panel for one tradable stock: a broker account picker, an embedded trade
 * history list, and close and full-order buttons. createInstance puts the stock info into the
 * arguments bundle, and onViewCreated reads it back. onViewCreated then gets the account ids, the
 * account list and the default account from TradeAccountManager before wiring the views. The
 * picker's change listener keeps mCurrentTradeAccount, the child history fragment and the saved
 * selection in step. Closing is left to whatever CloseListener the host registers; without one,
 * both buttons still track their events but the panel stays open.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.OrderFullActivity;
import com.sollenex.android.trade.TraderConfig;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.BrokerInfoView;

import java.util.ArrayList;
import java.util.List;

public class TradeHistoryLiteFragment extends BaseFragment
{
    private static final String ARG_TRADE_STOCK_INFO = "arg_trade_stock_info";

    private BrokerInfoView mBrokerInfoView = null;
    private TradeHistoryFragment mTradeHistoryFragment = null;
    /**
     * Account the history list currently shows; null when the stock has no eligible account, which
     * is the case that shows the open-account view.
     */
    private TradeAccount mCurrentTradeAccount = null;
    private ImageView closeButton = null;
    private ImageView fullOrderButton = null;
    protected TradableStockInfo mTradableStockInfo = null;
    /**
     * Set by the host through setOnCloseListener; the close button, full-order button, back press
     * and a successful SDK account switch all check it for null before closing.
     */
    private CloseListener mOnCloseListener = null;

    /**
     * Stores the stock info in the arguments bundle under ARG_TRADE_STOCK_INFO; onViewCreated
     * requires these arguments to be present.
     */
    public static TradeHistoryLiteFragment createInstance(TradableStockInfo stockInfo){
        TradeHistoryLiteFragment fragment = new TradeHistoryLiteFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_TRADE_STOCK_INFO, stockInfo);
        fragment.setArguments(bundle);
        return  fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_trade_histroy_lite, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTradableStockInfo = getArguments().getParcelable(ARG_TRADE_STOCK_INFO);
        // The same id list feeds both the picker's list and the default choice, so the default is
        // picked from the accounts eligible for this stock.
        List<String> tradeAccountIdList = TradeAccountManager.getAccountIds(mTradableStockInfo);
        final ArrayList<TradeAccount> tradeAccountList = TradeAccountManager.getAccounts(tradeAccountIdList);
        TradeAccount selectTradeAccount = TradeAccountManager.getDefaultAccount(tradeAccountIdList);
        mCurrentTradeAccount = selectTradeAccount;


        closeButton = (ImageView) findViewById(R.id.order_lite_left_button);
        fullOrderButton = (ImageView) findViewById(R.id.order_lite_right_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnCloseListener != null){
                    mOnCloseListener.close();
                }
                EventTracker.track(new TrackEvent(1505, 8));
            }
        });
        fullOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the symbol is copied into a fresh StockQuote; the full order screen also
                // receives the original stock info and opens on the BUY side.
                String stockSymbol = mTradableStockInfo.getStock().getSymbol();
                StockQuote stockQuote = new StockQuote();
                stockQuote.setSymbol(stockSymbol);
                Intent intent = OrderFullActivity.createIntent(getContext(), stockQuote, mTradableStockInfo, "BUY", null, null, 0);
                startActivity(intent);
                EventTracker.track(new TrackEvent(1505, 10));
                if(mOnCloseListener != null){
                    mOnCloseListener.close();
                }
            }
        });

        //account view
        mBrokerInfoView = (BrokerInfoView) findViewById(R.id.order_broker_info_layout);
        mBrokerInfoView.setOnAccountChangedListener(mAccountChangedListener);
        mBrokerInfoView.setAccounts(selectTradeAccount, tradeAccountList);

        //交易历史
        mTradeHistoryFragment = new TradeHistoryFragment.Builder(mCurrentTradeAccount, false, true).setDefaultTab
                ("tab_trust_deed").build();
        mTradeHistoryFragment.setTradeHistoryListListener(mTradeHistoryListListener);

        // The history fragment is added as a child into trade_history_fragment, built for the
        // default account with the tab_trust_deed tab open; later account switches call
        // changeTradeAccount on it instead of replacing it.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.trade_history_fragment, mTradeHistoryFragment);
        ft.commit();

        if(mCurrentTradeAccount == null){//如果没有交易账户显示开户页面
            final View openAccount = findViewById(R.id.open_account);
            openAccount.setVisibility(View.VISIBLE);
            // Missing stock info, or a stock that PriceFormatter classes as neither bond nor fund,
            // falls to the address built by TraderConfig with the order-lite source parameters.
            openAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //债券或基金类型使用单独的开户地址
                    if (null != mTradableStockInfo && null != mTradableStockInfo.getStock() && (PriceFormatter.isBondType(mTradableStockInfo.getStock().getType())
                            || PriceFormatter.isFundType(mTradableStockInfo.getStock().getType()))) {
                        UrlOpener.open("https://www.securities.example/?snb_from=xqorder", getActivity());
                    } else {
                        UrlOpener.open((TraderConfig.buildOpenAccountUrl("snb_from=orderlite&group=trade")), getActivity());
                    }
                }
            });
        }
    }

    /**
     * A successful SDK account hand-off closes the panel through the close button's click path,
     * which also records its tracking event. It then returns before the history fragment or saved
     * selection change. Any other pick, including null, becomes the current account and is pushed
     * to the history fragment.
     */
    private BrokerInfoView.AccountChangedListener mAccountChangedListener = new BrokerInfoView.AccountChangedListener(){
        @Override
        public void onAccountChanged(TradeAccount newAccount) {
            if(newAccount != null && newAccount.isSDKAccount()){
                boolean success = TradeAccountManager.handleSdkAccount(getActivity(), newAccount);
                if(success){
                    //触发关闭按钮
                    TradeHistoryLiteFragment.this.closeButton.performClick();
                    return;
                }
            }
            mCurrentTradeAccount = newAccount;
            mTradeHistoryFragment.changeTradeAccount(mCurrentTradeAccount);
            if(getContext() != null && newAccount != null){
                // The choice is saved per user id and account tid only while attached and for a
                // non-null account, so a null pick updates the list but not the saved selection.
                TradeAccountManager.saveSelectedAccount(UserSession.getInstance().getUserId(), newAccount.getTid(), getContext());
            }
        }
    };

    /**
     * Both callbacks are empty, so selecting a row or finishing a refresh in the embedded list has
     * no effect on this panel.
     */
    private TradeHistoryFragment.TradeHistoryListListener mTradeHistoryListListener = new TradeHistoryFragment.TradeHistoryListListener(){

        @Override
        public void onStockSelected(String stockSymbol, String stockName) {

        }

        @Override
        public void onRefreshFinished() {
            //do nothing
        }
    };

    /**
     * Back is consumed only when a close listener is registered, handing the close to the host;
     * otherwise the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        if(mOnCloseListener != null){
            mOnCloseListener.close();
            return true;
        }else{
            return super.onBackPressed();
        }
    }

    public void setOnCloseListener(CloseListener onCloseListener){
        this.mOnCloseListener = onCloseListener;
    }

    /**
     * Implemented by the host, which decides how the panel is dismissed.
     */
    public interface CloseListener{
        void close();
    }
}
