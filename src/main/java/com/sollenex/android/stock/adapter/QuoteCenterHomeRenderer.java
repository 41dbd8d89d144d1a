/*
 * Fills caller-supplied views on the quote-center home tab with market data: index cards, industry
 * charts and boards, new-stock counts, valuation and trading entrances, cross-border fund flows,
 * the rise/fall distribution chart and the shortcut buttons. Each public render method takes a
 * container, finds its child views by id, and binds text, colors and click handlers. Where the
 * container is still empty it inflates layouts, and where a pager or list already has an adapter
 * it reuses it, so the same method can be called again to refresh. Every coloring reads the shared
 * colorHelper field, which refreshColorHelper replaces. The one network call is the rise/fall
 * distribution fetch, which redraws the chart when the response arrives.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.viewpagerindicator.CirclePageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.TrackingCodes;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.android.common.widget.StateLineView;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.LimitUpAndDownStatisticsActivity;
import com.sollenex.android.stock.StockRankMoreTableActivity;
import com.sollenex.android.stock.fragment.QuoteCenterIndustryTableFragment;
import com.sollenex.android.stock.fragment.QuotesCenterItemFragment;
import com.sollenex.android.stock.fund.QuoteCenterContainerFragment;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.IndustryItem;
import com.sollenex.android.stock.model.RiseFallDistribution;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.tactic.model.SimpleTopic;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.data.DataSet;
import com.sollenex.chart.data.Entry2;
import com.sollenex.chart.formatter.LabelFormatter;
import com.sollenex.chart.view.SimpleBarChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 行情tab首页组件渲染器
 */

public class QuoteCenterHomeRenderer {

    /**
     * Built once when the class loads and opened by the first shortcut button in renderQuoteTypes.
     */
    private static final String homeUrl = UrlBuilder.buildUrl("/f/home");

    /**
     * Used to read resources and preferences, to inflate layouts and to start activities from
     * click handlers, so it should be an Activity context; renderDistributionChart also casts the
     * chart's own context to Activity.
     */
    private Context context = null;

    /**
     * Controls two things: index names are trimmed when it is 2, and it chooses the tracking page
     * code sent when an index card is opened.
     */
    private int marketType;

    /**
     * Source of every rise, fall and flat color used by the render methods; it is cached here, so
     * after the user changes the color preference refreshColorHelper must be called before
     * rendering again.
     */
    private StockColorScheme colorHelper = StockColorScheme.getInstance();

    public QuoteCenterHomeRenderer(Context context, int marketType) {
        this.context = context;
        this.marketType = marketType;
    }

    /**
     * 刷新股票颜色配置
     */
    public void refreshColorHelper() {
        // Fetches the current singleton again so later renders use the new color choice; views
        // already drawn keep their old colors until they are rendered again.
        colorHelper = StockColorScheme.getInstance();
    }

    /**
     * 更新（初始化）行业图表视图
     */
    public void renderIndustryChart(Map<String, List<IndustryItem>> data, ViewGroup container) {
        if (container == null) {
            return;
        }
        // The chart layout is inflated only into an empty container, so repeated calls reuse the
        // same pager instead of stacking copies.
        if (container.getChildCount() == 0) {
            LayoutInflater.from(container.getContext()).inflate(R.layout.stock_rank_industry_chart, container);
        }
        SNBViewPager viewPager = (SNBViewPager) container.findViewById(R.id.viewPager);
        // An existing adapter gets the current colors before the new data, so a refresh also picks
        // up a changed color preference; the page indicator is bound only once, when the adapter
        // is first created.
        if (viewPager.getAdapter() != null) {
            QuoteCenterIndustryChartAdapter adapter = (QuoteCenterIndustryChartAdapter) viewPager.getAdapter();
            adapter.setStockColor(colorHelper);
            adapter.update(data);
        } else {
            QuoteCenterIndustryChartAdapter adapter = new QuoteCenterIndustryChartAdapter(data, colorHelper);
            viewPager.setAdapter(adapter);
            CirclePageIndicator indicator = (CirclePageIndicator) container.findViewById(R.id.pager_indicator);
            indicator.setViewPager(viewPager);
        }
    }

