/*
 * Shows one cube, identified by the symbol extra. The holdings come from a read-only
 * RebalanceFragment placed in a container, and the header fields come from a separate getCube
 * request, so the two load independently. The rebalance button opens RebalanceActivity for a
 * result. When that returns RESULT_OK, this screen sets its own result to OK and reloads both the
 * holdings fragment and the header.
 */
package com.sollenex.android.cube;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.cube.fragment.RebalanceFragment;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * A cube (extra_cube_symbol): its name, net value and gains, its holdings, and for its owner
 * the way to rebalance it. The result tells the opener that the cube may have changed.
 */
public class CubeActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to tell a finished rebalance from other results.
     */
    private static final int REQUEST_REBALANCE = 1;

    private String symbol;
    /**
     * Null until getCube succeeds; showCube does nothing while it is null.
     */
    private Cube cube;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube);
        symbol = getIntent().getStringExtra("extra_cube_symbol");

        findViewById(R.id.cube_rebalance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CubeActivity.this, RebalanceActivity.class);
                intent.putExtra("extra_cube_symbol", symbol);
                startActivityForResult(intent, REQUEST_REBALANCE);
            }
        });
        showHoldings();
        loadCube();
    }

    private void showHoldings() {
        // Replacing rather than adding drops the old fragment, so each call gets a fresh one that
        // fetches the holdings again. commitAllowingStateLoss lets this run from onActivityResult
        // without throwing if state was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.cube_holdings_container, RebalanceFragment.newInstance(true, false, symbol))
                .commitAllowingStateLoss();
    }

    private void loadCube() {
        getHttpService().getCube(symbol, new HostBoundRequest<Cube>(this) {
            @Override
            public void onSuccess(Cube result) {
                cube = result;
                showCube();
            }

            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }

    private void showCube() {
        if (cube == null) {
            return;
        }
        setTitle(cube.getName());
        ((TextView) findViewById(R.id.cube_name)).setText(cube.getName() + " " + cube.getSymbol());
        ((TextView) findViewById(R.id.cube_net_value)).setText(cube.getNetValue());
        ((TextView) findViewById(R.id.cube_gain)).setText(getString(R.string.cube_gains,
                String.format("%.2f%%", cube.getDailyGain()), String.format("%.2f%%", cube.getTotalGain())));
        // Only the owner may rebalance; a missing owner or another user's id hides the button.
        boolean mine = cube.getOwner() != null && cube.getOwner().getUserId() == UserSession.getInstance().getUserId();
        findViewById(R.id.cube_rebalance).setVisibility(mine ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REBALANCE && resultCode == RESULT_OK) {
            // Passes the change on, so the screen that opened this one can refresh too.
            setResult(RESULT_OK);
            showHoldings();
            loadCube();
        }
    }
}
