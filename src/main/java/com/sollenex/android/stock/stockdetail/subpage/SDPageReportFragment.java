/*
 * Shows a stock's analyst research in a detail tab: a header holding two tables (rating counts and
 * earnings forecasts) sits above a RecyclerView list of reports. On first show, requestData starts
 * three independent HTTP requests. Each callback fills its own part of the header or list, and
 * every success or error calls hideLoadingView. That method counts down the shared requestCount
 * and, after the third call, shows the list, plus the empty view if no request returned rows. The
 * callbacks write to views and adapters created in initView, and the two inner TableAdapters feed
 * SNBTextTableView with row 0 as column titles.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.StockReportListAdapter;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockReport;
import com.sollenex.android.stock.model.StockReportEarning;
import com.sollenex.android.stock.model.StockReportRate;
import com.sollenex.android.stock.stockdetail.BaseSDItemPage;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.android.stock.view.SNBTextTableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDPageReportFragment extends BaseSDItemPage {

    private RecyclerView listView;
    private ViewGroup headerView;
    private StockReportListAdapter adapter;
    private SNBTextTableView reportRateTableView;
    private SNBTextTableView reportEarnTableView;
    private View reportRateViewWrapper;
    private View reportEarnViewWrapper;
    private View titleWrapper;
    /**
     * Outstanding requests: set to 3 by requestData and decremented once per response or error,
     * whichever comes back.
     */
    private int requestCount;
    private View emptyView;
    /**
     * Counts requests that returned a non-empty list; if it is still 0 when the countdown ends,
     * the empty view is shown.
     */
    private int availableResponseCount = 0;
    /**
     * Maps a rating label to a color; filled by setRateTextColor and handed by reference to both
     * the list adapter and ReportRateTableAdapter.
     */
    private Map<String, Integer> rateEventColor = new HashMap<>();

    /**
     * Packs the quote under "quote" and the tab title's value under "title"; the stockQuote field
     * used later is not assigned anywhere in this class.
     */
    public static SDPageReportFragment getInstance(StockQuote stockQuote,
                                                   TabPageController.TabTitle tabTitle) {
        SDPageReportFragment sdPageReportFragment = new SDPageReportFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", stockQuote);
        args.putString("title", tabTitle.value);
        sdPageReportFragment.setArguments(args);
        return sdPageReportFragment;
    }

    @Override
    public int getLayout() {
        return R.layout.stock_detail_report_tab_view;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void scrollToTop() {
        // Depends on listView having been set by initView.
        listView.scrollToPosition(0);
    }

    @Override
    public void onFirstShow() {
        // Loading starts only here; onRefresh is empty, so this class has no other path that
        // reloads.
        requestData();
    }

    @Override
    public void initView() {

        // Fills the color map before it is handed to the list adapter below.
        setRateTextColor();

        listView = (RecyclerView) findViewById(R.id.stock_detail_report_tab_list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // attachToRoot is false because the header is added through the adapter as a header row,
        // not directly to the RecyclerView.
        headerView = (ViewGroup) layoutInflater.inflate(R.layout.stock_detail_report_tab_view_header, listView, false);
        reportRateTableView = (SNBTextTableView) headerView.findViewById(R.id.reportRateView);
        reportEarnTableView = (SNBTextTableView) headerView.findViewById(R.id.reportEarnView);

        reportRateViewWrapper = headerView.findViewById(R.id.reportRateViewWrapper);
        reportEarnViewWrapper = headerView.findViewById(R.id.reportEarnViewWrapper);

        // This empty view lives inside the header, so it can appear even when both tables and the
        // report title stay hidden.
        emptyView = headerView.findViewById(R.id.empty_view_content_wrapper);
        titleWrapper = headerView.findViewById(R.id.titleWrapper);

        adapter = new StockReportListAdapter(getContext(), stockQuote, rateEventColor);
        adapter.addHeaderView(headerView);
        adapter.setEmptyView(R.layout.empty_view, listView);

        listView.setAdapter(adapter);

        // Converts 6 dp to pixels and truncates to int; at a density of 3 this gives 18 px, reused
        // for border and column padding on both tables.
        int borderPadding = (int)DensityUtil.dp2px(6);
        reportRateTableView.setBorderPadding(borderPadding);
        reportEarnTableView.setBorderPadding(borderPadding);
        reportRateTableView.setColumnPadding(borderPadding);
        reportEarnTableView.setColumnPadding(borderPadding);

        View reportProviderTextView = headerView.findViewById(R.id.report_provider);
        // The provider label is forced visible and opens a site-relative page built by UrlBuilder.
        reportProviderTextView.setVisibility(View.VISIBLE);
        reportProviderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.open(UrlBuilder.buildUrl("/5351390332"), getContext());
            }
        });
    }

    private void requestData() {
        // Number of pending requests; the list is shown once all of them have returned
        requestCount = 3;
        // Launch order does not fix completion order; each callback handles its own data and
        // relies only on the shared counters.
        loadReportRate();
        loadReportEarn();
        loadReport();
    }


    private void loadReportRate() {
        // The returned instance is discarded; the call is made only for its effect before the
        // static client getter is used.
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getStockReportRates(stockQuote.symbol, new HostBoundRequest<ArrayList<StockReportRate>>(this) {

            @Override
            public void onResponse(ArrayList<StockReportRate> stockReportRates) {

                // Only a non-empty result reveals the wrapper and its divider and counts toward
                // availableResponseCount; an empty list still decrements requestCount below.
                if (stockReportRates.size() > 0) {
                    reportRateTableView.setAdapter(new ReportRateTableAdapter(stockReportRates));

                    reportRateViewWrapper.setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.reportRateViewDivider).setVisibility(View.VISIBLE);
                    availableResponseCount++;
                }
                hideLoadingView();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // Errors show a toast but still call hideLoadingView so the countdown reaches
                // zero.
                ToastUtil.showError(e);
                hideLoadingView();
            }
        });
    }

    private void loadReportEarn() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getStockReportEarnings(stockQuote.symbol, new HostBoundRequest<ArrayList<StockReportEarning>>(this) {
            @Override
            public void onResponse(ArrayList<StockReportEarning> stockReportEarnings) {

                // Same pattern as the rating request, applied to the earnings table, its wrapper
                // and its divider.
                if (stockReportEarnings.size() > 0) {
                    reportEarnTableView.setAdapter(new ReportEarnTableAdapter(stockReportEarnings));

                    reportEarnViewWrapper.setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.reportEarnViewDivider).setVisibility(View.VISIBLE);
                    availableResponseCount++;
                }
                hideLoadingView();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // An error leaves the earnings table hidden but still counts as a finished
                // request.
                ToastUtil.showError(e);
                hideLoadingView();

            }
        });

    }

    private void loadReport() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getStockReports(stockQuote.symbol, 20, new HostBoundRequest<ArrayList<StockReport>>(this) {
            @Override
            public void onResponse(ArrayList<StockReport> stockReports) {
                // A non-empty report list reveals the list title and replaces the adapter's
                // reports.
                if (stockReports.size() > 0) {
                    titleWrapper.setVisibility(View.VISIBLE);
                    adapter.setReports(stockReports);
                    availableResponseCount++;
                }
                hideLoadingView();

            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // A failed report request leaves the list title hidden while still finishing the
                // countdown.
                ToastUtil.showError(e);
                hideLoadingView();
            }
        });
    }

    /**
     * Trace: requestCount goes 3 → 2 → 1 → 0, and only at 0 is the list shown. If rates come back
     * empty, earnings return two rows and reports fail, availableResponseCount is 1, so the empty
     * view stays hidden. The test is <= 0 rather than == 0, so any further calls keep the list
     * visible.
     */
    private void hideLoadingView() {
        requestCount--;
        if (requestCount <= 0) {
            listView.setVisibility(View.VISIBLE);
            if (availableResponseCount == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Stores the five rating labels that also head the rating table's count columns, plus the same
     * labels with a "b" suffix whose colors depend on the night theme. The theme is read once
     * here, during initView.
     */
    private void setRateTextColor() {
        rateEventColor.put("买入", Color.parseColor("#336AFF"));
        rateEventColor.put("增持", Color.parseColor("#3DA2FF"));
        rateEventColor.put("中性", Color.parseColor("#AAAAAA"));
        rateEventColor.put("减持", Color.parseColor("#FFA728"));
        rateEventColor.put("卖出", Color.parseColor("#FF8B2E"));
        if (ThemeManager.getInstance().isNightTheme()) {
            rateEventColor.put("买入b", Color.parseColor("#1E3569"));
            rateEventColor.put("增持b", Color.parseColor("#1F3D58"));
            rateEventColor.put("中性b", Color.parseColor("#3B3D40"));
            rateEventColor.put("减持b", Color.parseColor("#4D432F"));
            rateEventColor.put("卖出b", Color.parseColor("#513C2D"));
        } else {
            rateEventColor.put("买入b", Color.parseColor("#DAE5FF"));
            rateEventColor.put("增持b", Color.parseColor("#DAEDFF"));
            rateEventColor.put("中性b", Color.parseColor("#EDF0F5"));
            rateEventColor.put("减持b", Color.parseColor("#FFF0D0"));
            rateEventColor.put("卖出b", Color.parseColor("#FFECD8"));
        }

    }


    /**
     * Feeds the rating table one title row plus one row per StockReportRate, across 8 columns.
     */
    private class ReportRateTableAdapter extends SNBTextTableView.TableAdapter {

        private List<StockReportRate> rates;
        /**
         * Relative widths that getColumnWeight divides by tableWidth; column 0 gets 55/363 ≈ 0.152
         * of the width.
         */
        private float[] columnWidths = new float[]{55, 64, 38, 38, 38, 38, 38, 51};
        private String[] columnTitles = new String[]{"时间段", "综合评级", "买入", "增持", "中性", "减持", "卖出", "总家数"};

        private int headerTextSize = (int) DensityUtil.dp2px(13);
        private int bodyTextSize = (int) DensityUtil.dp2px(15);
        private int rowHeight;
        /**
         * Theme colors are resolved from the activity when the adapter is constructed, which
         * happens inside the response callback.
         */
        private int textLevel1Color = ResourceUtils.getColorFromTheme(R.attr.attr_text_level1_color, getActivity());
        private int textLevel2Color = ResourceUtils.getColorFromTheme(R.attr.attr_text_level2_color, getActivity());

        private float tableWidth = 363;

        public ReportRateTableAdapter(List<StockReportRate> stockReportRates) {
            rates = stockReportRates;
            rowHeight = (int) DensityUtil.dp2px(40);
        }

        @Override
        public int getRowCount() {
            // Three rates give 4 rows, with row 0 as titles; a null list gives 0 rows, so even the
            // title row is not drawn.
            return rates == null ? 0 : rates.size() + 1;
        }

        @Override
        public int getRowHeight(int row) {
            return rowHeight;
        }

        @Override
        public float getColumnWeight(int row, int column) {
            return columnWidths[column] / tableWidth;
        }

        @Override
        public String getCellText(int row, int column) {
            if (row == 0) {
                return columnTitles[column];
            }

            // Data rows are offset by the title row: row 1 reads rates.get(0).
            StockReportRate rate = rates.get(row - 1);
            String text = null;
            switch (column) {
                case 0:
                    // The month count gets a fixed suffix; a value of 3 is shown as "3月内".
                    text = rate.getStatisticMonth() + "月内";
                    break;
                case 1:
                    text = rate.getCompositeRating();
                    break;
                case 2:
                    // A null agency count is shown as "--" instead of the text "null".
                    text = rate.getBuyAgencyNum() == null ? "--" : String.valueOf(rate.getBuyAgencyNum());
                    break;
                case 3:
                    text = rate.getIncreaseAgencyNum() == null ? "--" : String.valueOf(rate.getIncreaseAgencyNum());
                    break;
                case 4:
                    text = rate.getNeutralAgencyNum() == null ? "--" : String.valueOf(rate.getNeutralAgencyNum());
                    break;
                case 5:
                    text = rate.getReduceAgencyNum() == null ? "--" : String.valueOf(rate.getReduceAgencyNum());
                    break;
                case 6:
                    text = rate.getSellAgencyNum() == null ? "--" : String.valueOf(rate.getSellAgencyNum());
                    break;
                case 7:
                    text = rate.getRatingAgencyNum() == null ? "--" : String.valueOf(rate.getRatingAgencyNum());
                    break;
            }

            // Covers a null composite rating and any column outside 0–7.
            if (text == null) {
                text = "--";
            }

            return text;

        }

        @Override
        public int getCellTextSize(int row, int column) {
            return row == 0 ? headerTextSize : bodyTextSize;
        }

        @Override
        public int getCellTextColor(int row, int column) {
            if (row == 0)
                return textLevel1Color;

            if (column == 0) {
                return textLevel2Color;
            }

            if (column == 1) {
                // Recomputes the displayed text so the color always matches the label shown. A
                // label found in the map, such as "买入", gets its mapped color.
                String ratingText = getCellText(row, column);
                Integer ratingColor = rateEventColor.get(ratingText);
                // Ratings without a configured color (e.g. "--") use the default text color
                return ratingColor == null ? textLevel1Color : ratingColor;
            } else {
                return textLevel1Color;
            }
        }

        @Override
        public Paint.Align getColumnAlign(int column) {
            // Only the first column is left-aligned; every other column is centered.
            return column == 0 ? Paint.Align.LEFT : Paint.Align.CENTER;
        }

        @Override
        public int getColumnCount() {
            return 8;
        }

        @Override
        public boolean hasRowDivider(int row) {
            // Only row 0, the title row, reports a divider.
            return row == 0;
        }

    }


    /**
     * Feeds the earnings table one title row plus one row per StockReportEarning, across 5
     * columns. It has no rating colors.
     */
    private class ReportEarnTableAdapter extends SNBTextTableView.TableAdapter {

        private List<StockReportEarning> earnings;
        /**
         * Divided by tableWidth in getColumnWeight; the third column gets 108/363 ≈ 0.298.
         */
        private float[] columnWidths = new float[]{50, 85, 108, 64, 65};
        private String[] columnTitles = new String[]{"年份", "每股收益", "净资产收益率", "市净率", "市盈率"};

        private int headerTextSize = (int) DensityUtil.dp2px(13);
        private int bodyTextSize = (int) DensityUtil.dp2px(15);
        private int rowHeight;
        private int textLevel1Color = ResourceUtils.getColorFromTheme(R.attr.attr_text_level1_color, getActivity());
        private int textLevel2Color = ResourceUtils.getColorFromTheme(R.attr.attr_text_level2_color, getActivity());


        private float tableWidth = 363;

        public ReportEarnTableAdapter(List<StockReportEarning> stockReportEarnings) {
            earnings = stockReportEarnings;
            rowHeight = (int) DensityUtil.dp2px(40);
        }

        @Override
        public int getRowCount() {
            // Two earnings give 3 rows; a null list gives 0 rows.
            return earnings == null ? 0 : earnings.size() + 1;
        }

        @Override
        public int getRowHeight(int row) {
            return rowHeight;
        }

        @Override
        public float getColumnWeight(int row, int column) {
            return columnWidths[column] / tableWidth;
        }

        @Override
        public String getCellText(int row, int column) {
            if (row == 0) {
                return columnTitles[column];
            }

            // Row 1 reads earnings.get(0), since row 0 holds the titles.
            StockReportEarning earning = earnings.get(row - 1);
            String text = null;
            switch (column) {
                case 0:
                    // The forecast year is used as given; if it is null, the fallback below turns
                    // it into "--".
                    text = earning.getForecastYear();
                    break;
                case 1:
                    // Each numeric cell shows "--" when its value is null; otherwise its double
                    // value is passed to NumberFormatter.formatFixed with precision 2.
                    text = earning.getEps() == null ? "--" : NumberFormatter.formatFixed(earning.getEps().doubleValue(), 2);
                    break;
                case 2:
                    text = earning.getRoe() == null ? "--" : NumberFormatter.formatFixed(earning.getRoe().doubleValue(), 2);
                    break;
                case 3:
                    text = earning.getPb() == null ? "--" : NumberFormatter.formatFixed(earning.getPb().doubleValue(), 2);
                    break;
                case 4:
                    text = (earning.getPe() == null) ? "--" : NumberFormatter.formatFixed(earning.getPe().doubleValue(), 2);
                    break;
            }

            if (text == null) {
                text = "--";
            }

            return text;

        }

        @Override
        public int getCellTextSize(int row, int column) {
            return row == 0 ? headerTextSize : bodyTextSize;
        }

        @Override
        public int getCellTextColor(int row, int column) {
            if (row == 0)
                return textLevel1Color;

            // The year column uses the secondary text color; the title row and the figures use the
            // primary one.
            if (column == 0)
                return textLevel2Color;
            return textLevel1Color;
        }

        @Override
        public Paint.Align getColumnAlign(int column) {
            return column == 0 ? Paint.Align.LEFT : Paint.Align.CENTER;
        }

        @Override
        public int getColumnCount() {
            return 5;
        }

        @Override
        public boolean hasRowDivider(int row) {
            return row == 0;
        }

    }


}
