/*
 * Settings screen for two new-stock notifications on one trade account: a trade-home reminder and
 * a message push with a delivery time. It first shows values cached in PrivilegePreferences, then
 * queryNewStockNotifySetting fetches the server copy, caches it and redraws. Switch toggles and
 * time picks go through updateNewStockNotifySetting, which changes the fields and cache only after
 * the server accepts. The fields tradeHomeNotifyEnable, imPushEnable and pushTimeValue are what
 * refreshUIValues draws from, and onCreate must run first so tradeAccount is set before
 * onViewCreated reads its tid.
 */
package com.sollenex.android.trade;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.SNBTimePickerDialog;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.TradeAccount;

/**
 * 新股通知
 */
public class TradeNewStockNotificationSettingFragment extends BaseFragment {

    /**
     * Argument key for the TradeAccount parcelable; onCreate reads it and later code calls
     * tradeAccount.getTid() and getAid() directly.
     */
    public static final String ARG_TRADE_ACCOUNT = "extra_trade_account";

    private TradeAccount tradeAccount;

    private SwitchButton tradeHomeNotifySwitch;
    private SwitchButton imPushNotifySwitch;

    /**
     * Last states confirmed by cache or server; the switch listener compares taps against these to
     * decide whether a request is needed.
     */
    private boolean tradeHomeNotifyEnable;
    private boolean imPushEnable;

    private View pushTimeRow;
    private TextView pushTimeTextView;

