/*
 * Hosts a three-tab pager, in cn, hk, us order, for building a stock-screening strategy. The
 * static start methods pack the market, strategy id, name, cached conditions and a no-category
 * flag into the intent, and onCreate reads them back. onCreate then loads the shared condition
 * definitions from the bundled strategy_select.json through readStrategyData and builds one
 * CreateStrategyFragment per market. Only the tab whose market equals category gets the decoded
 * cache, and the pager opens on that tab.
 */
package com.sollenex.android.stock.stockselector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.stockselector.cache.StrategyCacheUtils;
import com.sollenex.android.stock.stockselector.bean.CacheStrategyData;
import com.sollenex.android.stock.stockselector.bean.CreateStrategyData;
import com.sollenex.android.stock.stockselector.fragment.CreateStrategyFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class CreatStrategyActivity extends BaseActivity {
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private TabPageIndicator tabIndicator;
    private String[] titles;
    // 市场：cn / hk / us
    public String category = "";
    // 缓存条件
    public String dataCache = "";
    // 策略ID
    public String strategyId = "";
    // 无分类创建
    public Boolean noCategoryCreate = false;

    /**
     * Shown as the title when non-empty and passed to every fragment; it is null when the
     * launching intent had no "name" extra.
     */
    public String strategyName = "";

    /**
     * Opens an existing or cached strategy: category picks both the tab that receives the decoded
     * dataCache and the tab shown first. The extra keys written here must match the ones onCreate
     * reads.
     */
    public static void start(Context context, String category, String strategy_id, String name, String dataCache) {
        Intent intent = new Intent(context, CreatStrategyActivity.class);
        intent.putExtra("categoty", category);
        intent.putExtra("strateg_id", strategy_id);
        intent.putExtra("data_cache", dataCache);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    public static void startWithCategory(Context context, String category) {
        Intent intent = new Intent(context, CreatStrategyActivity.class);
        intent.putExtra("categoty", category);
        context.startActivity(intent);
    }

    /**
     * With noCategoryCreate true and no name, the title becomes create_strategy_new instead of
     * create_strategy.
     */
    public static void startWithNoCategoryCreate(Context context, String category, Boolean noCategoryCreate) {
        Intent intent = new Intent(context, CreatStrategyActivity.class);
        intent.putExtra("categoty", category);
        intent.putExtra("none_categoty_creat", noCategoryCreate);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_strategy);

        disableSwipeBack();
        resetActionBar();

        // Missing extras come back as null, or false for the flag; the literal-first equals checks
        // below let a null category match no market.
        category = getIntent().getStringExtra("categoty");
        strategyId = getIntent().getStringExtra("strateg_id");
        dataCache = getIntent().getStringExtra("data_cache");
        noCategoryCreate = getIntent().getBooleanExtra("none_categoty_creat", false);
        strategyName = getIntent().getStringExtra("name");
        setTitle(TextUtils.isEmpty(strategyName) ?
                getString(noCategoryCreate ? R.string.create_strategy_new : R.string.create_strategy) : strategyName);

        // The definitions are read before any view is looked up, so a failed read ends the
        // activity before a half-built pager exists; the cache is decoded once and handed to at
        // most one fragment.
        CreateStrategyData data = readStrategyData();
        CacheStrategyData cacheStrategyData = StrategyCacheUtils.decodeFromBase64Json(dataCache, CacheStrategyData.class);

        if (data == null) {
            finish();
            return;
        }
        // titles is indexed by pager position, so the array needs at least three entries, in the
        // same cn, hk, us order as fragments.
        titles = getResources().getStringArray(R.array.create_strategy_title_list);
        tabIndicator = findViewById(R.id.short_selling_indicator);
        viewPager = findViewById(R.id.short_selling_view_pager);
        fragments = new ArrayList<>();
        // Each fragment gets its market's slice of the definitions; the cached conditions go only
        // to the matching market, e.g. category "hk" gives the cache to b and null to a and c.
        CreateStrategyFragment a = CreateStrategyFragment.newInstance(data.getCn(), "cn".equals(category) ? cacheStrategyData : null, "cn", strategyId, strategyName);
        CreateStrategyFragment b = CreateStrategyFragment.newInstance(data.getHk(), "hk".equals(category) ? cacheStrategyData : null, "hk", strategyId, strategyName);
        CreateStrategyFragment c = CreateStrategyFragment.newInstance(data.getUs(), "us".equals(category) ? cacheStrategyData : null, "us", strategyId, strategyName);
        fragments.add(a);
        fragments.add(b);
        fragments.add(c);


        // With three pages, a limit of 2 keeps every fragment's view alive whichever tab is
        // showing, so switching tabs does not destroy them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new CreateStrategyAdapter(getSupportFragmentManager()));
        tabIndicator.setViewPager(viewPager);
        // 定位到 category 对应的 Tab
        if ("hk".equals(category)) {
            // Position 1 is hk and 2 is us, following the add order above; cn, null or any other
            // value stays on position 0.
            viewPager.setCurrentItem(1, true);
        } else if ("us".equals(category)) {
            viewPager.setCurrentItem(2, true);
        }

    }

    // 读取 assets 中的 strategy_select.json
    @Nullable
    public static CreateStrategyData readStrategyData() {

        // Static and independent of this activity because it uses ThemeManager's stored context,
        // so it can run from anywhere; it returns null when opening or reading the asset throws
        // IOException.
        InputStream open = null;
        BufferedReader in = null;
        CreateStrategyData createStrategyData = null;
        try {
            open = ThemeManager.getInstance().getContext().getAssets().open("strategy_select.json");
            in = new BufferedReader(new InputStreamReader(open, Charset.forName("UTF-8")));
            Gson gson = new Gson();
            createStrategyData = gson.fromJson(in, CreateStrategyData.class);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // be closed.
            if (open != null) {
                try {
                    open.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return createStrategyData;
    }

    /**
     * Serves the prebuilt fragments list. FragmentPagerAdapter keeps created fragments in the
     * FragmentManager, so getItem is asked for a position only when no fragment exists for it yet.
     */
    class CreateStrategyAdapter extends FragmentPagerAdapter {
        public CreateStrategyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
