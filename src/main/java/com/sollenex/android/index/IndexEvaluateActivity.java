/*
 * Shows index valuation data in three swipeable tabs: a valuation rank, enhanced-index funds and
 * smart-index funds. Each tab is a RefreshableView stored in pageViews at its tab position and
 * served by IndexPagerAdapter. The refresh callbacks this activity implements route to loadTab,
 * which parses each response's "data" object with Gson and pushes it into the matching page.
 * Follow-up requests then fetch fund gains and coupons for the same page. Title responses for the
 * two fund tabs also fill parallel code and name arrays, which the show-more handlers pass to
 * PortraitDetailActivity, and a bottom description panel slides open and shut through
 * toggleDescPanel.
 */
package com.sollenex.android.index;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.h5.DjRequestUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.SNBTipsView;
import com.sollenex.android.index.model.IndexEnhanceRsp;
import com.sollenex.android.index.model.IndexEnhanceTitleRsp;
import com.sollenex.android.index.model.IndexEvaRankRsp;
import com.sollenex.android.index.model.SmartIndexItemRsp;
import com.sollenex.android.index.model.SmartIndexTitleRsp;
import com.sollenex.android.index.protocols.RefreshableView;
import com.sollenex.android.index.views.EvaIndexEnhanceView;
import com.sollenex.android.index.views.EvaRankView;
import com.sollenex.android.index.views.EvaSmartIndexView;

/**
 * Implements the three page callback interfaces plus View.OnClickListener for the description
 * panel's two tap targets. Handlers that open a link or start another screen log a TrackEvent
 * first, except the two header clicks.
 */
