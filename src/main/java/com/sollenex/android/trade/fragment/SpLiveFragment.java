/*
 * Hosts two child list screens, a live feed and a ranking, behind a tab bar, plus a header with
 * the top three bought and sold stocks and four action buttons. onViewCreated wires the listeners
 * and picks the first tab from the ARG_SHOW_TAB argument. Every tab switch goes through
 * showCurrentFragment, which adds a child once and afterwards only shows or hides it. The
 * presenter is asked for the header lists on each resume, and they are drawn through
 * showTopStocks. jumpToMySpCube and doActionIfHasNoSp are the view callbacks that open a given
 * link or offer several links in a dialog.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.base.MVPBaseFragment;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.trade.contract.SpTopStocksContract;
import com.sollenex.android.trade.model.SpTopStock;
import com.sollenex.android.trade.presenter.SpTopStocksPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpLiveFragment extends MVPBaseFragment<SpTopStocksContract.SpTopStocksPresenter> implements
        SpTopStocksContract.SpTopStocksView {

    /**
     * Tags under which the child fragments are added, so later switches and a recreated fragment
     * manager find the existing instances instead of adding new ones.
     */
    private static final String FRAGMENT_TAG_LIVE_STUDIO = "fragment_tag_live_studio";
    private static final String FRAGMENT_TAG_RANK = "fragment_tag_rank";
    /**
     * Callers set this argument to TAB_LIVE_STUDIO or TAB_RANK.
     */
    public static final String ARG_SHOW_TAB = "extra_show_tab";
    public static final String TAB_LIVE_STUDIO = "live";
    public static final String TAB_RANK = "rank";

    /**
     * Re-read from the child fragment manager at the start of every showCurrentFragment call, so
     * these fields only hold the result of the last lookup.
     */
    private SpLiveStudioFragment mSpLiveStudioFragment = null;
    private SpRankFragment mSpRankFragment = null;
    /**
     * Tab views; showCurrentFragment compares the clicked view against these by identity to decide
     * which child to show.
     */
    private View mLiveStudioTab = null;
    private View mRankTab = null;
    /**
     * Header blocks that share one item layout; the same child ids are filled with buy or sell
     * data by renderItemTopView.
     */
    private View mTopBuyView = null;
    private View mTopSellView = null;

    /**
     * Both tabs share this listener; the clicked view itself is passed on as the tab to show.
     */
    private View.OnClickListener mSwitchTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCurrentFragment(v);
        }
    };

    /**
     * Shared by the four header actions and dispatched by view id; each branch also logs an event
     * with its own second argument, 1 to 4.
     */
    private View.OnClickListener mActionsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action_join) {
                UrlOpener.open(UrlBuilder.buildUrl("/broker/event/realcontest"), getContext());
                EventTracker.logEvent(3405, 1);
            } else if (v.getId() == R.id.action_discuss) {
                UrlOpener.open(UrlBuilder.buildUrl("/k?q=%23实盘讨论%23"), getContext());
                EventTracker.logEvent(3405, 2);
            } else if (v.getId() == R.id.action_my_sp) {
                // A logged-out user is sent to login instead of the account check.
                if (UserSession.needsLogin()) {
                    UserSession.login(getActivity());
                } else {
                    // Delegates the account check to the presenter; the event below is logged
                    // whether or not login was needed.
                    mPresenter.checkSpAccount();
                }
                EventTracker.logEvent(3405, 3);
            } else if (v.getId() == R.id.action_shake) {
                UrlOpener.open(UrlBuilder.buildUrl("/broker/event/shakepk"), getContext());
                EventTracker.logEvent(3405, 4);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableLogTimeOnActivity(1003);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_sp_live, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity) getActivity()).getSupportActionBar().hide();

        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mLiveStudioTab = findViewById(R.id.live_studio_tab);
        mRankTab = findViewById(R.id.rank_tab);
        mLiveStudioTab.setOnClickListener(mSwitchTabClickListener);
        mRankTab.setOnClickListener(mSwitchTabClickListener);

        findViewById(R.id.action_join).setOnClickListener(mActionsOnClickListener);
        findViewById(R.id.action_discuss).setOnClickListener(mActionsOnClickListener);
        findViewById(R.id.action_my_sp).setOnClickListener(mActionsOnClickListener);
        findViewById(R.id.action_shake).setOnClickListener(mActionsOnClickListener);

        mTopBuyView = findViewById(R.id.top_buy);
        mTopSellView = findViewById(R.id.top_sell);

        ((TextView) mTopBuyView.findViewById(R.id.top_type)).setText(R.string.sp_top_buy);
        ((TextView) mTopSellView.findViewById(R.id.top_type)).setText(R.string.sp_top_sell);

        // Arguments may be absent; only the exact value TAB_RANK opens the ranking tab, and no
        // bundle, no value or any other value opens the live feed.
        if (getArguments() != null && TAB_RANK.equals(getArguments().getString(ARG_SHOW_TAB))) {
            showCurrentFragment(mRankTab);
        } else {
            showCurrentFragment(mLiveStudioTab);
        }
    }

    @Override
    public SpTopStocksContract.SpTopStocksPresenter createPresenter() {
        return new SpTopStocksPresenter(this);
    }

    /**
     * 显示Tab对应的fragment，没有则新添加，已存在则显示
     */
    private void showCurrentFragment(View tab) {
        // Looking children up by tag also finds the ones the framework restored after recreation,
        // which keeps a single instance per tab.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        mSpLiveStudioFragment = (SpLiveStudioFragment) getChildFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_LIVE_STUDIO);
        mSpRankFragment = (SpRankFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_RANK);

        // The chosen tab is marked selected, its child is added on first use or shown and attached
        // otherwise, and the other child is hidden if it exists; a view matching neither tab
        // commits an empty transaction.
        if (tab == mLiveStudioTab) {
            mLiveStudioTab.setSelected(true);
            mRankTab.setSelected(false);
            if (mSpLiveStudioFragment == null) {
                mSpLiveStudioFragment = SpLiveStudioFragment.newInstance();
                transaction.add(R.id.list_content, mSpLiveStudioFragment, FRAGMENT_TAG_LIVE_STUDIO);
            } else {
                transaction.show(mSpLiveStudioFragment);
                transaction.attach(mSpLiveStudioFragment);
            }
            if (mSpRankFragment != null) {
                // Hiding rather than removing keeps the hidden child alive; SpLiveStudioFragment
                // reacts to this through onHiddenChanged by stopping or restarting its updates.
                transaction.hide(mSpRankFragment);
            }
            // The event code differs per tab: 5 for the live feed, 6 for the ranking.
            EventTracker.logEvent(3405, 5);

        } else if (tab == mRankTab) {
            mLiveStudioTab.setSelected(false);
            mRankTab.setSelected(true);
            if (mSpRankFragment == null) {
                mSpRankFragment = SpRankFragment.newInstance();
                transaction.add(R.id.list_content, mSpRankFragment, FRAGMENT_TAG_RANK);
            } else {
                transaction.show(mSpRankFragment);
                transaction.attach(mSpRankFragment);
            }
            if (mSpLiveStudioFragment != null) {
                transaction.hide(mSpLiveStudioFragment);
            }
            EventTracker.logEvent(3405, 6);

        }
        transaction.commit();
    }

    @Override
    protected Boolean shouldSupportSwipeBack() {
        return false;
    }

    @Override
    public void showTopStocks(List<SpTopStock> topBuyList, List<SpTopStock> topSellList) {
        // renderItemTopView reads indices 0 to 2 without checks, so a null list or one with fewer
        // than three entries is skipped and its block keeps its previous text; entries past the
        // third are ignored.
        if (topBuyList != null && topBuyList.size() >= 3) {
            renderItemTopView(topBuyList, mTopBuyView);
        }
        if (topSellList != null && topSellList.size() >= 3) {
            renderItemTopView(topSellList, mTopSellView);
        }
    }

    @Override
    public void jumpToMySpCube(String symbol) {
        // The received string is handed to UrlOpener as it is, with no UrlBuilder step.
        UrlOpener.open(symbol, getContext());
    }

    @Override
    public void doActionIfHasNoSp(String title, Map<String, String> linkActionMap) {
        // Titles and actions are read from the key set and the value collection separately; index
        // i of one matches index i of the other only because both iterate the same map in the same
        // order.
        final ArrayList<String> titles = new ArrayList<>(linkActionMap.keySet());
        final ArrayList<String> actions = new ArrayList<>(linkActionMap.values());
        CommonDialog commonDialog;
        // With one entry, a two-button dialog is built whose listener reacts only to id 2, opening
        // the single action and dismissing; other ids do nothing in this listener.
        if (linkActionMap.size() == 1) {
            commonDialog = CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, int id) {
                    if (id == 2) {
                        UrlOpener.open(actions.get(0), getContext());
                        dialog.dismiss();
                    }
                }
            }).setLeftButton(getString(R.string.cancel)).setRightButton(titles.get(0));
            commonDialog.show();
        } else {
            // With several entries, a menu is shown whose last item is cancel. With two actions
            // the items are [a, b, cancel]: ids 0 and 1 open actions 0 and 1, while id 2 fails the
            // size check and only dismisses.
            titles.add(getString(R.string.cancel));
            commonDialog = CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
                @Override public void onButtonClick(CommonDialog dialog, int id) {
                    if (id <= actions.size() - 1) {
                        UrlOpener.open(actions.get(id), getContext());
                    }
                    dialog.dismiss();
                }
            });
            commonDialog.setMenuItems(titles);
        }
        // Settings shared by both shapes: dismissable, the tip title, and the received title text
        // as the centered body.
        commonDialog.setDismissable(true)
                .setTitle(getString(R.string.tip))
                .setContent(title)
                .setContentGravity(Gravity.CENTER)
                .show();
    }

    /**
     * Fills the three name and percentage rows of one header block from list entries 0, 1 and 2,
     * so callers must supply at least three entries; percentages arrive as strings and are
     * formatted by NumberFormatter.
     */
    private void renderItemTopView(List<SpTopStock> topList, View itemTopView) {
        ((TextView) itemTopView.findViewById(R.id.top_one_stock_name)).setText(topList.get(0).getName());
        ((TextView) itemTopView.findViewById(R.id.top_one_stock_percentage))
                .setText(NumberFormatter.formatPercentFromString(topList.get(0).getPercentage()));
        ((TextView) itemTopView.findViewById(R.id.top_two_stock_name)).setText(topList.get(1).getName());
        ((TextView) itemTopView.findViewById(R.id.top_two_stock_percentage))
                .setText(NumberFormatter.formatPercentFromString(topList.get(1).getPercentage()));
        ((TextView) itemTopView.findViewById(R.id.top_three_stock_name)).setText(topList.get(2).getName());
        ((TextView) itemTopView.findViewById(R.id.top_three_stock_percentage))
                .setText(NumberFormatter.formatPercentFromString(topList.get(2).getPercentage()));

    }

    @Override
    public void onPause() {
        // The presenter's refreshCubeStatus runs on every pause, before the base class pause
        // handling.
        mPresenter.refreshCubeStatus();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the header lists on every resume, including returns from pages opened by the
        // action buttons.
        mPresenter.loadTopStocks();
    }
}
