/*
 * Supplies one page per industry, up to nine, each a RecommendUserByIndustryFragment given the
 * industry id as an argument and titled with the industry name. As a state pager adapter it can
 * drop page fragments and later call getItem again, which builds a new fragment from the same id.
 */
package com.sollenex.android.community.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.community.fragment.RecommendUserByIndustryFragment;
import com.sollenex.android.community.model.IndustryOfUser;

import java.util.List;

public class RecommendUserByIndustryPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "RecommendUserByIndustryPagerAdapter";
    private List<IndustryOfUser> mIndustryIds;

    /**
     * The list is kept by reference; a null list gives zero pages.
     */
    public RecommendUserByIndustryPagerAdapter(FragmentManager fm, List<IndustryOfUser> industryIds) {
        super(fm);
        mIndustryIds = industryIds;
        Logger2.debug(TAG, "RecommendUserByIndustryPagerAdapter mIndustryIds = " + mIndustryIds);
    }

    @Override
    public Fragment getItem(int position) {
        RecommendUserByIndustryFragment fragment = new RecommendUserByIndustryFragment();
        Bundle args = new Bundle();
        // The fragment reads the industry id under the key "extra_industry_id".
        args.putInt("extra_industry_id", mIndustryIds.get(position).getId());
        fragment.setArguments(args);
        Logger2.debug(TAG, "getItem position = " + position + " fragment = " + fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // Example: 12 industries show 9 pages, 4 show 4.
        return mIndustryIds != null ? Math.min(mIndustryIds.size(), 9) : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mIndustryIds.get(position).getName();
    }
}
