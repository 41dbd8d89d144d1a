/*
 * Shows one switch for trade message push notifications, sends each change to the server and
 * mirrors it in a local preference. The preference stores the opposite of the switch: the switch
 * is checked when the stored value is false. The stored value defaults to true, so with nothing
 * saved the switch starts unchecked. A toggle sends the setting, and the preference is written
 * back only after the server reports success.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.foundation.http.SNBFClientException;

public class TradeNotificationSettingFragment extends BaseFragment {
    private String preferenceKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting);

        // Same key that onViewCreated reads; kept here for the success callback, which runs later.
        preferenceKey = getString(R.string.key_push_trade_message);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_notification_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SwitchButton notifySwitchButton = (SwitchButton) view.findViewById(R.id.notify_open);
        boolean notifyOpen = !PreferenceHelper.getBoolean(getString(R.string.key_push_trade_message), true, this.getContext());
        // Set before the listener is attached, so showing the saved state sends no request.
        notifySwitchButton.setChecked(notifyOpen);
        notifySwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeSetting(isChecked);
            }
        });
    }

    private void changeSetting(final boolean isOpen) {
        showProgressDialog();
        String key = getString(R.string.server_key_trade_message);
        // Checked sends 0 and unchecked sends 1: turning the switch on sends 0 and, on success,
        // stores false, which the next visit reads back as checked.
        getSnowBallClient().updateSettings(new String[]{key}, new String[]{isOpen ? "0" : "1"}, new HostBoundRequest<RequestResult>(this) {
            @Override
            public void onSuccess(RequestResult result) {
                dismissProgressDialog();
                // A reply that is not a success leaves the preference unchanged and shows nothing,
                // while a failed call shows a toast. Neither moves the switch back, so the saved
                // state is shown again only when the screen is reopened.
                if (result.isSuccess()) {
                    PreferenceHelper.putBoolean(preferenceKey, !isOpen, getContext());
                }
            }

            @Override
            public void onFailure(SNBFClientException error) {
                dismissProgressDialog();
                ToastUtil.showError(error);
            }
        });
    }
}
