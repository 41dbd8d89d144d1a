/*
 * Shows a compact main-business breakdown. setData stores the report type, toggles the profit
 * column header, and then either shows the empty state or lists the items stored under the first
 * report name of the BusinessGroup. Each row is inflated from a shared layout and gets a coloured
 * legend square by its position. The row is filled with income, share and name, plus gross margin
 * for industry reports, using "--" for missing values. At most four rows are shown.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.stock.finance.bean.BusinessGroup;
import com.sollenex.android.stock.finance.bean.FinanceBean;

import java.util.List;
import java.util.Map;

public class FinanceBusinessView extends LinearLayout {

    /**
     * Report type from the last setData call; decides whether the profit header, the margin cells
     * and the margin values are shown.
     */
    private int reportType;

    private LinearLayout contentLayout;

    private LinearLayout emptyAllLayout;

    private LinearLayout emptyDataLayout;

    private Context context;

    /**
     * Map from report name to its item list, taken from the last group shown.
     */
    private Map<String, List<FinanceBean.BusinessListItem>> businessMap;

    private View shareholderTitleView;

    private TextView profitTitleView;

    public FinanceBusinessView(Context context) {
        this(context, null);
    }

    public FinanceBusinessView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FinanceBusinessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);

        initViews();
    }

    private void initViews() {
        View view = inflate(context, R.layout.widget_finance_business, this);

        contentLayout = (LinearLayout) view.findViewById(R.id.shareholder_change_content);
        emptyAllLayout = (LinearLayout) view.findViewById(R.id.empty_view_for_all);
        emptyDataLayout = (LinearLayout) view.findViewById(R.id.empty_data_ll);
        profitTitleView = (TextView) view.findViewById(R.id.profitTitle);
        shareholderTitleView = view.findViewById(R.id.shareholder_title);
    }

    /**
     * (false, true) shows both empty views and hides the content; (false, false) shows the content
     * and data-empty view and hides the all-empty view; (true, false) hides the data-empty view
     * and the content and shows only the all-empty view.
     */
    public void updateVisibility(boolean showErrorForAll, boolean showErrorForBusiness) {
        emptyDataLayout.setVisibility(showErrorForAll && !showErrorForBusiness ? View.GONE : View.VISIBLE);
        contentLayout.setVisibility(showErrorForAll || showErrorForBusiness ? View.GONE : View.VISIBLE);
        emptyAllLayout.setVisibility(showErrorForAll || showErrorForBusiness ? View.VISIBLE : View.GONE);
    }

    public void setData(final BusinessGroup bean, int titleType, int currentReportType) {
        this.reportType = currentReportType;
        // Runs before the empty check so the profit header matches the report type even when there
        // is no data.
        updateProfitTitle();
        if (bean == null || bean.getBusinessMap() == null || bean.getBusinessMap().size() <= 0) {
            updateVisibility(false, true);
            setContentTitle(false);
            return;
        }

        setContentTitle(true);
        updateVisibility(false, false);
        List<String> names = bean.getReportNames();
        // names.get(0) needs at least one report name whenever the map is non-empty.
        String defaultType = names.get(0);
        showBusinessList(bean, defaultType);
    }

    private void showBusinessList(BusinessGroup bean, String key) {
        businessMap = bean.getBusinessMap();

        List<FinanceBean.BusinessListItem> data = businessMap.get(key);

        if (data == null || data.size() < 0) {
            return;
        }

        // Clears rows from an earlier call so repeated setData calls do not stack rows.
        contentLayout.removeAllViews();

        int dataSize = data.size();

        for (int i = 0; i < dataSize; i++) {
            // Caps the list at indices 0 to 3, one row per legend colour in setLegendIcon.
            if (i > 3)
                break;
            FinanceBean.BusinessListItem item = data.get(i);
            addBusinessItem(item, i);
        }
    }

    private void updateProfitTitle() {
        profitTitleView.setVisibility(PriceFormatter.isIndustryReport(reportType) ? View.VISIBLE : View.GONE);
    }

    private void setContentTitle(boolean showTitle) {
        shareholderTitleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
    }

    private void addBusinessItem(FinanceBean.BusinessListItem item, int index) {
        int layoutResId = R.layout.item_finance_main_business;

        View model = inflate(context, layoutResId, null);

        // The margin cell is hidden per row for non-industry reports, matching the header toggled
        // by updateProfitTitle.
        model.findViewById(R.id.profit).setVisibility(PriceFormatter.isIndustryReport(reportType) ? View.VISIBLE : View.GONE);

        contentLayout.addView(model);

        bindItem(item, model, index);
    }

    private void bindItem(FinanceBean.BusinessListItem item, View view, int index) {
        // Ratios and margins arrive as fractions and are scaled by 100 with two decimals, so
        // 0.1234 is passed as 12.34; any null field shows "--".
        TextView name = (TextView) view.findViewById(R.id.name);
        setLegendIcon(view, index);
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

    // 收入名称左边的色板
    private void setLegendIcon(View view, int index) {
        int iconId;
        // Index 0, and any index not listed, gets dark blue; 1 is green, 2 yellow and 3 red.
        switch (index) {
            case 1:
                iconId = R.drawable.icon_finance_legend_square_green;
                break;
            case 2:
                iconId = R.drawable.icon_finance_legend_square_yellow;
                break;
            case 3:
                iconId = R.drawable.icon_finance_legend_square_red;
                break;
            default:
                iconId = R.drawable.icon_finance_legend_square_dark_blue;
                break;
        }

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setVisibility(VISIBLE);
        icon.setImageDrawable(ResourceUtils.getDrawable(iconId));
    }

}
