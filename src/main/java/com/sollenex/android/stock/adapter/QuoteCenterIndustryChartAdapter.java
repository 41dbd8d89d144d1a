/*
 * Pages a ViewPager through three bar charts of IndustryItem values, one chart per board key, each
 * with a title that opens a detail screen. The constructor and update both run checkData and then
 * analysisKeys, so datas is never null afterwards and an empty map is replaced by placeholder
 * rows. instantiateItem maps the page position to a fixed key, inflates the page and passes that
 * key's list to setChart, which configures the chart and wires bar clicks. The key is stored as
 * the chart's tag, so the bar click handler looks its rows up in the current datas at tap time.
 * Title and bar taps open other screens and record tracking events whose board_type comes from
 * plateNames.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.stock.StockRankMoreTableActivity;
import com.sollenex.android.stock.fragment.QuoteCenterIndustryTableFragment;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.IndustryItem;
import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.data.DataSet;
import com.sollenex.chart.data.Entry2;
import com.sollenex.chart.formatter.AxisFormatter;
import com.sollenex.chart.view.SimpleBarChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuoteCenterIndustryChartAdapter extends PagerAdapter {
    /**
     * Board key to its rows. It is replaced whole by update and is non-null once checkData has
     * run.
     */
    private Map<String, List<IndustryItem>> datas;
    private Map<String, String> titles = new HashMap<>();
    private Map<String, String> plateNames = new HashMap<>();   // 用于事件打点
    private StockColorScheme stockColor;
    /**
     * Keys of datas in the map's iteration order, rebuilt by analysisKeys after each data change.
     */
    private List<String> keys = new ArrayList<>();

    private Context context;
    /**
     * Pixel width used both for each bar and for the space between bars, computed once in the
     * constructor.
     */
    private int barWidth;

    public QuoteCenterIndustryChartAdapter(Map<String, List<IndustryItem>> datas, StockColorScheme stockColor) {
        this.datas = datas;
        this.stockColor = stockColor;

        checkData();
        analysisKeys();

        titles.put("SW2014", "行业主力净流入(亿)");
        titles.put("0003", "概念主力净流入(亿)");
        titles.put("AREA", "地区主力净流入(亿)");

        plateNames.put("SW2014", "行业板块");
        plateNames.put("0003", "概念板块");
        plateNames.put("AREA", "地区板块");

        // This local shadows the context field, which stays null until a bar tap is handled.
        Context context = ThemeManager.getInstance().getContext();
        // Usable width is the screen width minus 12dp on each side. For a 1080 px screen at
        // density 3 that is 1080 - 72 = 1008, and (1008 - 40) / 11 = 88 px after integer division.
        int screenWidth = DensityUtil.getScreenWidth(context) - (int) (DensityUtil.dipToPx(context, 12f) * 2);
        barWidth = (screenWidth - 40) / 11;
    }

    /**
     * 更新数据
     */
    public void update(Map<String, List<IndustryItem>> datas) {
        this.datas = datas;
        // Same order as the constructor: checkData must run first, because analysisKeys iterates
        // datas and would fail on null.
        checkData();
        analysisKeys();
        // Because getItemPosition returns POSITION_NONE, this makes the pager discard and rebuild
        // every page with the new lists.
        notifyDataSetChanged();
    }

    /**
     * 更新颜色
     */
    public void setStockColor(StockColorScheme stockColor) {
        // Does not notify the pager, so the new colors show only on pages built by a later
        // instantiateItem.
        this.stockColor = stockColor;
    }

    private void analysisKeys() {
        Set<Map.Entry<String, List<IndustryItem>>> set = datas.entrySet();
        keys.clear();
        for (Map.Entry entry : set) {
            keys.add((String) entry.getKey());
        }
    }

    /**
     * 检查加载数据是否为空，如果为空，生成默认数据
     */
    private void checkData() {
        // Null or empty input is replaced by a LinkedHashMap, so the three default keys keep
        // insertion order.
        if (datas == null || datas.size() == 0) {
            datas = new LinkedHashMap<>();
            // A single list instance is shared by all three keys.
            List<IndustryItem> industryItems = createEmptyData();
            datas.put("SW2014", industryItems);
            datas.put("0003", industryItems);
            datas.put("AREA", industryItems);
        }
    }

    /**
     * 默认数据
     */
    private List<IndustryItem> createEmptyData() {
        List<IndustryItem> items = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            IndustryItem item = new IndustryItem();
            // An empty name marks a placeholder row, and the bar click handler ignores rows whose
            // name is empty.
            item.setIndName("");
            items.add(item);
        }
        return items;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return o == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.stock_rank_industry_chart_item, container, false);
        TextView titleTv = (TextView) view.findViewById(R.id.title);
        SimpleBarChart barChart = (SimpleBarChart) view.findViewById(R.id.chartView);
        String key = "";
        // Pages are bound to keys by position, not by the keys list. Any position past 2 keeps the
        // empty key, and when no list is mapped to it, setChart returns without drawing.
        if (position == 0) {
            key = "SW2014";
        } else if (position == 1) {
            key = "0003";
        } else if (position == 2) {
            key = "AREA";
        }
        List<IndustryItem> items = datas.get(key);
        titleTv.setText(titles.get(key));
        setChart(barChart, items);
        // The bar click listener reads this tag to find the rows for this page.
        barChart.setTag(key);

        // 设置点击事件
        View titleWrapper = view.findViewById(R.id.title_wrapper);
        titleWrapper.setTag(key);
        // A final copy, so the anonymous listener can capture it.
        final String pageType = key;
        titleWrapper.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Bundle args = new Bundle();
                args.putString("arg_page_type", pageType);
                // Passes insuboutl, the same field the bars plot, as the order argument.
                args.putString("arg_order_by", "insuboutl");
                v.getContext().startActivity(SingleFragmentActivity.createIntent(v.getContext(), QuoteCenterIndustryTableFragment.class, args));

                // 事件打点
                TrackEvent trackEvent = new TrackEvent(2800, 37);
                trackEvent.addProperty("board_type", plateNames.get(pageType));
                EventTracker.track(trackEvent);
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * 设置数据
     */
    private void setChart(SimpleBarChart barChart, List<IndustryItem> items) {
        // Null or empty rows leave the chart as inflated, with no data set.
        if(items == null || items.size() == 0) {
            return;
        }

        List<Entry2> entry = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            IndustryItem item = items.get(i);
            Double value = item.getInsuboutl();
            // Missing values become zero-height bars rather than being skipped. This keeps the
            // entry count and order equal to the item list, which the click handler indexes by
            // position.
            if (value == null) {
                value = 0d;
            }
            entry.add(new Entry2(item.getIndName(), value.floatValue()));
        }

        //数据源
        DataSet dataSet = new DataSet("", entry);
        // Colors are read from the scheme once, when the chart is built. A later setStockColor
        // does not touch charts already shown.
        dataSet.setPositiveColor(stockColor.getChangeColor(1.0));
        dataSet.setNegativeColor(stockColor.getChangeColor(-1.0));
        List<DataSet> data = new ArrayList<>();
        data.add(dataSet);

        //设置数据
        barChart.setData(new ChartData(data));

        //说明
        barChart.enableNegativeColors();
        barChart.getLegend().hide();

        //x轴
        barChart.getXGrid().setLabelCount(dataSet.getEntries().size());
        barChart.getXGrid().setMinimum(0f);
        barChart.getXGrid().setMaximum(0f);
        barChart.getXLabel().setLabelSpacing(15);
        barChart.getXLabel().setLabelSkip(5);
        barChart.getXLabel().getPaint().setTextSize(DensityUtil.dipToPx(barChart.getContext(), 12f));
        barChart.setBarSpace(barWidth);
        barChart.setGroupSpace(0f);
        barChart.setMaxXLabelTextLength(4);
        barChart.setReverseDrawing(true);
        barChart.enableAbsoluteValues();

        //值
        barChart.setDrawValueText(true);
        barChart.setValueTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level3_color, (Activity) barChart.getContext()));
        barChart.setBarWidth(barWidth);

        //0轴线
        barChart.setZeroLineColor(ResourceUtils.getColorFromTheme(R.attr.attr_line, (Activity) barChart.getContext()));

        //y轴
        barChart.getYLabel().setFormatter(new AxisFormatter() {
            @Override
            public String format(float value) {
                // Blanks every y-axis label by formatting each value as an empty string.
                return "";
            }
        });

        //格式化value，去掉末尾的0和小数点
        barChart.setSimpleBarChartValueTextFormatter(new SimpleBarChart.ValueFormatter() {
            @Override
            public String format(float value) {
                // Example: 150000000 becomes 1.5, formatted "1.50", then trimmed to "1.5".
                // 200000000 gives "2.00", then "2.0", then "2.", and finally "2".
                value /= 1e8f;
                String text = String.format("%.2f", value);
                while (true) {
                    boolean trim = false;
                    boolean dot = false;
                    // A trailing dot means every decimal was zero. The dot is removed and the loop
                    // stops, so zeros before the dot survive: "10.00" ends as "10", not "1".
                    if (text.endsWith(".")) {
                        trim = true;
                        dot = true;
                    }
                    if (text.endsWith("0")) {
                        trim = true;
                    }
                    if (trim) {
                        text = text.substring(0, text.length() - 1);
                        if (dot) {
                            return text;
                        }
                    } else {
                        return text;
                    }
                }
            }
        });

        //点击事件
        barChart.setOnBarClickListener(new SimpleBarChart.OnBarClickListener() {
            @Override
            public void onBarClick(SimpleBarChart barChart, int pos) {
                // The shared throttle is checked before the position, so even a rejected or missed
                // tap resets the 500 ms window.
                if (isFastDoubleClick()) {
                    return;
                }

                Logger2.warn("onBarClick", "onBarClick:" + pos);
                if (pos == -1) {
                    return;
                }

                String tag = (String) barChart.getTag();
                // Rows are read from the current datas at tap time, using the page key kept in the
                // chart tag.
                List<IndustryItem> items = datas.get(tag);
                IndustryItem item = items.get(pos);
                // Placeholder rows from createEmptyData have empty names, so taps on them open
                // nothing and record no event.
                if (!TextUtils.isEmpty(item.getIndName())) {
                    IndustryInStock industryInStock = createIndustry(item);
                    // Assigns the field, not a local, and it is overwritten on each handled tap.
                    context = barChart.getContext();

                    StockRankMoreTableActivity.startIndustryRank(context, industryInStock.getCode(), industryInStock.getName(), industryInStock.getIndClass());

                    // 事件打点
                    TrackEvent e = new TrackEvent(2800, 38);
                    e.addProperty("board_type", plateNames.get(tag));
                    e.addProperty("board_name", item.getIndName());
                    EventTracker.track(e);
                }
            }
        });

        // refresh chart
        barChart.postInvalidate();
    }

    /**
     * 根据行业条目生成行业
     */
    private IndustryInStock createIndustry(IndustryItem item) {
        // Copies name, class and code from the row and sets the other fields to constants; the
        // click handler reads only code, name and class.
        IndustryInStock i = new IndustryInStock();
        i.setName(item.getIndName());
        i.setIndClass(item.getIndClass());
        i.setCode(item.getIndCode());
        i.setPercent(1d);
        i.setTopStockPercent(1d);
        i.setTopStockCurrent(1d);
        i.setTopStockSymbol("");
        i.setTopStockName("");
        return i;
    }

    /**
     * Static, so one throttle window is shared by every instance of this adapter and every chart
     * it builds.
     */
    private static long lastClickTime;

    /**
     * 防重复点击
     */
    public static boolean isFastDoubleClick() {
        // Returns true when 500 ms or less has passed since the previous call. lastClickTime is
        // updated even on a rejected call, so taps kept under 500 ms apart stay rejected. The
        // first call compares against 0 and is accepted.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        boolean fast = timeD <= 500;
        lastClickTime = time;
        return fast;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned for this position.
        if (object != null) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, which is how
        // update refreshes the charts.
        return POSITION_NONE;
    }
}
