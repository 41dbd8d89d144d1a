package com.geetest.sdk;

/** Stand-in for the Geetest SDK's GT3Listener (not served): the captcha's callbacks. */
public interface GT3Listener {

    /** The captcha starts; the app fetches its init data and passes it to the config. */
    void onButtonClick();

    void onReceiveCaptchaCode(int code);

    void onStatistics(String result);

    void onClosed(String message);

    void onApi1Result(String result);

    void onDialogReady(String message);

    /** The solved captcha's challenge, validate and seccode, as JSON. */
    void onDialogResult(String result);

    void onFailed(GT3ErrorBean error);
}
