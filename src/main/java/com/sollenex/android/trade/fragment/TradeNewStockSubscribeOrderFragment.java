/*
 * Lets the user subscribe to one new issue, a stock or a bond, for a given trade account at its
 * fixed issue price. onCreate reads the account and the subscribable stock from the arguments and
 * derives the maximum amount. onViewCreated fills the labels and wires the amount editor, the
 * plus, minus, all and confirm buttons. Confirm sends a limit buy order using a write token from
 * the account's session. Success or an API rejection both open a result screen with the outcome
 * recorded on the stock, while an expired token triggers broker re-authorization and then retries
 * confirm.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.BrokerAuthHelper;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.OrderSheet;
import com.sollenex.android.trade.model.SubscribableStock;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;
import java.util.List;

public class TradeNewStockSubscribeOrderFragment extends BaseFragment {
    public static final String ARG_TRADE_ACCOUNT = "extra_trade_account";
    public static final String ARG_SUBSCRIBABLE_STOCK = "arg_subscribable_stock";
    public static final String ARG_MARKET_LIMIT = "arg_market_limit";
    @BindView(R.id.stock_name)
    TextView stockNameText;
    @BindView(R.id.subscribe_code)
    TextView subscribeCodeTextView;
    @BindView(R.id.subscribe_price)
    TextView subscribePriceTextView;
    @BindView(R.id.subscribe_amount)
    EditText subscribeAmountEditText;
    @BindView(R.id.minus_action)
    View minusButton;
    @BindView(R.id.plus_action)
    View plusButton;
    @BindView(R.id.minus_action_unit)
    TextView minusUnitTextView;
    @BindView(R.id.plus_action_unit)
    TextView plusUnitTextView;
    @BindView(R.id.all_action)
    View allActionView;
    @BindView(R.id.confirm)
    View confirmButton;
    @BindView(R.id.tips)
    TextView tipsTextView;

    private TradeAccount tradeAccount;
    private SubscribableStock subscribableStock;

    private Unbinder unbinder;

    /**
     * Upper bound used by the all button and the hint; onCreate overwrites the 1000 default from
     * the stock's online subscription limit whenever the stock is present.
     */
    private int maxAmount = 1000;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.trade_subscribe_title);

        tradeAccount = getArguments().getParcelable(ARG_TRADE_ACCOUNT);

        subscribableStock = getArguments().getParcelable(ARG_SUBSCRIBABLE_STOCK);
        // Without a stock nothing can be shown, so the host activity is finished; the view may
        // still be created after this return, which is why onViewCreated checks the same field and
        // stops early.
        if (subscribableStock == null) {
            getActivity().finish();
            return;
        }

        // A missing online limit counts as 0. For type 1 the market limit argument also caps the
        // amount: a market limit of 5000 and an online limit of 3000 give 3000. An absent market
        // limit argument reads as 0 and so yields 0.
        int onlSubMaxqty = (int) (subscribableStock.getOnlSubMaxqty() == null ? 0 : subscribableStock.getOnlSubMaxqty());
        if (subscribableStock.getType() == 1) {
            int marketLimit = getArguments().getInt(ARG_MARKET_LIMIT);
            maxAmount = Math.min(marketLimit, onlSubMaxqty);
        } else {
            maxAmount = onlSubMaxqty;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_new_stock_subscribe_order, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (subscribableStock == null) {
            return;
        }

        stockNameText.setText(String.format("%s(%s)", subscribableStock.getName(), subscribableStock.getCode()));
        subscribeCodeTextView.setText(subscribableStock.getOnlSubcode());
        // The lot size shown beside plus and minus is the step those buttons apply; the int cast
        // drops any fractional part.
        plusUnitTextView.setText(String.valueOf((int) subscribableStock.getLotSize()));
        minusUnitTextView.setText(String.valueOf((int) subscribableStock.getLotSize()));

        String priceText = String.format("%s元", TradeAccountManager.formatPrice(subscribableStock.getIssPrice()));
        subscribePriceTextView.setText(priceText);

        boolean isStock = subscribableStock.getType() == 1;
        // Unit suffix for the hint: 股 for type 1, 张 for every other type, matching the stock or
        // bond cannot-cancel tip set below.
        String mark = isStock ? "股" : "张";
        String hintText = getString(R.string.trade_subscribe_max_amount,
                TradeAccountManager.formatAmount((double) maxAmount))
                + mark;
        subscribeAmountEditText.setHint(hintText);

        tipsTextView.setText(isStock ? R.string.trade_subscribe_tip_stock_cannot_cancel : R.string.trade_subscribe_tip_bond_cannot_cancel);

        // Every setText from the buttons below also passes through this watcher, so confirm's
        // enabled state follows button changes as well as typing.
        subscribeAmountEditText.addTextChangedListener(amountTextWatcher);

        plusButton.setOnClickListener(onClickListener);
        minusButton.setOnClickListener(onClickListener);
        allActionView.setOnClickListener(onClickListener);

        confirmButton.setOnClickListener(onClickListener);
    }

    /**
     * One listener dispatches on the clicked view. Plus adds one lot, so 1200 with lot size 500
     * becomes 1700. Minus subtracts one lot and clamps at 0, so 300 becomes 0 rather than -200.
     * All fills in maxAmount. None of them rounds the amount to a multiple of the lot.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == allActionView) {
                subscribeAmountEditText.setText(String.valueOf(maxAmount));
            } else if (v == plusButton) {
                int amount = getSubscribeAmount() + (int) subscribableStock.getLotSize();
                subscribeAmountEditText.setText(String.valueOf(amount));
            } else if (v == minusButton) {
                int amount = getSubscribeAmount() - (int) subscribableStock.getLotSize();
                if (amount < 0) {
                    amount = 0;
                }
                subscribeAmountEditText.setText(String.valueOf(amount));
            } else if (v == confirmButton) {
                confirm();
            }
        }
    };

    private TextWatcher amountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Confirm is enabled for any text that parses to a non-zero int, and disabled for
            // empty or unparsable text, which reads as 0.
            int subscribeAmount = getSubscribeAmount();
            confirmButton.setEnabled(subscribeAmount != 0);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Empty text, non-digits or a value beyond int range throw NumberFormatException, which is
     * swallowed so the method returns 0.
     */
    private int getSubscribeAmount() {
        String amountStr = subscribeAmountEditText.getText().toString();
        int subscribeAmount = 0;
        try {
            subscribeAmount = Integer.parseInt(amountStr);
        } catch (NumberFormatException ignore) {
        }
        return subscribeAmount;
    }

    private void confirm() {
        // Callback bound to this fragment. On success the stock is marked succeeded and its
        // failure message cleared before the result screen opens, since that screen gets the
        // outcome from the stock itself.
        HostBoundRequest<List<OrderSheet>> request = new HostBoundRequest<List<OrderSheet>>(this) {
            @Override
            public void onSuccess(List<OrderSheet> result) {
                subscribableStock.setDelegateFailedMessage("");
                subscribableStock.setDelegateSucceed(true);
                gotoResultView();
            }

            @Override
            public void onFailure(SNBFClientException error) {
                handleOrderPlaceError(error);
            }
        };
        // The write token comes from the session for the account's aid. The order is a BUY of type
        // LMT for the subscription code, priced at the issue price (0 when absent). Its size is
        // the editor amount, read again at send time.
        String token = UserSession.getInstance().getSession(tradeAccount.getAid()).getWriteToken();
        ApiSession.getOrCreateInstance().getHttpClient().placeOrder(tradeAccount.getTid(), tradeAccount.getAid(),
                "BUY", subscribableStock.getOnlSubcode(), "LMT",
                subscribableStock.getIssPrice() == null ? 0 : subscribableStock.getIssPrice(),
                getSubscribeAmount(), token, subscribableStock.getExchange(), request);
    }

    /**
     * An API error with a token-expired code and attached data re-authorizes and retries. Any
     * other API error records its message as a failure and still opens the result screen. A
     * non-API error only shows a toast and leaves the form open for another try.
     */
    private void handleOrderPlaceError(Throwable error) {
        if (error instanceof SNBFApiError) {
            SNBFApiError e = (SNBFApiError) error;
            if (BrokerAuthHelper.isTokenExpired(e.getErrorCode()) && e.getData() != null) {
                refreshToken(e.getErrorCode());
            } else {
                subscribableStock.setDelegateFailedMessage(e.getMessage());
                subscribableStock.setDelegateSucceed(false);
                gotoResultView();
            }
        } else {
            ToastUtil.showError(error);
        }
    }

    /**
     * Wraps the single stock in a list under arg_subscribable_stocks and opens
     * NewStockSubscribeOrderResultFragment in a SingleFragmentActivity; this screen is not
     * finished here.
     */
    private void gotoResultView() {
        Bundle arguments = new Bundle();
        ArrayList<SubscribableStock> stocks = new ArrayList<>();
        stocks.add(subscribableStock);
        arguments.putParcelableArrayList("arg_subscribable_stocks", stocks);
        startActivity(SingleFragmentActivity.createIntent(getContext(), NewStockSubscribeOrderResultFragment.class, arguments));
    }

    /**
     * Runs the broker authorization flow for the failing error code. Only a successful
     * authorization calls confirm again, which re-reads the token and the amount. Cancelling, or
     * picking another account in the flow, does nothing here, so the form stays open.
     */
    private void refreshToken(String errorCode) {
        BrokerAuthHelper.authorize(errorCode, tradeAccount, (BaseActivity) getActivity(), new BrokerAuthHelper.BrokerAuthListener() {
            @Override
            public void onAuthorized() {
                confirm();
            }

            @Override
            public void onCancelled() {

            }
        }, new TradeAccountSelector.AccountSelectListener() {
            @Override
            public void onAccountSelected(TradeAccount selectedAccount) {

            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; the bound fields are null after this and must
        // not be touched.
        unbinder.unbind();
    }
}
