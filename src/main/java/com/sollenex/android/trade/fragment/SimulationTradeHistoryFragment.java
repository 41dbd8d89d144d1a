/*
 * Shows a simulated trading account's history as up to two stacked pages in one container: a
 * positions list and a transaction list grouped by date, with a tab strip choosing which page is
 * visible. The fragment arguments, written by the nested Builder, supply the account, the tab
 * list, the height mode and the long-click behaviour; onCreate reads them and initView then builds
 * one page and one tab per listed identifier, in list order. Loading goes through the presenter:
 * tab changes, pull-to-refresh, account changes and edit results call refreshAll or
 * loadTransactions, and the presenter answers through refreshPositionList, refreshTransactionList
 * and onRequestFinish. Transaction groups load lazily: clicking a date group that has no entries
 * yet fetches that day and merges it into the adapter's map. The host learns of stock selections
 * and finished requests through TradeHistoryListListener.
 */
package com.sollenex.android.trade.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.MVPBaseFragment;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.IndicatorTabLayout;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.SimulationOrderActivity;
import com.sollenex.android.trade.adapter.SimulatePositionListAdapter;
import com.sollenex.android.trade.adapter.SimulateTransactionAdapter2;
import com.sollenex.android.trade.contract.SimulatePositionContract;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.android.trade.model.SimulateRecordResult;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.android.trade.presenter.HistoryPresenter;
import com.sollenex.android.trade.view.IndicatorTabView;
import com.sollenex.android.trade.view.LoadingMoreListView;
import com.sollenex.android.trade.view.TradeHistoryExpandableView;
import com.sollenex.android.trade.view.TradeHistoryView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the MVP view for its own presenter. createPresenter hands over the current
 * simulationAccount field, so the presenter only sees the account if init has already read the
 * arguments.
 */
public class SimulationTradeHistoryFragment extends MVPBaseFragment<SimulatePositionContract.SimulatePositionPresenter> implements SimulatePositionContract.SimulatePositionView {

    /**
     * Passed to startActivityForResult when a transaction is edited; onActivityResult reloads only
     * when this code comes back with RESULT_OK.
     */
    private static final int UPDATE_TRANSACTION_REQUEST_CODE = 0x1;

    /**
     * Tab identifiers expected in the EXTRA_SHOW_TABS list. initListViews, initTabs,
     * clearDataWhenChangeAccount and switchPage match against them, and any other string gets no
     * page and no tab.
     */
    public static final String TAB_POSITION = "TAB_POSITION";
    public static final String TAB_TRANSACTION = "TAB_TRANSACTION";

    /**
     * Values meant for EXTRA_TRANSACTION_CLICK_ACTION. init stores the argument in
     * transactionClickAction, and it reads 0 when the key was never set.
     */
    public static final int TRANSACTION_CLICK_ACTION_SELECT_STOCK = 1;
    public static final int TRANSACTION_CLICK_ACTION_JUMP_PROFIT_DETAIL = 2;

    /**
     * The Builder constructor puts the account, full-height and show-tabs keys, and its setters
     * add the click-action and long-click keys; init reads all five.
     */
    public static final String EXTRA_SIMULATION_ACCOUNT = "EXTRA_SIMULATION_ACCOUNT";
    public static final String EXTRA_CONTENT_FULL_HEIGHT = "extra_content_full_height";
    public static final String EXTRA_TRANSACTION_LONG_CLICKABLE = "EXTRA_TRANSACTION_LONG_CLICKABLE";
    public static final String EXTRA_TRANSACTION_CLICK_ACTION = "EXTRA_TRANSACTION_CLICK_ACTION";
    public static final String EXTRA_SHOW_TABS = "EXTRA_SHOW_TABS";
    public static final String EXTRA_COULD_LONG_CLICK = "EXTRA_COULD_LONG_CLICK";
    private String tag = getClass().getSimpleName();
    /**
     * Created on the thread that builds the fragment and used only to post the tab reselect in
     * onConfigurationChanged. onDestroy drops anything still queued.
     */
    private Handler handler = new Handler();

