/*
 * Builds a stock's F10 tab and picks its layout by stock type. For HS stocks it reads an asset
 * config on the IO worker. It then binds each F10UnitView to a config key and URL on the main
 * thread and fetches one F10 JSON payload. That payload fills every unit and feeds an
 * industry-comparison bar chart whose metric follows the switch-button tab. Chart rows are parsed
 * on the IO worker and drawn on the main thread, and both steps share hydbData. For other types it
 * shows one static container and wires each child to open a URL built from the symbol.
 */
package com.sollenex.android.stock.stockdetail.subpage.f10;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.AssetUtil;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fragment.F10PageFragment;
import com.sollenex.android.stock.fragment.F10TableFragment;
import com.sollenex.android.stock.fragment.IndustryComparisonFragment;
import com.sollenex.android.stock.fragment.subpage.GuBenGuDongFragment;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.BaseSDItemPage;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.android.stock.view.F10UnitView;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.functions.Action0;

public class SDPageF10OldFragment extends BaseSDItemPage implements F10UnitView.TitleClickListener,
        SNBTabSwitchButtonGroup.OnSwitchButtonClickListener {

    /**
     * One chart row. rank is the map key padded to two digits. ratio is the absolute value divided
     * by the largest absolute value among ranked rows. valueText is the formatted number with a 元
     * suffix. isAverage marks the industry-average row inserted at the top.
     */
    private static class HydbRow {
        String name;
        double value;
        float ratio;
        String rank;
        String valueText;
        boolean isAverage;
    }

    /**
     * Set from the quote in onHandleParams. getLayout, initView and onRefresh read it to choose
     * between the HS path and the HK/US/OC path. It stays 0 when there is no quote.
     */
    private int stockType;

    private F10UnitView zyzbTitleWrapper;

    private F10UnitView fhpsTitleWrapper;

    private F10UnitView gszlTitleWrapper;
    private F10UnitView gbgdTitleWrapper;

    private F10UnitView hydbTitleWrapper;
    /**
     * The industry_list object from the latest successful response. It is null until then, and
     * while it is null setHydbChart does nothing.
     */
    private JsonObject hydbData;
    private ViewGroup hydbChartWrapper;

    private SNBTabSwitchButtonGroup switchButton;

    private NestedScrollView scrollView;
    private View tabWrapper;

    private View loadingView;

    /**
     * Starts true and is only recomputed when a quote is present. When true, the stock takes the
     * HK container and its URL set.
     */
    private boolean isDJ = true;

    /**
     * Puts the quote under "quote" and the tab title's value under "title" in the fragment
     * arguments.
     */
    public static SDPageF10OldFragment getInstance(StockQuote mStockQuote, TabPageController.TabTitle tabTitle) {
        SDPageF10OldFragment snbSDPageChartFragment = new SDPageF10OldFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", mStockQuote);
        bundle.putString("title", tabTitle.value);
        snbSDPageChartFragment.setArguments(bundle);
        return snbSDPageChartFragment;
    }

    @Override
    public void onHandleParams() {
        super.onHandleParams();
        if (stockQuote != null) {
            stockType = stockQuote.type;
            // A null exchange counts as not DJ.
            isDJ = stockQuote.exchange != null && stockQuote.exchange.startsWith("DJ");
        }
    }

    @Override
    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

    }

    /**
     * HS stocks reload the config and data. Other types only rebind their click targets, because
     * their content is static.
     */
    @Override
    public void onRefresh() {
        if (PriceFormatter.isHsStock(stockType)) {
            loadF10Config();
        } else {
            bindF10Event(stockType);
        }
    }

    @Override
    public int getLayout() {
        if (PriceFormatter.isHsStock(stockType)) {
            return R.layout.stock_detail_f10_hs_tab_view;
        } else {
            return R.layout.stock_detail_f10_hkus_tab_view;
        }
    }

    @Override
    public void initView() {
        scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        if (PriceFormatter.isHsStock(stockType)) {
            tabWrapper = findViewById(R.id.f10_hs_tab_wrapper);
            loadingView = findViewById(R.id.stock_detail_tab_f10_loading_view);
            // The loading view stays visible until the request returns. The tab wrapper is shown
            // only on success.
            loadingView.setVisibility(View.VISIBLE);
            ensureHsTabContent();
        } else {
            ensureHkUsTabContent();
        }
    }

    private void ensureHsTabContent() {
        zyzbTitleWrapper = (F10UnitView) findViewById(R.id.zyzb_wrapper);
        gszlTitleWrapper = (F10UnitView) findViewById(R.id.gszl_wrapper);
        gbgdTitleWrapper = (F10UnitView) findViewById(R.id.gbgd_wrapper);
        hydbTitleWrapper = (F10UnitView) findViewById(R.id.hydb_wrapper);
        fhpsTitleWrapper = (F10UnitView) findViewById(R.id.fhps_wrapper);
        hydbChartWrapper = (ViewGroup) findViewById(R.id.hydb_chart_wrapper);
        switchButton = (SNBTabSwitchButtonGroup) findViewById(R.id.hydb_switch_button);

        // Opens a single F10 page with section index 3, titled with the stock name plus a fixed
        // suffix.
        findViewById(R.id.jysj_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                F10PageFragment.startWithSinglePage(getContext(), stockQuote.symbol, 3, stockQuote.name + "-交易数据");
            }
        });

        switchButton.setOnSwitchButtonClickListener(this);
        gszlTitleWrapper.setOnF10UnitTitleClickListener(this);
        gbgdTitleWrapper.setOnF10UnitTitleClickListener(this);
        hydbTitleWrapper.setOnF10UnitTitleClickListener(this);
        fhpsTitleWrapper.setOnF10UnitTitleClickListener(this);
        // The industry unit shows only its title; its rows are drawn into hydbChartWrapper by
        // addHydbListView.
        hydbTitleWrapper.hideTable();
        // 加载配置文件
        ThreadUtils.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                loadF10Config();
            }
        });
    }

    /**
     * 加载 F10 配置文件
     */
    private void loadF10Config() {
        // The asset is read on the calling thread; only the view binding moves to the main thread.
        final String config = AssetUtil.readAsset("f10_home_config.json");
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                // An empty config leaves the loading view showing, and no request is made.
                if (!TextUtils.isEmpty(config)) {
                    try {
                        JSONObject configObj = new JSONObject(config);
                        // getString throws if any of the five keys is absent. The catch then skips
                        // the remaining bindings and requestData.
                        String zyzbUrl = configObj.getString("main_indicators");
                        zyzbTitleWrapper.bindUnit("main_indicators", zyzbUrl);
                        String gszlUrl = configObj.getString("company_info");
                        gszlTitleWrapper.bindUnit("company_info", gszlUrl);
                        String gbgdUrl = configObj.getString("share_info");
                        gbgdTitleWrapper.bindUnit("share_info", gbgdUrl);
                        String hydbUrl = configObj.getString("industry_list");
                        hydbTitleWrapper.bindUnit("industry_list", hydbUrl);
                        String fhpsUrl = configObj.getString("bonus_list");
                        fhpsTitleWrapper.bindUnit("bonus_list", fhpsUrl);

                        // Runs only after every unit is bound, because onSuccess pushes data into
                        // all of them.
                        requestData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void requestData() {
        ApiSession
                .getOrCreateInstance()
                .getHttpClient()
                .getF10Data(stockQuote.symbol, new HttpCallback<JsonObject>() {
                    @Override
                    public void onFailure(SNBFClientException exception) {
                        ToastUtil.showError(exception);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                        loadingView.setVisibility(View.GONE);
                        // Each unit receives the whole payload.
                        zyzbTitleWrapper.setData(data);
                        gszlTitleWrapper.setData(data);
                        gbgdTitleWrapper.setData(data);
                        hydbTitleWrapper.setData(data);
                        // The bonus rows are rewritten before the bonus unit receives them.
                        fhpsTitleWrapper.setData(formatFhpsData(data));
                        tabWrapper.setVisibility(View.VISIBLE);
                        // Cached for tab switches and the industry title click. The chart is then
                        // built for whichever tab is already selected.
                        hydbData = data.getAsJsonObject("industry_list");
                        setHydbChart(switchButton.getCurrnetItem());
                    }
                });
    }

    /**
     * Changes the bonus_list items in place and returns the same object. A bonusyear of X becomes
     * "X年报", and exrightdate is passed through DateUtil.formatDate. A missing or JSON-null
     * bonus_list leaves data unchanged.
     */
    private JsonObject formatFhpsData(JsonObject data) {
        if (data.has("bonus_list") && !data.get("bonus_list").isJsonNull()) {
            JsonArray bonusList = data.getAsJsonArray("bonus_list");
            for (int i = 0; i < bonusList.size(); i++) {
                JsonObject item = bonusList.get(i).getAsJsonObject();
                String bonusYear = item.get("bonusyear").getAsString();
                item.add("bonusyear", new JsonPrimitive(bonusYear + "年报"));
                String exRightDate = item.get("exrightdate").getAsString();
                item.add("exrightdate", new JsonPrimitive(DateUtil.formatDate(exRightDate)));
            }
        }
        return data;
    }

    /**
     * 设置图表
     */
    private void setHydbChart(final int position) {
        // There is nothing to draw before the first successful response.
        if (hydbData == null) {
            return;
        }
        ThreadUtils.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                // Parsing runs off the main thread; views are touched only in the nested
                // main-thread action.
                final List<HydbRow> data = getHydbListByPosition(position);
                ThreadUtils.mainThreadWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        // An empty list hides the whole industry section, switch buttons included.
                        // addHydbListView still runs and removes any rows left from the previous
                        // tab.
                        if (data.size() == 0) {
                            hydbTitleWrapper.setVisibility(View.GONE);
                            hydbChartWrapper.setVisibility(View.GONE);
                            switchButton.setVisibility(View.GONE);
                        }

                        addHydbListView(data);
                    }
                });
            }
        });
    }

    /**
     * 根据标签选择 获取行业对比数据
     *
     * @param position 标签选择
     * @return 行业对比列表
     */
    private List<HydbRow> getHydbListByPosition(final int position) {
        // A position outside 0–2, or any parse exception, yields this empty list, which
        // setHydbChart treats as no data.
        List<HydbRow> data = new ArrayList<>();
        switch (position) {
            // 基本每股收益
            case 0:
                try {
                    data = parseHydbData("basiceps_list", "basiceps");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 净利润
            case 1:
                try {
                    data = parseHydbData("netprofit_list", "netprofit");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 主营业务收入
            case 2:
                try {
                    data = parseHydbData("mainbusiincome_list", "mainbusiincome");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return data;
    }

    /**
     * 解析行业对比数据
     */
    private List<HydbRow> parseHydbData(String listName, String key) {
        List<HydbRow> data = new ArrayList<>();

        // Expects hydbData to hold an "avg" object keyed by metric and a list object keyed by rank
        // string. A missing list or a non-numeric rank throws, and getHydbListByPosition catches
        // it.
        JsonObject avgObj = hydbData.getAsJsonObject("avg");
        JsonObject rankObj = hydbData.get(listName).getAsJsonObject();
        float max = 0;
        for (Map.Entry<String, JsonElement> rrow : rankObj.entrySet()) {
            String rank = rrow.getKey();
            JsonObject rvalue = rrow.getValue().getAsJsonObject();
            HydbRow row = new HydbRow();
            // For example, rank key "3" becomes "03".
            row.rank = String.format("%02d", Integer.parseInt(rank));
            row.name = JsonParser2.getStringOrNull(rvalue, "name");
            row.value = JsonParser2.getDoubleOrZero(rvalue, key);
            // max tracks the largest absolute value among ranked rows only; the average row does
            // not count toward it.
            if (Math.abs(row.value) > max) {
                max = (float) Math.abs(row.value);
            }
            data.add(row);
        }

        // For example, ranked values 2.0 and -4.0 give max 4 and ratios 0.5 and 1.0. An average of
        // 1.0 is then inserted at index 0 with ratio 0.25.
        float avg = avgObj.get(key).getAsFloat();
        HydbRow avgRow = new HydbRow();
        avgRow.isAverage = true;
        avgRow.value = avg;
        avgRow.name = "行业平均";
        data.add(0, avgRow);

        computeProgressAndPrice(data, max);
        return data;
    }

    /**
     * Draws one item per row in list order, so the average row comes first.
     */
    private void addHydbListView(List<HydbRow> data) {
        // Child views are reused by index and the wrapper is never cleared. Children beyond
        // data.size() are removed after the loop.
        boolean createNew = (hydbChartWrapper.getChildCount() == 0);
        for (int i = 0; i < data.size(); i++) {
            HydbRow row = data.get(i);
            View hydbItemView;
            if (createNew || hydbChartWrapper.getChildAt(i) == null) {
                hydbItemView = LayoutInflater
                        .from(getContext())
                        .inflate(R.layout.stock_list_item_industry_comparison, null, false);
                hydbChartWrapper.addView(hydbItemView);
            } else {
                hydbItemView = hydbChartWrapper.getChildAt(i);
            }

            TextView rank = (TextView) hydbItemView.findViewById(R.id.rank);
            TextView nameTv = (TextView) hydbItemView.findViewById(R.id.stock_name);
            View ratioView = hydbItemView.findViewById(R.id.ratio_view);
            TextView valueView = (TextView) hydbItemView.findViewById(R.id.value);

            nameTv.setText(row.name);
            valueView.setText(row.valueText);

            ViewGroup.LayoutParams layoutParams = ratioView.getLayoutParams();
            // Bar width is the dimension resource scaled by ratio, so a row with ratio 1 gets the
            // full width.
            layoutParams.width = (int) (DensityUtil.getDimension(getApplication(),
                    R.dimen.industry_comparison_ratio_view_width) * row.ratio);
            ratioView.setLayoutParams(layoutParams);
            // The row whose name equals the stock's own name is red. Other rows with non-positive
            // values are gray, and the rest are blue. The average row is then recoloured yellow
            // below.
            if (TextUtils.equals(stockQuote.name, row.name)) {
                ratioView.setBackgroundColor(ViewUtil.getColor(getApplication(), R.color.primary_red));
            } else if (row.value <= 0) {
                ratioView.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_primary_gray,
                        getApplication().getTheme()));
            } else {
                ratioView.setBackgroundColor(ViewUtil.getColor(getApplication(), R.color.primary_blue));
            }
            if (row.isAverage) {
                // INVISIBLE, unlike GONE, keeps the rank view's layout space.
                rank.setVisibility(View.INVISIBLE);
                ratioView.setBackgroundColor(ViewUtil.getColor(getApplication(), R.color.primary_yellow));
            } else {
                rank.setText(String.valueOf(row.rank));
            }
        }
        if (hydbChartWrapper.getChildCount() > data.size()) {
            hydbChartWrapper.removeViews(data.size(), hydbChartWrapper.getChildCount() - data.size());
        }
    }

    /**
     * Sets valueText and ratio for every row, the average included. maxRatio is the max computed
     * in parseHydbData.
     */
    private void computeProgressAndPrice(List<HydbRow> data, float maxRatio) {
        for (HydbRow row : data) {
            row.valueText = NumberFormatter.formatNumber(row.value) + "元";
            row.ratio = (float) Math.abs(row.value / maxRatio);
        }
    }

    private void ensureHkUsTabContent() {
        // HK or DJ takes precedence over US, then OC. A type that matches none of them shows no
        // container.
        if (PriceFormatter.isHkStock(stockType) || isDJ) {
            findViewById(R.id.hk_f10).setVisibility(View.VISIBLE);
        } else if (PriceFormatter.isUsStock(stockType)) {
            findViewById(R.id.us_f10).setVisibility(View.VISIBLE);
        } else if (PriceFormatter.isOcStock(stockType)) {
            findViewById(R.id.oc_f10).setVisibility(View.VISIBLE);
        }
        bindF10Event(stockType);
    }

    /**
     * 绑定 F10 点击事件
     */
    private void bindF10Event(int stockType) {
        // Besides the named markets, type 80 also qualifies. It uses the US container and URLs
        // unless it also matches HK, DJ or OC.
        if (PriceFormatter.isUsStock(stockType) || PriceFormatter.isHkStock(stockType)
                || PriceFormatter.isOcStock(stockType) || isDJ || stockType == 80) {
            ViewGroup container = (ViewGroup) findViewById(R.id.us_f10);
            if (PriceFormatter.isHkStock(stockType) || isDJ) {
                container = (ViewGroup) findViewById(R.id.hk_f10);
            }
            final String symbol = stockQuote.symbol;
            // Each URL is built from the symbol, and the i-th child of the container opens the
            // i-th URL.
            String[] urls = new String[]{
                    String.format("%s/S/%s/info", "https://portal.example", symbol),
                    String.format("%s/S/%s/dividends", "https://portal.example", symbol),
                    String.format("%s/S/%s/income", "https://portal.example", symbol),
                    String.format("%s/S/%s/balance", "https://portal.example", symbol),
                    String.format("%s/S/%s/cash", "https://portal.example", symbol),
                    String.format("%s/S/%s/keyratios", "https://portal.example", symbol)
            };

            // OC replaces both the container and the URL list (five URLs), overriding the HK/DJ
            // choice made above.
            if (PriceFormatter.isOcStock(stockType)) {
                container = (ViewGroup) findViewById(R.id.oc_f10);
                urls = new String[]{
                        String.format("%s/S/%s/gsjj", "https://portal.example", symbol),
                        String.format("%s/S/%s/zycwzb", "https://portal.example", symbol),
                        String.format("%s/S/%s/gslrb", "https://portal.example", symbol),
                        String.format("%s/S/%s/zcfzb", "https://portal.example", symbol),
                        String.format("%s/S/%s/xjllb", "https://portal.example", symbol)
                };
            }
            for (int i = 0; i < container.getChildCount(); i++) {
                View v = container.getChildAt(i);
                final String _url;
                // Children beyond the URL count get an empty string passed to UrlOpener.
                if (i < urls.length) {
                    _url = urls[i];
                } else {
                    _url = "";
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlOpener.open(_url, getContext());
                    }
                });
            }
        }
    }

    @Override
    public void onSwitchButtonClick(final String text, final int position) {
        setHydbChart(position);
        TrackEvent event = new TrackEvent(1600, 40);
        event.addProperty("tab_name", text);
        EventTracker.track(event);
    }

    @Override
    public void onF10UnitTitleClick(final String title) {
        String finalTitle = stockQuote.name + "-" + title;
        if (TextUtils.equals(title, "公司资料")) {
            F10TableFragment.startWithSinglePage(getApplication(), stockQuote.symbol, 0, finalTitle);
        } else if (TextUtils.equals(title, "股本股东")) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_stock", stockQuote);
            getApplication().startActivity(SingleFragmentActivity.createIntent(getApplication(),
                    GuBenGuDongFragment.class, bundle));
        } else if (TextUtils.equals(title, "行业对比")) {
            Bundle opt = new Bundle();
            // The industry code is passed only when hydbData carries level3code.
            if (!JsonParser2.isMissing(hydbData, "level3code")) {
                opt.putString("extra_industry_code",
                        JsonParser2.getStringOrNull(hydbData, "level3code"));
            }
            opt.putParcelable("extra_stock", stockQuote);
            getApplication().startActivity(SingleFragmentActivity.createIntent(getApplication(),
                    IndustryComparisonFragment.class, opt));
        } else if (TextUtils.equals(title, "分红送配")) {
            F10TableFragment.startWithSinglePage(getApplication(), stockQuote.symbol, 1, finalTitle);
        }
        TrackEvent event = new TrackEvent(1600, 39);
        event.addProperty("bar_name", title);
        EventTracker.track(event);
    }
}
