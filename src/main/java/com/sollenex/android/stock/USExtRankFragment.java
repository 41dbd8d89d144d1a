/*
 * Fetches the child types of US_PARENT_TYPE, makes one USETFRankFragment per type and shows them
 * in a ViewPager with a tab indicator. The pager starts empty: onCreateView attaches the adapter
 * first and then calls loadTypes, whose callback fills types and pages together before notifying
 * both the adapter and the indicator. Each page selection marks exactly one page as current and
 * tells it that it became visible.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fragment.USETFRankFragment;
import com.sollenex.android.stock.model.FundType;

import java.util.ArrayList;
import java.util.List;

/**
 * The US rank screen of the quote center: one page per US list type (type 3's child types), each a
 * USETFRankFragment of that type's groups. A page loads when it is first shown.
 */
public class USExtRankFragment extends BaseFragment {
    /**
     * Parent type id whose child types become the tabs.
     */
    private static final int US_PARENT_TYPE = 3;
    /**
     * types and pages stay index-aligned: pages.get(i) is built from types.get(i), and the adapter
     * takes titles from types but items and count from pages.
     */
    private List<FundType> types = new ArrayList<>();
    private List<USETFRankFragment> pages = new ArrayList<>();
    private ViewPager viewPager;
    private TabPageIndicator indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.us_ext_rank_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_us_ext_rank, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.us_ext_rank_pager);
        indicator = (TabPageIndicator) view.findViewById(R.id.us_ext_rank_indicator);
        // The adapter reads pages at call time, so it can be attached while pages is still empty.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        // The indicator is bound only after the pager has its adapter, and the page listener is
        // given to the indicator rather than to the pager.
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every page's flag is rewritten; selecting position 2 of 4 clears pages 0, 1 and
                // 3 and sets page 2.
                for (int i = 0; i < pages.size(); i++) {
                    pages.get(i).setIsCurrentShow(i == position);
                }
                // Runs after the flags are updated, so the page already counts itself as current.
                pages.get(position).onPageVisible();
            }
        });
        // Runs on every view creation; a successful result replaces both types and pages.
        loadTypes();
        return view;
    }

    private void loadTypes() {
        ApiSession.getHttpClient().fetchChildTypes(US_PARENT_TYPE, new HttpCallback<List<FundType>>() {
            @Override
            public void onSuccess(List<FundType> fundTypes) {
                // A null list is ignored and leaves any earlier pages in place.
                if (fundTypes == null || viewPager == null) {
                    return;
                }
                types = fundTypes;
                // pages is rebuilt from scratch, so the page count matches the new types list.
                pages.clear();
                for (int i = 0; i < types.size(); i++) {
                    USETFRankFragment page = USETFRankFragment.newInstance(types.get(i));
                    // Only the first page starts as current, matching the pager's initial position
                    // 0, for which no selection event arrives.
                    page.setIsCurrentShow(i == 0);
                    pages.add(page);
                }
                // Both must be notified: the pager picks up the new count, and the indicator
                // rebuilds its tabs from the adapter's titles.
                viewPager.getAdapter().notifyDataSetChanged();
                indicator.notifyDataSetChanged();
            }

            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments come from the prebuilt list and are not created here.
            return pages.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return types.get(position).getTypeName();
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
}
