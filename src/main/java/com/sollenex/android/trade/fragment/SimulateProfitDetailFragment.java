/*
 * Shows one stock's history in a simulated account: a header summarizing the position and a paged
 * transaction list grouped under month rows. init reads the account and symbol, onViewCreated
 * binds views and wires the RecyclerView, and every onResume calls refreshData. refreshData resets
 * the paging cursor and starts the detail and transaction requests under a shared loading counter.
 * Scrolling to the footer pages on with the server's pos cursor. Long-pressing a transaction
 * offers edit or delete, and a delete rebuilds the grouped list from originBeanList. Buttons open
 * the quote page, or the order screen with an action string for buy, sell, bonus or split/join.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.trade.SimulationOrderActivity;
import com.sollenex.android.trade.adapter.SimulateTransactionAdapter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.android.trade.view.DividerItemDecoration2;
import com.sollenex.android.trade.view.SimulateProfitDetailHeadView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 个股历史盈亏详情页
 */
public class SimulateProfitDetailFragment extends BaseFragment {
    /**
     * Arguments keys; SimulateHistoryPositionsFragment passes the same literal strings.
     */
    public static final String ARG_SIMULATE_ACCOUNT = "ARG_SIMULATE_ACCOUNT";
    public static final String ARG_SYMBOL = "ARG_SYMBOL";

    // 列表视图
    @BindView(R.id.simulate_profit_detail_list)
    RecyclerView uiList;
    // 两行结构的标题
    @BindView(R.id.simulate_profit_detail_list_title)
    LinearLayout uiListTitle;
    /**
     * Shown and hidden together with uiListTitle by showListTitle.
     */
    @BindView(R.id.simulate_profit_detail_list_title_divider)
    View uiListTitleDivider;
    // 列表footer视图, 加载更多
    private View uiFooterProgress;
    /**
     * Footer views stay null until initView inflates them, so refreshFooter returns early before
     * that.
     */
    private TextView uiFooterText;
    // 标题视图
    @BindView(R.id.title)
    TextView uiTitle;

    /**
     * Set by ButterKnife.bind in onViewCreated and released in onDestroyView.
     */
    private Unbinder unbinder;


    // 头部视图(用于滚动)
    private SimulateProfitDetailHeadView headView;

    // 判断滚动时是否需要显示两行结构的标题
    private int dp40;

    // 记录上一次查询所在页数
    private String pos;

    // 列表启动参数
    private SimulateAccount simulateAccount;
    /**
     * Both the account and the symbol are required; init finishes the activity when either is
     * missing.
     */
    private String symbol;

    /**
     * Page size sent with each transaction request; a reply shorter than this ends paging, e.g. 20
     * requested and 13 returned sets hasMore to false.
     */
    private int onePageNum = 20;

    // 查询数量
    private int queryCount;

    // 列表数据
    private List<SimulateTransaction> beanList;

