/*
 * Hosts the broker-binding fragment in a frame built in code, passing it the account and request
 * type from the intent. When request type 1 comes with an account, it also logs an analytics event
 * that carries the account's tid.
 */
package com.sollenex.android.trade;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.util.UmengAnalyticsHelper;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.trade.fragment.BindBrokerFragment;
import com.sollenex.android.trade.model.TradeAccount;

public class BindBrokerActivity extends BaseActivity {

    private View container = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        container = new FrameLayout(this);
        container.setId(R.id.fragment_container_id);

        TradeAccount account = getIntent().getParcelableExtra("extra_broker");
        // Defaults to 1 when the extra is missing, and that default also turns on the analytics
        // event below.
        int requestCode = getIntent().getIntExtra("extra_intent_type", 1);
        // Adds the fragment only on first creation, because after recreation the fragment manager
        // restores it and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), BindBrokerFragment.newInstance(account, requestCode))
                    .commit();
        }
        setContentView(container);

        if (requestCode == 1 && account != null) {
            showBindSecTip(account);
        }
    }

    private void showBindSecTip(TradeAccount account) {
        UmengAnalyticsHelper.onEvent(this, getString(R.string.uea_bindSec, account.getTid()));
    }

}
