/*
 * Performs a guest login for the hosting activity and then routes it to the next screen. login
 * sends the device id and the app's version name to the guest-login endpoint. On success,
 * saveLoginResult stores the tokens and the user in the session, and onLoginSaved then picks
 * either the interest picker or the main screen, finishing the activity either way. The int mode
 * given to the constructor changes how the loading dialog, failures and routing are handled. The
 * constructor registers a local broadcast receiver, so callers pair it with unregister.
 */
package com.sollenex.android.common.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.DeviceUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.InterestedActivity;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.model.InterestSubject;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserLogonData;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.ArrayList;

/**
 * 游客登录
 */
public class LoginHelper {
    Activity activity;
    /**
     * Compared against 1 and 3 below. Mode 1 shows and hides the BaseActivity loading dialog and
     * never adds the need-login extra. Only mode 3 may open the interest picker. Any other value
     * takes the default paths.
     */
    int mode;
    /**
     * These four fields stay null until a successful response reaches saveLoginResult, which fills
     * them from the JSON.
     */
    private String accessToken = null;
    private String refreshToken = null;
    private String expiresIn = null;
    private User user = null;
    /**
     * Read only by goToMain, and only when mode is not 1. It must be set through setNeedLogin
     * before the login response arrives to have any effect.
     */
    private boolean needLogin = false;

