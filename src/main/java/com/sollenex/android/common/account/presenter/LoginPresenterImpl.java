/*
 * Drives AccountVerificationActivity's login and registration screen. Each method calls the shared
 * ApiSession HTTP client and routes the asynchronous reply back to that activity. Construction
 * immediately requests an access token, which is cached in a field and sent with SMS, voice,
 * verification-code and registration requests. Password login and SMS-code login both end in
 * handleLoginResult, which builds UserLogonData, persists the session and user, then opens
 * MainActivity and finishes the login screen. Every request shows its errors as toasts.
 */
package com.sollenex.android.common.account.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.account.AccountVerificationActivity;
import com.sollenex.android.common.account.contract.LoginContract;
import com.sollenex.android.common.model.LoginResult;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.community.model.ThirdAuthLogonData;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserLogonData;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.v2.base.api.UserStore;

public class LoginPresenterImpl implements LoginContract.LoginPresenter
{
    /**
     * Filled only when loadAccessToken's reply arrives; any code or registration request made
     * before then passes null to the client.
     */
    private String accessToken;
    private AccountVerificationActivity activity;
    /**
     * Logs are tagged with the activity's simple class name, not this presenter's.
     */
    private static final String TAG = AccountVerificationActivity.class.getSimpleName();

    public LoginPresenterImpl(AccountVerificationActivity activity)
    {
        this.activity = activity;
        // The token fetch starts as soon as the presenter is built, and its reply arrives
        // asynchronously.
        loadAccessToken();
    }

    @Override
    public void start()
    {

    }

    @Override
    public void stop()
    {

    }

    @Override
    public void loginWithPassword(final String areaCode, final String account, final String password)
    {
        // getOrCreateInstance is called before getHttpClient here, as it is before every request
        // in this class.
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().login(areaCode, account, password, false, new HostBoundRequest<LoginResult>(activity)
        {
            @Override
            public void onErrorResponse(SNBFClientException error)
            {
                Logger2.debug(TAG, "onErrorResponse error = " + error);
                ToastUtil.showError(error);
            }

            @Override
            public void onResponse(LoginResult response)
            {
                Logger2.debug(TAG, "loginWithoutPassword onResponse response = " + response);
                // The typed account is passed on so that a successful login remembers it.
                handleLoginResult(response, account);
            }
        });
    }

