/*
 * Hosts a stock quote view and a fund view as child fragments in a single FrameLayout, showing one
 * at a time according to mCurrentType. renderPage finds existing children by tag, hides the other
 * child, adds or shows the current one and passes on the cached unread count. It also installs a
 * switch callback that sets mCurrentType and calls renderPage again. updateUnread and
 * updateStrategyState forward to whichever child is visible.
 */
package com.sollenex.android.stock.fund;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.BaseFragmentSupportNotice;
import com.sollenex.android.stock.fragment.QuotesCenterFragment;

public class QuoteCenterContainerFragment extends BaseFragmentSupportNotice implements BaseFragment.RefreshListener {

    /**
     * Each type constant doubles as the tag of its child fragment, which lets renderPage find an
     * existing instance.
     */
    public final static String TYPE_FUND = "type_fund";
    public final static String TYPE_STOCK = "type_stock";
    private View mContainerView;
    String mCurrentType = TYPE_STOCK;
    QuotesCenterFragment mStockFragment;
    FundCenterFragment mFundFragment;
    /**
     * Last unread count received, kept so that a child shown later still gets it in renderPage.
     */
    String mMsgNum;

    @Override
    public void refreshData() {
        // Only the stock child is refreshed; the fund child is not reached here.
        if(mStockFragment != null){
            mStockFragment.refreshData();
        }
    }

    public interface SwitchCallback {
        void onSwitch(String type);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageId("quote");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container view is kept across view recreations so the child fragments inside it stay
        // in place. A reused view is first removed from its old parent, because a view can have
        // only one parent.
        if (mContainerView == null) {
            mContainerView = new FrameLayout(getContext());
            mContainerView.setId(R.id.root_view);
            renderPage();
        } else {
            if (mContainerView.getParent() != null) {
                ((ViewGroup) mContainerView.getParent()).removeView(mContainerView);
            }
        }
        return mContainerView;
    }

    public void renderPage() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Looking children up by tag reuses instances already held by the child fragment manager
        // instead of adding duplicates.
        mStockFragment = (QuotesCenterFragment) getChildFragmentManager().findFragmentByTag(TYPE_STOCK);
        mFundFragment = (FundCenterFragment) getChildFragmentManager().findFragmentByTag(TYPE_FUND);

        // Type matching ignores case; a value matching neither constant changes nothing and
        // commits an empty transaction.
        if (TYPE_STOCK.equalsIgnoreCase(mCurrentType)) {
            if (mFundFragment != null) {
                transaction.hide(mFundFragment);
            }
            if (mStockFragment == null) {
                mStockFragment = new QuotesCenterFragment();
                transaction.add(R.id.root_view, mStockFragment, TYPE_STOCK);
            } else {
                transaction.show(mStockFragment);
                transaction.attach(mStockFragment);
            }
            // The callback is reinstalled on each render; a switch sets the new type and rebuilds
            // the page.
            mStockFragment.setSwitchCallback(new SwitchCallback() {
                @Override
                public void onSwitch(String type) {
                    mCurrentType = type;
                    renderPage();
                }
            });
            mStockFragment.updateUnread(mMsgNum);
        } else if (TYPE_FUND.equalsIgnoreCase(mCurrentType)) {
            if (mStockFragment != null) {
                transaction.hide(mStockFragment);
            }
            if (mFundFragment == null) {
                mFundFragment = new FundCenterFragment();
                transaction.add(R.id.root_view, mFundFragment, TYPE_FUND);
            } else {
                transaction.show(mFundFragment);
                transaction.attach(mFundFragment);
            }
            mFundFragment.setSwitchCallback(new SwitchCallback() {
                @Override
                public void onSwitch(String type) {
                    // Leaving the fund view records a tracking event before switching.
                    EventTracker.track(new TrackEvent(2800, 110));
                    mCurrentType = type;
                    renderPage();
                }
            });
            mFundFragment.updateUnread(mMsgNum);
        }

        transaction.commit();
    }


    public void updateUnread(String unreadCount) {
        mMsgNum = unreadCount;
        // The stock child is checked first; the count goes to the first child that exists and is
        // not hidden.
        if (mStockFragment != null && !mStockFragment.isHidden()) {
            mStockFragment.updateUnread(unreadCount);
        } else if (mFundFragment != null && !mFundFragment.isHidden()) {
            mFundFragment.updateUnread(unreadCount);

        }
    }

    public void updateStrategyState(boolean show) {
        // Strategy state reaches only the fund child, and only when the stock child is absent or
        // hidden and the fund child is visible.
        if (mStockFragment == null || mStockFragment.isHidden()) {
            if (mFundFragment != null && !mFundFragment.isHidden()) {
                mFundFragment.updateStrategyState(show);
            }
        }
    }
}