    /**
     * Finishes the activity on a LOGGED_IN local broadcast, but only once the first_show_interest
     * preference is false. The preference defaults to true when unset, so on first run the
     * activity is left open for the interest flow to close.
     */
    private BroadcastReceiver loggedInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!PreferenceHelper.getBoolean("first_show_interest",
                    true, activity)) {
                activity.finish();
            }
        }
    };


    /**
     * Constructor
     *
     * @param activity activity
     */
    public LoginHelper(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        // 注册广播
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.sollenex.android.intent.action.LOGGED_IN");
        // The receiver is registered on the application's LocalBroadcastManager and stays
        // registered until unregister is called.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(
                loggedInReceiver, localFilter);
    }

    public void login() {
        try {
            // Looks up this app's own package to read its versionName. NameNotFoundException is
            // the checked exception getPackageInfo declares; it is caught below and shown as a
            // toast.
            PackageInfo packageInfo = ThemeManager
                    .getInstance().getContext().getPackageManager()
                    .getPackageInfo(
                            ThemeManager.getInstance().getContext().getPackageName(),
                            0);
            String version = packageInfo.versionName;
            String deviceId = DeviceUtil.getDeviceId();
            // The callbacks run later. On failure the error is toasted, and unless mode is 1 the
            // session's guest-login failure handler takes over instead of only closing the dialog.
            ApiSession.getHttpClient().loginAsGuest(deviceId, version, new HttpCallback<JsonObject>() {
                @Override
                public void onErrorResponse(SNBFClientException cause) {
                    ToastUtil.showError(cause, true);
                    if (mode == 1) {
                        if (LoginHelper.this.activity instanceof BaseActivity) {
                            ((BaseActivity) LoginHelper.this.activity).dismissLoadingDialog();
                        }
                    } else {
                        UserSession.onGuestLoginFailed(LoginHelper.this.activity, true);
                    }
                }

                @Override
                public void onResponse(JsonObject result) {
                    // Tokens are saved and navigation starts before the dialog is dismissed.
                    saveLoginResult(result);

                    if (mode == 1) {
                        if (LoginHelper.this.activity instanceof BaseActivity) {
                            ((BaseActivity) LoginHelper.this.activity).dismissLoadingDialog();
                        }
                    }
                }
            });
            // The dialog is shown after the request has been issued. The callbacks dismiss it only
            // in mode 1, which matches this condition.
            if (mode == 1 && activity instanceof BaseActivity) {
                ((BaseActivity) activity).showDefaultLoadingDialog();
            }
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtil.showError(e);
        }
    }

    /**
     * Copies the token fields and the user out of the response JSON, turns darkness == 1 into the
     * night-mode preference, and stores an anonymous UserLogonData in the session before
     * continuing to onLoginSaved. The response needs a numeric expires_in string and a user with a
     * created-at date, because both are dereferenced without checks.
     */
    private void saveLoginResult(JsonObject json) {
        accessToken = JsonParser2.getStringOrNull(json, "access_token");
        expiresIn = JsonParser2.getStringOrNull(json, "expires_in");
        refreshToken = JsonParser2.getStringOrNull(json, "refresh_token");
        user = GsonUtil.getGson().fromJson(json.get("user"), User.class);
        // getIntOrZero makes a missing darkness field behave as 0, which leaves the night-mode
        // preference untouched; nothing here turns night mode off.
        int darkness = JsonParser2.getIntOrZero(json, "darkness");
        if (darkness == 1) {
            // 打开黑夜模式
            PreferenceManager.getDefaultSharedPreferences(activity).edit().
                    putInt(ResourceUtils.getString(R.string.key_night_mode), 1).apply();
        }

        // expires_in is read as minutes and converted to milliseconds. For example, "120" gives
        // 120 * 1000 * 60 = 7,200,000 ms.
        long expires = Long.parseLong(expiresIn) * 1000 * 60; // minutes
        final UserLogonData logonData = new UserLogonData();
        logonData.setAccessToken(accessToken);
        logonData.setRefreshToken(refreshToken);
        logonData.setExpiresInByInMillis(expires);
        logonData.setUserId(user.getUserId());
        logonData.setCreateAt(user.getCreatedAt().getTime());
        logonData.setAnonymousUser(true);
        // The device clock at save time is recorded as the moment the token was obtained.
        logonData.setGetTokenTime(System.currentTimeMillis());
        UserSession.getInstance().saveLogonData(logonData);
        onLoginSaved();
    }

    /**
     * Publishes the saved user to the store and session, then routes. Only mode 3 with
     * first_show_interest still true asks the server for interest subjects. A non-empty list opens
     * the interest picker, while an empty or null list, or a request error, falls back to the main
     * screen.
     */
    private void onLoginSaved() {
        UserStore.getInstance().saveUser(user);
        UserSession.getInstance().refreshUser();
        UserSession.getInstance().notifyLoggedIn((Context) activity);
        if (mode == 3) {
            if (PreferenceHelper.getBoolean("first_show_interest",
                    true, activity)) {
                ApiSession.getHttpClient().getInterestSubjects(
                        new HttpCallback<ArrayList<InterestSubject>>() {
                            @Override
                            public void onResponse(ArrayList<InterestSubject> subjects) {
                                if (subjects != null && subjects.size() != 0) {
                                    goToInterest(subjects);
                                } else {
                                    goToMain();
                                }
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException cause) {
                                // 获取失败后，也跳转到主页
                                goToMain();
                            }
                        });
            } else {
                goToMain();
            }
        } else {
            goToMain();
        }

    }

    /**
     * Both branches open MainActivity. They differ only in that a set need-login flag is passed as
     * an extra outside mode 1. The current activity is finished so Back does not return to it.
     */
    public void goToMain() {
        Intent intent = new Intent();
        if (mode == 1) {
            intent.setClass(activity, MainActivity.class);
        } else {
            if (needLogin) {
                intent.putExtra("extra_need_login", true);
            }
            intent.setClass(activity, MainActivity.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    private void goToInterest(ArrayList<InterestSubject> subjects) {
        Intent intent = new Intent(activity, InterestedActivity.class);
        // ArrayList selects the Serializable overload of putExtra, under the key subject.
        intent.putExtra("subject", subjects);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        activity.finish();
    }

    /**
     * 清除接收到登录通知后退出登录界面的广播
     */
    public void unregister() {
        LocalBroadcastManager.getInstance(ThemeManager.getInstance().getContext()).unregisterReceiver(loggedInReceiver);
    }

    /**
     * Affects only the next goToMain call, so it must be set before the login completes.
     */
    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }
}
