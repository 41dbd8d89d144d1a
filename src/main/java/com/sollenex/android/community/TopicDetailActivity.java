package com.sollenex.android.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.fragment.HomeItemFragment;
import com.sollenex.android.community.model.UserGroup;

import java.util.ArrayList;

/**
 * Two fixed tabs: group 1 and group 2, titled from string resources.
 */
public class TopicDetailActivity extends BaseActivity {
    @BindView(R.id.pager)
    ViewPager viewPager;

    @BindView(R.id.indicator)
    TabPageIndicator tabPageIndicator;

    private MyFragmentStatePagerAdapter pagerAdapter;
    private HomeItemFragment[] fragments = null;

    private ArrayList<UserGroup> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_topic_detail);

        ButterKnife.bind(this);

        UserGroup userGroup = new UserGroup();
        userGroup.setGroupId(1);
        userGroup.setName(getString(R.string.all));
        UserGroup userGroup2 = new UserGroup();
        userGroup2.setGroupId(2);
        userGroup2.setName(getString(R.string.status_source_disuss));
        groups.add(userGroup);
        groups.add(userGroup2);
        // getCount reads this array's length, so it must exist before the adapter is attached. It
        // also caches the page fragments.
        fragments = new HomeItemFragment[groups.size()];

        pagerAdapter = new MyFragmentStatePagerAdapter(getSupportFragmentManager());

        pagerAdapter.notifyDataSetChanged();

        viewPager.setAdapter(pagerAdapter);

        tabPageIndicator.setViewPager(viewPager);
        // A page not showing at the start (讨论) sets itself up and asks for its list once it
        // is selected.
        tabPageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (fragments[position] != null) {
                    fragments[position].onPageVisible();
                }
            }
        });
    }

    /**
     * Keeps page fragments in fragments, so getItem can return an existing instance.
     */
    class MyFragmentStatePagerAdapter extends FragmentPagerAdapter {
        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached fragment for this position when there is one, instead of building
            // a new one.
            if (fragments[position] != null) {
                return fragments[position];
            }
            // Only the page showing when the fragment is built is flagged current; at start that
            // is position 0.
            boolean isCurrentFragment = viewPager.getCurrentItem() == position;
            return HomeItemFragment.newInstance(groups.get(position), isCurrentFragment);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            HomeItemFragment fragment = (HomeItemFragment) super.instantiateItem(container,
                    position);
            // Records the fragment the manager actually returns, which may be a restored one
            // rather than the one from getItem.
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return groups.get(position).getName();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on each
            // notifyDataSetChanged.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
