/*
 * Shows the simulated-trading settings screen and sets its title on creation. Its account
 * management row opens SimulateAccountManagerFragment inside a generic single-fragment activity.
 */
package com.sollenex.android.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.trade.fragment.SimulateAccountManagerFragment;

/**
 * Settings of simulated trading, opened from the setting button of the trade tab.
 */
public class SimulateSettingFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so the title is in place before the view is built.
        setTitle(R.string.trade_simulate_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_simulate_setting, container, false);
        view.findViewById(R.id.setting_simulate_account_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager fragment is given by class and runs in an activity of its own on top
                // of this one.
                startActivity(SingleFragmentActivity.createIntent(getContext(), SimulateAccountManagerFragment.class));
            }
        });
        return view;
    }
}
