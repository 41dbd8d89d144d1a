/*
 * Settings screen where each row opens its own screen and the logout row asks for confirmation
 * first. The account security and logout rows are shown only when the session is not anonymous. On
 * confirmation, the session is logged out, then a LoginHelper is created and asked to log in. That
 * helper is kept in a field so that onDestroy can unregister it.
 */
package com.sollenex.android.common.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.AboutActivity;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.account.LoginHelper;
import com.sollenex.android.common.account.UpdatePasswordActivity;

/**
 * Settings, opened from the me tab: account security, push, privacy, the web page debug settings,
 * about, and logging out. Logging out goes back to a guest session.
 */
public class NewSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created only after logout is confirmed and null until then, so onDestroy checks it before
     * unregistering.
     */
    private LoginHelper loginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_setting);
        setTitle(R.string.setting);

        // Visibility is decided once here, so the rows do not change if the session changes while
        // the screen is open.
        boolean loggedIn = !UserSession.isAnonymous();
        findViewById(R.id.setting_account_security).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        findViewById(R.id.setting_logout).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        // All six rows get this activity as listener, including rows hidden just above; a GONE row
        // receives no clicks.
        int[] rows = {R.id.setting_account_security, R.id.setting_push, R.id.setting_privacy,
                R.id.setting_h5_debug, R.id.setting_about, R.id.setting_logout};
        for (int row : rows) {
            findViewById(row).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not matched below fall through the chain and do nothing.
        int id = v.getId();
        if (id == R.id.setting_account_security) {
            startActivity(new Intent(this, UpdatePasswordActivity.class));
        } else if (id == R.id.setting_push) {
            startActivity(new Intent(this, SettingsPushActivity.class));
        } else if (id == R.id.setting_privacy) {
            startActivity(new Intent(this, SettingsPrivacyActivity.class));
        } else if (id == R.id.setting_h5_debug) {
            // createIntent is given the H5DebugConfigFragment class, null and the h5_debug_config
            // string.
            startActivity(SingleFragmentActivity.createIntent(this, H5DebugConfigFragment.class, null,
                    getString(R.string.h5_debug_config)));
        } else if (id == R.id.setting_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.setting_logout) {
            new MaterialDialog.Builder(this)
                    .content("确定退出登录？")
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The session is logged out before the LoginHelper is made, so the
                            // login it starts begins from the logged-out session.
                            UserSession.getInstance().logout();
                            loginHelper = new LoginHelper(NewSettingActivity.this, 1);
                            loginHelper.login();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        // A helper exists only after a confirmed logout; otherwise there is nothing to unregister.
        if (loginHelper != null) {
            loginHelper.unregister();
        }
        super.onDestroy();
    }
}
