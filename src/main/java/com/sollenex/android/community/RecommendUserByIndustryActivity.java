/*
 * Shows recommended users grouped by industry as tabs over a view pager, with one page per
 * industry taken from the list in the "extra_industry_ids" extra. It opens on the page given by
 * "extra_industry_position", or on the first page if that extra is missing. The extra keys must
 * match the ones RecommendToFollowActivity puts into the intent.
 */
package com.sollenex.android.community;

import android.os.Bundle;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.android.community.adapter.RecommendUserByIndustryPagerAdapter;
import com.sollenex.android.community.model.IndustryOfUser;

import java.util.List;

/**
 * 推荐页，分组推荐，二级界面：推荐行业内的投资者，可横屏切换
 */
public class RecommendUserByIndustryActivity extends BaseActivity {

    private SNBViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private RecommendUserByIndustryPagerAdapter pagerAdapter;
    private static final String TAG = "RecommendUserByIndustryActivity";
    private List<IndustryOfUser> industryIds;
    private int initialPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug(TAG, "-----onCreate-----");
        setContentView(R.layout.activity_recommend_user_by_industry);

        // Both extras are read before initViews, because the pager adapter and the starting page
        // depend on them.
        industryIds = getIntent().getParcelableArrayListExtra("extra_industry_ids");
        initialPosition = getIntent().getIntExtra("extra_industry_position", 0);
        Logger2.debug(TAG, "onCreate mIndustryIds = " + industryIds);
        // Without an industry list there is nothing to page through, so the activity finishes.
        if (industryIds == null) {
            finish();
        }
        initTitle();

        initViews();
    }

    @Override
    protected void initSwipeBack() {
        disableSwipeBack();
    }

    private void initTitle() {
        setTitle(getResources().getString(R.string.recommend_by_industry));
    }

    private void initViews() {
        viewPager = (SNBViewPager) findViewById(R.id.vp_view_pager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.ti_tab_indicator);
        pagerAdapter = new RecommendUserByIndustryPagerAdapter(getSupportFragmentManager(), industryIds);
        viewPager.setAdapter(pagerAdapter);
        // The indicator is bound after the adapter is set, so its tabs are built from the
        // adapter's pages.
        tabIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(initialPosition);
        // Keeps half of at most nine industries alive on each side. With 12 industries, min(12, 9)
        // = 9 and 9 / 2 = 4 pages. With 3 industries the limit is 1. A null list gives 0.
        viewPager.setOffscreenPageLimit(industryIds != null ? Math.min(industryIds.size(), 9) / 2 : 0);
    }

    @Override
    protected Boolean isSwipeBackAllowed() {
        return false;
    }
}
