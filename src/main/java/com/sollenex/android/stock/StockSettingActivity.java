/*
 * Binds one check box to a string preference and one row to the push settings screen. The box
 * reads the stored colour value once at creation and writes it back on every toggle, and the
 * alerts row's visibility comes from an intent extra.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.setting.SettingsPushActivity;

/**
 * Watch-list settings: the colour of rises and falls, and the stock alerts. The fund page opens
 * it with extra_hide_stock_notify, which hides the stock alerts.
 */
public class StockSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_setting);
        setTitle(getString(R.string.stock_setting_title));

        final String key = getString(R.string.key_stock_color);
        final String redUp = getString(R.string.value_red_up_green_down);
        final String greenUp = getString(R.string.value_red_down_green_up);
        CheckBox redUpBox = (CheckBox) findViewById(R.id.stock_setting_red_up);
        // Checked unless the stored value equals the green-up string; a missing key defaults to
        // red-up, so the box starts checked when nothing is stored.
        redUpBox.setChecked(!greenUp.equals(PreferenceManager.getDefaultSharedPreferences(this).getString(key, redUp)));
        // The stored value is one of the two resource strings, not a boolean, and apply() writes
        // it asynchronously.
        redUpBox.setOnCheckedChangeListener((button, checked) -> PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putString(key, checked ? redUp : greenUp).apply());

        // The extra defaults to false, so a caller that leaves it out sees the alerts row.
        findViewById(R.id.stock_setting_notify).setVisibility(
                getIntent().getBooleanExtra("extra_hide_stock_notify", false) ? android.view.View.GONE : android.view.View.VISIBLE);
        findViewById(R.id.stock_setting_notify).setOnClickListener(v ->
                startActivity(new Intent(this, SettingsPushActivity.class)));
    }
}
