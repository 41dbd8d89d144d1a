/*
 * Hosts the new-stock subscription screen: a swipe-disabled ViewPager with a tab indicator holds
 * child pages. Their titles come from one of two title arrays, chosen by whether any trade account
 * exists. The current account comes from the arguments, or else from the manager's selected aid;
 * the title bar shows it and opens a picker when there are several accounts. Choosing a different
 * account updates the title, pushes the account to each created child page, reloads them and saves
 * the choice. mTabFragments caches the child fragments by tab position, and page selections are
 * sent to EventTracker.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.TradeAccountPicker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 新股申购页面
 *
 */
public class NewStockSubscribeContainerFragment extends BaseFragment {

    //params
    public static final String ARG_TRADE_ACCOUNT = "arg_trade_account";
    /**
     * Tab shown first. It defaults to 0 and is ignored unless it is below the tab count.
     */
    public static final String ARG_DEFAULT_SHOW_TAB = "arg_default_show_tab";

    //view
    private TabPageIndicator pagerIndicator;
    private View mTitleBackView;
    private TextView mTitleBrokerView;
    private View mTitleBrokerArrowView;
    private SwitchSwipeEnableViewPager mViewPager;
    private TradeAccountPicker mBrokerListDialog;

    //data
    private ArrayList<TradeAccount> mTradeAccounts;
    private TradeAccount mCurrentTradeAccount;
    private String[] mTabTitles;
    /**
     * Cache of child pages by tab position; a slot stays null until the pager creates that page.
     * Slots 0 and 1 hold NewStockSubscribeListFragment, and slot 2 holds
     * NewStockSubscribeRecordListFragment.
     */
    private Fragment[] mTabFragments;
    private int mDefaultShowTabIndex;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After re-creation the child manager already holds the restored pages, so they seed the
        // cache in the order the manager lists them; instantiateItem later overwrites each slot by
        // position.
        if (savedInstanceState != null && getChildFragmentManager().getFragments() != null) {
            mTabFragments = getChildFragmentManager().getFragments().toArray(new Fragment[0]);
        }

