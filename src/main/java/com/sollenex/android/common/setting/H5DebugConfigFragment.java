/*
 * Debug settings page for four H5 container values: an enable switch, an HTTPS switch, a host IP
 * and a port. onViewCreated loads them from the default SharedPreferences into the widgets.
 * onBackPressed writes the widgets back under the same string-resource keys, so both methods must
 * keep using matching keys.
 */
package com.sollenex.android.common.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.common.BaseFragment;

/**
 * H5容器化调试配置页面
 */
public class H5DebugConfigFragment extends BaseFragment {
    private CheckBox mConfigSwitchView;
    private CheckBox mHttpsSwitchView;
    private EditText mIpView;
    private EditText mPortView;
    /**
     * Assigned in onViewCreated; onBackPressed depends on that having already run.
     */
    private SharedPreferences mSharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_h5_debug_config, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.h5_debug_config);
        mConfigSwitchView = (CheckBox) view.findViewById(R.id.frag_h5_debug_config_switch);
        mHttpsSwitchView = (CheckBox) view.findViewById(R.id.frag_h5_debug_config_https);
        mIpView = (EditText) view.findViewById(R.id.frag_h5_debug_config_ip);
        mPortView = (EditText) view.findViewById(R.id.frag_h5_debug_config_port);

        // init data
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults for values never saved are both switches off and port 80.
        boolean enableConfig = mSharedPreferences.getBoolean(
                ResourceUtils.getString(R.string.key_h5_debug_config_enable), false);
        boolean enableHttps = mSharedPreferences.getBoolean(
                ResourceUtils.getString(R.string.key_h5_debug_config_https_enable), false);
        String ip = mSharedPreferences.getString(
                ResourceUtils.getString(R.string.key_h5_debug_config_ip), "");
        // The port is kept as a string, so any typed text is stored without parsing or range
        // checks.
        String port = mSharedPreferences.getString(
                ResourceUtils.getString(R.string.key_h5_debug_config_port), "80");
        mConfigSwitchView.setChecked(enableConfig);
        mHttpsSwitchView.setChecked(enableHttps);
        mIpView.setText(ip);
        mPortView.setText(port);
    }

    @Override
    public boolean onBackPressed() {
        // Values are saved only on a back press; leaving the page any other way keeps the
        // previously stored values.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(ResourceUtils.getString(R.string.key_h5_debug_config_enable), mConfigSwitchView.isChecked());
        editor.putBoolean(ResourceUtils.getString(R.string.key_h5_debug_config_https_enable), mHttpsSwitchView.isChecked());
        editor.putString(ResourceUtils.getString(R.string.key_h5_debug_config_ip), mIpView.getText().toString());
        editor.putString(ResourceUtils.getString(R.string.key_h5_debug_config_port), mPortView.getText().toString());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so back navigation is not blocked.
        editor.apply();
        // Returns the base class's result, so saving does not change how the back press itself is
        // handled.
        return super.onBackPressed();
    }
}
