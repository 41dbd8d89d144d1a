/*
 * Shows the header of a fund detail screen: the latest unit value and its change, returns for
 * several periods, tag chips, a follower count, a row of header icons and a growth chart with
 * selectable periods. onCreate reads the StockQuote from the arguments and derives mCode from it.
 * onCreateView binds the views and reads the shared color scheme, and onViewCreated then builds
 * the chart, starts the detail, follower and 30-day growth requests, and registers on the default
 * EventBus. Detail responses go through refreshHeader into the price views, period tabs and tags.
 * Growth responses go through setData into ChartAdapter, the chart header labels and the chart
 * itself.
 */
package com.sollenex.android.stock.fund;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.common.model.fund.FundDetail;
import com.sollenex.android.common.model.fund.Growth;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.StockFollowersActivity;
import com.sollenex.android.stock.fund.FundChart.ChartDataAdapter;
import com.sollenex.android.stock.fund.FundChart.ChartSeries;
import com.sollenex.android.stock.fund.FundChart.FundChartView;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.headericon.HeaderIconGroup;
import com.sollenex.android.stock.stockdetail.headericon.HeaderIconText;
import com.sollenex.android.stock.stockdetail.headericon.StockHeaderIcon;
import com.sollenex.android.stock.stockdetail.headericon.StockHeaderIconHelper;
import com.sollenex.android.stock.view.SlideLayout;
import com.sollenex.android.stock.wrapper.IntValueHolder;
import com.sollenex.android.stockchart.util.DensityUtil2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基金详情头
 */
public class FundFragment extends BaseFragment {

    /**
     * Holds both the header inflated by addChartHeader and the FundChartView; onCreateView sets
     * its height.
     */
    FrameLayout chartContainer;



    /**
     * Created in addChartView before addChartHeader runs, because addChartHeader and refreshHeader
     * attach listeners to it.
     */
    FundChartView mLineChartView;
    /**
     * Period tabs for 30, 90, 180 and 360 days. onCycleClick marks exactly one of them selected
     * and bold.
     */
    TextView month, threeMonth, halfYear, year;
    TextView label1, label2;
    View label1Container, label2Container;

    LinearLayout mTagContainer;

    /**
     * Theme attributes read while the chart header is built. It is recycled at the end of
     * addChartHeader, so the field must not be read after that.
     */
    public TypedArray typeArray;

    TextView mCurrentTv;
    TextView mChangeTv;
    TextView mPercentageTv;

    private LinearLayout iconContainer;

    private SlideLayout slideLayout;

    /**
     * Set from the fragment arguments in onCreate and replaced by refreshStockQuote. getFunddetail
     * also writes the change, current value and percent from each successful detail response into
     * it.
     */
    private StockQuote mStockQuote = null;
    private static final String EXTRA_PORTFOLIO = "extra_portfolio";

