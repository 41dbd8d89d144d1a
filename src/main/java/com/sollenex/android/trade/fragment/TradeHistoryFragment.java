/*
 * Presents a trade account's records as tabs over a stack of list pages (positions, orders, fills,
 * new-stock subscriptions, statements and cleared positions), and builds only the pages named in
 * functionList. onCreate reads the arguments and picks functionList. onViewCreated then builds one
 * container per name into mListContainer and adds tab views in the same order, so a tab's index is
 * its position in functionList. Tab changes, the refresh menu, pull-to-refresh and group clicks
 * call the presenter, which answers through the TradeRecordView callbacks that fill the adapters
 * and expand groups. The current tab is recognised by its label text, and changeTradeAccount swaps
 * the account, empties every page and reloads.
 */
package com.sollenex.android.trade.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.MVPBaseFragment;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.utils.SchedulerUtils;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.HVListView;
import com.sollenex.android.common.widget.HorizontalScrollHost;
import com.sollenex.android.common.widget.IndicatorTabLayout;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.trade.OrderFullActivity;
import com.sollenex.android.trade.adapter.ClearedPositionAdapter;
import com.sollenex.android.trade.adapter.TradeHistoryTrustDeedListAdapter;
import com.sollenex.android.trade.adapter.TradePositionAdapter;
import com.sollenex.android.trade.adapter.TradeStatementAdapter;
import com.sollenex.android.trade.adapter.TradeTransactionAdapter;
import com.sollenex.android.trade.contract.TradeRecordContract;
import com.sollenex.android.trade.model.ClearedPosition;
import com.sollenex.android.trade.model.ClearedPositionMonthGroup;
import com.sollenex.android.trade.model.RepoPosition;
import com.sollenex.android.trade.model.SectionItem;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradePosition;
import com.sollenex.android.trade.model.TradeRecordResult;
import com.sollenex.android.trade.model.Transaction;
import com.sollenex.android.trade.model.TrustDeed;
import com.sollenex.android.trade.presenter.TradeRecordPresenterImpl;
import com.sollenex.android.trade.view.IndicatorTabView;
import com.sollenex.android.trade.view.LoadingMoreListView;
import com.sollenex.android.trade.view.TradeHistoryExpandableView;
import com.sollenex.android.trade.view.TradeHistoryView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action0;

/**
 * The fragment is its own listener for position row clicks, tab changes, order cancel taps and the
 * one-key clear button, and it is the view side of the record contract.
 */
public class TradeHistoryFragment extends MVPBaseFragment<TradeRecordContract.TradeRecordPresenter> implements AdapterView.OnItemClickListener, IndicatorTabLayout.OnTabChangeListener, TradeHistoryTrustDeedListAdapter.OnCancelOrderListener, TradePositionAdapter.OneKeyClearListener, TradeRecordContract.TradeRecordView {
    private static final int MSG_REFRESH_TRANSACTION = 100;

    /**
     * Statement filter values passed to loadOrderList; statementType starts at ALL and changes
     * only through the statement page's type selector.
     */
    public static final int STATEMENT_TYPE_ALL = 0;
    public static final int STATEMENT_TYPE_TRADE = 1;
    public static final int STATEMENT_TYPE_TRANSFER = 2;

    /**
     * Child fragment tag for the new-stock page, used to find an existing instance in the child
     * fragment manager before a new one is created.
     */
    private static final String NEW_STOCK_RECORD_FRAGMENT_TAG = "NEW_ACCOUNT_FRAGMENT_TAG";
    /**
     * Argument keys read in onCreate and initTabs; Builder sets only the account, full-height,
     * order-reality and default-tab keys.
     */
    public static final String EXTRA_DEFAULT_TAB = "extra_default_tab";
    public static final String EXTRA_IS_PAGE_ORDER_REALITY = "EXTRA_IS_PAGE_ORDER_REALITY";
    public static final String EXTRA_TRADE_ACCOUNT = "extra_trade_account";
    public static final String EXTRA_SHOW_TABS = "EXTRA_SHOW_TABS";
    public static final String EXTRA_CONTENT_FULL_HEIGHT = "extra_content_full_height";
    public static final String EXTRA_TRANSACTION_LIST_CHILD_COULD_CLICK = "transactionChildCouldClick";

    /**
     * Tab names that may appear in functionList; any other name gets neither a page nor a tab
     * view.
     */
    public static final String TAB_POSITION = "tab_position";
    public static final String TAB_TRUST_DEED = "tab_trust_deed";
    public static final String TAB_TRANSACTION = "tab_transaction";
    public static final String TAB_NEW_STOCK = "tab_new_stock";
    public static final String TAB_STATEMENT = "tab_statement";
    public static final String TAB_CLEARED_POSITION = "tab_cleared_position";

    /**
     * Page size for the order list: a reply shorter than this ends load-more in updateOrderList.
     */
    private final int mPageSize = 20;

    private IndicatorTabLayout mIndicatorTab;
    private FrameLayout mListContainer;

    // 持仓
    private TradeHistoryView mPositionContainerView;
    private HVListView mPositionListView;
    private TradePositionAdapter mPositionAdapter;

    // 委托
    private TradeHistoryView mTrustDeedContainerView;
    private LoadingMoreListView mTrustDeedListView;
    private TradeHistoryTrustDeedListAdapter mTrustDeedAdapter;

    // 成交
    private TradeHistoryExpandableView transactionContainerView;
    /**
     * Pull-to-refresh wrapper; the ExpandableListView itself is reached through
     * getRefreshableView().
     */
    private PullToRefreshExpandableListView transactionListView;
    private TradeTransactionAdapter transactionAdapter;
    // 对账单
    private TradeHistoryExpandableView statementContainerView;
    private PullToRefreshExpandableListView statementListView;
    /**
     * Current statement filter, sent with every statement request from refresh, onTabChange and
     * group clicks.
     */
    private int statementType = STATEMENT_TYPE_ALL;
    private TradeStatementAdapter statementAdapter;

    /**
     * Overwritten in onCreate from the arguments with a default of false, so this initializer
     * holds only until then; the value is passed to the transaction adapter.
     */
    private boolean transactionChildCouldClick = true; // 成交列表子项是否可点击查看详情
    /**
     * When true, the tab list is fixed to positions, orders and fills, the title divider is never
     * touched, and order rows do not open the stock page.
     */
    private boolean isPageOrderReality = false;

    /**
     * Set by setTradeHistoryListListener; it may be null, and every use checks for that.
     */
    private TradeHistoryListListener mTradeHistoryListListener;

    /**
     * When true, lists are built full height, and a missing account hides the whole view with GONE
     * instead of INVISIBLE.
     */
    private boolean isListFullHeight;

