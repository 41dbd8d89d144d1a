/*
 * Push notification settings screen with a master push switch, a notify-sound switch kept only on
 * the device, nine per-topic switches and a receive period chosen on two hour wheels. The master
 * and topic switches go through updatePushSetting, which maps the local preference key to a server
 * key and calls sendPushSettings. The new value is written to the default shared preferences only
 * after the server accepts it, so a failed request leaves the stored value as it was. The receive
 * period is stored as a "begin,end" hour string and shown by showReceivePeriod. Turning push on
 * while system notifications are off shows a reminder instead, and onResume re-reads the system
 * state if the user left to change it.
 */
package com.sollenex.android.common.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.NotificationReminder;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.view.wheel.WheelView;
import com.sollenex.android.view.wheel.adapter.TextWheelAdapter;

public class SettingsPushActivity extends BaseActivity {

    /**
     * Created in changeReceivePeriod and read again by the dialog's confirm callback.
     */
    private WheelView startTimeWheel = null;

    private WheelView endTimeWheel = null;

    /**
     * firstConstant - 1 and secondConstant - 1 give indexes 0 and 1, the begin and end parts of
     * the stored period string.
     */
    private final int firstConstant = 1;

    private final int secondConstant = 2;

    /**
     * startTimes holds "0:00" to "23:00" and endTimes holds "1:00" to "24:00". Wheel index i means
     * hour i on the start wheel and hour i + 1 on the end wheel.
     */
    private static final String[] startTimes;
    private static final String[] endTimes;

    @BindView(R.id.chk_push_switch)
    protected SwitchButton mPushChk;
    @BindView(R.id.chk_notify_sound)
    protected SwitchButton mNotifySoundChk;
    @BindView(R.id.chk_paid_mention_me)
    protected SwitchButton mPaidMentionChk;
    @BindView(R.id.chk_mention_me)
    protected SwitchButton mMentionChk;
    @BindView(R.id.chk_comment)
    protected SwitchButton mCommentChk;
    @BindView(R.id.chk_fans)
    protected SwitchButton mFansChk;
    @BindView(R.id.chk_news_message)
    protected SwitchButton mNewsChk;
    @BindView(R.id.chk_mart_message)
    protected SwitchButton mTacticChk;
    @BindView(R.id.chk_follow)
    protected SwitchButton mFollowChk;
    @BindView(R.id.chk_like_me)
    protected SwitchButton likeChk;
    @BindView(R.id.chk_stock_notice)
    protected SwitchButton stockNoticeChk;
    @BindView(R.id.text_receive_period)
    protected TextView mReceivePeriodText;
    @BindView(R.id.other_push_settings_container)
    protected View mPushContainer;
    @BindView(R.id.close_tip)
    View closeTip;

    // set when the user was sent to the system notification settings; re-checked in onResume
    private boolean awaitingNotificationPermission;