    /**
     * Push time as digits without a separator, "HMM" or "HHMM": "930" is 09:30 and "1405" is
     * 14:05.
     */
    private String pushTimeValue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.trade_new_stock_notification);
        tradeAccount = getArguments().getParcelable(ARG_TRADE_ACCOUNT);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_new_stock_notification_setting,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tradeHomeNotifySwitch = ((SwitchButton) findViewById(R.id.trade_home_notify_switch));
        imPushNotifySwitch = ((SwitchButton) findViewById(R.id.im_push_notify_switch));

        pushTimeRow = findViewById(R.id.push_time_row);
        pushTimeTextView = ((TextView) findViewById(R.id.push_time_value));

        // The trade-home key has no tid prefix, so it is shared by all accounts, while both
        // message-push keys are stored per tid through cacheKeyWithTid.
        tradeHomeNotifyEnable = PrivilegePreferences.getBoolean(getContext(),
                "trade_new_stock_notify_trade_home", false);
        imPushEnable = PrivilegePreferences.getBoolean(getContext(),
                cacheKeyWithTid(tradeAccount.getTid(), "trade_new_stock_notify_message_push"),
                false);
        pushTimeValue = PrivilegePreferences.getString(getContext(),
                cacheKeyWithTid(tradeAccount.getTid(), "trade_new_stock_notify_message_push_time"),
                "930");

        // refreshUIValues and the picker split this string by position and need at least three
        // characters, so shorter values fall back to "930".
        if (pushTimeValue.length() < 3) {
            pushTimeValue = "930";
        }

        tradeHomeNotifySwitch.setOnCheckedChangeListener(checkedChangeListener);
        imPushNotifySwitch.setOnCheckedChangeListener(checkedChangeListener);
        pushTimeRow.setOnClickListener(pushTimeRowOnClickListener);

        // Draws the cached values at once; the query below redraws when the server answers.
        refreshUIValues();
        queryNewStockNotifySetting();
    }

    /**
     * Fires for user taps and also for setChecked inside refreshUIValues; because refreshUIValues
     * sets each switch to its cached field, those calls match the field and send nothing. Only a
     * real change sends a request: the trade-home key with a null time, the message-push key with
     * the current pushTimeValue so its time is kept.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView == tradeHomeNotifySwitch && isChecked != tradeHomeNotifyEnable) {
                        updateNewStockNotifySetting("NEWSHARE_REMIND_INDEX", isChecked, null);
                    } else if (buttonView == imPushNotifySwitch && isChecked != imPushEnable) {
                        updateNewStockNotifySetting("NEWSHARE_REMIND_IM", isChecked,
                                pushTimeValue);
                    }
                }
            };

    /**
     * Redraws the switches, the time row and the formatted time from the three fields; it is the
     * last step after every load, success and failure.
     */
    private void refreshUIValues() {
        tradeHomeNotifySwitch.setChecked(tradeHomeNotifyEnable);
        imPushNotifySwitch.setChecked(imPushEnable);

        // The time row is shown only while message push is on.
        pushTimeRow.setVisibility(imPushNotifySwitch.isChecked() ? View.VISIBLE : View.GONE);

        String pushTime = new String(pushTimeValue);
        // Pads three-digit values so the split below works: "930" becomes "0930" and then "09:30",
        // while "1405" gives "14:05".
        if (pushTime.length() == 3) {
            pushTime = "0" + pushTime;
        }

        pushTime = pushTime.substring(0, 2) + ":" + pushTime.substring(2, 4);

        pushTimeTextView.setText(pushTime);
    }

    private View.OnClickListener pushTimeRowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // These bounds reach SNBTimePickerDialog as max hour, max minute, min hour, min
            // minute, that is 24, 0, 0, 0.
            String minTime = "00:00";
            String maxTime = "24:00";
            String[] min = minTime.split(":");
            String[] max = maxTime.split(":");
            // The last two characters are the minute and the rest the hour: "930" gives 9 and 30,
            // "1405" gives 14 and 5.
            int hour = Integer.valueOf(pushTimeValue.substring(0, pushTimeValue.length() - 2));
            int savedMinute = Integer.valueOf(pushTimeValue.substring(pushTimeValue.length() - 2,
                    pushTimeValue.length()));

            SNBTimePickerDialog mTimePickerDialog = new SNBTimePickerDialog(
                    getContext(),
                    new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                            // Accepted times run from 9:30 to 15:00 inclusive: 9:15 sets
                            // illegalUnder930, 15:00 sets neither flag, 15:01 sets illegalAfter15.
                            boolean illegalUnder930 = !(hourOfDay >= 9 && ((hourOfDay != 9) ||
                                    minute >= 30));
                            boolean illegalAfter15 = hourOfDay > 15 || (hourOfDay == 15 &&
                                    minute > 0);

                            // A rejected time only shows a notice dialog; no request is sent and
                            // pushTimeValue keeps its old value.
                            if (illegalUnder930 || illegalAfter15) {
                                CommonDialog commonDialog = CommonDialog
                                        .create(TradeNewStockNotificationSettingFragment
                                                .this.getContext());
                                commonDialog.setContent(TradeNewStockNotificationSettingFragment
                                        .this.getString(R.string.
                                        trade_subscribe_notification_time_exceed));
                                commonDialog.setMidButton("确定");
                                commonDialog.setContentGravity(Gravity.CENTER);
                                commonDialog.show();
                            } else {
                                // Only the minute is zero-padded, so 9:05 becomes "905" and 14:05
                                // becomes "1405", matching the stored format.
                                String minuteString = minute < 10
                                        ? "0" + String.valueOf(minute) : String.valueOf(minute);


                                String timeValue = String.valueOf(hourOfDay) + minuteString;

                                // Picking a valid time also sends message push as enabled, so the
                                // switch reads on after success.
                                updateNewStockNotifySetting("NEWSHARE_REMIND_IM", true,
                                        timeValue);

                            }
                        }
                    }, hour, savedMinute, true, Integer.valueOf(max[0]), Integer.valueOf(max[1]),
                    Integer.valueOf(min[0]), Integer.valueOf(min[1]));

            // Cancelling the picker leaves the fields, cache and server unchanged.
            mTimePickerDialog.setCancelable(true);
            mTimePickerDialog.setCanceledOnTouchOutside(true);
            mTimePickerDialog.show();
        }
    };


    /**
     * 查询新股通知开关配置
     */
    private void queryNewStockNotifySetting() {
        // Both keys are asked for in one request as a comma-separated list.
        ApiSession.getHttpClient().queryNotifySettings(tradeAccount.getAid(), tradeAccount.getTid(),
                "NEWSHARE_REMIND_INDEX,NEWSHARE_REMIND_IM",
                new HostBoundRequest<JsonObject>(this) {
                    @Override
                    public void onSuccess(JsonObject obj) {
                        // Each key is applied only when present in the reply; a missing key keeps
                        // its cached value.
                        if (!JsonParser2.isMissing(obj, "NEWSHARE_REMIND_INDEX")) {
                            JsonObject remindIndex = obj.get("NEWSHARE_REMIND_INDEX")
                                    .getAsJsonObject();
                            // Boolean.valueOf yields true only for "true" in any letter case, so
                            // any other text turns the setting off.
                            tradeHomeNotifyEnable = Boolean.valueOf(remindIndex.get("value")
                                    .getAsString());
                            PrivilegePreferences.putBoolean(getContext(),
                                    "trade_new_stock_notify_trade_home", tradeHomeNotifyEnable);
                        }
                        if (!JsonParser2.isMissing(obj, "NEWSHARE_REMIND_IM")) {
                            JsonObject remindIM = obj.get("NEWSHARE_REMIND_IM").getAsJsonObject();
                            imPushEnable = Boolean.valueOf(remindIM.get("value").getAsString());
                            // The push time comes from int_value and gets the same length guard as
                            // the cached value before it is stored.
                            pushTimeValue = remindIM.get("int_value").getAsString();

                            if (pushTimeValue.length() < 3) {
                                pushTimeValue = "930";
                            }

                            PrivilegePreferences.putBoolean(getContext(),
                                    cacheKeyWithTid(tradeAccount.getTid(),
                                            "trade_new_stock_notify_message_push"),
                                    imPushEnable);
                            PrivilegePreferences.putString(getContext(),
                                    cacheKeyWithTid(tradeAccount.getTid(),
                                            "trade_new_stock_notify_message_push_time"),
                                    pushTimeValue);
                        }
                        // The switches are set to values equal to the new fields, so the change
                        // listener sends no request here.
                        refreshUIValues();
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        ToastUtil.showError(e);
                    }
                });
    }


    /**
     * Sends one setting key to the server, with time null for the trade-home key; on success it
     * commits the value to the fields and cache, and on failure it leaves them untouched so the
     * redraw turns the switch back.
     */
    private void updateNewStockNotifySetting(final String key, final boolean enable,
                                             final String time) {

        showProgressDialog();
        ApiSession.getHttpClient().updateNotifySetting(tradeAccount.getAid(), tradeAccount.getTid(),
                key, enable, time,
                new HostBoundRequest<JsonElement>(this) {

                    @Override
                    public void onSuccess(JsonElement obj) {
                        // The progress dialog is closed on both paths before anything else.
                        dismissProgressDialog();

                        if (key.equals("NEWSHARE_REMIND_INDEX")) {
                            tradeHomeNotifyEnable = enable;
                            PrivilegePreferences.putBoolean(getContext(),
                                    "trade_new_stock_notify_trade_home", enable);
                        } else if (key.equals("NEWSHARE_REMIND_IM")) {
                            imPushEnable = enable;
                            // On success for the message-push key the time is committed too; a
                            // plain toggle passes the current pushTimeValue, so the time stays as
                            // it was.
                            pushTimeValue = time;
                            PrivilegePreferences.putBoolean(getContext(),
                                    cacheKeyWithTid(tradeAccount.getTid(),
                                            "trade_new_stock_notify_message_push"), enable);
                            PrivilegePreferences.putString(getContext(),
                                    cacheKeyWithTid(tradeAccount.getTid(),
                                            "trade_new_stock_notify_message_push_time"),
                                    pushTimeValue);
                        }

                        refreshUIValues();
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        dismissProgressDialog();
                        ToastUtil.showError(e);
                        // The fields still hold the old state, so this redraw turns back a switch
                        // the user just flipped.
                        refreshUIValues();
                    }
                }
        );
    }

    /**
     * Prefixes a key with the account tid: tid "X" and "trade_new_stock_notify_message_push" give
     * "X_trade_new_stock_notify_message_push".
     */
    private String cacheKeyWithTid(String tid, String key) {
        return String.format("%s_%s", tid, key);
    }

}