    /**
     * Passed to both page views. When true, the positions list also turns off auto load-more.
     */
    private boolean isListFullHeight;
    private boolean isTransactionLongClickable;
    private int transactionClickAction;
    private FrameLayout listContainer;
    /**
     * Tab identifiers in display order, which is also the order of the pages inside listContainer.
     * A page whose identifier is absent is never created, so its view, list and adapter fields
     * stay null.
     */
    private List<String> functionList;

    private LoadingMoreListView positionListView;
    /**
     * Cleared by passing null to the setter; every click handler and onRequestFinish checks for
     * null before calling it.
     */
    private @Nullable TradeHistoryListListener tradeHistoryListListener;
    private TradeHistoryView positionContainerView;
    private TradeHistoryExpandableView transactionContainerView;
    private PullToRefreshExpandableListView transactionListView;
    private IndicatorTabLayout indicatorTab;

    private SimulateAccount simulationAccount;

    private SimulateTransactionAdapter2 transactionAdapter;
    private SimulatePositionListAdapter positionAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The cast below requires the host to be a BaseActivity. Any other host throws
        // ClassCastException.
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).resetActionBar();
        setHasOptionsMenu(true);
        setTitle(R.string.trade_history);
        // Arguments are read here, before any view exists, so initView can rely on functionList.
        // getArguments must not be null, which holds for fragments made through Builder.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simulation_trade_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views can only be looked up once the layout has been inflated, so all view setup waits
        // until this point.
        initView(view);
    }

    private void init() {
        // EXTRA_SHOW_TABS must be present: initView calls size on the list with no null check.
        simulationAccount = getArguments().getParcelable(EXTRA_SIMULATION_ACCOUNT);
        isListFullHeight = getArguments().getBoolean(EXTRA_CONTENT_FULL_HEIGHT, false);
        isTransactionLongClickable = getArguments().getBoolean(EXTRA_TRANSACTION_LONG_CLICKABLE, false);
        transactionClickAction = getArguments().getInt(EXTRA_TRANSACTION_CLICK_ACTION);
        functionList = getArguments().getStringArrayList(EXTRA_SHOW_TABS);
    }

    private void initData() {
        // Loads whichever tab is currently selected, following the same dispatch as
        // pull-to-refresh.
        refreshList();
    }

    private void initView(View view) {
        listContainer = (FrameLayout) view.findViewById(R.id.portfolio_manager_container);
        indicatorTab = (IndicatorTabLayout) view.findViewById(R.id.trade_history_indicator);
        // Registered before initTabs runs selectTab(0), so that first selection can reach
        // tabChangeListener.
        indicatorTab.setOnTabChangeListener(tabChangeListener);
        // With a single page the strip is hidden, but its one tab is still added and selected,
        // because getCurrentTabName reads the selected tab's text.
        if (functionList.size() == 1) {
            indicatorTab.setVisibility(View.GONE);
        }

        // Pages must exist before tabs are selected, since tabChangeListener touches
        // positionListView and the container views.
        initListViews();
        initTabs();

        // transactionListView only exists after initListViews, and only when TAB_TRANSACTION is
        // listed. A long-clickable setting without that tab would fail on a null list.
        if (isTransactionLongClickable) {
            ((ExpandableListView)transactionListView.getRefreshableView()).setLongClickable(true);
            ((ExpandableListView)transactionListView.getRefreshableView()).setOnItemLongClickListener(onTransactionItemLongClickListener);
        }
    }

    private void initListViews() {
        // All pages are added to the same FrameLayout and sit on top of each other; switchPage
        // decides which one shows. A duplicate identifier builds a second page, replaces the
        // field, and leaves the first page inside the container.
        for (String function : functionList) {
            switch (function) {
                case TAB_POSITION:
                    initListPosition();
                    listContainer.addView(positionContainerView);
                    break;
                case TAB_TRANSACTION:
                    initListTransaction();
                    listContainer.addView(transactionContainerView);
                    break;
            }
        }
    }

    private void initTabs() {
        // Unknown identifiers are skipped here just as in initListViews, so tab i and page i refer
        // to the same entry. Tabs are later told apart by their title text, not by identifier.
        for (String function : functionList) {
            int titleRes = -1;
            switch (function) {
                case TAB_POSITION:
                    titleRes = R.string.trade_position;
                    break;
                case TAB_TRANSACTION:
                    titleRes =  R.string.simulation_trade_transaction_history;
                    break;
            }
            if (titleRes != -1) {
                IndicatorTabView tabView = createTabItem(getString(titleRes));
                indicatorTab.addView(tabView);
            }
        }

        // Selects the first listed tab. With ["TAB_TRANSACTION", "TAB_POSITION"] the transactions
        // tab starts selected.
        indicatorTab.selectTab(0);
    }

    @NonNull
    private IndicatorTabView createTabItem(String title) {
        IndicatorTabView tabView = new IndicatorTabView(getContext());
        // Zero width with weight 1 makes the tabs share the strip equally; two tabs each take half
        // the width.
        tabView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        tabView.setText(title);
        tabView.setClickable(true);
        return tabView;
    }

    private void initListPosition() {
        positionContainerView = new TradeHistoryView(getActivity(), isListFullHeight);
        positionContainerView.setEmptyText("\u6682\u65e0\u80a1\u7968\u6301\u4ed3");
        positionContainerView.setTitle(6);
        // The empty text stays hidden until refreshPositionList delivers data, so an empty page is
        // not announced while it is still loading.
        positionContainerView.setEmptyVisible(false);

        positionAdapter = new SimulatePositionListAdapter(getContext());
        positionListView = positionContainerView.getListView();
        // Resets the loading footer before the adapter is attached, so the list starts with no
        // load-more text.
        positionListLoadFinish();
        positionListView.setOnItemClickListener(itemClickListener);
        // A full-height list shows every row at once, so automatic load-more is switched off.
        if (isListFullHeight) {
            positionListView.setAutoLoadMore(false);
        }
        positionListView.setAdapter(positionAdapter);
    }

    private void initListTransaction() {
        transactionContainerView = new TradeHistoryExpandableView(getActivity(), isListFullHeight, R.layout.trade_history_transaction_list_group_item);
        transactionContainerView.setEmptyText("\u6682\u65e0\u6210\u4ea4\u8bb0\u5f55");
        transactionContainerView.setEmptyVisible(false);
        transactionContainerView.setTitle(8);

        // Group clicks go to the lazy loader, child clicks go to transactionItemClickListener, and
        // the default indicator and dividers are removed.
        transactionListView = transactionContainerView.getExpandableListView();
        ((ExpandableListView) transactionListView.getRefreshableView()).setOnGroupClickListener(transactionGroupClickListener);
        ((ExpandableListView) transactionListView.getRefreshableView()).setOnChildClickListener(transactionItemClickListener);
        ((ExpandableListView) transactionListView.getRefreshableView()).setGroupIndicator(null);
        ((ExpandableListView) transactionListView.getRefreshableView()).setChildDivider(null);
        ((ExpandableListView) transactionListView.getRefreshableView()).setDivider(null);
        // A pull on this list goes through refreshList, which reloads whichever tab is current.
        // refreshTransactionList later ends the pull with onRefreshComplete.
        transactionListView.setOnRefreshListener(refreshListener);

        transactionAdapter = new SimulateTransactionAdapter2();
        ((ExpandableListView) transactionListView.getRefreshableView()).setAdapter(transactionAdapter);
    }

    private void positionListLoadFinish() {
        // Stops the loading state and sets the footer text to empty. clearDataPosition puts a
        // non-empty text back while a new account loads.
        positionListView.finishLoading();
        positionListView.setLoadMoreEnd("");
    }

    @Override
    public void refreshPositionList(ArrayList<SimulatePosition> data) {
        // Data has arrived, so an empty list may now show its empty text. An empty ArrayList here
        // shows that text instead of rows.
        positionContainerView.setEmptyVisible(true);
        positionListLoadFinish();
        positionAdapter.setItems(data);
        positionAdapter.notifyDataSetChanged();
        positionContainerView.showTitle();
    }

    @Override
    public void refreshTransactionList(SimulateRecordResult result, String date) {
        transactionContainerView.setEmptyVisible(true);
        transactionListView.onRefreshComplete();
        // Example: with groups [d1, d2, d3], clicking d2 when it has no entries calls
        // loadTransactions("d2"); the answer expands index 1 and then fills map["d2"].
        if (!TextUtils.isEmpty(date)) {
            ((ExpandableListView) transactionListView.getRefreshableView()).expandGroup(transactionAdapter.getGroupNames().indexOf(date));
            hideLoading();
        } else {
            ((ExpandableListView) transactionListView.getRefreshableView()).expandGroup(0);
            ((ExpandableListView) transactionListView.getRefreshableView()).expandGroup(1);
            ((ExpandableListView) transactionListView.getRefreshableView()).expandGroup(2);
        }

        // A null result still ends the pull and the expansion above; it only skips the merge.
        if (result == null) {
            return;
        }

        // Edits are made on the collections the adapter returns, and notifyDataSetChanged then
        // redraws from them.
        List<String> groupNames = transactionAdapter.getGroupNames();
        Map<String, List<SimulateTransaction>> map = transactionAdapter.getTransactionMap();
        // A single-day answer replaces just that day's list. A full reload replaces the group
        // names, and putAll overwrites matching dates while keeping map keys absent from the new
        // result.
        if (!TextUtils.isEmpty(date)) {
            map.put(date, result.getTransactionMap().get(date));
        } else {
            groupNames.clear();
            groupNames.addAll(result.getDateList());
            map.putAll(result.getTransactionMap());
        }
        transactionAdapter.notifyDataSetChanged();
    }

    public void refreshList() {
        // The choice is made by tab title text: the positions title calls refreshAll, the
        // transactions title calls a full loadTransactions(""), and any other text loads nothing.
        String currentTab = getCurrentTabName();
        if (TextUtils.equals(currentTab, getString(R.string.trade_position))) {
            mPresenter.refreshAll();
        } else if (TextUtils.equals(currentTab, getString(R.string.simulation_trade_transaction_history))) {
            mPresenter.loadTransactions("");
        }
    }

    @Override
    public void onRequestFinish(boolean error) {
        // The error flag is not used here: the host is notified either way.
        if (this.tradeHistoryListListener != null) {
            this.tradeHistoryListListener.onRequestDone();
        }
        // The refresh overlay is hidden only if it is showing; showRefreshingView is what makes it
        // visible.
        if (findViewById(R.id.refreshing_view).getVisibility() == View.VISIBLE) {
            resetRefreshingView();
        }
    }

    public void changeSimulationAccount(SimulateAccount simulationAccount) {
        // The new account is stored first, so later edits and deletes use it through
        // simulationAccount.
        this.simulationAccount = simulationAccount;
        mPresenter.loadPositions(simulationAccount);
        // Pages are emptied before refreshList asks for new data, so rows from the previous
        // account do not stay on screen while the new ones load.
        clearDataWhenChangeAccount();
        refreshList();
    }

    private void clearDataWhenChangeAccount() {
        // Clears only the pages listed in functionList, matching the pages that were built.
        for (String function : functionList) {
            switch (function) {
                case TAB_POSITION:
                    clearDataPosition();
                    break;
                case TAB_TRANSACTION:
                    clearDataTransaction();
                    break;
            }
        }
    }

    private void clearDataPosition() {
        positionContainerView.setEmptyVisible(false);
        // A fresh adapter is attached instead of emptying the old one; the positionAdapter field
        // now points at it, so later refreshPositionList calls fill this new adapter.
        positionAdapter = new SimulatePositionListAdapter(getContext());
        positionListView.setAdapter(positionAdapter);
        // A loading text is shown in the footer until the next positions answer resets it to
        // empty.
        positionListView.setLoadMoreEnd("\u52a0\u8f7d\u4e2d\u2026");
    }

    private void clearDataTransaction() {
        // The empty text is hidden again until refreshTransactionList runs for the new account.
        transactionContainerView.setEmptyVisible(false);
        transactionAdapter.clear();
    }

    ////////////////////////////// UI ///////////////////////////////
    private void showRefreshingView() {
        // Shows the overlay and its progress indicator together; onRequestFinish hides the overlay
        // when a request ends.
        View refreshingView = findViewById(R.id.refreshing_view);
        refreshingView.setVisibility(View.VISIBLE);
        refreshingView.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
    }

    private void resetRefreshingView() {
        findViewById(R.id.refreshing_view).setVisibility(View.GONE);
    }

    ////////////////////////////// 其他 ///////////////////////////////
    public void setTradeHistoryListListener(TradeHistoryListListener historyListListener) {
        // Passing null stops selection forwarding: the click handlers then return without doing
        // anything.
        this.tradeHistoryListListener = historyListListener;
    }

    ////////////////////////////// 交互监听 ///////////////////////////////
    private AdapterView.OnItemLongClickListener onTransactionItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The id is read as a packed position. Only child rows react to a long press; a group
            // row returns false and gets the default handling.
            if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                final int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                final int childPosition = ExpandableListView.getPackedPositionChild(id);
                Object child = transactionAdapter.getChild(groupPosition, childPosition);
                if (child != null && child instanceof SimulateTransaction) {
                    final SimulateTransaction transaction = (SimulateTransaction) child;
                    // Option 0 edits the transaction in the order screen, and option 1 deletes it
                    // after a second confirmation dialog.
                    String[] chosen = {getString(R.string.trade_simulate_update), getString(R.string.simulation_trade_menu_delete)};
                    new MaterialDialog.Builder(getContext())
                            .items(chosen)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    if (which == 0) {
                                        Intent intent = SimulationOrderActivity.createTransactionIntent(getContext(), simulationAccount, transaction);
                                        // The edit result comes back through onActivityResult,
                                        // which reloads the list only on RESULT_OK.
                                        startActivityForResult(intent, UPDATE_TRANSACTION_REQUEST_CODE);
                                    } else if (which == 1) {
                                        new MaterialDialog.Builder(getContext())
                                                .content(R.string.simulation_trade_delete_record)
                                                .positiveText(R.string.confirm)
                                                .negativeText(R.string.cancel)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        // groupPosition is captured at long-click time.
                                                        // deleteTransaction reads the day's key from it
                                                        // before the request is sent.
                                                        deleteTransaction(groupPosition, transaction);
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            })
                            .show();

                }
                // A long press on a child row is consumed even when its item is not a
                // SimulateTransaction.
                return true;
            }
            return false;
        }
    };

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshList();
        }
    };

    ////////////////////////////// 交互回调 ///////////////////////////////
    ExpandableListView.OnChildClickListener transactionItemClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Returns true on every path, so child rows never get the default click handling, with
            // or without a host listener.
            if (tradeHistoryListListener == null) {
                return true;
            }
            Object child = transactionAdapter.getChild(groupPosition, childPosition);
            if (child != null && child instanceof SimulateTransaction) {
                SimulateTransaction data = (SimulateTransaction) child;
                tradeHistoryListListener.onStockSelected(data.getSymbol(), data.getStockName());
            }
            return true;
        }
    };

    private ExpandableListView.OnGroupClickListener transactionGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // A group index past the end of the names list is left to the default behaviour.
            if (transactionAdapter.getGroupNames().size() <= groupPosition) {
                return false;
            }
            String date = transactionAdapter.getGroupNames().get(groupPosition);
            // Groups whose transactions are not loaded yet are fetched first
            if (!transactionAdapter.getTransactionMap().containsKey(date)) {
                showLoading();
                mPresenter.loadTransactions(date);
                // Returning true blocks the default expansion; refreshTransactionList expands the
                // group once that day's data arrives. A date that already has entries returns
                // false and expands normally.
                return true;
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (tradeHistoryListListener == null) {
                return;
            }

            // The item is taken from the adapter the ListView itself reports, so the position also
            // counts any header or footer rows the view adds.
            ListAdapter adapter = ((ListView) parent).getAdapter();

            Object item = adapter.getItem(position);
            if (item != null && item instanceof SimulatePosition) {
                SimulatePosition data = (SimulatePosition) item;
                tradeHistoryListListener.onStockSelected(data.getSymbol(), data.getName());
            }


        }
    };

    private ExpandableListView.OnChildClickListener transactionChildClickListenerSelectStock = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Unlike transactionItemClickListener, this returns false when there is no host
            // listener or the child is not a transaction, so those clicks keep the default
            // handling.
            if (tradeHistoryListListener != null) {
                Object child = parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                if (child != null && child instanceof SimulateTransaction) {
                    SimulateTransaction data = (SimulateTransaction) child;
                    tradeHistoryListListener.onStockSelected(data.getSymbol(), data.getStockName());
                    return true;
                }
            }
            return false;
        }
    };

    private ExpandableListView.OnChildClickListener transactionChildClickListenerJumpProfitDetail = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Consumes clicks on transaction children and leaves any other child to the default
            // handling.
            Object child = parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
            if (child == null || !(child instanceof SimulateTransaction)) {
                return false;
            }

            SimulateTransaction data = (SimulateTransaction) child;

            return true;
        }
    };

    private IndicatorTabLayout.OnTabChangeListener tabChangeListener = new IndicatorTabLayout.OnTabChangeListener() {
        @Override public void onTabChange(String tabName, int position) {
            // The decision is made by tab title. Any tab other than positions is treated as
            // transactions, and every tab change reloads its page.
            if (TextUtils.equals(tabName, getString(R.string.trade_position))) {
                // Jumps back to the first row before reloading, so the list does not keep the
                // previous scroll position.
                positionListView.setSelection(0);
                mPresenter.refreshAll();
                switchPage(positionContainerView);
            }
            else {
                mPresenter.loadTransactions("");
                switchPage(transactionContainerView);
            }

        }
    };

    ////////////////////////////// 交互辅助 ///////////////////////////////
    private void switchPage(View container) {
        // Hides every page that exists and then shows the requested one; the contains checks avoid
        // touching pages that were never built.
        if (functionList.contains(TAB_POSITION)) {
            positionContainerView.setVisibility(View.GONE);
        }
        if (functionList.contains(TAB_TRANSACTION)) {
            transactionContainerView.setVisibility(View.GONE);
        }
        container.setVisibility(View.VISIBLE);
    }

    private String getCurrentTabName() {
        // Requires every child of the tab strip to be an IndicatorTabView, in the order initTabs
        // added them.
        int index = indicatorTab.getCurrentItem();
        return((IndicatorTabView) indicatorTab.getChildAt(index)).getText();
    }

    private void deleteTransaction(final int groupPosition, final SimulateTransaction transaction) {
        // The group key is taken while the adapter's group order is still the one shown in the
        // dialog. The response removes the same transaction object from that day's list, and a
        // missing day is skipped.
        final String groupKey = (String) transactionAdapter.getGroup(groupPosition);
        ApiSession.getHttpClient().deleteSimulationTransaction(simulationAccount.getAid(), transaction.getTid(), new HostBoundRequest<Boolean>(this) {
            @Override
            public void onResponse(Boolean aBoolean) {
                ToastUtil.showToast(R.string.delete_sccuess);
                // The group key was read by position when the delete was confirmed, not when the
                // response arrives.
                List<SimulateTransaction> dayList = transactionAdapter.getTransactionMap().get(groupKey);
                if (dayList != null) {
                    dayList.remove(transaction);
                }
                transactionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }

    private void processMenuAction(SimulateTransaction dataItem, int menuType) {
        // Needs a context and a non-empty symbol; without either it does nothing.
        if (getContext() == null) {
            return;
        }
        if (TextUtils.isEmpty(dataItem.getSymbol())) {
            return;
        }
        // Type 1 opens a buy order and type 2 a sell order for the symbol, so menuType 2 gives
        // "SELL". Type 3 opens the stock's quote screen, and any other value does nothing.
        switch (menuType) {
            case 1:
            case 2:
                String actionType = 1 == menuType ? "BUY" : "SELL";
                Intent intent = new SimulationOrderActivity.IntentBuilder(getContext(), simulationAccount)
                        .setSymbol(dataItem.getSymbol())
                        .setOrderType(actionType)
                        .build();
                getContext().startActivity(intent);
                break;
            case 3:
                final Intent quoteIntent = StockIntents.createStockIntentBySymbol(getContext(), dataItem.getSymbol());
                startActivity(quoteIntent);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posted rather than run at once, so the reselect happens after the current
        // configuration-change call has returned.
        handler.post(new Runnable() {
            @Override public void run() {
                indicatorTab.selectTab(indicatorTab.getCurrentItem());
            }
        });
    }

    private void showLoading() {
        if (getContext() == null) {
            return;
        }
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override public void run() {
                showProgressDialog();
            }
        });
    }

    private void hideLoading() {
        if (getContext() == null) {
            return;
        }
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override public void run() {
                dismissProgressDialog();
            }
        });
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Drops a pending reselect, so it cannot run against the tab strip after the fragment has
        // been destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override public SimulatePositionContract.SimulatePositionPresenter createPresenter() {
        // Receives whatever account init read from the arguments; changeSimulationAccount later
        // passes a new account to the presenter through loadPositions.
        return new HistoryPresenter(this, simulationAccount);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful edit from this fragment's own request reloads the list; a cancelled
        // edit leaves it as it is.
        if (UPDATE_TRANSACTION_REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            refreshList();
        }
    }

    /**
     * Creates the fragment and its argument bundle right away. build returns that same instance
     * every time it is called.
     */
    public static class Builder {
        SimulationTradeHistoryFragment fragment;
        Bundle arguments;

        public Builder(SimulateAccount account, boolean fullHeight, ArrayList<String> showTabs) {
            fragment = new SimulationTradeHistoryFragment();
            arguments = new Bundle();
            arguments.putParcelable(EXTRA_SIMULATION_ACCOUNT, account);
            arguments.putBoolean(EXTRA_CONTENT_FULL_HEIGHT, fullHeight);
            arguments.putStringArrayList(EXTRA_SHOW_TABS, showTabs);
            fragment.setArguments(arguments);
        }

        public Builder setTransactionClickAction(int action) {
            arguments.putInt(EXTRA_TRANSACTION_CLICK_ACTION, action);
            return this;
        }

        public Builder setTransactionLongClickable(boolean longClickable) {
            arguments.putBoolean(EXTRA_TRANSACTION_LONG_CLICKABLE, longClickable);
            return this;
        }

        public SimulationTradeHistoryFragment build() {
            return fragment;
        }
    }

    /**
     * onStockSelected is called for position row clicks and transaction child clicks;
     * onRequestDone is called from onRequestFinish after each presenter request.
     */
    public interface TradeHistoryListListener {
        void onStockSelected(String symbol, String stockName);
        void onRequestDone();
    }
}
