/*
 * Trade settings screen: a pattern-lock switch with an update row, a password-expiry row shown
 * only when trade accounts exist, and rows for broker management, the help page, service chat and
 * the service phone number. The pattern-lock switch swallows its own touches; a tap launches the
 * PatternHelper set or verify flow, and the switch, its stored preference and the update row
 * change only in onActivityResult through setActionBarBackground. The accountTid extra is used
 * only as a tracking parameter.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.UmengAnalyticsHelper;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.service.QiyuService;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.trade.fragment.BrokerManagerFragment;
import com.sollenex.android.trade.fragment.TradePasswordExpiresSettingFragment;
import com.sollenex.android.trade.patternlock.PatternHelper;

public class TradeSettingActivity extends BaseActivity {

    // 手势密码界面的请求码
    private static final int RESULT_SET = 2;
    /**
     * Request code for the set flow started from the pattern update row.
     */
    private static final int RESULT_UPDATE = 3;
    /**
     * Request code for the verify flow that must succeed before the pattern lock is turned off.
     */
    private static final int RESULT_VERIFY = 4;

    private SwitchButton patternLockSwitch;
    private View patternLockUpdateRow;
    private String accountTid;

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_setting);

        setTitle("交易设置");

        // The tid is read as a plain string under this key and is only attached to tracking
        // events.
        accountTid = getIntent().getStringExtra("extra_trade_account");

        final View pawwordExpireTimeRow = findViewById(R.id.setting_password_expired_time);
        final View passwordExpireTimeDivider = findViewById(R.id.setting_password_expired_time_divider);
        // The password-expiry row and its divider are shown only when TradeAccountManager holds at
        // least one account.
        if (TradeAccountManager.getAccounts().size() > 0) {
            pawwordExpireTimeRow.setVisibility(View.VISIBLE);
            passwordExpireTimeDivider.setVisibility(View.VISIBLE);
            pawwordExpireTimeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入交易密码定时过期设置界面
                    startActivity(SingleFragmentActivity.createIntent(
                            TradeSettingActivity.this,
                            TradePasswordExpiresSettingFragment.class));
                }
            });
        } else {
            pawwordExpireTimeRow.setVisibility(View.GONE);
            passwordExpireTimeDivider.setVisibility(View.GONE);
        }

        patternLockSwitch = (SwitchButton) findViewById(R.id.setting_pattern_lock_switch);
        patternLockUpdateRow = findViewById(R.id.setting_pattern_lock_update);

        // Starting state comes from the stored flag, off by default, and the update row is visible
        // only while the switch is on.
        patternLockSwitch.setChecked(PrivilegePreferences
                .getBoolean(this, getString(R.string.key_pattern_lock_enable), false));
        patternLockUpdateRow.setVisibility(patternLockSwitch.isChecked() ? View.VISIBLE : View.GONE);


        // Returning true for every event keeps the SwitchButton from toggling itself. On ACTION_UP
        // an off switch starts the set flow, and an on switch starts the verify flow only when a
        // pattern is stored; with no stored pattern nothing is launched and the switch stays on.
        patternLockSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!patternLockSwitch.isChecked()) {
                        PatternHelper.startPatternActivity(TradeSettingActivity.this, RESULT_SET);
                        UmengAnalyticsHelper.onEventByResource(TradeSettingActivity.this, R
                                .string.uea_tradeSettings_gesture_on);
                    } else {
                        if (PatternHelper.isPatternSet(TradeSettingActivity.this)) {
                            PatternHelper.startPatternVerify(TradeSettingActivity.this, RESULT_VERIFY);
                        }
                        UmengAnalyticsHelper.onEventByResource(TradeSettingActivity.this, R
                                .string.uea_tradeSettings_gesture_off);
                    }
                    return true;
                }
                return true;
            }
        });


        patternLockUpdateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the pattern reruns the set flow under the update request code.
                PatternHelper.startPatternActivity(TradeSettingActivity.this, RESULT_UPDATE);
            }
        });


        //证券管理
        findViewById(R.id.setting_broker_management)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // arg_from tells BrokerManagerFragment it was opened from settings.
                        bundle.putString("arg_from", "setting");

                        startActivity(SingleFragmentActivity.createIntent(TradeSettingActivity.this, BrokerManagerFragment.class, bundle));
                    }
                });


        // 常见问题
        findViewById(R.id.setting_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.openUrl("https://broker.tradeapp.example/help", TradeSettingActivity.this);
                // Opens the help page and logs a tracking event tagged with the account tid.
                TrackEvent trackEvent = new TrackEvent(3411, 5);
                trackEvent.addParam("tid", accountTid);
                EventTracker.track(trackEvent);
            }
        });


        //人工客服
        findViewById(R.id.setting_qiyu_custom_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the customer-service chat and logs a tracking event.
                QiyuService.startChat(TradeSettingActivity.this);
                EventTracker.track(3411, 8);
            }
        });

        //客服电话
        findViewById(R.id.setting_dial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in, taken from a string
                // resource, without placing the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ResourceUtils.getString(R.string.service_phone_number)));
                TradeSettingActivity.this.startActivity(intent);
                EventTracker.track(3411, 9);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set flow: RESULT_OK turns the lock on, and any other result such as a cancel turns it
        // off.
        if (requestCode == RESULT_SET) {
            boolean isPatternSet = resultCode == Activity.RESULT_OK ? true : false;
            setActionBarBackground(isPatternSet);
        } else if (requestCode == RESULT_VERIFY) {
            // Verify flow: success turns the lock off, clears the stored pattern and resets the
            // user session; failure keeps the lock on.
            boolean isPatternVerified = resultCode == Activity.RESULT_OK ? true : false;
            if (isPatternVerified) {
                setActionBarBackground(false);
                PatternHelper.clearPattern(TradeSettingActivity.this);
                UserSession.getInstance().resetSession();
            } else {
                setActionBarBackground(true);
            }
        }

    }

    /**
     * Applies the on or off state in one place: the switch, the stored flag, the update row's
     * visibility and a tracking event whose status is "open" or "close".
     */
    private void setActionBarBackground(boolean isEnable) {
        if (isEnable) {
            patternLockSwitch.setChecked(true);
            PrivilegePreferences.putBoolean(TradeSettingActivity.this, getString(R.string.key_pattern_lock_enable), true);
            patternLockUpdateRow.setVisibility(View.VISIBLE);
            TrackEvent trackEvent = new TrackEvent(3411, 2);
            trackEvent.addParam("tid", accountTid);
            trackEvent.addParam("status", "open");
            EventTracker.track(trackEvent);
        } else {
            patternLockSwitch.setChecked(false);
            PrivilegePreferences.putBoolean(TradeSettingActivity.this, getString(R.string.key_pattern_lock_enable), false);
            patternLockUpdateRow.setVisibility(View.GONE);
            TrackEvent trackEvent = new TrackEvent(3411, 2);
            trackEvent.addParam("tid", accountTid);
            trackEvent.addParam("status", "close");
            EventTracker.track(trackEvent);
        }
    }
}
