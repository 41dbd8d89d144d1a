/*
 * Shows a form for one broker account, taken from the fragment's arguments, and signs it in with
 * the account number and password the user types. Both inputs must be non-empty; otherwise a toast
 * appears and nothing is sent. After a successful sign-in it asks
 * TradeAccountManager.refreshAccount for the broker's accounts, then sets RESULT_OK and finishes
 * its activity.
 */
package com.sollenex.android.trade.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.trade.BrokerAuthHelper;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.TradeAccount;

/**
 * Binds a broker account with its account number and trade password: the broker's sign-in checks
 * them, the broker's accounts are asked for again and the page closes; a refusal is shown.
 */
public class BindBrokerFragment extends BaseFragment {

    private static final String ARG_BROKER = "arg_broker";
    private static final String ARG_REQUEST_CODE = "arg_request_code";

    /**
     * The account travels as a Parcelable argument, so a fragment recreated by the system reads it
     * back from getArguments.
     */
    public static BindBrokerFragment newInstance(TradeAccount account, int requestCode) {
        BindBrokerFragment fragment = new BindBrokerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_BROKER, account);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_bind_broker, container, false);
        final TradeAccount account = getArguments().getParcelable(ARG_BROKER);
        // The broker name is shown only when both the account and its broker are present.
        // Otherwise the label keeps its layout text.
        if (account != null && account.getTradeBroker() != null) {
            ((TextView) view.findViewById(R.id.broker_name)).setText(account.getTradeBroker().getTraderName());
        }
        final EditText accountInput = (EditText) view.findViewById(R.id.bind_broker_account);
        final EditText passwordInput = (EditText) view.findViewById(R.id.bind_broker_password);
        view.findViewById(R.id.bind_broker_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is on the raw text, so a single space passes as non-empty.
                if (TextUtils.isEmpty(accountInput.getText()) || TextUtils.isEmpty(passwordInput.getText())) {
                    ToastUtil.show(R.string.trade_bind_broker_input_empty);
                    return;
                }
                // The typed number overwrites the aid on the account object from the arguments
                // before sign-in. The refresh that follows sends this account's tid.
                account.setAid(accountInput.getText().toString());
                BrokerAuthHelper.signIn(account, passwordInput.getText().toString(), new BrokerAuthHelper.BrokerAuthListener() {
                    @Override
                    public void onSuccess() {
                        // Refresh, result and finish run in that order, so the refresh broadcast
                        // goes out with the activity as context before the activity closes.
                        TradeAccountManager.refreshAccount(account.getTid(), account.getAid(), getActivity());
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        });
        return view;
    }
}
