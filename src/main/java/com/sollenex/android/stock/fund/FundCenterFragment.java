/*
 * Hosts the fund section: a pager of four fund tabs with a scrolling tab indicator, a stock/fund
 * toggle and an action bar with message and search buttons. onCreate builds the tab fragments from
 * a string array of titles. onCreateView inflates and wires the layout once and reuses it on later
 * calls. A view-tree scroll listener shows a shadow while the indicator can still scroll right; it
 * is attached in onCreateView and removed in onDestroyView. Page selections and the first tab are
 * reported through EventTracker, and the stock toggle switches sections through mCallback.
 */
package com.sollenex.android.stock.fund;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.StatusBarUtil2;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.message.RecentTalkActivity;
import com.sollenex.android.stock.DJFundRankFragment;

public class FundCenterFragment extends BaseFragment {

    private Fragment[] mTabFragments;
    private String[] mTabTitles;
    private View mContainerView;
    private SwitchSwipeEnableViewPager mViewPager;
    private TabPageIndicator mTabPageIndicator;
    private View mIndicatorShadow;
    private FragmentPagerAdapter mAdapter;
    private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;
    /**
     * May be null; taps on the stock toggle do nothing until a callback is set.
     */
    public QuoteCenterContainerFragment.SwitchCallback mCallback;

    public void setSwitchCallback(QuoteCenterContainerFragment.SwitchCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTabFragmentsAndTitles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so the pager, indicator and page listener are wired only on
        // the first call. Later calls detach the cached view from its previous parent, because a
        // view can have only one parent.
        if (mContainerView == null) {
            mContainerView = inflater.inflate(R.layout.fund_center_fragment, container, false);
            mViewPager = (SwitchSwipeEnableViewPager) mContainerView.findViewById(R.id.pager);
            mTabPageIndicator = (TabPageIndicator) mContainerView.findViewById(R.id.indicator);
            mIndicatorShadow = mContainerView.findViewById(R.id.indicator_shadow);
            mTabPageIndicator.setTextHorizontalMargin((int) DensityUtil.dipToPx(10));
            
            // This fragment is the fund page, so the fund toggle is shown selected and the stock
            // toggle unselected.
            mContainerView.findViewById(R.id.page_type_stock).setSelected(false);
            mContainerView.findViewById(R.id.page_type_fund).setSelected(true);

            mContainerView.findViewById(R.id.page_type_stock).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallback != null) {
                        mCallback.onSwitch("type_stock");
                    }
                }
            });

            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            mAdapter = new ViewPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mAdapter);
            mTabPageIndicator.setViewPager(mViewPager);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Positions 0 to 3 add a "tab" property naming that page; any other position
                    // is tracked without it.
                    TrackEvent event = new TrackEvent(2800, 111);
                    if(position == 0){
                        event.addProperty("tab", "一周热销");
                    } else if(position == 1){
                        event.addProperty("tab", "业绩排行");
                    } else if(position == 2){
                        event.addProperty("tab", "指数排行");
                    } else if(position == 3){
                        event.addProperty("tab", "QD排行");
                    }

                    EventTracker.track(event);
                }

                @Override
                public void onPageScrollStateChanged(int state) {                }
            });
        } else {
            if (mContainerView.getParent() != null) {
                ((ViewGroup) mContainerView.getParent()).removeView(mContainerView);
            }
        }

        // A fresh listener is attached on every onCreateView, since onDestroyView removes and
        // clears the previous one. The shadow is visible only while the indicator can still scroll
        // right (direction 1), hinting that more tabs are off screen.
        mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                boolean canScrollRight = mTabPageIndicator.canScrollHorizontally(1);
                if (mIndicatorShadow.getVisibility() == View.VISIBLE && !canScrollRight) {
                    mIndicatorShadow.setVisibility(View.INVISIBLE);
                } else if (mIndicatorShadow.getVisibility() == View.INVISIBLE && canScrollRight) {
                    mIndicatorShadow.setVisibility(View.VISIBLE);
                }
            }
        };
        mTabPageIndicator.getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
        return mContainerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarListener();
    }

    @Override
    public void onDestroyView() {
        // A ViewTreeObserver that is no longer alive cannot be used, so removal is attempted only
        // on a live one.
        if (mScrollChangedListener != null) {
            ViewTreeObserver observer = mTabPageIndicator.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnScrollChangedListener(mScrollChangedListener);
            }
            mScrollChangedListener = null;
        }
        super.onDestroyView();
    }

    private void setActionBarListener() {
        View actionBar = mContainerView.findViewById(R.id.quotes_center_nav_bar);
        ViewGroup.LayoutParams layoutParams = actionBar.getLayoutParams();
        // The bar's height is the status bar height plus the navigation bar height. The top
        // padding equals the status bar height, so the bar's content sits below the status bar.
        layoutParams.height = StatusBarUtil2.getStatusBarHeight(getContext()) + DensityUtil.getNavigationBarHeight(getContext());
        actionBar.setLayoutParams(layoutParams);
        actionBar.setPadding(0, StatusBarUtil2.getStatusBarHeight(getContext()), 0, 0);
        actionBar.findViewById(R.id.action_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RecentTalkActivity.class);
                startActivity(intent);
            }
        });

        actionBar.findViewById(R.id.action_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), USearchActivity.class);

                startActivity(intent, R.anim.pop_in, R.anim.default_fade_out);
                EventTracker.track(new TrackEvent(2800, 23));
            }
        });
    }

    private void setTabFragmentsAndTitles() {
        // The array needs at least four entries: indices 1 to 3 are read for the rank tabs, and
        // index 0 titles the first tab.
        mTabTitles = getResources().getStringArray(R.array.quotes_center_fund_types);

        mTabFragments = new Fragment[]{
                new DJWeeklySaleFragment(),
                DJFundRankFragment.newInstance("yield", mTabTitles[1]),
                DJFundRankFragment.newInstance("zsph", mTabTitles[2]),
                DJFundRankFragment.newInstance("qdph", mTabTitles[3])
        };

        // Tracks the first tab on creation, since onPageSelected does not fire for the initial
        // page.
        TrackEvent event = new TrackEvent(2800, 25);
        event.addProperty("tab", mTabTitles[0]);
        EventTracker.track(event);
    }

    public void updateUnread(String unreadCount) {
        View view = findViewById(R.id.unread_count);
        DensityUtil.setUnreadText(unreadCount, (ImageView) view);
    }

    public void updateStrategyState(boolean hasNew) {
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The modulo wraps positions past the fragment array; for example, with five titles,
         * position 4 maps to fragment 0.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return mTabFragments[position % mTabFragments.length];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position % mTabTitles.length];
        }

        @Override
        public int getCount() {
            return mTabTitles.length;
        }
    }

}
