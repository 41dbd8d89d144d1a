/*
 * Shows one strategy product, picked by the "tactic_id" extra, through two separate requests: one
 * fills the title, name and gain, the other hands the stocks of the first returned push to the
 * list adapter. The subscribe button opens the product's subscription web page. Each resume sets
 * RESULT_OK for the caller.
 */
package com.sollenex.android.tactic;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.tactic.adapter.TacticPushAdapter;
import com.sollenex.android.tactic.model.TacticProduct;
import com.sollenex.android.tactic.model.TacticPush;

import java.util.ArrayList;

/**
 * A strategy product ("tactic_id"): its name, gain and latest push. Subscribing is paid for on
 * the product's web page.
 */
public class TacticDetailActivity extends BaseActivity {

    private long tacticId;
    private TacticPushAdapter pushAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tactic_detail_activity);
        // Without the extra the id is 0, and that 0 still goes to both requests and into the
        // subscribe URL.
        tacticId = getIntent().getLongExtra("tactic_id", 0);

        pushAdapter = new TacticPushAdapter(this);
        pushAdapter.setProductId(tacticId);
        ((ListView) findViewById(R.id.tactic_push_list)).setAdapter(pushAdapter);
        findViewById(R.id.tactic_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.open(UrlBuilder.buildUrl("/tactic/subscribe?id=" + tacticId), TacticDetailActivity.this);
            }
        });
        load();
    }

    private void load() {
        // Neither request uses the other's result, so the header and the list fill on their own.
        getHttpService().getTacticProduct(tacticId, new HostBoundRequest<TacticProduct>(this) {
            @Override
            public void onSuccess(TacticProduct product) {
                // The gain is printed with two decimals and a percent sign as it comes, so 3.1
                // shows as "3.10%".
                setTitle(product.getName());
                ((TextView) findViewById(R.id.tactic_name)).setText(product.getName());
                ((TextView) findViewById(R.id.tactic_gain)).setText(String.format("%.2f%%", product.getTotalGain()));
            }

            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
        // Only the newest push is wanted here: the stocks of index 0 alone reach the adapter.
        getHttpService().getTacticPushes(tacticId, new HostBoundRequest<ArrayList<TacticPush>>(this) {
            @Override
            public void onSuccess(ArrayList<TacticPush> pushes) {
                // A null or empty list, or a first push with null stocks, leaves the list as it
                // was instead of clearing it.
                if (pushes != null && !pushes.isEmpty() && pushes.get(0).getStocks() != null) {
                    pushAdapter.setItems(pushes.get(0).getStocks());
                }
            }

            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the subscription page: the caller reloads what the user now holds.
        setResult(RESULT_OK);
    }
}
