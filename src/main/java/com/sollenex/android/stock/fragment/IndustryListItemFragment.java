/*
 * Shows the industries of the class passed to newInstance as a list. onCreate reads the class from
 * the arguments. onCreateView builds a ListView over an initially empty ArrayAdapter, wires row
 * clicks to the industry rank screen and calls load. load requests page 1 of up to PAGE_SIZE
 * industries of that class, sorted by percent descending. The response replaces the adapter's
 * rows, and errors show a toast.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.stock.StockRankMoreTableActivity;
import com.sollenex.android.stock.model.IndustryInStock;

import java.util.ArrayList;

/**
 * One tab of the industry quote center: the industries of one class (SW2014 industries, 0003
 * concepts, AREA regions) by rise, each with its leading stock. A row opens the industry's stocks.
 */
public class IndustryListItemFragment extends BaseFragment {
    private static final String ARG_IND_CLASS = "arg_ind_class";
    /**
     * Only page 1 is ever requested, so at most this many industries appear.
     */
    private static final int PAGE_SIZE = 100;
    private String indClass;
    private ArrayAdapter<IndustryInStock> adapter;

    public static IndustryListItemFragment newInstance(String indClass) {
        IndustryListItemFragment fragment = new IndustryListItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IND_CLASS, indClass);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave indClass null, and that null is passed on to the request as is.
        indClass = getArguments() == null ? null : getArguments().getString(ARG_IND_CLASS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_industry_list_item, container, false);
        // Kept in a field because load's callback fills it after the view is returned.
        adapter = new ArrayAdapter<IndustryInStock>(getContext(), R.layout.industry_list_item, new ArrayList<IndustryInStock>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are inflated only when the list has no recycled view to reuse.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.industry_list_item, parent, false);
                }
                IndustryInStock industry = getItem(position);
                ((TextView) convertView.findViewById(R.id.industry_name)).setText(industry.getName());
                TextView percent = (TextView) convertView.findViewById(R.id.industry_percent);
                // The same percent value drives both the signed two-decimal text and the change
                // color, so text and color always agree.
                percent.setText(NumberFormatter.formatSignedPercent(industry.getPercent(), 2));
                percent.setTextColor(StockColorScheme.getInstance().getChangeColor(industry.getPercent()));
                ((TextView) convertView.findViewById(R.id.industry_top_stock)).setText(industry.getTopStockName());
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            IndustryInStock industry = adapter.getItem(position);
            // The tapped row's code, name and class are passed on, so the rank screen opens for
            // that exact industry.
            StockRankMoreTableActivity.startIndustryRank(getContext(), industry.getCode(), industry.getName(), industry.getIndClass());
        });
        // Runs on every view creation, so coming back to the tab fetches the list again.
        load();
        return listView;
    }

    private void load() {
        getSnowBallClient().fetchIndustryList(1, PAGE_SIZE, indClass, "percent", "desc", new SNBFRequestPolicy(),
                new HostBoundRequest<ArrayList<IndustryInStock>>(this) {
                    @Override
                    public void onResponse(ArrayList<IndustryInStock> industries) {
                        // Clearing first means a null response empties the list instead of leaving
                        // old rows in place.
                        adapter.clear();
                        if (industries != null) {
                            adapter.addAll(industries);
                        }
                    }

                    @Override
                    public void onError(SNBFClientException exception) {
                        // On failure the previous rows stay and only a toast is shown.
                        ToastUtil.showException(exception);
                    }
                });
    }
}
