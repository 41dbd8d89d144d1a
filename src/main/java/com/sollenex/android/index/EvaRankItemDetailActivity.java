/*
 * Shows the valuation detail screen for one index: headline metrics, a live quote, a PE/PB/ROE
 * history chart with 3y/5y/all periods, and a sortable list of related funds. onCreate takes one
 * of two entry paths: a parcelled detail bean that is bound at once, or a bare code whose detail
 * is fetched from /index_eva/detail first. The quote, the chart history, the related funds and
 * their coupons are each loaded by their own asynchronous request, and each callback writes only
 * the views it owns. Chart state is spread over chartType, selectYear and one remembered period
 * per metric, and responses are cached in nine Growth fields so that switching back renders
 * without a request. A bottom description panel slides open and closed with a translate animation,
 * and its resting position is fixed afterwards through its bottom margin.
 */
package com.sollenex.android.index;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.h5.DjRequestUtil;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.common.widget.SNBScrollView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.index.adapter.ChartAdapter;
import com.sollenex.android.index.adapter.RelateFundAdapter;
import com.sollenex.android.index.model.Growth;
import com.sollenex.android.index.model.IndexEvaRankRsp;
import com.sollenex.android.index.model.SmartIndexItemRsp;
import com.sollenex.android.index.views.ChartView;
import com.sollenex.android.index.views.WrapContentListView;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.fund.FundChart.ChartSeries;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.callback.TouchListener;
import com.sollenex.android.stockchart.util.DensityUtil2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EvaRankItemDetailActivity extends BaseActivity implements View.OnClickListener, TouchListener, DragListener {
    /**
     * Intent key for the parcelled IndexEvaRankRsp.ItemsBean. The code-only entry uses the
     * separate literal key "extra_eva_symbol".
     */
    private static final String EXTRA_EVA_DETAIL = "extra_eva_detail";
    ImageView ivTip;
    @BindView(R.id.iv_desc_chart)
    ImageView ivDescChart;
    @BindView(R.id.iv_expand)
    ImageView ivExpand;
    @BindView(R.id.ll_bottom_desc)
    LinearLayout llBottomDesc;
    @BindView(R.id.ll_container)
    LinearLayout llContainer;
    @BindView(R.id.ll_eva_high)
    LinearLayout llEvaHigh;
    @BindView(R.id.ll_eva_low)
    LinearLayout llEvaLow;
    @BindView(R.id.ll_eva_mid)
    LinearLayout llEvaMid;
    @BindView(R.id.ll_tip_expand_container)
    LinearLayout llTipExpandContainer;
    @BindView(R.id.ll_to_index)
    LinearLayout llToIndex;
    @BindView(R.id.load_more_progress)
    ProgressBar loadMoreProgress;
    @BindView(R.id.rv_relate_fund)
    WrapContentListView rvRelateFund;
    @BindView(R.id.small_chart_fragment_container)
    FrameLayout smallChartFragmentContainer;
    @BindView(R.id.sv_container)
    SNBScrollView svContainer;
    private ChartView chartView;
    @BindView(R.id.tips_shadow_view)
    View tipsShadowView;
    @BindView(R.id.tv_create_time)
    TextView tvCreateTime;
    @BindView(R.id.tv_current)
    TextView tvCurrent;
    @BindView(R.id.tv_desc_title)
    TextView tvDescTitle;
    @BindView(R.id.tv_lastpe)
    TextView tvLastpe;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_pb)
    DINTextView tvPb;
    @BindView(R.id.tv_pb_percent)
    DINTextView tvPbPercent;
    @BindView(R.id.tv_pe)
    DINTextView tvPe;
    @BindView(R.id.tv_pe_percent)
    DINTextView tvPePercent;
    @BindView(R.id.tv_rate)
    DINTextView tvRate;
    @BindView(R.id.tv_roe)
    DINTextView tvRoe;
    @BindView(R.id.tv_scope)
    TextView tvScope;
    @BindView(R.id.tv_scope_percent)
    TextView tvScopePercent;
    @BindView(R.id.tv_type)
    DINTextView tvType;
    @BindView(R.id.v_cover)
    View vCover;

    /**
     * True while the bottom description panel rests in its open position. toggleDescPanel flips it
     * only when the slide animation ends, so during the animation it still holds the state from
     * before the toggle.
     */
    private boolean descExpanded;
    /**
     * Index detail shown on screen. It is set from the intent on the bean entry path, and only
     * after loadDetail succeeds on the code path, so it stays null until then there.
     */
    private IndexEvaRankRsp.ItemsBean bean;
    private Button btnFiveYear, btnTenYear, btnThreeYear;
    /**
     * Metric shown in the chart: one of "pe", "pb" or "roe". It is saved and restored across
     * recreation and decides both which history is loaded and which list renderGrowth reads.
     */
    private String chartType = "pe";
    private ChartAdapter chartAdapter;
    private TextView tvDanger, tvMidLine, tvLowLine, tvTouchName, tvTouchX, tvTouchY, tvTenYear, tvThreeYear, tvFiveYear;
    private LinearLayout touchContainer, labelContainer,llSortMonth,llSortHalfYear;
    private ImageView ivCancelSort,ivSortMonth,ivSortHalfYear,ivFullScreen;
    /**
     * Response cache with one Growth per metric and period. A field is filled only when its
     * request returns a "data" object and is never cleared, so each metric and period combination
     * is fetched at most once per successful response.
     */
    private Growth growthPe3y, growthPe5y, growthPeAll, growthPb3y, growthPb5y, growthPbAll, growthRoe3y, growthRoe5y, growthRoeAll;
    /**
     * selectYear mirrors the period buttons ("3y", "5y" or "all") and is what gets saved and
     * passed to the big chart; pePeriod, pbPeriod and roePeriod remember the last period chosen
     * for each metric separately, so switching metrics can restore that metric's own period.
     */
    private String selectYear = "3y",pePeriod = "3y",pbPeriod = "3y",roePeriod = "3y";
    private String symbol;
    private TrackEvent tracker;
    /**
     * Holds themed chart attributes only inside setupChartTabs, which recycles it at the end;
     * reading it after that call is not allowed by TypedArray.
     */
    private TypedArray styleAttrs;
    private View relateFundHeader;
    private RelateFundAdapter fundAdapter;
    private TextView tvFundNameTitle;
    private SmartIndexItemRsp fundRsp;
    /**
     * items is the list handed to RelateFundAdapter and is sorted and refilled in place;
     * originalItems is a separate copy of the server order, used to undo sorting.
     */
    List<SmartIndexItemRsp.ItemsBean> items,originalItems;
    /**
     * Built at the start of loadRelatedFunds, before any request is sent, so it is already set by
     * the time the header that calls it can be tapped.
     */
    FundActionListener fundActionListener;
    // 0: original order, 1: descending, 2: ascending
    int sortMonthState = 0,sortHalfYearState = 0;



    /**
     * Callbacks for the related-fund list. The instance built in loadRelatedFunds is handed to
     * RelateFundAdapter through setItemListener, and its onFullScreenClick is also called directly
     * by the header's full-screen icon.
     */
    public interface FundActionListener {
        void onFullScreenClick();//全屏

        void onPurchaseClick(String fundCode, String fundName);//购买

        void onInfoClick(String fundCode, String fundName);//基金详情页

    }

    /**
     * Entry path with a complete detail bean: onCreate binds it straight away without fetching the
     * detail.
     */
    public static void start(Context context, IndexEvaRankRsp.ItemsBean stockIndex) {
        Intent intent = new Intent(context, EvaRankItemDetailActivity.class);
        intent.putExtra(EXTRA_EVA_DETAIL, stockIndex);
        context.startActivity(intent);
    }

    /**
     * Entry path with only an index code: onCreate sees the symbol extra and fetches the detail
     * before it can bind the headline fields.
     */
    public static void start(Context context, String code) {
        Intent intent = new Intent(context, EvaRankItemDetailActivity.class);
        intent.putExtra("extra_eva_symbol", code);
        context.startActivity(intent);
    }

    /**
     * Restores the chart metric and period only when a saved non-empty selectYear exists. It then
     * picks the entry path by whether the symbol extra is present, and on either path starts the
     * quote, chart and fund loads in parallel with the same code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eva_rank_item_detail);
        ButterKnife.bind(this);
        if (savedInstanceState != null) {
            if (!NumberFormatter.isNullOrEmpty(savedInstanceState.getString("selectYear"))) {
                selectYear = savedInstanceState.getString("selectYear");
                chartType = savedInstanceState.getString("selectType");
            }
        }
        llContainer.setFocusable(true);
        llContainer.setFocusableInTouchMode(true);
        llContainer.requestFocus();
        bean = getIntent().getParcelableExtra(EXTRA_EVA_DETAIL);
        symbol = getIntent().getStringExtra("extra_eva_symbol");

        // Bean path: the code comes from bean.index_code and bindDetail runs at once. Symbol path:
        // bindDetail runs later from loadDetail's callback, while the other three loads start
        // right away with the symbol.
        if(symbol == null){
            final String code = bean.index_code;
            bindDetail();
            loadQuote(code);
            setupChart(code);
            loadRelatedFunds(code);
        }else {
            loadDetail();

            loadQuote(symbol);
            setupChart(symbol);
            loadRelatedFunds(symbol);
        }
        llTipExpandContainer.setOnClickListener(this);
        vCover.setOnClickListener(this);
        tracker = new TrackEvent(2811, 1);
        EventTracker.track(tracker);
    }


    /**
     * Requests the detail for symbol and parses the "data" object into a new bean before binding
     * it. A response without "data", or one that is not a JSON object, leaves the headline views
     * unbound and shows no message; only a request failure shows the network error toast.
     */
    private void loadDetail() {
        DjRequestUtil.send(String.format("/index_eva/detail/%s", symbol), "get", null, new DjRequestUtil.DjCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                if (result != null && result.isJsonObject()) {
                    JsonObject jsonObject = result.getAsJsonObject();
                    if (jsonObject.has("data")) {
                        JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        bean = gson.fromJson(dataObj, IndexEvaRankRsp.ItemsBean.class);
                        bindDetail();
                    }
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.show(R.string.net_error);
            }
        }, this);

    }

    /**
     * Only the chart metric and period are kept across recreation. The fund sort state and the
     * cached histories are lost and reloaded.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("selectYear", selectYear);
        outState.putString("selectType", chartType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    /**
     * Fetches the live quote. The entry to the index detail (llToIndex) is shown only when a
     * non-null quote arrives and is hidden on failure or a null quote.
     */
    private void loadQuote(String symbol) {
        new SNBFRequestPolicy().setPriority(SNBFRequestPolicy.Priority.HIGH);
        // Called before ApiSession.getHttpClient is read on the next line.
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getQuote(symbol, new HostBoundRequest<StockQuote>(this) {
            @Override
            public void onFailure(SNBFClientException error) {
                llToIndex.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(StockQuote stockQuote) {
                if (stockQuote == null) {
                    llToIndex.setVisibility(View.GONE);
                } else {
                    llToIndex.setVisibility(View.VISIBLE);
                    bindQuote(stockQuote);
                }
            }
        });
    }

    /**
     * Colors the current price, change and percent together: a negative percent uses the theme's
     * green attribute, and zero or positive uses the red one.
     */
    private void bindQuote(StockQuote stockQuote) {
        if (stockQuote.percent < 0) {
            tvCurrent.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_stock_green_color, this));
            tvScope.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_stock_green_color, this));
            tvScopePercent.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_stock_green_color, this));
        } else {
            tvCurrent.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_stock_red_color, this));
            tvScope.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_stock_red_color, this));
            tvScopePercent.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_stock_red_color, this));
        }
        tvCurrent.setText(NumberFormatter.formatFixed(stockQuote.current, 2));
        // Only a strictly positive change gets a leading "+", so a change of 0 shows with no sign,
        // and a negative value keeps whatever sign the formatter gives it.
        tvScope.setText((stockQuote.change > 0 ? "+" : "") + NumberFormatter.formatFixed(stockQuote.change, 2));
        tvScopePercent.setText(NumberFormatter.formatSignedPercent(stockQuote.percent, 2));
    }

    /**
     * Inflates the sort header and builds the fund action listener first, then requests the
     * related funds for code. The header is attached to the list only when the response has at
     * least one fund, so the sort and full-screen controls can be tapped only after items,
     * originalItems and fundAdapter are all set.
     */
    private void loadRelatedFunds(final String code) {

        // Inflated with no parent because it is attached later through addHeaderView.
        relateFundHeader = LayoutInflater.from(this).inflate(
                R.layout.relate_fund_yield_header, null, false);
        llSortMonth = relateFundHeader.findViewById(R.id.ll_sort_month);
        llSortMonth.setOnClickListener(this);
        tvFundNameTitle = relateFundHeader.findViewById(R.id.tv_title_fd_name);
        llSortHalfYear = relateFundHeader.findViewById(R.id.ll_sort_half_year);
        llSortHalfYear.setOnClickListener(this);
        ivCancelSort = relateFundHeader.findViewById(R.id.iv_cancel_sort);
        ivCancelSort.setOnClickListener(this);
        ivFullScreen = relateFundHeader.findViewById(R.id.iv_full_screen);
        ivFullScreen.setOnClickListener(this);
        ivSortMonth = relateFundHeader.findViewById(R.id.iv_sort_month);
        ivSortHalfYear = relateFundHeader.findViewById(R.id.iv_sort_half_year);
        // Purchase and info open fund pages built from fundCode with a source query parameter;
        // full screen opens LandscapeIndexDetailActivity with this index code.
        fundActionListener = new FundActionListener() {
            @Override
            public void onPurchaseClick(String fundCode, String fundName) {
                tracker = new TrackEvent(2811, 7);
                EventTracker.track(tracker);
                String url = String.format("https://funds.example/fund/%s/purchase?source=dj_android_xqzsgz", fundCode);
                UrlOpener.open(url, EvaRankItemDetailActivity.this);
            }

            @Override
            public void onInfoClick(String fundCode, String fundName) {
                tracker = new TrackEvent(2811, 6);
                EventTracker.track(tracker);
                String url = String.format("https://funds.example/info/%s", fundCode + "?source=dj_android_xqzsgz");
                UrlOpener.open(url, EvaRankItemDetailActivity.this);
            }

            @Override
            public void onFullScreenClick() {
                Intent intent = new Intent(EvaRankItemDetailActivity.this, LandscapeIndexDetailActivity.class);
                intent.putExtra(LandscapeIndexDetailActivity.landscapeTypeKey, 1003);
                intent.putExtra(LandscapeIndexDetailActivity.relateFundKey, code);
                EvaRankItemDetailActivity.this.startActivity(intent);
            }
        };
        // The fund list is parsed from the "data" object. An empty or missing items list hides the
        // list view, and a response without "data" changes nothing.
        DjRequestUtil.send(String.format("/index_eva/index_related_fund/%s", code), "get", null, new DjRequestUtil.DjCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                if (result != null && result.isJsonObject()) {
                    JsonObject jsonObject = result.getAsJsonObject();
                    if (jsonObject.has("data")) {
                        JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        fundRsp = gson.fromJson(dataObj, SmartIndexItemRsp.class);
                        items = fundRsp.items;
                        if(items != null && items.size() > 0){
                            // Snapshot of the server order taken before any sort, so that the
                            // cancel action and the third tap on a sort header can restore it.
                            originalItems = new ArrayList<>();
                            originalItems.addAll(items);
                            // The coupon request starts before fundAdapter is created on the next
                            // lines, which is why its callback checks fundAdapter for null.
                            loadCoupons();
                            fundAdapter = new RelateFundAdapter(EvaRankItemDetailActivity.this, items);
                            fundAdapter.setItemListener(fundActionListener);
                            // The header is added before setAdapter, the order ListView expects
                            // for header views.
                            rvRelateFund.addHeaderView(relateFundHeader);
                            rvRelateFund.setAdapter(fundAdapter);
                            rvRelateFund.setVisibility(View.VISIBLE);
                        }else {
                            rvRelateFund.setVisibility(View.GONE);
                        }
                    }

                }
            }

            @Override
            public void onFailure() {
                ToastUtil.show(R.string.net_error);
            }
        }, this);
    }

    /**
     * Sends the fund codes from fundRsp.getCodesParam as the "codes" parameter and hands the
     * returned "coupons" map to the adapter for highlighting. Any failure is silently ignored,
     * because the list is already usable without coupon marks.
     */
    private void loadCoupons() {
        String codes = fundRsp.getCodesParam();
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("codes", codes);
        DjRequestUtil.send("/coupon/product/batch", "get", jsonObj, new DjRequestUtil.DjCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                if (result != null && result.isJsonObject()) {
                    JsonObject jsonObject = result.getAsJsonObject();
                    if (jsonObject.has("data")) {
                        JsonObject jsonObj = jsonObject.getAsJsonObject("data");
                        if (fundAdapter != null && jsonObj != null && jsonObj.has("coupons")) {
                            Gson gson = new Gson();
                            HashMap<String,String> stringHashMap = new HashMap<>();
                            // Gson fills a raw HashMap here, since stringHashMap.getClass()
                            // carries no type arguments.
                            stringHashMap = gson.fromJson(jsonObj.get("coupons"), stringHashMap.getClass());
                            fundAdapter.setHighlightedCodes(stringHashMap);
                        }
                    }

                }
            }

            @Override
            public void onFailure() {

            }
        }, this);
    }

    /**
     * Routes every click registered with this activity: the description panel toggles, the
     * explanation page, the two fund sort headers, cancel sort and the fund full screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tip_expand_container:
                toggleDescPanel();
                break;
            case R.id.v_cover:
                toggleDescPanel();
                break;
            case R.id.iv_tip:
                Intent intent = new Intent(this, IndexExplainActivity.class);
                intent.putExtra("key_explain_type",3);
                startActivity(intent);
                break;
            // Each tap on the one-month header steps sortMonthState 0 → 1 → 2 → 0 and resets the
            // half-year state, so only one column is sorted at a time.
            case R.id.ll_sort_month:
                tracker = new TrackEvent(2811, 9);
                EventTracker.track(tracker);
                sortMonthState ++;
                sortHalfYearState = 0;
                if(sortMonthState > 2){
                    sortMonthState = 0;
                }
                // State 0 restores the server order by emptying items and refilling it from
                // originalItems; states 1 and 2 sort items in place by nav_grl1m parsed as a
                // double.
                if(sortMonthState == 0){
                    items.removeAll(items);
                    items.addAll(originalItems);
                }else {
                    Collections.sort(items, new Comparator<SmartIndexItemRsp.ItemsBean>() {
                        @Override
                        public int compare(SmartIndexItemRsp.ItemsBean o1, SmartIndexItemRsp.ItemsBean o2) {
                            // In descending mode a fund with an empty nav_grl1m compares as
                            // smaller and goes to the front, and larger values come first. For
                            // example, "2.5", "" and "-1.0" end up as "", "2.5", "-1.0".
                            if(sortMonthState == 1){
                                if(NumberFormatter.isNullOrEmpty(o1.fund_derived.nav_grl1m)){
                                    return -1;
                                }else {
                                    if(NumberFormatter.isNullOrEmpty(o2.fund_derived.nav_grl1m)){
                                        return 1;
                                    }
                                }
                                if(Double.valueOf(o2.fund_derived.nav_grl1m) - Double.valueOf(o1.fund_derived.nav_grl1m) > 0){
                                    return 1;
                                }else {
                                    return -1;
                                }
                            }else {
                                // In ascending mode a fund with an empty value is placed after the
                                // others, and smaller values come first. The same example ends up
                                // as "-1.0", "2.5", "".
                                if(NumberFormatter.isNullOrEmpty(o1.fund_derived.nav_grl1m)){
                                    return 1;
                                }else {
                                    if(NumberFormatter.isNullOrEmpty(o2.fund_derived.nav_grl1m)){
                                        return -1;
                                    }
                                }
                                if(Double.valueOf(o1.fund_derived.nav_grl1m) - Double.valueOf(o2.fund_derived.nav_grl1m) > 0){
                                    return 1;
                                }else {
                                    return -1;
                                }
                            }
                        }
                    });
                }
                // The adapter is told of the reorder after items was changed in place.
                fundAdapter.notifyDataSetChanged();
                // The other column's icon is reset to default, because its state was just zeroed.
                // This column's icon shows down for state 1, up for state 2 and default for state
                // 0.
                ivSortHalfYear.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_default,this));
                if(sortMonthState == 1){
                    ivSortMonth.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_down,this));
                }else if(sortMonthState == 2){
                    ivSortMonth.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_up,this));
                }else {
                    ivSortMonth.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_default,this));
                }
                // While any sort is active, the fund name title is swapped for the cancel icon.
                if(sortMonthState == 0){
                    tvFundNameTitle.setVisibility(View.VISIBLE);
                    ivCancelSort.setVisibility(View.GONE);
                }else {
                    tvFundNameTitle.setVisibility(View.GONE);
                    ivCancelSort.setVisibility(View.VISIBLE);
                }
                break;
            // Mirrors the one-month branch for the six-month column: the state cycles 0 → 1 → 2 →
            // 0, nav_grl6m is the sort key, and the month state is reset.
            case R.id.ll_sort_half_year:
                tracker = new TrackEvent(2811, 9);
                EventTracker.track(tracker);
                sortHalfYearState ++;
                sortMonthState = 0;
                if(sortHalfYearState > 2){
                    sortHalfYearState = 0;
                }
                if(sortHalfYearState == 0){
                    items.removeAll(items);
                    items.addAll(originalItems);
                }else {
                    Collections.sort(items, new Comparator<SmartIndexItemRsp.ItemsBean>() {
                        @Override
                        public int compare(SmartIndexItemRsp.ItemsBean o1, SmartIndexItemRsp.ItemsBean o2) {
                            // Descending: empty nav_grl6m entries go first, then larger values
                            // before smaller. Ascending puts the empty entries last and smaller
                            // values first.
                            if(sortHalfYearState == 1){
                                if(NumberFormatter.isNullOrEmpty(o1.fund_derived.nav_grl6m)){
                                    return -1;
                                }else {
                                    if(NumberFormatter.isNullOrEmpty(o2.fund_derived.nav_grl6m)){
                                        return 1;
                                    }
                                }
                                if(Double.valueOf(o2.fund_derived.nav_grl6m) - Double.valueOf(o1.fund_derived.nav_grl6m) > 0){
                                    return 1;
                                }else {
                                    return -1;
                                }
                            }else {
                                if(NumberFormatter.isNullOrEmpty(o1.fund_derived.nav_grl6m)){
                                    return 1;
                                }else {
                                    if(NumberFormatter.isNullOrEmpty(o2.fund_derived.nav_grl6m)){
                                        return -1;
                                    }
                                }
                                if(Double.valueOf(o1.fund_derived.nav_grl6m) - Double.valueOf(o2.fund_derived.nav_grl6m) > 0){
                                    return 1;
                                }else {
                                    return -1;
                                }
                            }
                        }
                    });
                }
                fundAdapter.notifyDataSetChanged();
                ivSortMonth.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_default,this));
                if(sortHalfYearState == 1){
                    ivSortHalfYear.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_down,this));
                }else if(sortHalfYearState == 2){
                    ivSortHalfYear.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_up,this));
                }else {
                    ivSortHalfYear.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_default,this));
                }
                if(sortHalfYearState == 0){
                    tvFundNameTitle.setVisibility(View.VISIBLE);
                    ivCancelSort.setVisibility(View.GONE);
                }else {
                    tvFundNameTitle.setVisibility(View.GONE);
                    ivCancelSort.setVisibility(View.VISIBLE);
                }
                break;
            // Clears both sort states, restores the server order from originalItems, and returns
            // the header title and both icons to their unsorted look.
            case R.id.iv_cancel_sort:
                tracker = new TrackEvent(2811, 9);
                EventTracker.track(tracker);
                sortMonthState = 0;
                sortHalfYearState = 0;
                items.removeAll(items);
                items.addAll(originalItems);
                fundAdapter.notifyDataSetChanged();
                tvFundNameTitle.setVisibility(View.VISIBLE);
                ivCancelSort.setVisibility(View.GONE);
                ivSortMonth.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_default,this));
                ivSortHalfYear.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_sort_default,this));
                break;
            case R.id.iv_full_screen:
                tracker = new TrackEvent(2811, 8);
                EventTracker.track(tracker);
                // Delegates to the same listener the adapter uses, so header and list open the
                // full-screen view the same way.
                if(fundActionListener != null){
                    fundActionListener.onFullScreenClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Swipe-back is turned off for this screen, in place of the base activity's setup.
     */
    @Override
    protected void initSwipeBack() {
        disableSwipeBack();
    }

    /**
     * Fills the headline views from bean, so bean must be non-null when this is called. It also
     * sets the llToIndex click here, because the Stock it opens is built from bean's name and
     * index_code; on the symbol path that entry does nothing until the detail has loaded.
     */
    private void bindDetail() {
        setTitle("估值-" + bean.name);
        tvLastpe.setText(DateUtil.formatDate(bean.ts));
        tvPe.setText(NumberFormatter.formatFixed(bean.pe, 2));
        // Percentiles and ratios arrive as fractions and are multiplied by 100 before formatting,
        // e.g. a pe_percentile of 0.2345 becomes 23.45.
        tvPePercent.setText(NumberFormatter.formatPercentZeroAsDefault(bean.pe_percentile * 100, 2));
        tvPb.setText(NumberFormatter.formatMoney(bean.pb));
        tvPbPercent.setText(NumberFormatter.formatPercentZeroAsDefault(bean.pb_percentile * 100, 2));
        tvRoe.setText(NumberFormatter.formatPercentZeroAsDefault(bean.roe * 100, 2));
        tvRate.setText(NumberFormatter.formatPercentZeroAsDefault(bean.yeild * 100, 2));
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        // begin_at is passed to new Date, so it is read as milliseconds since the epoch and shown
        // as yyyy-MM-dd.
        tvCreateTime.setText("成立时间 " + sd.format(new Date(bean.begin_at)));
        tvName.setText(bean.name + "：");
        String typeStr = "";
        int typeColor = 0;
        // Maps eva_type_int to a label and a color resource: 0 uses grn, 1 org, 2 red and 99
        // blk_level2. Any other value leaves typeStr empty and typeColor at 0.
        switch (bean.eva_type_int) {
            case 0:
                typeStr = "估值偏低";
                typeColor = R.color.grn;
                break;
            case 1:
                typeStr = "估值适中";
                typeColor = R.color.org;
                break;
            case 2:
                typeStr = "估值偏高";
                typeColor = R.color.red;
                break;
            case 99:
                typeStr = "暂无估值";
                typeColor = R.color.blk_level2;
                break;
        }
        tvType.setText(typeStr);
        tvType.setTextColor(getResources().getColor(typeColor));
        // ThrottledClickListener is used so that repeated taps open StockDetailActivity only once
        // per debounce window.
        llToIndex.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                tracker = new TrackEvent(2811, 2);
                EventTracker.track(tracker);
                StockDetailActivity.start(EvaRankItemDetailActivity.this, new Stock(bean.name, bean.index_code));
            }
        });
    }

    /**
     * Builds the chart view first, because setupChartTabs attaches listeners that reference
     * chartView. It then applies the restored metric and makes the first history load.
     */
    private void setupChart(String code) {
        chartView = new ChartView(this);
        chartView.addFullscreenButton();
        setupChartTabs(code);
        // setupChartTabs has already added the tab header to the container. The chart is added
        // after it with a 106dp top margin so that it sits below the header and fills the rest.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin =(int) DensityUtil2.dpToPx(this, 106);
        layoutParams.leftMargin = (int) DensityUtil2.dpToPx(this, 0);
        layoutParams.rightMargin = (int) DensityUtil2.dpToPx(this, 0);
        smallChartFragmentContainer.addView(chartView,layoutParams);
        chartAdapter = new ChartAdapter(this);
        chartView.setAdapter(chartAdapter);
        // A restored "roe" switches the chart to percent mode, with multiple 100, and hides the
        // tip icon. A restored "pb" only moves the tab highlight, since PE and PB share the plain
        // value scale set up by default.
        if (chartType.equals("roe")) {
            chartView.setPercent(true);
            chartView.setScale(13.5);
            chartView.setMultiple(100);
            ivTip.setVisibility(View.INVISIBLE);
            highlightPeriodTab(3);
        } else if (chartType.equals("pb")) {
            highlightPeriodTab(2);
        }
        // selectYear was just set to "3y" by selectPeriod(1) in setupChartTabs, which matches the
        // initial "3y" of pePeriod, pbPeriod and roePeriod.
        loadHistory(code, chartType, selectYear);
        // The big chart opens only once the related-fund response has arrived (fundRsp non-null),
        // and it receives the current bean, period and metric.
        chartView.fullscreenListener = new ChartView.FullscreenListener() {
            @Override
            public void onFullscreenClick() {
                if(fundRsp != null){
                    tracker = new TrackEvent(2811, 4);
                    EventTracker.track(tracker);
                    Intent indexIntent = new Intent();
                    indexIntent.setClass(EvaRankItemDetailActivity.this, EvaBigChartActivity.class);
                    indexIntent.putExtra("eva_detail_data_key", bean);
                    indexIntent.putExtra("select_year", selectYear);
                    indexIntent.putExtra("eva_detail_chart_type", chartType);
                    startActivity(indexIntent);
                }


            }
        };
    }

    /**
     * Inflates the chart header with the three metric tabs (tvThreeYear for pe, tvFiveYear for pb,
     * tvTenYear for roe), the three period buttons, the reference line labels and the touch
     * readout, and then wires them to chartView. It must run after chartView is created and before
     * anything calls selectPeriod or highlightPeriodTab, because those methods use the views found
     * here.
     */
    void setupChartTabs(final String code) {

        final LinearLayout tabContainer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pe_history_chart_top, smallChartFragmentContainer, false);
        // Only index 3, the selected background, and index 5, the tab text color state list, are
        // read below, and each is applied to all three metric tabs.
        styleAttrs = this.getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_chart_border_color,
                R.attr.attr_chart_split_color,
                R.attr.attr_chart_text_color,
                R.attr.attr_chart_period_selected_bg_unify,
                R.attr.attr_text_level1_color,
                R.attr.attr_chart_tab_text_color});
        tvThreeYear = tabContainer.findViewById(R.id.tv_thr);
        ivTip = tabContainer.findViewById(R.id.iv_tip);
        ivTip.setOnClickListener(EvaRankItemDetailActivity.this);
        tvFiveYear = tabContainer.findViewById(R.id.tv_five);
        tvTenYear = tabContainer.findViewById(R.id.tv_ten);
        btnThreeYear = tabContainer.findViewById(R.id.btn_thr);
        btnFiveYear = tabContainer.findViewById(R.id.btn_five);
        btnTenYear = tabContainer.findViewById(R.id.btn_ten);
        tvThreeYear.setBackgroundResource(styleAttrs.getResourceId(3, 0));
        tvThreeYear.setTextColor(getResources().getColorStateList(styleAttrs.getResourceId(5, 0)));
        tvFiveYear.setBackgroundResource(styleAttrs.getResourceId(3, 0));
        tvFiveYear.setTextColor(getResources().getColorStateList(styleAttrs.getResourceId(5, 0)));
        tvTenYear.setBackgroundResource(styleAttrs.getResourceId(3, 0));
        tvTenYear.setTextColor(getResources().getColorStateList(styleAttrs.getResourceId(5, 0)));
        // Initial state is the PE tab with period 1 ("3y"); setupChart then selects the saved
        // metric tab, if any, before the first load.
        selectPeriod(1);
        tvThreeYear.setSelected(true);
        tvThreeYear.setTypeface(null, Typeface.BOLD);
        // Tapping a metric tab always reconfigures the chart and the highlight, but returns before
        // any reload when that metric is already shown. On a real switch, the period buttons jump
        // to that metric's remembered period before loading, e.g. PE at 5y, then PB with pbPeriod
        // still "3y", selects 3y and loads PB 3y.
        tvTenYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chartView.setPercent(true);
                chartView.setScale(13.5);
                chartView.setMultiple(100);
                ivTip.setVisibility(View.INVISIBLE);
                tracker = new TrackEvent(2811, 3);
                tracker.addParam("click","roe");
                EventTracker.track(tracker);
                // Highlighting happens before the same-metric check, so that repeated taps keep
                // the tab state consistent.
                highlightPeriodTab(3);
                if (chartType.equals("roe"))
                    return;
                chartType = "roe";
                switch (roePeriod) {
                    case "3y":
                        selectPeriod(1);
                        break;
                    case "5y":
                        selectPeriod(2);
                        break;
                    case "all":
                        selectPeriod(3);
                        break;
                }
                loadHistory(code, chartType, roePeriod);
            }
        });
        // The PB tab restores the plain value scale (percent off, scale 1, multiple 1) and shows
        // the tip icon again.
        tvFiveYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chartView.setPercent(false);
                chartView.setScale(1);
                chartView.setMultiple(1);
                ivTip.setVisibility(View.VISIBLE);
                tracker = new TrackEvent(2811, 3);
                tracker.addParam("click","pb");
                EventTracker.track(tracker);
                highlightPeriodTab(2);
                if (chartType.equals("pb"))
                    return;
                chartType = "pb";
                switch (pbPeriod) {
                    case "3y":
                        selectPeriod(1);
                        break;
                    case "5y":
                        selectPeriod(2);
                        break;
                    case "all":
                        selectPeriod(3);
                        break;
                }
                loadHistory(code, chartType, pbPeriod);
            }
        });
        // The PE tab uses the same plain scale as PB. Coming back to PE after other tabs renders
        // from the growthPe cache when that period was already fetched.
        tvThreeYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chartView.setPercent(false);
                chartView.setScale(1.0);
                chartView.setMultiple(1);
                ivTip.setVisibility(View.VISIBLE);
                tracker = new TrackEvent(2811, 3);
                tracker.addParam("click","pe");
                EventTracker.track(tracker);
                highlightPeriodTab(1);
                if (chartType.equals("pe"))
                    return;
                chartType = "pe";
                switch (pePeriod) {
                    case "3y":
                        selectPeriod(1);
                        break;
                    case "5y":
                        selectPeriod(2);
                        break;
                    case "all":
                        selectPeriod(3);
                        break;
                }
                loadHistory(code, chartType, pePeriod);
            }
        });
        // The period buttons update the selection and selectYear first, then change only the
        // current metric's remembered period. Tapping the period already in use for this metric
        // returns without a reload.
        btnThreeYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker = new TrackEvent(2811, 3);
                tracker.addParam("click","近3年");
                EventTracker.track(tracker);
                selectPeriod(1);
                switch (chartType) {
                    case "pe":
                        if (pePeriod.equals("3y"))
                            return;
                        pePeriod = "3y";
                        loadHistory(code, chartType, pePeriod);
                        break;
                    case "roe":
                        if (roePeriod.equals("3y"))
                            return;
                        roePeriod = "3y";
                        loadHistory(code, chartType, roePeriod);
                        break;
                    case "pb":
                        if (pbPeriod.equals("3y"))
                            return;
                        pbPeriod = "3y";
                        loadHistory(code, chartType, pbPeriod);
                        break;
                }
            }
        });

        btnFiveYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker = new TrackEvent(2811, 3);
                tracker.addParam("click","近5年");
                EventTracker.track(tracker);
                selectPeriod(2);
                switch (chartType) {
                    case "pe":
                        if (pePeriod.equals("5y"))
                            return;
                        pePeriod = "5y";
                        loadHistory(code, chartType, pePeriod);
                        break;
                    case "roe":
                        if (roePeriod.equals("5y"))
                            return;
                        roePeriod = "5y";
                        loadHistory(code, chartType, roePeriod);
                        break;
                    case "pb":
                        if (pbPeriod.equals("5y"))
                            return;
                        pbPeriod = "5y";
                        loadHistory(code, chartType, pbPeriod);
                        break;
                }

            }
        });
        // btnTenYear maps to the "all" period, and not to a ten-year value.
        btnTenYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker = new TrackEvent(2811, 3);
                tracker.addParam("click","近10年");
                EventTracker.track(tracker);
                selectPeriod(3);
                switch (chartType) {
                    case "pe":
                        if (pePeriod.equals("all"))
                            return;
                        pePeriod = "all";
                        loadHistory(code, chartType, pePeriod);
                        break;
                    case "roe":
                        if (roePeriod.equals("all"))
                            return;
                        roePeriod = "all";
                        loadHistory(code, chartType, roePeriod);
                        break;
                    case "pb":
                        if (pbPeriod.equals("all"))
                            return;
                        pbPeriod = "all";
                        loadHistory(code, chartType, pbPeriod);
                        break;
                }

            }
        });


        tvDanger = tabContainer.findViewById(R.id.tv_danger);
        tvMidLine = tabContainer.findViewById(R.id.tv_mid);
        tvLowLine = tabContainer.findViewById(R.id.tv_changce);
        touchContainer = tabContainer.findViewById(R.id.touch_container);
        labelContainer = tabContainer.findViewById(R.id.label_container);
        tvTouchName = tabContainer.findViewById(R.id.tv_touch_value_name);
        tvTouchX = tabContainer.findViewById(R.id.tv_x);
        tvTouchY = tabContainer.findViewById(R.id.tv_y);

        // Added to the container before setupChart adds chartView, so the chart comes after the
        // header in the frame.
        smallChartFragmentContainer.addView(tabContainer);
        // Drives the touch readout. While a point is selected the readout replaces the reference
        // labels; on release the labels come back, except in ROE mode, where they stay hidden.
        chartView.pointListener = new ChartView.PointListener() {
            @Override
            public void onPointDetailChanged(final String s, final String s1, final double textWidth, final String s2, final double textX, final boolean selected) {
                if (selected) {
                    touchContainer.setVisibility(View.VISIBLE);
                    labelContainer.setVisibility(View.INVISIBLE);
                } else {
                    touchContainer.setVisibility(View.GONE);
                    if (!chartType.equals("roe")) {

                        labelContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPointChanged(String s, String y) {
                tracker = new TrackEvent(2811, 5);
                EventTracker.track(tracker);
                tvTouchX.setText(s);
                String text = "";
                // The readout name is prefixed with the current metric, e.g. "PE " followed by the
                // y value reported by the chart.
                switch (chartType) {
                    case "pe":
                        text = "PE ";
                        break;
                    case "pb":
                        text = "PB ";
                        break;
                    case "roe":
                        text = "ROE ";
                        break;
                }

                tvTouchY.setText(y);
                tvTouchName.setText(text);

            }
        };
        // Recycled here because both attributes were already read above; styleAttrs must not be
        // read after this point.
        styleAttrs.recycle();
    }

    /**
     * Highlights a metric tab, not a period: 1 is the PE tab, 2 PB and 3 ROE. Any other value
     * changes nothing.
     */
    private void highlightPeriodTab(int position) {
        switch (position) {
            case 1:
                tvThreeYear.setSelected(true);
                tvThreeYear.setTypeface(null, Typeface.BOLD);
                tvFiveYear.setSelected(false);
                tvFiveYear.setTypeface(null, Typeface.NORMAL);
                tvTenYear.setSelected(false);
                tvTenYear.setTypeface(null, Typeface.NORMAL);

                break;
            case 2:
                tvThreeYear.setSelected(false);
                tvThreeYear.setTypeface(null, Typeface.NORMAL);
                tvFiveYear.setSelected(true);
                tvFiveYear.setTypeface(null, Typeface.BOLD);
                tvTenYear.setSelected(false);
                tvTenYear.setTypeface(null, Typeface.NORMAL);
                break;
            case 3:
                tvThreeYear.setSelected(false);
                tvThreeYear.setTypeface(null, Typeface.NORMAL);
                tvFiveYear.setSelected(false);
                tvFiveYear.setTypeface(null, Typeface.NORMAL);
                tvTenYear.setSelected(true);
                tvTenYear.setTypeface(null, Typeface.BOLD);
                break;
        }
    }

    /**
     * Selects a period button and keeps selectYear in step: 1 gives "3y", 2 "5y" and 3 "all". Any
     * other value leaves both unchanged.
     */
    private void selectPeriod(int period) {

        switch (period) {
            case 1:
                selectYear = "3y";
                btnThreeYear.setSelected(true);
                btnFiveYear.setSelected(false);
                btnTenYear.setSelected(false);
                break;
            case 2:
                selectYear = "5y";
                btnThreeYear.setSelected(false);
                btnFiveYear.setSelected(true);
                btnTenYear.setSelected(false);
                break;
            case 3:
                selectYear = "all";
                btnThreeYear.setSelected(false);
                btnFiveYear.setSelected(false);
                btnTenYear.setSelected(true);
                break;
        }
    }

    /**
     * The parameters shadow the fields of the same name, so the requested metric and period come
     * from the caller, such as a tab's remembered period, rather than from the fields.
     */
    private void loadHistory(String code, String chartType, String selectYear) {
        if (chartType.equals("pe")) {
            loadPeGrowth(code, selectYear);

        } else if (chartType.equals("pb")) {
            loadPbGrowth(code, selectYear);

        } else if (chartType.equals("roe")) {
            loadRoeGrowth(code, selectYear);
        }
    }


    /**
     * Shows the spinner first, then renders from the cache when the period is already stored;
     * renderGrowth hides the spinner on that path. The network request and the tracking event
     * happen only on a cache miss.
     */
    private void loadPeGrowth(final String code, final String selectYear) {
        showLoading();
        if (selectYear.equals("3y") && growthPe3y != null) {
            renderGrowth(growthPe3y);
            return;
        } else if (selectYear.equals("5y") && growthPe5y != null) {
            renderGrowth(growthPe5y);
            return;
        } else if (selectYear.equals("all") && growthPeAll != null) {
            renderGrowth(growthPeAll);
            return;
        }
        // The response is cached under its own period even if the user has since moved on. It is
        // rendered only if the chartType field still reads "pe", so a late PE reply cannot replace
        // a PB or ROE chart.
        DjRequestUtil.send(String.format("/index_eva/pe_history/%s?day=%s", code, selectYear), "get", null, new DjRequestUtil.DjCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                hideLoading();
                if (result != null && result.isJsonObject()) {
                    JsonObject jsonObject = result.getAsJsonObject();
                    if (jsonObject.has("data")) {
                        JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        Growth growth = gson.fromJson(dataObj, Growth.class);
                        if (selectYear.equals("3y")) {
                            growthPe3y = growth;
                        } else if (selectYear.equals("5y")) {
                            growthPe5y = growth;
                        } else if (selectYear.equals("all")) {
                            growthPeAll = growth;
                        }
                        if (chartType.equals("pe"))
                            renderGrowth(growth);
                    }

                } else {
                    hideLoading();
                }
            }

            @Override
            public void onFailure() {
                hideLoading();
                ToastUtil.show(R.string.net_error);
            }
        }, this);
        // Sent once per history request actually made, never on a cache hit.
        TrackEvent event = new TrackEvent(1600, 100);
        event.addParam("symbol", code);
        event.addParam("type", "fund");
        EventTracker.track(event);
    }

    /**
     * Same flow as loadPeGrowth, but against /index_eva/roe_history and the growthRoe cache
     * fields; it renders only while chartType is "roe".
     */
    private void loadRoeGrowth(final String code, final String selectYear) {
        showLoading();
        if (selectYear.equals("3y") && growthRoe3y != null) {
            renderGrowth(growthRoe3y);
            return;
        } else if (selectYear.equals("5y") && growthRoe5y != null) {
            renderGrowth(growthRoe5y);
            return;
        } else if (selectYear.equals("all") && growthRoeAll != null) {
            renderGrowth(growthRoeAll);
            return;
        }
        DjRequestUtil.send(String.format("/index_eva/roe_history/%s?day=%s", code, selectYear), "get", null, new DjRequestUtil.DjCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                hideLoading();
                if (result != null && result.isJsonObject()) {
                    JsonObject jsonObject = result.getAsJsonObject();
                    if (jsonObject.has("data")) {
                        JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        Growth growth = gson.fromJson(dataObj, Growth.class);
                        if (selectYear.equals("3y")) {
                            growthRoe3y = growth;
                        } else if (selectYear.equals("5y")) {
                            growthRoe5y = growth;
                        } else if (selectYear.equals("all")) {
                            growthRoeAll = growth;
                        }
                        if (chartType.equals("roe"))
                            renderGrowth(growth);
                    }

                } else {
                    hideLoading();
                }
            }

            @Override
            public void onFailure() {
                hideLoading();
                ToastUtil.show(R.string.net_error);
            }
        }, this);
        TrackEvent event = new TrackEvent(1600, 100);
        event.addParam("symbol", code);
        event.addParam("type", "fund");
        EventTracker.track(event);
    }

    /**
     * Same flow as loadPeGrowth, but against /index_eva/pb_history and the growthPb cache fields;
     * it renders only while chartType is "pb".
     */
    private void loadPbGrowth(final String code, final String selectYear) {
        showLoading();
        if (selectYear.equals("3y") && growthPb3y != null) {
            renderGrowth(growthPb3y);
            return;
        } else if (selectYear.equals("5y") && growthPb5y != null) {
            renderGrowth(growthPb5y);
            return;
        } else if (selectYear.equals("all") && growthPbAll != null) {
            renderGrowth(growthPbAll);
            return;
        }
        DjRequestUtil.send(String.format("/index_eva/pb_history/%s?day=%s", code, selectYear), "get", null, new DjRequestUtil.DjCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                hideLoading();
                if (result != null && result.isJsonObject()) {
                    JsonObject jsonObject = result.getAsJsonObject();
                    if (jsonObject.has("data")) {
                        JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        Growth growth = gson.fromJson(dataObj, Growth.class);
                        if (selectYear.equals("3y")) {
                            growthPb3y = growth;
                        } else if (selectYear.equals("5y")) {
                            growthPb5y = growth;
                        } else if (selectYear.equals("all")) {
                            growthPbAll = growth;
                        }
                        if (chartType.equals("pb"))
                            renderGrowth(growth);
                    }

                } else {
                    hideLoading();
                }
            }

            @Override
            public void onFailure() {
                hideLoading();
                ToastUtil.show(R.string.net_error);
            }
        }, this);
        TrackEvent event = new TrackEvent(1600, 100);
        event.addParam("symbol", code);
        event.addParam("type", "fund");
        EventTracker.track(event);
    }

    /**
     * Turns one Growth into the chart's single series and its reference lines. It reads the field
     * chartType to choose between the PE, PB and ROE point lists, so that field must already name
     * the metric whose data is passed in.
     */
    private void renderGrowth(final Growth growth) {
        // A null Growth clears the chart and the spinner and leaves the reference labels as they
        // were.
        if (growth == null) {
            chartAdapter.setValues(null);
            chartView.refresh();
            hideLoading();
            return;
        }
        List<Growth.HorizontalLinesBean> horizontalLinesBeans = growth.horizontalLinesBeans;
        // Missing reference lines clear the adapter values and hide the labels, but drawing still
        // goes on below: setValues is called again with the series built there.
        if (horizontalLinesBeans == null || horizontalLinesBeans.size() == 0) {
            chartAdapter.setValues(null);
            labelContainer.setVisibility(View.INVISIBLE);
        } else {
            labelContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < horizontalLinesBeans.size(); i++) {
                Growth.HorizontalLinesBean horizontalLinesBean = horizontalLinesBeans.get(i);
                // The first three lines fill the low, mid and danger labels in that order, and any
                // further lines are ignored. Each label shows the name, a colon and the value with
                // two decimals, in the color parsed from lineColor, e.g. "#FF0000".
                switch (i) {
                    case 0:
                        tvLowLine.setText(horizontalLinesBean.lineName + ":" + NumberFormatter.formatFixed(horizontalLinesBean.lineValue.doubleValue(), 2));
                        tvLowLine.setTextColor(Color.parseColor(horizontalLinesBean.lineColor));
                        break;
                    case 1:
                        tvMidLine.setText(horizontalLinesBean.lineName + ":" + NumberFormatter.formatFixed(horizontalLinesBean.lineValue.doubleValue(), 2));
                        tvMidLine.setTextColor(Color.parseColor(horizontalLinesBean.lineColor));
                        break;
                    case 2:
                        tvDanger.setText(horizontalLinesBean.lineName + ":" + NumberFormatter.formatFixed(horizontalLinesBean.lineValue.doubleValue(), 2));
                        tvDanger.setTextColor(Color.parseColor(horizontalLinesBean.lineColor));
                        break;
                }
            }
        }
        // The point count is taken from the list for the current metric, and that list must be
        // non-null for the metric shown.
        int size = 0;
        switch (chartType) {
            case "pe":
                size = growth.indexEvaPeGrowthsBeans.size();
                break;
            case "pb":
                size = growth.indexEvaPbGrowthsBeans.size();
                break;
            case "roe":
                size = growth.indexEvaRoeGrowthsBeans.size();
                break;
        }
        // Only one series is built, so just the i == 0 branches run: chart_line_color with a
        // stroke width of 2.
        ChartSeries[] values = new ChartSeries[1];
        int seriesCount = values.length;
        for (int i = 0; i < seriesCount; i++) {
            values[i] = new ChartSeries();
            if (i == 0) {
                values[i].color = getResources().getColor(R.color.chart_line_color);
            } else {
                values[i].color = getResources().getColor(R.color.chart_average_color);
            }
            if (i == 0) {
                values[i].strokeWidth = 2;
            } else {
                values[i].strokeWidth = 2;
            }
            values[i].secondaryValues = new ArrayList<>(size);
            values[i].name = "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Each point adds the same value to values and secondaryValues and its date to labels, keeping
        // the three lists index-aligned. ts is in milliseconds and is shown as yyyy-MM-dd.
        for (int j = 0; j < size; j++) {
            String date = "";
            double val = 0;
            switch (chartType) {
                case "pe":
                    Growth.IndexEvaPeGrowthsBean peBean = growth.indexEvaPeGrowthsBeans.get(j);
                    date = simpleDateFormat.format(new Date(peBean.ts));
                    val = peBean.pe;
                    break;
                case "pb":
                    Growth.IndexEvaPbGrowthsBean pbBean = growth.indexEvaPbGrowthsBeans.get(j);
                    date = simpleDateFormat.format(new Date(pbBean.ts));
                    val = pbBean.pb;
                    break;
                case "roe":
                    Growth.IndexEvaRoeGrowthsBean roeBean = growth.indexEvaRoeGrowthsBeans.get(j);
                    date = simpleDateFormat.format(new Date(roeBean.ts));
                    val = roeBean.roe;
                    break;
            }
            values[0].values.add(val);
            values[0].labels.add(date);
            values[0].secondaryValues.add(val);
        }
        List<ChartSeries> chartSeriesList = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            chartSeriesList.add(values[i]);
        }
        // The reference lines are passed to the adapter as well, so that the chart can draw them
        // alongside the series.
        chartAdapter.setHorizontalLines(growth.horizontalLinesBeans);
        chartAdapter.setValues(chartSeriesList);
        // The first and last dates become the axis end labels. An empty point list makes get(0)
        // throw, and that case falls back to blank labels.
        try {
            chartAdapter.setLabels(values[0].labels.get(0), values[0].labels.get(values[0].labels.size() - 1));
        } catch (Exception e) {
            e.printStackTrace();
            chartAdapter.setLabels("", "");
        }
        chartView.refresh();
        hideLoading();

    }

    /**
     * The touch and drag callbacks other than onDragStart and onPressEnd are intentionally left
     * empty.
     */
    @Override
    public void onTouchDown(float x, float y) {

    }

    @Override
    public void onTouchMove(float x, float y) {

    }

    @Override
    public void onTouchUp(float x, float y) {

    }

    @Override
    public void onDrag(float x, float y) {

    }

    /**
     * A chart drag stops the scroll view from taking the gesture. onPressEnd hands it
     * back.
     */
    @Override
    public void onDragStart(float x, float y) {
        svContainer.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onDragEnd(float x, float y) {

    }

    @Override
    public void onPressEnd() {
        svContainer.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Portrait is requested again on each resume, including when returning from the full-screen
     * chart or fund activities.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Slides the description panel open or closed. Both the header strip and the cover view call
     * it, and a tap while a slide is still running is ignored.
     */
    private void toggleDescPanel() {
        if (llBottomDesc.getAnimation() != null || llBottomDesc.getLayoutAnimation() != null) {
            return;
        }
        Animation descAnimation = null;
        // Opening shows the cover and the shadow and gives the panel focus before the slide;
        // closing hides them straight away.
        if (!descExpanded) {
            vCover.setVisibility(View.VISIBLE);
            tipsShadowView.setVisibility(View.VISIBLE);
            llBottomDesc.requestFocus();
            // The offset is the strip height minus the panel height, usually negative, so the
            // panel moves up. With a 40px strip and a 300px panel, dy = -260 on open and +260 on
            // close.
            descAnimation = new TranslateAnimation(0, 0, 0, llTipExpandContainer.getHeight() - llBottomDesc.getHeight());

        } else {
            vCover.setVisibility(View.GONE);
            tipsShadowView.setVisibility(View.GONE);
            descAnimation = new TranslateAnimation(0, 0, 0, -llTipExpandContainer.getHeight() + llBottomDesc.getHeight());
        }
        // fillAfter keeps the panel at the translated position until onAnimationEnd replaces the
        // visual offset with a real margin.
        descAnimation.setDuration(300);
        descAnimation.setFillAfter(true);
        descAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The three valuation rows are hidden and the arrow points down while the panel
                // moves, in either direction.
                llEvaHigh.setVisibility(View.INVISIBLE);
                llEvaLow.setVisibility(View.INVISIBLE);
                llEvaMid.setVisibility(View.INVISIBLE);
                ivExpand.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_arrow_down, EvaRankItemDetailActivity.this));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation is what lets the next toggle pass the running-animation
                // check at the top. It also drops the fillAfter offset, so the margin set next has
                // to match it.
                llBottomDesc.clearAnimation();
                ViewGroup.MarginLayoutParams rlp = (FrameLayout.LayoutParams) llBottomDesc.getLayoutParams();
                // descExpanded still holds the pre-toggle state here. After opening, the margin is
                // 0 so the panel rests fully shown; after closing, it is strip height minus panel
                // height (e.g. -260), which leaves only the strip visible, and the rows and the up
                // arrow return.
                if (!descExpanded) {
                    rlp.bottomMargin = 0;
                } else {
                    rlp.bottomMargin = llTipExpandContainer.getHeight() - llBottomDesc.getHeight();
                    llEvaHigh.setVisibility(View.VISIBLE);
                    llEvaLow.setVisibility(View.VISIBLE);
                    llEvaMid.setVisibility(View.VISIBLE);
                    ivExpand.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_arrow_up, EvaRankItemDetailActivity.this));
                }
                llBottomDesc.requestLayout();
                // Flipped last, so both branches above read the state from before this toggle.
                descExpanded = !descExpanded;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        llBottomDesc.startAnimation(descAnimation);

    }

    /**
     * One spinner is shared by all three history loaders, so any load that finishes hides it, even
     * while another is still pending.
     */
    private void showLoading() {
        loadMoreProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadMoreProgress.setVisibility(View.GONE);
    }


}
