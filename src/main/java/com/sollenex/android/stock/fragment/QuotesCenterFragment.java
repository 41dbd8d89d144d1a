/*
 * Builds the quote center screen: a tab pager whose tabs depend on the QUOTE_CENTER_TYPE argument
 * (default, fund/bond or industry). onCreate reads the arguments and fills the parallel mTabTitles
 * and mTabFragments arrays. onCreateView inflates the layout once, caches it, and wires the
 * adapter, indicator, tab-change tracking and scroll shadow. onViewCreated sets up or hides the
 * nav bar, picks the starting tab from the activity intent's exchange extra, and pushes a
 * pull-down ad update. refreshData and updatePullDownAd both forward to the fragment of the
 * current tab.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.sollenex.android.common.BaseFragmentSupportNotice;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.common.widget.SNBTipsView;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.message.RecentTalkActivity;
import com.sollenex.android.stock.FundRankFragment;
import com.sollenex.android.stock.fund.QuoteCenterContainerFragment;

public class QuotesCenterFragment extends BaseFragmentSupportNotice implements BaseFragment.RefreshListener {

	public static final String QUOTE_CENTER_TYPE = "quote_center_type";
	public static final String QUOTE_CENTER_TITLE = "quote_center_title";

	public static final String EXTRA_EXCHANGE_TYPE = "extra_exchange_type";

	/**
	 * Category codes read from QUOTE_CENTER_TYPE; they decide the tab set, nav bar visibility and
	 * tracking.
	 */
	public static final int QUOTE_CENTER_DEFAULT = 1000;
    public static final int QUOTE_CENTER_FUND_BOND = 1001;
    public static final int QUOTE_CENTER_INDUSTRY = 1002;
    public static final String QUOTE_CENTER_INDUSTRY_INDEX = "quote_center_industry_index";
	private int mQuoteCenterCategory = QUOTE_CENTER_DEFAULT;
	private String mTitle = "示例行情";
    /**
     * May stay null; the fund button then does nothing.
     */
    public QuoteCenterContainerFragment.SwitchCallback mCallback;

	private View mContainerView;
	private SwitchSwipeEnableViewPager mViewPager;
	private TabPageIndicator mTabPageIndicator;
	private FragmentPagerAdapter mAdapter;
	private View mIndicatorShadow;
	private SNBTipsView mSnbTipsView;

	private String[] mTabTitles;
	/**
	 * Parallel to mTabTitles by tab position; the adapter takes its count from the titles and its
	 * fragments from this array.
	 */
	private Fragment[] mTabFragments;

    public void setSwitchCallback(QuoteCenterContainerFragment.SwitchCallback callback) {
        mCallback = callback;
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageId("quote");

		if (getArguments() != null) {
			// Without arguments, the category and title keep their field defaults.
			mQuoteCenterCategory = getArguments().getInt(QUOTE_CENTER_TYPE, QUOTE_CENTER_DEFAULT);
			mTitle = getArguments().getString(QUOTE_CENTER_TITLE, "示例行情");
		}

		setTitle(mTitle);
		// Must run here, before onCreateView, because the adapter created there reads both arrays.
		setTabFragmentsAndTitles();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so wiring happens only once. On reuse,
		// the else branch detaches it from its old parent, because a View with a parent cannot be
		// added to another container.
		if (mContainerView == null) {
			mContainerView = inflater.inflate(R.layout.fragment_quotes_center, container, false);
			mViewPager = (SwitchSwipeEnableViewPager) mContainerView.findViewById(R.id.pager);
			mTabPageIndicator = (TabPageIndicator) mContainerView.findViewById(R.id.indicator);
			mIndicatorShadow =  mContainerView.findViewById(R.id.indicator_shadow);
            if (mQuoteCenterCategory == QUOTE_CENTER_DEFAULT) {
                mTabPageIndicator.setTextHorizontalMargin((int)DensityUtil.dip2px(10));
            }

			// Stock is shown as selected; tapping fund only notifies mCallback with "type_fund".
			mContainerView.findViewById(R.id.page_type_stock).setSelected(true);
            mContainerView.findViewById(R.id.page_type_fund).setSelected(false);

			mContainerView.findViewById(R.id.page_type_fund).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCallback != null) {
                        mCallback.onSwitch("type_fund");
                    }
				}
			});

			// Uses the child fragment manager, so the tab fragments are nested under this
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
                    // Only the default and industry categories are tracked, with ui type 25 or 7.
                    // For example, an industry tab switch sends TrackEvent(2800, 7) with that
                    // tab's title.
                    if (mQuoteCenterCategory == QUOTE_CENTER_DEFAULT || mQuoteCenterCategory == QUOTE_CENTER_INDUSTRY) {
                        int uiType = mQuoteCenterCategory == QUOTE_CENTER_INDUSTRY ? 7 : 25;
                        TrackEvent event = new TrackEvent(2800, uiType);
                        event.addProperty("tab", mTabTitles[position]);
                        EventTracker.track(event);
                    }
                    // Pull-down ads are refreshed only for default-category tabs backed by
                    // QuotesCenterItemFragment; FundRankFragment tabs are skipped.
                    if (mQuoteCenterCategory == QUOTE_CENTER_DEFAULT &&
                            mTabFragments[position] instanceof QuotesCenterItemFragment) {
                        QuotesCenterItemFragment item = (QuotesCenterItemFragment) mTabFragments[position];
                        if (item != null && item.isAdded()) {
                            item.updatePullDownAd(mPageId);
                        }
                    }
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			mTabPageIndicator.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					// The shadow shows while the indicator can still scroll right and hides at the
					// right end. Only the VISIBLE and INVISIBLE states are toggled, so a GONE
					// shadow is never changed.
					boolean isHorizontalScrolled = mTabPageIndicator.canScrollHorizontally(1);
					if (mIndicatorShadow.getVisibility() == View.VISIBLE && !isHorizontalScrolled) {
						mIndicatorShadow.setVisibility(View.INVISIBLE);
					} else if (mIndicatorShadow.getVisibility() == View.INVISIBLE  && isHorizontalScrolled) {
						mIndicatorShadow.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			if (mContainerView.getParent() != null) {
				((ViewGroup)mContainerView.getParent()).removeView(mContainerView);
			}
		}

        // Runs on every view creation, so an industry screen always reopens on the index from its
        // arguments, defaulting to 0. Arguments must be present here.
        if (mQuoteCenterCategory == QUOTE_CENTER_INDUSTRY) {
            Bundle arg = getArguments();
            int currentIndex = arg.getInt(QUOTE_CENTER_INDUSTRY_INDEX, 0);
            mViewPager.setCurrentItem(currentIndex);
        }

		return mContainerView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // Fund/bond and industry screens hide the nav bar; only the default screen gets its
        // message and search handlers.
        if (mQuoteCenterCategory == QUOTE_CENTER_FUND_BOND ||
                mQuoteCenterCategory == QUOTE_CENTER_INDUSTRY) {
            mContainerView.findViewById(R.id.quotes_center_nav_bar).setVisibility(View.GONE);
        } else {
            setActionBarListener();
        }

		if (getActivity().getIntent() == null || getActivity().getIntent().getStringExtra(EXTRA_EXCHANGE_TYPE) == null) {

		} else {
			// Maps CN to tab 0, US to 1, HK to 2 and AH to 3. Each jump is skipped when there are
			// too few tabs, and any other value leaves the current tab.
			final String market = getActivity().getIntent().getStringExtra(EXTRA_EXCHANGE_TYPE);
			if (market.equals("CN")) {
				mViewPager.setCurrentItem(0);

			} else if (market.equals("US")) {
				if (mAdapter.getCount() >= 2) {
					mViewPager.setCurrentItem(1);
				}

			} else if (market.equals("HK")) {
				if (mAdapter.getCount() >= 3) {
					mViewPager.setCurrentItem(2);
				}

			} else if (market.equals("AH")) {
				if (mAdapter.getCount() >= 4) {
					mViewPager.setCurrentItem(3);
				}
			}
		}

		// Runs after the starting tab is chosen, so the ad update reaches that tab.
		updatePullDownAd(mPageId);
	}

	@Override
	protected void updatePullDownAd(String pageId) {
		super.updatePullDownAd(pageId);

		// 如果pageId为空，不做加载操作
		if (TextUtils.isEmpty(mPageId)) {
			return;
		}

		// 如果pageId匹配，则交给当前tab更新下拉广告
		if (mPageId.equals(pageId)) {
			if (mViewPager != null && mTabFragments != null) {
				if (mViewPager.getCurrentItem() >= 0 && mViewPager.getCurrentItem() < mTabFragments.length &&
						mTabFragments[mViewPager.getCurrentItem()] instanceof QuotesCenterItemFragment) {
					QuotesCenterItemFragment item = (QuotesCenterItemFragment) mTabFragments[mViewPager.getCurrentItem()];
					if (item != null && item.isAdded()) {
						item.updatePullDownAd(pageId);
					}
				}
			}
		}
	}

	private void setActionBarListener() {
		final View actionBarContainer = mContainerView.findViewById(R.id.quotes_center_nav_bar);
        ViewGroup.LayoutParams lp = actionBarContainer.getLayoutParams();
        // The bar's height is status bar plus action bar, and its top padding equals the status
        // bar height, so the bar's contents sit below the status bar.
        lp.height = StatusBarUtil2.getStatusBarHeight(getContext()) + DensityUtil.getActionBarHeight(getContext());
        actionBarContainer.setLayoutParams(lp);
        actionBarContainer.setPadding(0, StatusBarUtil2.getStatusBarHeight(getContext()), 0, 0);
		actionBarContainer.findViewById(R.id.action_message).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RecentTalkActivity.class);
				startActivity(intent);
			}
		});

		actionBarContainer.findViewById(R.id.action_search).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Search opens with the extra "extra_from_page" set to "mtl" and a custom enter
				// and exit animation, and is tracked as event 23.
				Intent intent = new Intent(getContext(), USearchActivity.class);
				intent.putExtra("extra_from_page", "mtl");
				startActivity(intent, R.anim.pop_in, R.anim.default_fade_out);
				EventTracker.track(new TrackEvent(2800, 23));
			}
		});
	}

	private void setTabFragmentsAndTitles() {
		if (mQuoteCenterCategory == QUOTE_CENTER_DEFAULT) {
			// The default set has nine tabs, so quotes_center_types must hold at least nine
			// strings or the lookups throw ArrayIndexOutOfBoundsException.
			mTabTitles = getResources().getStringArray(R.array.quotes_center_types);
			mTabFragments = new Fragment[] {
					QuotesCenterItemFragment.newInstance(1, mTabTitles[0]),
					QuotesCenterItemFragment.newInstance(101, mTabTitles[1]),
					QuotesCenterItemFragment.newInstance(2, mTabTitles[2]),
					QuotesCenterItemFragment.newInstance(3, mTabTitles[3]),
					QuotesCenterItemFragment.newInstance(7, mTabTitles[4]),
					FundRankFragment.newInstance(1, mTabTitles[5]),
					QuotesCenterItemFragment.newInstance(5, mTabTitles[6]),
					FundRankFragment.newInstance(4, mTabTitles[7]),
					QuotesCenterItemFragment.newInstance(9, mTabTitles[8])
			};

            // The first tab is tracked here because the page-change listener is only attached
            // later, in onCreateView.
            TrackEvent event = new TrackEvent(2800, 25);
            event.addProperty("tab", mTabTitles[0]);
            EventTracker.track(event);

		} else if (mQuoteCenterCategory == QUOTE_CENTER_FUND_BOND) {
			mTabTitles = getResources().getStringArray(R.array.quotes_fund_bond_types);
			mTabFragments = new Fragment[] {
					FundRankFragment.newInstance(1, mTabTitles[0]),
					QuotesCenterItemFragment.newInstance(5, mTabTitles[1]),
			};
        } else if (mQuoteCenterCategory == QUOTE_CENTER_INDUSTRY) {
            // The industry fragments are fixed at three, while the tab count comes from the
            // industry titles resource.
            mTabFragments = new Fragment[] {
                    IndustryListItemFragment.newInstance("SW2014"),
                    IndustryListItemFragment.newInstance("0003"),
                    IndustryListItemFragment.newInstance("AREA")
            };
            mTabTitles = getResources().getStringArray(R.array.quotes_center_industry_types);

            TrackEvent event = new TrackEvent(2800, 7);
            event.addProperty("tab", mTabTitles[0]);
            EventTracker.track(event);
        }
	}

	public void updateUnread(String count) {
		// Finds the unread badge in this fragment's view and leaves formatting and showing the
		// count to DensityUtil.
		View view = findViewById(R.id.unread_count);
		DensityUtil.showUnreadCount(count, (ImageView) view);
	}

	@Override
	public void onResume() {
		super.onResume();
        showTips();
        
        // Each resume is tracked, including returns from other screens.
        EventTracker.track(new TrackEvent(2800, 21));
	}

	private void showTips() {
		// Posted so the indicator has laid out its tab views first. The tip anchors to the second
		// tab view and is created once, then reused. Any exception, such as too few tab views, is
		// caught, so the tip simply does not show.
		mTabPageIndicator.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (mSnbTipsView == null) {
						View targetView = ((ViewGroup)mTabPageIndicator.getChildAt(0)).getChildAt(1);
						mSnbTipsView = new SNBTipsView(getActivity(), "quote_center_plate_chart_tips", "9.10",
								"可以查看板块资金数据了").anchorTo(targetView, 0, 0);
					}
					mSnbTipsView.show();
				} catch (Exception e) {

				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the tip on pause so it does not outlive the visible screen.
		if (mSnbTipsView != null) {
			mSnbTipsView.hideIfShowing();
		}
	}

	@Override
	public void refreshData() {
        // Only the default category supports manual refresh. The item comes from the adapter's
        // array, and its class decides which manualRefreshing is called.
        if (mQuoteCenterCategory == QUOTE_CENTER_DEFAULT && mAdapter != null) {
            Fragment item = mAdapter.getItem(mViewPager.getCurrentItem());

            if (item != null && item instanceof QuotesCenterItemFragment) {
                ((QuotesCenterItemFragment)item).manualRefreshing();
            } else if (item != null && item instanceof FundRankFragment) {
                ((FundRankFragment)item).manualRefreshing();

            }
         }
	}

    @Override
    protected Boolean shouldSupportSwipeBack() {
        return false;
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The modulo keeps positions inside the fragment array; for example, 3 fragments with
			// 4 titles would map position 3 back to fragment 0.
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
