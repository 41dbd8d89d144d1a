/*
 * Lets the user edit one portfolio group's list of stocks, combinations or funds: select items,
 * drag or pin them to the top, move them between groups, unfollow them, add new ones and save the
 * final order. The arguments supply the group, the category and an initial list. onViewCreated
 * builds the UI and then fetches a fresh list that replaces mStocks. mStocks and
 * mStockCheckStateMap are the shared state: every action reads the checked symbols from the map,
 * and each server success edits mStocks and refreshes the adapter. done() sends every symbol in
 * its current list order back to the server.
 */
package com.sollenex.android.stock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.GroupDialogHelper;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.PortfolioListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.AddPortfolioItemActivity;
import com.sollenex.android.stock.adapter.EditPortfolioListAdapter;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.ResultBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import rx.functions.Action1;

/**
 * 编辑自选股，组合，基金...
 */
public class ManagePortfolioListFragment extends BaseFragment {

    /**
     * Argument and intent keys; onViewCreated reads all four from the fragment arguments, and the
     * header's add action puts the category, portfolio and stock values under the same literal
     * strings.
     */
    public static final String EXTRA_CATEGORY = "extra_category";
    public static final String EXTRA_STOCKS = "extra_stocks";
    public static final String EXTRA_PORTFOLIO = "extra_portfolio";
    public static final String EXTRA_GROUP_NAME = "extra_group_name";

    /**
     * 添加自选
     */
    public static final int REQUEST_ADD_PORTFOLIO_ITEM = 1;

    /**
     * The current category
     */
    private int mCategory;

    /**
     * Read from the arguments but not used elsewhere in this class.
     */
    private String mGroupName;

    /**
     * The group being edited; its id goes into every server call, and its type decides which
     * header action and which move button appear.
     */
    private Portfolio mPortfolio;

    /**
     * Only assigned in ensureUI and not read afterwards.
     */
    private RelativeLayout mContainerView;
    /**
     * Wrapper whose empty view is shown whenever the list ends up with no items.
     */
    private PortfolioListView mPullRefreshListView;

    /**
     * Inner list taken from mPullRefreshListView; drag-and-drop and pin-to-top reorder items
     * through it.
     */
    private DynamicListView mListView;

    /**
     * 全选
     */
    private CheckBox mCheckAll;

    /**
     * 当前组的Stocks
     */
    private List<PortfolioStock> mStocks;

    /**
     * Item的CheckState表
     */
    private HashMap<String, Boolean> mStockCheckStateMap = new HashMap<>();

    /**
     * Created in ensureUI; the fetch callback, the click handlers and onActivityResult all assume
     * it exists, so ensureUI must run before getPortfolioStocks.
     */
    private EditPortfolioListAdapter mListAdapter;

    /**
     * Toast shown when an action is pressed with nothing checked; onViewCreated replaces it for
     * categories 3 and 2.
     */
    private String noSelectedTip = "请先选定股票";

    /**
     * Noun put into dialog, empty-view and tracking texts; categories 3 and 2 get their own noun,
     * and any other category keeps this default.
     */
    private String mTypeName = "股票"; // group的类型

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_manage_portfolio_stock, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Arguments are read before ensureUI because ensureUI uses mTypeName, mPortfolio and
        // mStocks. A missing EXTRA_CATEGORY yields -1, which falls through to the default texts.
        super.onViewCreated(view, savedInstanceState);
        mPortfolio = getArguments().getParcelable(EXTRA_PORTFOLIO);
        mStocks = getArguments().getParcelableArrayList(EXTRA_STOCKS);
        mCategory = getArguments().getInt(EXTRA_CATEGORY, -1);
        mGroupName = getArguments().getString(EXTRA_GROUP_NAME);

        if (mCategory == 3) {
            noSelectedTip = "请先选定组合";
            mTypeName = "组合";
        } else if (mCategory == 2) {
            noSelectedTip = "请先选定基金";
            mTypeName = "基金";
        }

        getSupportActionBar().hide();
        ensureUI();

        // The list from the arguments is shown at once and then replaced when this fetch answers.
        getPortfolioStocks();//获取最新的自选数据

