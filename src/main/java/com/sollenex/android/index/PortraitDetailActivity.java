/*
 * Shows a paged portrait detail screen whose page kind is chosen by the intent's explain type:
 * 1001 builds smart-index pages and 1002 builds enhanced-index pages. onCreate reads the type,
 * starting tab, fund codes and index codes from the intent. initViews then builds one page per
 * title, wires the pager, tab indicator, back button and full-screen button, and loadData sends
 * one request per page whose success callback fills that page. The inner adapter hands the pager
 * the prebuilt page views rather than creating new ones. Item clicks inside the pages come back
 * through onCodeSelected and onStockClick, which record a tracking event and open an info page.
 */
package com.sollenex.android.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.h5.DjRequestUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.SNBTipsView;
import com.sollenex.android.index.model.IndexEnhanceRsp;
import com.sollenex.android.index.model.SmartIndexItemRsp;
import com.sollenex.android.index.protocols.DetailPage;
import com.sollenex.android.index.views.IndexEnhancePortraitDetailView;
import com.sollenex.android.index.views.SmartIndexDetailView;

import java.lang.reflect.Type;

public class PortraitDetailActivity extends BaseActivity implements IndexEnhancePortraitDetailView.ItemClickListener, SmartIndexDetailView.ItemCallback {
    /**
     * Any value other than 1001 or 1002 leaves detailPages null, so the adapter reports zero pages
     * and loadData sends nothing.
     */
    int explainType;
    ViewPager viewPager;
    TabPageIndicator tabIndicator;
    PortraitDetailPagerAdapter pagerAdapter;

    // 可能是 IndexEnhancePortraitDetailView 或者 SmartIndexDetailView
    DetailPage[] detailPages;
    // 基金代码
    String[] fundCodes;
    // 标的指数代码
    String[] indexCodes;

