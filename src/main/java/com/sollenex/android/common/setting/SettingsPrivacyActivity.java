/*
 * Shows one switch for rejecting messages from strangers. The switch starts from the default
 * shared preferences, and each user toggle is sent to the server through the HTTP service's
 * settings update. The preference is written only after the server accepts the change. On failure
 * the switch is reset from the preference, and the restoringSwitch flag keeps that reset from
 * sending another update.
 */
package com.sollenex.android.common.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.foundation.http.SNBFClientException;

public class SettingsPrivacyActivity extends BaseActivity{
    protected SharedPreferences preferences;
    /**
     * Set to true only while onErrorResponse puts the switch back, so the listener ignores that
     * programmatic change instead of sending a new request.
     */
    private boolean restoringSwitch;

    @BindView(R.id.chk_receiving_info)
    SwitchButton receivingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_setting);
        setContentView(R.layout.common_setting_privacy);
        ButterKnife.bind(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With nothing stored the switch starts off, and onErrorResponse uses the same false
        // default.
        Boolean open = preferences.getBoolean(getString(R.string.key_reject_stranger_msg), false);

        receivingInfo.setChecked(open);
        receivingInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (restoringSwitch) {
                    return;
                }
                // The preference key is also sent as the server key, and the new state is encoded
                // as "1" or "0".
                saveRejectStrangerSetting(new String[]{getString(R.string.key_reject_stranger_msg)}, new String[]{isChecked ? "1" : "0"}, getString(R.string.key_reject_stranger_msg));
            }
        });
    }

    /**
     * keys and values are parallel arrays sent as they are; key only chooses which preference the
     * success callback updates, and only the reject-stranger key is handled there.
     */
    private void saveRejectStrangerSetting(final String[] keys, final String[] values, final String key){
        getHttpService().updateSettings(keys , values, new HostBoundRequest<RequestResult>(this) {

            @Override
            public void onResponse(RequestResult result) {
                // The sent value is cached and pushed back onto the switch. On error a toast is
                // shown and the switch returns to the stored preference, which keeps its old value.
                if(key.equals(getString(R.string.key_reject_stranger_msg))){
                    boolean open = "1".equals(values[0]);
                    preferences.edit().putBoolean(key, open).apply();
                    receivingInfo.setChecked(open);
                }

            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // The flag is raised before setChecked and lowered right after, so the listener
                // returns early for exactly this call.
                ToastUtil.showError(error);
                restoringSwitch = true;
                receivingInfo.setChecked(preferences.getBoolean(key, false));
                restoringSwitch = false;
            }
        });
    }
    /**
     * Night mode gets the night theme; otherwise the base activity's theme applies.
     */
    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
