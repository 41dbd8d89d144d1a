/*
 * Shows a stock's balance sheet (total assets, total liabilities and debt ratio) as a chart and a
 * table inside a child FinanceCommonFragment. getInstance stores the quote in the arguments, and
 * onCreateView reads it back. onViewCreated then sets the title, adds the child, listens for its
 * time filter and makes the first request. requestData stores the response in balanceObject and
 * refreshes the title, and setData turns that JSON into a FinanceTableModel for the child.
 * filterPos, set by the child's filter callback, decides which period type the next request asks
 * for.
 */
package com.sollenex.android.stock.finance.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.finance.FinanceDataProvider;
import com.sollenex.android.stock.finance.bean.FinanceTableModel;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.android.trade.view.StockDetailFundDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 个股资产负债表
 */

public class FinanceBalanceFragment extends BaseFragment {

    /**
     * The four %s slots are filled in order by getWebUrl with the report type, the encoded symbol,
     * the encoded "name(symbol)" title and the stock type.
     */
    public static String url = "/stock/bussiness?type=%s&symbol=%s&title=%s&stock_type=%s";
    // 标题
    private TabTitleView tabTitleView;
    // 市场类别
    private String market;
    // 股票详情
    private StockQuote quote;
    // 通用的折线图和表格界面
    private FinanceCommonFragment financeCommonFragment;
    // 图例名字和图标
    private ArrayList<String> legendNames;
    /**
     * Drawable ids matched to legendNames by index. This pair is shown only when the request fails
     * or returns no last_report_name.
     */
    private ArrayList<Integer> images;
    // 资产负债表json
    private JsonObject balanceObject;
    // 监听标题栏点击
    private View.OnClickListener listener;

    // 时间维度筛选
    private FinanceFilter[] filters = new FinanceFilter[]{
            FinanceFilter.Q_All, FinanceFilter.Q_YEAR, FinanceFilter.Q_MIDDLE, FinanceFilter.Q_ONE, FinanceFilter.Q_TWO
    };
    // 默认筛选项
    private int filterPos = 1;

