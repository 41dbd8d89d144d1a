/*
 * Hosts the bank transfer screen for one trade account as three pager tabs: transfer in, transfer
 * out and transfer records. onCreate looks up the account from the ARG_AID argument; if none is
 * found it shows a toast and closes the activity one second later, and onViewCreated then does
 * nothing. Otherwise onViewCreated prepares the pager and requests the bank info. The tab
 * fragments are built only after that request answers, on success or failure, so each tab gets the
 * bank info known at that moment. An expired-token error starts broker re-authentication and a new
 * request, which builds the tabs again, so the old child fragments are removed each time the
 * adapter is set.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.JsonArray;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.utils.SchedulerUtils;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.BrokerAuthHelper;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.BankInfo;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class BankTransferContainerFragment extends BaseFragment {

    public static final String ARG_DEFAULT_SHOW_TAB = "arg_default_show_tab";

    public static final String ARG_AID = "extra_tid";

    /**
     * Tab indices serve both as pager positions and as indexes into tabFragments; initFragments
     * fills the slots in this order.
     */
    public static final int TAB_TRANSFER_IN = 0;

    public static final int TAB_TRANSFER_OUT = 1;

    public static final int TAB_TRANSFER_RECORDS = 2;

    /**
     * Holds the current child fragment for each tab. It is null until built, and it is set back to
     * null by clearFragments so that the next adapter builds new fragments.
     */
    private Fragment[] tabFragments = null;

    private String[] tabTiles = null;

    private SwitchSwipeEnableViewPager mViewPager = null;

    private TabPageIndicator pagerIndicator = null;

    private TradeAccount mTradeAccount = null;

    private BankInfo mBankInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the child fragment manager has already restored the old tab fragments,
        // so they are captured here and removed by clearFragments before the new adapter is set.
        if (savedInstanceState != null && getChildFragmentManager().getFragments() != null) {
            tabFragments = getChildFragmentManager().getFragments().toArray(new Fragment[0]);
        }

        setTitle(R.string.bank_transfer);

        mTradeAccount = TradeAccountManager.findAccount(getArguments().getString(ARG_AID));

        tabTiles = getResources().getStringArray(R.array.bank_transfer_tab_titles);

        if (mTradeAccount == null) {
            ToastUtil.show(R.string.trade_account_not_find);

            // The one-second delay lets the toast be seen before the activity closes; the activity
            // is checked again because the fragment may be detached by then.
            SchedulerUtils.mainWorker.schedule(new Action0() {
                @Override
                public void call() {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_view_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mTradeAccount == null) {
            return;
        }

        pagerIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mViewPager = (SwitchSwipeEnableViewPager) findViewById(R.id.pager);

        // A limit equal to the tab count keeps every tab's fragment alive, so the entries in
        // tabFragments stay in use while the user moves between tabs.
        mViewPager.setOffscreenPageLimit(tabTiles.length);
        mViewPager.setSwipeEnable(false);

        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // The adapter is not set here; it waits for the bank info so that the tab fragments can be
        // built with it.
        queryBankInfo();
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Hides any keyboard left open by an amount or password field when the user moves to
            // another tab.
            hideKeyboard();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    /**
     * Both callbacks end in setViewPagerAdapter, so the tabs appear even when the request fails;
     * in that case they receive a null BankInfo.
     */
    private void queryBankInfo() {
        ApiSession.getHttpClient().fetchBankInfo(
                mTradeAccount.getTid(),
                mTradeAccount.getAid(),
                new HostBoundRequest<JsonArray>(this) {
                    @Override
                    public void onSuccess(JsonArray bankInfos) {
                        // Only the first element of the response array is used. An empty array
                        // gives null, which BankTransferFragment replaces with an empty BankInfo.
                        mBankInfo = bankInfos.size() > 0
                                ? GsonUtil.getGson().fromJson(bankInfos.get(0).getAsJsonObject(), BankInfo.class)
                                : null;
                        setViewPagerAdapter();
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        if (e instanceof SNBFApiError) {
                            SNBFApiError apiError = (SNBFApiError) e;

                            // Re-authentication is tried only for a token-expired code that comes
                            // with error data; any other error is only shown as a toast.
                            if (BrokerAuthHelper.isTokenExpired(apiError.getErrorCode())
                                    && apiError.getData() != null) {
                                refreshToken(apiError);
                            } else {
                                ToastUtil.show(e);
                            }

                        } else {
                            ToastUtil.show(e);
                        }

                        setViewPagerAdapter();
                    }
                }
        );
    }

    /**
     * Can run more than once, for example after a token-expired failure and again after the retry
     * succeeds, which is why existing tab fragments are removed first. Any exception is printed
     * and not rethrown.
     */
    private void setViewPagerAdapter() {
        try {
            if (tabFragments != null && tabFragments.length > 0) {
                clearFragments();
            }

            ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(pagerAdapter);

            pagerIndicator.setViewPager(mViewPager);

            // The ARG_DEFAULT_SHOW_TAB argument picks the first tab shown, defaulting to 0, the
            // transfer-in tab.
            mViewPager.setCurrentItem(getArguments().getInt(ARG_DEFAULT_SHOW_TAB, 0));
        } catch (Exception e) {
            e.printStackTrace();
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
            // Records whatever fragment the pager attaches at each position, so that
            // showTransferRecordsTab can reach the records fragment later.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            tabFragments[position] = fragment;

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // For positions 0 to 2 the modulo returns the same index; it only wraps if a position
            // reaches the title count.
            return tabTiles[position%tabTiles.length];
        }

        @Override
        public int getCount() {
            return tabTiles.length;
        }

        /**
         * On the first request after the array was cleared, all three tab fragments are built
         * together from the current account and bank info.
         */
        private Fragment getItemInstance(int position) {
            if (tabFragments == null || tabFragments.length <= 0) {
                initFragments();
            }

            return tabFragments[position];
        }
    }

    private void initFragments() {
        // The array is sized from the title resource, which must have at least three entries or
        // the fixed-index assignments below throw.
        tabFragments = new Fragment[tabTiles.length];

        tabFragments[TAB_TRANSFER_IN] = BankTransferFragment.newInstance(BankTransferFragment.TRANSFER_DIRECTION_IN, mTradeAccount, mBankInfo);
        tabFragments[TAB_TRANSFER_OUT] = BankTransferFragment.newInstance(BankTransferFragment.TRANSFER_DIRECTION_OUT, mTradeAccount, mBankInfo);
        tabFragments[TAB_TRANSFER_RECORDS] = TransferRecordsFragment.newInstance(mTradeAccount, mBankInfo);
    }

    /**
     * Called by a transfer tab after a successful transfer. It switches to the records tab and,
     * two seconds later, asks the records fragment to reload. It does nothing if the pager was
     * never set up.
     */
    public void showTransferRecordsTab() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(TAB_TRANSFER_RECORDS);

            SchedulerUtils.mainWorker.schedule(new Action0() {
                @Override
                public void call() {
                    if (tabFragments[TAB_TRANSFER_RECORDS] != null && tabFragments[TAB_TRANSFER_RECORDS] instanceof TransferRecordsFragment) {
                        ((TransferRecordsFragment) tabFragments[TAB_TRANSFER_RECORDS]).refreshData();
                    }
                }
            }, 2, TimeUnit.SECONDS);
        }
    }

    private void hideKeyboard() {
        // Needs an activity, a focused view and that view's window token before it asks the input
        // method manager to hide the keyboard.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            if (getActivity().getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * When re-authentication succeeds, the bank info is requested again and the tabs are rebuilt.
     * On failure nothing more happens, because the tabs were already set up by the failure
     * callback.
     */
    private void refreshToken(SNBFApiError apiError) {
        BrokerAuthHelper.checkAuth(
                apiError.getErrorCode(),
                mTradeAccount,
                (BaseActivity) getActivity(),
                new BrokerAuthHelper.BrokerAuthListener() {
                    @Override
                    public void onSuccess() {
                        queryBankInfo();
                    }

                    @Override
                    public void onFailure() {
                    }
                }).handleError(apiError);
    }

    /**
     * Removes all tab fragments in one transaction and clears the array so that getItemInstance
     * builds new ones. commitNowAllowingStateLoss runs the removal at once, before the new adapter
     * adds fragments, and does not throw if the state was already saved.
     */
    private void clearFragments() {
        if (getChildFragmentManager() == null || getChildFragmentManager().getFragments() == null) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] != null) {
                transaction.remove(tabFragments[i]);

                tabFragments[i] = null;
            }
        }

        tabFragments = null;

        transaction.commitNowAllowingStateLoss();
    }
}
