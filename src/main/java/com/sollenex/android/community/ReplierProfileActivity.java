package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.contract.UserInfoContract;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.ReplierProfilePresenter;

import java.util.Locale;

/**
 * The start of a paid question or an offer. With "extra_ui_mode" 1 it shows the user asked
 * ("extra_user_id") and the price of a question; with 2 the asker sets the reward of an offer that
 * anyone may answer. Confirming hands a PaidAskData to the editor: as the result when a caller
 * waits for one, otherwise by opening the editor.
 */
public class ReplierProfileActivity extends BaseActivity implements UserInfoContract.View2 {

    private static final int WRITE_TYPE_PAID_ASK = 5;
    private static final int WRITE_TYPE_PAID_OFFER = 7;

    private ReplierProfilePresenter presenter;
    private int uiMode;
    private User user;
    private float amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replier_profile);
        uiMode = getIntent().getIntExtra("extra_ui_mode", 1);
        setTitle(uiMode == 2 ? R.string.replier_offer_title : R.string.replier_ask_title);

        findViewById(R.id.replier_amount_input).setVisibility(uiMode == 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.replier_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        presenter = new ReplierProfilePresenter(this, getIntent().getLongExtra("extra_user_id", 0), uiMode);
        presenter.init();
    }

    private void confirm() {
        JsonObject data = new JsonObject();
        if (uiMode == 2) {
            String input = ((EditText) findViewById(R.id.replier_amount_input)).getText().toString().trim();
            try {
                amount = Float.parseFloat(input);
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) {
                ToastUtil.show(R.string.replier_amount_invalid);
                return;
            }
        } else if (user == null) {
            return;
        } else {
            data.addProperty("userId", user.getUserId());
            data.addProperty("userName", user.getScreenName());
        }
        data.addProperty("amount", amount);
        PaidAskData askData = GsonUtil.getGson().fromJson(data, PaidAskData.class);

        if (getCallingActivity() != null) {
            Intent result = new Intent();
            result.putExtra("extra_paid_ask_data", askData);
            setResult(RESULT_OK, result);
        } else {
            Intent intent = new Intent(this, PostStatusActivity.class);
            intent.putExtra("extra_write_type", uiMode == 2 ? WRITE_TYPE_PAID_OFFER : WRITE_TYPE_PAID_ASK);
            intent.putExtra("extra_paid_ask_data", askData);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void showScore(float amount) {
        this.amount = amount;
        ((TextView) findViewById(R.id.replier_price)).setText(
                String.format(Locale.CHINA, getString(R.string.replier_price), amount));
    }

    @Override
    public void showUser(User user) {
        this.user = user;
        ((TextView) findViewById(R.id.replier_name)).setText(user.getScreenName());
        ((TextView) findViewById(R.id.replier_description)).setText(TextUtils.isEmpty(user.getDescription())
                ? "" : user.getDescription());
    }

    /**
     * Called whether or not the user's real name is verified; only verified users take paid
     * questions.
     */
    @Override
    public void showEmpty() {
        findViewById(R.id.replier_unverified).setVisibility(presenter.isRealNameVerified() ? View.GONE : View.VISIBLE);
    }
}