    /**
     * 渲染“行业板块”视图
     */
    public void renderIndustryBoards(
            HashMap<Integer, ArrayList<IndustryInStock>> data,
            ViewGroup container,
            List<String> boardTypes) {
        // All three inputs are required because titles, board types and data are matched by the
        // same position i.
        if (data == null || container == null || boardTypes == null) {
            return;
        }
        // One board layout is inflated per data entry, and only while the container is empty;
        // later calls expect the child count to stay the same and fill the existing boards in
        // place.
        if (container.getChildCount() == 0) {
            for (int i = 0; i < data.size(); i++) {
                LayoutInflater.from(context).inflate(R.layout.stock_rank_hs_top_industry, container, true);
            }
        }
        // Board titles come from a string array and are taken by position, so titles[i],
        // boardTypes.get(i) and data.get(i) all describe the same board; data is a map keyed by
        // 0..size-1, not a list.
        String[] titles = context.getResources().getStringArray(R.array.quotes_center_plate_titles);
        for (int i = 0; i < data.size(); i++) {
            final ViewGroup filed = (ViewGroup) container.getChildAt(i);
            final String title = titles[i];
            final String boardType = boardTypes.get(i);
            // A missing child view ends the whole loop, so boards after it are left as they were.
            if (filed == null) {
                return;
            }

            TextView name = (TextView) filed.findViewById(R.id.industry_header_text);
            name.setText(title);

            View line1 = filed.findViewById(R.id.industries_line_1);
            View line2 = filed.findViewById(R.id.industries_line_2);

            // Each board shows at most six industries, as two rows of three cells; any extra items
            // in the list are ignored by the j < itemViews.length bound.
            View[] itemViews = new View[]{
                    line1.findViewById(R.id.row_1_column_1),
                    line1.findViewById(R.id.row_1_column_2),
                    line1.findViewById(R.id.row_1_column_3),
                    line2.findViewById(R.id.row_1_column_1),
                    line2.findViewById(R.id.row_1_column_2),
                    line2.findViewById(R.id.row_1_column_3),
            };

            final ArrayList<IndustryInStock> list = data.get(i);
            if (list == null) {
                continue;
            }

            // A shorter list fills only the first cells, and the remaining cells keep whatever
            // text they showed before.
            for (int j = 0; j < list.size() && j < itemViews.length; j++) {
                final View itemView = itemViews[j];
                final IndustryInStock industryInStock = list.get(j);

                TextView name1 = (TextView) itemView.findViewById(R.id.industry_name);
                TextView industryProfit = (TextView) itemView.findViewById(R.id.industry_profit);
                TextView topStockName = (TextView) itemView.findViewById(R.id.top_stock_name);
                TextView topStockCurrentChange = (TextView) itemView.findViewById(R.id.top_stock_current_change);

                name1.setText(industryInStock.getName());

                // Only positive values get a plus sign, while negative values already carry their
                // minus. For example, 1.234 becomes "+1.23%", 0 becomes "0.00%" and -0.5 becomes
                // "-0.50%".
                String industryProfitData =
                        String.format(Locale.CHINA, "%.2f%%", industryInStock.getPercent());
                if (industryInStock.getPercent() > 0.0) {
                    industryProfitData = "+" + industryProfitData;
                }
                industryProfit.setText(industryProfitData);
                topStockName.setText(industryInStock.getTopStockName());

                String topStockCurrentChangeData =
                        String.format(Locale.CHINA, "%.2f%%", industryInStock.getTopStockPercent());
                if (industryInStock.getTopStockPercent() > 0.0) {
                    topStockCurrentChangeData = "+" + topStockCurrentChangeData;
                }
                // Prefixes the top stock's price to its signed percent; a price of 12.5 with a
                // change of 3.456 reads "12.50 +3.46%".
                topStockCurrentChangeData = String.format(Locale.CHINA,
                        "%.2f %s",
                        industryInStock.getTopStockCurrent(),
                        topStockCurrentChangeData);

                topStockCurrentChange.setText(topStockCurrentChangeData);

                // Each text is colored by its own value, the industry by its percent and the top
                // stock by its own percent, so the two can show different colors.
                industryProfit.setTextColor(colorHelper.getChangeColor(industryInStock.getPercent()));
                topStockCurrentChange.setTextColor(colorHelper.getChangeColor(
                        industryInStock.getTopStockPercent()));

                // Tapping an industry cell records the board title and industry name, then opens
                // the industry ranking for that industry's code, name and class.
                itemView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        TrackEvent e = new TrackEvent(2800, 32);
                        e.addProperty("board_type", title);
                        e.addProperty("board_name", industryInStock.getName());
                        EventTracker.track(e);

                        StockRankMoreTableActivity.startIndustryRank(
                                v.getContext(),
                                industryInStock.getCode(),
                                industryInStock.getName(),
                                industryInStock.getIndClass());
                    }
                });
            }

            View header = filed.findViewById(R.id.industry_header);
            // Tapping the board header opens the full industry table for this board type, sorted
            // by percent.
            header.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("arg_page_type", boardType);
                    bundle.putString("arg_order_by", "percent");
                    context.startActivity(SingleFragmentActivity.createIntent(
                            v.getContext(),
                            QuoteCenterIndustryTableFragment.class,
                            bundle));
                    TrackEvent e = new TrackEvent(2800, 31);
                    e.addProperty("board_type", title);
                    EventTracker.track(e);
                }
            });

            // Only the last board shows its bottom divider; dividers on the other boards are not
            // changed here.
            if (i == data.size() - 1) {
                View divider = filed.findViewById(R.id.bottom_divider);
                if (divider != null) {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 刷新新股入口信息
     */
    public void renderIpoCounts(View container, int ipoCount, int bondCount) {
        // A negative count on either side means nothing is rendered and the container is left
        // untouched.
        boolean hide = (ipoCount < 0) | (bondCount < 0);
        if (container == null || hide) {
            return;
        }
        showAllChildren(container);
        TextView text = (TextView) container.findViewById(R.id.entrance_item_1_content);

        // Four cases choose the text: both counts zero, only stocks, only bonds, or both. Inside
        // the branches, the count is colored by passing its own positive value to getChangeColor.
        if (ipoCount == 0 && bondCount == 0) {
            //二者都是0
            text.setText("暂无可申购新股");
        } else if (ipoCount > 0 && bondCount == 0) {
            //新股大于0,新债为0
            String des = context.getString(R.string.quote_center_new_stock_num,
                    String.valueOf(ipoCount));

            ForegroundColorSpan num = new ForegroundColorSpan(
                    colorHelper.getChangeColor(ipoCount));

            SpannableString span = new SpannableString(des);
            // The span covers as many characters as the count has digits, ending one before the
            // last character. The string resource must therefore put the number right before a
            // single trailing character; for example, count 12 in a 10-character string colors
            // indices 7 and 8.
            span.setSpan(num, des.length() - 1 - String.valueOf(ipoCount).length(), des.length() - 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            text.setText(span);

        } else if (ipoCount == 0 && bondCount > 0) {
            //新债大于0,新股为0
            String des = context.getString(R.string.quote_center_new_bond_num,
                    String.valueOf(bondCount));

            ForegroundColorSpan num = new ForegroundColorSpan(
                    colorHelper.getChangeColor(bondCount));

            SpannableString span = new SpannableString(des);
            span.setSpan(num, des.length() - 1 - String.valueOf(bondCount).length(), des.length() - 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            text.setText(span);

        } else if (ipoCount > 0 && bondCount > 0) {
            //二者都大于0
            String des = context.getString(R.string.quote_center_new_stock,
                    String.valueOf(ipoCount));

            ForegroundColorSpan num = new ForegroundColorSpan(
                    colorHelper.getChangeColor(ipoCount));

            SpannableString span = new SpannableString(des);
            span.setSpan(num, des.length() - 1 - String.valueOf(ipoCount).length(), des.length() - 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            String des2 = context.getString(R.string.quote_center_new_bond,
                    String.valueOf(bondCount));

            ForegroundColorSpan num2 = new ForegroundColorSpan(
                    colorHelper.getChangeColor(bondCount));

            SpannableString span2 = new SpannableString(des2);
            span2.setSpan(num2, des2.length() - 1 - String.valueOf(bondCount).length(),
                    des2.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            text.setText(span2);
            // When both counts are positive, the stock phrase and the bond phrase are joined by
            // one space, and each keeps its own colored number.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(span);
            spannableStringBuilder.append(" ").append(span2);

            text.setText(spannableStringBuilder);
        }
        // Runs after the text is set so that it compares the sizes the two entrance texts have
        // now.
        adjustEntranceTextSize(container);
    }


    /**
     * Gives the new-stock entrance text and the index-valuation title the same size, the smaller
     * of their two current pixel sizes, so the entrances look alike; it does nothing unless both
     * views exist.
     */
    private void adjustEntranceTextSize(View container) {
        TextView newstock = (TextView) container.findViewById(R.id.entrance_item_1_content);
        TextView index = (TextView) container.findViewById(R.id.entrance_item_3_content_title);
        if (newstock == null) {
            return;
        }
        float size = newstock.getTextSize();
        if (index == null) {
            return;
        }
        // Sizes are read and written in pixels; for example, 42px and 39px both become 39px.
        size = size > index.getTextSize() ? index.getTextSize() : size;
        newstock.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        index.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 刷新指数估值
     */
    public void renderIndexEvaluation(View container, int peNum) {
        if (container == null) {
            Log.d("DJ_Feature", "renderIndexEva: ");
            return;
        }
        showAllChildren(container);

        TextView title = (TextView) container.findViewById(R.id.entrance_item_3_content_title);

        // The count is highlighted only when it is positive; zero or a negative value shows the
        // plain search-index label instead.
        if (peNum > 0) {
            String riseColor = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_stock_color), context.getString(R.string.value_red_down_green_up));
            int color = ResourceUtils.getColor(R.color.search_hot_1);
            // The default highlight is the search_hot_1 color, and it is replaced by the rise
            // color only when the saved preference equals value_red_down_green_up, the same
            // default the preference read falls back to.
            if (riseColor.equals(context.getString(R.string.value_red_down_green_up))) {
                color = colorHelper.getChangeColor(1);
            }

            // The total reads "今日" followed by the count, "只" and the suffix string; for peNum 23,
            // des starts at index 2 and the span colors indices 2 and 3, which is just the digits.
            String des = String.valueOf(peNum) + "只" + context.getString(R.string.index_eva_lower);
            String total = "今日" + des;

            SpannableString span = new SpannableString(total);
            span.setSpan(new ForegroundColorSpan(color), total.indexOf(des),
                    total.indexOf(des) + String.valueOf(peNum).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            title.setText(span);
        } else {
            title.setText(context.getString(R.string.search_index) + context.getString(R.string.pe_pb_roe));
        }
        adjustEntranceTextSize(container);
    }

    /**
     * 初始化的时候显示出来
     */
    private void showAllChildren(View container) {

        // Returns at once when the container is already visible. Otherwise it makes each direct
        // child visible but leaves the container's own visibility unchanged, and it casts the
        // container to ViewGroup, so a plain View here would throw.
        if (container.getVisibility() == View.VISIBLE) {
            return;
        }

        ViewGroup group = (ViewGroup) container;

        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新资金流向
     */
    public void renderTongFlows(View container,
                                JsonObject ggtHu,
                                JsonObject hgt,
                                JsonObject ggtSh,
                                JsonObject sgt) {
        // The cells are laid out as row 1 Shanghai-connect then Shenzhen-connect, and row 2 the
        // two southbound flows; this differs from the parameter order, so match cells to the ids,
        // not to the argument positions.
        renderTongFlow(container.findViewById(R.id.row_1_column_1),
                hgt, context.getString(R.string.tong_hgt));
        renderTongFlow(container.findViewById(R.id.row_1_column_2),
                sgt, context.getString(R.string.tong_sgt));
        renderTongFlow(container.findViewById(R.id.row_2_column_1),
                ggtHu, context.getString(R.string.tong_ggt_hu));
        renderTongFlow(container.findViewById(R.id.row_2_column_2),
                ggtSh, context.getString(R.string.tong_ggt_sh));
    }

    public void renderTongFlow(View container, JsonObject jsonObject, String title) {
        // A missing field shows "- -" rather than a formatted zero, but the value used for
        // coloring still falls back to 0, so a missing inflow is colored as a flat value. The
        // container is not null-checked here.
        double limit = JsonParser2.getDoubleOrZero(jsonObject, "day_unused");
        String limitDes = JsonParser2.isMissing(jsonObject, "day_unused") ? "- -" : NumberFormatter.formatMoney(limit);

        double inflow = JsonParser2.getDoubleOrZero(jsonObject, "capflow_in_amt");
        String inflowDes = JsonParser2.isMissing(jsonObject, "capflow_in_amt") ? "- -" : NumberFormatter.formatMoney(inflow);

        ((TextView) container.findViewById(R.id.title)).setText(title);
        ((TextView) container.findViewById(R.id.available_balance)).setText(limitDes);
        ((TextView) container.findViewById(R.id.fund_inflow)).setText(inflowDes);
        ((TextView) container.findViewById(R.id.fund_inflow)).setTextColor(colorHelper.getChangeColor(inflow));
    }

    /**
     * 涨跌家数统计入口
     */
    public void renderUpDownDistribution(View upDown) {
        // Draws a placeholder state before any data arrives: eleven zero-count bars, an evenly
        // split state line and theme colors. It then makes the whole section open the limit-up and
        // limit-down statistics screen.
        if (context == null || upDown == null) {
            return;
        }
        SimpleBarChart chartView = (SimpleBarChart) upDown.findViewById(R.id.chartView);
        List<RiseFallDistribution.ItemsBean> items = buildDistributionItems();
        renderDistributionChart(chartView, items);

        final ImageView arrowLeft = (ImageView) upDown.findViewById(R.id.iv_down_icon);
        final ImageView arrowRight = (ImageView) upDown.findViewById(R.id.iv_up_icon);
        final TextView tvDownNum = (TextView) upDown.findViewById(R.id.tv_down_number);
        final TextView tvUpNum = (TextView) upDown.findViewById(R.id.tv_up_number);
        StateLineView stateLine = (StateLineView) upDown.findViewById(R.id.state_line);
        // The state line is styled first with equal placeholder weights, and
        // applyDistributionColors then sets its colors again through the same builder.
        styleStateLine(stateLine);

        applyDistributionColors(chartView, stateLine, arrowLeft, arrowRight, tvDownNum, tvUpNum);

        upDown.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                LimitUpAndDownStatisticsActivity.start(context);
                TrackEvent event = new TrackEvent(2800, 45);
                EventTracker.track(event);
            }
        });
    }

    /**
     * Sets the state line's bar size, gap, minimum edge and segment lengths and corner radius in
     * dp. Its data is three equal weights of 1, so the empty line shows the down, flat and up
     * colors in equal thirds.
     */
    private void styleStateLine(StateLineView stateLineView) {
        List<Integer> percents = new ArrayList<>();
        percents.add(1);
        percents.add(1);
        percents.add(1);
        StateLineView.Builder.attach(stateLineView)
                .setBarWidth(com.sollenex.android.stockchart.util.DensityUtil.dp2px(context, 6F))
                .setGap(com.sollenex.android.stockchart.util.DensityUtil.dp2px(context, 3F))
                .setMinEdge(com.sollenex.android.stockchart.util.DensityUtil.dp2px(context, 4F))
                .setMinSegment(com.sollenex.android.stockchart.util.DensityUtil.dp2px(context, 5F))
                .setRadius(com.sollenex.android.stockchart.util.DensityUtil.dp2px(context, 0.5F))
                .setData(percents, buildStateLineColors())
                .apply();
    }

    /**
     * Builds the eleven placeholder buckets, each with count 0. Types 1 to 4 are the fall ranges
     * from ">7" down to "0-3", type 5 is the flat "0" bucket, types 6 to 9 are the rise ranges
     * from "0-3" up to ">7", 14 is limit-down and 13 is limit-up.
     */
    private List<RiseFallDistribution.ItemsBean> buildDistributionItems() {
        List<RiseFallDistribution.ItemsBean> ret = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            RiseFallDistribution.ItemsBean item = new RiseFallDistribution.ItemsBean();
            if (i == 0) {
                item.setType(14);
                item.setName(context.getResources().getString(R.string.distribution_dropstop));
            } else if (i == 10) {
                item.setType(13);
                item.setName(context.getResources().getString(R.string.distribution_harden));
            } else {
                item.setType(i);
                // The bucket names mirror around type 5, so that types 1 and 9 are both ">7",
                // types 2 and 8 are both "5-7", and so on; the side is shown by the trend color,
                // not by the name.
                if (i == 1 || i == 9) {
                    item.setName(">7");
                } else if (i == 2 || i == 8) {
                    item.setName("5-7");
                } else if (i == 3 || i == 7) {
                    item.setName("3-5");
                } else if (i == 4 || i == 6) {
                    item.setName("0-3");
                } else if (i == 5) {
                    item.setName("0");
                }
            }
            item.setCount(0);
            ret.add(item);
        }
        return ret;
    }

    private void renderDistributionChart(SimpleBarChart barChart, List<RiseFallDistribution.ItemsBean> items) {
        if (barChart == null || items == null || items.size() == 0) {
            return;
        }

        // The list is sorted in place with the items' own ordering before the bars are built, so
        // callers' lists are reordered.
        Collections.sort(items);

        List<Entry2> values = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            RiseFallDistribution.ItemsBean distribution = items.get(i);
            Entry2 entry = new Entry2(distribution.getName(), distribution.getCount());
            // The trend picks the bar color: type 5 is flat, type 14 and types 1 to 4 fall, and
            // type 13 and types 6 to 9 rise. Any other type keeps Entry2's default trend.
            if (distribution.getType() == 5) {
                entry.setTrend(0);
            } else if (distribution.getType() == 14 || (distribution.getType() > 0 && distribution.getType() < 5)) {
                entry.setTrend(-1);
            } else if (distribution.getType() == 13 || (distribution.getType() > 5 && distribution.getType() <= 9)) {
                entry.setTrend(1);
            }
            values.add(entry);
        }

        DataSet ds = new DataSet("", values);
        ds.setRiseColor(colorHelper.getChangeColor(1));
        ds.setFallColor(colorHelper.getChangeColor(-1));
        ds.setFlatColor(ContextCompat.getColor(context, R.color.color666666));
        List<DataSet> dataSets = new ArrayList<>();
        dataSets.add(ds);

        // Spacing is derived so that eleven bars and ten gaps fill the screen width minus 10dp
        // padding on each side.
        float width = DensityUtil.getScreenWidth(context);
        float paddingH = (int) (DensityUtil.dp2px(context, 10F) * 2F);
        float barWidth = com.sollenex.android.stockchart.util.DensityUtil.dp2px(context, 23F);
        barChart.setData(new ChartData(dataSets));
        barChart.enableEntryColors();
        barChart.getLegend().hide();
        barChart.getDrawPaint().setTypeface(FontHelper.getMediumTypeface(context));
        barChart.getXGrid().setLineCount(ds.getEntries().size());
        barChart.getXGrid().setStartPadding(0F);
        barChart.getXGrid().setEndPadding(0F);
        barChart.getXLabel().setMargin(15);
        barChart.getXLabel().setPosition(5);
        barChart.getXLabel().getPaint().setTextSize(DensityUtil.dp2px(barChart.getContext(), 10F));
        // Example: on a 1080px screen at density 3, the padding is 60px and each bar is 69px, so
        // the gap is (1080 - 60 - 759) / 10 = 26.1px. The fixed 11 assumes the eleven-bucket
        // layout.
        barChart.setBarSpace((width - paddingH - barWidth * 11F) / 10F);
        barChart.setGroupSpace(0F);
        barChart.setPadding(0);
        barChart.setMaxXLabelTextLength(4);
        barChart.setMinHeight(DensityUtil.dp2px(context, 2F));
        barChart.setReverseDrawing(true);
        barChart.enableAbsoluteValues();
        barChart.setDrawValueText(true);
        barChart.setValueTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level3_color, (Activity) barChart.getContext()));
        barChart.setBarWidth(barWidth);
        barChart.setZeroLineColor(ResourceUtils.getColorFromTheme(R.attr.attr_line, (Activity) barChart.getContext()));
        // The Y labels are blanked, while the value above each bar is shown as a whole number.
        barChart.getYLabel().setFormatter(new LabelFormatter() {
            @Override
            public String format(float v) {
                return "";
            }
        });

        barChart.setSimpleBarChartValueTextFormatter(new SimpleBarChart.ValueFormatter() {
            @Override
            public String format(float v) {
                return String.valueOf((int) v);
            }
        });
        barChart.postInvalidate();
    }

    /**
     * 渲染涨跌家数分析组件
     */
    public void renderDistributionSection(View upDown) {
        if (context == null || upDown == null) {
            return;
        }

        // Unlike renderUpDownDistribution, this one does not rebuild the placeholder chart or set
        // a click handler; it re-applies the current colors to what is already drawn and then
        // requests fresh counts.
        SimpleBarChart barChart = (SimpleBarChart) upDown.findViewById(R.id.chartView);
        final ImageView signLeft = (ImageView) upDown.findViewById(R.id.iv_down_icon);
        final ImageView signRight = (ImageView) upDown.findViewById(R.id.iv_up_icon);
        final TextView tvDownNum = (TextView) upDown.findViewById(R.id.tv_down_number);
        final TextView tvUpNum = (TextView) upDown.findViewById(R.id.tv_up_number);

        StateLineView stateLine = (StateLineView) upDown.findViewById(R.id.state_line);

        applyDistributionColors(barChart, stateLine, signLeft, signRight, tvDownNum, tvUpNum);
        // Colors are applied before the request, so the section matches the current preference
        // even if the request fails or returns nothing.
        loadDistribution(barChart, tvDownNum, tvUpNum, stateLine);
    }

    // 应用涨跌家数中使用的颜色
    private void applyDistributionColors(SimpleBarChart barChart, StateLineView stateLine,
                                         ImageView signLeft, ImageView signRight,
                                         TextView downNumber, TextView upNumber) {
        // The preference falls back to value_red_down_green_up when unset. That value selects the
        // red-down and green-up arrow icons, and any other value selects green-down and red-up.
        String riseColor = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_stock_color), context.getString(R.string.value_red_down_green_up));
        // Only the sign of these constants matters for the fall and rise colors; the same pair is
        // passed as -1 and 1 elsewhere.
        downNumber.setTextColor(colorHelper.getChangeColor(-10));
        upNumber.setTextColor(colorHelper.getChangeColor(10));
        if (riseColor.equals(context.getString(R.string.value_red_down_green_up))) {
            signLeft.setImageResource(R.drawable.stock_state_red_down);
            signRight.setImageResource(R.drawable.stock_state_green_up);
        } else {
            signLeft.setImageResource(R.drawable.stock_state_green_down);
            signRight.setImageResource(R.drawable.stock_state_red_up);
        }
        // Recolors the state line with the down, flat and up list without changing its data.
        if (stateLine != null) {
            stateLine.getBuilder().setColors(buildStateLineColors()).apply();
        }

        // Bars are recolored only when the chart already holds data sets, for example after
        // renderDistributionChart has run.
        if (barChart == null || barChart.getData() == null || barChart.getData().getDataSets() == null) {
            return;
        }
        for (DataSet ds : barChart.getData().getDataSets()) {
            ds.setRiseColor(colorHelper.getChangeColor(1));
            ds.setFallColor(colorHelper.getChangeColor(-1));
            ds.setFlatColor(ContextCompat.getColor(context, R.color.color666666));
        }
        barChart.postInvalidate();
    }

    /**
     * The order is fixed as fall color, gray flat color, then rise color, and the state line data
     * built in loadDistribution must follow the same order. This reads the singleton directly
     * rather than the cached colorHelper.
     */
    private List<Integer> buildStateLineColors() {
        StockColorScheme colorScheme = StockColorScheme.getInstance();
        List<Integer> colors = new ArrayList<>();
        colors.add(colorScheme.getChangeColor(-1));
        colors.add(ContextCompat.getColor(context, R.color.color666666));
        colors.add(colorScheme.getChangeColor(1));
        return colors;
    }

    /**
     * Fetches the real counts. On success it fills the up and down totals, redraws the bars and
     * sets the state line weights; a failed request leaves the placeholder or previous values in
     * place.
     */
    private void loadDistribution(final SimpleBarChart chartView, final TextView tvDownNum, final TextView tvUpNum, final StateLineView stateLineView) {
        ApiSession.getHttpClient().fetchRiseFallDistribution(new HttpCallback<RiseFallDistribution>() {
            @Override
            public void onErrorResponse(SNBFClientException e) {

            }

            @Override
            public void onResponse(RiseFallDistribution data) {
                // A null or empty response returns without touching the views.
                if (data == null || data.getItems() == null || data.getItems().size() <= 0) {
                    return;
                }
                // Types 11, 12 and 5 supply the up, down and flat totals for the state line; types
                // 15 to 18 are dropped; type 5, 13, 14 and any other type become bars.
                List<Integer> stateLineList = new ArrayList<>();
                boolean hasDown = false;
                List<RiseFallDistribution.ItemsBean> items = new ArrayList<>();
                // 这里注意三种颜色的顺序
                for (RiseFallDistribution.ItemsBean distribution : data.getItems()) {
                    String countText = String.valueOf(distribution.getCount());
                    switch (distribution.getType()) {
                        case 11:
                            tvUpNum.setText(countText);
                            stateLineList.add(distribution.getCount());
                            break;
                        case 12:
                            tvDownNum.setText(countText);
                            stateLineList.add(0, distribution.getCount());
                            hasDown = true;
                            break;
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                            break;
                        case 5:
                            // The inserts keep the state line in down, flat, up order whatever
                            // order the items arrive in. For example, the order 11, 5, 12 gives
                            // [up], then [flat, up], then [down, flat, up]; the order 11, 12, 5
                            // gives [up], then [down, up], then [down, flat, up].
                            stateLineList.add(hasDown ? 1 : 0, distribution.getCount());
                            items.add(distribution);
                            break;
                        case 13:
                        case 14:
                        default:
                            items.add(distribution);
                            break;
                    }
                }
                // The redrawn chart holds only the items received, sorted in
                // renderDistributionChart, so buckets missing from the response get no bar.
                renderDistributionChart(chartView, items);
                if (stateLineView != null) {
                    stateLineView.getBuilder().setData(stateLineList, buildStateLineColors()).apply();
                }
            }
        });
    }

    /**
     * 渲染指数卡片。
     */
    public void renderIndexCards(ArrayList<StockQuoteV4> list, View header) {

        if (header == null) {
            return;
        }
        // A null list is replaced by three null quotes, so one page of three blank cards is
        // inflated and bindIndexCard leaves them unbound.
        if (list == null) {
            list = new ArrayList<>();
            list.add(null);
            list.add(null);
            list.add(null);
        }

        final int item_per_screen = 3;
        // At most two pages of three cards are built, so only the first six quotes are shown; the
        // indicator appears only when there are more than three.
        LinearLayout views[] = new LinearLayout[list.size() > item_per_screen ? 2 : 1];

        CirclePageIndicator indicator = (CirclePageIndicator) header.findViewById(R.id.indices_pager_indicator);
        SNBViewPager viewPager = (SNBViewPager) header.findViewById(R.id.indices_pager);
        indicator.setVisibility(list.size() <= item_per_screen ? View.GONE : View.VISIBLE);

        for (int i = 0; i < views.length; i++) {
            views[i] = new LinearLayout(context);
            views[i].setOrientation(LinearLayout.HORIZONTAL);
            // Page i takes quotes i*3 to i*3+2. With five quotes, page 0 gets 0, 1 and 2 and page
            // 1 gets 3 and 4, leaving one empty slot.
            for (int j = i * item_per_screen; j < (i + 1) * item_per_screen; j++) {
                if (j < list.size()) {
                    View itemView = LayoutInflater.from(context).inflate(
                            R.layout.stock_rank_index_item, views[i], false);
                    views[i].addView(itemView);
                    bindIndexCard(list, j, itemView);
                }
            }
        }

        QuoteCenterMarketPagerAdapter adapter;

        // An existing adapter is refilled with the new pages and set again below, so the pager
        // rebuilds its views.
        if (viewPager.getAdapter() != null) {
            adapter = (QuoteCenterMarketPagerAdapter) viewPager.getAdapter();
            adapter.update(views);
        } else {
            adapter = new QuoteCenterMarketPagerAdapter(views);
        }

        // The page index is read before the adapter is set, so the user's page can be restored
        // afterwards if that page still exists in the new count.
        final int currentItem = viewPager.getCurrentItem();

        // Any exception from resetting the adapter or indicator is swallowed, and the pager keeps
        // whatever state it reached.
        try {
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);
            if (currentItem < adapter.getCount()) {
                viewPager.setCurrentItem(currentItem);
            }
        } catch (Exception ex) {
        }
    }

    private void bindIndexCard(final ArrayList<StockQuoteV4> quotes, final int index, final View itemView) {

        // A null placeholder quote leaves the inflated card with its layout defaults and no click
        // handler.
        final StockQuoteV4 q = quotes.get(index);
        if (q == null) {
            return;
        }
        TextView name = (TextView) itemView.findViewById(R.id.index_name);
        TextView price = (TextView) itemView.findViewById(R.id.index_price);
        TextView currentChange = (TextView) itemView.findViewById(R.id.index_current_change);

        String indexName = q.getName();
        // For market type 2, the name is cut at the last occurrence of the market_zhishu string
        // when it is not at the start, so a trailing index suffix is dropped.
        if (marketType == 2) {
            int zhishuIndex = indexName.lastIndexOf(ResourceUtils.getString(R.string.market_zhishu));
            if (zhishuIndex > 0 && zhishuIndex < indexName.length()) {
                indexName = indexName.substring(0, zhishuIndex);
            }
        }
        name.setText(indexName);
        price.setText(String.format(Locale.CHINA, "%.2f", q.getCurrent()));
        String sign = "";
        // The plus sign depends on the percentage but is added to both the change and the
        // percentage, while the colors below follow the change value.
        if (q.getPercentage() > 0) {
            sign = "+";
        }
        currentChange.setText(String.format(Locale.CHINA, "%s%.2f   %s%.2f%%",
                sign, q.getChange(),
                sign, q.getPercentage()));

        price.setTextColor(colorHelper.getChangeColor(q.getChange()));
        currentChange.setTextColor(colorHelper.getChangeColor(q.getChange()));

        itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The whole quote list and this card's position are passed, so the detail screen
                // opens on this index and can page through the others.
                Intent intent = StockIntents.buildStockListIntent(
                        context, PriceFormatter.toStockList(quotes), index, true);
                intent.putExtra(
                        "extra_come_from_type",
                        TrackingCodes.getPageCodeByType(marketType)
                );

                context.startActivity(intent);
                TrackEvent event = new TrackEvent(2800, 26);
                event.addProperty("tab", q.getName());
                event.addProperty("symbol", q.getName());

                EventTracker.track(event);
            }
        });
    }

    /**
     * 渲染四个按钮
     */
    public void renderQuoteTypes(ViewGroup container) {

        ViewGroup quoteTypeContainer = (ViewGroup) container.findViewById(R.id.types_container);
        // The free width is the screen minus 12dp margins on each side and 70dp per button.
        int count = quoteTypeContainer.getChildCount();
        int freeSpace = DensityUtil.getScreenWidth(context) - (int) (DensityUtil2.dp2px(context,
                12F) * 2F)
                - (int) (DensityUtil2.dp2px(context, 70F) * count);

        // Dividing by 6 matches four buttons: the first and last buttons get one outer gap each,
        // and the two middle buttons get two each, which adds up to six. Example: a 1080px screen
        // at density 3 gives 1080 - 72 - 840 = 168, so the gap is 28px.
        final int gap = freeSpace / 6;

        for (int i = 0; i < count; i++) {

            View child = quoteTypeContainer.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) (child.getLayoutParams());
            // The outer buttons get a margin only on the side facing their neighbor, so the row
            // stays flush with the container padding.
            if (i == 0) {
                params.setMargins(0, 0, gap, 0);
            } else if (i == count - 1) {
                params.setMargins(gap, 0, 0, 0);
            } else {
                params.setMargins(gap, 0, gap, 0);
            }
            child.setLayoutParams(params);
            child.setVisibility(View.VISIBLE);
            // The click action is chosen by position, not by tag, so reordering the children
            // changes what each button opens.
            final int typeIndex = i;

            child.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Each button must carry a tag, because its text is sent as the button name in
                    // the tracking event.
                    String title = v.getTag().toString();

                    TrackEvent event = new TrackEvent(2800, 9);
                    event.addProperty("button_name", title);

                    EventTracker.track(event);

                    // Position 0 opens the home URL, 1 opens the bond fund container, 2 opens page
                    // type 9, and 3 opens the broker new-stock page.
                    if (typeIndex == 0) {
                        UrlOpener.open(homeUrl, context);
                    } else if (typeIndex == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("quote_center_type", 1001);
                        bundle.putString("quote_center_title", ResourceUtils.getString(R.string.bond_fund));
                        context.startActivity(SingleFragmentActivity.createIntent(context,
                                QuoteCenterContainerFragment.class, bundle));
                    } else if (typeIndex == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("arg_page_type", 9);
                        context.startActivity(SingleFragmentActivity.createIntent(context,
                                QuotesCenterItemFragment.class, bundle));
                    } else if (typeIndex == 3) {
                        TradeAccount account = TradeAccountManager.getAccount(TradeAccountManager.getCurrentBrokerId());

                        // When the current broker has an account, its tid and aid are added as
                        // query parameters; otherwise the plain path is opened.
                        String bondUrl = UrlBuilder.buildUrl("/broker/new-stock" +
                                (account != null ? String.format("?tid=%s&aid=%s",
                                        account.getTid(), account.getAid()) : ""));
                        UrlOpener.open(bondUrl, context);
                    }

                }
            });
        }

    }


    public void renderTopics(final RecyclerView recyclerView,
                             final List<SimpleTopic> topicsList) {
        if (recyclerView == null || topicsList == null) {
            return;
        }

        QuotesTopicRecyclerAdapter adapter;

        // An existing adapter is reused and only its topics are replaced, so the recycler view
        // keeps its scroll state; an adapter of another type would fail the cast.
        if (recyclerView.getAdapter() != null) {
            adapter = (QuotesTopicRecyclerAdapter) recyclerView.getAdapter();
        } else {
            adapter = new QuotesTopicRecyclerAdapter(context);
            recyclerView.setAdapter(adapter);
        }

        adapter.setTopics(topicsList);
    }


    /**
     * Shows the entrance's children if the container is hidden, then colors the "7*24h" prefix
     * with the rise color.
     */
    public void renderOnlineTrading(View container) {
        if (container == null) {
            return;
        }
        showAllChildren(container);

        TextView entranceContent = (TextView) container.findViewById(R.id.entrance_item_2_content);
        ForegroundColorSpan num = new ForegroundColorSpan(colorHelper.getChangeColor(1));
        SpannableString span = new SpannableString("7*24h" + "在线开通");
        // The span covers exactly the five characters of "7*24h", and "在线开通" keeps the default
        // text color.
        span.setSpan(num, 0, "7*24h".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        entranceContent.setText(span);
    }

}