    /**
     * Wraps the quote in the arguments bundle so that onCreate can read it back after the fragment
     * is recreated. A fragment built without this factory has no arguments, and mStockQuote stays
     * null.
     */
    public static FundFragment newInstance(StockQuote portfolio) {
        FundFragment fragment = new FundFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PORTFOLIO, portfolio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mStockQuote = getArguments().getParcelable(EXTRA_PORTFOLIO);
            // Lower-cases the symbol and removes every "f" to get the code used by the detail and
            // growth requests. For example, "F000001" becomes "000001". The tracking events add
            // "F" back in front of it.
            mCode = mStockQuote.symbol.toLowerCase().replace("f", "");
            Logger2.debug(TAG, mCode);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the color scheme here, before any response can arrive, because the header, chart
        // labels and adapter colors all go through stockColor.
        setHasOptionsMenu(true);
        stockColor = StockColorScheme.getInstance();

        View view = inflater.inflate(R.layout.fund_detail_header, container, false);

        chartContainer = (FrameLayout) view.findViewById(R.id.small_chart_fragment_container);
        // The chart area is half the screen width tall. For example, a screen 1080 px wide gives a
        // container 540 px high.
        chartContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.screenWidth(getContext()) / 2));

        mTagContainer = (LinearLayout) view.findViewById(R.id.tag_container);

        mCurrentTv = (TextView) view.findViewById(R.id.stock_current_price);
        mChangeTv = (TextView) view.findViewById(R.id.change_price);
        mPercentageTv = (TextView) view.findViewById(R.id.change_percentage);
        iconContainer = ((LinearLayout) view.findViewById(R.id.icon_container));
        // A throttled tap on the icon row posts a HeaderIconText carrying this fund's symbol to
        // the default EventBus.
        iconContainer.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                EventBus.getDefault().post(new HeaderIconText(mStockQuote.symbol));
            }
        });

        slideLayout = (SlideLayout) view.findViewById(R.id.slide_layout);

        // Horizontal slides are not handled here. Each one posts an IntValueHolder to the
        // EventBus: 1 for a left slide and -1 for a right slide.
        slideLayout.setOnSlideListener(new SlideLayout.OnSlideListener() {
            @Override
            public void onSlideLeft() {
                EventBus.getDefault().post(new IntValueHolder(1));
            }

            @Override
            public void onSlideRight() {

                EventBus.getDefault().post(new IntValueHolder(-1));
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here. The chart and its adapter must exist before getFundGrowth, because
        // setData writes to mChartAdapter and mLineChartView. Registering last means a sticky
        // HeaderIconGroup is delivered only once iconContainer is bound.
        super.onViewCreated(view, savedInstanceState);
        addChartView();
        getFunddetail();
        renderFollowers();
        getFundGrowth(30);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregisters together with the view, so no event reaches views that are no longer
        // attached.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Because this subscriber is sticky, the last posted HeaderIconGroup is delivered as soon as
     * the fragment registers. Groups whose title is not this fund's symbol are ignored and stay
     * sticky for other subscribers. A matching group is removed from the sticky store, and the
     * icon row is rebuilt, one ImageView per icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refreshHeaderIcon(HeaderIconGroup headerIconGroup) {
        if (headerIconGroup == null || headerIconGroup.icons == null) {
            return;
        }
        if (!TextUtils.equals(headerIconGroup.title, mStockQuote.symbol)) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(headerIconGroup);
        iconContainer.removeAllViews();
        for (StockHeaderIcon icon : headerIconGroup.icons) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.iv_stock_header_icon, iconContainer, false);
            ImageView iv = (ImageView) view;
            // The image for each icon is chosen by StockHeaderIconHelper from the icon type and
            // the current quote.
            int resId = StockHeaderIconHelper.getIconResource(icon.type, mStockQuote);
            iv.setImageResource(resId);
            iconContainer.addView(iv);
        }
    }

    /**
     * Requests the follower count for the symbol and also wires a tap on the followers area to
     * open StockFollowersActivity.
     */
    private void renderFollowers() {
        final TextView followersCountView = (TextView) findViewById(R.id.stock_followers);
        getSnowBallClient().fetchFollowers(mStockQuote.symbol,
                new HostBoundRequest<Integer>(this) {
                    @Override
                    public void onSuccess(Integer followers) {
                        // A count of zero or less hides the whole followers area. Positive counts
                        // use a different caption format at 10000 and above, and
                        // NumberFormatter.formatWanYi formats the number.
                        if (followers > 0) {
                            String format = followers >= 10000 ? "%s雪球用户关注" : "%s位雪球用户关注";
                            followersCountView.setText(String.format(format, NumberFormatter.formatWanYi((double) followers.intValue())));
                            followersCountView.setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.followers_container).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        // On a failed request only a toast is shown, and the followers area keeps
                        // its layout state.
                        ToastUtil.show(e);
                    }
                });
        findViewById(R.id.followers_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The followers screen receives the symbol and the name under the extra keys
                // "extra_symbol" and "extra_name". The tap is then tracked with the symbol.
                Intent intent = new Intent(getActivity(), StockFollowersActivity.class);
                intent.putExtra("extra_symbol", mStockQuote.symbol);
                intent.putExtra("extra_name", mStockQuote.name);
                startActivity(intent);
                TrackEvent event = new TrackEvent(1600, 9);
                event.put("symbol", mStockQuote.symbol);
                EventTracker.track(event);
            }
        });
    }

    /**
     * Builds the chart view, places the period and label header above it, and binds a new
     * ChartAdapter. Once the adapter is bound, setData only needs to fill it and call updateChart.
     */
    void addChartView() {
        mLineChartView = new FundChartView(getActivity());
        mLineChartView.addFullscreenButton();

        addChartHeader();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 55 dp top margin keeps the chart clear of the header that addChartHeader adds to the
        // same FrameLayout. The 5 dp margins on the left and right inset the chart from the edges.
        params.topMargin = (int) DensityUtil2.dpToPx(getContext(), 55);
        params.leftMargin = (int) DensityUtil2.dpToPx(getContext(), 5);
        params.rightMargin = (int) DensityUtil2.dpToPx(getContext(), 5);
        chartContainer.addView(mLineChartView, params);

        mChartAdapter = new ChartAdapter(getContext());
        mLineChartView.setAdapter(mChartAdapter);
    }

    /**
     * Builds one rating-style chip. Only the first chip has no left margin, so chips in a row are
     * 3 dp apart.
     */
    TextView createTag(String name, boolean isFirst) {
        int padding2 = (int) DensityUtil.dpToPx(getContext(), 2);
        TextView textView = new TextView(getContext());
        textView.setText(name);
        textView.setPadding(padding2, padding2, padding2, padding2);
        textView.setTextColor(getContext().getResources().getColor(R.color.org));
        textView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_fund_rating));
        // The size is converted to pixels first and then set with COMPLEX_UNIT_PX, so the text
        // does not scale again as an sp value.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(getContext(), 11));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!isFirst) {
            params.leftMargin = (int) DensityUtil.dpToPx(getContext(), 3);
        }
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * Fills the header labels with each series' last value, the cumulative growth at the end of
     * the period. A last value of 0.0523 is multiplied by 100 and shown as "5.23%", colored by its
     * sign.
     */
    void refreshChartHeader(List<ChartSeries> seriesList) {
        if (seriesList == null || seriesList.size() == 0) {
            return;
        }

        double nav = seriesList.get(0).values.get(seriesList.get(0).values.size() - 1) * 100.;
        label1.setTextColor(stockColor.getChangeColor(nav));
        label1.setText(String.format("%.2f", nav) + "%");

        // With a single series, the second label is hidden and reset to "--" with the neutral
        // color for zero. Otherwise the second series' name titles it.
        if (seriesList.size() < 2) {
            label2Container.setVisibility(View.GONE);

            nav = 0;
            label2.setTextColor(stockColor.getChangeColor(nav));
            label2.setText("--");
        } else {
            label2Container.setVisibility(View.VISIBLE);
            TextView label2Title = (TextView) label2Container.findViewById(R.id.tv_label2_title);
            label2Title.setText(seriesList.get(1).name + " ");

            nav = seriesList.get(1).values.get(seriesList.get(1).values.size() - 1) * 100.;
            label2.setTextColor(stockColor.getChangeColor(nav));
            label2.setText(String.format("%.2f", nav) + "%");
        }
    }

    /**
     * Tracks the click, marks the matching tab selected and bold with the others normal, then
     * reloads growth for that many days. A value other than 30, 90, 180 or 360 leaves the tabs
     * unchanged but still reloads.
     */
    void onCycleClick(int dayCycle) {
        TrackEvent event = new TrackEvent(1600, 100);
        event.put("symbol", "F" + mCode);
        event.put("type", "fund");
        EventTracker.track(event);

        switch (dayCycle) {
            case 30:
                month.setSelected(true);
                month.setTypeface(null, Typeface.BOLD);
                threeMonth.setSelected(false);
                threeMonth.setTypeface(null, Typeface.NORMAL);
                halfYear.setSelected(false);
                halfYear.setTypeface(null, Typeface.NORMAL);
                year.setSelected(false);
                year.setTypeface(null, Typeface.NORMAL);
                break;
            case 90:
                month.setSelected(false);
                month.setTypeface(null, Typeface.NORMAL);
                threeMonth.setSelected(true);
                threeMonth.setTypeface(null, Typeface.BOLD);
                halfYear.setSelected(false);
                halfYear.setTypeface(null, Typeface.NORMAL);
                year.setSelected(false);
                year.setTypeface(null, Typeface.NORMAL);
                break;
            case 180:
                month.setSelected(false);
                month.setTypeface(null, Typeface.NORMAL);
                threeMonth.setSelected(false);
                threeMonth.setTypeface(null, Typeface.NORMAL);
                halfYear.setSelected(true);
                halfYear.setTypeface(null, Typeface.BOLD);
                year.setSelected(false);
                year.setTypeface(null, Typeface.NORMAL);
                break;
            case 360:
                month.setSelected(false);
                month.setTypeface(null, Typeface.NORMAL);
                threeMonth.setSelected(false);
                threeMonth.setTypeface(null, Typeface.NORMAL);
                halfYear.setSelected(false);
                halfYear.setTypeface(null, Typeface.NORMAL);
                year.setSelected(true);
                year.setTypeface(null, Typeface.BOLD);
                break;
        }

        getFundGrowth(dayCycle);
    }

    /**
     * Inflates the chart header, styles the four period tabs from the theme, selects the one-month
     * tab to match the first 30-day request, and installs the point-selection listener on the
     * chart.
     */
    void addChartHeader() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.fund_chart_top, chartContainer, false);

        typeArray = getActivity().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_chart_border_color,
                R.attr.attr_chart_split_color,
                R.attr.attr_chart_text_color,
                R.attr.attr_chart_period_selected_bg,
                R.attr.attr_text_level1_color,
                R.attr.attr_chart_tab_text_color,
        });

        month = (TextView) header.findViewById(R.id.month);
        // Indexes into typeArray follow the order of the attribute array above: 3 is the
        // selected-period background and 5 is the tab text color list.
        month.setBackgroundResource(typeArray.getResourceId(3, 0));
        ColorStateList colorStateList = getResources().getColorStateList(typeArray.getResourceId(5, 0));
        month.setTextColor(colorStateList);

        threeMonth = (TextView) header.findViewById(R.id.three_month);
        threeMonth.setBackgroundResource(typeArray.getResourceId(3, 0));
        colorStateList = getResources().getColorStateList(typeArray.getResourceId(5, 0));
        threeMonth.setTextColor(colorStateList);

        halfYear = (TextView) header.findViewById(R.id.half_year);
        halfYear.setBackgroundResource(typeArray.getResourceId(3, 0));
        colorStateList = getResources().getColorStateList(typeArray.getResourceId(5, 0));
        halfYear.setTextColor(colorStateList);

        year = (TextView) header.findViewById(R.id.year);
        year.setBackgroundResource(typeArray.getResourceId(3, 0));
        colorStateList = getResources().getColorStateList(typeArray.getResourceId(5, 0));
        year.setTextColor(colorStateList);

        // Starts on the month tab because onViewCreated first requests 30 days of growth.
        month.setSelected(true);
        month.setTypeface(null, Typeface.BOLD);
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCycleClick(30);
            }
        });
        threeMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCycleClick(90);
            }
        });
        halfYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCycleClick(180);
            }
        });
        year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCycleClick(360);
            }
        });

        label1 = (TextView) header.findViewById(R.id.tv_label1_income);
        label2 = (TextView) header.findViewById(R.id.tv_label2_income);
        label2Container = header.findViewById(R.id.label2_container);
        label1Container = header.findViewById(R.id.label1_container);
        final TextView time = (TextView) header.findViewById(R.id.time);
        final TextView nav = (TextView) header.findViewById(R.id.nav);
        final TextView product = (TextView) header.findViewById(R.id.product);
        final TextView hs300 = (TextView) header.findViewById(R.id.hs300);
        header.findViewById(R.id.cycle_container);
        final View labelContainer = header.findViewById(R.id.label_container);
        final View touchContainer = header.findViewById(R.id.touch_container);
        chartContainer.addView(header);

        // While a point is selected, the label row is swapped for a touch row with that point's
        // date, value and change. Releasing the point tracks an event and swaps the rows back.
        // Nothing here hides hs300 again, so it stays hidden after the first selection.
        mLineChartView.pointSelectListener = new FundChartView.OnPointSelectListener() {
            @Override
            public void onPointSelected(String time2, String nav2,double percent,String tag, double value, boolean selected) {
                if (selected) {
                    time.setText(time2);
                    nav.setText("净值 " + nav2);
                    String result = "--";
                    // A NaN percent shows "--". A positive one gets a "+" prefix, and zero or a
                    // negative one is shown as formatted. For example, 1.5 becomes "+1.50%".
                    if (Double.isNaN(percent)) {
                        product.setText("涨幅 " + result);
                    } else {
                        if (percent > 0.0) {
                            result = "+" + String.format("%.2f", percent) + "%";
                        } else {
                            result = String.format("%.2f", percent) + "%";
                        }
                        SpannableString str = new SpannableString("涨幅 " + result);
                        // Only the percent part is colored. Its position is found by searching for
                        // the result text inside the full label.
                        str.setSpan(new ForegroundColorSpan(stockColor.getChangeColor(percent)),

                                str.toString().indexOf(result),
                                str.toString().indexOf(result) + result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        product.setText(str);
                    }

                    hs300.setVisibility(View.GONE);
                    labelContainer.setVisibility(View.GONE);
                    touchContainer.setVisibility(View.VISIBLE);
                } else {
                    TrackEvent event = new TrackEvent(1600, 101);
                    event.put("symbol", "F" + mCode);
                    event.put("type", "fund");
                    EventTracker.track(event);
                    labelContainer.setVisibility(View.VISIBLE);
                    touchContainer.setVisibility(View.GONE);
                }

            }
        };


        // The styled attributes are released here, after their last read above.
        typeArray.recycle();
    }

    /**
     * Fills the price area and period tabs from a FundDetail, wires the more-info and fullscreen
     * actions, and finally rebuilds the tags. Any exception in the outer try, such as a missing
     * fund_derived or an unparsable number, stops the remaining updates and is only printed.
     */
    void refreshHeader(final FundDetail rankDetail) {
        if (rankDetail == null) {
            return;
        }

        try {
            // nav_grtd is the daily percent change. When it is empty it stays 0, which picks the
            // neutral color and no sign.
            double percentage1 = 0;
            if (!TextUtils.isEmpty(rankDetail.fund_derived.nav_grtd)) {
                percentage1 = Double.valueOf(rankDetail.fund_derived.nav_grtd);
            }
            // Posts the end date of the data together with this symbol to the EventBus.
            EventBus.getDefault().post(new StringPair(rankDetail.fund_derived.end_date, mStockQuote.symbol));
            AutoResizeTextView current = (AutoResizeTextView) findViewById(R.id.stock_current_price);
            current.setTextColor(stockColor.getChangeColor(percentage1));
            current.setText(rankDetail.fund_derived.unit_nav);


            TextView changePrice = (TextView) findViewById(R.id.change_price);
            changePrice.setTextColor(stockColor.getChangeColor(percentage1));
            // The sign prefix comes from the percent change and is used for both the change and
            // the percent. For example, nav_grtd "1.234" with nav_growth "0.0123" shows "+0.0123"
            // and "+1.23%".
            String percent = percentage1 > 0.0 ? "+" : "";

            // Double.valueOf throws on a null or unparsable nav_growth. The change then shows "--"
            // and the later updates in this method still run, including the tags.
            try {
                changePrice.setText(new SpannableString(String.format("%s%.4f", percent, Double.valueOf(rankDetail.fund_derived.nav_growth))));
            } catch (Exception e) {
                changePrice.setText("--");
            }

            TextView changePercentage = (TextView) findViewById(R.id.change_percentage);
            changePercentage.setTextColor(stockColor.getChangeColor(percentage1));
            // The format uses "%%" to print a literal percent sign after the two-decimal value.
            changePercentage.setText(new SpannableString(String.format("%s%.2f%%", percent, percentage1)));

            // The four period tabs below get the return for their period, and an empty source
            // string leaves that tab's text as it was. For example, nav_grl1m "-0.5" shows
            // "-0.50%" in the change color for a negative value.
            TextView oneMonth = (TextView) findViewById(R.id.month);
            if (!TextUtils.isEmpty(rankDetail.fund_derived.nav_grl1m)) {
                double percentage = Double.valueOf(rankDetail.fund_derived.nav_grl1m);
                String data = String.format("%.2f", percentage) + "%";
                SpannableString spannable = new SpannableString("近一月 " + data);
                spannable.setSpan(new ForegroundColorSpan(stockColor.getChangeColor(percentage)),

                        spannable.toString().indexOf(data),
                        spannable.toString().indexOf(data) + data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                oneMonth.setText(spannable);
            }

            TextView threeMonth = (TextView) findViewById(R.id.three_month);
            if (!TextUtils.isEmpty(rankDetail.fund_derived.nav_grl3m)) {
                double percentage = Double.valueOf(rankDetail.fund_derived.nav_grl3m);
                String data = String.format("%.2f", percentage) + "%";
                SpannableString spannable = new SpannableString("近三月 " + data);
                spannable.setSpan(new ForegroundColorSpan(stockColor.getChangeColor(percentage)),

                        spannable.toString().indexOf(data),
                        spannable.toString().indexOf(data) + data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                threeMonth.setText(spannable);
            }

            TextView halfYearText = (TextView) findViewById(R.id.half_year);
            if (!TextUtils.isEmpty(rankDetail.fund_derived.nav_grl6m)) {
                double percentage = Double.valueOf(rankDetail.fund_derived.nav_grl6m);
                String data = String.format("%.2f", percentage) + "%";
                SpannableString spannable = new SpannableString("近半年 " + data);
                spannable.setSpan(new ForegroundColorSpan(stockColor.getChangeColor(percentage)),

                        spannable.toString().indexOf(data),
                        spannable.toString().indexOf(data) + data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                halfYearText.setText(spannable);
            }

            if (!TextUtils.isEmpty(rankDetail.fund_derived.nav_grl1y)) {
                TextView oneYearText = (TextView) findViewById(R.id.year);
                double percentage = Double.valueOf(rankDetail.fund_derived.nav_grl1y);
                String data = String.format("%.2f", percentage) + "%";
                SpannableString spannable = new SpannableString("近一年 " + data);
                spannable.setSpan(new ForegroundColorSpan(stockColor.getChangeColor(percentage)),

                        spannable.toString().indexOf(data),
                        spannable.toString().indexOf(data) + data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                oneYearText.setText(spannable);

            }

            View moreInfo = findViewById(R.id.stock_info_more);
            moreInfo.setVisibility(View.VISIBLE);
            // The tap is tracked every time. FundRankActivity opens with the whole FundDetail only
            // when nav_grtd is non-empty.
            moreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackEvent event = new TrackEvent(1600, 102);
                    event.put("symbol", "F" + mCode);
                    event.put("type", "fund");
                    EventTracker.track(event);
                    if (!TextUtils.isEmpty(rankDetail.fund_derived.nav_grtd)) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), FundRankActivity.class);
                        intent.putExtra("rank_detail_data_key", rankDetail);
                        getActivity().startActivity(intent);
                    }
                }
            });

            // Replaces any earlier fullscreen listener, so the big chart always receives the
            // latest detail. As with more-info, the activity opens only when fund_derived and
            // nav_grtd are present.
            mLineChartView.fullscreenListener = new FundChartView.OnFullscreenClickListener() {
                @Override
                public void onFullscreenClick() {
                    TrackEvent event = new TrackEvent(1600, 106);
                    event.put("symbol", "F" + mCode);
                    event.put("type", "fund");
                    EventTracker.track(event);
                    if (rankDetail.fund_derived != null && rankDetail.fund_derived.nav_grtd != null) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), FundBigChartActivity.class);
                        intent.putExtra("rank_detail_data_key", rankDetail);
                        getActivity().startActivity(intent);
                    }
                }
            };
            refreshTags(rankDetail);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the chips first, so repeated detail responses never add duplicates. With no fund tags
     * the row is hidden and returns early, so the rating chip is then not shown either.
     */
    void refreshTags(FundDetail fundDetail) {
        mTagContainer.removeAllViews();
        if (fundDetail.op_fund == null || fundDetail.op_fund.fund_tags == null || fundDetail.op_fund.fund_tags.size() == 0) {
            mTagContainer.setVisibility(View.GONE);
            return;
        }

        mTagContainer.setVisibility(View.VISIBLE);

        for (int i = 0; i < fundDetail.op_fund.fund_tags.size(); i++) {
            String tag = fundDetail.op_fund.fund_tags.get(i).name;
            TextView textView = createTag(tag, i == 0);
            mTagContainer.addView(textView);
        }
        // The rating chip is appended after the fund tags and is always given the 3 dp left
        // margin.
        if (!TextUtils.isEmpty(fundDetail.rating)) {
            TextView textView = createTag("晨星" + fundDetail.rating + "级", false);
            mTagContainer.addView(textView);
        }


    }

    /**
     * The last parsed detail, kept after each successful response with result code 0.
     */
    FundDetail mFundDetail = null;


    /**
     * Fetches the fund detail for mCode. Only a response with result_code 0 is parsed, and any
     * other code is ignored without feedback.
     */
    void getFunddetail() {
        // Makes sure the API session exists before its HTTP client is requested on the next line.
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchFundDetail(mCode, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onSuccess(JsonObject json) {
                try {
                    if (json.has("result_code") && json.get("result_code").getAsInt() == 0) {
                        mFundDetail = GsonUtil.getGson().fromJson(json.get("data").getAsJsonObject(), FundDetail.class);
                        // The header is refreshed before the quote fields are written, so a parse
                        // failure in the three assignments below leaves the header already
                        // updated. The failure is then only printed.
                        refreshHeader(mFundDetail);
                        mStockQuote.change = (Double.valueOf(mFundDetail.fund_derived.nav_growth));
                        mStockQuote.current = (Double.valueOf(mFundDetail.fund_derived.unit_nav));
                        mStockQuote.percent = (Float.valueOf(mFundDetail.fund_derived.nav_grtd));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(SNBFClientException e) {
                Logger2.debug(TAG, e.getLocalizedMessage());
            }
        });
    }

    /**
     * Requests growth lines covering the given number of days and passes the parsed data to
     * setData when result_code is 0. Failures are only logged.
     */
    private void getFundGrowth(int days) {
        getSnowBallClient().fetchGrowth(mCode, days, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onSuccess(JsonObject json) {
                if (json.has("result_code") && json.get("result_code").getAsInt() == 0) {
                    Growth growth = GsonUtil.getGson().fromJson(json.get("data").getAsJsonObject(), Growth.class);
                    setData(growth);
                }
            }

            @Override
            public void onFailure(SNBFClientException e) {
                Logger2.debug(TAG, e.getLocalizedMessage());
            }
        });
    }


    /**
     * Swaps in a new quote and refetches the detail. mCode is still the value derived in onCreate,
     * so the request keeps using the original code.
     */
    public void refreshStockQuote(StockQuote stockQuote) {
        mStockQuote = stockQuote;
        getFunddetail();
    }

    /**
     * Chart data source. It owns its own series list and two date labels, and it widens the value
     * range drawn by the chart.
     */
    public static class ChartAdapter extends ChartDataAdapter {
        Context context;
        public List<ChartSeries> lines = new ArrayList<>();
        public List<String> dates = new ArrayList<>();
        StockColorScheme stockColor = StockColorScheme.getInstance();

        public ChartAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the incoming series into the existing list. Null clears it, which leaves the
         * chart with nothing to draw.
         */
        public void setLines(List<ChartSeries> lines2) {
            this.lines.clear();
            if (lines2 != null) {
                this.lines.addAll(lines2);
            }
        }

        /**
         * Only the first and last dates are kept as axis labels.
         */
        public void setDateRange(String first, String last) {
            dates.clear();
            dates.add(first);
            dates.add(last);

        }

        @Override
        public List<ChartSeries> getSeries() {
            return lines;
        }

        // Pads the value range by 1/18 of its span on each side
        @Override
        public double getMax() {
            // For example, with a base min of -0.02 and max of 0.16 the span is 0.18, so the
            // padding is 0.01 and the range becomes -0.03 to 0.17.
            return (super.getMax() - super.getMin()) / 18 + super.getMax();
        }

        @Override
        public double getMin() {
            return super.getMin() - (super.getMax() - super.getMin()) / 18;
        }

        @Override
        public String formatValue(double v) {
            // Values are fractions. 0.0523 is shown as "5.23%".
            return String.format("%.2f", v * 100.) + "%";
        }


        @Override
        public int colorForValue(double v) {
            return stockColor.getChangeColor(v);
        }

        /**
         * Every axis label gets the same chart text color, whatever its text.
         */
        @Override
        public int colorForLabel(String l) {
            return context.getResources().getColor(R.color.chart_text_color);
        }

        @Override
        public List<String> getLabels() {
            return dates;
        }

        @Override
        public String formatLabel(String l) {
            return l;
        }


        @Override
        public int getTickCount() {
            return 6;
        }


        @Override
        public int getLabelPadding() {
            return 8;
        }
    }

    ChartAdapter mChartAdapter;
    String mCode;

    /**
     * Turns a Growth response into at most three chart series, fills the adapter and the header
     * labels, and redraws. When the growth, its nav points or its line definitions are null or
     * empty, the chart is cleared and redrawn empty, and the header labels keep their previous
     * text.
     */
    public void setData(Growth growth) {
        if (growth == null || growth.fundNavGrowth == null || growth.fundNavGrowth.length == 0 || growth.growthLines == null || growth.growthLines.length == 0) {
            mChartAdapter.setLines(null);
            Logger2.debug(TAG, "has not data");
            mLineChartView.updateChart();
            return;
        }
        // At most three lines are drawn
        int seriesCount = growth.growthLines.length > 3 ? 3 : growth.growthLines.length;
        int valueCount = growth.fundNavGrowth.length;
        ChartSeries[] series = new ChartSeries[seriesCount];
        for (int i = 0; i < seriesCount; i++) {
            series[i] = new ChartSeries();

            // The first series is the fund's own line in the main line color, and the others use
            // the comparison color. Every series has a stroke width of 2.
            if (i == 0) {
                series[i].color = getContext().getResources().getColor(R.color.chart_line_color);
            } else {
                series[i].color = getContext().getResources().getColor(R.color.chart_average_color);
            }
            if (i == 0) {
                series[i].strokeWidth = 2;
            } else {
                series[i].strokeWidth = 2;
            }
            series[i].values = new ArrayList<>(valueCount);
            series[i].name = growth.growthLines[i].lineName;
        }

        // Every node adds exactly one value to each series, so all series stay the same length as
        // fundNavGrowth. A missing or non-numeric field for a line's key becomes 0.0 and does not
        // drop the point.
        for (int i = 0; i < valueCount; i++) {
            JsonObject node = growth.fundNavGrowth[i];
            for (int j = 0; j < seriesCount; j++) {
                JsonElement el = node.get(growth.growthLines[j].lineKey);
                JsonElement dateJson = node.get("date");
                JsonElement nav = node.get("nav");
                JsonElement percentageJson = node.get("percentage");

                if (el != null) {
                    try {
                        series[j].values.add(el.getAsDouble());
                    } catch (Exception e) {
                        series[j].values.add(0.0);
                    }
                } else {
                    series[j].values.add(0.0);
                }

                // Each node's date, nav and percentage are attached to every series, not only the
                // first. A field that cannot be read is skipped and only printed, so these lists
                // can be shorter than values.
                if (dateJson != null) {
                    try {
                        series[j].labels.add(dateJson.getAsString());

                    } catch (Exception e) {

                        e.printStackTrace();

                    }
                }
                if (nav != null) {
                    try {
                        series[j].secondaryLabels.add(nav.getAsString());

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
                if (percentageJson != null) {
                    try {
                        // The percentage arrives in percent units and is stored as a fraction. For
                        // example, 2.5 is stored as 0.025, to match formatValue.
                        series[j].secondaryValues.add(percentageJson.getAsDouble() / 100.);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

            }
        }


        List<ChartSeries> list = new ArrayList<>();
        for (int i = 0; i < seriesCount; i++) {
            list.add(series[i]);
        }

        // The header labels are refreshed from the same list the adapter draws.
        mChartAdapter.setLines(list);
        refreshChartHeader(list);
        try {
            // The axis dates come from the first and last nodes. If either is missing or
            // unreadable, both labels become empty strings.
            mChartAdapter.setDateRange(growth.fundNavGrowth[0].get("date").getAsString(), growth.fundNavGrowth[valueCount - 1].get("date").getAsString());
        } catch (Exception e) {
            e.printStackTrace();
            mChartAdapter.setDateRange("", "");
        }
        mLineChartView.updateChart();
    }

    /**
     * Log tag used by the debug messages in this fragment.
     */
    final String TAG = "fund";

    /**
     * Set in onCreateView. Every coloring method here depends on it having been set.
     */
    StockColorScheme stockColor = null;
}
