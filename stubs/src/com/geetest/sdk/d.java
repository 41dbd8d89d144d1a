package com.geetest.sdk;

/** Stand-in for the Geetest SDK's GT3Listener under the shrunk name the code uses (not served): the captcha's callbacks. */
public interface d {

    /** onButtonClick: the captcha starts; the app fetches its init data and passes it to the config. */
    void a();

    /** onReceiveCaptchaCode. */
    void a(int code);

    /** onStatistics. */
    void a(String result);

    /** onClosed. */
    void b(String message);

    /** onApi1Result. */
    void c(String result);

    /** onDialogReady. */
    void d(String message);

    /** onDialogResult: the solved captcha's challenge, validate and seccode, as JSON. */
    void e(String result);

    /** onFailed. */
    void a(c error);
}