    /**
     * Handler bound to the thread that constructs the fragment; it is used only to post the tab
     * reselection after a configuration change, and its callbacks are removed in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Ordered tab names; the order sets both the page order in mListContainer and the tab index.
     */
    private List<String> functionList;
    /**
     * Null when no account was passed; several methods check for this and skip account-dependent
     * work.
     */
    private TradeAccount mTradeAccount;
    // 新股申购记录
    private NewStockSubscribeRecordListFragment mNewStockFragment;
    /**
     * FrameLayout that hosts the new-stock child fragment; it stays null when that tab is not in
     * functionList.
     */
    private View mNewStockRecordView;
    /**
     * Made visible on non-order-reality pages, and hidden by switchPage only while the new-stock
     * page shows.
     */
    private View titleDivider;
    //清仓持仓
    private TradeHistoryExpandableView clearedPositionContainerView;
    private PullToRefreshExpandableListView clearedPositionListView;
    private ClearedPositionAdapter clearedPositionAdapter;

    /**
     * All setup is read from getArguments(), so the fragment must be created with an arguments
     * bundle, as Builder does; the EventBus registration here is undone in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).resetActionBar();
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        setTitle(R.string.trade_history);
        // Without an account inside a SingleFragmentActivity, the user gets a toast and the
        // activity finishes a second later; in other hosts the fragment stays, and
        // refreshHistoryVisible hides it.
        mTradeAccount = getArguments().getParcelable(EXTRA_TRADE_ACCOUNT);
        if (mTradeAccount == null) {
            if (getActivity() instanceof SingleFragmentActivity) {
                ToastUtil.show(R.string.trade_account_not_find);
                SchedulerUtils.mainWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        // The fragment may have been detached during the one-second delay, so the
                        // activity is looked up again and skipped when null.
                        if (TradeHistoryFragment.this.getActivity() != null) {
                            TradeHistoryFragment.this.getActivity().finish();
                        }
                    }
                }, 1, TimeUnit.SECONDS);
            }

        }
        isPageOrderReality = getArguments().getBoolean(EXTRA_IS_PAGE_ORDER_REALITY, false);
        transactionChildCouldClick = getArguments().getBoolean(EXTRA_TRANSACTION_LIST_CHILD_COULD_CLICK, false);
        isListFullHeight = getArguments().getBoolean(EXTRA_CONTENT_FULL_HEIGHT, false);
        // An explicit tab list wins; only when none was passed is the list derived from the page
        // kind and the account.
        functionList = getArguments().getStringArrayList(EXTRA_SHOW_TABS);
        if (functionList == null) {
            initFunctionList();
        }
    }

    /**
     * Picks the tab set. The order page gets positions, orders and fills; otherwise the account's
     * tid selects one of the sets below. Any other tid, or a missing account, falls back to
     * orders, fills and statements.
     */
    private void initFunctionList() {
        String[] tabs;
        if (isPageOrderReality) {
            tabs = new String[]{TAB_POSITION, TAB_TRUST_DEED, TAB_TRANSACTION};
        } else {
            if (mTradeAccount != null) {
                String tid = mTradeAccount.getTid();
                // 65535 is the largest char value, and no case below matches it, so an unknown tid
                // reaches the default branch.
                char brokerIndex = 65535;
                // Each case matches the tid's hash and then confirms with equals, so a different
                // string with the same hash leaves brokerIndex unchanged.
                switch (tid.hashCode()) {
                    case 2189146:
                        if (tid.equals("GJZQ")) {
                            brokerIndex = 1;
                            break;
                        }
                        break;
                    case 2191068:
                        if (tid.equals("GLZQ")) {
                            brokerIndex = 2;
                            break;
                        }
                        break;
                    case 75894423:
                        if (tid.equals("PAMID")) {
                            brokerIndex = 0;
                            break;
                        }
                        break;
                }
                // Example: a tid equal to "PAMID" gives index 0 and five tabs ending with cleared
                // positions; "GJZQ" or "GLZQ" give four tabs without cleared positions.
                switch (brokerIndex) {
                    case 0:
                        tabs = new String[]{TAB_TRUST_DEED, TAB_TRANSACTION, TAB_NEW_STOCK, TAB_STATEMENT, TAB_CLEARED_POSITION};
                        break;
                    case 1:
                    case 2:
                        tabs = new String[]{TAB_TRUST_DEED, TAB_TRANSACTION, TAB_NEW_STOCK, TAB_STATEMENT};
                        break;
                    default:
                        tabs = new String[]{TAB_TRUST_DEED, TAB_TRANSACTION, TAB_STATEMENT};
                        break;
                }
            } else {
                tabs = new String[]{TAB_TRUST_DEED, TAB_TRANSACTION, TAB_STATEMENT};
            }
        }
        // Arrays.asList gives a fixed-size list; this class only reads it.
        functionList = Arrays.asList(tabs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_history, container, false);
    }

