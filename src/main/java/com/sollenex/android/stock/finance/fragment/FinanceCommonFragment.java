/*
 * Shows one financial report as a combined bar-and-line chart above a table, with a period picker
 * that passes the chosen FinanceFilter to a listener. newInstance stores the table type in the
 * arguments; onViewCreated reads it, binds the views, sizes the cells and builds the table adapter
 * before any data arrives. A caller then pushes a FinanceTableModel through setDetailData, which
 * copies its lists into fields, switches between the content and empty views, and feeds the chart
 * helper and then the table model. Each tap on the select view builds a fresh popup whose items
 * rewrite pos and the label text, then notify the listener.
 */
package com.sollenex.android.stock.finance.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.stock.adapter.StockTableViewAdapter;
import com.sollenex.android.stock.chart.StockChartHelper;
import com.sollenex.android.stock.finance.bean.FinanceTableModel;
import com.sollenex.android.stock.view.tableview.TableView;
import com.sollenex.android.stock.view.tableview.uidata.TableViewModel;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockchart.view.PopupWindowWithMask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class FinanceCommonFragment extends BaseFragment {

    /**
     * Argument key for the table type; TABLE_ONE gives a single bar and line series in the chart,
     * and any other value gives the multi-series chart.
     */
    public static final String TABLE_TYPE = "table_type";
    public static final String TABLE_ONE = "one";
    public static final String TABLE_TWO = "two";

    private StockColorScheme mStockColor;

    private CombinedChart mChart;

    private LinearLayout legendLayout;

    private ImageView legendOneImage;

    private TextView legendOneText;

    private ImageView legendTwoImage;

    private TextView legendTwoText;

    private ImageView legendThreeImage;

    private TextView legendThreeText;

    private TableView mTableView;

    private ImageView mSelectArrow;

    private LinearLayout mSelectView;

    private TextView tvSelect;

    /**
     * Only the five Q_ filters are offered in the picker; pos and the item tags are indices into
     * this array, so reordering it changes which entry starts selected.
     */
    private FinanceFilter[] filters = {FinanceFilter.Q_All, FinanceFilter.Q_YEAR,
            FinanceFilter.Q_MIDDLE, FinanceFilter.Q_ONE, FinanceFilter.Q_TWO};

    private PopupWindow pwBottomIndicator;
    /**
     * Starts at 1 so the picker's checked item matches the filters[1] label written into tvSelect
     * in onViewCreated; the two must change together.
     */
    private int pos = 1;

    private String type;
    private boolean requestCompleted = false;

    private Subscription updateMarginListSubscription = null;

    private StockTableViewAdapter mTableViewAdapter;
    private TableViewModel mTableViewModel;

    /**
     * Legend icon resources; showLegend reads one per legend name, so this needs at least as many
     * entries as legendNames, up to three.
     */
    private List<Integer> images = new ArrayList<>();


    private List<List<SpannableString>> cells = new ArrayList<>();

    private List<String> xData = new ArrayList<>();
    /**
     * One list of values per bar series; setDetailData treats an empty first series as no data.
     */
    private List<List<Float>> yBarDatas = new ArrayList<>();
    private List<List<Float>> yLineDatas = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    private List<String> barNames = new ArrayList<>();
    private List<String> lineNames = new ArrayList<>();
    private List<String> tableHeaderNames = new ArrayList<>();
    private List<String> legendNames = new ArrayList<>();
    private FinanceTableModel financeShowBean;
    private OnFilterSelectedListener onItemClickListener;

    private int cellHeight;
    private int cellWidth;
    private int nameWidth;
    private int screenWidth;
    private int bgColor;
    private int level1Color;

    private View emptyView;
    private View emptyDataView;
    private TextView emptyDataTextView;

    /**
     * onViewCreated reads the type back from these arguments, so the fragment expects to be built
     * through this method.
     */
    public static FinanceCommonFragment newInstance(String type) {
        FinanceCommonFragment fragment = new FinanceCommonFragment();
        Bundle args = new Bundle();
        args.putString(TABLE_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_finance, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        type = getArguments().getString(TABLE_TYPE);
        mChart = (CombinedChart) view.findViewById(R.id.hs_finance_combined_chart);
        mChart.setNoDataText("");
        legendLayout = (LinearLayout) view.findViewById(R.id.legend_layout);
        legendOneImage = (ImageView) view.findViewById(R.id.legend_one_image);
        legendOneText = (TextView) view.findViewById(R.id.legend_one_text);
        legendTwoImage = (ImageView) view.findViewById(R.id.legend_two_image);
        legendTwoText = (TextView) view.findViewById(R.id.legend_two_text);
        legendThreeImage = (ImageView) view.findViewById(R.id.legend_three_image);
        legendThreeText = (TextView) view.findViewById(R.id.legend_three_text);
        mTableView = (TableView) view.findViewById(R.id.hs_finance_table_view);

        mSelectView = (LinearLayout) view.findViewById(R.id.hs_finance_select_layout);
        tvSelect = (TextView) view.findViewById(R.id.hs_finance_select_text_view);
        mSelectArrow = (ImageView) view.findViewById(R.id.hs_finance_select_image_view);
        emptyView = findViewById(R.id.empty_view_for_all);
        emptyDataView = emptyView.findViewById(R.id.empty_data_ll);
        emptyDataTextView = (TextView) emptyView.findViewById(R.id.empty_data_desc);




        // Cell sizes must be computed before initializeTableView, which hands cellWidth to the
        // adapter; in the other order the adapter would get 0.
        setCellDimension();
        initializeTableView();

        FinanceFilter f = filters[1];
        tvSelect.setText(f.label);


        // Text and background colours are picked from the current theme once, when the view is
        // created.
        if (ThemeManager.getInstance().isNightMode()) {
            level1Color = ResourceUtils.getColor(R.color.text_level1_color_night);
            bgColor = ResourceUtils.getColor(R.color.bg_night);

        } else {
            level1Color = ResourceUtils.getColor(R.color.text_level1_color);
            bgColor = ResourceUtils.getColor(R.color.bg);


        }

        mStockColor = StockColorScheme.getInstance();

        mSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBottomIndicatorLabelList();
            }
        });


    }


    private void setCombinedData() {
        if (TextUtils.equals(type, TABLE_ONE)) {
            StockChartHelper helper = new StockChartHelper(mChart);
            helper.setColors(colors);
            helper.setLabels(legendNames);
            // Single mode uses only the first bar series, the first line series and the first two
            // colours, so colors needs at least two entries.
            helper.setData(xData, yBarDatas.get(0), yLineDatas.get(0),
                    "直方图", "线性图", colors.get(0), colors.get(1));
        } else {
            StockChartHelper helper = new StockChartHelper(mChart);
            helper.setColors(colors);
            helper.setLabels(legendNames);
            helper.setMultiData(xData, yBarDatas, yLineDatas, barNames, lineNames, colors, colors);
        }


        // The legend is refreshed after the chart so both reflect the same legendNames.
        showLegend();
    }


    /**
     * Fills at most three fixed legend slots by index; names past the third are ignored, and a
     * slot with no name keeps whatever it showed before.
     */
    private void showLegend() {
        for (int i = 0; i < legendNames.size(); i++) {
            switch (i) {
                case 0:
                    legendOneText.setText(legendNames.get(i));
                    legendOneImage.setImageResource(images.get(i));
                    break;
                case 1:
                    legendTwoText.setText(legendNames.get(i));
                    legendTwoImage.setImageResource(images.get(i));
                    break;
                case 2:
                    legendThreeText.setText(legendNames.get(i));
                    legendThreeImage.setImageResource(images.get(i));
                    break;
            }

        }
    }


    public void setDetailData(FinanceTableModel financeShowBean) {
        // A null model leaves the earlier lists in place, so the legend shown comes from the
        // previous model or from setLegendData.
        if (financeShowBean == null) {
            showLegend();
            showEmptyView();
            return;
        } else {
            showContentView();
        }

        // The model's lists replace the fields outright; later calls to showLegend,
        // setCombinedData and setTableData read these references.
        xData = financeShowBean.getLabels();
        yBarDatas = financeShowBean.getPrimaryValues();
        yLineDatas = financeShowBean.getSecondaryValues();

        colors = financeShowBean.getColors();
        barNames = financeShowBean.getReportDates();
        lineNames = financeShowBean.getItemNames();

        images = financeShowBean.getIndices();

        cells = financeShowBean.getStyledRows();

        tableHeaderNames = financeShowBean.getHeaders();

        legendNames = financeShowBean.getUnits();


        // Emptiness is judged only from the first bar series; the legend is still refreshed with
        // the new names before the empty view is shown.
        if (yBarDatas.get(0).size() <= 0) {
            showLegend();
            showEmptyView();
            return;
        } else {
            showContentView();
        }


        // Chart first, then the table model; the adapter then copies headers, row headers and
        // cells from that model, and notifyDataChanged redraws the table with them.
        setCombinedData();
        setTableData();

        mTableViewAdapter.setAllItems(mTableViewModel.getColumnHeaders(), mTableViewModel.getRowHeaders(), mTableViewModel.getCells());
        mTableViewAdapter.notifyDataChanged();

    }

    private void showContentView() {
        mChart.setVisibility(View.VISIBLE);
        mTableView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        emptyDataView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        mChart.setVisibility(View.GONE);
        mTableView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyDataView.setVisibility(View.VISIBLE);
        emptyDataTextView.setText("暂无数据");
    }

    //表格数据
    private void initializeTableView() {
        // Built once per view; setDetailData later refills this same model and adapter instead of
        // creating new ones.
        mTableViewModel = new TableViewModel(getContext());

        mTableViewAdapter = new StockTableViewAdapter(getContext(), mTableViewModel);

        mTableViewAdapter.setShowCornerLines(true);
        mTableView.setAdapter(mTableViewAdapter);
        mTableViewAdapter.setCellWidth(cellWidth);


    }

    private void setTableData() {
        // The images list is passed as row heights, with the styled rows and header names as cells
        // and column titles; the adapter only sees them once setAllItems runs.
        mTableViewModel.setRowHeights(images);
        mTableViewModel.setCellTexts(cells);
        mTableViewModel.setColumnTitles(tableHeaderNames);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void subscribe() {
        // Cancelling first keeps at most one periodic task from this method running.
        cancelSub();
        // Runs on the I/O worker, at once and then every 5 seconds, until cancelSub unsubscribes
        // it.
        updateMarginListSubscription = ThreadUtils.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                if (requestCompleted) {

                } else {

                }
            }
        }, 0, 5, TimeUnit.SECONDS);
    }

    public void cancelSub() {
        // Does nothing if subscribe was never called.
        if (null != updateMarginListSubscription) {
            updateMarginListSubscription.unsubscribe();
        }
    }


    private void setCellDimension() {
        screenWidth = DensityUtil.getScreenWidth(getContext());
        nameWidth = (int) DensityUtil.dpToPx(getContext(), 35);
        // Five data columns share the width left after the 35dp name column; at 1080px and density
        // 3, nameWidth is 105 and cellWidth is (1080 - 105) / 5 = 195 after integer division.
        cellWidth = (screenWidth - nameWidth) / 5;
        cellHeight = (int) DensityUtil.dpToPx(getContext(), 40);

    }

    private void popBottomIndicatorLabelList() {

        // The list is inflated again on every open, so the checked item always reflects the
        // current pos.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.menu_finance_indicator_list, null);

        final ViewGroup labelListContainer = (ViewGroup) layout.findViewById(R.id.finance_filter_container);
        ImageView ivUp = (ImageView) layout.findViewById(R.id.iv_up);
        ImageView ivDown = (ImageView) layout.findViewById(R.id.iv_down);


        for (int k1 = 0; k1 < filters.length; k1++) {
            ViewGroup labelItemLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_finance_indicator, layout, false);
            // The tag holds the item's index into filters so the shared click code can recover
            // which entry was tapped.
            labelItemLayout.setTag(k1);
            CheckedTextView textView = (CheckedTextView) labelItemLayout.findViewById(R.id.tv_finance_indicator);
            textView.setText(filters[k1].label);
            // Only the entry at pos is checked.
            textView.setChecked(k1 == pos);

            // The divider under the last item is hidden.
            if (k1 == filters.length - 1) {
                labelItemLayout.findViewById(R.id.line).setVisibility(View.GONE);
            }
            labelListContainer.addView(labelItemLayout);
            labelItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    // The popup is closed first; pos, the label and the listener are then updated
                    // from the tapped index.
                    if (pwBottomIndicator != null) {
                        pwBottomIndicator.dismiss();
                    }
                    pos = (Integer) v1.getTag();
                    FinanceFilter f = filters[pos];

                    tvSelect.setText(f.label);

                    if (onItemClickListener != null) {

                        // A tracking event is sent only when a listener is set, carrying the
                        // chosen label under the key report.
                        TrackEvent e = new TrackEvent(1600, 96);
                        e.addProperty("report", f.label);
                        EventTracker.track(e);
                        onItemClickListener.onFilterSelected(f, pos);
                    }

                }
            });
        }

        pwBottomIndicator = new PopupWindowWithMask(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置弹出窗体的背景
        pwBottomIndicator.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // 设置弹出窗体可点击
        pwBottomIndicator.setFocusable(true);
        // The popup is focusable and ignores outside touches; the interceptor returns false, so
        // touches reach the popup's own views as usual.
        pwBottomIndicator.setOutsideTouchable(false);

        pwBottomIndicator.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Expected popup height is 44dp per filter plus dpToPixels(9); at density 3 with five
        // filters, and if that addition comes to 27px, this is 132 * 5 + 27 = 687px.
        int height = DisplayUtils.dp2px(getActivity(), 44) * filters.length + (int) DensityUtil.dpToPixels(9);
        int[] location = DisplayUtils.getViewLocation(mSelectArrow);
        // The first child of the activity's content view serves as the parent for showAtLocation.
        View parent = ((ViewGroup) (getActivity().findViewById(android.R.id.content))).getChildAt(0);
        int x = DisplayUtils.dp2px(getActivity(), 15);
        int y = DisplayUtils.dp2px(getActivity(), 15);
        // If the space from the arrow's top to the screen bottom exceeds the popup height, the
        // popup opens below with the up arrow, otherwise above with the down arrow; with a 2000px
        // screen, the arrow at y 1500 and density 3, 500 is not more than 687, so it opens at 1500
        // - 687 - 45 = 768.
        if (DensityUtil.getScreenHeight(getContext()) - location[1] > height) {
            ivUp.setVisibility(View.VISIBLE);
            ivDown.setVisibility(View.GONE);
            // With Gravity.RIGHT, x is measured in from the right edge, here 15dp.
            pwBottomIndicator.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, x, location[1] + y);
        } else {

            ivDown.setVisibility(View.VISIBLE);
            ivUp.setVisibility(View.GONE);

            pwBottomIndicator.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, x, location[1] - height - y);
        }

    }

    /**
     * Replaces the lists showLegend reads; setDetailData overwrites both from its model unless the
     * model is null.
     */
    public void setLegendData(ArrayList<String> legendNames, ArrayList<Integer> images) {
        this.legendNames = legendNames;
        this.images = images;

    }

    /**
     * Receives the chosen filter and its index in the picker's filters array.
     */
    public interface OnFilterSelectedListener{
        void onFilterSelected(FinanceFilter filter, int pos);
    }

    public void setOnItemClickListener(OnFilterSelectedListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
