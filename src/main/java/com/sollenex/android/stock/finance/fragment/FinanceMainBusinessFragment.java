/*
 * Shows a stock's main-business breakdown as a pie chart and three breakdown views, switched by
 * tabs. onCreateView reads the quote from the arguments, and onViewCreated binds and configures
 * the views before calling requestData. The response is parsed into a FinanceBean, and
 * renderMainBusiness groups each report's class lists by classification standard into three
 * BusinessGroup fields. Each tab click then calls refreshData, which shows one view and charts
 * that group's list for the shared reportName. When a response has no reports, a group is missing
 * or the request fails, renderEmptyMainBusiness hides the chart and gives every view a null group.
 */
package com.sollenex.android.stock.finance.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.finance.activity.FinanceMainBusinessActivity;
import com.sollenex.android.stock.finance.bean.FinanceBean;
import com.sollenex.android.stock.finance.bean.BusinessGroup;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.FinanceBusinessView;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.android.trade.view.StockDetailFundDialog;
import com.sollenex.chart.util.ChartUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinanceMainBusinessFragment extends BaseFragment {

    /**
     * Sent as the item limit of the request; setPieData caps the chart separately at four slices.
     */
    public static final int ITEM_LIMIT = 4;
    /**
     * Read from the arguments in onCreateView; if it is null, onViewCreated returns before any
     * view is bound and no request is made.
     */
    protected StockQuote quote;
    private PieChart pieChart;
    private SNBTabSwitchButtonGroup switchButton;
    private String[] titles;
    private TabTitleView tabTitleView;
    private View.OnClickListener listener;
    /**
     * Rebuilt on each successful response; refreshData charts the first, second or third of these
     * for tab positions 0, 1 and 2.
     */
    private BusinessGroup typeOneBean;
    private BusinessGroup typeTwoBean;
    private BusinessGroup typeThreeBean;
    private FinanceBusinessView typeOneView;
    private FinanceBusinessView typeTwoView;
    private FinanceBusinessView typeThreeView;
    /**
     * The "data" object of the latest response; its "tip" and "currency" members feed the tab
     * title.
     */
    private JsonObject businessObject;
    /**
     * Report name of the first list item; setPieData uses it as the key into each group's business
     * map, so the chart shows that report only.
     */
    private String reportName;
    private String market;

    /**
     * Stores the quote under "quote", the same key onCreateView reads back.
     */
    public static FinanceMainBusinessFragment getInstance(StockQuote quote) {
        FinanceMainBusinessFragment fragment = new FinanceMainBusinessFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
        }
        return inflater.inflate(R.layout.fragment_finance_main_business, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (quote == null) {
            return;
        }
        // The market comes from quote.type and is sent with the request.
        market = PriceFormatter.getMarket(quote.type);
        // Must run before setSwitchBtnWidth and setTitles, which both read titles.
        setTitleList();
        pieChart = (PieChart) findViewById(R.id.finance_pie_chart);
        // Percent values size each slice by its share. Hole and transparent-circle radii of 0 draw
        // a solid pie, and 270 degrees starts the first slice at the top. Rotation, tap highlight,
        // legend and labels are off, so the chart is a static picture.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setHoleRadius(0);
        pieChart.setTransparentCircleRadius(0);
        pieChart.setRotationAngle(270);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.setDrawEntryLabels(false);
        switchButton = (SNBTabSwitchButtonGroup) findViewById(R.id.switch_button);
        tabTitleView = (TabTitleView) findViewById(R.id.tab_title);
        typeOneView = (FinanceBusinessView) findViewById(R.id.finance_product_type);
        typeTwoView = (FinanceBusinessView) findViewById(R.id.finance_industry_type);
        typeThreeView = (FinanceBusinessView) findViewById(R.id.finance_area_type);
        // Sets visibility by market; refreshData later narrows this to the one view for the
        // selected tab.
        setFinanceView();
        setSwitchBtnWidth();
        switchButton.setTitles(titles);
        switchButton.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String text, int position) {
                refreshData(position);
            }
        });

        // Placeholder title without currency or report name; onResponse replaces it once data
        // arrives.
        tabTitleView.setData(getTitle(), "", true, getTitleClickListener());
        // Called last because the response callbacks use pieChart, tabTitleView and the three
        // views bound above.
        requestData();
    }

    /**
     * With two titles the width is 2 × 100dp = 200dp, and with three it is 3 × 98dp = 294dp, both
     * converted to pixels. For any other title count, including null titles, the width stays at
     * whatever switchButton.getWidth() returns.
     */
    private void setSwitchBtnWidth() {
        float width = switchButton.getWidth();
        if (titles != null && titles.length == 2) {
            float size = ChartUtils.dp2px(ThemeManager.getInstance().getContext(), 100.0f);
            width = size * titles.length;
        } else if (titles != null && titles.length == 3) {
            float size = ChartUtils.dp2px(ThemeManager.getInstance().getContext(), 98.0f);
            width = size * titles.length;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.width = (int) width;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        switchButton.setLayoutParams(lp);
    }

    /**
     * For a market that is neither CN nor HK, the views keep the visibility set in the layout.
     */
    private void setFinanceView() {
        if (PriceFormatter.isCnStock(quote.type)) {
            typeOneView.setVisibility(View.VISIBLE);
            typeTwoView.setVisibility(View.VISIBLE);
            typeThreeView.setVisibility(View.VISIBLE);
        } else if (PriceFormatter.isHkStock(quote.type)) {
            typeOneView.setVisibility(View.VISIBLE);
            typeTwoView.setVisibility(View.VISIBLE);
            typeThreeView.setVisibility(View.GONE);
        }
    }

    /**
     * titles stays null for markets other than CN and HK.
     */
    private void setTitleList() {
        if (PriceFormatter.isCnStock(quote.type)) {
            titles = new String[]{"按产品", "按行业", "按地区"};
        } else if (PriceFormatter.isHkStock(quote.type)) {
            titles = new String[]{"按业务", "按地区"};
        }
    }

    public String getTitle() {
        return "主营业务构成";
    }

    /**
     * Built once and cached, so both tab-title setups get the same listener instance. A click on
     * iv_tip opens a dialog with the tip string stored in the view's tag. Any other click opens
     * the detail activity for the same quote and records a tracking event.
     */
    public View.OnClickListener getTitleClickListener() {
        if (listener == null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.iv_tip) {
                        if (v.getTag() != null && v.getTag() instanceof String) {
                            String tag = (String) v.getTag();
                            StockDetailFundDialog popWindow = new StockDetailFundDialog(getContext());
                            popWindow.setContent(tag);
                            popWindow.setDescVisibility(View.GONE);
                            popWindow.show();
                        }
                    } else {
                        FinanceMainBusinessActivity.start(getContext(), quote);
                        TrackEvent trackEvent = new TrackEvent(1600, 94);
                        trackEvent.addProperty("bar_name", "主营业务构成");
                        trackEvent.addProperty("type", String.valueOf(quote.type));
                        EventTracker.track(trackEvent);
                    }

                }
            };
        }
        return listener;
    }

    /**
     * Guards direct callers; onViewCreated has already returned for a null quote.
     */
    public void requestData() {
        if (quote == null) {
            return;
        }
        ApiSession.getHttpClient().getMainBusiness(quote.symbol, false, ITEM_LIMIT, market,
                new HostBoundRequest<JsonObject>(this) {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        // A null body or a missing "data" object leaves the screen untouched; only
                        // a missing report list or an error response renders the empty state.
                        if (jsonObject != null) {
                            businessObject = jsonObject.getAsJsonObject("data");
                            if (businessObject != null) {
                                Type type = new TypeToken<FinanceBean>() {
                                }.getType();
                                FinanceBean bean = GsonUtil.getGson().fromJson(businessObject.toString(), type);
                                // reportName is null when the bean, its list or the first element
                                // is absent, and that routes to the empty state.
                                reportName = bean != null && bean.getList() != null && !bean.getList().isEmpty()
                                        ? bean.getList().get(0).getReportName() : null;
                                if (reportName != null) {
                                    String tag = "";
                                    // "tip" is optional; when it is absent or JSON null, tag stays
                                    // "".
                                    if (businessObject.get("tip") != null && !businessObject.get("tip").isJsonNull()) {
                                        tag = businessObject.get("tip").getAsString();
                                    }
                                    // The title gets the currency in parentheses, for example
                                    // currency "HKD" gives the title followed by "(HKD)".
                                    // "currency" is read without a null check, unlike "tip".
                                    tabTitleView.setDataWithTag(getTitle() + "(" + businessObject.get("currency").getAsString() + ")", reportName, tag, true, getTitleClickListener());
                                    renderMainBusiness(bean);
                                } else {
                                    renderEmptyMainBusiness();
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException ex) {
                        renderEmptyMainBusiness();
                    }
                });
    }


    /**
     * For each report item and each of its class lists, dispatches on the class standard (1, 2 or
     * 3) and ignores any other value. Only the first class list per report and standard is kept,
     * because of the contains check. Example: report R1 with standards [1, 2, 1] yields
     * reportNamesOne = [R1], with mapOne R1 mapped to the first standard-1 business list.
     */
    private void renderMainBusiness(FinanceBean bean) {
        if (bean == null || bean.getList() == null || bean.getList().size() <= 0) {
            return;
        }
        List<FinanceBean.Item> list = bean.getList();

        List<String> reportNamesTwo = new ArrayList<>();
        List<String> reportNamesOne = new ArrayList<>();
        List<String> reportNamesThree = new ArrayList<>();

        Map<String, List<FinanceBean.BusinessListItem>> mapTwo = new HashMap<>();
        Map<String, List<FinanceBean.BusinessListItem>> mapOne = new HashMap<>();
        Map<String, List<FinanceBean.BusinessListItem>> mapThree = new HashMap<>();


        // New groups replace those of any earlier response, so no stale report lists carry over.
        typeOneBean = new BusinessGroup();
        typeTwoBean = new BusinessGroup();
        typeThreeBean = new BusinessGroup();
        for (FinanceBean.Item item : list) {
            for (FinanceBean.ClassListItem classListItem : item.getClassList()) {
                if (classListItem.getClassStandard() == 1) {
                    if (!reportNamesOne.contains(item.getReportName())) {
                        reportNamesOne.add(item.getReportName());
                        mapOne.put(item.getReportName(), classListItem.getBusinessList());
                        // Currency and standard are written again for each new report, always with
                        // the same bean currency and standard for this group.
                        typeOneBean.setCurrency(bean.getCurrency());
                        typeOneBean.setClassStandard(classListItem.getClassStandard());
                    }

                } else if (classListItem.getClassStandard() == 2) {
                    if (!reportNamesTwo.contains(item.getReportName())) {
                        reportNamesTwo.add(item.getReportName());
                        mapTwo.put(item.getReportName(), classListItem.getBusinessList());
                        typeTwoBean.setCurrency(bean.getCurrency());
                        typeTwoBean.setClassStandard(classListItem.getClassStandard());
                    }

                } else if (classListItem.getClassStandard() == 3) {
                    if (!reportNamesThree.contains(item.getReportName())) {
                        reportNamesThree.add(item.getReportName());
                        mapThree.put(item.getReportName(), classListItem.getBusinessList());
                        typeThreeBean.setCurrency(bean.getCurrency());
                        typeThreeBean.setClassStandard(classListItem.getClassStandard());
                    }
                }

            }
        }
        // For CN stocks, group one takes standard 2 data and group two takes standard 1, matching
        // the 2 and 1 that setData passes to those views. HK keeps the natural order. For other
        // markets, groups one and two are given no report names or maps here.
        if (PriceFormatter.isCnStock(quote.type)) {
            typeOneBean.setReportNames(reportNamesTwo);
            typeOneBean.setBusinessMap(mapTwo);
            typeTwoBean.setReportNames(reportNamesOne);
            typeTwoBean.setBusinessMap(mapOne);

        } else if (PriceFormatter.isHkStock(quote.type)) {
            typeOneBean.setReportNames(reportNamesOne);
            typeOneBean.setBusinessMap(mapOne);
            typeTwoBean.setReportNames(reportNamesTwo);
            typeTwoBean.setBusinessMap(mapTwo);
        }
        typeThreeBean.setReportNames(reportNamesThree);
        typeThreeBean.setBusinessMap(mapThree);
        // setData pushes the groups into the views, then refreshData(0) selects the first tab and
        // draws its pie.
        setData();
        refreshData(0);
    }

    /**
     * A null group or map renders the empty state. A map without reportName hides the chart and
     * empties all views. Otherwise setData runs again, because an earlier empty render may have
     * given the views null groups.
     */
    private void setPieData(BusinessGroup businessGroup) {
        if (businessGroup == null || businessGroup.getBusinessMap() == null) {
            renderEmptyMainBusiness();
            return;
        }
        List<FinanceBean.BusinessListItem> businessList = businessGroup.getBusinessMap().get(reportName);
        if (businessList == null) {
            pieChart.setVisibility(View.GONE);
            renderEmptyMainBusiness();
            return;
        } else {
            pieChart.setVisibility(View.VISIBLE);
            setData();
        }
        ArrayList<PieEntry> entries = new ArrayList<>();
        // i <= 3 keeps at most four entries, one for each colour below. Ratios are made absolute
        // and null counts as 0. Example: ratios 0.6 and -0.2 become 0.6 and 0.2, so with percent
        // values the slices are 75% and 25%.
        for (int i = 0; i < businessList.size() && i <= 3; i++) {
            double ratio = Math.abs(businessList.get(i).getIncomeRatio() == null ? 0.0 : businessList.get(i).getIncomeRatio().doubleValue());
            // The double is turned into a float through its string form.
            entries.add(new PieEntry(Float.valueOf(String.valueOf(ratio)).floatValue()));
        }
        PieDataSet dataSet = new PieDataSet(entries, "Main Business");
        dataSet.setDrawIcons(false);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.rgb(59, 126, 238));
        colors.add(Color.rgb(22, 219, 142));
        colors.add(Color.rgb(255, 192, 48));
        colors.add(Color.rgb(255, 102, 102));
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        // Slice values are not drawn. highlightValues(null) clears any highlight, and invalidate
        // redraws with the new data.
        data.setDrawValues(false);
        pieChart.setData(data);
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    /**
     * The standard numbers passed to each view follow the same CN/HK swap as the groups in
     * renderMainBusiness.
     */
    private void setData() {
        pieChart.setVisibility(View.VISIBLE);
        if (PriceFormatter.isCnStock(quote.type)) {
            typeOneView.setData(typeOneBean, 2, quote.type);
            typeTwoView.setData(typeTwoBean, 1, quote.type);
        } else if (PriceFormatter.isHkStock(quote.type)) {
            typeOneView.setData(typeOneBean, 1, quote.type);
            typeTwoView.setData(typeTwoBean, 2, quote.type);
        }

        typeThreeView.setData(typeThreeBean, 3, quote.type);
    }


    /**
     * Maps a tab position to the one visible view and the group that drives the chart. Any
     * position other than 0, 1 or 2 changes nothing. HK has only two titles, while CN has three.
     */
    private void refreshData(int pos) {
        switch (pos) {
            case 0:
                typeOneView.setVisibility(View.VISIBLE);
                typeTwoView.setVisibility(View.GONE);
                typeThreeView.setVisibility(View.GONE);
                setPieData(typeOneBean);
                break;
            case 1:
                typeOneView.setVisibility(View.GONE);
                typeTwoView.setVisibility(View.VISIBLE);
                typeThreeView.setVisibility(View.GONE);
                setPieData(typeTwoBean);
                break;
            case 2:
                typeOneView.setVisibility(View.GONE);
                typeTwoView.setVisibility(View.GONE);
                typeThreeView.setVisibility(View.VISIBLE);
                setPieData(typeThreeBean);
                break;

        }
    }


    /**
     * Leaves view visibility unchanged, hides the chart and gives each view a null group. Non-CN
     * markets get the standard numbers 1 and 2 that setData uses for HK.
     */
    private void renderEmptyMainBusiness() {
        pieChart.setVisibility(View.GONE);
        typeOneView.setData(null, PriceFormatter.isCnStock(quote.type) ? 2 : 1, quote.type);
        typeTwoView.setData(null, PriceFormatter.isCnStock(quote.type) ? 1 : 2, quote.type);
        typeThreeView.setData(null, 3, quote.type);
    }


}
