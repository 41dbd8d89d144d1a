/*
 * Hosts a three-tab pager for one simulated account: two SimulateBankTransferFragment tabs built
 * with 1 and 2 as their first argument, and a transfer records tab. The tabFragments array is
 * shared state. The adapter fills it lazily through initFragments, then overwrites each slot in
 * instantiateItem with the fragment the FragmentManager actually shows, so restored fragments are
 * tracked too. The tab count and offscreen limit come from the title array's length, while
 * initFragments fills indexes 0 to 2. Changing page hides the keyboard, and showTransferRecordsTab
 * jumps to index 2 and refreshes that tab.
 */
package com.sollenex.android.trade.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.utils.SchedulerUtils;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.trade.model.SimulateAccount;

/**
 * 组合银证转账Fragment
 */

public class SimulateBankTransferContainerFragment extends BaseFragment {

    /**
     * Key for the SimulateAccount parcelable that onCreate reads from the arguments.
     */
    public static final String ARG_SIMULATE_ACCOUNT = "arg_simulate_account"; //组合账号
    /**
     * Key for the index of the tab shown first. It falls back to 0 when absent.
     */
    public static final String ARG_DEFAULT_SHOW_TAB = "arg_default_show_tab";
    /**
     * Indexed by pager position: 0 and 1 are transfer tabs, 2 is the records tab.
     */
    private Fragment[] tabFragments = null;
    private String[] tabTiles = null;
    private SwitchSwipeEnableViewPager mViewPager = null;
    private TabPageIndicator pagerIndicator = null;

    private SimulateAccount account = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a restore, the existing child fragments are taken as the array, in the manager's
        // list order. instantiateItem later moves each one to its pager position, and because the
        // array is non-empty, initFragments is not run.
        if (savedInstanceState != null && getChildFragmentManager().getFragments() != null) {
            tabFragments = getChildFragmentManager().getFragments().toArray(new Fragment[]{});
        }
        setTitle(R.string.bank_transfer);
        tabTiles = getResources().getStringArray(R.array.bank_transfer_tab_titles);

        //模拟组合账号对象
        account = getArguments().getParcelable(ARG_SIMULATE_ACCOUNT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_view_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pagerIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mViewPager = (SwitchSwipeEnableViewPager) findViewById(R.id.pager);
        // Keeps every tab alive, so switching tabs does not recreate them or lose what was typed.
        mViewPager.setOffscreenPageLimit(tabTiles.length);
        // Swiping is off, so tabs change only through the indicator or setCurrentItem.
        mViewPager.setSwipeEnable(false);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        ViewPagerAdapter demoPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(demoPagerAdapter);
        pagerIndicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(getArguments().getInt(ARG_DEFAULT_SHOW_TAB, 0));
    }

    /**
     * Positions are fixed: 0 and 1 are transfer tabs created with 1 and 2, and 2 is the records
     * tab. showTransferRecordsTab relies on index 2.
     */
    private void initFragments() {
        tabFragments = new Fragment[this.tabTiles.length];
        tabFragments[0] = SimulateBankTransferFragment.newInstance(1, account);
        tabFragments[1] = SimulateBankTransferFragment.newInstance(2, account);
        tabFragments[2] = SimulateTransferRecordsFragment.newInstance(account);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            hideKeyboard();

        }
    };

    /**
     * Does nothing before onViewCreated has set the pager. refreshData runs in a task scheduled on
     * SchedulerUtils.mainWorker, and only when slot 2 holds a SimulateTransferRecordsFragment; a
     * null slot is skipped.
     */
    public void showTransferRecordsTab() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(2);
            SchedulerUtils.mainWorker.schedule(new rx.functions.Action0() {
                @Override
                public void call() {
                    if (tabFragments[2] != null) {
                        if (tabFragments[2] instanceof SimulateTransferRecordsFragment) {
                            ((SimulateTransferRecordsFragment) tabFragments[2]).refreshData();
                        }
                    }
                }
            });

        }
    }


    private void hideKeyboard() {
        // Without an activity or a focused view there is no window token to hide the keyboard
        // from.
        if (getActivity() == null || getActivity().getCurrentFocus() == null) {
            return;
        }
        if (getActivity().getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getItemInstance(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns the fragment already attached for this position, or
            // calls getItem if there is none. Recording it keeps tabFragments in step with what is
            // displayed, including after a restore.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            tabFragments[position] = fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the title array.
            return tabTiles[position % tabTiles.length];
        }

        @Override
        public int getCount() {
            return tabTiles.length;
        }

        private Fragment getItemInstance(int position) {
            // Builds the tab fragments on first request. A non-empty array restored in onCreate is
            // used as it is.
            if (tabFragments == null || tabFragments.length <= 0) {
                initFragments();
            }
            return tabFragments[position];
        }
    }

}