    static {
        startTimes = new String[24];
        endTimes = new String[24];
        for (int i = 0; i < 24; ++i) {
            startTimes[i] = i + ":00";
            endTimes[i] = (i + 1) + ":00";
        }
    }

    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.push_settings);
        setContentView(R.layout.common_setting_push);
        ButterKnife.bind(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Push counts as open when nothing is stored; closeTip is hidden only when open, otherwise
        // it keeps its layout visibility.
        boolean checked = preferences.getBoolean(getString(R.string.key_push_is_open), true);
        mPushChk.setChecked(checked);
        if (checked) {
            closeTip.setVisibility(View.GONE);
        }
        mPushChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    closeTip.setVisibility(View.GONE);
                    // System notifications are off, so no request is sent: the reminder is shown
                    // and the switch goes back off whatever the outcome.
                    if (!NotificationReminder.isNotificationEnabled()) {
                        NotificationReminder.showNotificationReminder(SettingsPushActivity.this,
                                getString(R.string.tips_for_system_notification),
                                new NotificationReminder.Callback() {
                                    @Override
                                    public void onResult(boolean success) {
                                        if (success) {
                                            mPushChk.setChecked(false);
                                            // The user was sent to system settings, so onResume
                                            // checks the real notification state when they return.
                                            awaitingNotificationPermission = true;
                                        } else {
                                            mPushChk.setChecked(false);
                                        }
                                    }
                                });
                    } else {
                        // The value is "true" or "false" here; updatePushSetting turns it into "1"
                        // or "0". The other settings appear at once, before the server answers.
                        updatePushSetting(getString(R.string.key_push_is_open), String.valueOf(isChecked));
                        mPushContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Turning push off shows the tip and hides the per-topic settings right away,
                    // then sends the change.
                    closeTip.setVisibility(View.VISIBLE);
                    mPushContainer.setVisibility(View.GONE);
                    updatePushSetting(getString(R.string.key_push_is_open), String.valueOf(isChecked));
                }
            }
        });

        // The same true default as above, so the per-topic container matches the master switch on
        // first launch.
        if (preferences.getBoolean(getString(R.string.key_push_is_open), true)) {
            mPushContainer.setVisibility(View.VISIBLE);
        } else {
            mPushContainer.setVisibility(View.GONE);
        }

        mNotifySoundChk.setChecked(preferences.getBoolean(getString(R.string.key_prompt_tone), true));
        mNotifySoundChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String key = getString(R.string.key_prompt_tone);
                // The sound setting is only saved on the device; no server request is made for it.
                preferences.edit().putBoolean(key, isChecked).apply();
            }
        });

        mMentionChk.setChecked(preferences.getBoolean(getString(R.string.key_push_mention_me), true));
        mMentionChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePushSetting(getString(R.string.key_push_mention_me), String.valueOf(isChecked));
            }
        });

        mCommentChk.setChecked(preferences.getBoolean(getString(R.string.key_push_comment), true));
        mCommentChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePushSetting(getString(R.string.key_push_comment), String.valueOf(isChecked));
            }
        });


        mPaidMentionChk.setChecked(preferences.getBoolean(getString(R.string.key_push_paid_mention_me), true));
        mPaidMentionChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePushSetting(getString(R.string.key_push_paid_mention_me), String.valueOf(isChecked));
            }
        });

        mFansChk.setChecked(preferences.getBoolean(getString(R.string.key_push_new_follower), true));
        mFansChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePushSetting(getString(R.string.key_push_new_follower), String.valueOf(isChecked));
            }
        });

        mNewsChk.setChecked(preferences.getBoolean(getString(R.string.key_push_news_message), true));
        mNewsChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePushSetting(getString(R.string.key_push_news_message), String.valueOf(isChecked));
            }
        });

        mTacticChk.setChecked(preferences.getBoolean(getString(R.string.key_push_mart_message), true));
        mTacticChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePushSetting(getString(R.string.key_push_mart_message), String.valueOf(isChecked));
            }
        });

        mFollowChk.setChecked(preferences.getBoolean(getString(R.string.key_push_follow), true));
        mFollowChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePushSetting(getString(R.string.key_push_follow), String.valueOf(isChecked));
            }
        });

        likeChk.setChecked(preferences.getBoolean(getString(R.string.key_like_receive), true));
        likeChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePushSetting(getString(R.string.key_like_receive), String.valueOf(isChecked));
            }
        });

        stockNoticeChk.setChecked(preferences.getBoolean(getString(R.string.key_push_stock_notice), true));
        stockNoticeChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePushSetting(getString(R.string.key_push_stock_notice), String.valueOf(isChecked));
            }
        });

        // The period string comes from a resource default when nothing is stored, and must have
        // the "begin,end" form that showReceivePeriod parses.
        String periodValue = preferences.getString(getString(R.string.key_push_receive_period), getString(R.string.receive_period_default_value));

        showReceivePeriod(periodValue);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once after returning from system settings: the master switch takes the current
        // system state, then the flag is cleared.
        if (awaitingNotificationPermission) {
            mPushChk.setChecked(NotificationReminder.isNotificationEnabled());
            awaitingNotificationPermission = false;
        }
    }

    private void updatePushSetting(final String key, final String value) {
        // Maps each local switch key to its server key. A key not in the chain, including the
        // receive-period key, yields null; the period key takes the other branch below.
        String mapKey = key.equals(getString(R.string.key_push_is_open)) ? getString(R.string.server_key_is_open) :
                key.equals(getString(R.string.key_push_comment)) ? getString(R.string.server_key_comment) :
                        key.equals(getString(R.string.key_push_mention_me)) ? getString(R.string.server_key_mention_me) :
                                key.equals(getString(R.string.key_push_paid_mention_me)) ? getString(R.string.server_key_paid_mention_me) :
                                        key.equals(getString(R.string.key_push_new_follower)) ? getString(R.string.server_key_new_follower) :
                                                key.equals(getString(R.string.key_push_news_message)) ? getString(R.string.server_key_news_message) :
                                                        key.equals(getString(R.string.key_push_mart_message)) ? getString(R.string.server_key_mart_message) :
                                                                key.equals(getString(R.string.key_push_follow)) ? getString(R.string.server_key_follow) :
                                                                        key.equals(getString(R.string.key_like_receive)) ? getString(R.string.server_key_like_receive) :
                                                                                key.equals(getString(R.string.key_push_stock_notice)) ? getString(R.string.server_key_stock_notice) : null;

        // The period goes out as two server keys. For example, "8,22" sends begin "8" and end
        // "22".
        if (key.equals(getString(R.string.key_push_receive_period))) {
            String[] timeValues = String.valueOf(value).split(",");
            sendPushSettings(new String[]{getString(R.string.server_key_begin_time), getString(R.string.server_key_end_time)}, new String[]{timeValues[0], timeValues[1]}, key, value);
        } else {
            // Boolean.valueOf gives true only for "true" (ignoring case), so that value sends "1"
            // and every other string sends "0".
            sendPushSettings(new String[]{mapKey}, new String[]{String.valueOf(Boolean.valueOf(value) ? "1" : "0")}, key, value);
        }
    }

    /**
     * Opens a dialog with start and end hour wheels set from the stored period; confirming sends
     * the new period through updatePushSetting.
     */
    @OnClick(R.id.change_receive_period)
    public void changeReceivePeriod(View view) {

        View toolbar = getLayoutInflater().inflate(R.layout.common_receive_period_dialog, null);

        startTimeWheel = (WheelView) toolbar.findViewById(R.id.start_time);
        endTimeWheel = (WheelView) toolbar.findViewById(R.id.end_time);

        StringArrayWheelAdapter startTimeAdapter = new StringArrayWheelAdapter(this);
        startTimeAdapter.setItems(startTimes);

        startTimeWheel.setViewAdapter(startTimeAdapter);

        StringArrayWheelAdapter endTimeAdapter = new StringArrayWheelAdapter(this);
        endTimeAdapter.setItems(endTimes);

        endTimeWheel.setViewAdapter(endTimeAdapter);

        // Each wheel shows three rows at a time.
        startTimeWheel.setVisibleItems(3);
        endTimeWheel.setVisibleItems(3);

        // stored as "begin,end" hours; 0 and 24 both stand for midnight
        String[] timeValues = preferences.getString(getString(R.string.key_push_receive_period), getString(R.string.receive_period_default_value)).split(",");
        int start = Integer.parseInt(timeValues[firstConstant - 1]);
        int end = Integer.parseInt(timeValues[secondConstant - 1]);
        // Hours 0 and 24 both select "0:00"; any other hour is its own index, so 8 selects index
        // 8, "8:00".
        if (start == 24 || start == 0) {
            startTimeWheel.setCurrentItem(0);
        } else {
            startTimeWheel.setCurrentItem(start);
        }
        // The end wheel index is the hour minus one, so 22 selects index 21, "22:00"; 0 and 24
        // both select index 23, "24:00".
        if (end == 24 || end == 0) {
            endTimeWheel.setCurrentItem(23);
        } else {
            endTimeWheel.setCurrentItem(end - 1);
        }

        new MaterialDialog.Builder(this).customView(toolbar, false)
                .positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // This reverses the mapping above: start index 8 and end index 21 give "8,22".
                // Nothing checks that begin comes before end.
                String result = String.valueOf(startTimeWheel.getCurrentItem()) + "," + String.valueOf(endTimeWheel.getCurrentItem() + 1);

                // The stored period and its text change only when the server accepts the update.
                updatePushSetting(getString(R.string.key_push_receive_period), result);
            }
        }).show();

    }

    /**
     * Formats "begin,end" as start and end labels. For example, "8,22" gives "8:00-22:00" and
     * "24,24" gives "0:00-24:00", because begin 24 wraps to index 0.
     */
    private void showReceivePeriod(String timeValue) {
        String[] ts = timeValue.split(",");

        int begin = Integer.parseInt(ts[0]);
        int end = Integer.parseInt(ts[1]);

        mReceivePeriodText.setText(String.format("%s-%s", startTimes[begin % startTimes.length], endTimes[(end - 1) % endTimes.length]));
    }

    /**
     * keys and values are parallel arrays for the server, while key and value are the local
     * preference pair written on success. On error only a toast appears; the preference is not
     * written and the switch is not reset.
     */
    private void sendPushSettings(final String[] keys, final String[] values, final String key, final String value) {
        getHttpService().updateSettings(keys, values, new HostBoundRequest<RequestResult>(this) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtil.showError(error);
            }

            @Override
            public void onResponse(RequestResult result) {
                // The period is stored as its raw string and the label is refreshed. Every other
                // key is stored as a boolean parsed from "true" or "false".
                if (key.equals(getString(R.string.key_push_receive_period))) {
                    preferences.edit().putString(key, value).apply();
                    showReceivePeriod(value);
                } else {
                    preferences.edit().putBoolean(key, Boolean.valueOf(value)).apply();
                }
            }
        });
    }

    /**
     * Wheel adapter over a string array. setItems must be called before the wheel asks for its
     * items, because getItemCount and getItemText read the array directly.
     */
    private class StringArrayWheelAdapter extends TextWheelAdapter {

        private String[] items = null;

        protected StringArrayWheelAdapter(Context context) {
            // Each row is inflated from common_province_item, and its text goes into the
            // country_name view.
            super(context, R.layout.common_province_item, 0);
            setItemTextResource(R.id.country_name);
        }

        public void setItems(String[] newItems) {
            items = newItems;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Only passes the call through to TextWheelAdapter.
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items[index];
        }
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