    String[] placeholderTitles = {
            "", ""
    };
    /**
     * Default enhanced-index titles; because initEnhancePages sizes the page array from this
     * array, its length of nine is the page count unless the intent supplies titles.
     */
    String[] enhanceTitles = new String[]{
            "", "", "", "", "", "", "", "", ""
    };
    /**
     * Default smart-index titles; their count of four becomes the number of smart pages unless the
     * intent replaces them.
     */
    String[] smartTitles = new String[]{
            "", "", "", ""
    };
    /**
     * Starts from the intent and is updated by onPageSelected, so the full-screen intent carries
     * the tab the user is actually on.
     */
    int currentTab;
    ImageView fullScreenButton;
    SNBTipsView tipsView;
    private TextView titleView;
    private ImageView backButton;

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portrait_detail_activity);
        // Falls back to 1001, the smart-index pages, when the caller sends no type.
        explainType = getIntent().getIntExtra("key_explain_type", 1001);
        currentTab = getIntent().getIntExtra("key_curr_tab", 0);
        fundCodes = getIntent().getStringArrayExtra("key_fund_codes");
        indexCodes = getIntent().getStringArrayExtra("key_index_codes");
        getSupportActionBar().hide();
        initViews();
        loadData();
    }

    @Override
    protected void initSwipeBack() {
        disableSwipeBack();
    }

    private void initViews() {
        titleView = ((TextView)findViewById(R.id.tv_title));
        titleView.setText(getString(R.string.index_evaluation));
        // Titles from the intent replace the default array for the active type, and since the
        // pages are sized from that array, they also change how many pages exist.
        String[] titles = getIntent().getStringArrayExtra("key_title_names");
        if (explainType == 1001) {
            titleView.setText("");
            if (titles != null) {
                smartTitles = titles;
            }
        } else if (explainType == 1002) {
            titleView.setText("");
            if (titles != null) {
                enhanceTitles = titles;
            }
        }
        // Pages are built before the adapter is attached, so the pager's first count already
        // matches the page array.
        setupPages();
        pagerAdapter = new PortraitDetailPagerAdapter();
        backButton = findViewById(R.id.action_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.pager_detail);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_layout);
        tabIndicator.setTabAverage(false);
        tabIndicator.setViewPager(viewPager);
        // ViewPager clamps this to the last page, so a starting tab beyond the page count shows
        // the final page.
        viewPager.setCurrentItem(currentTab);

        fullScreenButton = (ImageView) findViewById(R.id.iv_to_full_screen);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The landscape screen receives the same type, codes, tab and titles, so it can
                // rebuild the same pages at the same position.
                Intent intent = new Intent(PortraitDetailActivity.this, LandscapeIndexDetailActivity.class);
                intent.putExtra(LandscapeIndexDetailActivity.landscapeTypeKey, explainType);
                intent.putExtra(LandscapeIndexDetailActivity.codeArrayKey, fundCodes);
                intent.putExtra(LandscapeIndexDetailActivity.indexCodeKey, indexCodes);
                intent.putExtra(LandscapeIndexDetailActivity.currentTabKey, currentTab);
                // 需要把标题也传过去
                if (explainType == 1001) {
                    intent.putExtra(LandscapeIndexDetailActivity.titleNamesKey, smartTitles);
                }
                else if (explainType == 1002) {
                    intent.putExtra(LandscapeIndexDetailActivity.titleNamesKey, enhanceTitles);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // tipsView may never have been set, hence the null check; any tip still showing is hidden
        // when the screen loses focus.
        if (tipsView != null) {
            tipsView.hideIfShowing();
        }
    }

    private void setupPages() {
        switch (explainType) {
            case 1001:
                initSmartPages();
                break;
            case 1002:
                initEnhancePages();
                break;
        }
    }

    /**
     * Builds one enhanced-index page per title; a fund-code count that differs from the page count
     * is only logged, not corrected. Each page gets this activity as host and as callback, which
     * is how clicks reach onCodeSelected and onStockClick.
     */
    private void initEnhancePages() {
        detailPages = new DetailPage[enhanceTitles.length];
        if (fundCodes != null && fundCodes.length != detailPages.length) {
            Log.e("DJ_Feature", "generateSmartDetailPages: tabs count error");
        }
        for (int i = 0; i < detailPages.length; i++) {
            detailPages[i] = new IndexEnhancePortraitDetailView(this);
            detailPages[i].setHostActivity(this);
            detailPages[i].setCallback(this);
        }
    }

    /**
     * Same construction as initEnhancePages but with smart-index pages, each also given a view
     * orientation before the host and callback are set.
     */
    private void initSmartPages() {
        detailPages = new DetailPage[smartTitles.length];
        Log.d("DJ_Feature", "" + detailPages.length);
        if (fundCodes != null && fundCodes.length != detailPages.length) {
            Log.e("DJ_Feature", "generateSmartDetailPages: tabs count error");
        }
        for (int i = 0; i < detailPages.length; i++) {
            detailPages[i] = new SmartIndexDetailView(this);
            detailPages[i].setViewOriention(1000);
            detailPages[i].setHostActivity(this);
            detailPages[i].setCallback(this);
        }
    }

    private void loadData() {
        switch (explainType) {
            case 1001:
                loadSmartData();
                break;
            case 1002:
                loadEnhanceData();
                break;
        }
    }

    /**
     * Sends one request per page to the gain-contrast path for indexCodes[i], asking for page 1
     * with size 9999. Responses can arrive in any order, and the captured index routes each one to
     * its own page. With no index codes it returns at once and the pages stay empty.
     */
    private void loadEnhanceData() {
        if (indexCodes == null || indexCodes.length == 0) {
            return;
        }
        for (int i = 0; i < detailPages.length; i++) {

            JsonObject request = new JsonObject();
            request.addProperty("page", String.valueOf(1));
            request.addProperty("size", String.valueOf(9999));
            // A final copy of the loop counter is needed for the anonymous callback and pins each
            // callback to the page it was sent for.
            final int index = i;
            DjRequestUtil.send(String.format("/index_eva/enhanced_index_fund/gain_contrast/%s", indexCodes[i]), "", request, new DjRequestUtil.DjCallback() {
                @Override
                public void onSuccess(JsonElement response) {
                    // parseResponse yields null when the response has no "data" object, and that
                    // null is passed to the page as-is.
                    Object object = parseResponse(response, IndexEnhanceRsp.class);
                    if (detailPages[index] != null) {
                        detailPages[index].setDetailData((IndexEnhanceRsp)object);
                    }
                }

                @Override
                public void onFailure() {
                    // A failure is only logged; the page keeps whatever it was showing.
                    Log.e("DJ_Feature", "faild: net error");
                }
            }, this);
        }
    }

    /**
     * Works like loadEnhanceData but keys each request by fundCodes[i] on the fund gain-list path
     * and parses the result as SmartIndexItemRsp.
     */
    private void loadSmartData() {
        if (fundCodes == null || fundCodes.length == 0) {
            return;
        }
        for (int i = 0; i < detailPages.length; i++) {
            JsonObject request = new JsonObject();
            request.addProperty("page", String.valueOf(1));
            request.addProperty("size", String.valueOf(9999));
            final int index = i;
            DjRequestUtil.send(String.format("/index_eva/fund_gain_list/%s", fundCodes[i]), "", request, new DjRequestUtil.DjCallback() {
                @Override
                public void onSuccess(JsonElement response) {
                    Object object = parseResponse(response, SmartIndexItemRsp.class);
                    if (detailPages[index] != null) {
                        detailPages[index].setDetailData((SmartIndexItemRsp)object);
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
     * Unwraps the response's "data" member and maps it with Gson to the requested type. It returns
     * null when the response is null, is not a JSON object, or has no "data" key.
     */
    private Object parseResponse(JsonElement response, Type type) {
        if (response != null && response.isJsonObject()) {
            JsonObject responseObj = response.getAsJsonObject();
            if (responseObj.has("data")) {
                JsonObject dataObj = responseObj.get("data").getAsJsonObject();
                Object rsp = new Gson().fromJson(dataObj, type);
                return rsp;
            }
        }
        return null;
    }

    /**
     * Records the tracking event before opening the fund info page for the selected code with a
     * fixed source parameter.
     */
    @Override
    public void onCodeSelected(String fundCode) {
        EventTracker.track(new TrackEvent(2810, 12));
        UrlOpener.open("https://fundinfo.example/info/" + fundCode + "?source=dj_android_xqzsgz", this);
    }

    /**
     * Uses the same info-page address as onCodeSelected, filled with the sid, but records a
     * different event.
     */
    @Override
    public void onStockClick(String sid) {
        EventTracker.track(new TrackEvent(2810, 16));
        UrlOpener.open("https://fundinfo.example/info/" + sid + "?source=dj_android_xqzsgz", this);
    }

    /**
     * The page views in detailPages are the pager's item objects, which is why isViewFromObject
     * compares by identity and instantiateItem returns the view it just added.
     */
    public class PortraitDetailPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return detailPages == null ? 0 : detailPages.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // position is always below the title array's length, since the page array was sized
            // from that same array.
            if (explainType == 1001) {
                return smartTitles[position];
            }
            else if (explainType == 1002) {
                return enhanceTitles[position];
            }
            return super.getPageTitle(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view; the page stays in detailPages with its loaded data and is
            // reattached by instantiateItem.
            if (object != null) {
                container.removeView((View) object);
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(detailPages[position]);
            return detailPages[position];
        }

    }
}
