/*
 * Shows a margin-trading summary for the whole market or for one industry. After the view is
 * created, it reads the category and industry code from the arguments, sets up three chart
 * fragments behind a tab switcher, and calls refresh. refresh sends the industry request or the
 * market-wide request; each non-empty response is stored, its last entry fills the header figures,
 * and the same bean is pushed into all three chart fragments. Tab clicks only hide and show the
 * fragments already added, so switching tabs sends no request.
 */
package com.sollenex.android.stock.quotecenter.margin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;

import java.util.Date;
import java.util.HashMap;

// 市场全部或行业
public class MarginTradingSummaryFragment extends BaseFragment {
    private TextView timeTV;

    private TextView amtBalanceNumberTV;
    private TextView amtBalanceRationValueTV;

    private TextView buyAmtNumberTV;
    private TextView buyAmtRationValueTV;

    private TextView netBalanceNumberTV;
    private TextView netBalanceRationValueTV;

    /**
     * One chart fragment per tab position; the click listener indexes into this array directly.
     */
    private MarginTradingSummaryChartFragment[] fragments;

    private SNBTabSwitchButtonGroup switchButtonGroup;

    private StockColorScheme stockColor;

    /**
     * A non-empty category selects the industry query, which also sends indCode; an empty or null
     * category selects the market-wide summary.
     */
    private String category, indCode;
    /**
     * Latest accepted response. It stays null until the first non-empty reply, and a failed or
     * empty reply does not clear it.
     */
    private FundMarginTradingBean marginTradingBean;

    public static final String EXTRA_IND_CODE = "extra_ind_code";
    public static final String EXTRA_CATEGORY = "extra_category";


    public static MarginTradingSummaryFragment newInstance(String category, String indCode) {
        MarginTradingSummaryFragment result = new MarginTradingSummaryFragment();
        Bundle b = new Bundle();
        b.putString(EXTRA_CATEGORY, category);
        b.putString(EXTRA_IND_CODE, indCode);
        result.setArguments(b);
        return result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_margin_trading_summary, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must be read before refresh, because refresh chooses the endpoint by
        // category.
        getIntentExtra();

        initView(view);

        refresh();
    }

    private void getIntentExtra() {
        if (getArguments() != null) {
            indCode = getArguments().getString(EXTRA_IND_CODE);
            category = getArguments().getString(EXTRA_CATEGORY);
        }
    }