    /**
     * Every page is built before the tabs, so the containers that onTabChange and switchPage touch
     * already exist when initTabs selects a tab.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListContainer = (FrameLayout) view.findViewById(R.id.portfolio_manager_container);
        mIndicatorTab = (IndicatorTabLayout) view.findViewById(R.id.trade_history_indicator);
        mIndicatorTab.setOnTabChangeListener(this);
        titleDivider = view.findViewById(R.id.title_divider);
        // On the order-reality page the divider keeps whatever visibility the layout gives it.
        if (!isPageOrderReality) {
            titleDivider.setVisibility(View.VISIBLE);
        }
        initListViews();
        initTabs();
        // With a single name the tab bar is hidden, but that page is still selected and shown.
        if (functionList.size() == 1) { //只有一页历史记录时隐藏tab
            mIndicatorTab.setVisibility(View.GONE);
        }
        refreshHistoryVisible();
    }

    /**
     * Without an account the page is hidden: GONE when it fills the height, so it takes no space,
     * and INVISIBLE otherwise, so the surrounding layout keeps its size.
     */
    private void refreshHistoryVisible() {
        if (mTradeAccount == null) {
            if (isListFullHeight) {
                getView().setVisibility(View.GONE);
            } else {
                getView().setVisibility(View.INVISIBLE);
            }
        } else {
            getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives every String posted on the default EventBus, whatever its text, and stops the
     * pull-to-refresh spinner of the current tab; only fills, statements and cleared positions
     * have pull-to-refresh lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshComplete(String msg) {
        String currentName = getCurrentTabName();
        if (TextUtils.equals(currentName, getString(R.string.trade_position))) {
            // 该tab没有下拉刷新列表
        } else if (TextUtils.equals(currentName, getString(R.string.trade_order_list))) {
            // 该tab没有下拉刷新列表
        } else if (TextUtils.equals(currentName, getString(R.string.trade_statement))) {
            statementListView.onRefreshComplete();
        } else if (TextUtils.equals(currentName, getString(R.string.trade_transaction_history))) {
            transactionListView.onRefreshComplete();
        } else if (TextUtils.equals(currentName, getString(R.string.trade_cleared_position))) {
            clearedPositionListView.onRefreshComplete();
        } else if (TextUtils.equals(currentName, getString(R.string.trade_get_new_stock))) {
            // 该tab没有下拉刷新列表
        }
    }

    /**
     * Creates and adds one container per name, in functionList order; names outside the six
     * constants are skipped, so no page is added for them.
     */
    private void initListViews() {
        for (String function : functionList) {
            switch (function) {
                case TAB_POSITION:
                    initListPosition();
                    mListContainer.addView(mPositionContainerView);
                    break;
                case TAB_TRUST_DEED:
                    initListTrustDeed();
                    mListContainer.addView(mTrustDeedContainerView);
                    break;
                case TAB_NEW_STOCK:
                    initListNewRecord();
                    mListContainer.addView(mNewStockRecordView);
                    break;
                case TAB_TRANSACTION:
                    initListTransaction();
                    mListContainer.addView(transactionContainerView);
                    break;
                case TAB_STATEMENT:
                    initListStatement();
                    mListContainer.addView(statementContainerView);
                    break;
                case TAB_CLEARED_POSITION:
                    initClearedPosition();
                    mListContainer.addView(clearedPositionContainerView);
                    break;
            }
        }
    }

    /**
     * Sets up the fills page: a group click loads missing children, a child click opens the stock,
     * and pull-to-refresh runs refresh().
     */
    private void initListTransaction() {
        transactionContainerView = new TradeHistoryExpandableView(getActivity(), isListFullHeight, R.layout.trade_history_transaction_list_group_item);
        transactionContainerView.setEmptyText("暂无成交记录");
        transactionContainerView.setEmptyVisible(false);
        transactionContainerView.setTitle(4);
        transactionListView = transactionContainerView.getExpandableListView();
        transactionListView.getRefreshableView().setOnGroupClickListener(transactionGroupClickListener);
        transactionListView.getRefreshableView().setOnChildClickListener(transactionItemClickListener);
        // A null group indicator and null dividers remove the list's default arrow and separator
        // lines.
        transactionListView.getRefreshableView().setGroupIndicator(null);
        transactionListView.getRefreshableView().setChildDivider(null);
        transactionListView.getRefreshableView().setDivider(null);
        transactionListView.setOnRefreshListener(refreshListener);
        // Whether child rows react to clicks is handed to the adapter as the argument-derived
        // flag.
        transactionAdapter = new TradeTransactionAdapter(transactionChildCouldClick);
        transactionListView.getRefreshableView().setAdapter(transactionAdapter);
    }

    /**
     * Sets up the statement page; its type selector stores the new type, shows it in the header
     * and asks for the list again with a null group.
     */
    private void initListStatement() {
        statementContainerView = new TradeHistoryExpandableView(getActivity(), isListFullHeight, R.layout.trade_history_transaction_list_group_item);
        statementContainerView.setEmptyText("暂无对账单记录");
        statementContainerView.setTitle(7);
        statementContainerView.setEmptyVisible(false);
        statementContainerView.setStatementTypeSelectListener(new TradeHistoryExpandableView.OnStatementTypeSelectListener() {
            @Override
            public void onStatementTypeSelected(int type) {
                statementType = type;
                statementContainerView.setStatementType(type);

                // The reply arrives in updateStatementList, whose statementTypeChanged flag lets
                // it drop a group's old rows.
                mPresenter.loadOrderList(null, statementType);
            }
        });
        statementAdapter = new TradeStatementAdapter();
        // The adapter keeps its own account, so clearDataStatement sets it again after an account
        // change.
        statementAdapter.setAccount(mTradeAccount);

        statementListView = statementContainerView.getExpandableListView();
        statementListView.getRefreshableView().setAdapter(statementAdapter);
        statementListView.getRefreshableView().setOnGroupClickListener(statementGroupClickListener);
        statementListView.getRefreshableView().setGroupIndicator(null);
        statementListView.getRefreshableView().setChildDivider(null);
        statementListView.getRefreshableView().setDivider(null);
        statementListView.setOnRefreshListener(refreshListener);
    }

    /**
     * Sets up the positions page. The account's tid goes to the adapter when an account exists,
     * and one-key clear taps come back to onOneKeyClearClick.
     */
    private void initListPosition() {
        mPositionContainerView = new TradeHistoryView(getActivity(), isListFullHeight);
        mPositionContainerView.setEmptyText("暂无股票持仓");
        mPositionContainerView.setTitle(5);
        mPositionContainerView.setEmptyVisible(false);
        mPositionAdapter = new TradePositionAdapter(getActivity(), false);
        mPositionAdapter.setOneKeyClearListener(this);
        if (mTradeAccount != null) {    // 添加用户类型
            mPositionAdapter.setAccountType(mTradeAccount.getTid());//设置用户类型
        }
        // createPositionListView already stores the new list in mPositionListView; this assignment
        // repeats it.
        mPositionListView = createPositionListView();
        mPositionContainerView.setListView(mPositionListView);
        mPositionListView.setAdapter(mPositionAdapter);
    }

    /**
     * Builds the position list with all its ids, flags and listeners. changeTradeAccount calls it
     * again to build a fresh list, so every setting made here applies to each new list.
     */
    private HVListView createPositionListView() {
        mPositionListView = new HVListView(getContext());
        mPositionListView.setDivider(null);
        mPositionListView.setSelector(R.drawable.transparent_selector);
        mPositionListView.setFixViewId(R.id.fix_view);
        mPositionListView.setScrollViewId(R.id.scroll_view);
        mPositionListView.setScrollContainerId(R.id.scroll_view_container);
        mPositionListView.setFullHeight(isListFullHeight);
        mPositionListView.setIsPinnedSectionNotItem(true);
        mPositionListView.setShadowVisible(false);
        // While a finger is down, the host activity's swipe is disabled so the gesture stays with
        // the list. It is enabled again on release, when the adapter also receives the event.
        mPositionListView.setOnTouchActionListener(new HorizontalScrollHost.TouchActionListener() {
            @Override
            public void onTouchDown(MotionEvent event) {
                ((BaseActivity)getActivity()).setSwipeEnabled(false);
            }

            @Override
            public void onTouchUp(MotionEvent event) {
                ((BaseActivity)getActivity()).setSwipeEnabled(true);
                mPositionAdapter.handleTouchUp(event);
            }
        });
        // Horizontal scrolling also disables swipe, and only the next touch-up enables it again;
        // the adapter records each scroll value under the row's tag.
        mPositionListView.setOnHorizontalScrollChangedListener(new HorizontalScrollHost.HorizontalScrollListener() {
            @Override
            public void onHorizontalScroll(String tag, int value) {
                ((BaseActivity)getActivity()).setSwipeEnabled(false);
                if (mPositionAdapter != null) {
                    mPositionAdapter.saveScrollPosition(tag, value);
                }
            }
        });
        // Row clicks go to this fragment's onItemClick, which forwards position rows to
        // mTradeHistoryListListener.
        mPositionListView.setOnItemClickListener(this);   //添加列表监听
        return mPositionListView;
    }

    /**
     * Sets up the order page; reaching the end of the list calls mLoadMoreListener, which fetches
     * the presenter's current month.
     */
    private void initListTrustDeed() {
        mTrustDeedContainerView = new TradeHistoryView(getActivity(), isListFullHeight);
        mTrustDeedContainerView.setEmptyText("暂无委托记录");
        mTrustDeedContainerView.setTitle(3);
        mTrustDeedContainerView.setEmptyVisible(false);
        mTrustDeedAdapter = new TradeHistoryTrustDeedListAdapter(getActivity());
        mTrustDeedAdapter.setCancelOrderListener(this);
        mTrustDeedListView = mTrustDeedContainerView.getListView();
        mTrustDeedListView.setOnLoadMoreListener(mLoadMoreListener);
        // On the order-reality page, tapping an order row does not open the stock page.
        if (!isPageOrderReality) {
            mTrustDeedListView.setOnItemClickListener(mTrustDeedItemClickListener);
        }
        mTrustDeedListView.setAdapter(mTrustDeedAdapter);
    }

    /**
     * Sets up the cleared-position page with no empty text of its own; its empty and preparing
     * views are supplied later by showClearedPositionEmptyTips and showPreparingDataTips.
     */
    private void initClearedPosition() {
        clearedPositionContainerView = new TradeHistoryExpandableView(getActivity(), isListFullHeight, R.layout.trade_cleared_position_list_group_item);
        clearedPositionContainerView.setEmptyVisible(false);
        clearedPositionContainerView.setTitle(9);
        clearedPositionContainerView.setStockColor(StockColorScheme.getInstance());
        clearedPositionListView = clearedPositionContainerView.getExpandableListView();
        clearedPositionListView.getRefreshableView().setOnChildClickListener(clearedPositionItemClickListener);
        clearedPositionListView.getRefreshableView().setGroupIndicator(null);
        clearedPositionListView.getRefreshableView().setChildDivider(null);
        clearedPositionListView.getRefreshableView().setDivider(null);
        clearedPositionListView.setOnRefreshListener(refreshListener);
        clearedPositionAdapter = new ClearedPositionAdapter();
        clearedPositionListView.getRefreshableView().setAdapter(clearedPositionAdapter);
    }

    private void initListNewRecord() {
        mNewStockRecordView = createNewStockRecordView();
    }

    /**
     * Loads statement groups lazily. Tapping a collapsed group whose children are not yet in the
     * adapter map shows the progress dialog, requests that group, and returns true so the list
     * does not expand it yet; updateStatementList expands it when the data comes. Every other tap
     * returns false and gets the default expand or collapse.
     */
    private ExpandableListView.OnGroupClickListener statementGroupClickListener = new ExpandableListView.OnGroupClickListener() {


        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            if (parent.isGroupExpanded(groupPosition)) {
                return false;
            } else {
                // Guards against a position past the adapter's group list; for example, with three
                // groups loaded, only positions 0 to 2 are looked up.
                if (statementAdapter.getGroups().size() > groupPosition) {
                    String group = statementAdapter.getGroups().get(groupPosition);
                    if (!statementAdapter.getChildrenByGroup().containsKey(group)) {
                        showLoading();
                        mPresenter.loadOrderList(group, statementType);
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Same lazy loading for fills: the group stays collapsed until updateTransactionList receives
     * its name and expands it.
     */
    private ExpandableListView.OnGroupClickListener transactionGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            if (parent.isGroupExpanded(groupPosition)) {
                return false;
            } else {
                if (transactionAdapter.getGroups().size() > groupPosition) {
                    String group = transactionAdapter.getGroups().get(groupPosition);
                    if (!transactionAdapter.getChildrenByGroup().containsKey(group)) {
                        showLoading();
                        mPresenter.loadTransactionList(group);
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Returns quietly when detached; otherwise the dialog is shown through runOnUiThread, so this
     * can be called from any thread.
     */
    private void showLoading() {
        if (getContext() == null) {
            return;
        }

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        });
    }

    /**
     * Counterpart of showLoading, with the same detach check and UI-thread hop.
     */
    private void hideLoading() {
        if (getContext() == null) {
            return;
        }

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Fetches only while the order tab is current, so load-more on a hidden list does nothing.
     */
    private LoadingMoreListView.OnLoadMoreListener mLoadMoreListener = new LoadingMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore(LoadingMoreListView listView) {
            if (TextUtils.equals(getCurrentTabName(), getString(R.string.trade_order_list))) {
                mPresenter.loadRecords(mPresenter.getCurrentMonth());
            }
        }
    };

    /**
     * The index is checked against the adapter count before getItem, and items that are not
     * TrustDeed are ignored.
     */
    private AdapterView.OnItemClickListener mTrustDeedItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            if (mTrustDeedAdapter != null && index < mTrustDeedAdapter.getCount()) {
                Object item = mTrustDeedAdapter.getItem(index);
                if (item instanceof TrustDeed) {
                    TrustDeed trustDeed = (TrustDeed) item;
                    startActivity(StockIntents.createStockIntentBySymbol(getContext(), trustDeed.getSymbol()));
                }
            }
        }
    };

    /**
     * Always returns true, which consumes the click; a non-null child is treated as a Transaction
     * and opens its stock page.
     */
    ExpandableListView.OnChildClickListener transactionItemClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Object child = transactionAdapter.getChild(groupPosition, childPosition);
            if (child != null) {
                Transaction tran = (Transaction) child;
                startActivity(StockIntents.createStockIntentBySymbol(getContext(), tran.getSymbol()));
            }

            return true;
        }
    };

    /**
     * Opens the detail page for the tapped cleared position in a SingleFragmentActivity, passing
     * the position and the current account in the bundle; always consumes the click.
     */
    ExpandableListView.OnChildClickListener clearedPositionItemClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Object object = clearedPositionAdapter.getClearedPosition(groupPosition, childPosition);
            if (object != null) {
                ClearedPosition position = (ClearedPosition) object;
                Bundle args = new Bundle();
                args.putParcelable("arg_cleared_position", position);
                args.putParcelable("arg_trade_account", mTradeAccount);
                startActivity(SingleFragmentActivity.createIntent(getContext(), ClearedPositionDetailFragment.class, args));
            }
            return true;
        }
    };

    /**
     * Adds one equal-width tab per known name, in functionList order, then selects the default tab
     * by its index in functionList, or else the first tab. A tab's index matches its list index
     * only while every name in the list is known.
     */
    private void initTabs() {
        for (String function : functionList) {
            int id = -1;
            if (TAB_POSITION.equals(function)) {
                id = R.string.trade_position;
            } else if (TAB_TRUST_DEED.equals(function)) {
                id = R.string.trade_order_list;
            } else if (TAB_TRANSACTION.equals(function)) {
                id = R.string.trade_transaction_history;
            } else if (TAB_NEW_STOCK.equals(function)) {
                id = R.string.trade_get_new_stock;
            } else if (TAB_STATEMENT.equals(function)) {
                id = R.string.trade_statement;
            } else if (TAB_CLEARED_POSITION.equals(function)) {
                id = R.string.trade_cleared_position;
            }
            if (id != -1) {
                IndicatorTabView indicatorTabView = createTabItem(getString(id));
                indicatorTabView.getTextView().setPadding(0, 0, 0, 0);
                mIndicatorTab.addView(indicatorTabView);
            }
        }
        // Example: with orders, fills and statements and a default of "tab_statement", index 2 is
        // selected; an empty, absent or unlisted name selects 0.
        String defaultTab = getArguments().getString(EXTRA_DEFAULT_TAB, "");
        if (!TextUtils.isEmpty(defaultTab) && functionList.indexOf(defaultTab) >= 0) {
            mIndicatorTab.selectTab(functionList.indexOf(defaultTab));
        } else {
            mIndicatorTab.selectTab(0);
        }
    }

    /**
     * Width 0 with weight 1 shares the tab bar equally among the tabs.
     */
    private IndicatorTabView createTabItem(String title) {
        IndicatorTabView tab = new IndicatorTabView(getContext());
        tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        tab.setText(title);
        tab.setClickable(true);
        return tab;
    }

    /**
     * Hosts the new-stock list in a child fragment placed in a new FrameLayout with a fixed id. An
     * instance the child fragment manager already holds under the tag is reused, so a restored
     * fragment is not doubled.
     */
    private View createNewStockRecordView() {
        FrameLayout container = new FrameLayout(getContext());
        container.setId(R.id.trade_new_stock_record);
        if (getChildFragmentManager().findFragmentByTag(NEW_STOCK_RECORD_FRAGMENT_TAG) != null) {
            mNewStockFragment = (NewStockSubscribeRecordListFragment) getChildFragmentManager().findFragmentByTag(NEW_STOCK_RECORD_FRAGMENT_TAG);
        } else {
            mNewStockFragment = NewStockSubscribeRecordListFragment.newInstance(mTradeAccount);
        }
        // The commit runs later rather than at once, after initListViews has added this container
        // to the view tree, so the id can be found; allowing state loss avoids an exception if
        // state was already saved.
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.replace(R.id.trade_new_stock_record, mNewStockFragment, NEW_STOCK_RECORD_FRAGMENT_TAG);
        trans.commitAllowingStateLoss();
        return container;
    }

    /**
     * The presenter receives this view and the account at creation; later account changes reach it
     * through setAccount in changeTradeAccount.
     */
    @Override
    public TradeRecordContract.TradeRecordPresenter createPresenter() {
        return new TradeRecordPresenterImpl(this, mTradeAccount);
    }

    public void setTradeHistoryListListener(TradeHistoryListListener listener) {
        mTradeHistoryListListener = listener;
    }

    /**
     * Handles position rows only. Nothing happens without a listener; null items and
     * non-TradePosition items such as section headers are skipped, and a TradePosition forwards
     * its symbol and name and is tracked.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mTradeHistoryListListener != null) {
            Adapter adapter = ((ListView) adapterView).getAdapter();
            Object item = adapter.getItem(position);
            if (item != null) {
                if (item instanceof TradePosition) {
                    TradePosition tradePosition = (TradePosition) item;
                    mTradeHistoryListListener.onStockSelected(tradePosition.getSymbol(), tradePosition.getSname());
                    EventTracker.track(new TrackEvent(1517, 22));
                }
            }
        }
    }

    /**
     * Adds an always-shown refresh action whose icon comes from a theme attribute; the TypedArray
     * is recycled once the resource id is read.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        TypedArray array = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_icon_tool_refresh});
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.action_bar_refresh, 0, R.string.refresh).setIcon(array.getResourceId(0, 0)), MenuItem.SHOW_AS_ACTION_ALWAYS);
        array.recycle();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The refresh action reloads the current tab and shows the overlay spinner, which
     * onRequestFinish hides. The spinner is skipped while the new-stock page is visible, because
     * that page reloads through its own fragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bar_refresh) {
            refresh();

            if (mNewStockRecordView == null || mNewStockRecordView.getVisibility() == View.GONE) {
                showRefreshingView();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads only the tab now shown, found by its label, then reapplies the account-based
     * visibility. The calls match those in onTabChange for each tab, except the new-stock page:
     * refresh reloads it, while a tab change only shows it.
     */
    public void refresh() {
        String currentName = getCurrentTabName();
        if (TextUtils.equals(currentName, getString(R.string.trade_position))) {
            mPresenter.loadClearedPositions();
        } else if (TextUtils.equals(currentName, getString(R.string.trade_order_list))) {
            mPresenter.loadRecords("");
        } else if (TextUtils.equals(currentName, getString(R.string.trade_statement))) {
            mPresenter.loadOrderList("", statementType);
        } else if (TextUtils.equals(currentName, getString(R.string.trade_transaction_history))) {
            mPresenter.loadTransactionList("");
        } else if (TextUtils.equals(currentName, getString(R.string.trade_cleared_position))) {
            mPresenter.refreshData();
        } else if (TextUtils.equals(currentName, getString(R.string.trade_get_new_stock))) {
            reloadNewStockRecordView();
        }
        refreshHistoryVisible();
    }

    /**
     * Asks the child fragment to force a reload; nothing happens before the new-stock page has
     * been built.
     */
    @Override
    public void reloadNewStockRecordView() {
        if (mNewStockFragment != null) {
            mNewStockFragment.refreshData(true);
        }
    }

    /**
     * Rebuilds the position rows from the three lists and shows the empty view when the adapter
     * holds no more rows than section headers.
     */
    @Override
    public void refreshPositionList(ArrayList<TradePosition> trade, ArrayList<RepoPosition> repo, ArrayList<TradePosition> other) {
        mPositionContainerView.hideTitle();
        ArrayList<Object> positions = parsePositionsData(trade, repo, other);
        mPositionAdapter.setItems(positions);
        mPositionContainerView.setEmptyVisible(mPositionAdapter.getCount() <= mPositionAdapter.getSectionCount());

    }

    /**
     * Flattens the lists into one row list with SectionItem headers; a SectionItem(0) goes between
     * groups only when rows already precede it. Example: two trade, no repo and one other give S1,
     * t, t, S0, S4, o. A null list leaves the adapter's matching list untouched, while an empty
     * list still replaces it.
     */
    private ArrayList<Object> parsePositionsData(ArrayList<TradePosition> trade, ArrayList<RepoPosition> repo, ArrayList<TradePosition> other) {
        ArrayList<Object> allPostions = new ArrayList<>();
        if (trade != null) {
            if (trade != null && trade.size() != 0) {
                allPostions.add(new SectionItem(1));
                allPostions.addAll(trade);
            }
            mPositionAdapter.setTradePositions(trade);
        }

        if (repo != null) {
            if (repo != null && repo.size() != 0) {
                if (allPostions.size() != 0) {
                    allPostions.add(new SectionItem(0));
                }
                allPostions.add(new SectionItem(3));
                allPostions.addAll(repo);
            }
            mPositionAdapter.setRepoPositions(repo);
        }

        if (other != null) {
            if (other != null && other.size() != 0) {
                if (allPostions.size() != 0) {
                    allPostions.add(new SectionItem(0));
                }
                allPostions.add(new SectionItem(4));
                allPostions.addAll(other);
            }
            mPositionAdapter.setOtherPositions(other);
        }
        // With no rows at all, a lone SectionItem(1) keeps the header row in place.
        if (allPostions.size() == 0) {
            allPostions.add(new SectionItem(1));//当没有任何数据时也添加持仓标题条目
        }
        return allPostions;
    }

    /**
     * Fills the order list and manages load-more: an init reply goes through replaceItems, while
     * later pages re-enable load-more and go through setItems.
     */
    @Override
    public void updateOrderList(List<TrustDeed> trustDeeds, boolean init) {
        mTrustDeedContainerView.setEmptyVisible(true);
        if (init) {
            mTrustDeedAdapter.replaceItems(trustDeeds);
        } else {
            mTrustDeedListView.enableLoadMore();
            mTrustDeedAdapter.setItems(trustDeeds);
        }
        mTrustDeedListView.finishLoading();

        // Example: a page of 13 orders is below 20, so the end marker shows even if the presenter
        // still reports more records.
        if (trustDeeds.size() < mPageSize || !mPresenter.hasMoreRecords()) {
            mTrustDeedListView.setLoadMoreEnd("无更多记录");
        }
    }

    /**
     * Applies a fills reply. With lastFinishedGroupText set, only that group's children are stored
     * and the group is expanded; otherwise the group list and child map are replaced and the first
     * groupCount groups are expanded. The adapter's own list and map are edited in place, then
     * notifyDataSetChanged redraws.
     */
    @Override
    public void updateTransactionList(TradeRecordResult historyResult, String lastFinishedGroupText, int groupCount) {
        transactionContainerView.setEmptyVisible(true);
        transactionListView.onRefreshComplete();
        // A null reply still stops the spinner and dismisses the dialog, but leaves the data as it
        // was.
        if (historyResult == null) {
            hideLoading();
            return;
        }
        if (!TextUtils.isEmpty(lastFinishedGroupText)) {
            // The group row is found by name in the groups set by an earlier full load; only this
            // single-group path dismisses the progress dialog.
            transactionListView.getRefreshableView().expandGroup(transactionAdapter.getGroups().indexOf(lastFinishedGroupText));
            hideLoading();
        } else {
            // A full load opens positions 0 to groupCount-1 and leaves the progress dialog as it
            // is.
            for (int i = 0; i < groupCount; i++) {
                transactionListView.getRefreshableView().expandGroup(i);
            }
        }
        List<String> dates = transactionAdapter.getGroups();
        Map<String, List<Transaction>> transactionMap = transactionAdapter.getChildrenByGroup();

        if (!TextUtils.isEmpty(lastFinishedGroupText)) {
            transactionMap.put(lastFinishedGroupText, historyResult.getTransactionMap().get(lastFinishedGroupText));
        } else {
            dates.clear();
            transactionMap.clear();
            dates.addAll(historyResult.getDateList());
            transactionMap.putAll(historyResult.getTransactionMap());
        }
        transactionAdapter.notifyDataSetChanged();
    }

    /**
     * Works like updateTransactionList with two differences: a full load first collapses every
     * open group, so only the first groupCount are open afterwards, and a changed statement type
     * empties the group's old child list before the new one is stored.
     */
    @Override
    public void updateStatementList(TradeRecordResult historyResult, String lastFinishedGroupText, boolean statementTypeChanged, int groupCount) {
        statementListView.onRefreshComplete();
        if (historyResult == null) {
            hideLoading();
            return;
        }
        if (!TextUtils.isEmpty(lastFinishedGroupText)) {
            statementListView.getRefreshableView().expandGroup(statementAdapter.getGroups().indexOf(lastFinishedGroupText));
            hideLoading();
        } else {
            if (statementAdapter.getGroups() != null) {
                for (int i = 0; i < statementAdapter.getGroups().size(); i++) {
                    if (statementListView.getRefreshableView().isGroupExpanded(i)) {
                        statementListView.getRefreshableView().collapseGroup(i);
                    }
                }
            }

            for (int i = 0; i < groupCount; i++) {
                statementListView.getRefreshableView().expandGroup(i);
            }
        }
        List<String> dates = statementAdapter.getGroups();
        Map statementMap = statementAdapter.getChildrenByGroup();
        if (!TextUtils.isEmpty(lastFinishedGroupText)) {
            // The cast assumes the map already holds a list for that group.
            if (statementTypeChanged) {
                ((List) statementMap.get(lastFinishedGroupText)).clear();
            }
            statementMap.put(lastFinishedGroupText, historyResult.getStatementMap().get(lastFinishedGroupText));
        } else {
            dates.clear();
            statementMap.clear();
            dates.addAll(historyResult.getDateList());
            statementMap.putAll(historyResult.getStatementMap());
        }
        statementAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the month groups; all groups are expanded only on the first fill, when the adapter
     * had none, so later refreshes keep the groups the user collapsed.
     */
    @Override
    public void updateClearedPositionList(List<ClearedPositionMonthGroup> clearedPositionMonthGroups) {
        ExpandableListView expandableListView = clearedPositionContainerView.getExpandableListView().getRefreshableView();
        boolean init = clearedPositionAdapter.getGroupCount() == 0;
        clearedPositionAdapter.setMonthGroups(clearedPositionMonthGroups);
        clearedPositionAdapter.notifyDataSetChanged();
        if (init) {
            for (int i = 0; i < clearedPositionAdapter.getGroupCount(); i++) {
                expandableListView.expandGroup(i);
            }
        }
    }

    /**
     * Swaps the cleared-position empty view for one showing emptyTips; the old empty view is
     * removed from its parent first, so repeated calls do not stack views.
     */
    @Override
    public void showClearedPositionEmptyTips(String emptyTips) {
        View emptyView = clearedPositionContainerView.getExpandableListView().getRefreshableView().getEmptyView();
        if (emptyView != null) {
            ViewGroup parent = (ViewGroup) emptyView.getParent();
            parent.removeView(emptyView);
        }

        // Inflated with no parent, the view has no layout params of its own, so its height is set
        // only after setEmptyView has placed it: the fragment's height minus 90dp. Example: if
        // dpToPx(90) returns 270, a 1800px view gives 1530px.
        View containerView = LayoutInflater.from(getContext()).inflate(R.layout.trade_cleared_position_list_empty_view, null, false);
        TextView txtEmptyDesc = (TextView) containerView.findViewById(R.id.empty_desc);
        txtEmptyDesc.setText(emptyTips);
        clearedPositionContainerView.getExpandableListView().setEmptyView(containerView);
        containerView.getLayoutParams().height = getView().getHeight() - (int) DensityUtil.dpToPx(90.0f);
    }

    /**
     * Works like showClearedPositionEmptyTips, but shows a title and a description and hides the
     * page header.
     */
    @Override
    public void showPreparingDataTips(String titleText, String descriptionText) {
        View emptyView = clearedPositionContainerView.getExpandableListView().getRefreshableView().getEmptyView();
        if (emptyView != null) {
            ViewGroup parent = (ViewGroup) emptyView.getParent();
            parent.removeView(emptyView);
        }
        View containerView = LayoutInflater.from(getContext()).inflate(R.layout.trade_cleared_position_preparing_data_view, null, false);
        TextView txtEmptyDesc = (TextView) containerView.findViewById(R.id.empty_desc);
        txtEmptyDesc.setText(descriptionText);
        TextView txtTitle = (TextView) containerView.findViewById(R.id.title);
        txtTitle.setText(titleText);
        clearedPositionContainerView.getExpandableListView().setEmptyView(containerView);
        clearedPositionContainerView.hideTitle();
        containerView.getLayoutParams().height = getView().getHeight() - (int) DensityUtil.dpToPx(90.0f);
    }

    /**
     * Builds a range label from one year ago to yesterday. roll changes only the named field: the
     * year without touching the month or day, and the day of the year within the same year, so on
     * a year's first day the end wraps to that year's last day. The end pattern drops the leading
     * zero of the day.
     */
    private String getClearedPositionTimeDesc() {
        Calendar startCal = Calendar.getInstance();
        startCal.roll(Calendar.YEAR, -1);
        Calendar endCal = Calendar.getInstance();
        endCal.roll(Calendar.DAY_OF_YEAR, -1);
        return getString(R.string.trade_cleared_position_time
                , new SimpleDateFormat("yyyy年MM月dd日").format(startCal.getTime())
                , new SimpleDateFormat("yyyy年MM月d日").format(endCal.getTime()));
    }


    /**
     * Shows the order page, reloads it and selects tab 1, which is the order tab in the
     * order-reality list, where positions come first.
     */
    public void onOrderCompleted() {
        switchPage(mTrustDeedContainerView);
        mPresenter.loadRecords("");
        mIndicatorTab.selectTab(1);
    }

    /**
     * Loads the next month only on the order tab, and only when startLoadMore returns true.
     */
    public void onReachBottom() {
        if (TextUtils.equals(getCurrentTabName(), getString(R.string.trade_order_list)) && mTrustDeedListView.startLoadMore()) {
            mPresenter.loadRecords(mPresenter.getCurrentMonth());
        }
    }

    /**
     * Called after a request: a failure shows the empty views of positions and orders, and a
     * success hides them; the listener is told, and the refreshing overlay is closed if it is
     * showing.
     */
    @Override
    public void onRequestFinish(boolean succ) {
        if (mPositionContainerView != null) {
            mPositionContainerView.setEmptyVisible(!succ);
        }
        if (mTrustDeedContainerView != null) {
            mTrustDeedContainerView.setEmptyVisible(!succ);
        }
        if (mTradeHistoryListListener != null) {
            mTradeHistoryListListener.onRefreshFinished();
        }

        if (findViewById(R.id.refreshing_view).getVisibility() == View.VISIBLE) {
            resetRefreshingView();
        }

    }

    /**
     * Overlay shown by the refresh menu action and hidden by onRequestFinish through
     * resetRefreshingView.
     */
    private void showRefreshingView() {
        View view = findViewById(R.id.refreshing_view);
        view.setVisibility(View.VISIBLE);
        view.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
    }

    private void resetRefreshingView() {
        findViewById(R.id.refreshing_view).setVisibility(View.GONE);
    }

    /**
     * Switches to another account. It does nothing when not attached, and hides the view for a
     * null account. Otherwise it rebuilds the position list, hands the account to the presenter,
     * empties every page and reloads the current tab, in that order, so old rows are gone before
     * the new data arrives.
     */
    public void changeTradeAccount(TradeAccount account) { //修改订单绑定用户的时候更新数据
        if (!isAdded()) {
            return;
        }
        if (account == null) {
            getView().setVisibility(View.GONE);
            return;
        }
        mTradeAccount = account; // 记录新用户信息
        if (mPositionAdapter != null && mTradeAccount != null) { // 根据新信息刷新界面内容
            mPositionAdapter.setAccountType(mTradeAccount.getTid());
            // A new list view is created rather than reusing the old one, and is then placed in
            // the container.
            mPositionListView = createPositionListView();
            mPositionListView.setAdapter(mPositionAdapter);
            mPositionContainerView.setListView(mPositionListView);
        }
        mPresenter.setAccount(mTradeAccount); // 更新用户信息
        clearDataWhenChangeAccount();
        refresh();  //刷新数据

    }

    /**
     * Empties each built page except the new-stock page, which reloads through refresh when it is
     * the current tab.
     */
    private void clearDataWhenChangeAccount() {
        for (String function : functionList) {
            switch (function) {
                case TAB_POSITION:
                    clearDataPosition();
                    break;
                case TAB_TRUST_DEED:
                    clearDataTrustDeed();
                    break;
                case TAB_TRANSACTION:
                    clearDataTransaction();
                    break;
                case TAB_STATEMENT:
                    clearDataStatement();
                    break;
                case TAB_CLEARED_POSITION:
                    clearDataClearedPosition();
                    break;
            }
        }
    }

    /**
     * A new adapter drops the old rows and anything the old adapter stored, such as scroll values;
     * the tid and the one-key listener are set again.
     */
    private void clearDataPosition() {
        mPositionContainerView.setEmptyVisible(false);
        mPositionAdapter = new TradePositionAdapter(getActivity(), false);
        if (mTradeAccount != null) {
            mPositionAdapter.setAccountType(mTradeAccount.getTid());//设置用户类型
        }
        mPositionAdapter.setOneKeyClearListener(this);//设置监听器
        mPositionListView.setAdapter(mPositionAdapter);
    }

    /**
     * A new adapter replaces the old rows, and the load-more footer shows the loading text until
     * the next page arrives.
     */
    private void clearDataTrustDeed() {
        mTrustDeedContainerView.setEmptyVisible(false);
        mTrustDeedAdapter = new TradeHistoryTrustDeedListAdapter(getActivity());
        mTrustDeedAdapter.setCancelOrderListener(this);
        mTrustDeedListView.setAdapter(mTrustDeedAdapter);
        mTrustDeedListView.setLoadMoreEnd("加载中…");
    }


    /**
     * Clears the adapter's groups and children in place; updateTransactionList shows the empty
     * view again once a reply comes.
     */
    private void clearDataTransaction() {
        transactionContainerView.setEmptyVisible(false);
        transactionAdapter.clear();
        transactionAdapter.notifyDataSetChanged();
    }

    private void clearDataStatement() { //切换用户后清除对账单数据
        statementContainerView.setEmptyVisible(false);
        statementAdapter.clear();
        statementAdapter.notifyDataSetChanged();
        // The account is set after clearing, so the adapter's account matches the one the next
        // rows belong to.
        statementAdapter.setAccount(mTradeAccount);
    }

    /**
     * Clears the month groups in place; the next updateClearedPositionList sees zero groups and
     * expands everything again.
     */
    private void clearDataClearedPosition() {
        clearedPositionContainerView.setEmptyVisible(false);
        clearedPositionAdapter.clear();
        clearedPositionAdapter.notifyDataSetChanged();
    }

    /**
     * The same Bundle is set on the fragment in the constructor, so setDefaultTab still reaches
     * the fragment's arguments afterwards. EXTRA_SHOW_TABS is never set here, so fragments built
     * this way take their tabs from initFunctionList.
     */
    public static class Builder {
        TradeHistoryFragment fragment;
        Bundle arguments;

        public Builder(TradeAccount account, boolean contentFullHeight, boolean isPageOrderReality) {
            fragment = new TradeHistoryFragment();
            arguments = new Bundle();
            arguments.putParcelable(EXTRA_TRADE_ACCOUNT, account);
            arguments.putBoolean(EXTRA_CONTENT_FULL_HEIGHT, contentFullHeight);
            arguments.putBoolean(EXTRA_IS_PAGE_ORDER_REALITY, isPageOrderReality);
            fragment.setArguments(arguments);
        }

        public Builder setDefaultTab(String tab) {
            arguments.putString(EXTRA_DEFAULT_TAB, tab);
            return this;
        }

        public TradeHistoryFragment build() {
            return fragment;
        }
    }

    /**
     * Only an OrderFullActivity host is told about the cancellation; other hosts get nothing.
     */
    @Override
    public void orderCanceled() {
        if (getActivity() instanceof OrderFullActivity) {
            ((OrderFullActivity) getActivity()).onOrderCanceled();
        }
    }

    /**
     * Reselects the current tab after a configuration change; the post lets the current change
     * handling finish before the selection runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 配置改变后重新选中当前tab
        handler.post(new Runnable() {
            @Override
            public void run() {
                mIndicatorTab.selectTab(mIndicatorTab.getCurrentItem());
            }
        });
    }

    /**
     * Tracks the tap with the account's tid when known, then asks for confirmation. Button id 2
     * dismisses, shows the progress dialog and asks the presenter to cancel this order; id 0 only
     * dismisses, and any other id does nothing.
     */
    @Override
    public void onCancelOrder(final TrustDeed trustDeed) {
        TrackEvent event = new TrackEvent(1517, 26);
        if (mTradeAccount != null) {
            event.put("tid", mTradeAccount.getTid());
        }
        EventTracker.track(event);
        CommonDialog dialog = CommonDialog.create((BaseActivity) getActivity(), new CommonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int buttonId) {
                switch (buttonId) {
                    case 0:
                        dialog.dismiss();
                        break;
                    case 2:
                        dialog.dismiss();
                        showProgressDialog();
                        mPresenter.cancelOrder(trustDeed);
                        break;
                }
            }
        });
        dialog.setTitle("撤销委托单");
        dialog.setContent("股票：" + trustDeed.getSname() + " " + trustDeed.getScode() + "\n价格：" + trustDeed.getPrice() + "\n数量：" + trustDeed.getAmount());
        dialog.setCancelable(true);
        dialog.setLeftButton(getString(R.string.cancel));
        dialog.setRightButton(getString(R.string.confirm));
        dialog.show();
    }

