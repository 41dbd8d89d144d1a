/*
 * Shows a static help screen titled with a no-internet-connection message. In night mode,
 * applyTheme applies the night style; otherwise it defers to BaseActivity.
 */
package com.sollenex.android.common;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;

public class NetworkHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_network_help);
        this.setTitle("未能连接到互联网");
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            this.setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
