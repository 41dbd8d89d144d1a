/*
 * Shows a company's main financial indicators as a grid of selectable buttons above a chart and
 * table hosted in a child FinanceCommonFragment. onViewCreated builds the indicator list from the
 * market and company, lays out one button per indicator, adds the child fragment and calls
 * refreshData, which fetches report data for the current filter. The response's org_type can
 * change the company kind, so the indicator list and buttons are rebuilt before the selected
 * indicator is rendered through FinanceDataProvider.buildChartData. The button clicks, the filter
 * callback and the network callback share indicatorPos, filterPos, legendNames and profitObject,
 * and a button click re-renders from the cached profitObject without a new request.
 */
package com.sollenex.android.stock.finance.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.finance.bean.FinanceMetricInfo;
import com.sollenex.android.stock.finance.bean.FinanceTableModel;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.android.trade.view.StockDetailFundDialog;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.stock.finance.FinanceDataProvider;

import java.util.ArrayList;
import java.util.List;

public class FinanceMainRatioFragment extends BaseFragment {

    protected TabTitleView tabTitleView;
    /**
     * Read from the arguments; while null, onViewCreated and refreshData return early and nothing
     * is requested or shown.
     */
    protected StockQuote quote;
    private GridLayout glBtn;
    /**
     * Index into both indicators and titles for the highlighted button; onSuccess resets it to 0
     * when a rebuilt list is too short for it.
     */
    protected int indicatorPos = 0;
    /**
     * Parallel to indicators, one title per entry, rebuilt by initParam so the two always share
     * indices.
     */
    protected String[] titles;
    // 数据的筛选条件，如全部，年报，中报
    protected FinanceFilter[] filters = new FinanceFilter[]{FinanceFilter.Q_All, FinanceFilter.Q_YEAR, FinanceFilter.Q_MIDDLE, FinanceFilter.Q_ONE, FinanceFilter.Q_TWO};
    /**
     * Index into filters; it starts at 1, so the first request uses Q_YEAR. The child fragment's
     * callback position is used directly as this index, so the child's filter order must match
     * this array.
     */
    protected int filterPos = 1;
    /**
     * The "data" object of the last successful response, reused by refreshView whenever another
     * indicator button is picked.
     */
    protected JsonObject profitObject;
    protected List<FinanceMetricInfo> indicators;
    protected FinanceCommonFragment commonFragment;

    /**
     * Derived from quote.type in initParam and passed to FinanceDataProvider to choose the
     * indicator list.
     */
    protected String market = "";
    /**
     * Starts from the "company" argument and is overwritten from org_type in onSuccess; together
     * with market it decides which indicators are listed.
     */
    private String company = "";
    /**
     * Created lazily once and reused for every setDataWithTag call on the header.
     */
    private View.OnClickListener listener;

    /**
     * Holds the inflated buttons in index order so select can toggle them; cleared together with
     * the grid on every rebuild.
     */
    private ArrayList<TextView> btns = new ArrayList<>();
    /**
     * Two legend labels: the selected indicator's title with its unit, then a fixed second label;
     * images holds the matching legend icons by index.
     */
    private ArrayList<String> legendNames = new ArrayList<>();
    private ArrayList<Integer> images = new ArrayList<>();

    /**
     * Packs the quote and company into the arguments under the keys onCreateView reads back.
     */
    public static FinanceMainRatioFragment getInstance(StockQuote quote, String company) {
        FinanceMainRatioFragment f = new FinanceMainRatioFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putString("company", company);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every view creation, so company returns to its argument value until the next
        // response overrides it.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            company = getArguments().getString("company");
        }
        return inflater.inflate(R.layout.fragment_finance_main_ratio, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (quote == null) {
            return;
        }
        tabTitleView = (TabTitleView) findViewById(R.id.tab_title);
        glBtn = (GridLayout) findViewById(R.id.gl_btn);
        // initParam has to run first, because initGridBtns and the legend below both read titles;
        // titles must be non-empty when the legend reads titles[0].
        initParam();
        initGridBtns();
        commonFragment = FinanceCommonFragment.newInstance("one");
        getChildFragmentManager().beginTransaction().add(R.id.fl_container, commonFragment).commitAllowingStateLoss();
        // Choosing a filter in the child stores its position and refetches, since each filter
        // needs a new request.
        commonFragment.setOnItemClickListener(new FinanceCommonFragment.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(FinanceFilter filter, int position) {
                filterPos = position;
                refreshData();
            }
        });

