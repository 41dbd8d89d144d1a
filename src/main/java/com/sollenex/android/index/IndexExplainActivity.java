/*
 * Shows one of three fixed explanation screens, picking the title and layout from the integer
 * extra key_explain_type, and switches to the night theme when ThemeManager reports night mode.
 */
package com.sollenex.android.index;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;

public class IndexExplainActivity extends BaseActivity {

    int explainType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when the extra is absent; a value outside 1 to 3 matches no case, so
        // neither a title nor a layout is set.
        explainType = getIntent().getIntExtra("key_explain_type", 1);
        switch (explainType) {
            case 1:
                setTitle("聪明指数");
                setContentView(R.layout.smart_explain_layout);
                break;
            case 2:
                setTitle("指数增强");
                setContentView(R.layout.enhance_explain_layout);
                break;
            case 3:
                setTitle("PE相关说明");
                setContentView(R.layout.pe_explain_layout);
                break;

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
