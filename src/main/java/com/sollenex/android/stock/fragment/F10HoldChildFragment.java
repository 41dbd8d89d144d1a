/*
 * Shows a stock's institutional holding history as rows of five columns and, for non-US stocks, a
 * chart of holding ratio against price. onViewCreated picks the US or HS branch from the quote
 * type, sets matching header labels and calls refreshUSData or refreshHSData. Both methods show
 * the host activity's loading dialog, fetch items, rebuild the row list from scratch and hand a
 * freshly built F10ChartHoldBean to the chart view. The easy flag, read from the arguments, caps
 * the rows and chart points at five.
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
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10CompanyHoldActivity;
import com.sollenex.android.stock.model.F10ChartHoldBean;
import com.sollenex.android.stock.model.F10ChartItemBean;
import com.sollenex.android.stock.model.F10HoldBean;
import com.sollenex.android.stock.model.F10USHoldBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.F10ChartView;
import com.sollenex.android.stock.view.TabList5View;
import com.sollenex.android.stockchart.util.ChartColorUtil;

public class F10HoldChildFragment extends BaseFragment {

    StockQuote quote;
    F10ChartView chartView;
    TabList5View header;
    View empty;
    LinearLayout llContent;
    /**
     * When true, at most five items are rendered and charted; set from the "easy" argument in
     * onCreateView.
     */
    boolean easy = false;

    /**
     * Packs quote and easy into the arguments that onCreateView reads back.
     */
    public static F10HoldChildFragment getInstance(StockQuote quote, boolean easy) {
        F10HoldChildFragment fragment = new F10HoldChildFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("easy", easy);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        quote = getArguments().getParcelable("quote");
        easy = getArguments().getBoolean("easy", false);

        return inflater.inflate(R.layout.fragment_f10_hold_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        chartView = (F10ChartView) findViewById(R.id.f10_chart_view);
        header = (TabList5View) findViewById(R.id.tab_header);
        empty = findViewById(R.id.view_empty);
        llContent = (LinearLayout) findViewById(R.id.ll_content);

        // US quotes hide the chart and label the fourth column as shares changed; other quotes
        // show the chart and label it as the change from the prior period.
        if (PriceFormatter.isUsType(quote.type)) {
            chartView.setVisibility(View.GONE);
            header.setTexts("报告期", "机构家数", "持股比例", "变动股数", "股价");
            refreshUSData();
        } else {
            chartView.setVisibility(View.VISIBLE);
            header.setTexts("报告期", "机构家数", "持股比例", "较上期变动", "股价");
            refreshHSData();
        }
    }


    /**
     * Public so F10HoldFragment.refresh can rerun it. The loading dialog is shown only when the
     * host is F10CompanyHoldActivity, and it is dismissed in both callbacks.
     */
    public void refreshUSData() {
        if (quote == null) {
            return;
        }

        if (getContext() instanceof F10CompanyHoldActivity) {
            ((F10CompanyHoldActivity) getContext()).showRequestingDialog();
        }

        ApiSession.getHttpClient().fetchF10USHold(quote.symbol, 5,
                new HostBoundRequest<JsonObject>(this) {
                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        e.printStackTrace();
                        // Dismissing here keeps a failed request from leaving the dialog up; rows
                        // and chart are left as they were.
                        if (getContext() instanceof F10CompanyHoldActivity) {
                            ((F10CompanyHoldActivity) getContext()).dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onResponse(JsonObject bean) {
                        if (getContext() instanceof F10CompanyHoldActivity) {
                            ((F10CompanyHoldActivity) getContext()).dismissLoadingDialog();
                        }

                        // Built before the null check, so a null response or an empty item array
                        // still hands the chart an empty bean, clearing it.
                        F10ChartHoldBean holdBean = new F10ChartHoldBean("持股比例", "股价(USD)");
                        if (bean != null) {
                            // Clearing first makes a repeated refresh replace the rows instead of
                            // appending to them.
                            llContent.removeAllViews();
                            JsonObject jsonObject = bean.getAsJsonObject("data");
                            JsonArray array = jsonObject.getAsJsonArray("items");
                            if (array.size() > 0) {
                                empty.setVisibility(View.GONE);
                                header.setVisibility(View.VISIBLE);
                                // Example: with 8 items, easy mode renders 5 rows and non-easy
                                // mode renders all 8.
                                int max = array.size();
                                if (easy && max > 5) {
                                    max = 5;
                                }
                                ChartColorUtil colorUtil = new ChartColorUtil(getContext());
                                for (int i = 0; i < max; i++) {
                                    F10USHoldBean usHoldBean = GsonUtil.getGson().fromJson(array.get(i), F10USHoldBean.class);
                                    TabList5View view = new TabList5View(getContext());
                                    // A null position or null net trade volume shows a plain "--"
                                    // with no color span; a non-null volume is colored by its sign
                                    // through ChartColorUtil.
                                    view.setTexts(
                                            getChar(usHoldBean.chg_date),
                                            getChar(NumberFormatter.trimTrailingZeros(String.valueOf(usHoldBean.holder_num))),
                                            usHoldBean.org_postion_calc == null ? "--" : getChar(NumberUtils.formatNumber(usHoldBean.org_postion_calc) + "%"),
                                            usHoldBean.net_trade_vol == null ? "--" : getChar(NumberFormatter.formatSignedMoney(usHoldBean.net_trade_vol.doubleValue()), colorUtil.getColorForChange(usHoldBean.net_trade_vol.doubleValue())),
                                            getChar(NumberUtils.formatNumber(usHoldBean.price) + ""));
                                    llContent.addView(view);

                                    // A null position is charted as 0.00; both values pass through
                                    // a string into Float.valueOf, so a value that does not parse
                                    // as a number throws.
                                    F10ChartItemBean itemBean = new F10ChartItemBean(
                                            Float.valueOf(String.valueOf(usHoldBean.org_postion_calc == null ? "0.00" : usHoldBean.org_postion_calc)),
                                            Float.valueOf(String.valueOf(usHoldBean.price)),
                                            usHoldBean.chg_date);

                                    // insert at the front so the chart gets the items in reverse list order
                                    holdBean.items.add(0, itemBean);
                                }
                            } else {
                                empty.setVisibility(View.VISIBLE);
                                header.setVisibility(View.GONE);
                            }
                        }
                        // Called for US quotes too, although the chart view is hidden for them.
                        chartView.setData(holdBean);
                    }
                }
        );
    }

    /**
     * Same flow as refreshUSData, with the HS endpoint, the currency label for yuan and
     * F10HoldBean items; the request takes the symbol only.
     */
    public void refreshHSData() {
        if (quote == null) {
            return;
        }

        if (getContext() instanceof F10CompanyHoldActivity) {
            ((F10CompanyHoldActivity) getContext()).showRequestingDialog();
        }

        ApiSession.getHttpClient().fetchF10HSHold(quote.symbol,
                new HostBoundRequest<JsonObject>(this) {
                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        e.printStackTrace();
                        if (getContext() instanceof F10CompanyHoldActivity) {
                            ((F10CompanyHoldActivity) getContext()).dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onResponse(JsonObject bean) {

                        if (getContext() instanceof F10CompanyHoldActivity) {
                            ((F10CompanyHoldActivity) getContext()).dismissLoadingDialog();
                        }

                        F10ChartHoldBean holdBean = new F10ChartHoldBean("持股比例", "股价(元)");
                        if (bean != null) {
                            llContent.removeAllViews();
                            JsonObject jsonObject = bean.getAsJsonObject("data");
                            // getAsJsonObject and getAsJsonArray assume "data" and "items" are
                            // present; without them there is no array to size.
                            JsonArray array = jsonObject.getAsJsonArray("items");
                            if (array.size() > 0) {
                                empty.setVisibility(View.GONE);
                                header.setVisibility(View.VISIBLE);
                                int max = array.size();
                                if (easy && max > 5) {
                                    max = 5;
                                }
                                ChartColorUtil colorUtil = new ChartColorUtil(getContext());
                                for (int i = 0; i < max; i++) {
                                    // Each element is mapped separately, so rows keep the response
                                    // order while the chart points end up reversed.
                                    F10HoldBean holdBean1 = GsonUtil.getGson().fromJson(array.get(i), F10HoldBean.class);
                                    TabList5View view = new TabList5View(getContext());
                                    // Ratio and price are parsed with Float.valueOf only to format
                                    // them; the change column gets its text from getChgText and
                                    // its color from the sign of chg.
                                    view.setTexts(
                                            getChar(holdBean1.chg_date),
                                            getChar(holdBean1.institution_num),
                                            getChar(NumberUtils.formatNumber(Float.valueOf(holdBean1.held_ratio)) + "%"),
                                            getChar(getChgText(holdBean1), colorUtil.getColorForChange(holdBean1.chg)),
                                            getChar(NumberUtils.formatNumber(Float.valueOf(holdBean1.price)) + ""));
                                    llContent.addView(view);

                                    // The chart takes held_ratio and price straight from the bean,
                                    // without the formatting used in the row.
                                    F10ChartItemBean itemBean = new F10ChartItemBean(
                                            holdBean1.held_ratio,
                                            holdBean1.price,
                                            holdBean1.chg_date);

                                    // insert at the front so the chart gets the items in reverse list order
                                    holdBean.items.add(0, itemBean);
                                }
                            } else {
                                empty.setVisibility(View.VISIBLE);
                                header.setVisibility(View.GONE);
                            }
                        }
                        chartView.setData(holdBean);
                    }
                }
        );
    }


    /**
     * Colors the text with the theme's level-1 text color; value must be non-null.
     */
    private CharSequence getChar(String value) {
        int color = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        return getChar(value, color);
    }

    /**
     * Spans the whole string with the given color.
     */
    private CharSequence getChar(String value, int color) {
        SpannableString spannableString = new SpannableString(value);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spannableString.setSpan(span, 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * A null bean gives "--" and a change of exactly 0 gives the unchanged label. Any other value
     * is formatted as a signed percent with two decimals, e.g. a chg of 1.5 is passed as 1.5 with
     * precision 2.
     */
    private String getChgText(F10HoldBean detailItemBean) {
        if (detailItemBean == null) {
            return "--";
        }
        if (detailItemBean.chg == 0) {
            return "不变";
        }
        return NumberFormatter.formatSignedPercent(detailItemBean.chg, 2);
    }
}