        ((BaseActivity) getActivity()).getSupportActionBar().hide();
        mTradeAccounts = TradeAccountManager.getTradeAccounts();
        mCurrentTradeAccount = getArguments().getParcelable(ARG_TRADE_ACCOUNT);
        if (mTradeAccounts.size() == 0) {
            mTabTitles = getResources().getStringArray(R.array.trade_new_stock_subscribe_tab_titles_no_account);
        } else {
            mTabTitles = getResources().getStringArray(R.array.trade_new_stock_subscribe_tab_titles);
        }
        // Pads a short restored cache with null slots so every tab position has an index: two
        // restored pages with three titles give length 3 with a null last slot.
        if (mTabFragments != null && mTabFragments.length < mTabTitles.length) {
            mTabFragments = Arrays.copyOf(mTabFragments, mTabTitles.length);
        }
        // The fallback is used only when accounts exist; with none, the current account stays null
        // and the title hides the broker name.
        if (mCurrentTradeAccount == null && mTradeAccounts.size() != 0) {
            mCurrentTradeAccount = TradeAccountManager.getTradeAccountByAid(TradeAccountManager.getSelectedAid());
        }
        mDefaultShowTabIndex = getArguments().getInt(ARG_DEFAULT_SHOW_TAB, 0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_new_stock_subscribe, container, false);
    }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();

        pagerIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mViewPager = (SwitchSwipeEnableViewPager) findViewById(R.id.pager);
        //不允许滚动
        mViewPager.setSwipeEnable(false);
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        pagerIndicator.setViewPager(mViewPager);
        // An out-of-range index leaves the pager on its first page and records no initial event.
        if (mDefaultShowTabIndex < mTabTitles.length) {
            mViewPager.setCurrentItem(mDefaultShowTabIndex);
            writeEvent(mDefaultShowTabIndex);
        }
        // The listener is added after the initial setCurrentItem, so the first page is tracked
        // once, by the direct writeEvent call above.
        mViewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void initTitleBar() {
        mTitleBackView = findViewById(R.id.action_bar_back);
        mTitleBrokerView = (TextView) findViewById(R.id.action_bar_broker_name);
        mTitleBrokerArrowView = findViewById(R.id.action_bar_broker_arrow);

        mTitleBackView.setOnClickListener(titleBackOnClickListener);
        mTitleBrokerView.setOnClickListener(titleBrokerOnClickListener);
        findViewById(R.id.new_stock_calendar).setOnClickListener(newStockCalendarOnClickListener);

        updateTitleTradeAccount();
    }

    private void updateTitleTradeAccount() {
        // The views exist only after initTitleBar, so earlier calls do nothing.
        if (mTitleBrokerView == null || mTitleBrokerArrowView == null) {
            return;
        }
        if (mCurrentTradeAccount == null) {
            mTitleBrokerView.setVisibility(View.GONE);
        } else {
            mTitleBrokerView.setText(String.format(getString(R.string.broker_name_and_account_nickname),
                    mCurrentTradeAccount.getTradeBroker().getTraderName(), mCurrentTradeAccount.getRealAccountId()));
        }

        // The arrow shows only with more than one account, matching the click handler, which opens
        // the picker only in that case.
        if (mTradeAccounts != null && mTradeAccounts.size() > 1) {
            mTitleBrokerArrowView.setVisibility(View.VISIBLE);
        } else {
            mTitleBrokerArrowView.setVisibility(View.GONE);
        }
    }

    /**
     * 更换组合
     */
    private void changeTradeAccount(TradeAccount account) {
        // A refresh is needed when exactly one of the old and new accounts is null, or both exist
        // with different aids. Reselecting the same aid only redraws the title.
        boolean needRefresh = false;
        needRefresh |= (mCurrentTradeAccount == null && account != null);
        needRefresh |= (mCurrentTradeAccount != null && account == null);
        needRefresh |= (mCurrentTradeAccount != null && account != null && !TextUtils.equals(account.getAid(), mCurrentTradeAccount.getAid()));
        if (!needRefresh) {
            updateTitleTradeAccount();
            return;
        }
        mCurrentTradeAccount = account;
        updateTitleTradeAccount();
        // Children receive the new account before refreshData, so their reloads use it.
        updateChildFragmentAccount();
        refreshData();
        if (mCurrentTradeAccount != null) {
            // For a non-null account, the switch is reported with the user id and the account's
            // tid. The local list is reordered around the account, and the account is saved as
            // current.
            TradeAccountManager.notifyAccountSwitched(UserSession.getInstance().getUserId(), mCurrentTradeAccount.getTid(), getContext());
        }
        if (mCurrentTradeAccount != null) {
            TradeAccountManager.reorderTradeAccounts(mTradeAccounts, mCurrentTradeAccount);
            TradeAccountManager.saveCurrentTradeAccount(mCurrentTradeAccount);
        }
    }

    private void refreshData() {
        // Slots are fixed to tab positions: both list pages reload, and the record page gets the
        // account again only when accounts exist.
        if (mTabFragments == null || mTabFragments.length == 0) {
            return;
        }
        if (mTabFragments[0] != null) {
            ((NewStockSubscribeListFragment) mTabFragments[0]).refreshData();
        }
        if (mTabFragments[1] != null) {
            ((NewStockSubscribeListFragment) mTabFragments[1]).refreshData();
        }
        if (mTabFragments[2] != null && mTradeAccounts.size() > 0) {
            ((NewStockSubscribeRecordListFragment) mTabFragments[2]).updateChildFragmentAccount(mCurrentTradeAccount);
        }
    }

    /**
     * 将当前组合同步给各子页面
     */
    private void updateChildFragmentAccount() {
        if (mTabFragments == null || mTabFragments.length == 0) {
            return;
        }
        if (mTabFragments[0] != null) {
            ((NewStockSubscribeListFragment) mTabFragments[0]).updateChildFragmentAccount(mCurrentTradeAccount);
        }
        if (mTabFragments[1] != null) {
            ((NewStockSubscribeListFragment) mTabFragments[1]).updateChildFragmentAccount(mCurrentTradeAccount);
        }
        if (mTabFragments[2] != null) {
            ((NewStockSubscribeRecordListFragment) mTabFragments[2]).updateChildFragmentAccount(mCurrentTradeAccount);
        }
    }

    //**************** viewpager adapter ****************
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getItemInstance(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // For a page the manager already holds, such as after restore, super returns that
            // fragment without calling getItem. Recording it here keeps the cache pointing at the
            // live instances.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            //viewPage 滑动 会被调用 保存当前页 Fragment 的实例对象
            if (position < mTabFragments.length) {
                mTabFragments[position] = fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // The modulo keeps the title index in range for any position.
            return mTabTitles[position % mTabTitles.length];
        }

        @Override
        public int getCount() {
            return mTabTitles.length;
        }

        private Fragment getItemInstance(int position) {
            // Allocates one slot per title on first use when nothing was restored.
            if (mTabFragments == null) {
                mTabFragments = new Fragment[mTabTitles.length];
            }
            if (mTabFragments[position] == null) {
                // Positions 0 and 1 create list pages with types 1 and 2, and position 2 creates
                // the record page. Any other position leaves the slot null and returns null.
                if (position == 0) {
                    mTabFragments[position] = NewStockSubscribeListFragment.newInstance(1, mCurrentTradeAccount);
                } else if (position == 1) {
                    mTabFragments[position] = NewStockSubscribeListFragment.newInstance(2, mCurrentTradeAccount);
                } else if (position == 2) {
                    mTabFragments[position] = NewStockSubscribeRecordListFragment.newInstance(mCurrentTradeAccount);
                }
            }
            return mTabFragments[position];
        }
    }

    //event
    private View.OnClickListener titleBrokerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // With no accounts the broker setup page is opened and this screen closes. With
            // exactly one, there is nothing to pick.
            if (mTradeAccounts == null || mTradeAccounts.size() == 0) {
                UrlOpener.open(UrlBuilder.buildUrl("/broker/config"), getContext());
                getActivity().finish();
            } else if (mTradeAccounts != null && mTradeAccounts.size() == 1) {
                // 无操作
            } else {
                // A new picker is built only when a current account exists; otherwise the
                // previously built picker is shown.
                if (mCurrentTradeAccount != null) {
                    mBrokerListDialog = new TradeAccountPicker(getContext(), mCurrentTradeAccount, mTradeAccounts, brokerChooseListener);
                }
                mBrokerListDialog.show();
            }
        }
    };

    private TradeAccountPicker.OnAccountSelectedListener brokerChooseListener = new TradeAccountPicker.OnAccountSelectedListener() {
        @Override
        public void onAccountSelected(TradeAccount account) {
            // changeTradeAccount ignores a pick of the account that is already current.
            changeTradeAccount(account);
        }
    };

    private View.OnClickListener titleBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            getActivity().onBackPressed();
        }
    };

    private View.OnClickListener newStockCalendarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The calendar page is opened with the manager's selected aid as an "aid" query
            // parameter, which is added only when that aid is non-empty.
            EventTracker.track(new TrackEvent(1530, 4));
            String newStockCalendarLink = UrlBuilder.buildUrl("/stock/ipo");
            if (!TextUtils.isEmpty(TradeAccountManager.getSelectedAid())) {
                newStockCalendarLink = newStockCalendarLink + "?aid=" + TradeAccountManager.getSelectedAid();
            }
            UrlOpener.open(newStockCalendarLink, getContext());
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            // Only page selection is tracked; the scroll callbacks are empty.
            writeEvent(position);
        }

        @Override
        public void onPageScrollStateChanged(final int state) {

        }
    };

    //util
    private void writeEvent(int index) {
        // Index 0 maps to type 1, index 1 to type 2, and any other index to type 3. Each type is
        // sent with the same fixed code.
        int type;
        switch (index) {
            case 0:
                type = 1;
                break;
            case 1:
                type = 2;
                break;
            default:
                type = 3;
                break;
        }
        EventTracker.trackAction(1530, type);
    }
}
