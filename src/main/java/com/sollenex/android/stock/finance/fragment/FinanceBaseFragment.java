/*
 * Base for report screens that show one chosen metric at a time, together with its year-on-year
 * series, in a child FinanceCommonFragment. Subclasses provide the metric list, title, data
 * endpoint and web link. onViewCreated runs initParam, wires a switch over the metric titles and
 * the child's time filter, then calls refreshData. A successful response is cached in
 * profitObject, and refreshView builds the chart for indicators[indicatorPos]. Switching metric
 * rebuilds from the cache, while changing the filter fetches again.
 */
package com.sollenex.android.stock.finance.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.finance.FinanceDataProvider;
import com.sollenex.android.stock.finance.bean.FinanceMetricInfo;
import com.sollenex.android.stock.finance.bean.FinanceTableModel;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.android.trade.view.StockDetailFundDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 财务报表页面的基类
 */

public abstract class FinanceBaseFragment extends BaseFragment {
    /**
     * Read from the arguments under the key "quote"; callers must store it there.
     */
    protected StockQuote quote;
    // 标题
    protected TabTitleView tabTitleView;
    // 标题Switch
    protected SNBTabSwitchButtonGroup switchButton;
    // 市场类别
    protected String market = "";
    // 报表json
    protected JsonObject profitObject;
    // 用于监听标题栏点击
    private View.OnClickListener listener;

    // 通用的折线图和表格界面
    protected FinanceCommonFragment commonFragment;
    // 图例名字和图标
    private ArrayList<String> legendNames;
    /**
     * Two icons, matching the two legend entries: the current metric and 同比.
     */
    private ArrayList<Integer> images;
    /**
     * The four %s slots are the report type, symbol, title and stock type, for use by subclasses'
     * getWebUrl.
     */
    public static String url = "/stock/bussiness?type=%s&symbol=%s&title=%s&stock_type=%s";

    // 时间维度筛选
    protected FinanceFilter[] filters = new FinanceFilter[]{
            FinanceFilter.Q_All, FinanceFilter.Q_YEAR, FinanceFilter.Q_MIDDLE, FinanceFilter.Q_ONE, FinanceFilter.Q_TWO
    };
    // 默认筛选项
    protected int filterPos = 1;

    // 全部指标的标题
    protected String[] titles;
    /**
     * Kept parallel to titles, so one index selects both the switch label and the metric to chart.
     */
    protected List<FinanceMetricInfo> indicators;
    // 当前指标
    protected int indicatorPos;

    /**
     * Runs first in initParam, before getIndicators, so a subclass can prepare what that method
     * needs. It does nothing by default.
     */
    protected void initFirst() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
        }
        // All subclasses share this one layout, which must contain switch_button, tab_title and
        // fl_container.
        return inflater.inflate(R.layout.fragment_finance_profit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without a quote, nothing is set up at all, not even the switch or the child fragment.
        if (quote == null) {
            return;
        }
        // 初始化数据
        initParam();
        switchButton = (SNBTabSwitchButtonGroup) findViewById(R.id.switch_button);
        tabTitleView = (TabTitleView) findViewById(R.id.tab_title);
        // titles is filled by initParam above, so that call must come first.
        switchButton.setTitles(titles);
        switchButton.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String s, int index) {
                // The index selects both the legend title and the indicator that refreshView
                // charts.
                indicatorPos = index;
                // The legend is rebuilt for the new metric, and the icons stay the same.
                legendNames = new ArrayList<String>();
                // 当前指标
                legendNames.add(titles[indicatorPos] + "(元)");
                // 同比
                legendNames.add("同比");
                commonFragment.setLegendData(legendNames, images);
                // Redraws from the cached profitObject without a new request.
                refreshView();
            }
        });
        // A single metric needs no switch, so it is hidden.
        if (titles.length <= 1) {
            switchButton.setVisibility(View.GONE);
        } else {
            switchButton.setVisibility(View.VISIBLE);
        }
        // 添加通用的图表和表格 FinanceCommonFragment
        commonFragment = FinanceCommonFragment.newInstance("one");
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_container, commonFragment)
                .commitAllowingStateLoss();
        commonFragment.setOnItemClickListener(new FinanceCommonFragment.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(FinanceFilter filter, int pos) {
                filterPos = pos;
                // 获取第position个筛选选项时间范围内的数据
                refreshData();
            }
        });
        // Starts without a currency, subtitle or tip; refreshData fills them in once a report
        // arrives.
        tabTitleView.setDataWithTag(getTitle(), "", "", true, getTitleClickListener());
        // 图例的名字
        legendNames = new ArrayList<String>();
        // 第一个指标和同比
        legendNames.add(titles[0] + "(元)");
        legendNames.add("同比");
        // 图例的图标
        images = new ArrayList<Integer>();
        images.add(R.drawable.icon_finance_legend_square_dark_blue);
        images.add(R.drawable.icon_finance_legend_circle_yellow);
        // 网络请求，获取json
        refreshData();
    }

    /**
     * Built once and reused. A tip-icon tap shows its String tag in a dialog, and any other tap
     * opens getWebUrl and records an analytics event.
     */
    public View.OnClickListener getTitleClickListener() {
        if (listener == null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

    private void refreshView() {
        // 按当前指标生成图表数据
        FinanceTableModel tableModel = FinanceDataProvider.getInstance().buildChartData(profitObject, indicators.get(indicatorPos));
        commonFragment.setDetailData(tableModel);
    }

    /**
     * The order matters: the initFirst hook, then the market, then indicators, and finally titles
     * built in the same order as indicators.
     */
    private void initParam() {
        initFirst();
        market = PriceFormatter.marketOf(quote.type);
        indicators = getIndicators();
        List<String> reportNames = new ArrayList<>();
        for (FinanceMetricInfo info : indicators) {
            reportNames.add(info.title);
        }
        titles = reportNames.toArray(new String[reportNames.size()]);
    }

    public void refreshData() {
        if (quote == null) {
            return;
        }
        // 请求（参数：股票代号，数据url，市场，筛选类型）
        ApiSession.getHttpClient().fetchFinanceReport(quote.symbol, getDataUrl(), PriceFormatter.marketOf(quote.type), filters[filterPos].type, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException error) {
                // 图例
                commonFragment.setLegendData(legendNames, images);
                commonFragment.setDetailData(null);
            }

            @Override
            public void onSuccess(JsonObject res) {
                if (res != null) {
                    // Caching the data here lets metric switches redraw without a new request.
                    profitObject = res.getAsJsonObject("data");
                    if (!profitObject.get("last_report_name").isJsonNull()) {
                        String title = profitObject.get("last_report_name").getAsString();
                        String tip = profitObject.get("tip") == null || profitObject.get("tip").isJsonNull() ? "" : profitObject.get("tip").getAsString();
                        // The title gains the currency in brackets, and the last report name
                        // becomes the subtitle.
                        tabTitleView.setDataWithTag(getTitle() + "(" + profitObject.get("currency").getAsString() + ")", title, tip, true, getTitleClickListener());
                        refreshView();
                    } else {
                        // 图例
                        commonFragment.setLegendData(legendNames, images);
                        commonFragment.setDetailData(null);
                    }
                }
            }
        });

    }

    /**
     * The list order sets the switch order, and its first entry is the metric shown by default.
     */
    public abstract List<FinanceMetricInfo> getIndicators();

    public abstract String getTitle();

    /**
     * The path passed to fetchFinanceReport, which picks the endpoint.
     */
    public abstract String getDataUrl();

    public abstract String getWebUrl();

}
