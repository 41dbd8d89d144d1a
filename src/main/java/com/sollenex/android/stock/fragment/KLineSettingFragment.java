/*
 * Edits the K-line indicators as one list. onCreateView joins the main-chart items and then the
 * sub-chart items from ChartIndicatorSettings, and records how many main items there were. onPause
 * splits the adapter's list at that count and writes each part as JSON under its own preference
 * key.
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
import com.sollenex.android.stockchart.model.IndicatorSettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The K-line tab of the K-line settings: the main-chart indicators first, then the sub-chart
 * indicators, in one list. Each part is saved under its own key when the tab leaves the screen.
 */
public class KLineSettingFragment extends BaseFragment {
    private IndicatorSettingAdapter adapter;
    /**
     * The index where the sub-chart items start; the split in onPause is correct only while the
     * adapter keeps items in their original order and number.
     */
    private int primaryCount;

    public static KLineSettingFragment getInstance() {
        return new KLineSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kline_indicator_setting, container, false);
        List<IndicatorSettingItem> primary = ChartIndicatorSettings.primaryIndicators(getContext());
        primaryCount = primary.size();
        List<IndicatorSettingItem> items = new ArrayList<>(primary);
        items.addAll(ChartIndicatorSettings.secondaryIndicators(getContext()));
        // This tab passes 1 where the time-sharing tab passes 0.
        adapter = new IndicatorSettingAdapter(getActivity(), 1);
        adapter.setItems(items);
        ((ListView) view.findViewById(R.id.indicator_list)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        List<IndicatorSettingItem> items = adapter.getItems();
        // Each part is copied from its subList view into a new ArrayList before the shared Gson
        // serializes it. For example, with 3 main and 5 sub items, indexes 0–2 go under the
        // primary key and 3–7 under the secondary key.
        PreferenceHelper.putString(getString(R.string.key_primary_chart_setting),
                GsonUtil.getGson().toJson(new ArrayList<>(items.subList(0, primaryCount))), getContext());
        PreferenceHelper.putString(getString(R.string.key_secondary_chart_setting),
                GsonUtil.getGson().toJson(new ArrayList<>(items.subList(primaryCount, items.size()))), getContext());
    }
}
