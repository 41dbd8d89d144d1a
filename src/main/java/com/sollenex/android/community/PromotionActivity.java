package com.sollenex.android.community;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * Promotes one status ("extra_status_id") with the promotion kind "extra_top_type" (2: to the top
 * of the timeline); the host says whether it took.
 */
public class PromotionActivity extends BaseActivity {

    private long statusId;
    private int topType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        setTitle(R.string.promote_status);
        statusId = getIntent().getLongExtra("extra_status_id", 0);
        topType = getIntent().getIntExtra("extra_top_type", 2);
        findViewById(R.id.promotion_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promote();
            }
        });
    }

    private void promote() {
        showLoadingDialog();
        getHttpService().promoteStatus(topType, statusId, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onSuccess(JsonObject response) {
                dismissLoadingDialog();
                boolean success = response != null && "true".equals(JsonParser2.getStringOrNull(response, "success"));
                ((TextView) findViewById(R.id.promotion_state)).setText(success
                        ? R.string.promotion_success : R.string.promotion_failed);
                if (success) {
                    findViewById(R.id.promotion_confirm).setEnabled(false);
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                dismissLoadingDialog();
                ToastUtil.showError(error);
            }
        });
    }
}