    private void requestIndstrySummary() {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", this.category);
        params.put("ind_code", this.indCode);
        params.put("size", String.valueOf(120));
        ApiSession.getHttpClient().fetchIndustryMarginTradingSummary(params, new HttpCallback<FundMarginTradingBean>() {
            @Override
            public void onResponse(FundMarginTradingBean fundMarginTradingBean) {
                // Only a reply with at least one item is accepted, since setInfoText reads the
                // last element of the list; otherwise the current figures stay unchanged.
                if (fundMarginTradingBean != null && fundMarginTradingBean.marginTradingItemList != null && fundMarginTradingBean.marginTradingItemList.size() > 0) {
                    marginTradingBean = fundMarginTradingBean;
                    setInfoText(marginTradingBean);
                    updateChartFragmentData();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                e.printStackTrace();
                // On error only a toast is shown, and the existing data and views stay as they
                // were.
                ToastUtil.showError(e);
            }
        });
    }

    private void initView(View view) {
        timeTV = view.findViewById(R.id.tv_time);

        amtBalanceNumberTV = view.findViewById(R.id.margin_trading_amt_balance_number);
        amtBalanceRationValueTV = view.findViewById(R.id.margin_trading_amt_balance_ration_value);

        buyAmtNumberTV = view.findViewById(R.id.margin_trading_buy_amt_number);
        buyAmtRationValueTV = view.findViewById(R.id.margin_trading_buy_amt_ration_value);

        netBalanceNumberTV = view.findViewById(R.id.margin_trading_net_balance_number);
        netBalanceRationValueTV = view.findViewById(R.id.margin_trading_net_balance_ration_value);


        switchButtonGroup = view.findViewById(R.id.switch_button);

        // On the first pass marginTradingBean is still null, so these fragments start with their
        // empty view until updateChartFragmentData delivers data.
        fragments = new MarginTradingSummaryChartFragment[]{
                MarginTradingSummaryChartFragment.newInstance(0, marginTradingBean),
                MarginTradingSummaryChartFragment.newInstance(1, marginTradingBean),
                MarginTradingSummaryChartFragment.newInstance(2, marginTradingBean)
        };

        stockColor = StockColorScheme.getInstance();

        // Every chart fragment is added hidden (a restored one is reused and hidden again), and only
        // the first is shown afterwards. This way exactly one chart is visible at start.
        for (int i = 0; i < fragments.length; i++) {
            // On re-creation the child fragment manager can already hold fragments under these
            // tags. Reusing them keeps a second chart from being added to the container under the
            // same tag.
            Object restored = getChildFragmentManager().findFragmentByTag("margin_summary_chart_" + i);
            if (restored instanceof MarginTradingSummaryChartFragment) {
                fragments[i] = (MarginTradingSummaryChartFragment) restored;
                getChildFragmentManager().beginTransaction().hide(fragments[i]).commitAllowingStateLoss();
            } else {
                getChildFragmentManager().beginTransaction().add(R.id.line_chart_container, fragments[i], "margin_summary_chart_" + i).hide(fragments[i]).commitAllowingStateLoss();
            }
        }

        getChildFragmentManager().beginTransaction().show(fragments[0]).commitAllowingStateLoss();

        switchButtonGroup.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String switchButtonText, int position) {

                // position must be 0, 1 or 2, because it indexes the three-element array; hiding
                // every fragment first leaves only the selected one visible.
                for (MarginTradingSummaryChartFragment fragment : fragments) {
                    getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                }

                getChildFragmentManager().beginTransaction().show(fragments[position]).commitAllowingStateLoss();

            }
        });
    }


    private void requestMarginSummary() {
        ApiSession.getHttpClient().fetchMarginTradingSummary(1, new HttpCallback<FundMarginTradingBean>() {
            @Override
            public void onResponse(FundMarginTradingBean fundMarginTradingBean) {
                // Same acceptance rule as the industry request, so the header and charts change
                // only on a non-empty list.
                if (fundMarginTradingBean != null && fundMarginTradingBean.marginTradingItemList != null && fundMarginTradingBean.marginTradingItemList.size() > 0) {
                    marginTradingBean = fundMarginTradingBean;
                    setInfoText(marginTradingBean);
                    updateChartFragmentData();

                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                e.printStackTrace();
                ToastUtil.showError(e);
            }
        });
    }

    /**
     * Every chart fragment, hidden or shown, receives the same bean and re-renders, so a tab
     * switch shows current data without a new request.
     */
    private void updateChartFragmentData() {
        for (MarginTradingSummaryChartFragment fragment : fragments) {
            fragment.updateSummaryData(marginTradingBean);
        }
    }

    private void setInfoText(FundMarginTradingBean fundMarginTradingBean) {
        // The header figures come from the last entry of the list, whose presence the response
        // check ensures.
        FundMarginTradingBean.FundMarginTradingItem item = fundMarginTradingBean.marginTradingItemList.get(fundMarginTradingBean.marginTradingItemList.size() - 1);
        // A missing date leaves the time text empty rather than showing "--".
        timeTV.setText(item.td_date == null ? "" : ResourceUtils.getFormattedString(R.string.margin_trading_update_time, DateUtil.formatDate(new Date(item.td_date), "yyyy-MM-dd")));

        amtBalanceNumberTV.setText(item.margin_trading_amt_balance == null ? "--" : NumberFormatter.formatMoneyNullable(item.margin_trading_amt_balance));
        amtBalanceRationValueTV.setText(item.margin_trading_amt_balance_percent == null ? "--" : NumberFormatter.formatSignedPercentBoxed(item.margin_trading_amt_balance_percent, 2));
        amtBalanceRationValueTV.setTextColor(item.margin_trading_amt_balance_percent == null ? stockColor.getFlatColor() : stockColor.getChangeColor(item.margin_trading_amt_balance_percent));

        buyAmtNumberTV.setText(item.margin_trading_buy_amt == null ? "--" : NumberFormatter.formatMoneyNullable(item.margin_trading_buy_amt));
        buyAmtRationValueTV.setText(item.margin_trading_buy_amt_percent == null ? "--" : NumberFormatter.formatSignedPercentBoxed(item.margin_trading_buy_amt_percent, 2));
        buyAmtRationValueTV.setTextColor(item.margin_trading_buy_amt_percent == null ? stockColor.getFlatColor() : stockColor.getChangeColor(item.margin_trading_buy_amt_percent));


        String netBuyAmount = item.margin_trading_net_buy_amt == null ? "--" : NumberFormatter.formatMoneyNullable(item.margin_trading_net_buy_amt);
        netBalanceNumberTV.setText(netBuyAmount);
        netBalanceRationValueTV.setText(item.margin_trading_net_buy_amt_percent == null ? "--" : NumberFormatter.formatSignedPercentBoxed(item.margin_trading_net_buy_amt_percent, 2));
        netBalanceRationValueTV.setTextColor(item.margin_trading_net_buy_amt_percent == null ? stockColor.getFlatColor() : stockColor.getChangeColor(item.margin_trading_net_buy_amt_percent));

    }

    public void refresh() {
        // refresh is public and may be called while this fragment is not attached; in that case no
        // request is sent.
        if (!isAdded()) {
            return;
        }

        // For an industry query both category and indCode go into the request parameters;
        // otherwise the market-wide summary is fetched.
        if (!TextUtils.isEmpty(this.category)) {
            requestIndstrySummary();
        } else {
            requestMarginSummary();
        }
    }


}
