/*
 * Hosts a fund-rank list screen by building a bare container and placing a FundRankFragment in it.
 * The intent supplies the title and the fund parent type id, and both are passed to the fragment.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;

public class FundRankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageTitle = getIntent().getStringExtra("extra_rank_title");
        setTitle(pageTitle);

        // A missing extra falls back to the fragment's default parent type.
        int fundParentTypeId = getIntent().getIntExtra("extra_fund_type_id", FundRankFragment.DEFAULT_FUND_PARENT_TYPE_ID);

        FrameLayout frameLayout = new FrameLayout(this);
        // The container needs a fixed id so the fragment manager can re-attach the fragment to it
        // after the activity is recreated.
        frameLayout.setId(R.id.fragment_container_id);
        // After recreation the fragment manager restores the existing fragment; adding one again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().
                    beginTransaction().
                    add(frameLayout.getId(), FundRankFragment.newInstance(fundParentTypeId, pageTitle)).
                    commit();
        }
        setContentView(frameLayout);
    }

    @Override
    protected void applyTheme() {
        // Night mode switches to the night style; otherwise the base theme applies.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
