/*
 * Lets the user change the login password, or set one when extra_is_set_password is true; in that
 * case the old-password row is hidden and not checked. Tapping the submit button validates the
 * fields locally, then submitPassword sends the old, new and confirmation values to the server and
 * waits on an Rx listener bound to the activity. On success the activity finishes with a result.
 * That result is RESULT_OK carrying the original H5Event when one was passed in, otherwise result
 * code 5.
 */
package com.sollenex.android.common.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.h5.H5Event;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.InputValidator;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.RequestResult;

import rx.Subscriber;

/**
 * 修改密码页面
 */
public class UpdatePasswordActivity extends BaseActivity {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private H5Event h5Event;
    private boolean isSetPassword = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The optional H5Event extra is kept so it can be returned with the result.
        if (getIntent().getParcelableExtra("extra_event") != null) {
            h5Event = getIntent().getParcelableExtra("extra_event");
        }
        // This title is replaced below when the screen sets a new password instead of changing
        // one.
        setTitle("修改登录密码");
        isSetPassword = getIntent().getBooleanExtra("extra_is_set_password", false);
        if (isSetPassword) {
            setTitle("设置登录密码");
        }
        setContentView(R.layout.account_update_password);
        initViews();
    }

    private void initViews() {
        oldPasswordEdit = (EditText) findViewById(R.id.old_password);
        newPasswordEdit = (EditText) findViewById(R.id.new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_new_password);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure with a toast: old password
                // (change mode only), empty new password, password strength, empty confirmation,
                // then match. All values are trimmed, so " abc " and "abc" count as equal.
                if (!isSetPassword && oldPasswordEdit.getText().toString().trim().equals("")) {
                    ToastUtil.show("旧密码不能为空");
                } else {
                    String newPassword2 = confirmPasswordEdit.getText().toString().trim();
                    String newPassword = newPasswordEdit.getText().toString().trim();
                    if (newPassword.equals("")) {
                        ToastUtil.show("新密码不能为空");
                    } else if (!InputValidator.isValidPassword(newPassword)) {
                        ToastUtil.show(R.string.strong_password);
                    } else if (newPassword2.equals("")) {
                        ToastUtil.show("确认密码不能为空");
                    } else if (!newPassword.equals(newPassword2)) {
                        ToastUtil.show("两次输入的密码不一致");
                    } else {
                        submitPassword();
                    }
                }
            }
        });

        if (isSetPassword) {
            findViewById(R.id.old_password_view).setVisibility(View.GONE);
        } else {
            // Tapping anywhere on a row moves focus to that row's text field.
            findViewById(R.id.old_password_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    oldPasswordEdit.requestFocus();
                }
            });
        }
         findViewById(R.id.new_password_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPasswordEdit.requestFocus();
            }
        });

         findViewById(R.id.confirm_password_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPasswordEdit.requestFocus();
            }
        });
    }

    private void submitPassword() {
        // In set-password mode the hidden old field is still read and sent; it is empty unless
        // text was put there.
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        String confirmNewPassword = confirmPasswordEdit.getText().toString().trim();
        final String newPassword = newPasswordEdit.getText().toString().trim();
        // The listener is created first and passed to updatePassword. Subscribing to it afterwards
        // delivers the response, and bindToActivity ties that delivery to this activity.
        RxRefHostRequestListener<RequestResult> listener = new RxRefHostRequestListener<RequestResult>(
                this);
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().updatePassword(oldPassword, newPassword,
                confirmNewPassword, listener);
        // Both onNext and onError dismiss this dialog.
        showLoadingDialog(getString(R.string.loading));
        listener.bindToActivity(this).subscribe(new Subscriber<RequestResult>() {
            @Override
            public void onError(Throwable e) {
                ToastUtil.showError(e);
                dismissLoadingDialog();
            }

            @Override
            public void onNext(RequestResult result) {
                dismissLoadingDialog();
                // A failed result keeps the screen open. The message is shown only when the server
                // sent one.
                if (result.isSuccess()) {
                    ToastUtil.show(isSetPassword ? "设置成功！" : "修改成功！");
                    //从H5发起的通知重新需要发送结果消息
                    if (h5Event != null) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("extra_event", h5Event);
                        // The original event goes back with the result value 0 so the caller can
                        // match the reply to its request.
                        resultIntent.putExtra("extra_event_result", 0);
                        setResult(RESULT_OK, resultIntent);
                    } else {
                        setResult(5);
                    }
                    finish();
                } else if (result.getMessage() != null) {
                    ToastUtil.show(result.getMessage());
                }
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
