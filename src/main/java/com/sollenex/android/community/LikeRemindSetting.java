/*
 * Lets the user turn like reminders on or off with one switch. The switch starts from the local
 * preference, true when unset, and each toggle calls setActionBarBackground, which sends "1" or
 * "0" to the server under the server key. The preference is written only when the server reports
 * success.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.foundation.http.SNBFClientException;

public class LikeRemindSetting extends BaseActivity {
    private static final String TAG = "LikeRemindSetting";
    private String likeReceiveKey;
    private SwitchButton remindSwitch;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle("点赞提醒设置");
        setContentView(R.layout.activity_like_remind);
        this.likeReceiveKey = getString(R.string.key_like_receive);
        this.remindSwitch = (SwitchButton) findViewById(R.id.sv_remind);
        // Default true: reminders show as on until a value has been stored.
        this.remindSwitch.setChecked(PreferenceHelper.getBoolean(this.likeReceiveKey, true, this));
        this.remindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LikeRemindSetting.this.setActionBarBackground(isChecked);
            }
        });
    }

    /**
     * Sends the new setting to the server and stores it locally once accepted.
     */
    private void setActionBarBackground(final boolean enabled) {
        ApiSession.getOrCreateInstance();
        // The server key and value go as parallel one-element arrays.
        ApiSession.getHttpClient().updateUserSettings(new String[]{getString(R.string.server_key_like_receive)}, new String[]{enabled ? "1" : "0"}, new HostBoundRequest<RequestResult>(this) {
            @Override
            public void onSuccess(RequestResult requestResult) {
                Logger2.debug(LikeRemindSetting.TAG, "onResponse response = " + requestResult);
                // A reply without success leaves the preference at its old value.
                if (requestResult.isSuccess()) {
                    PreferenceHelper.putBoolean(LikeRemindSetting.this.likeReceiveKey, enabled, LikeRemindSetting.this);
                }
            }

            @Override
            public void onError(SNBFClientException e) {
                // On error only a toast appears; the switch stays where the user put it while the
                // preference keeps the old value, so reopening shows the old state.
                Logger2.debug(LikeRemindSetting.TAG, "onErrorResponse error = " + e);
                ToastUtil.showError(e);
            }
        });
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
