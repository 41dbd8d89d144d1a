/*
 * Shows one stock's institutional holding breakdown as a pie chart of holder types, plus four list
 * pages switched by a tab button group. onViewCreated attaches the four F10HoldDetailItemFragment
 * children under fixed tags, shows the first and wires the switcher. It then calls refreshData,
 * which fetches the detail once by symbol. The response fills the pages in a fixed slot order
 * (all, fund, QFII, other), passes the change date to the host activity's subtitle and hands the
 * type ratios to handlePie.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10CompanyHoldActivity;
import com.sollenex.android.stock.model.F10HoldDetailBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.CapitalAssortPieChart;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class F10HoldChildDetailFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreateView; while it is null, refreshData returns without
     * requesting anything.
     */
    StockQuote quote;
    CapitalAssortPieChart pieChart;
    SNBTabSwitchButtonGroup buttonGroup;

    /**
     * Array index is both the switcher tab index and the data slot filled in refreshData: 0 all, 1
     * fund, 2 QFII, 3 other. Entries are replaced by restored children found by tag in
     * onViewCreated.
     */
    F10HoldDetailItemFragment[] fragments = new F10HoldDetailItemFragment[]{
            F10HoldDetailItemFragment.getInstance(),
            F10HoldDetailItemFragment.getInstance(),
            F10HoldDetailItemFragment.getInstance(),
            F10HoldDetailItemFragment.getInstance()
    };

    /**
     * Stores the quote under "quote", the key onCreateView reads back.
     */
    public static BaseFragment getInstance(StockQuote quote) {
        F10HoldChildDetailFragment fragment = new F10HoldChildDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on the fragment having been built through getInstance, so that arguments exist.
        quote = getArguments().getParcelable("quote");
        return inflater.inflate(R.layout.fragment_f10_child_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        pieChart = (CapitalAssortPieChart) findViewById(R.id.pie_chart);

        buttonGroup = (SNBTabSwitchButtonGroup) findViewById(R.id.switch_button);

        // Every child is added (or, when already present, reused) hidden so that exactly one is
        // visible once the first is shown.
        for (int i = 0; i < fragments.length; i++) {
            // Tags are stable per index, so a child the manager restored after recreation is found
            // again and reused instead of being added a second time into fl_container.
            String tag = "hold_detail_" + i;
            F10HoldDetailItemFragment existing = (F10HoldDetailItemFragment) getChildFragmentManager().findFragmentByTag(tag);
            if (existing != null) {
                fragments[i] = existing;
                getChildFragmentManager().beginTransaction().hide(existing).commitAllowingStateLoss();
            } else {
                getChildFragmentManager().beginTransaction().add(R.id.fl_container, fragments[i], tag)
                        .hide(fragments[i]).commitAllowingStateLoss();
            }
        }
        // Committed after the hide transactions above, so page 0 ends up the one visible page.
        getChildFragmentManager().beginTransaction().show(fragments[0]).commitAllowingStateLoss();

        buttonGroup.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String name, int index) {
                // Hiding every page before showing the chosen one keeps a single page visible
                // whichever tab was active before; index is used directly as the array slot.
                for (F10HoldDetailItemFragment fragment : fragments) {
                    getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                }
                getChildFragmentManager().beginTransaction().show(fragments[index]).commitAllowingStateLoss();


                // Tab label sent with the analytics event; an index outside 0..3 leaves it empty.
                String tab = "";
                if (index == 0) {
                    tab = "全部";
                } else if (index == 1) {
                    tab = "基金";
                } else if (index == 2) {
                    tab = "QFII";
                } else if (index == 3) {
                    tab = "其他";
                }
                TrackEvent trackEvent = new TrackEvent(1600, 93);
                trackEvent.addProperty("tab_name", tab);
                EventTracker.track(trackEvent);

            }
        });


        // Runs once per view creation; a recreated view issues a new request.
        refreshData();
    }

    private void refreshData() {
        if (quote == null) {
            return;
        }
        // On error the stack trace is only printed, so the pie and pages keep whatever they showed
        // before.
        ApiSession.getHttpClient().fetchF10HoldDetail(quote.symbol,
                new HostBoundRequest<JsonObject>(this) {
                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(JsonObject bean) {

                        if (bean == null) {
                            return;
                        }

                        // Only the "data" object is mapped to F10HoldDetailBean; a response with
                        // no body returns above, before any view changes.
                        JsonObject jsonObject = bean.getAsJsonObject("data");

                        F10HoldDetailBean detailBean = GsonUtil.getGson().fromJson(jsonObject, F10HoldDetailBean.class);

                        // The subtitle is updated only when this fragment sits in
                        // F10CompanyHoldActivity; other hosts just get the lists and pie.
                        if (getContext() instanceof F10CompanyHoldActivity) {
                            ((F10CompanyHoldActivity) getContext()).updateDetailSubtitle(detailBean.chg_date);
                        }

                        fragments[0].setData(detailBean.all_items);
                        fragments[1].setData(detailBean.fund_items);
                        fragments[2].setData(detailBean.qfii_items);
                        fragments[3].setData(detailBean.other_items);

                        handlePie(detailBean.types);
                    }
                }
        );
    }

    /**
     * Pairs each type with a color by position, so at most three entries are built and later types
     * are dropped. org_ratio is a percent turned into a fraction, e.g. 25.5 becomes 0.255.
     */
    private void handlePie(ArrayList<F10HoldDetailBean.TypeBean> types) {
        int[] colors = new int[]{
                getContext().getResources().getColor(R.color.pie_fund),
                getContext().getResources().getColor(R.color.pie_qfii),
                getContext().getResources().getColor(R.color.pie_other)};
        List<CapitalAssortPieChart.PieEntry2> list = new ArrayList<>();
        for (int i = 0; i < types.size() && i < colors.length; i++) {
            F10HoldDetailBean.TypeBean typeBean = types.get(i);
            CapitalAssortPieChart.PieEntry2 data = new CapitalAssortPieChart.PieEntry2();

            data.color = colors[i];
            data.percent = typeBean.org_ratio / 100.0;
            data.label = typeBean.org_name;
            list.add(data);
        }
        int color = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        pieChart.setTextColor(color);
        // Colors are assigned before the swap, so they move with their entries: with three types,
        // [fund, qfii, other] is drawn as [fund, other, qfii]. With fewer than three, the order is
        // kept.
        if (list.size() == 3) {
            //把qfii图形放在其他后面
            Collections.swap(list, 1, 2);
        }
        pieChart.setChartData(list);
        pieChart.setCenterText("持仓明细", "", color);
        pieChart.invalidate();
    }

    /**
     * Wraps the text in the theme's level-1 text color; value must be non-null, since its length
     * sets the span end.
     */
    private CharSequence getChar(String value) {
        int color = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        return getChar(value, color);
    }

    /**
     * The span covers the whole string, from 0 to its length.
     */
    private CharSequence getChar(String value, int color) {
        SpannableString spannableString = new SpannableString(value);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spannableString.setSpan(span, 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