    /**
     * Flat copy of every loaded transaction without the month rows that beanList also holds;
     * deleteTransaction rebuilds beanList from it.
     */
    private List<SimulateTransaction> originBeanList;
    // 日期数据
    private Set<String> dateSet;
    // 是否还有更多数据
    private boolean hasMore;
    // 是否正在请求下一页
    private boolean isLoadingMore;
    // 数据适配器
    private SimulateTransactionAdapter listAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(getClass().getSimpleName(), "onCreate()");
        if (savedInstanceState != null) {
            // onSaveInstanceState stores the arguments under "bundle", and restoring them before
            // init lets the account and symbol be read again after recreation.
            setArguments(savedInstanceState.getBundle("bundle"));
        }
        init();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            simulateAccount = bundle.getParcelable(ARG_SIMULATE_ACCOUNT);
            symbol = bundle.getString(ARG_SYMBOL);
        }
        // After finishing the activity, init still runs to the end, so the lists and the adapter
        // exist even then.
        if (simulateAccount == null || TextUtils.isEmpty(symbol)) {
            Logger2.info(getClass().getSimpleName(), "aid or symbol is empty");
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        hasMore = true;
        pos = "";
        queryCount = 0;
        beanList = new ArrayList<>();
        dateSet = new HashSet<>();
        // beanList is the list given to the adapter, and every later change to it is followed by
        // notifyDataSetChanged.
        listAdapter = new SimulateTransactionAdapter(beanList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simulate_profit_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bind source is the activity, so the bound ids are looked up in the activity's view
        // hierarchy rather than only in this fragment's view.
        unbinder = ButterKnife.bind(this, getActivity());

        initView();
    }

    private void initView() {
        ((BaseActivity) getActivity()).getSupportActionBar().hide();

        // Pixel threshold for the header's bottom edge at which the two-row title appears.
        dp40 = (int) DensityUtil.dp2px(40.0F);
        showListTitle(false);

        // 定义列表
        uiList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // 分割线
        int dividerColor = ResourceUtils.getColorFromTheme(R.attr.attr_blk_level6, getActivity());
        DividerItemDecoration2 normalDividerDecoration = new DividerItemDecoration2(dividerColor, 1, 0);
        normalDividerDecoration.setPadding((int) DensityUtil.dp2px(12.0F), 0);
        uiList.addItemDecoration(normalDividerDecoration);

        // 列表头部视图
        headView = new SimulateProfitDetailHeadView(getContext());

        // 列表尾部视图
        View footerLoadMore = LayoutInflater.from(getContext()).inflate(R.layout.widget_list_load_more, uiList, false);
        final RelativeLayout footerLoadMoreLayout = footerLoadMore.findViewById(R.id.load_more);
        footerLoadMoreLayout.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_color_bg, getActivity()));
        uiFooterText = footerLoadMore.findViewById(R.id.load_more_text);
        uiFooterProgress = footerLoadMore.findViewById(R.id.load_more_progress);
        refreshFooter(false);

        // 列表视图 - 头部
        listAdapter.setHeaderView(headView.getView());
        // Footer视图
        listAdapter.setFooterView(footerLoadMore);

        // 列表视图 - 滚动监听
        uiList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With two or fewer attached children the scroll is ignored.
                if (recyclerView.getChildCount() <= 2) {
                    return;
                }
                // 滚动时逻辑
                if (recyclerView.getChildPosition(recyclerView.getChildAt(0)) == 0) {
                    // While the header (adapter position 0) is the first child, the title appears
                    // once its bottom is within dp40 + 1 pixels; with dp40 = 120 a bottom of 121
                    // shows the title and 122 hides it. Once the header has scrolled off, the
                    // title always shows.
                    if (recyclerView.getChildAt(0).getBottom() <= dp40 + 1) {
                        showListTitle(true);
                    } else {
                        showListTitle(false);
                    }
                } else {
                    showListTitle(true);
                }
                // 滚动到底部时加载更多
                if (recyclerView.getChildPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1)) == beanList.size() + 1 + 1 - 1) {
                    refreshFooter(true);
                    loadMoreTransaction();
                }
            }
        });

        listAdapter.setListener(onItemLongClickListener);

        uiList.setAdapter(listAdapter);
    }

    // 页面刷新入口

    private void initData() {
        // The count of 2 matches the two requests started next, each of whose callbacks calls
        // hideLoading once.
        showLoading(2);
        queryDetail();
        queryTransactions(false);
    }

    private void refreshData() {
        // An empty cursor asks for the first page, and clearing isLoadingMore keeps a stale flag
        // from blocking later pages; the false flag makes the reply replace the list.
        pos = "";
        isLoadingMore = false;
        showLoading(2);
        queryDetail();
        queryTransactions(false);
    }

    // 列表加载更多

    private void loadMoreTransaction() {
        queryTransactions(true);
    }


    // 请求服务端数据

    /**
     * 查询个股历史操作详情
     */
    private void queryDetail() {
        ApiSession.getHttpClient().getSimulatePosition(simulateAccount.getAid(), symbol, new HostBoundRequest<SimulatePosition>(this) {
            @Override
            public void onResponse(SimulatePosition simulatePosition) {
                // 停止动画
                hideLoading();
                // A null result leaves the title and header as they were, but the loading counter
                // still goes down.
                if (simulatePosition != null) {
                    processResultDetail(simulatePosition);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                hideLoading();
                ToastUtil.showError(exception);
            }
        });
    }

    private void processResultDetail(SimulatePosition simulatePosition) {
        // 标题
        uiTitle.setText(simulatePosition.getName());
        // 头部区
        headView.bindPosition(simulatePosition);
    }

    /**
     * 查询个股历史操作列表
     */
    private void queryTransactions(final boolean isLoadMore) {
        // 没有更多数据时不再加载
        if (isLoadMore && (!hasMore || isLoadingMore)) {
            // Only load-more calls stop here, when the server has reported no further pages or a
            // page request is pending; refresh calls always go through.
            return;
        }
        if (isLoadMore) {
            isLoadingMore = true;
        }

        // pos is the cursor from the previous reply; an empty value requests the first page.
        ApiSession.getHttpClient().getSimulateTransactions(simulateAccount.getAid(), symbol, pos, onePageNum, new HostBoundRequest<JsonObject>(this) {

            @Override
            public void onResponse(JsonObject object) {
                if (isLoadMore) {
                    isLoadingMore = false;
                }
                // During load more the counter is already at or below zero, so this dismisses the
                // dialog again and lowers the counter until the next showLoading resets it.
                hideLoading();
                if (object != null && !object.isJsonNull()) {
                    processResultTransactions(object, isLoadMore);
                }
                refreshFooter(false);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                if (isLoadMore) {
                    isLoadingMore = false;
                }
                hideLoading();
                refreshFooter(false);
                ToastUtil.showError(exception);
            }
        });
    }

    private void processResultTransactions(JsonObject object, boolean isLoadMore) {
        // The cursor changes only when the reply carries a non-null pos; otherwise the previous
        // value is sent again.
        if (object.has("pos") && !object.get("pos").isJsonNull()) {
            pos = object.get("pos").getAsString();
        }
        if (object.has("transactions") && !object.get("transactions").isJsonNull()) {
            List<SimulateTransaction> transactions = GsonUtil.getGson().fromJson(object.get("transactions"), new TypeToken<List<SimulateTransaction>>() {
            }.getType());
            if (transactions != null) {
                // A refresh clears both the rows and the seen months so the month rows are added
                // again.
                if (!isLoadMore) { // 重新加载时清空
                    beanList.clear();
                    dateSet.clear();
                }
                // 保留所有已加载的记录, 删除后用于重建列表
                if (!isLoadMore || originBeanList == null) {
                    originBeanList = new ArrayList<>();
                }
                originBeanList.addAll(transactions);
                beanList.addAll(transactions);
                // The whole list is scanned, but months already in dateSet keep their existing
                // row, so only new months gain one.
                addSectionData(beanList, dateSet);
                listAdapter.notifyDataSetChanged();
                // hasMore changes only when the reply held a transactions array.
                hasMore = transactions.size() >= onePageNum ? true : false;
            }
        }
    }

    /**
     * 日期分组
     */
    private void addSectionData(List<SimulateTransaction> itemList, Set<String> dateSet) {
        // Inserting a month row at i moves the current transaction to i + 1, which is visited next
        // and already has its month in dateSet; [Mar a, Mar b, Feb c] becomes [Mar, a, b, Feb, c].
        for (int i = 0; i < itemList.size(); i++) {
            String section = getDateFromTime(itemList.get(i).getTime());
            if (section != null && !dateSet.contains(section)) {
                dateSet.add(section);
                itemList.add(i, new SimulateTransaction(section));
            }
        }
    }

    private String getDateFromTime(long time) {
        // A zero time gets no month and no month row.
        if (time == 0) {
            return null;
        }
        Date date = new Date(time);
        // getYear counts from 1900 and getMonth starts at 0, so both are shifted; month index 2
        // becomes 3 in the label.
        int year = date.getYear() + 1900;
        int month = date.getMonth() + 1;
        return String.format("%d年%d月", year, month);
    }

    // 更新列表Footer状态

    private void refreshFooter(boolean isTap) {
        if (uiFooterText == null || uiFooterProgress == null) {
            return;
        }
        // The three branches cover a page request with more data left (progress shown), more data
        // but idle (ready text), and no more data (end text).
        if (isTap && hasMore) {// 正在请求下一页
            uiFooterText.setText(getContext().getString(R.string.tap_more));
            uiFooterProgress.setVisibility(View.VISIBLE);
        } else if (hasMore) {// 没有在请求下一页
            uiFooterText.setText(getContext().getString(R.string.loading_ready));
            uiFooterProgress.setVisibility(View.GONE);
        } else {// 已经是最后一页
            uiFooterText.setText("暂无更多记录");
            uiFooterProgress.setVisibility(View.GONE);
        }
    }


    // 列表标题展示逻辑

    /**
     * 隐藏或显示两行结构的标题
     */
    private void showListTitle(boolean isShow) {
        if (isShow) {
            // Visibility is set only when it changes, since this runs on every scroll event.
            if (uiListTitle.getVisibility() != View.VISIBLE) {
                uiListTitle.setVisibility(View.VISIBLE);
                uiListTitleDivider.setVisibility(View.VISIBLE);
            }
        } else {
            if (uiListTitle.getVisibility() != View.GONE) {
                uiListTitle.setVisibility(View.GONE);
                uiListTitleDivider.setVisibility(View.GONE);
            }
        }
    }

    // 显示加载效果
    private void showLoading(int count) {
        queryCount = count;
        showProgressDialog();
    }

    // 结束加载效果
    private void hideLoading() {
        queryCount--;
        // The dialog closes only when every counted request has returned: with a count of 2, the
        // first reply leaves 1 and keeps it open, the second leaves 0 and dismisses it.
        if (queryCount <= 0) {
            dismissProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the header and the first page, so changes made on the order screen
        // show when the user returns.
        refreshData();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存启动参数
        outState.putParcelable("bundle", getArguments());
    }

    @OnClick(R.id.back)
    void back() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.quote)
    void toQuote() {
        if (getContext() != null) {
            Stock stock = new Stock();
            stock.setSymbol(symbol);
            StockDetailActivity.start(getContext(), stock);
        }
    }

    @OnClick(R.id.buy)
    void toBuy() {
        // The action string picks which kind of entry the order screen creates for this symbol.
        toAddTransaction("BUY");
    }

    @OnClick(R.id.sell)
    void toSell() {
        toAddTransaction("SELL");
    }

    @OnClick(R.id.chuquan)
    void toChuQuan() {
        toAddTransaction("BONUS");
    }

    @OnClick(R.id.chaihegu)
    void toChaiHeGu() {
        toAddTransaction("JOIN_SPLIT_SHARES");
    }

    private void toAddTransaction(String action) {
        Intent intent = SimulationOrderActivity.createIntent(getContext(), simulateAccount, action, symbol, 11);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The header view is released before unbinding the ButterKnife views.
        headView.release();
        unbinder.unbind();
    }


    private SimulateTransactionAdapter.OnTransactionLongClickListener onItemLongClickListener = new SimulateTransactionAdapter.OnTransactionLongClickListener() {
        @Override
        public void onItemLongClick(final SimulateTransaction data) {
            String[] arrays = new String[]{getString(R.string.trade_simulate_update), getString(R.string.simulation_trade_menu_delete)};
            new MaterialDialog.Builder(getContext())
                    .items(arrays)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // which follows the order of arrays: 0 opens the edit screen and 1
                            // asks to confirm a delete.
                            if (which == 0) {
                                Intent intent = SimulationOrderActivity.createTransactionIntent(getContext(), simulateAccount, data);
                                startActivity(intent);
                            } else if (which == 1) {
                                new MaterialDialog.Builder(getContext())
                                        .content(R.string.simulation_trade_delete_record)
                                        .positiveText(R.string.confirm)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // The delete request is sent only after the user
                                                // confirms.
                                                deleteTransaction(data);
                                            }
                                        })
                                        .show();
                            }
                        }
                    })
                    .show();
        }
    };

    private void deleteTransaction(SimulateTransaction item) {
        ApiSession.getHttpClient().deleteSimulateTransaction(simulateAccount.getAid(), item.getTid(), new HostBoundRequest<Boolean>(this) {

            @Override
            public void onResponse(Boolean aBoolean) {
                ToastUtil.showToast(R.string.delete_sccuess);
                // The item is removed from the flat copy, then beanList and the month rows are
                // rebuilt from scratch, so a month whose only transaction was deleted loses its
                // row.
                originBeanList.remove(item);
                beanList.clear();
                dateSet.clear();
                beanList.addAll(originBeanList);
                addSectionData(beanList, dateSet);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }
        });
    }
}
