/*
 * Edits the time-sharing chart indicators. onCreateView loads them from ChartIndicatorSettings
 * into an IndicatorSettingAdapter built with 0, and onPause writes the adapter's whole list as
 * JSON under the time-sharing preference key.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.ChartIndicatorSettings;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.stock.adapter.IndicatorSettingAdapter;

/**
 * The time-sharing tab of the K-line settings: the indicators under the time-sharing chart, each
 * switched on or off. The list is saved when the tab leaves the screen.
 */
public class KLineTimeSharingSettingFragment extends BaseFragment {
    private IndicatorSettingAdapter adapter;

    public static KLineTimeSharingSettingFragment getInstance() {
        return new KLineTimeSharingSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kline_indicator_setting, container, false);
        // Built with 0 where the K-line tab passes 1.
        adapter = new IndicatorSettingAdapter(getActivity(), 0);
        adapter.setItems(ChartIndicatorSettings.timeSharingIndicators(getContext()));
        ((ListView) view.findViewById(R.id.indicator_list)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves on every pause, changed or not, so the stored list always matches what the tab
        // last showed.
        PreferenceHelper.putString(getString(R.string.key_time_sharing_chart_setting),
                GsonUtil.getGson().toJson(adapter.getItems()), getContext());
    }
}
