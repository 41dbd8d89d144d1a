/*
 * Shows index data full-screen in landscape as swipeable pages under a tab strip, where the
 * integer extra key_landscape_type (1000 to 1003) picks both the page views and the requests that
 * fill them. onCreate reads the extras, initViews builds the pages array through createDetailPages
 * and attaches it to the pager, and only then does loadData send requests whose callbacks push
 * parsed responses into pages by position. The pages array is the state shared by the adapter, the
 * loaders and the page listener. Page callbacks come back to this activity, which records tracking
 * events and opens chart screens.
 */
package com.sollenex.android.index;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.h5.DjRequestUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.fund.FundDetail;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.index.model.ExtraGainRsp;
import com.sollenex.android.index.model.GainListRsp;
import com.sollenex.android.index.model.IndexEnhanceDetailRsp;
import com.sollenex.android.index.model.IndexEvaRankRsp;
import com.sollenex.android.index.model.SmartIndexItemRsp;
import com.sollenex.android.index.protocols.DetailPage;
import com.sollenex.android.index.views.EvaRankDetailView;
import com.sollenex.android.index.views.EvaRankGainListDetailView;
import com.sollenex.android.index.views.IndexEnhanceLandscapeDetailView;
import com.sollenex.android.index.views.SmartIndexDetailView;
import com.sollenex.android.stock.StockBigChartActivity;
import com.sollenex.android.stock.fund.FundBigChartActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class LandscapeIndexDetailActivity extends BaseActivity implements EvaRankDetailView.ItemClickListener,
        EvaRankGainListDetailView.RowClickListener,
        IndexEnhanceLandscapeDetailView.EnhanceDetailListener,
        IndexEnhanceLandscapeDetailView.PageSelectListener,
        SmartIndexDetailView.ItemCallback {
    /**
     * Extra keys read in onCreate. The code and index-code arrays are read by page position, so
     * for types 1001 and 1002 they need at least as many entries as there are pages.
     */
    public static String landscapeTypeKey = "key_landscape_type";
    public static String codeArrayKey = "key_code_array";
    public static String indexCodeKey = "key_index_code";
    public static String relateFundKey = "key_relate_fund";
    public static String currentTabKey = "key_curr_tab";
    public static String titleNamesKey = "key_title_names";
    TabPageIndicator tabIndicator;
    ViewPager pager;
    /**
     * One view per tab, created once by createDetailPages; the adapter hands these same instances
     * to the pager and the loaders write results into them by position.
     */
    DetailPage[] pages;
    LandscapePagerAdapter pagerAdapter;
    ImageView btnPortrait;
    int landscapeType;
    String[] codeArray;
    String[] indexCodes;
    int currentTab;
    private String relateFund;
    /**
     * Passed to each enhance page when it is selected; it starts at 1 and nothing in this class
     * changes it.
     */
    private int secondTab = 1;

    /**
     * Default tab titles. For types 1001 and 1002 the title array also sets the page count, and
     * onCreate may replace it with the key_title_names extra.
     */
    String[] evaTabTitles = {"估值", "收益"};
    String[] indexNames = {"沪深300", "中证500", "中证1000", "MSCI", "中证红利", "创业板", "深证100", "中证100", "上证50"};
    String[] strategyNames = {"红利策略", "基本面策略", "低波动策略", "价值策略"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and orientation are requested before super.onCreate and setContentView,
        // because Android only accepts a no-title feature request before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        disableSwipeBack();
        setContentView(R.layout.tab_landscape_activity);
        // -1 when the extra is missing, which leaves loadData with nothing to send.
        landscapeType = getIntent().getIntExtra(landscapeTypeKey, -1);
        relateFund = getIntent().getStringExtra(relateFundKey);
        // Null when the extra is missing. The type 1001 and 1002 loaders then return without
        // sending requests, but their pages are still created and stay empty.
        codeArray = getIntent().getStringArrayExtra(codeArrayKey);
        indexCodes = getIntent().getStringArrayExtra(indexCodeKey);
        currentTab = getIntent().getIntExtra(currentTabKey, 0);
        String[] titleNames = getIntent().getStringArrayExtra(titleNamesKey);
        // A supplied title array replaces the defaults, and since createDetailPages sizes pages
        // from those names, it also decides how many pages and requests there are; for example,
        // three titles with type 1002 give three enhance pages and six requests.
        if (titleNames != null) {
            //初始化 indexNames
            if (landscapeType == 1002) {
                indexNames = titleNames;
            } else if (landscapeType == 1001) { //聪明指数
                strategyNames = titleNames;
            }
        }
        // initViews must run first: every loader loops over pages, which stays null until
        // createDetailPages fills it.
        initViews();
        loadData();
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }


    private void loadData() {
        // -1 and any other type outside 1000 to 1003 send no request.
        if (landscapeType == -1) return;
        switch (landscapeType) {
            case 1000:
                loadEvaRankData();
                break;
            case 1001:
                loadSmartIndexData();
                break;
            case 1002:
                loadEnhanceData();
                break;
            case 1003:
                loadIndexRelatedFunds();
                break;
        }
    }

    /**
     * Sends one request per page, all for the same related-fund path, so each page (type 1003 has
     * one) receives a SmartIndexItemRsp parsed from the response's data object. The requesting
     * dialog is shown first and is dismissed in both callbacks.
     */
    private void loadIndexRelatedFunds() {
        showRequestingDialog();
        if (relateFund == null || relateFund.length() == 0) return;
        for (int i = 0; i < pages.length; i++) {
            JsonObject para = new JsonObject();
            // A per-iteration copy of the loop index that the callback can capture, so each
            // response lands in the page it was sent for.
            int pos = i;
            DjRequestUtil.send(String.format("/index_eva/index_related_fund/%s", relateFund), "get",
                    para, new DjRequestUtil.DjCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            dismissLoadingDialog();
                            SmartIndexItemRsp rsp = (SmartIndexItemRsp) parseData(data, SmartIndexItemRsp.class);
                            DetailPage page = pages[pos];
                            if (page != null) {
                                page.setDetailData(rsp);
                            }
                        }

                        @Override
                        public void onFailure() {
                            dismissLoadingDialog();
                            Log.e("DJ_Feature", "faild: net error");
                        }
                    }, this);
        }
    }

    /**
     * Fills each enhance page from two independent requests: the fund gain list keyed by
     * codeArray[i] and the excess gain keyed by indexCodes[i]. Both callbacks share that page's
     * own IndexEnhanceDetailRsp. Each one stores its half and calls setDetailData only once the
     * other half is present, so the page is updated a single time after both responses arrive,
     * whichever comes first.
     */
    private void loadEnhanceData() {
        if (codeArray == null || codeArray.length == 0) return;
        for (int i = 0; i < pages.length; i++) {
            IndexEnhanceDetailRsp detailRsp = new IndexEnhanceDetailRsp();
            JsonObject para = new JsonObject();
            para.addProperty("page", String.valueOf(1));
            // Page 1 with size 999 asks for the whole list in one response; the same parameter
            // object is also sent with the excess-gain request below.
            para.addProperty("size", String.valueOf(999));
            int pos = i;
            DjRequestUtil.send(String.format("/index_eva/fund_gain_list/%s", codeArray[i]), "get",
                    para, new DjRequestUtil.DjCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            SmartIndexItemRsp rsp = (SmartIndexItemRsp) parseData(
                                    data, SmartIndexItemRsp.class);
                            DetailPage page = pages[pos];
                            if (page != null) {
                                detailRsp.setSmartIndexItemRsp(rsp);
                                if (detailRsp.getSmartIndexItemRsp() != null &&
                                        detailRsp.getExtraGainRsp() != null) {
                                    page.setDetailData(detailRsp);
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            Log.e("DJ_Feature", "faild: net error");
                        }
                    }, this);


            DjRequestUtil.send(String.format("/index_eva/enhanced_index_fund/excess_gain/%s",
                    indexCodes[i]), "get",
                    para, new DjRequestUtil.DjCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            ExtraGainRsp rsp = (ExtraGainRsp) parseData(data, ExtraGainRsp.class);
                            DetailPage page = pages[pos];
                            if (page != null) {
                                // A null parse result is stored too, and the null check that
                                // follows then keeps the page from ever being updated for this
                                // position.
                                detailRsp.setExtraGainRsp(rsp);
                                if (detailRsp.getExtraGainRsp() != null && detailRsp.getSmartIndexItemRsp() != null) {
                                    page.setDetailData(detailRsp);
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            Log.e("DJ_Feature", "faild: net error");
                        }
                    }, this);
        }
    }

    /**
     * One gain-list request per page, keyed by codeArray at the page's position; size 9999 asks
     * for the whole list in one response.
     */
    private void loadSmartIndexData() {
        if (codeArray == null || codeArray.length == 0) return;
        //聪明指数
        for (int i = 0; i < pages.length; i++) {
            JsonObject para = new JsonObject();
            para.addProperty("page", String.valueOf(1));
            para.addProperty("size", String.valueOf(9999));
            int pos = i;
            DjRequestUtil.send(String.format("/index_eva/fund_gain_list/%s", codeArray[i]), "get",
                    para, new DjRequestUtil.DjCallback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            SmartIndexItemRsp rsp = (SmartIndexItemRsp) parseData(data, SmartIndexItemRsp.class);
                            DetailPage page = pages[pos];
                            if (page != null) {
                                page.setDetailData(rsp);
                            }
                        }

                        @Override
                        public void onFailure() {
                            Log.e("DJ_Feature", "faild: net error");
                        }
                    }, this);
        }
    }

    /**
     * Shared by the per-page loaders: it unwraps the response's data member and maps it with Gson
     * to the given type. It returns null when the response is missing, is not an object, or has no
     * data member. If data is present but is not an object, getAsJsonObject throws instead.
     */
    private Object parseData(JsonElement data, Type typeEvaRankRsp) {
        if (data != null && data.isJsonObject()) {
            JsonObject rsp = data.getAsJsonObject();
            if (rsp.has("data")) {
                JsonObject dataJson = rsp.get("data").getAsJsonObject();
                return new Gson().fromJson(dataJson, typeEvaRankRsp);
            }
        }
        return null;

    }

    /**
     * Type 1000 has exactly two pages: the ranking response goes to page 0 and the gain list to
     * page 1. If the first request fails, a network error toast is shown and the activity closes.
     * If the second fails, nothing happens and page 1 stays empty.
     */
    private void loadEvaRankData() {
        DjRequestUtil.send("/index_eva/dj", "get", null, new DjRequestUtil.DjCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                if (data.isJsonObject()) {
                    JsonObject rsp = data.getAsJsonObject();
                    if (rsp.has("data")) {
                        JsonObject dataJson = rsp.get("data").getAsJsonObject();
                        IndexEvaRankRsp rankRsp = new Gson().fromJson(dataJson, IndexEvaRankRsp.class);
                        if (pages != null && pages.length > 0) {
                            pages[0].setDetailData(rankRsp);
                        }

                    }
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(LandscapeIndexDetailActivity.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }, this);

        DjRequestUtil.send("/index_eva/index_gain_list", "get", null, new DjRequestUtil.DjCallback() {
            @Override
            public void onSuccess(JsonElement data) {

                if (data.isJsonObject()) {
                    JsonObject rsp = data.getAsJsonObject();
                    if (rsp.has("data")) {
                        JsonObject dataJson = rsp.get("data").getAsJsonObject();
                        GainListRsp rankRsp = new Gson().fromJson(dataJson, GainListRsp.class);
                        if (pages != null && pages.length > 0) {
                            pages[1].setDetailData(rankRsp);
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
     * The adapter is set before the indicator is bound to the pager, and the starting tab is
     * applied after both. The page listener is added after setCurrentItem, so the initial tab
     * records no tracking event.
     */
    private void initViews() {
        createDetailPages();
        pager = (ViewPager) findViewById(R.id.pager_landscape);
        pagerAdapter = new LandscapePagerAdapter();
        pager.setAdapter(pagerAdapter);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_layout_landscape);
        tabIndicator.setViewPager(pager);
        pager.setCurrentItem(currentTab);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each time an enhance page is selected it is handed secondTab again. The cast
                // holds because createDetailPages fills every type-1002 page with
                // IndexEnhanceLandscapeDetailView.
                if (landscapeType == 1002 && pages != null && pages.length > 0) {
                    IndexEnhanceLandscapeDetailView enhanceView = (IndexEnhanceLandscapeDetailView) pages[position];
                    enhanceView.setSecondTab(secondTab);
                }

                // The tab name is read by position from the same title array the adapter shows.
                // For types 1001 and 1002 a failed lookup is logged and the event is still sent,
                // just without the click property. For type 1000, positions other than 0 and 1 add
                // no property.
                if (landscapeType == 1000) {
                    TrackEvent trackEvent = new TrackEvent(2810, 5);
                    if (position == 0) {
                        trackEvent.addProperty("click", "估值");
                    } else if (position == 1) {
                        trackEvent.addProperty("click", "收益");
                    }
                    EventTracker.track(trackEvent);
                } else if (landscapeType == 1001) {//聪明指数
                    TrackEvent trackEvent = new TrackEvent(2810, 13);
                    try {
                        trackEvent.addProperty("click", strategyNames[position]);
                    } catch (Exception e) {
                        Log.e("DJ_Feature", "聪明指数 事件埋点 tab点击: " + e.toString());
                    }

                    EventTracker.track(trackEvent);
                } else if (landscapeType == 1002) {
                    TrackEvent trackEvent = new TrackEvent(2810, 17);
                    try {
                        trackEvent.addProperty("click", indexNames[position]);
                    } catch (Exception e) {
                        Log.e("DJ_Feature", "指数增强 事件埋点 tab点击: " + e.toString());
                    }
                    EventTracker.track(trackEvent);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Type 1003 has a single page and getPageTitle has no title for it, so the tab strip is
        // hidden.
        if (landscapeType == 1003) {
            tabIndicator.setVisibility(View.GONE);
        }

        btnPortrait = (ImageView) findViewById(R.id.iv_btn_portrait);
        btnPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The portrait button only closes this activity; on newer API levels onPause then
                // asks for portrait.
                finish();
            }
        });
    }

    /**
     * Sizes and fills pages by type: 1000 gets a ranking view and a gain-list view, 1001 one smart
     * index view per strategy name, 1002 one enhance view per index name, and 1003 a single smart
     * index view. Only the two type-1000 pages get a host activity. The final loop gives every
     * page orientation code 1001 and this activity as its callback.
     */
    private void createDetailPages() {
        switch (landscapeType) {
            case 1000:
                pages = new DetailPage[2];
                EvaRankDetailView view = new EvaRankDetailView(this);
                view.setNeedColor(false);
                pages[0] = view;
                EvaRankGainListDetailView gainView = new EvaRankGainListDetailView(this);
                gainView.setNeedColor(true);
                pages[1] = gainView;
                pages[0].setHostActivity(this);
                pages[1].setHostActivity(this);
                break;
            case 1001:
                pages = new DetailPage[strategyNames.length];
                for (int i = 0; i < pages.length; i++) {
                    pages[i] = new SmartIndexDetailView(this);
                }
                break;
            case 1002:
                pages = new DetailPage[indexNames.length];
                for (int i = 0; i < pages.length; i++) {
                    pages[i] = new IndexEnhanceLandscapeDetailView(this);
                    ((IndexEnhanceLandscapeDetailView) pages[i]).setPageListener(this);
                }
                break;
            case 1003:
                pages = new DetailPage[1];
                for (int i = 0; i < pages.length; i++) {
                    pages[i] = new SmartIndexDetailView(this);
                }
        }

        for (int i = 0; i < pages.length; i++) {
            pages[i].setViewOriention(1001);
            pages[i].setCallback(this);
        }
    }

    /**
     * Swipe-back setup only disables it, which matches the disableSwipeBack call in onCreate.
     */
    @Override
    protected void initSwipeBack() {
        disableSwipeBack();
    }

    /**
     * Fund rows from the enhance and smart index pages end up in openFundChart, each after
     * recording its own tracking event.
     */
    @Override
    public void onItemClick(String name) {
        EventTracker.track(new TrackEvent(2810, 16));
        openFundChart(name);
    }

    /**
     * A ranking item opens EvaBigChartActivity with the item itself passed along, the pe chart
     * type and the 3y range preselected.
     */
    @Override
    public void onItemClick(IndexEvaRankRsp.ItemsBean item) {
        TrackEvent trackEvent = new TrackEvent(2810, 6);
        trackEvent.addProperty("index", item.name);
        EventTracker.track(trackEvent);

        Intent intent = new Intent();
        intent.setClass(LandscapeIndexDetailActivity.this, EvaBigChartActivity.class);
        intent.putExtra("eva_detail_data_key", item);
        intent.putExtra("eva_detail_chart_type", "pe");
        intent.putExtra("select_year", "3y");
        startActivity(intent);
    }

    @Override
    public void onCodeSelected(String code) {
        EventTracker.track(new TrackEvent(2810, 12));
        openFundChart(code);
    }

    @Override
    public void onItemClick(String code, String name) {
        TrackEvent trackEvent = new TrackEvent(2810, 6);
        trackEvent.addProperty("index", name);
        EventTracker.track(trackEvent);

        // The single index is wrapped in a one-element quote list, with position 0 selected and
        // the 1d period.
        Intent intent = new Intent(this, StockBigChartActivity.class);
        ArrayList<StockQuote> stocks = new ArrayList<>();
        StockQuote quote = new StockQuote(new Stock(name, code));
        stocks.add(quote);
        intent.putParcelableArrayListExtra("extra.stock_list", stocks);
        intent.putExtra("extra.chart_period", "1d");
        intent.putExtra("extra.stock_index", 0);
        startActivity(intent);
    }

    /**
     * Fetches the fund detail for the code. FundBigChartActivity opens only when result_code is 0
     * and the detail has nav_grtd under fund_derived; if those fields are missing, a no-data toast
     * appears instead. A missing or nonzero result_code just dismisses the dialog, and a parsing
     * exception dismisses it and prints the stack trace.
     */
    private void openFundChart(String code) {
        showRequestingDialog();
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchFundDetail(code, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject result) {
                try {
                    dismissLoadingDialog();
                    if (result.has("result_code") && result.get("result_code").getAsInt() == 0) {
                        JsonObject dataJ = result.get("data").getAsJsonObject();
                        FundDetail data = GsonUtil.getGson().fromJson(dataJ, FundDetail.class);
                        Intent intent = new Intent(LandscapeIndexDetailActivity.this, FundBigChartActivity.class);
                        intent.putExtra("rank_detail_data_key", data);
                        if (data.fund_derived == null || data.fund_derived.nav_grtd == null) {
                            Toast.makeText(LandscapeIndexDetailActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                        } else {
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    dismissLoadingDialog();
                    e.printStackTrace();
                }

            }


            @Override
            public void onErrorResponse(SNBFClientException error) {
                dismissLoadingDialog();
                Logger2.debug("DJ_Feature", error.getLocalizedMessage());
            }
        });
    }

    /**
     * Enhance pages report page selection here, but nothing is done with it, so secondTab keeps
     * its initial value.
     */
    @Override
    public void onPageSelected(int position) {
    }

    /**
     * On API 27 and later, landscape is requested again on every resume and portrait is requested
     * on pause, so the orientation follows whether this activity is in front. Older versions rely
     * only on the request made in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Serves the prebuilt pages instead of inflating new views. instantiateItem adds the page at a
     * position to the container and returns that same view as its key, and isViewFromObject
     * compares by identity.
     */
    public class LandscapePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (pages == null) return 0;
            return pages.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            if (pages != null && pages.length > 0) {
                container.addView(pages[position]);
                return pages[position];
            }
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view; it stays in pages with its data, so swiping back re-adds the
            // same instance.
            container.removeView(pages[position]);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Type 1003 has no title array and falls through to the base implementation.
            switch (landscapeType) {
                case 1000:
                    return evaTabTitles[position];
                case 1001:
                    return strategyNames[position];
                case 1002:
                    return indexNames[position];

            }
            return super.getPageTitle(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

}