        // 自定义分组变化时, 所有的item变成未选中状态
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getActivity(), new IntentFilter("com.sollenex.android.action.CUSTOM_STOCK_GROUP"))
            .subscribe(new Action1<Intent>() {
                @Override
                public void call(Intent intent) {
                    // uncheckAll only rewrites the map, so the adapter must be notified before the
                    // rows show the change.
                    uncheckAll();
                    if (mListAdapter != null) {
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            }));

    }

    private void ensureUI() {
        // Everything here goes through findViewById, so it has to run after the layout from
        // onCreateView is attached.
        mContainerView = (RelativeLayout) findViewById(R.id.container);
        mPullRefreshListView = (PortfolioListView) findViewById(R.id.portfolio_list);
        mPullRefreshListView.setPullToRefreshEnabled(false);
        mPullRefreshListView.setEmptyViewDesc("该分组暂无" + mTypeName);

        //全选按钮
        mCheckAll = (CheckBox) findViewById(R.id.check_all);
        mCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's new state decides the action, so one tap checks or clears every row in
                // mStocks.
                if (mCheckAll.isChecked()) {
                    checkAll();
                } else {
                    uncheckAll();
                }
                // mListAdapter is assigned later in this method, before any click can arrive, so
                // it is not null here.
                mListAdapter.notifyDataSetChanged();
                TrackEvent trackEvent = new TrackEvent(1202, 0);
                trackEvent.addProperty("name", mPortfolio.getName());
                trackEvent.addProperty("type", mTypeName);
                EventTracker.track(trackEvent);
            }
        });

        //移出分组按钮
        if (mPortfolio.getType() == 1) {
            findViewById(R.id.move_out).setVisibility(View.VISIBLE);
            findViewById(R.id.move_out).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each action button reads only the checked symbols and stops with a toast
                    // when there are none. The tracking event is sent only when the action went
                    // ahead.
                    List<String> symbols = getStockSymbolList(true);
                    if (symbols.size() == 0) {
                        ToastUtil.showToast(noSelectedTip);
                        return;
                    }
                    removeFromPortfolio(symbols);
                    TrackEvent trackEvent = new TrackEvent(1202, 3);
                    trackEvent.addProperty("name", mPortfolio.getName());
                    trackEvent.addProperty("type", mTypeName);
                    EventTracker.track(trackEvent);
                }
            });
        } else {
            findViewById(R.id.move_in).setVisibility(View.VISIBLE);
            findViewById(R.id.move_in).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> symbols = getStockSymbolList(true);
                    if (symbols.size() == 0) {
                        ToastUtil.showToast(noSelectedTip);
                        return;
                    }
                    // The checked symbols are passed to the group picker as an array. This list is
                    // not changed here; the group-change broadcast handled in onViewCreated clears
                    // the check marks.
                    GroupDialogHelper.showPortfolioGroups((BaseActivity) getActivity(), mCategory,
                        symbols.toArray(new String[symbols.size()]), true);
                    TrackEvent trackEvent = new TrackEvent(1202, 1);
                    trackEvent.addProperty("name", mPortfolio.getName());
                    trackEvent.addProperty("type", mTypeName);
                    EventTracker.track(trackEvent);
                }
            });
        }
        // 取消关注
        findViewById(R.id.cancel_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> symbols = getStockSymbolList(true);
                if (symbols.size() == 0) {
                    ToastUtil.showToast(noSelectedTip);
                    return;
                }
                // cancelFollowStocks first asks for confirmation; the list changes only after the
                // server accepts.
                cancelFollowStocks(symbols);
                TrackEvent trackEvent = new TrackEvent(1202, 2);
                trackEvent.addProperty("name", mPortfolio.getName());
                trackEvent.addProperty("type", mTypeName);
                EventTracker.track(trackEvent);
            }
        });

        // The drag handle id limits dragging to touches on each row's handle view.
        mListView = (DynamicListView) mPullRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.enableDragAndDrop();
        mListView.setDraggableManager(new TouchViewDraggableManager(R.id.drag_handle));
        mListAdapter = new EditPortfolioListAdapter(getActivity());
        mListAdapter.setMode(mCategory);
        mListAdapter.setStocks(mStocks);
        // The check-state map is handed to the adapter once; later edits to the map reach the rows
        // through notifyDataSetChanged.
        mListAdapter.setCheckedStates(mStockCheckStateMap);
        mListAdapter.setOnSelectionChangeListener(mOnInteractionListener);
        mListView.setAdapter(mListAdapter);

        addHeader();
    }

    private void addHeader() {
        ViewGroup header = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
            R.layout.frag_manage_portfolio_header, mListView,
            false);
        // The header is inflated with mListView as parent but not attached, so addHeaderView can
        // place it as the first list row.
        mListView.addHeaderView(header);
        final View header_title_view1 = header.findViewById(R.id.titleWrapper);
        header_title_view1.setVisibility(View.GONE);
        //标题文字
        TextView addItemView = (TextView) header.findViewById(R.id.add_item);
        TextView portfolioManagerTitle1 = (TextView) header.findViewById(R.id.portfolio_manager_title1);
        //添加组合
        if (mCategory == 3) {
            addItemView.setText("添加组合");
            portfolioManagerTitle1.setText("本页组合");
        }
        //添加基金
        else if (mCategory == 2) {
            addItemView.setText("添加基金");
            portfolioManagerTitle1.setText("本页基金");
        }
        //添加股票
        else {
            addItemView.setText("添加股票");
            portfolioManagerTitle1.setText(R.string.portfolio_manage_stock);
        }

        // This view is looked up in the fragment layout, not in the header. It is hidden unless
        // the group is of type 1, the same rule that shows move-out, so only those groups can add
        // items here.
        final View header_title_view2 = findViewById(R.id.actionWrapper);
        if (mPortfolio.getType() != 1) {
            header_title_view2.setVisibility(View.GONE);
        }
        header_title_view2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddPortfolioItemActivity.class);
                intent.putExtra("extra_category", mCategory);
                intent.putExtra("extra_portfolio", mPortfolio);
                // The cast holds because every value ever stored in mStocks is an ArrayList: from
                // getParcelableArrayList, filterPortfolioStocks or onActivityResult.
                intent.putParcelableArrayListExtra("extra_stocks",
                    (ArrayList) mStocks);
                // The result comes back to onActivityResult with REQUEST_ADD_PORTFOLIO_ITEM.
                startActivityForResult(intent, REQUEST_ADD_PORTFOLIO_ITEM);
            }

        });

        TextView moveTopView1 = (TextView) header.findViewById(R.id.portfolio_manager_title2);
        moveTopView1.setText(R.string.portfolio_manage_top);
    }

    /**
     * checkAll and uncheckAll set an explicit entry for each current symbol. Entries for symbols
     * no longer in mStocks are left alone, which does no harm because every lookup starts from
     * mStocks. A null list leaves the map unchanged.
     */
    private void checkAll() {
        if (mStocks == null) {
            return;
        }
        for (PortfolioStock stock : mStocks) {
            mStockCheckStateMap.put(stock.getSymbol(), true);
        }
    }

    private void uncheckAll() {
        if (mStocks == null) {
            return;
        }
        for (PortfolioStock stock : mStocks) {
            mStockCheckStateMap.put(stock.getSymbol(), false);
        }
    }

    /**
     * Reports whether every current item is checked. An empty list returns true because the loop
     * never runs; a null list returns false.
     */
    private boolean isCheckAll() {
        if (mStocks == null) {
            return false;
        }
        for (PortfolioStock stock : mStocks) {
            // A symbol with no entry in the map counts as unchecked.
            if (!Boolean.TRUE.equals(mStockCheckStateMap.get(stock.getSymbol()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The iterator's remove is used so the list can shrink while it is being walked. Each removed
     * symbol's check state is dropped too, so the map does not keep entries for items that are
     * gone. The empty view appears once nothing is left.
     */
    private void removeItemsFromPortfolio(List<String> symbols) {
        Iterator<PortfolioStock> iter = mStocks.iterator();
        while (iter.hasNext()) {
            PortfolioStock stock = iter.next();
            if (symbols.contains(stock.getSymbol())) {
                iter.remove();
                mStockCheckStateMap.remove(stock.getSymbol());
            }
        }
        mListAdapter.setStocks(mStocks);
        mListAdapter.notifyDataSetChanged();
        if (mStocks.size() == 0) {
            mPullRefreshListView.showEmptyView();
        }
    }

    /**
     * With true, only symbols mapped to TRUE are returned; with false, every symbol is returned in
     * list order, which is what done() sends. A null mStocks gives an empty list, so callers can
     * always read size().
     */
    private List<String> getStockSymbolList(boolean isSelectedOnly) {
        if (mStocks == null) {
            return new ArrayList<>();
        }
        List<String> stocks = new ArrayList<>(mStocks.size());
        for (PortfolioStock stock : mStocks) {
            String symbol = stock.getSymbol();
            if (isSelectedOnly) {
                // As in isCheckAll, a symbol with no map entry counts as unchecked.
                if (Boolean.TRUE.equals(mStockCheckStateMap.get(symbol))) {
                    stocks.add(symbol);
                }
            } else {
                stocks.add(symbol);
            }
        }
        return stocks;
    }

    /**
     * 取消关注
     */
    private void cancelFollowStocks(final List<String> symbols) {

        // The noun follows the category's type name.
        String message = String.format(Locale.CHINA, "取消关注这%d只%s？", symbols.size(),
            mTypeName);
        // The confirm dialog's title holds the checked count, e.g. 3 checked items put 3 into the
        // format; the server call runs only when the positive button is pressed.
        new MaterialDialog.Builder(getActivity())
            .title(message)
            .content("其他分组里也将不显示")
            .positiveText(R.string.confirm)
            .negativeText(R.string.cancel)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    showProgressDialog();
                    // The symbols go to the server as one comma-joined string, e.g. "A,B".
                    getSnowBallClient().unfollowStocks(NumberFormatter.join(symbols, ","),
                        new HostBoundRequest<RequestResult>(ManagePortfolioListFragment.this) {
                            @Override
                            public void onErrorResponse(SNBFClientException ex) {
                                dismissProgressDialog();
                                ToastUtil.showError(ex);
                            }

                            @Override
                            public void onResponse(RequestResult data) {
                                dismissProgressDialog();
                                // After a successful unfollow, the items leave the local list, and
                                // a local broadcast carrying a category extra is sent so other
                                // screens listening for that action can update.
                                removeItemsFromPortfolio(symbols);
                                Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                                intent.putExtra("extra_portfolio_category", 1);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            }
                        });
                }
            })
            .show();
    }

    private void removeFromPortfolio(final List<String> symbols) {
        new MaterialDialog.Builder(getActivity())
            .title("确定移出分组？")
            .content(String.format(Locale.CHINA, "移出本分组的%s还可以在其他分组里看到", mTypeName))
            .positiveText(R.string.confirm)
            .negativeText(R.string.cancel)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog gDialog, @NonNull DialogAction dialogAction) {
                    showProgressDialog();
                    // A zero-length array would also work for toArray; sized to fit, it is filled
                    // in place.
                    String[] symbolsArray = new String[symbols.size()];
                    getSnowBallClient().removeStocksFromPortfolio(symbols.toArray(symbolsArray), mPortfolio.getId(),
                        new HostBoundRequest<ResultBean>(ManagePortfolioListFragment.this) {
                            @Override
                            public void onErrorResponse(SNBFClientException e) {
                                dismissProgressDialog();
                                ToastUtil.showError(e);
                            }

                            @Override
                            public void onResponse(ResultBean resultBean) {
                                dismissProgressDialog();
                                // Only the local list is updated here; unlike unfollow, no
                                // broadcast is sent.
                                removeItemsFromPortfolio(symbols);
                            }
                        });
                }
            })
            .show();
    }

    /**
     * 加载自选股票
     */
    private void getPortfolioStocks() {
        // Fetches this group's items for the current user with fixed paging arguments. On error
        // the list from the arguments stays on screen.
        final long uid = UserSession.getInstance().getUserId();
        getSnowBallClient()
            .fetchPortfolioStocks(uid, mPortfolio.getId(), mCategory, 1, 10000, new HostBoundRequest<List<PortfolioStock>>(this) {
                @Override
                public void onErrorResponse(SNBFClientException err) {
                    ToastUtil.showError(err);
                }

                @Override
                public void onResponse(List<PortfolioStock> portfolioStocks) {
                    // The filtered result replaces mStocks entirely, so any items added or
                    // reordered before the reply arrives are lost. Checks are reset so the map
                    // matches the new list.
                    mStocks = filterPortfolioStocks(portfolioStocks);
                    if (mStocks.size() > 0) {
                        mListAdapter.setStocks(mStocks);
                        uncheckAll();
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        // On an empty result the adapter keeps its previous stocks and only the
                        // empty view is shown.
                        mPullRefreshListView.showEmptyView();
                    }
                }
            });
    }

    /**
     * Drops entries whose stock name is null and returns a new ArrayList, which keeps the cast in
     * addHeader valid.
     */
    private ArrayList<PortfolioStock> filterPortfolioStocks(List<PortfolioStock> stocks) {
        ArrayList<PortfolioStock> ret = new ArrayList<>();
        for (PortfolioStock stock : stocks) {
            if (stock.getStockName() != null) {
                ret.add(stock);
            }
        }
        return ret;
    }

    /**
     * 完成 参数分别是全部Symbol，分组id和分组类型
     */
    public void done() {
        // The group id is sent only when the type is -1 or 1; for any other type it goes as null.
        // E.g. type 1 with id 5 sends 5, type 2 sends null.
        Integer portfolioType = mPortfolio.getType();
        Integer groupId = (portfolioType != -1
            && portfolioType != 1) ? null : mPortfolio.getId();
        // All symbols, checked or not, are sent in their current list order, so drag and
        // pin-to-top moves are saved here.
        getSnowBallClient().updatePortfolioStocks(getStockSymbolList(false), groupId, portfolioType,
            new HostBoundRequest<ResultBean>(ManagePortfolioListFragment.this) {
                @Override
                public void onErrorResponse(SNBFClientException e) {
                    // A failed request still posts the finish event but sets no result.
                    EventBus.getDefault().post(new ManagePortfolioFragment.EditFinishEvent());
                }

                @Override
                public void onResponse(ResultBean resultBean) {
                    // Only a true data flag counts as success. Otherwise the server's error
                    // description is shown, or a fixed fallback message if it is null, and the
                    // finish event is not posted, so editing goes on.
                    if (resultBean.isData()) {
                        Intent intent = new Intent();
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        EventBus.getDefault().post(new ManagePortfolioFragment.EditFinishEvent());
                    } else {
                        ToastUtil.showToast(resultBean.getError_description() != null ? resultBean.getError_description() : "操作失败");
                    }
                }
            });
    }

    private EditPortfolioListAdapter.OnSelectionChangeListener mOnInteractionListener = new EditPortfolioListAdapter.OnSelectionChangeListener() {

        // Taps on a row's top action are ignored if they arrive within this many milliseconds of
        // the previous tap.
        private long intervalMillis = 300L;
        private long lastClickTime = 0L;

        @Override
        public void onTopClick(int position) {
            // lastClickTime is updated even for ignored taps. With taps at 1000, 1200 and 1400 ms,
            // only the first acts, because each later one is 200 ms after the one before.
            long now = System.currentTimeMillis();
            // Position 0 is already the top, so it is skipped. A later item is taken out of the
            // adapter and reinserted at index 0 through the list view.
            if (position > 0 && (now - lastClickTime) >= intervalMillis) {
                PortfolioStock stock = mListAdapter.removeStock(position);
                mListView.insert(0, stock);
            }
            lastClickTime = now;
        }

        @Override
        public void onSelectionChanged() {
            // Keeps the select-all box in step with individual row toggles, using the same
            // unchecked-if-missing rule as isCheckAll.
            mCheckAll.setChecked(isCheckAll());
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_PORTFOLIO_ITEM) {
            // Back navigation without a result gives null data, and an empty or missing item list
            // also means there is nothing to merge.
            if (data == null) {
                return;
            }
            ArrayList<PortfolioStock> addedStocks = data
                .getParcelableArrayListExtra("result_added_items");
            if (addedStocks == null || addedStocks.size() <= 0) {
                return;
            }
            // The empty view may have been shown by an earlier fetch or removal; new items make
            // the list non-empty again.
            mPullRefreshListView.hideEmptyView();

            // 更新list adapter
            if (mStocks == null) {
                // mStocks is null only if the arguments held no list and no fetch has answered
                // yet.
                mStocks = new ArrayList<>();
            }
            // New items go to the front, in the order returned, ahead of the existing items.
            mStocks.addAll(0, addedStocks);

            for (PortfolioStock stock : addedStocks) {
                // New items start unchecked with explicit entries. Select-all is not updated here,
                // so it can stay checked until the next row toggle.
                mStockCheckStateMap.put(stock.getSymbol(), false);
            }

            mListAdapter.setStocks(mStocks);

            mListAdapter.notifyDataSetChanged();
        }
    }

}
