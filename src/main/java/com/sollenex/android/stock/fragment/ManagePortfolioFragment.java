/*
 * Hosts two editing pages, one for the portfolio's items and one for its groups, and switches
 * between them through an indicator tab layout. Arguments received by this fragment are copied
 * into the child pages, and children restored by the activity's fragment manager are reused by tag
 * instead of the new instances. The close button calls `done()` on both pages. The activity
 * finishes only once `receiveEditFinishEvent` has counted two `EditFinishEvent`s, received over
 * EventBus between registration in `onViewCreated` and unregistration in `onDestroyView`.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.widget.IndicatorTabLayout;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.trade.view.IndicatorTabView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ManagePortfolioFragment extends BaseFragment implements IndicatorTabLayout.OnTabChangeListener {
    public static final String EXTRA_CATEGORY = "extra_category";
    public static final String EXTRA_PORTFOLIO = "extra_portfolio";
    public static final String EXTRA_GROUP_NAME = "extra_group_name";
    /**
     * Each page is added under this prefix plus its index, which is also the key used to find
     * restored pages.
     */
    private static final String PAGE_TAG = "manage_portfolio_page_";

    private IndicatorTabLayout mIndicatorTabLayout;

    private BaseFragment[] fragments = new BaseFragment[2];
    ManagePortfolioListFragment portfolioListFragment;
    ManagePortfolioGroupFragment portfolioGroupFragment;

    private int category;
    private Portfolio portfolio;
    private String groupName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_manage_portflio, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);

        // The arguments must be present. A missing category reads as 0 and leaves the first tab
        // title as laid out.
        category = getArguments().getInt(EXTRA_CATEGORY);
        portfolio = (Portfolio) getArguments().getParcelable(EXTRA_PORTFOLIO);
        groupName = getArguments().getString(EXTRA_GROUP_NAME);

        mIndicatorTabLayout = (IndicatorTabLayout) findViewById(R.id.indicatorTabLayout);
        IndicatorTabView title1 = ((IndicatorTabView) findViewById(R.id.title1));

        mIndicatorTabLayout.selectTab(0);
        mIndicatorTabLayout.setOnTabChangeListener(this);
        // Only categories 1, 2 and 3 change the tab text; any other value keeps the layout's text.
        if (category == 1) {
            title1.setText("管理本页股票");
        } else if (category == 2) {
            title1.setText("管理本页基金");
        } else if (category == 3) {
            title1.setText("管理本页组合");
        }

        portfolioListFragment = new ManagePortfolioListFragment();
        portfolioGroupFragment = new ManagePortfolioGroupFragment();

        Bundle args1 = new Bundle();
        args1.putInt(EXTRA_CATEGORY, category);
        args1.putParcelable(EXTRA_PORTFOLIO, portfolio);
        args1.putString(EXTRA_GROUP_NAME, groupName);
        portfolioListFragment.setArguments(args1);

        Bundle args2 = new Bundle();
        // The group page reads the category under its own key, not `EXTRA_CATEGORY`.
        args2.putInt("extra_portfolio_category", category);
        portfolioGroupFragment.setArguments(args2);

        // Reuse child pages that the fragment manager restored after recreation.
        if (getActivity().getSupportFragmentManager().findFragmentByTag(PAGE_TAG + 0) != null) {
            portfolioListFragment = (ManagePortfolioListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PAGE_TAG + 0);
        }
        if (getActivity().getSupportFragmentManager().findFragmentByTag(PAGE_TAG + 1) != null) {
            portfolioGroupFragment = (ManagePortfolioGroupFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PAGE_TAG + 1);
        }

        fragments[0] = portfolioListFragment;
        fragments[1] = portfolioGroupFragment;
        switchFragment(0);

        findViewById(R.id.action_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pages are told to finish at once; closing waits for the two finish events
                // counted below.
                portfolioListFragment.done();
                portfolioGroupFragment.done();
            }
        });
    }

    /**
     * Every added page other than the target is hidden, and the target is shown if it is already
     * added. Otherwise it is added under its tag, so a later lookup by index finds it.
     */
    private void switchFragment(int position) {
        FragmentTransaction trasaction = getActivity().getSupportFragmentManager().beginTransaction();
        BaseFragment visibleFragment = fragments[position];
        for (int i = 0; i < fragments.length; i++) {
            BaseFragment f = fragments[i];
            if (f.isAdded()) {
                if (f != visibleFragment) {
                    trasaction.hide(f);
                }
            }

        }
        if (visibleFragment.isAdded()) {
            trasaction.show(visibleFragment);
        } else {
            trasaction.add(R.id.portfolio_manager_container, visibleFragment, PAGE_TAG + position);
        }
        trasaction.commit();
    }

    @Override
    public void onTabChange(String tag, int position) {
        switchFragment(position);
    }

    /**
     * Counts events from any poster and is never reset. Only the second event finishes the
     * activity, and later ones do nothing.
     */
    private int finishEventCount = 0;
    @Subscribe
    public void receiveEditFinishEvent(EditFinishEvent event) {
        finishEventCount++;
        if (finishEventCount == 2) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.default_fade_in,
                    R.anim.push_bottom_out);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in `onViewCreated`, so no events arrive after the view is
        // gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Carries no data; each delivery only increments `finishEventCount`.
     */
    public static class EditFinishEvent {

    }
}
