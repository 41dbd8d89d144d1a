/*
 * Hosts a portfolio container fragment for one user in a full-screen activity with the action bar
 * hidden. The user id comes from the intent, a FrameLayout built in code serves as the fragment
 * host, and the fragment is added only on a fresh start. The theme, status bar and swipe-back
 * setup are overridden here.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.StatusBarUtil2;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.fragment.PortfolioContainerFragment;

public class PortfolioCategoryActivity extends BaseActivity {

    private PortfolioContainerFragment containerFragment;
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        FrameLayout container = new FrameLayout(this);
        // A fixed id lets the fragment manager find the host again after the activity is
        // recreated.
        container.setId(R.id.fragment_container_id);

        // Falls back to -1 when the extra is missing.
        userId = getIntent().getLongExtra("extra_user_id", -1);

        // On recreation the fragment manager restores the existing fragment, so adding only on a
        // fresh start avoids a second copy; containerFragment then stays null.
        if (savedInstanceState == null) {
            containerFragment = PortfolioContainerFragment.newInstance(1, userId);
            getSupportFragmentManager().beginTransaction().add(container.getId(), containerFragment).commit();
        }

        // commit only schedules the transaction, so the container set as content here is in place
        // by the time it runs.
        setContentView(container);
    }

    @Override
    protected void initSwipeBack() {
        setupSwipeBack();
    }

    @Override
    protected void setStatusBarMode(boolean night) {
        // The night flag is ignored; the status bar is made translucent in both modes.
        StatusBarUtil2.setTranslucent(this);
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }



    /**
     * The pages of the portfolio scroll sideways, so swiping back starts only at the left edge.
     */
    private void setupSwipeBack() {
        enableSwipeBackFromEdge();
    }
}
