/*
 * Shows the full main-business breakdown for one grouping, with a tab switch between report names.
 * setData stores the report type and sets the section title from titleType and that type. When the
 * BusinessGroup has data, it also builds the switch and lists every item stored under the first
 * report name. Choosing a tab maps the button position back to a report name and rebuilds the list
 * from the stored group. Rows use the same layout and formatting as the compact view, but without
 * legend icons or a row limit.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.stock.finance.bean.BusinessGroup;
import com.sollenex.android.stock.finance.bean.FinanceBean;
import com.sollenex.chart.util.ChartUtils;

import java.util.List;
import java.util.Map;

public class FinanceMainBussinessView extends LinearLayout {

    private int reportType;

    private LinearLayout contentLayout;

    private LinearLayout emptyAllLayout;

    private LinearLayout emptyDataLayout;

    private Context context;

    /**
     * Group from the last setData call that had data; tab clicks read their lists from it.
     */
    private BusinessGroup businessData;

    /**
     * Report names in data order; the buttons are built from the reverse of this list.
     */
    private List<String> switchNames;

    private Map<String, List<FinanceBean.BusinessListItem>> businessMap;

    private View shareholderTitleView;

    private TabTitleView tabTitleView;
    private SNBTabSwitchButtonGroup switchButtonGroup;
    private TextView singleTabView;
    private TextView profitTitleView;

    public FinanceMainBussinessView(Context context) {
        this(context, null);
    }

    public FinanceMainBussinessView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FinanceMainBussinessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);

        initViews();
    }

    private void initViews() {
        View view = inflate(context, R.layout.widget_finance_main_business, this);

        contentLayout = (LinearLayout) view.findViewById(R.id.shareholder_change_content);
        emptyAllLayout = (LinearLayout) view.findViewById(R.id.empty_view_for_all);
        emptyDataLayout = (LinearLayout) view.findViewById(R.id.empty_data_ll);
        tabTitleView = (TabTitleView) view.findViewById(R.id.title);
        switchButtonGroup = (SNBTabSwitchButtonGroup) view.findViewById(R.id.switch_button);
        singleTabView = (TextView) view.findViewById(R.id.tab_one);
        profitTitleView = (TextView) view.findViewById(R.id.profitTitle);
        shareholderTitleView = findViewById(R.id.shareholder_title);
    }

    /**
     * (false, true) shows both empty views and hides the content; (false, false) shows the content
     * and hides the all-empty view; (true, false) leaves only the all-empty view visible.
     */
    public void updateVisibility(boolean showErrorForAll, boolean showErrorForBusiness) {
        emptyDataLayout.setVisibility(showErrorForAll && !showErrorForBusiness ? View.GONE : View.VISIBLE);
        contentLayout.setVisibility(showErrorForAll || showErrorForBusiness ? View.GONE : View.VISIBLE);
        emptyAllLayout.setVisibility(showErrorForAll || showErrorForBusiness ? View.VISIBLE : View.GONE);
    }

    public void setData(final BusinessGroup businessData, int titleType, int currentReportType) {
        this.reportType = currentReportType;
        updateProfitTitle();
        // Titles are set even for empty data, so the section header still names the grouping.
        if (businessData == null || businessData.getBusinessMap() == null || businessData.getBusinessMap().size() <= 0) {
            updateVisibility(false, true);
            setTitles(titleType);
            setContentTitle(false);
            return;
        }

        this.businessData = businessData;
        updateVisibility(false, false);
        // setTitles reads reportType, which is assigned at the top of this method, so that
        // assignment must come first.
        setTitles(titleType);
        setContentTitle(true);
        setSwitchBtn(businessData);
        List<String> names = businessData.getReportNames();
        String defaultType = names.get(0);
        // The first name in data order matches the button that setSwitchBtn selects, which is the
        // last one after reversal.
        showBusinessList(businessData, defaultType);
    }

    private void updateProfitTitle() {
        profitTitleView.setVisibility(PriceFormatter.isIndustryReport(reportType) ? View.VISIBLE : View.GONE);
    }

    private void showBusinessList(BusinessGroup businessData, String key) {
        businessMap = businessData.getBusinessMap();

        List<FinanceBean.BusinessListItem> data = businessMap.get(key);

        if (data == null || data.size() < 0) {
            return;
        }

        // Rebuilds from scratch on every call, including each tab switch.
        contentLayout.removeAllViews();

        for (FinanceBean.BusinessListItem item : data) {
            addBusinessItem(item);
        }
    }

    private void setSwitchBtn(BusinessGroup businessData) {
        switchNames = businessData.getReportNames();
        // A single name needs no switch: a plain label shows it, and the hidden group gets
        // full-width, left-aligned params.
        if (switchNames != null && switchNames.size() == 1) {
            singleTabView.setVisibility(VISIBLE);
            switchButtonGroup.setVisibility(GONE);
            singleTabView.setText(switchNames.get(0));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT;
            switchButtonGroup.setLayoutParams(params);
        } else {
            singleTabView.setVisibility(GONE);
            switchButtonGroup.setVisibility(VISIBLE);
            // Width by tab count: 2 tabs get 2 × 100dp, 3 tabs get 3 × 98dp, and 4 tabs get the
            // view's current width minus 16dp on each side; any other count keeps the current
            // width.
            float width = getWidth();
            if (switchNames != null && switchNames.size() == 2) {
                width = (ChartUtils.dpToPx(ThemeManager.getInstance().getContext(), 100.0F) * switchNames.size());
            } else if (switchNames != null && switchNames.size() == 3) {
                width = (ChartUtils.dpToPx(ThemeManager.getInstance().getContext(), 98.0F) * switchNames.size());
            } else if (switchNames != null && switchNames.size() == 4) {
                width = width - ChartUtils.dpToPx(ThemeManager.getInstance().getContext(), 16.0F) * 2.0F;
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.width = (int) (width);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            switchButtonGroup.setLayoutParams(params);
            // 按钮顺序与名称列表相反
            String[] tabs = new String[switchNames.size()];
            for (int i = 0; i < switchNames.size(); i++) {
                String name = switchNames.get(i);
                tabs[switchNames.size() - 1 - i] = name;
            }
            switchButtonGroup.buildButtons(tabs, switchNames.size() - 1);
            // Replaced on each setData, so a single handler reacts to clicks.
            switchButtonGroup.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
                @Override
                public void onSwitchButtonClick(String title, int currentPos) {
                    onSwitchSelected(currentPos);
                }
            });
        }
    }

    private void onSwitchSelected(int pos) {
        // Undoes the reversal: with three names, button position 0 maps to name index 2 and
        // position 2 maps to index 0.
        int currentPosition = switchNames.size() - 1 - pos;
        String reportName = switchNames.get(currentPosition);
        showBusinessList(businessData, reportName);
    }

    /**
     * Type 1 reads "by industry" or "by business" and type 2 reads "by product" or "by region",
     * depending on the report type; type 3 always reads "by region". Other types, or a report type
     * that is neither, leave the title unchanged.
     */
    private void setTitles(int type) {
        switch (type){
            case 1:
                if (PriceFormatter.isIndustryReport(reportType)) {
                    tabTitleView.setData("按行业", "", false, null);
                } else if (PriceFormatter.isBusinessReport(reportType)) {
                    tabTitleView.setData("按业务", "", false, null);
                }
                break;
            case 2:
                if (PriceFormatter.isIndustryReport(reportType)) {
                    tabTitleView.setData("按产品", "", false, null);
                } else if (PriceFormatter.isBusinessReport(reportType)) {
                    tabTitleView.setData("按地区", "", false, null);
                }
                break;
            case 3:
                tabTitleView.setData("按地区", "", false, null);
                break;
            default:
                break;
        }
    }

    private void setContentTitle(boolean showTitle) {
        shareholderTitleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
    }

    private void addBusinessItem(FinanceBean.BusinessListItem item) {
        int layoutResId = R.layout.item_finance_main_business;

        View model = inflate(context, layoutResId, null);

        // The margin cell is shown only for industry reports, matching the profit header.
        model.findViewById(R.id.profit).setVisibility(PriceFormatter.isIndustryReport(reportType) ? View.VISIBLE : View.GONE);

        contentLayout.addView(model);

        bindItem(item, model);
    }

    /**
     * Fractions are scaled by 100 with two decimals, so an income ratio of 0.5 is passed as 50.0;
     * null fields show "--".
     */
    private void bindItem(FinanceBean.BusinessListItem item, View view) {
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView income = (TextView) view.findViewById(R.id.income);
        TextView ratio = (TextView) view.findViewById(R.id.ratio);
        TextView profit = (TextView) view.findViewById(R.id.profit);

        // 收入
        income.setText(item.getOperatingIncome() == null ? "--" : NumberFormatter.formatPrice2(item.getOperatingIncome().doubleValue()));

        // 占比
        ratio.setText(item.getIncomeRatio() == null ? "--" : NumberFormatter.formatPercentZeroAsDefault(item.getIncomeRatio().doubleValue() * 100.0, 2));

        // 名称
        name.setText(item.getBusinessName() == null ||
                TextUtils.isEmpty(item.getBusinessName()) ? "--" : item.getBusinessName());

        if (PriceFormatter.isIndustryReport(reportType)) {
            // 毛利率
            profit.setText(item.getProfitRate() == null ? "--" : NumberFormatter.formatPercentZeroAsDefault(item.getProfitRate().doubleValue() * 100.0, 2));
        }
    }

}
