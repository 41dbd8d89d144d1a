/*
 * Lets the user choose a trade account's token expiry from a single-choice list and sends the
 * choice to the server. The constructor builds the position-to-value map and its labels. show()
 * opens the list with the stored choice preselected, and a tap starts the request. Only on success
 * is the value stored per trader id, the listener called, a local broadcast sent and the list
 * dismissed.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.widget.LoadingDialog;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.SnowxTraderConfigItem;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeTokenExpiresTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TokenExpiresDialog {

    /**
     * Maps each list position to the expiry value sent to the server. Fallback positions whose
     * label matched no known duration get no entry.
     */
    private Map<Integer, Integer> expiresValueMap;
    private MaterialDialog expiresDialog;
    private Dialog loadingDialog = null;
    private Activity activity;
    private TradeAccount account;
    private ExpiresChangeListener listener;
    /**
     * Filled by buildExpiresValueMap, so its indexes match the map's keys.
     */
    private String[] expiresLabels;

    public TokenExpiresDialog(Activity activity, TradeAccount account) {
        // Set first because buildExpiresValueMap reads the activity's resources.
        this.activity = activity;
        this.expiresValueMap = buildExpiresValueMap();
        this.account = account;
    }

    public void show() {
        expiresDialog = new MaterialDialog.Builder(activity)
                .title(R.string.trade_password_expired_time)
                .items(expiresLabels)
                .itemsCallbackSingleChoice(findSelectedIndex(), new MaterialDialog.ListCallbackSingleChoice() {

                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The list stays open here; it is only dismissed after the request
                        // succeeds.
                        changeExpiresTime(expiresValueMap.get(position));
                        return true;
                    }
                }).show();
    }

    /**
     * Uses the server config items when any exist, taking their messages as labels and their
     * parsed values. Otherwise it uses the bundled label array, mapping only labels equal to the
     * fifteen, sixty or three-hour text, so other positions get no entry.
     */
    private Map<Integer, Integer> buildExpiresValueMap() {
        Resources resource = activity.getResources();
        Map<Integer, Integer> map = new HashMap<>();
        List<SnowxTraderConfigItem> configItems = TraderConfig.getTokenExpiresConfigs();
        if (configItems != null && configItems.size() != 0) {
            expiresLabels = new String[configItems.size()];
            for (int i = 0; i < configItems.size(); i++) {
                SnowxTraderConfigItem config = configItems.get(i);
                expiresLabels[i] = config.getConfigMessage();
                // Integer.parseInt throws NumberFormatException if a config value is not a decimal
                // integer.
                map.put(i, Integer.parseInt(config.getConfigValue()));
            }
            return map;
        } else {
            expiresLabels = resource.getStringArray(R.array.entries_trade_token_expire_value);
            for (int i = 0; i < expiresLabels.length; i++) {
                String label = expiresLabels[i];
                if (label.equals(TradeAccountManager.getExpiresTimeText(TradeTokenExpiresTime.FIFTEEN))) {
                    map.put(i, TradeTokenExpiresTime.FIFTEEN.value());
                } else if (label.equals(TradeAccountManager.getExpiresTimeText(TradeTokenExpiresTime.SIXTY))) {
                    map.put(i, TradeTokenExpiresTime.SIXTY.value());
                } else if (label.equals(TradeAccountManager.getExpiresTimeText(TradeTokenExpiresTime.THREE_HOUR))) {
                    map.put(i, TradeTokenExpiresTime.THREE_HOUR.value());
                }
            }
            return map;
        }
    }

    /**
     * Returns the first position whose value equals the stored one, else 0. For example, config
     * values "30" and "120" give {0:30, 1:120}, so a stored 120 selects 1 and a stored 45 selects
     * 0.
     */
    private int findSelectedIndex() {
        int savedExpiresValue = PrivilegePreferences.getInt(activity, PrivilegePreferences.getRecordExpandedKey(account.getTid()), TradeTokenExpiresTime.defaultValue().value());
        int value = savedExpiresValue;
        List<SnowxTraderConfigItem> configItems = TraderConfig.getTokenExpiresConfigs();
        if (configItems == null || configItems.size() == 0) {
            // Without server config, the stored value goes through TradeTokenExpiresTime.fromValue
            // before it is matched against the enum-based map.
            value = TradeTokenExpiresTime.fromValue(savedExpiresValue).value();
        }
        for (int position : expiresValueMap.keySet()) {
            if (expiresValueMap.get(position) == value) {
                return position;
            }
        }
        return 0;
    }

    /**
     * Shows a loading dialog, then requests the change for this account's tid and aid.
     */
    private void changeExpiresTime(final int value) {
        String text = activity.getString(R.string.requesting);
        showLoadingDialog(text);
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().updateTokenExpires(value, account.getTid(), account.getAid(), new HttpCallback<Boolean>() {
            @Override
            public void onFailure(SNBFClientException exception) {
                hideLoadingDialog();
                ToastUtil.showError(exception);
            }

            @Override
            public void onSuccess(Boolean result) {
                hideLoadingDialog();
                if (listener != null) {
                    listener.onExpiresChanged(value);
                }
                // Stored only after success, under the key findSelectedIndex reads, so a failed
                // request keeps the old preselection.
                PrivilegePreferences.putInt(activity, PrivilegePreferences.getRecordExpandedKey(account.getTid()), value);
                LocalBroadcastManager.getInstance(ThemeManager.getInstance().getContext()).sendBroadcast(new Intent("com.sollenex.android.intent.action.WRITE_TOKEN_EXPIRES_CHANGED"));
                expiresDialog.dismiss();
            }
        });
    }

    public void setListener(ExpiresChangeListener listener) {
        this.listener = listener;
    }

    public boolean isDialogShowing() {
        return expiresDialog != null && expiresDialog.isShowing();
    }

    /**
     * Returns null without showing anything until show() has created the list; otherwise it
     * replaces any earlier loading dialog.
     */
    protected Dialog showLoadingDialog(String text) {
        if (expiresDialog == null) {
            return null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(activity, text);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * An IllegalArgumentException from dismiss is swallowed and leaves the reference set.
     */
    protected void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (IllegalArgumentException ex) {
            }
        }
    }

    /**
     * Notified with the new expiry value once the server has accepted it.
     */
    public static interface ExpiresChangeListener {

        void onExpiresChanged(int value);
    }
}