    /**
     * Turns a login reply into a stored session. A null reply is only logged. Otherwise the
     * tokens, user id and creation time go into a new UserLogonData, which is installed in
     * UserSession and saved with the user before MainActivity starts. The reply's user and its
     * creation date are read without null checks.
     */
    private void handleLoginResult(LoginResult response, String name)
    {
        if (response == null) {
            Logger2.errorAlways(TAG, "onLoginResponse result = null!!");
            return;
        }
        String accessToken = response.getAccessToken();
        long expiresIn = response.getExpiresIn();
        String refreshToken = response.getRefreshToken();
        User user = response.getUser();
        // Only password logins pass a name, so the SMS-code path leaves any previously saved
        // "user_account" value untouched.
        if (!TextUtils.isEmpty(name))
            PreferenceHelper.putString("user_account", name, activity);
        // Scales by 60,000 into milliseconds: a reply of 30 becomes 1,800,000 ms. The current time
        // is stored beside it as the moment the token was obtained.
        expiresIn = expiresIn * 1000 * 60;
        UserLogonData userLogonData = new UserLogonData();
        userLogonData.setAccessToken(accessToken);
        userLogonData.setRefreshToken(refreshToken);
        userLogonData.setExpiresInByInMillis(expiresIn);
        userLogonData.setGetTokenTime(System.currentTimeMillis());
        userLogonData.setUserId(user.getUserId());
        userLogonData.setCreateAt(user.getCreatedAt().getTime());
        // Defaults to a named user; overridden just below when the screen name is empty.
        userLogonData.setAnonymousUser(false);
        // An empty screen name marks the session anonymous with third-party auth incomplete, and a
        // fresh, empty ThirdAuthLogonData is put into the session.
        if (TextUtils.isEmpty(user.getScreenName())) {
            userLogonData.setAnonymousUser(true);//是匿名用户
            userLogonData.setThirdAuthUnComplete(true);
            ThirdAuthLogonData thirdAuthLogonData = new ThirdAuthLogonData();
            UserSession.getInstance().setThirdAuthLogonData(thirdAuthLogonData);
        }

        // For user state 110002 the session is flagged as spam, and the telephone the server
        // reports as bound is kept.
        if (response.getUserState() == 110002) {
            userLogonData.setSpamUser(true);
            userLogonData.setTelephone(response.getTelephoneBinded());
        }

        // The logon data has to be in UserSession before the argument-less saveLogonData persists
        // it and before onLogin runs.
        UserSession.getInstance().setUserLogonData(userLogonData);
        UserStore.getInstance().saveUser(user);
        UserSession.getInstance().saveLogonData();
        UserSession.getInstance().onLogin((Context) activity);

        Intent intent = new Intent(activity, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and drops the activities
        // above it; the login activity is then finished explicitly.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);

        activity.finish();
    }

    @Override
    public void loginWithoutPassword(final String phoneNum, final String validateCode)
    {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().loginWithSmsCode(phoneNum, validateCode, new HostBoundRequest<LoginResult>(activity)
        {
            @Override
            public void onErrorResponse(SNBFClientException error)
            {
                Logger2.debug(TAG, "onErrorResponse error = " + error);
                ToastUtil.showError(error);
            }

            @Override
            public void onResponse(LoginResult response)
            {
                Logger2.debug(TAG, "loginWithoutPassword onResponse response = " + response);
                // SMS-code logins pass no account name, so nothing is saved under "user_account".
                handleLoginResult(response, null);
            }
        });
    }

    //根据isCall发验证码或者电话
    @Override
    public void sendSmsCode(final String areaCode, final String account, final boolean isCall)
    {
        HostBoundRequest<RequestResult> callback = new HostBoundRequest<RequestResult>(activity) {
            @Override
            public void onErrorResponse(SNBFClientException error)
            {
                ToastUtil.showError(error);
            }

            @Override
            public void onResponse(RequestResult response)
            {
                // Only the SMS path starts the activity's countdown and shows the sent toast; a
                // successful voice-call reply does nothing visible.
                if (!isCall){
                    activity.startCountdown(areaCode, account);
                    ToastUtil.show("验证码已发送");
                }

            }
        };
        // isCall picks the endpoint; both endpoints take the same arguments and share one
        // callback.
        if (isCall) {
            ApiSession.getOrCreateInstance();
            ApiSession.getHttpClient().sendVoiceCode(areaCode, account, accessToken, callback);
        } else {
            ApiSession.getOrCreateInstance();
            ApiSession.getHttpClient().sendSmsCode(areaCode, account, accessToken, callback);
        }
    }

    @Override
    public void sendCallCode(String areaCode, String phone)
    {
        // Voice codes reuse sendSmsCode with isCall set to true.
        sendSmsCode(areaCode, phone, true);
    }

    @Override
    public void registerAccount(String nickName, String phone, String areaCode, String sign, String password)
    {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().register(areaCode, phone, nickName, accessToken, sign, password, new HostBoundRequest<RequestResult>(activity)
        {
            @Override
            public void onErrorResponse(SNBFClientException error)
            {
                ToastUtil.showError(error);
            }

            @Override
            public void onResponse(RequestResult response)
            {
                // The raw result, success or not, is handed to the activity to judge.
                activity.onVerifyResult(response);
            }
        });
    }

    @Override
    public void requestVerifyCode(String areaCode)
    {
        HostBoundRequest<RequestResult> callback = new HostBoundRequest<RequestResult>(activity) {
            @Override
            public void onErrorResponse(SNBFClientException error)
            {
                ToastUtil.showError(error);
            }

            @Override
            public void onResponse(RequestResult response)
            {
                // Unlike sendSmsCode, no area code or account is passed to the countdown.
                activity.startCountdown(null, null);
                ToastUtil.show("验证码已发送");
            }
        };
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().sendVerifyCode(areaCode,  accessToken, callback);
    }

    /**
     * Fetches a token with all three credential arguments null. On success the token is stored
     * both here and in UserSession, so later requests from this presenter can send it.
     */
    private void loadAccessToken() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchAccessToken(null, null,null, new HostBoundRequest<LoginResult>(activity)
        {
            @Override
            public void onErrorResponse(SNBFClientException error)
            {
                ToastUtil.showError(error);
            }

            @Override
            public void onResponse(LoginResult response)
            {
                accessToken = response.getAccessToken();
                UserSession.getInstance().setAccessToken(accessToken);
            }
        });
    }
}
