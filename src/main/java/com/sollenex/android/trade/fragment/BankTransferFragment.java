/*
 * Shows one bank transfer form, either into or out of the trade account, chosen by the direction
 * argument, and builds its rows from the BankInfo it receives. The presenter makes the network
 * calls and reports back through the view methods, which show the balances, remember the fetchable
 * amount and report the result of a submit. A text watcher enables the submit button only when the
 * amount and each visible password field are filled. After a successful transfer the form clears,
 * asks the container to show the records tab, requests the balance again and sends a local
 * broadcast.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.MVPBaseFragment;
import com.sollenex.android.base.util.NumberUtils2;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.trade.contract.BankTransferContract.BankTransferPresenter;
import com.sollenex.android.trade.contract.BankTransferContract.BankTransferView;
import com.sollenex.android.trade.model.BankInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.presenter.BankTransferPresenterImpl;

public class BankTransferFragment extends MVPBaseFragment<BankTransferPresenter> implements BankTransferView {

    /**
     * The submit click sends this direction as the string "1" or "2", matching these values.
     */
    public static final int TRANSFER_DIRECTION_IN = 1;

    public static final int TRANSFER_DIRECTION_OUT = 2;

    private static final String ARG_ACTION = "arg_action";

    private static final String ARG_TRADE_ACCOUNT = "arg_trade_account";

    private static final String ARG_BANK_INFO = "arg_bank_info";

    @BindView(R.id.amount)
    EditText amountEt;

    @BindView(R.id.bank_name)
    TextView bankNameIv;

    @BindView(R.id.password_group_view)
    View passwordGroupView;

    @BindView(R.id.bank_password_row)
    View bankPasswordRow;

    @BindView(R.id.password_divider)
    View passwordDivider;

    @BindView(R.id.fund_password_row)
    View fundPasswordRow;

    @BindView(R.id.bank_password)
    EditText bankPasswordEt;

    @BindView(R.id.fund_password)
    EditText fundPasswordEt;

    @BindView(R.id.transfer_action)
    TextView transferActionTv;

    @BindView(R.id.customer_service)
    TextView customerServiceTv;

    @BindView(R.id.bank_available_balance)
    TextView bankAvailableBalanceTv;

    @BindView(R.id.transfer_out_all)
    View transferOutAll;

    @BindView(R.id.fetch_balance_row_divider)
    View fetchBalanceRowDivider;

    @BindView(R.id.fetch_balance_row)
    View fetchBalanceRow;

    @BindView(R.id.fetch_balance_value)
    TextView fetchBalanceValueTv;

    @BindView(R.id.fetch_balance_faq)
    ImageView fetchBalanceFaq;

    @BindView(R.id.xjb_available)
    TextView xjbAvailableTv;

    /**
     * In onViewCreated any value other than TRANSFER_DIRECTION_IN builds the transfer-out form,
     * while queryAvailableBalance acts only on an exact IN or OUT.
     */
    private int mAction;

    private TradeAccount mTradeAccount = null;

    private BankInfo mBankInfo = null;

    /**
     * Last fetchable amount reported through showFetchBalance; while it is null, the
     * transfer-out-all link does nothing.
     */
    private String mFetchBalance = null;

    /**
     * Stores all inputs as arguments so they survive recreation; bankInfo may be null when the
     * container's request failed or returned nothing.
     */
    public static BankTransferFragment newInstance(int action, TradeAccount tradeAccount, BankInfo bankInfo) {
        BankTransferFragment fragment = new BankTransferFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_ACTION, action);
        args.putParcelable(ARG_TRADE_ACCOUNT, tradeAccount);
        args.putParcelable(ARG_BANK_INFO, bankInfo);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAction = getArguments().getInt(ARG_ACTION);
        mTradeAccount = getArguments().getParcelable(ARG_TRADE_ACCOUNT);
        mBankInfo = getArguments().getParcelable(ARG_BANK_INFO);

        // A missing bank info becomes an empty BankInfo, so that the getter calls made while
        // building the form have an object to read.
        if (mBankInfo == null) {
            mBankInfo = new BankInfo();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_transfer, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bankNameIv.setText(mBankInfo.getBankName());

        transferActionTv.setOnClickListener(mTransferActionClickListener);
        customerServiceTv.setOnClickListener(mCustomServiceClickListener);

        // Transfer in uses the into-password requirement. Transfer out adds the fetch-balance row
        // and the fill-all link and uses the out-password requirement.
        if (mAction == TRANSFER_DIRECTION_IN) {
            transferActionTv.setText(R.string.bank_transfer_in);
            transferActionTv.setBackgroundResource(R.drawable.bg_gradient_blu_radius3_selector);

            ensurePasswordInputView(mBankInfo.getIntoPasswordNeed());
        } else {
            fetchBalanceRowDivider.setVisibility(View.VISIBLE);
            fetchBalanceRow.setVisibility(View.VISIBLE);

            transferActionTv.setText(R.string.bank_transfer_out);
            transferActionTv.setBackgroundResource(R.drawable.bg_gradient_org_radius3_selector);
            transferOutAll.setOnClickListener(mTransferOutAllClickListener);

            ensurePasswordInputView(mBankInfo.getOutPasswordNeed());

            // Only an account with this exact tid gets the explanation icon and the extra xjb
            // balance query.
            if ("PAMID".equals(mTradeAccount.getTid())) {
                fetchBalanceFaq.setVisibility(View.VISIBLE);
                fetchBalanceFaq.setOnClickListener(mFetchBalanceFaqClickListener);

                mPresenter.queryXjbBalance();
            }
        }

        // The row visibility is already set above, so the first check here starts the button
        // disabled, because the amount field is still empty.
        amountEt.addTextChangedListener(mCheckActionBtnEnableWatcher);
        fundPasswordEt.addTextChangedListener(mCheckActionBtnEnableWatcher);
        bankPasswordEt.addTextChangedListener(mCheckActionBtnEnableWatcher);
        transferActionTv.setEnabled(checkoutActionEnable());

        queryAvailableBalance();
    }

    /**
     * For transfer in with balance queries allowed, either the balance is fetched at once with no
     * password, or a tappable prompt asks for one. For transfer out, the fetchable amount is
     * queried. For transfer in without balance queries, nothing happens.
     */
    private void queryAvailableBalance() {
        if (mAction == TRANSFER_DIRECTION_IN && mBankInfo.isCanQueryBalance()) {
            if (mBankInfo.isNeedQueryPassword()) {
                bankAvailableBalanceTv.setText(R.string.bank_available_query);
                bankAvailableBalanceTv.setVisibility(View.VISIBLE);
                bankAvailableBalanceTv.setOnClickListener(mOnQueryBankAvailableClickListener);
            } else {
                mPresenter.queryBankBalance(mBankInfo.getBankNo(), null);
            }
        } else if (mAction == TRANSFER_DIRECTION_OUT) {
            mPresenter.queryFetchBalance();
        }
    }

    /**
     * Maps the password type to rows. "both" shows both rows, "bank" or "fund" shows one, and null
     * or empty hides the whole group. Any other non-empty value shows the group with neither row.
     */
    private void ensurePasswordInputView(String passwordType) {
        if (TextUtils.isEmpty(passwordType)) {
            passwordGroupView.setVisibility(View.GONE);
        } else {
            passwordGroupView.setVisibility(View.VISIBLE);

            if ("both".equals(passwordType)) {
                bankPasswordRow.setVisibility(View.VISIBLE);
                fundPasswordRow.setVisibility(View.VISIBLE);
            } else {
                bankPasswordRow.setVisibility(
                        "bank".equals(passwordType) ? View.VISIBLE : View.GONE
                );
                fundPasswordRow.setVisibility(
                        "fund".equals(passwordType) ? View.VISIBLE : View.GONE
                );
            }
        }
    }

    private View.OnClickListener mTransferActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty password fields are sent as null, so a hidden row adds no password to the
            // request.
            String action = mAction == TRANSFER_DIRECTION_IN ? "1" : "2";
            double amount = NumberUtils2.parseDouble(amountEt.getText().toString());
            String bankPassword = bankPasswordEt.getText().toString();
            String fundPassword = fundPasswordEt.getText().toString();

            mPresenter.submitBankTransfer(
                    action,
                    amount,
                    TextUtils.isEmpty(bankPassword) ? null : bankPassword,
                    TextUtils.isEmpty(fundPassword) ? null : fundPassword,
                    mBankInfo.getBankNo()
            );
        }
    };

    private TextWatcher mCheckActionBtnEnableWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int end, int count) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            transferActionTv.setEnabled(checkoutActionEnable());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private View.OnClickListener mTransferOutAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Copies the reported fetchable amount into the amount field as it was received; the
            // watcher then rechecks the button.
            if (mFetchBalance != null) {
                amountEt.setText(mFetchBalance);
            }
        }
    };

    private View.OnClickListener mCustomServiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ACTION_DIAL opens the dialer with the customer service number filled in, without
            // placing the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"));
            startActivity(intent);
        }
    };

    private View.OnClickListener mFetchBalanceFaqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CommonDialog.create(getContext())
                    .setTitle(getString(R.string.fetch_balance_explain_title))
                    .setContent(getString(R.string.fetch_balance_explain_content))
                    .setLeftButton(getString(R.string.fetch_balance_explain_action_know))
                    .setRightButton(getString(R.string.fetch_balance_explain_action_to_xjb))
                    .setClickListener(new CommonDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, int which) {
                            // Only a click reported as which == 2 opens the page; the other button
                            // has no action here.
                            if (which == 2) {
                                UrlOpener.open(
                                        "https://m.broker.example/omm/mobile/map.html?target=cash_xq",
                                        getContext()
                                );
                            }
                        }
                    })
                    .show();
        }
    };

    /**
     * Returns true only when the amount is non-empty and each visible password row has text. For
     * example, with both rows visible, an amount of "100", a bank password and an empty fund
     * password, it returns false.
     */
    private boolean checkoutActionEnable() {
        if (TextUtils.isEmpty(amountEt.getText().toString())) {
            return false;
        }

        if (bankPasswordRow.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(bankPasswordEt.getText().toString())) {
                return false;
            }
        }

        if (fundPasswordRow.getVisibility() == View.VISIBLE) {
            return !TextUtils.isEmpty(fundPasswordEt.getText().toString());
        }

        return true;
    }

    @Override
    public BankTransferPresenter createPresenter() {
        // The presenter is given the account read from the arguments in onCreate.
        return new BankTransferPresenterImpl(this, mTradeAccount);
    }

    /**
     * A submitted password is sent with the balance query. Switching input closes this dialog and
     * opens one with isBankPassword false; that second dialog switches again to false, so
     * switching never returns to the bank-password mode.
     */
    private void showBankAvailableQueryPasswordDialog(final boolean isBankPassword) {
        final TradePasswordDialog dialog = new TradePasswordDialog(
                (BaseActivity) getActivity(),
                isBankPassword,
                mBankInfo.getQueryPasswordType()
        );

        dialog.setListener(new TradePasswordDialog.PasswordDialogListener() {
            @Override
            public void onPasswordSubmit(String password) {
                mPresenter.queryBankBalance(mBankInfo.getBankNo(), password);
            }

            @Override
            public void onSwitchInput() {
                dialog.dismiss();

                showBankAvailableQueryPasswordDialog(false);
            }

            @Override
            public void onCancel() {

            }
        });

        dialog.show();
    }

    private View.OnClickListener mOnQueryBankAvailableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showBankAvailableQueryPasswordDialog(true);
        }
    };

    @Override
    public void showBankAvailableBalance(String value) {
        // An empty result leaves the query prompt in place so the user can try again. A value
        // replaces the prompt and removes its click listener, so tapping no longer opens the
        // password dialog.
        if (!TextUtils.isEmpty(value)) {
            bankAvailableBalanceTv.setVisibility(View.VISIBLE);
            bankAvailableBalanceTv.setOnClickListener(null);

            bankAvailableBalanceTv.setText(getString(R.string.bank_available_balance, value));
        }
    }

    @Override
    public void onBankTransferRequestComplete(boolean success) {
        // A failed submit changes nothing here, and a success has effect only when the parent is
        // the transfer container.
        if (success) {

            if (getParentFragment() instanceof BankTransferContainerFragment) {
                // Clearing the fields fires the watcher, which disables the submit button again.
                clearInputText();

                ((BankTransferContainerFragment) getParentFragment()).showTransferRecordsTab();
                queryAvailableBalance();

                // The local broadcast lets other parts of the app that listen for this action
                // react to the completed transfer.
                LocalBroadcastManager.getInstance(getContext())
                        .sendBroadcast(new Intent("com.sollenex.android.action.TRADE_BANK_TRANSFER_SUCCESS"));
            }
        }
    }

    @Override
    public void showFetchBalance(String fetchBalance) {
        // Kept as the string received, so that the transfer-out-all link can paste the same text
        // into the amount field.
        mFetchBalance = fetchBalance;

        fetchBalanceValueTv.setText(fetchBalance);
    }

    @Override
    public void showXJBAvailableBalance() {
        // Shows the xjb label; tapping it opens the same page as the explanation dialog's second
        // button.
        xjbAvailableTv.setVisibility(View.VISIBLE);
        xjbAvailableTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UrlOpener.open(
                        "https://m.broker.example/omm/mobile/map.html?target=cash_xq",
                        getContext()
                );
            }
        });
    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void dismissProgress() {
        dismissProgressDialog();
    }

    private void clearInputText() {
        amountEt.getText().clear();
        bankPasswordEt.getText().clear();
        fundPasswordEt.getText().clear();
    }
}
