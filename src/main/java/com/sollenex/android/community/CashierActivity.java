/*
 * The screen reads the packet's amount, count, type and text from the intent and shows them; the
 * pay tap posts them to /bonus/pay_order. The reply's pay_url goes to Alipay's PayTask, whose H5
 * callback ends the activity with the result. If Alipay does not take the url, a toast shows and
 * the screen stays open.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.google.gson.JsonElement;
import com.sollenex.android.R;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.HashMap;
import java.util.Locale;

/**
 * Pays for a red packet ("extra_type" "type_send_bonus"): the host makes the order and its Alipay
 * pay url, and Alipay's cashier takes the payment. The caller gets "result_pay_state", true only
 * for a payment Alipay reports done ("9000").
 */
public class CashierActivity extends BaseActivity {

    private long amount;
    private long number;
    private String bonusType;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier);
        setTitle(R.string.cashier_title);
        // A missing amount or count extra reads as 0.
        amount = getIntent().getLongExtra("extra_bonus_amount", 0);
        number = getIntent().getLongExtra("extra_bonus_number", 0);
        bonusType = getIntent().getStringExtra("extra_bonus_type");
        content = getIntent().getStringExtra("extra_bonus_content");

        // The amount comes in cents: 600 shows as 6.00.
        ((TextView) findViewById(R.id.cashier_amount)).setText(String.format(Locale.CHINA, "%.2f", amount / 100.0));
        ((TextView) findViewById(R.id.cashier_description)).setText(getString(R.string.cashier_bonus_description, number));
        findViewById(R.id.cashier_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });
    }

    private void createOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", String.valueOf(amount));
        params.put("count", String.valueOf(number));
        params.put("type", bonusType);
        // Absent text is sent as an empty string rather than left out.
        params.put("text", content == null ? "" : content);
        showLoadingDialog();
        getHttpService().request("/bonus/pay_order", "post", params, null, new HostBoundRequest<JsonElement>(this) {
            @Override
            public void onSuccess(JsonElement result) {
                dismissLoadingDialog();
                // A null or non-object reply gives a null payUrl, which is still handed to pay.
                String payUrl = result != null && result.isJsonObject()
                        ? JsonParser2.getStringOrNull(result.getAsJsonObject(), "pay_url") : null;
                pay(payUrl);
            }

            @Override
            public void onError(SNBFClientException error) {
                dismissLoadingDialog();
                ToastUtil.showError(error);
            }
        });
    }

    private void pay(String payUrl) {
        // The returned flag tells whether Alipay took the url; this callback is the only path to
        // finishWithPayState.
        boolean intercepted = new PayTask(this).payInterceptorWithUrl(payUrl, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                // runOnUiThread makes the toast and finish run on the main thread whatever thread
                // the SDK calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWithPayState("9000".equals(result.getResultCode()));
                    }
                });
            }
        });
        if (!intercepted) {
            ToastUtil.show(R.string.cashier_pay_unavailable);
        }
    }

    private void finishWithPayState(boolean paid) {
        if (!paid) {
            ToastUtil.show(R.string.cashier_unpaid);
        }
        Intent data = new Intent();
        data.putExtra("result_pay_state", paid);
        // RESULT_OK is set for both outcomes, so the caller must read result_pay_state to know
        // whether the payment went through.
        setResult(RESULT_OK, data);
        finish();
    }
}
