/*
 * Puts one H5Fragment in a FrameLayout built in code and sends the back key to the page's history
 * before the screen's own back handling.
 */
package com.sollenex.android.base.h5;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;

/**
 * Shows the web page of the "extra_url" extra in an H5Fragment.
 */
public class H5Activity extends BaseActivity {

    private H5Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.h5_container);
        setContentView(container);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, so another add would stack a second page.
        if (savedInstanceState == null) {
            fragment = H5Fragment.newInstance(getIntent().getStringExtra("extra_url"), null);
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        } else {
            fragment = (H5Fragment) getSupportFragmentManager().findFragmentById(container.getId());
        }
    }

    @Override
    public void onBackPressed() {
        // The screen closes when no fragment was found or the page has no earlier entry.
        if (fragment == null || !fragment.goBack()) {
            super.onBackPressed();
        }
    }
}
