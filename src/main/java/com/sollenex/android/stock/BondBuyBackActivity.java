/*
 * Hosts one bond buy-back fragment inside a container built in code, titled with a fixed prefix
 * plus a string resource, and uses the night theme when night mode is on.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.fragment.BondBuyBackFragment;

public class BondBuyBackActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Acme-" + getString(R.string.rank_bond_buy_back));
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container_id);
        // After recreation the fragment manager restores the fragment into the same container id,
        // so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(container.getId(), BondBuyBackFragment.newInstance())
                    .commit();
        }
        setContentView(container);
    }

    @Override protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