        // The first header shows only the title; the report name, tip and currency are added once
        // a response arrives.
        tabTitleView.setDataWithTag(getTitle(), "", "", true, getTitleClickListener());

        // The initial legend assumes the percent unit used by the first indicator; the click
        // handler works out the unit for other indices.
        legendNames = new ArrayList<>();
        legendNames.add(titles[0] + "(%)");
        legendNames.add("同比");
        images = new ArrayList<>();
        images.add(R.drawable.icon_finance_legend_square_dark_blue);
        images.add(R.drawable.icon_finance_legend_circle_yellow);

        refreshData();
    }

    /**
     * Rebuilds one button per title. It runs at startup and again after each successful response,
     * because the company kind can change the list; it returns early when the fragment has no
     * context.
     */
    private void initGridBtns() {
        if (getContext() == null) {
            return;
        }
        glBtn.removeAllViews();
        btns.clear();
        for (int i = 0; i < titles.length; i++) {
            View btnItem = LayoutInflater.from(getContext()).inflate(R.layout.widget_switch_text_item, glBtn, false);
            glBtn.addView(btnItem);
            TextView btn = (TextView) btnItem;
            btns.add(btn);
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) btn.getLayoutParams();
            int margin = (int) DensityUtil.dp2px(2.0F);
            // Four buttons per row: screen width minus eight 2dp margins (left and right of four
            // buttons) minus 32dp, split by four. If dp2px gives 6 and 96 on a 1080-pixel screen,
            // width is (1080 - 48 - 96) / 4 = 234.
            int width = DensityUtil.getScreenWidth(getContext()) - margin * 8 - (int) DensityUtil.dp2px(32.0F);
            width /= 4;
            params.width = width;
            params.rightMargin = params.topMargin = params.bottomMargin = params.leftMargin = margin;
            btn.setLayoutParams(params);
            // The click handler reads the index back from this tag, so it has to stay an Integer.
            btn.setTag(i);
            btn.setText(titles[i]);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    indicatorPos = (int) view.getTag();
                    select(indicatorPos);
                    legendNames = new ArrayList<>();
                    // Indices 0 and 1 are labelled with the percent unit and every other index
                    // with the yuan unit.
                    boolean isPercent = (indicatorPos == 0) | (indicatorPos == 1);
                    if (isPercent) {
                        legendNames.add(titles[indicatorPos] + "(%)");
                    } else {
                        legendNames.add(titles[indicatorPos] + "(元)");
                    }
                    legendNames.add("同比");
                    // The legend is set before refreshView so the new chart appears with matching
                    // labels.
                    commonFragment.setLegendData(legendNames, images);
                    refreshView();
                }
            });
        }
        // Reapplies the highlight so the rebuilt buttons still show indicatorPos.
        select(indicatorPos);
    }

    /**
     * Highlights only the button at pos and resets every other one; a pos outside the list leaves
     * none highlighted.
     */
    private void select(int pos) {
        for (int i = 0; i < btns.size(); i++) {
            TextView btn = btns.get(i);
            if (pos == i) {
                btn.setSelected(true);
                setBackgroud(i, btn, true);
            } else {
                btn.setSelected(false);
                setBackgroud(i, btn, false);
            }
        }
    }

    private void setBackgroud(int index, TextView btn, boolean selected) {
        if (selected) {
            // The selected background is a fixed drawable, while the unselected one comes from a
            // theme attribute so it follows the current theme.
            btn.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_btn_mid_round_selected));
        } else {
            btn.setBackgroundDrawable(ResourceUtils.getThemeDrawable(R.attr.text_btn_bg, getContext().getTheme()));
        }
    }

    /**
     * One listener serves the whole header: the iv_tip icon shows its String tag in a dialog, and
     * any other view opens the indicator web page and records a tracking event carrying the quote
     * type.
     */
    public View.OnClickListener getTitleClickListener() {
        if (listener == null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.iv_tip) {
                        if (v.getTag() != null && v.getTag() instanceof String) {
                            String content = (String) v.getTag();
                            StockDetailFundDialog dialog = new StockDetailFundDialog(getContext());
                            dialog.setContent(content);
                            dialog.setDescVisibility(View.GONE);
                            dialog.show();
                        }
                    } else {
                        UrlOpener.open(UrlBuilder.resolveUrl(getWebUrl()), getContext());
                        TrackEvent trackEvent = new TrackEvent(1600, 94);
                        trackEvent.addProperty("bar_name", "主要指标");
                        trackEvent.addProperty("type", String.valueOf(quote.type));
                        EventTracker.track(trackEvent);
                    }
                }
            };
        }
        return listener;
    }

    public String getWebUrl() {
        // Fills FinanceBaseFragment.url with the page kind "indicator", the encoded symbol, the
        // encoded "name(symbol)" label and the quote type, in that order.
        return String.format(FinanceBaseFragment.url, "indicator", Uri.encode(quote.symbol), Uri.encode(quote.name + "(" + quote.symbol + ")"), quote.type);
    }

    public List<FinanceMetricInfo> getIndicators() {
        // The result depends on both market and company, so it changes after onSuccess remaps
        // company.
        return FinanceDataProvider.getInstance().getIndicatorItems(market, company);
    }

    /**
     * Builds the table for the selected indicator from the cached response; indicatorPos must be
     * within indicators.
     */
    private void refreshView() {
        FinanceTableModel financeTableModel = FinanceDataProvider.getInstance().buildChartData(profitObject, indicators.get(indicatorPos));
        commonFragment.setDetailData(financeTableModel);
    }

    /**
     * Recomputes market, indicators and titles together so their indices stay aligned.
     */
    private void initParam() {
        market = PriceFormatter.getMarket(quote.type);
        indicators = getIndicators();
        List<String> list = new ArrayList<>();
        for (FinanceMetricInfo info : indicators) {
            list.add(info.title);
        }
        titles = list.toArray(new String[list.size()]);
    }

    public void refreshData() {
        if (quote == null) {
            return;
        }
        // Sends the symbol, the path template, the market and the current filter's type;
        // HostBoundRequest ties the callbacks to this fragment.
        ApiSession.getHttpClient().fetchFinanceData(quote.symbol, getDataUrl(), PriceFormatter.getMarket(quote.type), filters[filterPos].type, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException e) {
                // On failure the chart data is cleared but the legend is kept.
                commonFragment.setLegendData(legendNames, images);
                commonFragment.setDetailData(null);
            }

            @Override
            public void onSuccess(JsonObject data) {
                // A null body leaves the current display as it is.
                if (data == null) {
                    return;
                }
                // 按 org_type 确定公司类型
                int orgType = data.getAsJsonObject("data").get("org_type").getAsInt();
                // Where isBasicOrgTypeMarket holds, 0 to 2 mean common and 3 means bank; elsewhere
                // 1 to 4 mean common, bank, insurance and security. Any other value keeps the
                // previous company.
                if (PriceFormatter.isBasicOrgTypeMarket(quote.type)) {
                    if (orgType == 0 || orgType == 1 || orgType == 2) {
                        company = "common";
                    } else if (orgType == 3) {
                        company = "bank";
                    }
                } else {
                    if (orgType == 1) {
                        company = "common";
                    } else if (orgType == 2) {
                        company = "bank";
                    } else if (orgType == 3) {
                        company = "insurance";
                    } else if (orgType == 4) {
                        company = "security";
                    }
                }
                initParam();
                // After a remap the list can shrink; for example, a selection at index 5 with only
                // four new entries falls back to index 0 and relabels the legend with the percent
                // unit.
                if (indicatorPos >= indicators.size()) {
                    indicatorPos = 0;
                    legendNames.set(0, titles[0] + "(%)");
                }
                // Rebuilds the buttons so they show the titles of the new list.
                initGridBtns();
                profitObject = data.getAsJsonObject("data");
                // A null report name means there is no report to show, so the chart is cleared;
                // otherwise the header gets the name, the optional tip and a currency suffix such
                // as "(CNY)".
                if (!profitObject.get("last_report_name").isJsonNull()) {
                    String img = profitObject.get("last_report_name").getAsString();
                    String desc = profitObject.get("tip") != null && !profitObject.get("tip").isJsonNull() ? profitObject.get("tip").getAsString() : "";
                    String currency = profitObject.get("currency") != null && !profitObject.get("currency").isJsonNull() ? "(" + profitObject.get("currency").getAsString() + ")" : "";
                    tabTitleView.setDataWithTag(getTitle() + currency, img, desc, true, getTitleClickListener());
                    refreshView();
                } else {
                    commonFragment.setLegendData(legendNames, images);
                    commonFragment.setDetailData(null);
                }
            }
        });
    }

    public String getDataUrl() {
        // A path template with one %s slot, passed unformatted to fetchFinanceData together with
        // the market.
        return "/v5/stock/finance/%s/indicator";
    }

    public String getTitle() {
        // Also used as the prefix of the header when a currency suffix is added.
        return "主要指标";
    }

}
