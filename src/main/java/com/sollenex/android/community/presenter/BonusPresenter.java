/*
 * Claims a bonus on a status and falls back to a captcha flow when the server requires one.
 * claimBonus sends the claim with no captcha fields. When the failure carries error code 20237,
 * startCaptcha attaches a listener to the shared geetestConfig and starts the SDK flow. The SDK's
 * button click leads to fetchCaptchaData, which loads the first-step data, and the dialog result
 * feeds submitBonusWithCaptcha again. loadBonusAndUser shows the bonus and its user, and it also
 * builds geetestUtils and geetestConfig, so it must run before startCaptcha or destroy can use
 * them.
 */
package com.sollenex.android.community.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.geetest.sdk.GT3GeetestUtils;
import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.util.DeviceUtil;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.community.BonusActivity;
import com.sollenex.android.community.contract.BonusContract;
import com.sollenex.android.community.model.Bonus;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public class BonusPresenter implements BonusContract.Presenter {

    private BonusContract.View2 view;
    private long statusId;
    private long userId;
    /**
     * Only initGeetest assigns this and geetestConfig; startCaptcha, fetchCaptchaData and destroy
     * dereference them without a null check.
     */
    private GT3GeetestUtils geetestUtils;
    private com.geetest.sdk.GT3ConfigBean geetestConfig;

    public BonusPresenter(BonusContract.View2 view, long statusId, long userId) {
        this.view = view;
        this.statusId = statusId;
        this.userId = userId;
    }

    public void claimBonus() {
        // The first attempt sends no captcha fields, so a server that wants verification answers
        // with the 20237 failure handled below.
        submitBonusWithCaptcha(null, null, null);
    }

    private void submitBonusWithCaptcha(String challenge,
                                        String validate, String seccode) {
        // The view is cast to BonusActivity here and throughout, so the presenter only works with
        // a view that is that activity; any other view type throws ClassCastException.
        ApiSession.getHttpClient().submitBonus(statusId,
                false, challenge, validate, seccode,
                new HostBoundRequest<Bonus>((BonusActivity) view) {
                    @Override
                    public void onFailure(SNBFClientException error) {
                        // error code 20237: the server asks for a captcha first
                        if (error instanceof SNBFApiError
                                && "20237".equals(((SNBFApiError) error).getErrorCode())) {
                            startCaptcha();
                        } else {
                            // Any other failure, including non-API client errors, just shows an
                            // error toast and ends the claim.
                            ToastUtil.showError(error, true);
                        }
                    }

                    @Override
                    public void onSuccess(Bonus bonus) {
                        // The true flag marks a bonus that comes from a claim, unlike showBonus in
                        // loadBonusAndUser.
                        view.showBonusWithState(bonus, true);
                    }
                });
    }

    @Override
    public void loadBonusAndUser() {
        // Both listeners are created and zipped before the requests are issued below, so the zip
        // is already subscribed when either response arrives.
        RxRefHostRequestListener<User> userObservable = new RxRefHostRequestListener<>((BonusActivity) view);
        RxRefHostRequestListener<Bonus> bonusObservable = new RxRefHostRequestListener<>((BonusActivity) view);
        // zip emits once, only after both the user and the bonus have arrived; an error from
        // either request goes straight to the error action.
        Observable.zip(userObservable.asObservable(), bonusObservable.asObservable(), new Func2<User, Bonus, Object>() {
            @Override
            public Object call(User user, Bonus bonus) {
                view.showBonus(bonus);
                // A null user still lets the bonus be shown; only the user part is skipped.
                if (user != null) {
                    view.showUser(user);
                }
                return null;
            }
        }).subscribe(new Action1<Object>() {

            // Nothing is needed here because the Func2 above has already pushed both results to
            // the view.
            @Override
            public void call(Object o) {

            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                showError((Throwable) o);
            }

            public void showError(Throwable throwable) {
                view.showError(throwable);
            }
        });


        // Makes sure the session exists before getHttpClient is read.
        ApiSession.getOrCreateInstance();
        ApiService apiService = ApiSession.getHttpClient();
        apiService.getUserInfo(userId, userObservable);
        apiService.getBonus(statusId, bonusObservable);

        // Runs after the requests are dispatched, so the captcha objects exist before any later
        // claim can fail with 20237.
        initGeetest();
    }

    private void initGeetest() {
        geetestUtils = new GT3GeetestUtils((BonusActivity) view);
        // This only stores settings; the listener is attached later in startCaptcha, each time a
        // captcha is needed.
        geetestConfig = new com.geetest.sdk.GT3ConfigBean();
        geetestConfig.setPattern(1);
        geetestConfig.setCanceledOnTouchOutside(false);
        geetestConfig.setUnCanceledIfUrlLoad(false);
        geetestConfig.setLang(null);
        geetestConfig.setTimeout(9000);
        geetestConfig.setWebviewTimeout(6000);
    }

    private void startCaptcha() {
        // Without a network the dialog message is shown and the captcha flow is not started at
        // all.
        if (!DeviceUtil.isNetworkAvailable((BonusActivity) view)) {
            DialogUtils.showMessage("网络不可用，请检查网络连接是否正常", (BonusActivity) view);
            return;
        }
        // A fresh listener replaces the previous one on every call, so a repeated captcha sends
        // only its own result back.
        geetestConfig.setListener(new com.geetest.sdk.GT3Listener() {

            @Override
            public void onApi1Result(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.e("onApi1Result ", result);
                }
            }

            @Override
            public void onDialogReady(String message) {
                if (!TextUtils.isEmpty(message)) {
                    Log.e("onDialogReady ", message);
                }
            }

            @Override
            public void onDialogResult(String result) {
                // An empty result is ignored and the dialog is left as it is.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // JSONObject.get throws JSONException when a key is missing; the catch below
                    // then only logs it, and the dismiss calls are skipped.
                    String challenge = jsonObject.get("geetest_challenge").toString();
                    String validate = jsonObject.get("geetest_validate").toString();
                    String seccode = jsonObject.get("geetest_seccode").toString();
                    geetestUtils.dismissGeetestDialog();
                    geetestUtils.dismissGeetestDialog();
                    // The claim is resent only when all three captcha values are non-empty;
                    // otherwise the dialog closes and nothing is submitted.
                    if (!TextUtils.isEmpty(challenge) && !TextUtils.isEmpty(validate) && !TextUtils.isEmpty(seccode)) {
                        submitBonusWithCaptcha(challenge, validate, seccode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(com.geetest.sdk.GT3ErrorBean error) {
                Log.e("onFailed", "onFailed: " + error.errorDesc);
                // Failure only closes the dialog; the claim is not retried.
                geetestUtils.dismissGeetestDialog();
            }

            @Override
            public void onButtonClick() {
                // The first-step data is fetched only when the user taps the captcha button, not
                // when the flow starts.
                fetchCaptchaData();
            }

            @Override
            public void onReceiveCaptchaCode(int value) {

            }

            @Override
            public void onStatistics(String message) {

            }

            @Override
            public void onClosed(String message) {

            }
        });
        // init must see the config with the listener already set, and startCustomFlow then waits
        // for onButtonClick.
        geetestUtils.init(geetestConfig);
        geetestUtils.startCustomFlow();
    }

    private void fetchCaptchaData() {
        String deviceid = DeviceUtil.getDeviceId();
        String token = UserSession.getInstance().getToken();

        ApiSession.getHttpClient().getGeetestConfig(deviceid, token,
                new HostBoundRequest<JsonObject>((BonusActivity) view) {
                    @Override
                    public void onFailure(SNBFClientException error) {
                        // On failure the SDK still gets called with null first-step data rather
                        // than the flow being stopped.
                        geetestConfig.setApi1Json(null);
                        geetestUtils.getGeetest();
                    }

                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        JSONObject initJson = null;
                        try {
                            // The Gson object is converted to org.json through its string form; if
                            // that fails, initJson stays null and is passed on like the failure
                            // case.
                            initJson = new JSONObject(jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        geetestConfig.setApi1Json(initJson);
                        geetestUtils.getGeetest();
                    }
                });
    }

    @Override
    public void destroy() {
        // Needs geetestUtils, which exists only after loadBonusAndUser.
        geetestUtils.destory();
    }
}