public class IndexEvaluateActivity extends BaseActivity implements View.OnClickListener, EvaIndexEnhanceView.EvaCallback,
        EvaRankView.Callback, EvaSmartIndexView.SmartIndexCallback {

    @BindView(R.id.action_back)
    ImageView actionBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.index_tab)
    TabPageIndicator mTabPageIndicator;
    @BindView(R.id.index_pager)
    ViewPager pagerIndex;

    /**
     * Slot index equals tab position: 0 rank, 1 enhance, 2 smart. setupPagers fills all three
     * slots before anything reads them, and the same array object is handed to the pager adapter,
     * so both see the same views.
     */
    RefreshableView[] pageViews = new RefreshableView[3];


    @BindView(R.id.ll_bottom_desc)
    LinearLayout llBottomDescContainer;
    @BindView(R.id.iv_desc_chart)
    ImageView ivDescChart;

    @BindView(R.id.tv_desc_title)
    TextView tvDescTitle;
    @BindView(R.id.ll_tip_expand_container)
    LinearLayout llExpandContainer;
    @BindView(R.id.iv_expand)
    ImageView ivExpand;
    @BindView(R.id.ll_eva_high)
    LinearLayout llEvaHigh;
    @BindView(R.id.ll_eva_mid)
    LinearLayout llEvaMid;
    @BindView(R.id.ll_eva_low)
    LinearLayout llEvaLow;
    @BindView(R.id.tips_shadow_view)
    View shadowView;
    @BindView(R.id.bottom_desc_bg_view)
    View flDescBg;

    SNBTipsView tipsView;
    String[] indexCodes; //指数增强的指数代码，传给二级页面
    String[] enhanceFundCodes; //指数增强的基金代码，传给二级页面
    String[] smartFundCodes;//智能指数的基金代码
    /**
     * Filled alongside indexCodes and enhanceFundCodes, one entry per enhance title item, in the
     * same order.
     */
    String[] enhanceTitleNames;
    /**
     * Parallel to smartFundCodes, one entry per smart title item, in the same order.
     */
    String[] smartTitleNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_evaluation_activity);
        getSupportActionBar().hide();
        // Binding must happen before initViews, which dereferences the bound views immediately.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        tvTitle.setText(getString(R.string.index_evaluation));
        actionBack.setOnClickListener(v -> finish());
        // setupPagers must run before refreshPages, because refreshPages calls refresh on every
        // pageViews slot and would hit null otherwise; the adapter is also in place before
        // setViewPager links the tab indicator.
        setupPagers();
        refreshPages();
        mTabPageIndicator.setTextHorizontalMargin((int) DensityUtil.dipToPx(10));
        mTabPageIndicator.setViewPager(pagerIndex);
        // This listener only hides any tips popup when the enhance or smart tab is selected; tab
        // analytics live in the separate listener added in setupPagers.
        pagerIndex.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 1: //指数增强
                        if (tipsView != null) {
                            tipsView.hideIfShowing();
                        }
                        break;
                    case 2: //智能指数
                        if (tipsView != null) {
                            tipsView.hideIfShowing();
                        }
                        break;
                    default:
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        llExpandContainer.setOnClickListener(this);
        // Both the expand header and the background toggle the panel; onClick tells them apart
        // only for analytics.
        flDescBg.setOnClickListener(this); //背景容器
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Dropping the reference means the page listener and onPause skip the popup until tipsView
        // is set again.
        if (this.tipsView != null) {
            this.tipsView.hideIfShowing();
            this.tipsView = null;
        }
        // Requested on every resume rather than once, so the portrait lock is reapplied each time
        // the screen returns to the foreground, for example after the landscape screen from
        // onFullScreenClick closes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        EventTracker.track(new TrackEvent(2810, 1));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the popup but keeps the reference; onResume is what clears it.
        if (this.tipsView != null) {
            this.tipsView.hideIfShowing();
        }
    }

    /**
     * Loads one tab's data by position and is reached through the refresh callbacks: 0 from
     * onRefreshRequested, 1 from onEnhanceRefresh, 2 from onSmartIndexRefresh. Other positions send nothing.
     */
    private void loadTab(int position) {
        switch (position) {
            case 0:
                // Rank tab: the page gets a null key and the parsed rank, and a failure calls
                // update with null data instead.
                DjRequestUtil.send("/index_eva/dj", "get", null, new DjRequestUtil.DjCallback() {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        Log.d("DJ_Feature", "succ: " + jsonElement.toString());
                        if (jsonElement.isJsonObject()) {
                            JsonObject outerData = (JsonObject) jsonElement;
                            if (outerData.has("data")) {
                                // Only the presence of the "data" key is checked; getAsJsonObject
                                // throws if that value is not a JSON object, for example JSON
                                // null.
                                JsonObject innerData = outerData.get("data").getAsJsonObject();
                                IndexEvaRankRsp indexEvaRankRes = new Gson().fromJson(innerData, IndexEvaRankRsp.class);
                                pageViews[0].update(null, indexEvaRankRes);
                                // Coupons are requested only when the rank has items, since
                                // joinIndexCodes builds the code list from them.
                                if (indexEvaRankRes.items != null && indexEvaRankRes.items.size() > 0) {
                                    loadRankCoupons(indexEvaRankRes);
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure() {
                        Log.e("DJ_Feature", "faild: ");
                        pageViews[0].update(null, null);
                    }
                }, this);
                break;

            case 1:
                // Enhance tab: the title list is set first, then each title item triggers its own
                // gain request keyed by its index code, so the page receives one update call per
                // item.
                DjRequestUtil.send("/index_eva/enhanced_index_fund/types", "get", null, new DjRequestUtil.DjCallback() {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        if (pageViews[2] == null) return;
                        if (jsonElement.isJsonObject()) {
                            JsonObject outerData = jsonElement.getAsJsonObject();
                            if (outerData.has("data")) {
                                JsonObject innerData = outerData.get("data").getAsJsonObject();
                                IndexEnhanceTitleRsp indexEnhanceTitleRsp = new Gson().fromJson(innerData, IndexEnhanceTitleRsp.class);
                                if (indexEnhanceTitleRsp.items == null || indexEnhanceTitleRsp.items.size() == 0) {

                                    // Empty or missing items clear the titles but leave the code
                                    // and name arrays from any earlier successful load untouched;
                                    // a failed request does the same.
                                    pageViews[1].setTitles(null);
                                } else {
                                    pageViews[1].setTitles(indexEnhanceTitleRsp.items);
                                    // These three arrays are parallel to items, with the same
                                    // length and order; onEnhanceShowMore hands them to the detail page
                                    // with currTab as the index into them.
                                    indexCodes = new String[indexEnhanceTitleRsp.items.size()];
                                    enhanceFundCodes = new String[indexEnhanceTitleRsp.items.size()];
                                    enhanceTitleNames = new String[indexEnhanceTitleRsp.items.size()];
                                    for (int i = 0; i < indexEnhanceTitleRsp.items.size(); i++) {
                                        IndexEnhanceTitleRsp.ItemsBean itemsBean = indexEnhanceTitleRsp.items.get(i);
                                        String indexCode = itemsBean.index_code;
                                        String fundCodes = itemsBean.fd_code_array;
                                        enhanceTitleNames[i] = itemsBean.name;
                                        indexCodes[i] = indexCode;
                                        enhanceFundCodes[i] = fundCodes;
                                        // With N title items this sends N gain requests, and each
                                        // success sends a further coupon request with that item's
                                        // fund codes; for example, 4 titles lead to 4 gain
                                        // requests and up to 4 coupon requests.
                                        loadFundGains(indexCode, 1, fundCodes);

                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        pageViews[1].setTitles(null);
                    }
                }, this);

                break;
            case 2:
                // Smart tab mirrors the enhance flow but has no index code: each item's fund-code
                // string serves as the gain-request key, the update key and the coupon codes.
                DjRequestUtil.send("/index_eva/smart_index_fund/types", "get", null, new DjRequestUtil.DjCallback() {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        if (pageViews[1] == null) return;
                        Log.d("DJ_Feature", "succ: " + jsonElement.toString());
                        if (jsonElement.isJsonObject()) {
                            JsonObject outerData = jsonElement.getAsJsonObject();
                            if (outerData.has("data")) {
                                JsonObject innerData = outerData.get("data").getAsJsonObject();
                                SmartIndexTitleRsp smartIndexTitleRsp = new Gson().fromJson(innerData, SmartIndexTitleRsp.class);
                                if (smartIndexTitleRsp.items == null || smartIndexTitleRsp.items.size() == 0) {
                                    pageViews[2].setTitles(null);
                                } else {
                                    pageViews[2].setTitles(smartIndexTitleRsp.items);
                                    // Same length and order as items; onShowMore passes them on
                                    // together with currTab.
                                    smartTitleNames = new String[smartIndexTitleRsp.items.size()];
                                    smartFundCodes = new String[smartIndexTitleRsp.items.size()];
                                    for (int i = 0; i < smartIndexTitleRsp.items.size(); i++) {
                                        String fundCodes = smartIndexTitleRsp.items.get(i).fd_code_array;
                                        smartTitleNames[i] = smartIndexTitleRsp.items.get(i).name;
                                        smartFundCodes[i] = fundCodes;
                                        loadFundGains(null, 2, fundCodes);

                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        pageViews[2].setTitles(null);
                    }
                }, this);
                break;
            default:
                break;
        }
    }

    /**
     * Rank coupons go to the index-valuation coupon endpoint and land on page 0; an empty joined
     * string sends nothing.
     */
    private void loadRankCoupons(IndexEvaRankRsp indexEvaRankRsp) {
        String codesStr = joinIndexCodes(indexEvaRankRsp);
        if (!NumberFormatter.isNullOrEmpty(codesStr)) {
            loadIndexEvaCoupons(codesStr, 0);
        }
    }

    /**
     * Coupons for the fund tabs, where index picks the pageViews slot (1 or 2, as passed from
     * loadFundGains). Failures are dropped without feedback, unlike loadIndexEvaCoupons, which
     * shows a toast.
     */
    private void loadProductCoupons(String codesStr, int index) {
        JsonObject param = new JsonObject();
        param.addProperty("codes", codesStr);
        DjRequestUtil.send("/coupon/product/batch", "get", param, new DjRequestUtil.DjCallback() {
            @Override
            public void onSuccess(JsonElement response) {
                if (response == null) return;
                pageViews[index].setCouponData(response);
            }

            @Override
            public void onFailure() {

            }
        }, this);
    }

    /**
     * The codes go as one comma-separated string in the "codes" parameter, and the response is
     * handed raw to the page's setCouponData.
     */
    private void loadIndexEvaCoupons(String codesStr, int index) {
        JsonObject param = new JsonObject();
        param.addProperty("codes", codesStr);
        DjRequestUtil.send("/coupon/indexeva/batch", "get", param, new DjRequestUtil.DjCallback() {
            @Override
            public void onSuccess(JsonElement response) {
                if (response == null) return;
                pageViews[index].setCouponData(response);
            }

            @Override
            public void onFailure() {
                // The rank page's update has already run before this request is sent, so this
                // toast reports only the coupon failure.
                Toast.makeText(IndexEvaluateActivity.this, ResourceUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();

            }
        }, this);
    }

    /**
     * Joins index codes with commas and no trailing separator: three items with codes A, B, C give
     * "A,B,C", and one item gives just its code. The last item is found by indexOf, which compares
     * with equals and returns the first match.
     */
    private String joinIndexCodes(IndexEvaRankRsp indexEvaRankRsp) {
        StringBuffer codes = new StringBuffer();
        for (IndexEvaRankRsp.ItemsBean itemsBean : indexEvaRankRsp.items) {
            if (indexEvaRankRsp.items.indexOf(itemsBean) < indexEvaRankRsp.items.size() - 1) {//非最后一个拼接,
                codes.append(itemsBean.index_code + ",");
            } else {
                codes.append(itemsBean.index_code);
            }
        }
        return codes.toString();

    }

    @Override
    protected void initSwipeBack() {
        enableSwipeBack();
    }


    /**
     * 获取基金收益数据，type == 1 指数增强，type == 2 智能指数
     */
    private void loadFundGains(String indexCode, int type, String allCodes) {
        // Other type values send nothing. Both branches ask for the first page of five rows, with
        // page and size sent as strings.
        switch (type) {
            case 1:
                JsonObject enhanceParams = new JsonObject();
                enhanceParams.addProperty("page", String.valueOf(1));
                enhanceParams.addProperty("size", String.valueOf(5));
                // The index code goes into the path and becomes the page's update key; allCodes is
                // used only for the follow-up coupon request.
                DjRequestUtil.send(String.format("/index_eva/enhanced_index_fund/gain_contrast/%s", indexCode), "get", enhanceParams, new DjRequestUtil.DjCallback() {
                    @Override
                    public void onSuccess(JsonElement response) {
                        if (response == null) return;
                        if (response.isJsonObject()) {
                            JsonObject outerData = response.getAsJsonObject();
                            if (outerData.has("data")) {
                                JsonObject innerData = outerData.get("data").getAsJsonObject();
                                IndexEnhanceRsp indexEnhanceRsp = new Gson().fromJson(innerData, IndexEnhanceRsp.class);
                                pageViews[1].update(indexCode, indexEnhanceRsp);
                                loadProductCoupons(allCodes, 1);

                            }
                        }
                    }

                    // A failed gain request is ignored, and no coupon request follows it for that
                    // item.
                    @Override
                    public void onFailure() {

                    }
                }, this);
                break;
            case 2:
                JsonObject smartParams = new JsonObject();
                smartParams.addProperty("page", String.valueOf(1));
                smartParams.addProperty("size", String.valueOf(5));
                // The whole fund-code string goes into the path and is reused as the update key
                // and as the coupon codes.
                DjRequestUtil.send(String.format("/index_eva/fund_gain_list/%s", allCodes), "get", smartParams, new DjRequestUtil.DjCallback() {
                    @Override
                    public void onSuccess(JsonElement response) {
                        if (response == null) return;
                        if (response.isJsonObject()) {
                            JsonObject outerData = response.getAsJsonObject();
                            if (outerData.has("data")) {
                                JsonObject innerData = outerData.get("data").getAsJsonObject();
                                SmartIndexItemRsp smartIndexItemRsp = new Gson().fromJson(innerData, SmartIndexItemRsp.class);
                                pageViews[2].update(allCodes, smartIndexItemRsp);
                                loadProductCoupons(allCodes, 2);

                            }
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                }, this);

                break;
        }
    }

    /**
     * Calls refresh in slot order 0, 2, 1; all three slots must already be filled by setupPagers.
     */
    private void refreshPages() {
        pageViews[0].refresh();
        pageViews[2].refresh();
        pageViews[1].refresh();
    }


    /**
     * Each view is created with this activity as its callback and stored at its tab position, then
     * the same array becomes the adapter's page source.
     */
    private void setupPagers() {
        EvaRankView evaRankView = new EvaRankView(this);
        evaRankView.setCallBack(this);
        pageViews[0] = evaRankView;
        EvaSmartIndexView evaSmartIndexView = new EvaSmartIndexView(this);
        evaSmartIndexView.setCallBack(this);
        pageViews[2] = evaSmartIndexView;
        EvaIndexEnhanceView evaIndexEnhanceView = new EvaIndexEnhanceView(this);
        evaIndexEnhanceView.setCallBack(this);
        pageViews[1] = evaIndexEnhanceView;

        IndexPagerAdapter indexPagerAdapter = new IndexPagerAdapter();
        indexPagerAdapter.setPages(pageViews);
        pagerIndex.setAdapter(indexPagerAdapter);

        // Tracks tab switches: positions 0 and 2 get their own labels, and any other position,
        // here only 1, gets the enhance label.
        pagerIndex.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TrackEvent event = new TrackEvent(2810, 2);
                if (position == 0) {
                    event.put("click", "估值排行");
                } else if (position == 2) {
                    event.put("click", "聪明指数");
                } else {
                    event.put("click", "指数增强");
                }

                EventTracker.track(event);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void applyTheme() {
        // Night mode swaps in the night style; otherwise the base class chooses the theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    public void onRefreshRequested() {
        // A rank reload sends two independent requests: one for the banner and one for the rank
        // list.
        this.loadBanner();
        this.loadTab(0);
    }


    private void loadBanner() {
        DjRequestUtil.send("/index_eva/banner", "get", null, new DjRequestUtil.DjCallback() {
            @Override
            public void onSuccess(JsonElement response) {
                // The cast holds because setupPagers puts an EvaRankView in slot 0. Success passes
                // the raw response to the banner and failure passes null; both return early if
                // page 0 was never created.
                if (pageViews[0] == null) return;
                ((EvaRankView) pageViews[0]).setBannerData(response);

            }

            @Override
            public void onFailure() {
                if (pageViews[0] == null) return;
                ((EvaRankView) pageViews[0]).setBannerData(null);

            }
        }, this);
    }

    @Override
    public void onItemClick(Object item) {
        TrackEvent event = new TrackEvent(2810, 4);
        // The cast expects rank items; any other type throws ClassCastException. A null item is
        // still tracked, just without the index name, but opens no detail page.
        IndexEvaRankRsp.ItemsBean select = (IndexEvaRankRsp.ItemsBean) item;
        if (select != null) {
            event.put("index", select.name);
        }
        EventTracker.track(event);
        if (item != null) {
            EvaRankItemDetailActivity.start(this, select);
        }

    }

    @Override
    public void onFullScreenClick() {
        EventTracker.track(new TrackEvent(2810, 3));
        // The landscape screen is selected by the value 1000 under landscapeTypeKey.
        Intent intent = new Intent(this, LandscapeIndexDetailActivity.class);
        intent.putExtra(LandscapeIndexDetailActivity.landscapeTypeKey, 1000);
        startActivity(intent);
    }


    @Override
    public void onSmartIndexRefresh() {
        this.loadTab(2);
    }

    @Override
    public void onEnhanceItemClick(String url) {
        EventTracker.track(new TrackEvent(2810, 12));
        // The given string is inserted into a fixed fund-info link with a source tag;
        // onItemClick(String) builds the same link but logs event 16 instead of 12.
        UrlOpener.open("https://funds.example/info/" + url + "?source=dj_android_xqzsgz", this);
    }

    @Override
    public void onHeaderClick() {
        // The explain screen's content is chosen by key_explain_type: 1 here, 2 for the enhance
        // header.
        Intent intent = new Intent(this, IndexExplainActivity.class);
        intent.putExtra("key_explain_type", 1);
        startActivity(intent);
    }

    @Override
    public void onShowMore(String title, String selectIndex, int currTab) {
        TrackEvent event = new TrackEvent(2810, 11);
        event.put("click", title);
        EventTracker.track(event);
        // Type 1001 selects the smart detail. currTab is sent only together with smartFundCodes,
        // so before a successful smart title load the screen starts without either; titles are
        // added independently.
        Intent intent = new Intent(this, PortraitDetailActivity.class);
        intent.putExtra("key_explain_type", 1001);
        if (smartFundCodes != null) {
            intent.putExtra("key_curr_tab", currTab);
            intent.putExtra("key_fund_codes", smartFundCodes);
        }
        if (smartTitleNames != null) {
            intent.putExtra("key_title_names", smartTitleNames);
        }
        startActivity(intent);
    }

    @Override
    public void onEnhanceRefresh() {
        this.loadTab(1);
    }

    @Override
    public void onItemClick(String url) {
        EventTracker.track(new TrackEvent(2810, 16));
        UrlOpener.open("https://funds.example/info/" + url + "?source=dj_android_xqzsgz", this);
    }

    @Override
    public void onEnhanceHeaderClick() {
        Intent intent = new Intent(this, IndexExplainActivity.class);
        intent.putExtra("key_explain_type", 2);
        startActivity(intent);
    }

    @Override
    public void onEnhanceShowMore(String title, String selectTab, int currTab) {
        TrackEvent event = new TrackEvent(2810, 15);
        event.put("click", title);
        EventTracker.track(event);
        // Unlike onShowMore, the click is still tracked here, but no screen opens until an enhance
        // title load has filled the code arrays.
        if (indexCodes == null || indexCodes.length == 0 || enhanceFundCodes == null || enhanceFundCodes.length == 0) {
            return;
        }
        Intent intent = new Intent(this, PortraitDetailActivity.class);
        // Type 1002 selects the enhance detail screen.
        intent.putExtra("key_explain_type", 1002);
        if (indexCodes != null) {
            intent.putExtra("key_index_codes", indexCodes);
            intent.putExtra("key_fund_codes", enhanceFundCodes);
            intent.putExtra("key_curr_tab", currTab);
        }
        if (enhanceTitleNames != null) {
            intent.putExtra("key_title_names", enhanceTitleNames);
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tip_expand_container:
                toggleDescPanel();
                EventTracker.track(new TrackEvent(2810, 9));
                break;
            case R.id.bottom_desc_bg_view:
                toggleDescPanel();
                break;
            default:
                break;
        }
    }

    /**
     * False while collapsed. It is flipped only in onAnimationEnd, so during the 300 ms slide it
     * still holds the state the panel started from.
     */
    boolean descExpanded = false;
    private void toggleDescPanel() {
        // A slide in progress keeps its animation attached until onAnimationEnd clears it, so taps
        // during the slide are ignored rather than starting a second slide.
        if (llBottomDescContainer.getAnimation() != null || llBottomDescContainer.getLayoutAnimation() != null) {
            return;
        }
        TranslateAnimation translateAnimation = null;
        // Collapsed, the panel rests with bottomMargin equal to the header height minus the panel
        // height, pushing all but the header off screen. With a 40 px header and a 200 px panel
        // that margin is -160, so expanding slides by -160 (up) and collapsing slides by +160
        // (down).
        if (!descExpanded) { //展开动画
            // The shadow changes when the slide starts, while the tap-catching background flDescBg
            // appears only once expansion ends and disappears once collapse ends.
            shadowView.setVisibility(View.VISIBLE);
            translateAnimation = new TranslateAnimation(0, 0, 0, llExpandContainer.getHeight() - llBottomDescContainer.getHeight());
        } else { //收起动画
            shadowView.setVisibility(View.GONE);
            translateAnimation = new TranslateAnimation(0, 0, 0, -llExpandContainer.getHeight() + llBottomDescContainer.getHeight());
        }
        translateAnimation.setDuration(300);
        // Fill-after holds the slid position until onAnimationEnd clears the animation and the new
        // margin takes over in its place.
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Runs in both directions, hiding the three level rows and pointing the arrow down
                // while sliding. Only the collapse branch below restores them and turns the arrow
                // up, so the rows stay hidden while the panel is expanded.
                llEvaHigh.setVisibility(View.INVISIBLE);
                llEvaLow.setVisibility(View.INVISIBLE);
                llEvaMid.setVisibility(View.INVISIBLE);
                ivExpand.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_arrow_down, IndexEvaluateActivity.this));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing drops the translation and lets the guard in toggleDescPanel accept the
                // next tap; the margin set next places the panel where the slide left it.
                llBottomDescContainer.clearAnimation();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) llBottomDescContainer.getLayoutParams();
                if (!descExpanded) { //原来是收起状态，展开后的样式
                    lp.bottomMargin = 0;
                    flDescBg.setVisibility(View.VISIBLE);
                } else { //原来是展开状态，收起后的样式
                    lp.bottomMargin = llExpandContainer.getHeight() - llBottomDescContainer.getHeight();
                    llEvaHigh.setVisibility(View.VISIBLE);
                    llEvaLow.setVisibility(View.VISIBLE);
                    llEvaMid.setVisibility(View.VISIBLE);
                    flDescBg.setVisibility(View.GONE);
                    ivExpand.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_arrow_up, IndexEvaluateActivity.this));
                }
                // requestLayout applies the new bottomMargin. descExpanded flips last because the
                // branches above read the old state.
                llBottomDescContainer.requestLayout();
                descExpanded = !descExpanded;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        llBottomDescContainer.startAnimation(translateAnimation);
    }


    /**
     * Serves the three page views directly as pager pages, with each view acting as its own key
     * object. Views survive removal from the container because pageViews still holds them.
     */
    public class IndexPagerAdapter extends PagerAdapter {

        public RefreshableView[] pages;

        /**
         * Keeps the caller's array itself, so later writes to pageViews are visible here.
         */
        public void setPages(RefreshableView[] pages) {
            this.pages = pages;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Adds the existing view rather than creating a new one, so a page shown again keeps
            // the data it already holds.
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object != null) {
                container.removeView((View) object);
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            // These titles label the TabPageIndicator tabs, and their order must match the
            // pageViews slot layout.
            switch (position) {
                case 0:
                    return ResourceUtils.getString(R.string.index_tab_evaluate_rank);
                case 1:
                    return ResourceUtils.getString(R.string.index_tab_index_enhance);
                case 2:
                    return ResourceUtils.getString(R.string.index_tab_smart_index);
                default:
                    return super.getPageTitle(position);
            }
        }

        @Override
        public int getCount() {
            // Fixed at three, matching the length of pageViews; a larger count would index past
            // the array in instantiateItem.
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }
    }

}
