/*
 * Sends a password-reset request for an entered email and shows the result in a dialog. A click
 * with an empty email does nothing. With a stored access token the reset goes out at once;
 * otherwise a login call is made first and its token is used. The same result callback serves both
 * paths and dismisses the loading dialog that is shown once the requests have started.
 */
package com.sollenex.android.common.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.LoginResult;
import com.sollenex.android.foundation.http.SNBFClientException;

public class GetbackPasswordActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.account_getback_password);
    setTitle("找回密码");

    findViewById(R.id.getback_password_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An email that is empty after trimming returns at once, with no request, no dialog and no
        // message.
        final String email = ((EditText) findViewById(R.id.email_input)).getText().toString().trim();
        if (email.equals("")) {
          return;
        }

        // Shared by both paths. Success needs "success" to be true in the response; if the field
        // is missing it counts as false and the request-failed text is shown. Confirm finishes the
        // screen and cancel keeps it open.
        final HostBoundRequest<JsonObject> callback = new HostBoundRequest<JsonObject>(GetbackPasswordActivity.this) {
          @Override
          public void onErrorResponse(SNBFClientException error) {
            dismissLoadingDialog();
            ToastUtil.showError(error);
          }

          @Override
          public void onResponse(JsonObject response) {
            dismissLoadingDialog();
            String content = "";
            if (JsonParser2.getBoolean(response, "success", false)) {
              content = getString(R.string.tip_getback_password);
            } else {
              content = getString(R.string.request_failed);
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(GetbackPasswordActivity.this)
                    .title(R.string.tip)
                    .content(content)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                      @Override
                      public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        finish();
                      }
                    });

            builder.show();
          }

        };

        ApiSession.getOrCreateInstance();
        final ApiService api = ApiSession.getHttpClient();

        // The token counts as present only when it is neither null nor empty.
        if (UserSession.getInstance().getAccessToken() != null && !UserSession.getInstance().getAccessToken().equals("")) { // 已经登录
          api.resetPassword(email, UserSession.getInstance().getAccessToken(), callback);
        } else {
          // The login call is made with all-null arguments. Its error shows a toast and sends no
          // reset; its success does not dismiss the loading dialog, which the reset callback does
          // later.
          api.login(null, null, null, new HostBoundRequest<LoginResult>(GetbackPasswordActivity.this) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
              dismissLoadingDialog();
              ToastUtil.showError(error);
            }

            @Override
            public void onResponse(LoginResult response) {
              api.resetPassword(email, response.getAccessToken(), callback);
            }
          });
        }

        // Shown after the request call, and dismissed by whichever callback finishes the flow.
        showRequestingDialog();
      }
    });
  }

  @Override
  protected void applyTheme() {
    super.applyTheme();
  }
}
