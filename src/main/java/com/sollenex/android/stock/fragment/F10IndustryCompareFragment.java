/*
 * Shows a radar chart that sets the stock's five financial indicators against the industry
 * minimum, maximum and average. The StockQuote travels from newInstance through the fragment
 * arguments into onCreate. onCreateView then looks up the views and starts a single network
 * request. The callback hides the optional HideableSubPage, swaps between the empty view and the
 * radar, and parses the response into an F10IndustryCompareBean. That bean feeds both the title
 * and convertRadarData. refresh repeats the same request, so views must already exist before it is
 * called.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fragment.subpage.HideableSubPage;
import com.sollenex.android.stock.model.F10IndustryCompareBean;
import com.sollenex.android.stock.model.RadarBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.RadarView;
import com.sollenex.android.stock.view.TabTitleView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class F10IndustryCompareFragment extends BaseFragment {
    private static final String TAG = F10IndustryCompareFragment.class.getSimpleName();
    /**
     * Bundle key shared by newInstance (writer) and onCreate (reader); both must use the same
     * constant.
     */
    private static final String ARG_PARAM_STOCK = "arg_param_stock";
    private StockQuote stockQuote;
    /**
     * Holds the last successfully parsed response; each successful request overwrites it.
     */
    private F10IndustryCompareBean f10IndustryCompareBean;
    private TabTitleView f10IndustryCompareTitleView;
    private RadarView f10IndustryCompareRadarView;

    /**
     * Optional. The request callbacks null-check it, so the fragment works when
     * setStockDetailF10Page is never called.
     */
    private HideableSubPage stockDetailF10Page;
    private View emptyView;

    public F10IndustryCompareFragment() {

    }

    public static F10IndustryCompareFragment newInstance(StockQuote stockQuote) {
        F10IndustryCompareFragment fragment = new F10IndustryCompareFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_STOCK, stockQuote);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets the host pass in the sub-page that both request callbacks hide once a response, failure
     * or success, arrives.
     */
    public void setStockDetailF10Page(HideableSubPage stockDetailF10Page) {
        this.stockDetailF10Page = stockDetailF10Page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // stockQuote stays null without arguments; requestIndustryCompareData then returns early
        // and nothing is loaded.
        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable(ARG_PARAM_STOCK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_f10_industry_compare, container, false);
        initView(view);
        return view;
    }

    /**
     * The three lookups must come before setTitle and the request, because setTitle writes to the
     * title view and the callbacks touch the empty view and radar view.
     */
    private void initView(View view) {
        f10IndustryCompareTitleView = view.findViewById(R.id.f10_industry_compare_title);
        f10IndustryCompareRadarView = view.findViewById(R.id.f10_industry_compare_radar);
        emptyView = view.findViewById(R.id.empty_view_for_all);
        // Placeholder title with an empty range; a successful response replaces it with the
        // industry name and report name.
        setTitle("行业对比", "");
        requestIndustryCompareData();
    }

    private void requestIndustryCompareData() {
        // Without a symbol no request is made, and neither the empty view nor the radar visibility
        // is changed.
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
            return;
        }
        // The quote's type is converted to the market value the API expects before the call.
        String marketType = PriceFormatter.toApiMarket(stockQuote.type);
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getIndustryCompare(stockQuote.symbol, marketType, "single", new HostBoundRequest<JsonObject>(F10IndustryCompareFragment.this) {
            @Override
            public void onFailure(SNBFClientException exception) {
                Logger2.errorThrowable(TAG, exception);
                if (stockDetailF10Page != null) {
                    stockDetailF10Page.hide();
                }
                // A failed request leaves the radar hidden and the empty view shown, the same
                // state as an empty payload.
                handleEmptyView(true);
            }

            @Override
            public void onSuccess(JsonObject data) {
                // The sub-page is hidden on both success and failure, before any parsing, so it
                // hides even if the payload turns out empty.
                if (stockDetailF10Page != null) {
                    stockDetailF10Page.hide();
                }
                JsonObject jsonObject = data.getAsJsonObject("data");
                // A JSON object with no members serialises as "{}", so this string comparison
                // catches an empty "data" object as well as a missing one.
                if (jsonObject == null || TextUtils.equals("{}", jsonObject.toString())) {
                    handleEmptyView(true);
                    return;
                }
                handleEmptyView(false);
                Type type = new TypeToken<F10IndustryCompareBean>() {
                }.getType();
                // Parsing goes through the app-wide Gson from GsonUtil, so its settings decide how
                // the payload's field names bind to the bean.
                f10IndustryCompareBean = GsonUtil.getGson().fromJson(jsonObject.toString(), type);
                // The industry name is put into the f10_industry_compare_title format string, and
                // the report name becomes the range text beside it.
                setTitle(String.format(getString(R.string.f10_industry_compare_title), f10IndustryCompareBean.getIndName()), f10IndustryCompareBean.getReportName());
                // convertRadarData can still switch back to the empty view if max, min or avg is
                // missing, even though the radar was just made visible.
                convertRadarData(f10IndustryCompareBean);
            }
        });

    }

    /**
     * true shows the empty view and hides the radar; false does the reverse, so exactly one of the
     * two is visible.
     */
    private void handleEmptyView(boolean handle) {
        emptyView.setVisibility(handle ? View.VISIBLE : View.GONE);
        f10IndustryCompareRadarView.setVisibility(handle ? View.GONE : View.VISIBLE);
    }

    private void setTitle(String title, String range) {
        // The click listener reads stockQuote when tapped, not when the title is set, so it uses
        // whatever quote the fragment holds at that moment.
        f10IndustryCompareTitleView.setData(title, range, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_type", "type_new_industry_compare");
                bundle.putParcelable("extra_stock", stockQuote);
                // Opens IndustryComparisonFragment inside SingleFragmentActivity with the current
                // stock and the "type_new_industry_compare" extra_type.
                getContext().startActivity(SingleFragmentActivity.newIntent(getContext(), IndustryComparisonFragment.class, bundle));

                // Each tap also records a tracking event with the given ids and a fixed bar_name
                // label.
                TrackEvent trackEvent = new TrackEvent(1600, 89);
                trackEvent.putParam("bar_name", "行业对比");
                EventTracker.track(trackEvent);
            }
        });
    }

    private void convertRadarData(F10IndustryCompareBean f10IndustryCompareBean) {
        // Max, min and the average are required for the radar. Without any of them, the empty
        // view is shown instead.
        if(f10IndustryCompareBean == null || f10IndustryCompareBean.getMax() == null || f10IndustryCompareBean.getMin() == null || f10IndustryCompareBean.getAvg() == null){
            handleEmptyView(true);
            return;
        }

        List<Double> max = f10IndustryCompareBean.getMax().getDataList();
        List<Double> min = f10IndustryCompareBean.getMin().getDataList();
        List<Double> ind = f10IndustryCompareBean.getAvg().getDataList();
        List<Double> value;
        // Only the first item is plotted as the stock's own series; any further items are ignored.
        if (f10IndustryCompareBean != null && f10IndustryCompareBean.getItems() != null && f10IndustryCompareBean.getItems().size() > 0) {
            value = f10IndustryCompareBean.getItems().get(0).getDataList();
        } else {
            // No values for the stock itself: plot zeros for all five indicators
            value = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                value.add(0.0);
            }
        }
        // Two series names: the stock's own name for the value series and a fixed label for the
        // industry average series.
        List<String> names = Arrays.asList(
                this.stockQuote.name,
                "行业平均"
        );
        // Five indicator labels; the unit lists and the zero-filled fallback both have five
        // entries so they line up with these by index.
        List<String> indicatorNames = Arrays.asList(
                "每股收益",
                "净资产收益率",
                "营业收入",
                "净利润",
                "每股净资产"
        );
        List<String> indicatorUnits;
        // A quote type of 0 selects the first unit list, and every other type the second. Only the
        // currency label differs; the second indicator is "%" in both.
        if(stockQuote != null && stockQuote.type == 0){
            indicatorUnits = Arrays.asList(
                    "美元",
                    "%",
                    "美元",
                    "美元",
                    "美元"
            );
        } else {
            indicatorUnits = Arrays.asList(
                    "元",
                    "%",
                    "元",
                    "元",
                    "元"
            );
        }
        // Arguments go in as names, labels, units, then the min, max, average and stock series;
        // RadarView gets everything in one object.
        RadarBean radarData = new RadarBean(names, indicatorNames, indicatorUnits, min, max, ind, value);
        f10IndustryCompareRadarView.setRadarData(radarData);
    }

    /**
     * Repeats the request with the stored quote and updates the title, radar and empty view as on
     * first load.
     */
    public void refresh() {
        requestIndustryCompareData();
    }

}
