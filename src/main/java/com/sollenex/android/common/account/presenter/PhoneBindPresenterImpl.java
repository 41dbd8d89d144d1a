/*
 * Backs VerifyPhoneNumActivity for sending and checking verification codes, checking whether a
 * phone is registered, binding an OAuth account and changing a password. Each request goes through
 * the ApiSession HTTP client and reports back to the activity. The access token used by most calls
 * lives in a field that only refreshAccessToken fills, so that call must complete before
 * token-bearing requests carry a real token. Most server errors become message dialogs via
 * handleError and showMessage, and several replies also hide the activity's loading indicator.
 */
package com.sollenex.android.common.account.presenter;

import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;
import com.sollenex.android.common.account.contract.PhoneBindContract;
import com.sollenex.android.common.model.LoginResult;
import com.sollenex.android.common.model.OAuthRegisterInfo;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;

import rx.Subscriber;

public class PhoneBindPresenterImpl implements PhoneBindContract.PhoneBindPresenter
{
    /**
     * Null until refreshAccessToken's reply arrives; each request below reads it at the moment it
     * is sent.
     */
    private String accessToken;
    private VerifyPhoneNumActivity activity;

    public PhoneBindPresenterImpl(VerifyPhoneNumActivity activity)
    {
        this.activity = activity;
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
    public void sendVerificationCode(String areaCode, String phoneNum, final boolean isCall)
    {
        HostBoundRequest<RequestResult> callback = new HostBoundRequest<RequestResult>(activity) {
            @Override
            public void onErrorResponse(SNBFClientException error)
            {
                // Loading is hidden on both outcomes; only a successful SMS request starts the
                // countdown and shows the toast.
                activity.hideLoading();
                handleError(error);
            }

            @Override
            public void onResponse(RequestResult response)
            {
                activity.hideLoading();
                if (!isCall){
                    activity.startCountdown();
                    ToastUtil.show("验证码已发送");
                }
            }
        };
        if (isCall) {
            ApiSession.getOrCreateInstance();
            ApiSession.getHttpClient().sendVoiceCode(areaCode, phoneNum, accessToken, callback);
        } else {
            ApiSession.getOrCreateInstance();
            ApiSession.getHttpClient().sendSmsCode(areaCode, phoneNum, accessToken,  callback);
        }
    }

    @Override
    public void verifyPhone(String areaCode, String phoneNum, String verifyCode)
    {
        // This call, like checkPhoneRegistered's, skips getOrCreateInstance, so ApiSession must
        // already exist.
        ApiSession.getHttpClient().verifyPhone(areaCode,phoneNum, verifyCode, accessToken, new HostBoundRequest<RequestResult>(activity)
        {
            @Override
            public void onErrorResponse(SNBFClientException error)
            {
                handleError(error);
            }

            @Override
            public void onResponse(RequestResult response)
            {
                // The activity receives the raw result and decides whether verification passed.
                activity.onVerifyResult(response);
            }
        });
    }

    @Override
    public void checkPhoneRegistered(final String name, final String account, String phoneNum, final String verifyCode, final String password)
    {
        // Unlike the other callbacks, errors here go to the activity along with the verification
        // code instead of to a dialog, and the JSON reply is passed on with the account.
        HostBoundRequest<JsonObject> callback = new HostBoundRequest<JsonObject>(activity)
        {
            @Override
            public void onErrorResponse(SNBFClientException error)
            {
                activity.onCheckPhoneError(error, verifyCode);
            }

            @Override
            public void onResponse(JsonObject response)
            {
                activity.onCheckPhoneResult(response, account);
            }
        };
        ApiSession.getHttpClient().checkPhoneRegistered(name, account, phoneNum, verifyCode, password, callback);
    }

    @Override
    public HttpRequest bindOAuthAccount(String phone, final OAuthRegisterInfo registerInfo) {
        HostBoundRequest<LoginResult> callback = new HostBoundRequest<LoginResult>(activity)
        {
            @Override
            public void onErrorResponse(SNBFClientException error)
            {
                activity.hideLoading();
                handleError(error);
            }

            @Override
            public void onResponse(LoginResult response)
            {
                activity.hideLoading();
                activity.onBindResult(response);
            }
        };

        ApiSession.getOrCreateInstance();
        return ApiSession.getHttpClient().bindOAuthAccount(phone, registerInfo.getPassword(), accessToken, registerInfo.getSource(),
                registerInfo.getOpenid(), registerInfo.getOpenid2(),
                registerInfo.getScreenName(), registerInfo.getProfileImageUrl(),
                registerInfo.getoAuthToken(), registerInfo.getoAuthExpiredIn(), registerInfo.getOauthScreeName(),
                callback);
    }

    @Override
    public void refreshAccessToken() {
        ApiSession.getOrCreateInstance();
        // Same token fetch as LoginPresenterImpl.loadAccessToken, but the token is kept only in
        // this presenter, and a failure shows a dialog rather than a toast.
        ApiSession.getHttpClient().fetchAccessToken(null, null,null, new HostBoundRequest<LoginResult>(activity)
        {
            @Override
            public void onErrorResponse(SNBFClientException error)
            {
                showMessage(error.getMessage());
            }

            @Override
            public void onResponse(LoginResult response)
            {
                accessToken = response.getAccessToken();
            }
        });
    }

    @Override
    public void changePassword(String areaCode, String phone, final String verifyCode, final String password, final String passwordRe)
    {
        // The listener is handed to the client first and then exposed through bindToActivity as an
        // observable; the subscriber receives the result through onNext or onError.
        RxRefHostRequestListener<RequestResult> callback = new RxRefHostRequestListener<>(activity);
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().changePassword(accessToken, areaCode, password, phone, verifyCode, passwordRe, callback);
        callback.bindToActivity(activity)
            .subscribe(new Subscriber<RequestResult>()
            {
                @Override
                public void onCompleted()
                {

                }

                @Override
                public void onError(Throwable error)
                {
                    // Errors are shown in a dialog before the loading indicator is hidden.
                    DialogUtils.showError(error, activity);
                    activity.hideLoading();
                }

                @Override
                public void onNext(RequestResult response)
                {
                    // Loading is hidden for every result; only an isSuccess result shows the toast
                    // and passes the new password to the activity.
                    activity.hideLoading();
                    if (response.isSuccess()){
                        ToastUtil.show("修改成功！");
                        activity.onPasswordChanged(password);
                    } else {
                        // A failed result with no message shows nothing beyond hiding the loading
                        // indicator.
                        if (response.getMessage() != null)
                        showMessage(response.getMessage());
                    }
                }
            });

    }


    /**
     * Shows the exception's message in a dialog over the activity.
     */
    private void handleError(SNBFClientException error) {
        showMessage(error.getMessage());
    }

    private void showMessage(String message) {
        DialogUtils.showMessage(message, activity);
    }
}
