/*
 * Phone verification screen that serves several jobs: its buttons check the input and hand the
 * work to PhoneBindPresenterImpl. The presenter answers through the public callbacks below, which
 * show errors or set RESULT_OK and finish. startCountdown drives a 60-second countdown on a
 * Handler, which onDestroy clears. In the OAuth mode a successful bind is saved as a login through
 * LoginActivity.saveLogin.
 */
package com.sollenex.android.common.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.InputValidator;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.account.presenter.PhoneBindPresenterImpl;
import com.sollenex.android.common.model.LoginResult;
import com.sollenex.android.common.model.OAuthRegisterInfo;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.foundation.http.SNBFClientException;

import butterknife.ButterKnife;

/**
 * Phone number screen. "extra_verify_phone_intent" picks the job: MODE_BIND_OAUTH binds the
 * third-party account in "extra_register_info" to a phone and a password, MODE_RESET_PASSWORD sets
 * a new password by phone code, MODE_BIND_PHONE binds a phone to the logged-in user and
 * MODE_NEW_PHONE replaces "extra_original_phone" with a new number.
 */
public class VerifyPhoneNumActivity extends BaseActivity implements View.OnClickListener {
    private static final int MODE_BIND_OAUTH = 1;
    private static final int MODE_RESET_PASSWORD = 2;
    private static final int MODE_BIND_PHONE = 3;
    private static final int MODE_NEW_PHONE = 4;

    TextView mAreaTextView;
    EditText mPhoneNumberEditText;
    EditText mNewPwd;
    EditText mConfirmPwd;
    Button getVerCodeButton;
    EditText mVerifyCodeEditText;

    private PhoneBindPresenterImpl presenter;
    private OAuthRegisterInfo registerInfo;
    private int mode;
    private int countdownSeconds;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_num);
        ButterKnife.bind(this);

        // Without the extra the screen runs as MODE_BIND_PHONE; registerInfo is filled only by the
        // OAuth caller and is null otherwise.
        mode = getIntent().getIntExtra("extra_verify_phone_intent", MODE_BIND_PHONE);
        registerInfo = (OAuthRegisterInfo) getIntent().getSerializableExtra("extra_register_info");
        setTitle(mode == MODE_RESET_PASSWORD ? "重置密码" : "绑定手机号");
        // The two phone-binding modes need no password, so those fields are hidden, and onClick
        // returns before reading them.
        if (mode == MODE_BIND_PHONE || mode == MODE_NEW_PHONE) {
            mNewPwd.setVisibility(View.GONE);
            mConfirmPwd.setVisibility(View.GONE);
        }
        String originalPhone = getIntent().getStringExtra("extra_original_phone");
        if (!TextUtils.isEmpty(originalPhone)) {
            mPhoneNumberEditText.setHint("原手机号 " + originalPhone);
        }
        mAreaTextView.setText(ResourceUtils.getString(R.string.country_code_cn));
        getVerCodeButton.setOnClickListener(this);
        findViewById(R.id.complete_verify).setOnClickListener(this);

        presenter = new PhoneBindPresenterImpl(this);
        // Runs once as the screen opens, before any button can be pressed.
        presenter.refreshAccessToken();
    }

    private String areaCode() {
        return mAreaTextView.getText().toString();
    }

    private String phone() {
        return mPhoneNumberEditText.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler, so a phone number is required both before a code is
        // requested and before completing.
        if (TextUtils.isEmpty(phone())) {
            ToastUtil.show("请输入手机号");
            return;
        }
        if (v.getId() == R.id.get_verification_code) {
            showRequestingDialog();
            presenter.sendVerificationCode(areaCode(), phone(), false);
            return;
        }
        String code = mVerifyCodeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请输入验证码");
            return;
        }
        // These modes end with the code check; the password checks below apply only to reset and
        // OAuth binding.
        if (mode == MODE_BIND_PHONE || mode == MODE_NEW_PHONE) {
            presenter.verifyPhone(areaCode(), phone(), code);
            return;
        }
        String password = mNewPwd.getText().toString().trim();
        String passwordRe = mConfirmPwd.getText().toString().trim();
        if (!InputValidator.isValidPassword(password)) {
            ToastUtil.show(R.string.strong_password);
        } else if (!password.equals(passwordRe)) {
            ToastUtil.show("两次输入的密码不一致");
        } else if (mode == MODE_RESET_PASSWORD) {
            showRequestingDialog();
            presenter.changePassword(areaCode(), phone(), code, password, passwordRe);
        } else {
            presenter.checkPhoneRegistered(areaCode(), phone(), phone(), code, password);
        }
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    public void startCountdown() {
        // The runnable runs at once, showing 60 and leaving 59, then runs once a second; after
        // showing 1 the next run finds 0, restores the label and enables the button about 60
        // seconds after the start.
        countdownSeconds = 60;
        getVerCodeButton.setEnabled(false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (countdownSeconds > 0) {
                    getVerCodeButton.setText(ResourceUtils.getFormattedString(R.string.second_after, countdownSeconds--));
                    handler.postDelayed(this, 1000);
                } else {
                    getVerCodeButton.setText(R.string.get_verify_code);
                    getVerCodeButton.setEnabled(true);
                }
            }
        });
    }

    public void onVerifyResult(RequestResult result) {
        if (result.isSuccess()) {
            ToastUtil.show(R.string.verified_success);
            setResult(Activity.RESULT_OK);
            finish();
        } else if (result.getMessage() != null) {
            ToastUtil.show(result.getMessage());
        }
    }

    public void onCheckPhoneResult(JsonObject response, String account) {
        // The password is read again from the field that onClick already checked, and the register
        // info is bound to the checked account.
        registerInfo.setPassword(mNewPwd.getText().toString().trim());
        showRequestingDialog();
        presenter.bindOAuthAccount(account, registerInfo);
    }

    public void onCheckPhoneError(SNBFClientException error, String verifyCode) {
        ToastUtil.showError(error);
    }

    public void onBindResult(LoginResult result) {
        // The phone is saved as the account, so LoginActivity prefills it next time; RESULT_OK
        // reaches the caller, which for a third-party sign-in is ThirdPartyLogin's host.
        LoginActivity.saveLogin(this, result, phone());
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void onPasswordChanged(String password) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown, so it no longer reposts itself or touches the button after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