    /**
     * Reloads and shows the page for the selected tab, found by its label, then tracks the choice.
     * The last branch takes any other label, including fills. The cleared-position and new-stock
     * tabs keep the default action value, and the new-stock tab loads nothing here.
     */
    @Override
    public void onTabChange(String tabName, int position) {
        int action = 29;
        if (TextUtils.equals(tabName, getString(R.string.trade_position))) {
            // Each visit to the tab starts at the top of the list.
            mPositionListView.setSelection(0);
            mPresenter.loadClearedPositions();
            switchPage(mPositionContainerView);
            action = 21;
        } else if (TextUtils.equals(tabName, getString(R.string.trade_order_list))) {
            mTrustDeedListView.setSelection(0);
            mPresenter.loadRecords("");
            switchPage(mTrustDeedContainerView);
            action = 20;
        } else if (TextUtils.equals(tabName, getString(R.string.trade_statement))) {
            mPresenter.loadOrderList("", statementType);
            switchPage(statementContainerView);
            action = 28;

        } else if (TextUtils.equals(tabName, getString(R.string.trade_cleared_position))) {
            mPresenter.refreshData();
            switchPage(clearedPositionContainerView);
        } else if (TextUtils.equals(tabName, getString(R.string.trade_get_new_stock))) {
            switchPage(mNewStockRecordView);
        } else {
            mPresenter.loadTransactionList("");
            switchPage(transactionContainerView);
            action = 23;
        }
        EventTracker.track(new TrackEvent(1517, action));
    }

