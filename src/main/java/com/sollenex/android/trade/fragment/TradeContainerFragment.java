package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseFragment;

/**
 * The trading tab: a bar that switches between broker trading (TradeFragment) and simulated
 * trading (SimulateFragment), and the setting button (R.id.more_action) that the shown child
 * fills in. Children are found by tag and shown or hidden, not replaced.
 */
public class TradeContainerFragment extends BaseFragment implements BaseFragment.RefreshListener {

    private static final String TAG_TRADE = "trade";
    private static final String TAG_SIMULATE = "simulate";
    /**
     * TradeFragment.ARG_SDK_TRADE_ACCOUNT. The children are made by name, so this tab does not
     * depend on their classes.
     */
    private static final String ARG_SDK_TRADE_ACCOUNT = "arg_tid_sdk_broker_to_show";
    private static final String TRADE_FRAGMENT = "com.sollenex.android.trade.fragment.TradeFragment";
    private static final String SIMULATE_FRAGMENT = "com.sollenex.android.trade.fragment.SimulateFragment";

    /**
     * Broker trading is shown first.
     */
    private String currentTag = TAG_TRADE;

    public TradeContainerFragment() {
        // MainActivity puts the SDK broker account into these arguments.
        setArguments(new Bundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The broker and simulate account lists are asked for when the tab is first made; the
        // children hear the answers through their own subscriptions.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getContext());
        broadcasts.sendBroadcast(new Intent("com.sollenex.android.action.updateBrokerList"));
        broadcasts.sendBroadcast(new Intent("com.sollenex.android.action.updateSimulateAccountList"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_container_fragment, container, false);
        view.findViewById(R.id.trade_tab_broker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChild(TAG_TRADE);
            }
        });
        view.findViewById(R.id.trade_tab_simulate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChild(TAG_SIMULATE);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            currentTag = savedInstanceState.getString("current_tag", TAG_TRADE);
        }
        showChild(currentTag);
    }

    @Override
    public void onResume() {
        // Runs before the children's onResume, so TradeFragment finds the account in its own
        // arguments.
        super.onResume();
        Parcelable account = getArguments().getParcelable(ARG_SDK_TRADE_ACCOUNT);
        if (account != null) {
            Fragment trade = getChildFragmentManager().findFragmentByTag(TAG_TRADE);
            if (trade != null) {
                getArguments().remove(ARG_SDK_TRADE_ACCOUNT);
            }
            if (trade != null && trade.getArguments() != null) {
                trade.getArguments().putParcelable(ARG_SDK_TRADE_ACCOUNT, account);
            }
            showChild(TAG_TRADE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("current_tag", currentTag);
    }

    private void showChild(String tag) {
        if (getView() == null) {
            return;
        }
        currentTag = tag;
        getView().findViewById(R.id.trade_tab_broker).setSelected(TAG_TRADE.equals(tag));
        getView().findViewById(R.id.trade_tab_simulate).setSelected(TAG_SIMULATE.equals(tag));
        // Each child shows the setting button again when it becomes visible; one already shown keeps it.
        Fragment shown = getChildFragmentManager().findFragmentByTag(tag);
        if (shown == null || shown.isHidden()) {
            getView().findViewById(R.id.more_action).setVisibility(View.GONE);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment trade = getChildFragmentManager().findFragmentByTag(TAG_TRADE);
        Fragment simulate = getChildFragmentManager().findFragmentByTag(TAG_SIMULATE);
        if (TAG_TRADE.equals(tag)) {
            if (simulate != null) {
                transaction.hide(simulate);
            }
            if (trade == null) {
                // The bundle is given here so the account can be handed on later.
                Bundle args = new Bundle();
                Parcelable account = getArguments().getParcelable(ARG_SDK_TRADE_ACCOUNT);
                if (account != null) {
                    getArguments().remove(ARG_SDK_TRADE_ACCOUNT);
                    args.putParcelable(ARG_SDK_TRADE_ACCOUNT, account);
                }
                transaction.add(R.id.trade_container_content,
                        Fragment.instantiate(getContext(), TRADE_FRAGMENT, args), TAG_TRADE);
            } else {
                transaction.show(trade);
            }
        } else {
            if (trade != null) {
                transaction.hide(trade);
            }
            if (simulate == null) {
                transaction.add(R.id.trade_container_content,
                        Fragment.instantiate(getContext(), SIMULATE_FRAGMENT), TAG_SIMULATE);
            } else {
                transaction.show(simulate);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void refreshData() {
        Fragment child = getChildFragmentManager().findFragmentByTag(currentTag);
        if (child instanceof BaseFragment.RefreshListener) {
            ((BaseFragment.RefreshListener) child).refreshData();
        }
    }
}
