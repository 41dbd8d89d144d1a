/*
 * Hosts a TopDownBreakFragment created with the "extra_type_last_top" type, opened through the
 * static start helper. onCreate inflates the layout and sets the title, then places the fragment
 * into its container.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.fragment.TopDownBreakFragment;

public class LastLimitUpActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, LastLimitUpActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_up_down_break_list);

        enableSwipeBackFromEdge();
        setTitle(getString(R.string.stock_last_limit_up));
        try {
            // The fragment transaction is skipped once the activity has already been destroyed.
            if (isDestroyed()) return;

            TopDownBreakFragment fragment = TopDownBreakFragment.newInstance("extra_type_last_top");
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // The fragment's class name serves as its tag, and replace removes any fragment
            // already in the container.
            transaction.replace(R.id.last_up_to_top_detail_fragment, fragment, fragment.getClass().getName());
            // commitAllowingStateLoss lets the commit go through even after state has been saved;
            // any exception thrown in this block is only printed.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
