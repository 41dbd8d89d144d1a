/*
 * Hosts a RebalanceFragment for the cube symbol given as an extra, in edit mode or, with the
 * read-only extra, view-only mode. It never uses the fragment's create mode.
 */
package com.sollenex.android.cube;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.cube.fragment.RebalanceFragment;

/**
 * Changes the holdings of a cube (extra_cube_symbol); with extra_readonly it only shows them.
 */
public class RebalanceActivity extends BaseActivity implements RebalanceFragment.RebalanceListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_rebalance);
        setTitle(R.string.rebalance);
        // On recreation the fragment manager restores the existing fragment; adding again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_id, RebalanceFragment.newInstance(
                            getIntent().getBooleanExtra("extra_readonly", false), false,
                            getIntent().getStringExtra("extra_cube_symbol")))
                    .commit();
        }
    }
}
