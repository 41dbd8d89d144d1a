/*
 * Password sign-in screen that also hosts the third-party sign-ins. login checks the inputs, calls
 * the HTTP client and on success hands the result to saveLogin, which fills the user session;
 * VerifyPhoneNumActivity reuses saveLogin after a bind. ThirdPartyLogin starts the phone binding
 * for result on this activity. onActivityResult therefore both forwards SDK results to it and
 * closes the screen when the binding succeeds.
 */
package com.sollenex.android.common.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.model.LoginResult;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserLogonData;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.v2.base.api.UserStore;

/**
 * Sign-in with a phone number or mail address and a password, with links to code sign-in, password
 * recovery and the Weibo, QQ and Alipay sign-ins. With "extra_need_back" a successful sign-in
 * returns RESULT_OK to the caller; otherwise it opens the main screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText accountInput;
    private EditText passwordInput;
    private TextView areaCodeView;
    private ThirdPartyLogin thirdPartyLogin;
    /**
     * Read once in onCreate; decides whether a successful password sign-in returns to the caller
     * or opens MainActivity.
     */
    private boolean needBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("登录");
        needBack = getIntent().getBooleanExtra("extra_need_back", false);

        accountInput = (EditText) findViewById(R.id.et_account);
        passwordInput = (EditText) findViewById(R.id.et_password);
        areaCodeView = (TextView) findViewById(R.id.tv_area_code);
        areaCodeView.setText(R.string.country_code_cn);
        // Prefills the account that saveLogin stored after the last successful sign-in, or leaves
        // the field empty.
        accountInput.setText(PreferenceHelper.getString("user_account", "", this));
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_login_by_code).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.iv_login_weibo).setOnClickListener(this);
        findViewById(R.id.iv_login_qq).setOnClickListener(this);
        findViewById(R.id.iv_login_alipay).setOnClickListener(this);

        // The helper holds this activity until onDestroy calls destroy.
        thirdPartyLogin = new ThirdPartyLogin(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            login();
        } else if (id == R.id.tv_login_by_code) {
            startActivity(new Intent(this, AccountVerificationActivity.class));
        } else if (id == R.id.tv_forget_password) {
            startActivity(new Intent(this, GetbackPasswordActivity.class));
        } else if (id == R.id.iv_login_weibo) {
            thirdPartyLogin.loginByWeibo();
        } else if (id == R.id.iv_login_qq) {
            thirdPartyLogin.loginByQQ();
        } else if (id == R.id.iv_login_alipay) {
            thirdPartyLogin.loginByAlipay();
        }
    }

    private void login() {
        final String account = accountInput.getText().toString().trim();
        // Both inputs are trimmed, so input of only spaces counts as empty and gets its toast
        // before any request is made.
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show("请输入手机号或邮箱");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show("请输入密码");
            return;
        }
        showRequestingDialog();
        // Called for its side effect, so that an ApiSession exists before getHttpClient is used.
        ApiSession.getOrCreateInstance();
        // The area code is sent as the label's text, which is country_code_cn as set in onCreate.
        ApiSession.getHttpClient().login(areaCodeView.getText().toString(), account, password, false,
                new HostBoundRequest<LoginResult>(this) {
                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        dismissLoadingDialog();
                        ToastUtil.showError(error);
                    }

                    @Override
                    public void onResponse(LoginResult response) {
                        dismissLoadingDialog();
                        saveLogin(LoginActivity.this, response, account);
                        // The activity finishes in both cases; CLEAR_TOP brings back an existing
                        // MainActivity by clearing the activities above it.
                        if (needBack) {
                            setResult(RESULT_OK);
                        } else {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        finish();
                    }
                });
    }

    /**
     * Stores a sign-in result as the session's logon data, the same way as the code sign-in does,
     * and tells the app that a user has logged in. expires_in counts minutes.
     */
    static void saveLogin(Activity activity, LoginResult response, String account) {
        User user = response.getUser();
        // An empty account, such as an empty phone from the bind screen, leaves the stored account
        // as it was.
        if (!TextUtils.isEmpty(account)) {
            PreferenceHelper.putString("user_account", account, activity);
        }
        UserLogonData logonData = new UserLogonData();
        logonData.setAccessToken(response.getAccessToken());
        logonData.setRefreshToken(response.getRefreshToken());
        // Minutes become milliseconds, e.g. 120 gives 120 × 1000 × 60 = 7,200,000 ms, stored with
        // the current time as the moment the token was got.
        logonData.setExpiresInByInMillis(response.getExpiresIn() * 1000 * 60);
        logonData.setGetTokenTime(System.currentTimeMillis());
        logonData.setUserId(user.getUserId());
        logonData.setCreateAt(user.getCreatedAt().getTime());
        logonData.setAnonymousUser(false);
        // The session receives the logon data before saveLogonData stores it and before onLogin
        // announces the sign-in.
        UserSession.getInstance().setUserLogonData(logonData);
        UserStore.getInstance().saveUser(user);
        UserSession.getInstance().saveLogonData();
        UserSession.getInstance().onLogin(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to ThirdPartyLogin first, so its SDK helpers receive their
        // authorization answers.
        thirdPartyLogin.onActivityResult(requestCode, resultCode, data);
        // The phone binding of a third-party sign-in ends the sign-in too.
        if (requestCode == ThirdPartyLogin.REQUEST_BIND_PHONE && resultCode == RESULT_OK) {
            // This returns RESULT_OK whether or not "extra_need_back" was set, and it does not
            // open MainActivity.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the WeChat API and drops the activity reference that ThirdPartyLogin holds.
        thirdPartyLogin.destroy();
        super.onDestroy();
    }
}
