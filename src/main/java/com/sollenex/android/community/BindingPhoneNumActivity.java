/*
 * Shows the phone number bound to the signed-in account and lets the user move on to changing it.
 * The number comes from the launching intent. When the intent has none, onCreate asks the
 * account-info endpoint and fills the label once a response carries a telephone field. The tap
 * handler passes whatever number is held at tap time to the account verification screen and closes
 * this one.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.account.AccountVerificationActivity;
import com.sollenex.android.foundation.http.SNBFClientException;

public class BindingPhoneNumActivity extends BaseActivity {

    private static final String TAG = "BindingPhoneNumActivity";

    private TextView currentPhoneView;
    private TextView changePhoneView;
    // 手机号
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone_num);

        // 获取手机号
        phoneNum = getIntent().getStringExtra("extra_phone_num");
        Logger2.debug(TAG, "onCreate mPhoneNum = " + phoneNum);

        setTitle(getResources().getString(R.string.bind_phone_number));
        initViews();

        disableSwipeBack();

        // 如果手机号不存在，请求后端获取
        if (phoneNum == null) {
            // Without an intent number the label stays empty until the request succeeds; on error
            // only a dialog is shown and phoneNum stays null.
            fetchPhoneNum();
        } else {
            currentPhoneView.setText("当前手机号：" + phoneNum);
        }
    }

    private void initViews() {
        currentPhoneView = (TextView) findViewById(R.id.tv_current_phone);

        changePhoneView = (TextView) findViewById(R.id.tv_change_phone_num);
        changePhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BindingPhoneNumActivity.this, AccountVerificationActivity.class);
                // phoneNum is read when the tap happens, so a number fetched after onCreate is the
                // one passed along with the mode value.
                intent.putExtra("extra_init_mode", 3);
                intent.putExtra("extra_account", phoneNum);
                startActivity(intent);
                finish();
            }
        });
    }

    private void fetchPhoneNum() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchAccountInfo(new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException error) {
                DialogUtils.showError(error, BindingPhoneNumActivity.this);
            }

            @Override
            public void onSuccess(JsonObject result) {
                // A response without a telephone key leaves both the field and the label as they
                // were.
                if (JsonParser2.isMissing(result, "telephone")) {
                    return;
                }
                phoneNum = JsonParser2.getStringOrNull(result, "telephone");
                currentPhoneView.setText("当前手机号：" + phoneNum);
            }
        });
    }
}