    /**
     * Hides every page present in functionList, then shows the one given; the new-stock fragment
     * is asked for a non-forced refresh on every switch, even when it is the target.
     */
    private void switchPage(View view) {
        if (functionList.contains(TAB_POSITION)) mPositionContainerView.setVisibility(View.GONE);
        if (functionList.contains(TAB_TRUST_DEED))
            mTrustDeedContainerView.setVisibility(View.GONE);
        if (functionList.contains(TAB_TRANSACTION))
            transactionContainerView.setVisibility(View.GONE);

        if (functionList.contains(TAB_STATEMENT))
            statementContainerView.setVisibility(View.GONE);
        if (functionList.contains(TAB_CLEARED_POSITION))
            clearedPositionContainerView.setVisibility(View.GONE);
        if (functionList.contains(TAB_NEW_STOCK)) {
            mNewStockRecordView.setVisibility(View.GONE);
            if (mNewStockFragment != null) {
                mNewStockFragment.refreshData(false);
            }
        }
        view.setVisibility(View.VISIBLE);
        // On non-order-reality pages, the title divider is hidden only while the new-stock page
        // shows.
        if (!isPageOrderReality) {
            titleDivider.setVisibility(view == mNewStockRecordView ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns the tab bar's vertical position on the screen, in pixels.
     */
    public int getTabPosition() {
        int[] location = new int[2];
        mIndicatorTab.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Removes posted callbacks and unregisters from EventBus, so events and the reselect task no
     * longer reach a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (transactionListView != null) {
            unregisterForContextMenu(transactionListView.getRefreshableView());
        }
    }

    /**
     * Callback for a host: the symbol and name of a tapped position, and the end of each request.
     */
    public interface TradeHistoryListListener {
        void onStockSelected(String symbol, String name);

        void onRefreshFinished();
    }


    /**
     * Opens the broker order path for the current account, with tid and aid put into the query and
     * the path resolved by UrlBuilder; nothing happens without an account.
     */
    @Override
    public void onOneKeyClearClick() {//一键清仓点击
        if (null == mTradeAccount) {
            return;
        }
        UrlOpener.open(UrlBuilder.build(String.format("/broker/order?tid=%s&aid=%s", mTradeAccount.getTid(), mTradeAccount.getAid())), getActivity());
    }

    /**
     * Shared by the three pull-to-refresh lists; each pull reloads the current tab.
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            TradeHistoryFragment.this.refresh();
        }
    };

    /**
     * The tab is identified by its label, so the label strings compared across this class must
     * match the ones initTabs puts on the tabs.
     */
    private String getCurrentTabName() {
        int currentItem = mIndicatorTab.getCurrentItem();
        return ((IndicatorTabView) mIndicatorTab.getChildAt(currentItem)).getText();
    }
}