    /**
     * The quote travels in the arguments under the key "quote", which onCreateView reads back.
     */
    public static FinanceBalanceFragment getInstance(StockQuote quote) {
        FinanceBalanceFragment fragment = new FinanceBalanceFragment();
        Bundle b = new Bundle();
        b.putParcelable("quote", quote);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments, quote stays null and requestData returns without fetching.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
        }
        return inflater.inflate(R.layout.fragment_finance_balance, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tabTitleView = (TabTitleView) findViewById(R.id.tab_title);
        // Starts with an empty subtitle and no currency; requestData replaces both once a report
        // arrives.
        tabTitleView.setData(getTitle(), "", true, getTitleClickListener());
        // 获取股票所属市场
        market = PriceFormatter.marketOf(quote.type);
        // 添加通用的图表和表格 FinanceCommonFragment
        financeCommonFragment = FinanceCommonFragment.newInstance("two");
        // commitAllowingStateLoss lets the child be added even after the host's state was saved.
        // The listener below is set on the instance directly, so it does not wait for the commit.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_container, financeCommonFragment)
                .commitAllowingStateLoss();
        // pos indexes the filters array, so the child's filter positions must line up with its
        // five entries. Each pick triggers a new request.
        financeCommonFragment.setOnItemClickListener(new FinanceCommonFragment.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(FinanceFilter filter, int pos) {
                filterPos = pos;
                // 获取第position个筛选选项时间范围内的数据
                requestData();
            }
        });
        // 图例的名字
        legendNames = new ArrayList<String>();
        // The fallback legend uses plain 元 with no magnitude, because without data setData never
        // runs to choose a unit.
        legendNames.add("总资产(元)");
        legendNames.add("总负债(元)");
        legendNames.add("负债率");
        // 图例的图标
        images = new ArrayList<Integer>();
        images.add(R.drawable.icon_finance_legend_square_dark_blue);
        images.add(R.drawable.icon_finance_legend_square_red);
        images.add(R.drawable.icon_finance_legend_circle_yellow);
        // 网络请求，获取json
        requestData();
    }

    /**
     * Asks for balance data for the symbol, the period type at filterPos, the current time, the
     * literal 5 and the market. The result is delivered through the callbacks below.
     */
    public void requestData() {
        if (quote == null) {
            return;
        }
        // 请求资产负债表数据
        ApiSession.getHttpClient().fetchBalance(quote.symbol, false, filters[filterPos].type, System.currentTimeMillis(), 5, market, new HostBoundRequest<JsonObject>(this) {
            // On failure the legend still appears, and passing null to the child leaves it with no
            // chart or table data.
            @Override
            public void onError(SNBFClientException error) {
                // 图例
                financeCommonFragment.setLegendData(legendNames, images);
                financeCommonFragment.setDetailData(null);
            }

            @Override
            public void onSuccess(JsonObject res) {
                // A null response or a missing "data" object leaves the screen as it was.
                if (res != null) {
                    balanceObject = res.getAsJsonObject("data");
                    if (balanceObject == null || TextUtils.isEmpty(balanceObject.toString())) {
                        return;
                    }
                    // A non-null last_report_name marks a usable report. Its absence takes the
                    // same path as a failed request.
                    if (!balanceObject.get("last_report_name").isJsonNull()) {
                        String title = balanceObject.get("last_report_name").getAsString();
                        // A missing or JSON-null tip becomes an empty string.
                        String tip = balanceObject.get("tip") == null || balanceObject.get("tip").isJsonNull() ? "" : balanceObject.get("tip").getAsString();
                        // The title gains the currency in brackets, and the report name becomes
                        // the subtitle.
                        tabTitleView.setDataWithTag(getTitle() + "(" + balanceObject.get("currency").getAsString() + ")", title, tip, true, getTitleClickListener());

                        // setData reads the balanceObject stored just above.
                        setData();
                    } else {
                        financeCommonFragment.setLegendData(legendNames, images);
                        financeCommonFragment.setDetailData(null);
                    }
                }
            }
        });
    }

    /**
     * Builds the model in two passes. The first pass turns the values into display text for the
     * table. The second extracts the same fields again for the chart series, legends, colours and
     * headers.
     */
    private void setData() {
        FinanceTableModel tableModel = new FinanceTableModel();
        // 资产 负债 负债率
        PriceFormatter.Result totalAssetResult;
        PriceFormatter.Result totalLiabilityResult;
        PriceFormatter.Result debtsResult;
        // cn、us 市场与其他市场的字段不同
        if (TextUtils.equals(market, "cn") | TextUtils.equals(market, "us")) {
            totalAssetResult = PriceFormatter.toDisplay(FinanceDataProvider.getInstance().extractFloats(balanceObject, "total_assets", 0));
            // Liabilities are converted to the unit chosen for assets, so both table rows read on
            // one scale.
            totalLiabilityResult = PriceFormatter.toUnit(FinanceDataProvider.getInstance().extractFloats(balanceObject, "total_liab", 0), totalAssetResult.unit);
            debtsResult = PriceFormatter.toDisplay(FinanceDataProvider.getInstance().extractFloats(balanceObject, "asset_liab_ratio", 0));
        } else {
            totalAssetResult = PriceFormatter.toDisplay(FinanceDataProvider.getInstance().extractFloats(balanceObject, "ta", 0));
            totalLiabilityResult = PriceFormatter.toUnit(FinanceDataProvider.getInstance().extractFloats(balanceObject, "tlia", 0), totalAssetResult.unit);
            debtsResult = PriceFormatter.toDisplay(FinanceDataProvider.getInstance().extractFloats(balanceObject, "ta_tlia", 0));
        }
        // 图例
        ArrayList<String> legends = new ArrayList<>();
        // Both money legends use the asset unit, because the liability cells and chart values
        // below are in that unit.
        legends.add("总资产(" + totalAssetResult.unit + "元)");
        legends.add("总负债(" + totalAssetResult.unit + "元)");
        legends.add("负债率");
        tableModel.setUnits(legends);

        // 图例图标
        ArrayList<Integer> indices = new ArrayList<>();
        indices.add(R.drawable.icon_finance_legend_square_dark_blue);
        indices.add(R.drawable.icon_finance_legend_square_red);
        indices.add(R.drawable.icon_finance_legend_circle_yellow);
        tableModel.setIndices(indices);

        ArrayList<List<SpannableString>> items = new ArrayList<>();
        List<SpannableString> totalAsset = new ArrayList<>();
        List<SpannableString> totalLiability = new ArrayList<>();
        List<SpannableString> debts = new ArrayList<>();
        SpannableString spannableString;
        // Each row always ends up with exactly five cells, and any values past the fifth are
        // ignored. A short row is padded at the front: with three values, i = 0..2 appends v0, v1
        // and v2, then i = 3 and 4 insert "- -" at index 0, giving ["- -", "- -", v0, v1, v2].
        for (int i = 0; i < 5; i++) {

            if (i < totalAssetResult.values.size()) {
                Float value = totalAssetResult.values.get(i);
                // A null value inside the range is shown as "- -" rather than a number.
                spannableString = new SpannableString(value == null ? "- -" : NumberFormatter.formatMoney((float) value));
                totalAsset.add(spannableString);
            } else {
                totalAsset.add(0, new SpannableString("- -"));
            }

            if (i < totalLiabilityResult.values.size()) {
                Float value = totalLiabilityResult.values.get(i);
                spannableString = new SpannableString(value == null ? "- -" : NumberFormatter.formatMoney((float) value));
                totalLiability.add(spannableString);
            } else {
                totalLiability.add(0, new SpannableString("- -"));
            }

            if (i < debtsResult.values.size()) {
                // 负债率，乘100，加百分号
                Float value = debtsResult.values.get(i);
                if (value == null) {
                    spannableString = new SpannableString("- -");
                } else {
                    // The ratio is stored as a fraction. For example, 0.4567 becomes 45.67 and is
                    // shown with a percent sign.
                    spannableString = new SpannableString(NumberFormatter.formatTwoDecimals(value * 100) + "%");
                }
                debts.add(spannableString);
            } else {
                debts.add(0, new SpannableString("- -"));
            }
        }
        // The row order (assets, liabilities, ratio) must match the legend, icon and colour lists.
        items.add(totalAsset);
        items.add(totalLiability);
        items.add(debts);
        tableModel.setStyledRows(items);

        // 固定好了的几个维度
        ArrayList<String> headers = new ArrayList<>();
        // One label per column, matching the five cells built in each row above.
        headers.add("0");
        headers.add("1");
        headers.add("2");
        headers.add("3");
        headers.add("4");
        tableModel.setLabels(headers);

        // The second pass uses toRaw, so the chart gets values independent of the text formatting
        // above.
        if (TextUtils.equals(market, "cn") | TextUtils.equals(market, "us")) {
            totalAssetResult = PriceFormatter.toRaw(FinanceDataProvider.getInstance().extractFloats(balanceObject, "total_assets", 0));
            totalLiabilityResult = PriceFormatter.toRaw(FinanceDataProvider.getInstance().extractFloats(balanceObject, "total_liab", 0));
            debtsResult = PriceFormatter.toRaw(FinanceDataProvider.getInstance().extractFloats(balanceObject, "asset_liab_ratio", 0));
        } else {
            totalAssetResult = PriceFormatter.toRaw(FinanceDataProvider.getInstance().extractFloats(balanceObject, "ta", 0));
            totalLiabilityResult = PriceFormatter.toRaw(FinanceDataProvider.getInstance().extractFloats(balanceObject, "tlia", 0));
            debtsResult = PriceFormatter.toRaw(FinanceDataProvider.getInstance().extractFloats(balanceObject, "ta_tlia", 0));
        }
        // 单位不同时，负债按资产的单位换算
        if (!TextUtils.equals(totalAssetResult.unit, totalLiabilityResult.unit)) {
            if (TextUtils.equals(market, "cn") | TextUtils.equals(market, "us")) {
                totalLiabilityResult = PriceFormatter.toUnit(FinanceDataProvider.getInstance().extractFloats(balanceObject, "total_liab", 0), totalAssetResult.unit);
            } else {
                totalLiabilityResult = PriceFormatter.toUnit(FinanceDataProvider.getInstance().extractFloats(balanceObject, "tlia", 0), totalAssetResult.unit);
            }
        }
        // 资产、负债的图表数值
        ArrayList<List<Float>> primaryValues = new ArrayList<>();
        // These lists are not padded to five, unlike the table rows.
        primaryValues.add(totalAssetResult.getValues());
        primaryValues.add(totalLiabilityResult.getValues());
        tableModel.setPrimaryValues(primaryValues);

        // 负债率的图表数值，乘100
        ArrayList<List<Float>> secondaryValues = new ArrayList<>();
        List<Float> debtList = new ArrayList<>();
        // The ratio is scaled to percent and rounded to two digits, for example 0.4567 to 45.67.
        // Nulls are kept so each point stays at its report's position.
        for (Float floatVal : debtsResult.getValues()) {
            if (floatVal != null) {
                debtList.add(NumberUtils.roundToTwoDigits(floatVal * 100));
            } else {
                debtList.add(null);
            }
        }
        secondaryValues.add(debtList);
        tableModel.setSecondaryValues(secondaryValues);
        // 颜色
        ArrayList<Integer> colors = new ArrayList<>();
        // Blue, red and yellow, in the same order as the legend icons.
        colors.add(Color.rgb(59, 126, 238));
        colors.add(Color.rgb(240, 48, 51));
        colors.add(Color.rgb(255, 174, 48));
        tableModel.setColors(colors);
        ArrayList<String> reportDateList = new ArrayList<>();
        reportDateList.add("直方图一");
        reportDateList.add("直方图二");
        reportDateList.add("直方图三");
        tableModel.setReportDates(reportDateList);
        // 曲线名称
        ArrayList<String> itemNames = new ArrayList<>();
        itemNames.add("折线图一");
        itemNames.add("折线图二");
        itemNames.add("折线图三");
        tableModel.setItemNames(itemNames);
        // Column headers come from the report names in the response.
        tableModel.setHeaders(FinanceDataProvider.getInstance().getReportNames(balanceObject));
        financeCommonFragment.setDetailData(tableModel);
    }

    /**
     * Created once and cached, so every title update passes the same listener.
     */
    public View.OnClickListener getTitleClickListener() {
        if (listener == null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the tip icon shows its String tag in a dialog. Any other tap on the
                    // title opens the web report and records an analytics event.
                    if (view.getId() == R.id.iv_tip) {
                        if (view.getTag() != null && view.getTag() instanceof String) {
                            String info = (String) view.getTag();
                            StockDetailFundDialog dialog = new StockDetailFundDialog(getContext());
                            dialog.setContent(info);
                            dialog.setDescVisibility(View.GONE);
                            dialog.show();
                        }
                    } else {
                        UrlOpener.open(UrlBuilder.buildUrl(getWebUrl()), getContext());
                        TrackEvent event = new TrackEvent(1600, 94);
                        event.addParam("bar_name", getTitle());
                        event.addParam("type", String.valueOf(quote.type));
                        EventTracker.track(event);
                    }
                }
            };
        }
        return listener;
    }

    public String getWebUrl() {
        // The symbol and the "name(symbol)" title are URL-encoded with Uri.encode. The stock type
        // is inserted as is.
        return String.format(url, "balance", Uri.encode(quote.symbol), Uri.encode(quote.name + "(" + quote.symbol + ")"), quote.type);
    }

    /**
     * Also used as the analytics bar_name and as the base of the currency title.
     */
    public String getTitle() {
        return "资产负债表";
    }

}
