/*
 * Shows one portfolio group as a pull-to-refresh list with a sortable column header. The group
 * holds stocks, funds or cubes depending on its category. When the group is empty, a footer shows
 * an empty-state layout or a six-slot recommendation panel instead. Data flows from
 * reloadPortfolioStock to handlePortfolioStocks to reloadStockQuote, which sends quote requests in
 * batches whose callbacks end in handleStockQuotes and update the shared PortfolioListAdapter. The
 * view is built lazily, once: in onViewCreated for the tab flagged as first shown, otherwise in
 * onPageVisible, and hadInited gates the resume, broadcast and re-sort reloads. Sort state is kept
 * in step with the parent fragment through SortCallback, and a local followed-list broadcast
 * reloads fragments whose category matches.
 */
package com.sollenex.android.stock.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.TrackingCodes;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.h5.DjRequestUtil;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.AppUpdateManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GroupDialogHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ListUtils;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.common.widget.PageVisibleCallback;
import com.sollenex.android.common.widget.SNBTipsView;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.cube.CubeTopListActivity;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.AddPortfolioItemActivity;
import com.sollenex.android.stock.HorizontalPortfolioItemActivity;
import com.sollenex.android.stock.StockRemarkActivity;
import com.sollenex.android.stock.adapter.PortfolioListAdapter;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioRecommendFund;
import com.sollenex.android.stock.model.PortfolioRecommendStock;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.ResultBean;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.navigation.PortfolioNavigator;
import com.sollenex.android.stock.view.ColorLinkSpan;
import com.sollenex.android.stock.view.UpdateHolderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RefreshListener so the host can call refreshData, and PageVisibleCallback so a pager
 * host can call onPageVisible when this tab comes into view; both start a reload of the group.
 */
public class NewPortfolioItemFragment extends BaseFragment implements BaseFragment.RefreshListener, PageVisibleCallback {
    /**
     * Bundle keys written by newInstance; onCreate reads back the category, user id, portfolio and
     * first-show flag.
     */
    private static final String ARG_PORTFOLIO = "arg_portfolio";
    public static final String ARG_LIST_PADDING_TOP = "arg_list_padding_top";
    private static final String ARG_USER_ID = "arg_user_id";
    public static final String ARG_CATEGORY = "arg_category";
    private static final String ARG_POSITION = "arg_position";
    private static final String ARG_IS_FIRST_SHOW = "arg_is_first_show";
    private static final String PLAY_CUBE = "";

    private static final String TAG = "PortfolioItemFragment";
    /**
     * Owner of the shown group; it is -1 when the argument is absent, and isMine treats any value
     * of 0 or less as the signed-in user's own group.
     */
    private long mUserId;
    private Portfolio mPortfolio;
    /**
     * Latest scroll state reported by the list; updatePrices re-sorts and redraws only while it is
     * idle, so incoming prices don't reorder rows while the list is moving.
     */
    private int mListScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private SmartRefreshLayout smartRefreshLayout;
    private PortfolioListAdapter mListAdapter;
    /**
     * Parent fragment cast in onAttach; it supplies the initial sort values to setSortState and
     * receives every sort change. It stays null when this fragment has no parent.
     */
    private SortCallback mSortPortfolioListener = null;
    /**
     * Footer that holds both the empty-state layouts and the recommendation panel; fixSpaceFooter
     * adds it to the list only while the adapter has no rows, and sizes it to the page height.
     */
    private View mSpaceFooterView;
    private LinearLayout mContainerView;
    private View mTitleHeaderView;
    private ListView mListView;
    public SNBTipsView snbTipsView;

    /**
     * Set after initAndSetupView has built the header, list and adapter; onResume, the
     * followed-list broadcast and refreshPortfolioAndSortByCustom do nothing until it is set,
     * because they need mListAdapter.
     */
    private boolean hadInited = false;
    /**
     * Copied from ARG_IS_FIRST_SHOW so onViewCreated can build the first visible tab at once
     * instead of waiting for onPageVisible; it is cleared once used.
     */
    private boolean firstShowWhenRecreatedView = false;
    /**
     * Number of finished cube-quote batches in the current reloadCubeStockQuote run; it is reset
     * to 0 at the start of each run and compared against the batch count.
     */
    private int cubeRequestedTimes = 0;
    private boolean mIsVisibleToUser = false;
    /**
     * One callback object shared by every stock and fund quote batch; it merges each batch into
     * stockQuotes and pushes that batch into the adapter through handleStockQuotes.
     */
    private HostBoundRequest<List<StockQuote>> stockQuoteRequestListener = new StockQuoteCallback(this);
    /**
     * Last row list from fetchPortfolioStocks; StockQuoteCallback reads it to copy names and types
     * onto fund quotes, which come back from the fund endpoints keyed by symbol.
     */
    private List<PortfolioStock> portfolioList;
    /**
     * Quotes merged across all batches, keyed by symbol with newer ones replacing older; this list
     * is handed to the full-screen activity.
     */
    private List<StockQuote> stockQuotes;
    private UpdateHolderView updateHolderView;

    /**
     * Six fixed slots of the recommendation panel; slots One to Six line up with indices 0 to 5 of
     * symbolList, nameList and percentViewList.
     */
    private RelativeLayout stockOne;
    private RelativeLayout stockTwo;
    private RelativeLayout stockThree;
    private RelativeLayout stockFour;
    private RelativeLayout stockFive;
    private RelativeLayout stockSix;
    private TextView addToStock;
    private TextView jumpToSearch;
    private TextView nameOne;
    private TextView yearOne;
    private TextView percentOne;
    private TextView reasonOne;
    private ImageView selectOne;
    private LinearLayout selectAreaOne;
    private TextView nameTwo;
    private TextView yearTwo;
    private TextView percentTwo;
    private TextView reasonTwo;
    private ImageView selectTwo;
    private LinearLayout selectAreaTwo;
    private TextView nameThree;
    private TextView yearThree;
    private TextView percentThree;
    private TextView reasonThree;
    private ImageView selectThree;
    private LinearLayout selectAreaThree;
    private TextView nameFour;
    private TextView yearFour;
    private TextView percentFour;
    private TextView reasonFour;
    private ImageView selectFour;
    private LinearLayout selectAreaFour;
    private TextView nameFive;
    private TextView yearFive;
    private TextView percentFive;
    private TextView reasonFive;
    private ImageView selectFive;
    private LinearLayout selectAreaFive;
    private TextView nameSix;
    private TextView yearSix;
    private TextView percentSix;
    private TextView reasonSix;
    private ImageView selectSix;
    private LinearLayout selectAreaSix;
    /**
     * Names and symbols of the six loaded recommendations in slot order; a non-null symbolList
     * marks that recommendations were already requested.
     */
    private ArrayList<String> nameList;
    private ArrayList<String> symbolList;

    /**
     * Recommendation symbols that aren't Hong Kong types, returned by getSymbolList so a caller
     * can subscribe live quotes for them.
     */
    private ArrayList<String> symbolListForSubScribe = new ArrayList<>();
    /**
     * Per-tab subscription lists for groups -1, -5 and -6, filled in requestRecommendData so
     * getSymbolList returns the list for this fragment's group id.
     */
    private ArrayList<String> symbolListAll = new ArrayList<>();
    private ArrayList<String> symbolListHS = new ArrayList<>();
    private ArrayList<String> symbolListUS = new ArrayList<>();
    /**
     * Percent views appended in slot order as recommendations load; updateRecommendData writes the
     * quote for symbolList entry j into entry j of this list.
     */
    private ArrayList<TextView> percentViewList = new ArrayList<>();
    /**
     * Whether the add button acts; it is false when every slot is unchecked, which turns the add
     * click into a no-op.
     */
    boolean isClick = true;
    /**
     * Starts true and is set again by pull-to-refresh. Recommendation requests run only while it
     * is true or before any recommendation was loaded, and then clear it; setSelected re-checks
     * all six slots while it is still true.
     */
    private boolean isRefresh = true;

    /**
     * Packs the construction parameters into the arguments Bundle so they survive fragment
     * recreation; onCreate unpacks them.
     */
    public static NewPortfolioItemFragment newInstance(int category, long userId, Portfolio portfolio, boolean isFirstShow, int position, boolean isListPadding) {
        NewPortfolioItemFragment fragment = new NewPortfolioItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        args.putLong(ARG_USER_ID, userId);
        args.putParcelable(ARG_PORTFOLIO, portfolio);
        args.putBoolean(ARG_IS_FIRST_SHOW, isFirstShow);
        args.putInt(ARG_POSITION, position);
        args.putBoolean(ARG_LIST_PADDING_TOP, isListPadding);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast requires the parent to implement SortCallback; with no parent the listener
        // stays null, which the header click handlers and setSortState check before use.
        Fragment parent = getParentFragment();
        mSortPortfolioListener = (SortCallback) parent;
    }

    int mCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults are category 1 and user id -1, so missing arguments mean the user's own
            // stock list.
            mCategory = getArguments().getInt(ARG_CATEGORY, 1);
            mUserId = getArguments().getLong(ARG_USER_ID, -1L);
            mPortfolio = getArguments().getParcelable(ARG_PORTFOLIO);
            firstShowWhenRecreatedView = getArguments().getBoolean(ARG_IS_FIRST_SHOW);
        }
        // Reloads the group when the followed-list broadcast names this fragment's category;
        // cancelFollowStock and the add button send it. Before the first build there is no
        // adapter, so the event is ignored.
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(this.getContext(), new IntentFilter("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST"))
                .subscribe(intent -> {

                    int category = intent.getIntExtra("extra_portfolio_category", 1);

                    // if it is the same category
                    if (category == mCategory) {
                        if (mPortfolio != null && hadInited) {
                            reloadPortfolioStock(mPortfolio);
                        }
                    }
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated once and kept across view destruction, so the adapter and list
        // survive tab switches. When reused, it is first removed from its old parent, because a
        // view can have only one parent.
        if (smartRefreshLayout == null) {
            smartRefreshLayout = (SmartRefreshLayout) inflater.inflate(R.layout.portfolio_list_with_smart_refresh_layout, null);
            // Set Hook on Refresh
            smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
                isRefresh = true;
                reloadPortfolioStock(mPortfolio);
                refreshParentFragmentPortfolioList();
                TrackEvent event = new TrackEvent(1200, 10);
                event.addParam("", String.valueOf(mPortfolio.getId()));
                event.addParam("name", mPortfolio.getName());
                EventTracker.track(event);
            });
            // Only pull-to-refresh is used; load-more paging is switched off.
            smartRefreshLayout.setEnableLoadMore(false);
            mContainerView = (LinearLayout) smartRefreshLayout.findViewById(R.id.container_view);
        } else if (smartRefreshLayout.getParent() != null) {
            ((ViewGroup) smartRefreshLayout.getParent()).removeView(smartRefreshLayout);
        }

        // While the update placeholder is flagged, every group except -5 shows that placeholder in
        // place of the list. mPortfolio must be set here.
        if (AppUpdateManager.getInstance().isUpdateHolderShown() && mPortfolio.getId() != -5) {
            updateHolderView = new UpdateHolderView(getActivity());
            updateHolderView.bind(getActivity(), "selected", mCategory);
            return updateHolderView;
        }
        return smartRefreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the tab flagged as first shown builds itself here; the other tabs wait for
        // onPageVisible, so off-screen pages don't load data early.
        if (firstShowWhenRecreatedView && !hadInited) {
            initAndSetupView();
            hadInited = true;
            firstShowWhenRecreatedView = false;
        }
    }

    @Override
    public void onPageVisible() {
        // Runs 100 ms later on the main thread; by then the fragment may be detached, hence the
        // activity check. The first visibility builds the view, and later ones only reload the
        // group.
        ThreadUtils.mainThreadWorker.schedule(() -> {
            if (getActivity() == null) {
                return;
            }
            if (!hadInited) {
                initAndSetupView();
                hadInited = true;
            } else {
                reloadPortfolioStock(mPortfolio);
            }

            // Category 1 posts the adapter's current rows on the event bus; right after a first
            // build these can be the cached rows from loadFromCache, because the network reload is
            // still pending.
            if (mCategory == 1) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new PortfolioFragment.PortfolioStocksLoadedEvent(
                        mListAdapter.getStocks()));
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    @Override
    public void refreshData() {
        // Skipped until the view exists or while a refresh is already opening, so repeated calls
        // don't stack refreshes.
        if (this.smartRefreshLayout == null || this.smartRefreshLayout.getState().isOpening) {
            return;
        }
        if (mListView != null) {
            // Scrolls to the top so the pull header can open; autoRefresh then fires the same
            // listener as a manual pull, which reloads the data.
            mListView.setSelection(0);
        }
        this.smartRefreshLayout.setEnableRefresh(true);
        this.smartRefreshLayout.autoRefresh(0, 10, 0.5f);
        TrackEvent event = new TrackEvent(1200, 10);
        event.addParam("", String.valueOf(mPortfolio.getId()));
        event.addParam("name", mPortfolio.getName());
        EventTracker.track(event);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
    }

    private void initAndSetupView() {
        if (this.hadInited) {
            return;
        }
        // The order matters: setupView creates the adapter that loadFromCache fills, and the
        // network reload then replaces the cached rows.
        setupView();
        loadFromCache();
        reloadPortfolioStock(mPortfolio);
    }

    private void setupView() {
        // The header is inflated unattached and added to the container by hand, so it sits above
        // the ListView as a fixed row rather than scrolling as a list header.
        mTitleHeaderView = LayoutInflater.from(getContext())
                .inflate(R.layout.stock_portfolio_list_header, mContainerView, false);
        TitleHeaderHolder headerHolder = new TitleHeaderHolder().bindHeaderViews
                (mTitleHeaderView);
        mTitleHeaderView.setTag(headerHolder);
        mContainerView.addView(mTitleHeaderView);
        mListView = new ListView(getContext());
        mListView.setDivider(null);
        // The list background colour comes from a theme attribute; the TypedArray is recycled once
        // the colour is read.
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr
                .attr_background_color});
        int attributeResourceId = a.getColor(0, 0);
        mListView.setBackgroundColor(attributeResourceId);
        a.recycle();
        FrameLayout.LayoutParams listViewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mListView.setLayoutParams(listViewLP);
        mContainerView.addView(mListView);
        // Inflating with the list as root but unattached gives the footer list layout params,
        // which the next line sizes. fixSpaceFooter later resets the height to fit the page.
        mSpaceFooterView = LayoutInflater.from(getContext()).inflate(R.layout.recommend_view_for_portfolio_tab, mListView, false);
        mSpaceFooterView.setMinimumHeight(0);
        mSpaceFooterView.getLayoutParams().height = (int) DensityUtil.dpToPx(getContext(), 1280);
        // The adapter outlives the view, so it is created and configured only on the first build.
        if (mListAdapter == null) {
            mListAdapter = new PortfolioListAdapter(getContext());
            mListAdapter.setCategory(mCategory);
            mListAdapter.setPortfolio(mPortfolio);
            mListAdapter.setOnInteractionListener(mListOnInteractionListener);
            mListAdapter.refreshColors();
        }
        mListView.setAdapter(mListAdapter);

        // Init Sort Values

        setupHeaderView(headerHolder);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling settles, reSubQutoec tells the parent fragment through
                // onPortfolioListScroll.
                mListScrollState = scrollState;
                if (mListScrollState == SCROLL_STATE_IDLE) {
                    reSubQutoec();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only at the very top: first position 0 with its view
                // flush at the top or not yet laid out. Anywhere else a downward drag scrolls the
                // list instead.
                View firstView = absListView.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                    smartRefreshLayout.setEnableRefresh(true);
                } else {
                    smartRefreshLayout.setEnableRefresh(false);
                }
            }
        });
        mListAdapter.setOnItemClickListener(new PortfolioListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PortfolioStock portfolioStock, int position) {
                // Rows without a loaded quote ignore taps, because both branches below need quote
                // data.
                if (portfolioStock == null) {
                    return;
                }
                StockQuoteV4 quote = (StockQuoteV4) mListAdapter.getQuotes().get(portfolioStock.getSymbol());
                if (quote == null) {
                    return;
                }

                Intent intent;
                // Cubes open their own page. Other categories open a swipeable detail list built
                // from every row that has a quote, starting at the tapped position.
                if (mCategory == 3) {
                    intent = StockIntents.createIntent(getContext(), CubeActivity.class, "extra_cube_symbol", quote.getSymbol());
                } else {
                    ArrayList<Stock> stockList = new ArrayList<>();
                    for (PortfolioStock os : mListAdapter.getStocks()) {
                        StockQuoteV4 osQ = (StockQuoteV4) mListAdapter.getQuotes().get(os.getSymbol());
                        if (osQ == null) {
                            continue;
                        }
                        stockList.add(new Stock(osQ));
                    }
                    intent = StockIntents.createStockListIntent(getContext(), stockList, position);
                    intent.putExtra("extra_portfolio", mPortfolio);
                    // The source page code depends on the category, the group id, the group type
                    // and whether the group is the user's own.
                    intent.putExtra("extra_come_from_type",
                            TrackingCodes.getPageCodeByAction(mCategory, mPortfolio.getId(), mPortfolio.getType(), isMine()));
                }

                startActivity(intent);

                TrackEvent event;
                if (mCategory == 3) {
                    event = new TrackEvent(1400, 7);
                } else {
                    event = new TrackEvent(1200, 2);
                }
                event.addParam("symbol", quote.getSymbol());
                EventTracker.track(event);
            }

            @Override
            public void onItemLongClick(PortfolioStock portfolioStock, int position) {
                // Editing is offered only in the user's own groups; groups -4 and -24 are refused
                // with a toast before any menu shows.
                if (!isMine()) {
                    return;
                }
                if (mPortfolio.getId() == -4) {
                    ToastUtil.showText("请去模拟盈亏中编辑");
                    return;
                }
                if (mPortfolio.getId() == -24) {
                    ToastUtil.showText("此分组不支持编辑");
                    return;
                }
                if (mPortfolio.getCategory() != 3 && mPortfolio.getId() != -16) {
                    portfolioStock.getType();
                }
                // Menu entries come from an array resource, titled with the stock name; the chosen
                // index is handled by onMenuSelected.
                new MaterialDialog.Builder(getContext())
                        .items(R.array.custom_stock_fund_shortcuts)
                        .title(portfolioStock.getStockName())
                        .itemsCallback((dialog1, view, which, text) -> onMenuSelected(portfolioStock, dialog1, view, which, text))
                        .show();

                EventTracker.trackAction(1200, 17);
            }

            private void onMenuSelected(PortfolioStock portfolioStock, MaterialDialog dialog, View view, int which, CharSequence text) {
                // Index 0 pins the row to the top, 1 unfollows, 2 moves it to another group, 3
                // opens group management and 4 edits the remark using the row's quote.
                if (which == 0) { // 置顶

                    moveToTop(portfolioStock);
                } else if (which == 1) {
                    // 取消关注
                    cancelFollowStock(portfolioStock);

                } else if (which == 2) {
                    // 移动到分组
                    GroupDialogHelper.showPortfolioGroups((BaseActivity) getActivity(), mCategory, new String[]{portfolioStock.getSymbol()}, false);

                } else if (which == 3) {
                    // 管理当前分组
                    managerCurrentGroupStocks();
                } else if (which == 4) {
                    // 备注
                    StockQuoteV4 stockQuote = (StockQuoteV4) mListAdapter.getQuotes().get(portfolioStock.getSymbol());
                    remarkStock(portfolioStock, stockQuote);
                }
                // Tracking uses action 23 for category 1 and 24 otherwise, with the menu index and
                // symbol as parameters.
                int action = 0;
                if (mCategory == 1) {
                    action = 23;
                } else {
                    action = 24;
                }
                TrackEvent event = new TrackEvent(1200, action);
                event.addParam("pos", String.valueOf(which));
                event.addParam("symbol", portfolioStock.getSymbol());
                EventTracker.track(event);
            }
        });
    }

    private void refreshParentFragmentPortfolioList() {
        Fragment parent = getParentFragment();
        // Only a PortfolioFragment parent is asked to reload its group list; any other parent is
        // left alone.
        if (parent instanceof PortfolioFragment) {
            ((PortfolioFragment) parent).reloadPortfolio();
        }
    }

    /**
     * Any non-null parent is cast to PortfolioFragment, so a parent of another type would make
     * this call throw.
     */
    private void reSubQutoec() {
        Fragment parent = getParentFragment();
        if (parent != null) {
            ((PortfolioFragment) parent).onPortfolioListScroll();
        }
    }

    /**
     * Unfollows on the server first; the row is removed locally only after the request succeeds,
     * and on failure only an error toast shows.
     */
    private void cancelFollowStock(PortfolioStock portfolioStock) {
        HostBoundRequest<RequestResult> listener = new HostBoundRequest<RequestResult>(this) {
            @Override
            public void onError(SNBFClientException exception) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ToastUtil.showError(exception);
            }

            @Override
            public void onResponse(RequestResult requestResult) {
                // Responses that arrive after the fragment is detached are dropped, because the
                // adapter update and the broadcast need an attached fragment.
                if (!isAdded()) return;
                mListAdapter.getStocks().remove(portfolioStock);
                mListAdapter.notifyDataSetChanged();

                // Removing the last row turns the footer into the empty state.
                if (mListAdapter != null && mListAdapter.getCount() == 0) {

                    fixSpaceFooter();
                }

                // The broadcast carries category 1, so category-1 fragments, this one included,
                // reload through the subscription set up in onCreate.
                Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                intent.putExtra("extra_portfolio_category", 1);
                intent.putExtra("extra_symbol", portfolioStock.getSymbol());
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                ToastUtil.showResource(R.string.cancel_follow_success);
            }
        };
        getSnowBallClient().unfollowStock(portfolioStock.getSymbol(), listener);
    }

    private void remarkStock(PortfolioStock portfolioStock, StockQuoteV4 stockQuote) {
        StockRemarkActivity.start(getContext(), portfolioStock.getRemark(), stockQuote);
    }

    /**
     * Opens the group management screen with this category and group, then tracks it as a cube or
     * stock action depending on category.
     */
    public void managerCurrentGroupStocks() {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_category", mCategory);
        bundle.putParcelable("extra_portfolio", mPortfolio);
        bundle.putString("extra_group_name", mPortfolio.getName());
        startActivity(SingleFragmentActivity.newIntent(getActivity(), ManagePortfolioFragment.class, bundle, true));

        TrackEvent event;
        if (mCategory == 3) {
            event = new TrackEvent(1400, 4);
        } else {
            event = new TrackEvent(1200, 3);
        }
        event.addParam("action", "1");
        EventTracker.track(event);
    }

    private void moveToTop(final PortfolioStock stock) {
        // Pinning only fits the custom order, so it is refused while either column sort is active.
        if (!(mListAdapter.getSortByChange() == 0 && mListAdapter.getSortByCurrent() == 0)) {
            ToastUtil.showResource(R.string.stock_top_not_support);
            return;
        }
        // The row moves locally first, then the whole symbol order is sent to the server; on error
        // only a toast shows and the local order stays.
        mListAdapter.getStocks().remove(stock);
        mListAdapter.getStocks().add(0, stock);
        mListAdapter.notifyDataSetChanged();
        Integer type = mPortfolio.getType();
        // The group id is sent only for group types -1 and 1; for other types null is sent along
        // with the type.
        Integer portfolioid = type == -1 || type == 1 ? Integer.valueOf(mPortfolio.getId()) : null;
        getSnowBallClient().updateStockOrder(getStockSymbolList(), portfolioid, type,
                new HostBoundRequest<ResultBean>(this) {

                    @Override
                    public void onError(SNBFClientException exception) {
                        ToastUtil.showError(exception);
                    }

                    @Override
                    public void onResponse(ResultBean result) {
                        ToastUtil.showResource(R.string.operation_success);
                    }
                });
    }

    private List<String> getStockSymbolList() {
        // Symbols in the adapter's current row order, which moveToTop sends as the new stored
        // order.
        List<String> data = new ArrayList<>(mListAdapter.getStocks().size());
        for (PortfolioStock stock : mListAdapter.getStocks()) {
            data.add(stock.getSymbol());
        }
        return data;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to a visible, already built tab reloads it; hidden tabs wait for
        // onPageVisible.
        if (mIsVisibleToUser && hadInited) {
            reloadPortfolioStock(mPortfolio);
        }
    }

    private void reloadPortfolioStock(final Portfolio portfolio) {
        // Makes sure the API session exists before its client is taken.
        ApiSession.getOrCreateInstance();
        ApiService service = ApiSession.getHttpClient();
        // Group -24 lists cubes: the first page of 50, for the signed-in user when the group is
        // the user's own, turned into rows with only symbol and name. Every other group fetches up
        // to 10000 rows in one page.
        if (portfolio.getId() == -24) {
            service.fetchUserCubes(isMine() ? UserSession.getInstance().getUserId() : mUserId, 1, 50, new HostBoundRequest<ArrayList<Cube>>(this) {
                @Override
                public void onResponse(ArrayList<Cube> cubes) {
                    if (!isAdded()) return;
                    smartRefreshLayout.finishRefresh();
                    List<PortfolioStock> list = new ArrayList<>(cubes.size());
                    for (Cube cube : cubes) {
                        PortfolioStock ps = new PortfolioStock();
                        ps.setSymbol(cube.getSymbol());
                        ps.setStockName(cube.getName());
                        list.add(ps);
                    }
                    handlePortfolioStocks(list);
                }

                @Override
                public void onError(SNBFClientException exception) {
                    if (!isAdded()) return;
                    smartRefreshLayout.finishRefresh();
                    ToastUtil.showError(exception);
                }
            });
        } else {
            service.fetchPortfolioStocks(mUserId, portfolio.getId(), mCategory, 1, 10000, new HostBoundRequest<List<PortfolioStock>>(this) {

                @Override
                public void onResponse(List<PortfolioStock> portfolioStocks) {

                    // Responses that arrive after the view is gone are dropped.
                    if (!isAdded() || mContainerView == null) {
                        return;
                    }
                    smartRefreshLayout.finishRefresh();
                    // Kept for StockQuoteCallback, which uses it to fill names and types on fund
                    // quotes.
                    portfolioList = portfolioStocks;
                    handlePortfolioStocks(portfolioStocks);
                    if (mCategory == 1) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new PortfolioFragment.PortfolioStocksLoadedEvent(portfolioStocks));
                    }
                }

                @Override
                public void onError(SNBFClientException exception) {
                    if (!isAdded() || mContainerView == null) {
                        return;
                    }
                    smartRefreshLayout.finishRefresh();
                    ToastUtil.showError(exception);

                    // The failure state shows only when the list is empty; rows already shown,
                    // including cached ones, are kept.
                    if (mListAdapter != null && mListAdapter.getCount() == 0) {
                        mListAdapter.markLoadFailed();
                        mListAdapter.notifyDataSetChanged();

                        fixSpaceFooter();
                    }
                }
            });
        }
    }

    /**
     * Handling the data
     */
    private void handlePortfolioStocks(List<PortfolioStock> stocks) {
        // Marks the Hong Kong rows that must use delayed quotes, gives the adapter its own copy,
        // sorts, updates the footer, then starts the quote requests that later refresh the rows.
        if (stocks == null) {
            return;
        }
        analysePortfolioStocks(stocks);
        mListAdapter.setStocks(new ArrayList<>(stocks));
        mListAdapter.sortStocks();
        fixSpaceFooter();
        mListAdapter.notifyDataSetChanged();
        reloadStockQuote(stocks);
    }

    /**
     * 载入行情
     */
    private void reloadStockQuote(final List<PortfolioStock> data) {
        // No rows means no quote requests.
        if (data == null || data.size() == 0) {
            return;
        }
        // Category 1 requests stock quotes and category 3 cube quotes. In category 2, group -16
        // requests plain fund codes (its ternary yields false), group -17 requests codes with the
        // first character removed, and any other fund group splits by each row's type.
        if (mCategory == 1) {
            reloadSelectedStockQuote(data);
        } else if (mCategory == 3) {
            reloadCubeStockQuote(data);
        } else if (mCategory == 2 && mPortfolio != null && mPortfolio.getId() == -16) {
            reloadFundStockQuote(data, (mPortfolio.getId() == -16 ? false : true));
        } else if (mCategory == 2 && mPortfolio != null && mPortfolio.getId() == -17) {
            reloadFundStockQuote(data, mPortfolio.getId() == -17);
        } else if (mCategory == 2) {
            reloadFundOtherStockQuote(data);
        }
    }

    /**
     * Rows whose type PriceFormatter.isDjFundType accepts go to the DJ fund endpoint with their
     * first character removed; all other rows go to the plain fund endpoint.
     */
    private void reloadFundOtherStockQuote(final List<PortfolioStock> data) {
        List<String> dSymbolList = new ArrayList<>();
        List<String> fSymbolList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            PortfolioStock portfolioStock = data.get(i);
            if (PriceFormatter.isDjFundType(portfolioStock.getType())) {
                String dSymbol = returnDJSymbol(portfolioStock.getSymbol());
                dSymbolList.add(dSymbol);
            } else {
                fSymbolList.add(portfolioStock.getSymbol());
            }
        }
        requestFundStockQuoteSplit50(dSymbolList, true, stockQuoteRequestListener);
        requestFundStockQuoteSplit50(fSymbolList, false, stockQuoteRequestListener);
        // The refresh event is posted after a fixed 1500 ms, not when the quote responses arrive.
        ThreadUtils.mainThreadWorker.schedule(() -> {
            PortfolioRefreshEvent event = new PortfolioRefreshEvent();
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }, 1500, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends every row one way: with the first character removed to the DJ endpoint when isDSymbol
     * is true, or unchanged to the plain fund endpoint.
     */
    private void reloadFundStockQuote(final List<PortfolioStock> data, boolean isDSymbol) {
        List<String> fSymbolList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            PortfolioStock portfolioStock = data.get(i);
            if (isDSymbol) {
                String dSymbol = returnDJSymbol(portfolioStock.getSymbol());
                fSymbolList.add(dSymbol);
            } else {
                fSymbolList.add(portfolioStock.getSymbol());
            }
        }
        requestFundStockQuoteSplit50(fSymbolList, isDSymbol, stockQuoteRequestListener);
        ThreadUtils.mainThreadWorker.schedule(() -> {
            PortfolioRefreshEvent event = new PortfolioRefreshEvent();
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }, 1500, TimeUnit.MILLISECONDS);
    }

    /**
     * Drops the first character, so "X123" becomes "123"; null or empty input comes back
     * unchanged.
     */
    private String returnDJSymbol(String symbol) {
        String dSymbol = symbol;
        if (!TextUtils.isEmpty(symbol)) {
            dSymbol = symbol.substring(1, symbol.length());
        }
        return dSymbol;
    }

    /**
     * Rows of types 21, 23 and 24 go to the V4 endpoint; the rest are split by the delay flag that
     * analysePortfolioStocks set.
     */
    private void reloadSelectedStockQuote(final List<PortfolioStock> data) {
        List<String> delayList = new ArrayList<>();
        List<String> realtimeList = new ArrayList<>();
        List<String> v4List = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            PortfolioStock portfolioStock = data.get(i);
            if (isNotSupportQuote(portfolioStock.getType())) {
                v4List.add(portfolioStock.getSymbol());
            } else if (portfolioStock.isDelay()) {
                delayList.add(portfolioStock.getSymbol());
            } else {
                realtimeList.add(portfolioStock.getSymbol());
            }
        }

        // 如果已经有港股Level2权限，则所有的港股要走实时行情
        if (PrivilegeManager.getInstance().isHkLv2Enabled() == true) {
            // With Hong Kong level-2 access, every delayed row is fetched as realtime and the
            // delayed list is emptied.
            realtimeList.addAll(delayList);
            delayList.clear();
        }

        if (mCategory == 2) {
            if (delayList.size() > 0) {
                realtimeList.addAll(delayList);
            }
        }
        // Each list may turn into several batched requests; all stock batches report to
        // stockQuoteRequestListener.
        requestStockQuoteSplit50(delayList, /* isDelay */ true, stockQuoteRequestListener);
        requestStockQuoteSplit50(realtimeList, /* isDelay */ false, stockQuoteRequestListener);
        requestStockQuoteV4(v4List);
        ThreadUtils.mainThreadWorker.schedule(() -> {
            PortfolioRefreshEvent event = new PortfolioRefreshEvent();
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }, 1500, TimeUnit.MILLISECONDS);
    }

    /**
     * Splits the symbols into comma-joined chunks of 50, so 120 symbols make three requests of 50,
     * 50 and 20. An empty or null list sends nothing.
     */
    private void requestStockQuoteSplit50(List<String> stocks, boolean byDelay, HostBoundRequest<List<StockQuote>> listener) {
        if (stocks == null || stocks.size() == 0) {
            return;
        }
        List<List<String>> partions = ListUtils.partition(stocks, 50);
        for (List<String> subList : partions) {
            ApiSession.getHttpClient().fetchStockQuotes(NumberFormatter.join(subList, ","),
                    /* byDelay */ byDelay, listener);
        }
    }

    private void requestFundStockQuoteSplit50(List<String> stocks, boolean byDjSymbol, HostBoundRequest<List<StockQuote>> listener) {
        if (stocks == null || stocks.size() == 0) {
            return;
        }
        List<List<String>> partions = ListUtils.partition(stocks, 50);
        for (List<String> subList : partions) {
            // Fund requests go out only in category 2; in any other category the loop sends
            // nothing.
            if (mCategory == 2) {
                if (byDjSymbol) {
                    ApiSession.getHttpClient().fetchDjFundQuotes(NumberFormatter.join(subList, ","), listener);
                } else {
                    ApiSession.getHttpClient().fetchFundQuotes(NumberFormatter.join(subList, ","), listener);
                }
            }

        }
    }


    /**
     * Each chunk of 50 gets its own callback that feeds handleStockQuotes directly; empty or null
     * maps are ignored, and errors only show a toast.
     */
    private void requestStockQuoteV4(List<String> v4List) {
        if (v4List == null || v4List.size() == 0) {
            return;
        }

        List<List<String>> partions = ListUtils.partition(v4List, 50);
        for (List<String> subList : partions) {

            ApiSession.getHttpClient().fetchStockQuotesV4(subList, null, false,
                    new HostBoundRequest<Map<String, StockQuoteV4>>(this) {

                        @Override
                        public void onResponse(Map<String, StockQuoteV4> stringStockQuoteV4Map) {
                            if (stringStockQuoteV4Map == null || stringStockQuoteV4Map.size() == 0) {
                                return;
                            }
                            handleStockQuotes(stringStockQuoteV4Map);
                        }

                        @Override
                        public void onError(SNBFClientException exception) {
                            ToastUtil.showError(exception);
                        }
                    });
        }
    }

    /**
     * One callback serves every chunk, so each chunk's result reaches updatePrices on its own;
     * failures are only logged.
     */
    private void requestQuoteCSplit50(List<String> stocks, boolean byDelay) {
        HostBoundRequest<ArrayList<Quotec>> request = new HostBoundRequest<ArrayList<Quotec>>(this) {

            @Override
            public void onResponse(ArrayList<Quotec> quotecs) {
                updatePrices(quotecs);
            }

            @Override
            public void onError(SNBFClientException exception) {
                Logger2.debugWithThrowable(TAG, "othersByHttp failed.", exception);
            }
        };
        List<List<String>> partions = ListUtils.partition(stocks, 50);
        for (List<String> partion : partions) {
            ApiSession.getHttpClient().fetchQuotec(NumberFormatter.join(partion, ","), byDelay, request);
        }
    }

    /**
     * Largest number of cube symbols sent in one cube-quote request.
     */
    private static final int PER_REQUEST_CUBE_COUNTS = 200;

    private void reloadCubeStockQuote(final List<PortfolioStock> data) {
        List<String> cubes = new ArrayList<>();
        for (PortfolioStock portfolioStock : data) {
            cubes.add(portfolioStock.getSymbol());
        }
        cubeRequestedTimes = 0;
        int cubeCount = cubes.size();
        // The batch count rounds up: 450 cubes give ceil(2.25) = 3 batches, covering indices
        // 0–200, 200–400 and 400–450.
        final int steps = (int) Math.ceil(cubeCount / (PER_REQUEST_CUBE_COUNTS * 1.0f));
        // All batch results gather here, and the adapter is updated once, when the response that
        // brings the finished count up to steps arrives.
        final Map<String, StockQuoteV4> tmp = new HashMap<>();
        for (int i = 0; i < steps; i++) {
            int fromIndex = i * PER_REQUEST_CUBE_COUNTS;
            int toIndex = Math.min(PER_REQUEST_CUBE_COUNTS * (i + 1), cubeCount);
            List<String> subCubes = cubes.subList(fromIndex, toIndex);

            getSnowBallClient().fetchCubeQuotes(subCubes, null, new HostBoundRequest<Map<String, StockQuoteV4>>(this) {

                @Override
                public void onError(SNBFClientException exception) {
                    if (!isAdded()) return;
                    // Failed batches also count toward steps, but only a successful response can
                    // trigger handleStockQuotes.
                    cubeRequestedTimes++;
                    ToastUtil.showError(exception);
                }

                @Override
                public void onResponse(Map<String, StockQuoteV4> stringStockQuoteV4Map) {
                    if (!isAdded()) return;
                    cubeRequestedTimes++;
                    tmp.putAll(stringStockQuoteV4Map);
                    if (cubeRequestedTimes == steps) {
                        handleStockQuotes(tmp);
                    }
                }
            });
        }
    }

    /**
     * Works on a copy of the adapter's source rows and renames each row that has a quote in the
     * map; rows whose symbol is missing keep their old name. It then installs the rows and quotes,
     * re-sorts and redraws.
     */
    private void handleStockQuotes(Map<String, StockQuoteV4> map) {
        List<PortfolioStock> portfolioStocks = new ArrayList<>(mListAdapter.getSourceStocks());
        for (PortfolioStock portfolioStock : portfolioStocks) {
            if (map.get(portfolioStock.getSymbol()) == null) {
                continue;
            }
            portfolioStock.setStockName(map.get(portfolioStock.getSymbol()).getName());
        }
        mListAdapter.setStocks(portfolioStocks);
        fixSpaceFooter();
        mListAdapter.setQuotes(map);
        mListAdapter.sortStocks();
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Runs only for category 1, without Hong Kong level-2 access and with rows loaded. It
     * re-fetches lightweight quotes split by each row's delay flag and applies them through
     * updatePrices.
     */
    public void refreshStockPricesOnlyHK() {
        if (PrivilegeManager.getInstance().isHkLv2Enabled() == true) {
            return;
        }
        if (mListAdapter == null || mListAdapter.getStocks() == null || mListAdapter.getStocks().size() == 0) {
            return;
        }
        if (mCategory != 1) {
            return;
        }

        List<String> delayList = new ArrayList<>();
        List<String> realtimeList = new ArrayList<>();

        List<PortfolioStock> data = mListAdapter.getStocks();

        for (int i = 0; i < data.size(); i++) {
            PortfolioStock portfolioStock = data.get(i);
            if (portfolioStock.isDelay()) {

                delayList.add(portfolioStock.getSymbol());
            } else {
                realtimeList.add(portfolioStock.getSymbol());
            }
        }
        if (delayList.size() > 0) {
            requestQuoteCSplit50(delayList, true);
        }
        if (realtimeList.size() > 0) {
            requestQuoteCSplit50(realtimeList, false);
        }
    }

    /**
     * Stores the quotes and rows as JSON under keys built from the category and group id; with no
     * rows it returns early, so earlier saved data stays as it was.
     */
    public void saveData() {
        if (mListAdapter == null || mListAdapter.getStocks() == null || mListAdapter.getStocks().size() == 0) {
            return;
        }
        PrivilegePreferences.putString(getContext(), getStockQuotesKey(), GsonUtil.getGson().toJson
                (mListAdapter.getQuotes()));
        PrivilegePreferences.putString(getContext(), getPortfolioStocksKey(), GsonUtil.getGson().toJson
                (mListAdapter.getStocks()));
    }

    /**
     * Built with String.format from a prefix, the category and the group id; loadFromCache reads
     * with these same keys.
     */
    private String getPortfolioStocksKey() {
        return String.format("", "key_portfolio_stocks", mCategory, mPortfolio.getId());
    }

    private String getStockQuotesKey() {
        return String.format("", "key_portfolio_stock_quote", mCategory, mPortfolio.getId());
    }

    /**
     * With no rows, the quotes update the recommendation panel; otherwise they go into the
     * adapter. Sorting waits until the list stops moving.
     */
    public void updatePrices(List<Quotec> data) {
        Logger2.debug(TAG, String.format("get quotes:%d", data.size()));
        if (mListAdapter != null) {
            if (mListAdapter.getCount() == 0) {
                updateRecommendData(data);
            } else {
                mListAdapter.updateQuotecs(data);
            }
            if (mListScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mListAdapter.sortStocks();
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Matches each quote to a slot by symbol and writes a signed percent with two decimals
     * coloured by its sign, or "--" in the flat colour when the percent is null.
     */
    private void updateRecommendData(List<Quotec> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            Quotec quoteC = data.get(i);
            for (int j = 0; j < symbolList.size(); j++) {
                if (TextUtils.equals(quoteC.symbol, symbolList.get(j))) {
                    percentViewList.get(j).setText(quoteC.percent == null ? "--" : NumberFormatter.formatSignedPercent(quoteC.percent.floatValue(), 2));
                    percentViewList.get(j).setTextColor(quoteC.percent == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(quoteC.percent.floatValue()));
                }
            }
        }
    }

    /**
     * Picks the stored recommendation symbols for groups -1, -5 and -6; for any other id it
     * returns whatever symbolListForSubScribe holds at that moment.
     */
    public ArrayList<String> getSymbolList() {
        if (mPortfolio.getId() == -1) {
            symbolListForSubScribe = symbolListAll;
        } else if (mPortfolio.getId() == -5) {
            symbolListForSubScribe = symbolListHS;
        } else if (mPortfolio.getId() == -6) {
            symbolListForSubScribe = symbolListUS;
        }
        return symbolListForSubScribe;
    }

    /**
     * Maps visible list positions to adapter rows. With 0 headers, positions 3 to 10 give
     * subList(3, 11), clamped to the row count. An empty or inverted range falls back to the whole
     * list, as does an out-of-range subList.
     */
    public List<PortfolioStock> getVisiblePortfolioStocks() {
        if (mListAdapter == null || mListAdapter.getCount() == 0) {
            return Collections.emptyList();
        }
        int headerCount = mListView.getHeaderViewsCount();
        int fromIndex = mListView.getFirstVisiblePosition() - headerCount;
        int toIndex = mListView.getLastVisiblePosition() - headerCount + 1;
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        if (toIndex >= mListAdapter.getCount()) {
            toIndex = mListAdapter.getCount();
        }
        if (fromIndex >= toIndex) {
            return mListAdapter.getStocks();
        }
        try {
            return mListAdapter.getStocks().subList(fromIndex, toIndex);
        } catch (IndexOutOfBoundsException e) {
            return mListAdapter.getStocks();
        }
    }

    public Map<String, StockQuoteV4> getStockQuotes() {
        return mListAdapter.getQuotes();
    }

    /**
     * The label follows showValueType: 1 is daily change, 0 is change percent worded per category,
     * 2 is market value and 3 is year percent. The arrow follows the sign of sortByChange: up when
     * positive, down when negative, none at 0.
     */
    private void refreshChangeBtn(TextView btnChangeV) {
        btnChangeV.setEnabled(true);
        if (mListAdapter.getShowValueType() == 1) {
            if (mCategory == 1) {
                btnChangeV.setText(R.string.stock_change);
            } else {
                btnChangeV.setText(R.string.cube_daily_change);
            }
        } else if (mListAdapter.getShowValueType() == 0) {
            if (mCategory == 1) {
                btnChangeV.setText(R.string.stock_change_percentage);
            } else if (mCategory == 2) {
                btnChangeV.setText(R.string.fund_daily_change_percent);
            } else if (mCategory == 3) {
                btnChangeV.setText(R.string.cube_daily_change_percent);
            }
        } else if (mListAdapter.getShowValueType() == 2) {
            btnChangeV.setText(R.string.total_market);
        } else if (mListAdapter.getShowValueType() == 3) {
            btnChangeV.setText(R.string.year_percent);
        }
        Drawable icon = ViewUtil.getDrawable(getResources(), R.drawable.arrow_no_sort_new);
        if (mListAdapter.getSortByChange() > 0) {
            icon = ViewUtil.getDrawable(getResources(), R.drawable.arrow_up_sort_new);
        } else if (mListAdapter.getSortByChange() < 0) {
            icon = ViewUtil.getDrawable(getResources(), R.drawable.arrow_down_sort_new);
        }
        btnChangeV.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    }

    /**
     * The label picks latest price or latest net value by category, falling back to latest price;
     * the arrow follows the sign of sortByCurrent the same way as the change button.
     */
    private void refreshCurrentBtn(TextView btnCurrentV) {
        btnCurrentV.setEnabled(true);
        int resId;
        Drawable icon = ViewUtil.getDrawable(getResources(), R.drawable.arrow_no_sort_new);
        if (mCategory == 1) {
            resId = R.string.latest_price;
        } else if (mCategory == 2) {
            resId = R.string.fund_latest_net_value;
        } else if (mCategory == 3) {
            resId = R.string.cube_latest_net_value;
        } else {
            resId = R.string.latest_price;
        }
        btnCurrentV.setText(resId);
        if (mListAdapter.getSortByCurrent() > 0) {
            icon = ViewUtil.getDrawable(getResources(), R.drawable.arrow_up_sort_new);
        } else if (mListAdapter.getSortByCurrent() < 0) {
            icon = ViewUtil.getDrawable(getResources(), R.drawable.arrow_down_sort_new);
        }
        btnCurrentV.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    }

    /**
     * Adds the footer once, hides the column header, then picks one of three footer layouts
     * (recommendations, empty prompt or holdings message) by category, group id and ownership;
     * each branch first hides all three.
     */
    private void showEmptyDescription() {
        if (mListView.getFooterViewsCount() < 1) {
            mListView.addFooterView(mSpaceFooterView);
        }

        if (mTitleHeaderView != null) {
            mTitleHeaderView.setVisibility(View.GONE);
        }

        //==============================================组合推荐布局变量=================================================================================================================
        final LinearLayout layoutRecommend = (LinearLayout) mSpaceFooterView.findViewById(R.id.portfolio_recommend_stocks);
        final ImageView recommendStockFlag = (ImageView) mSpaceFooterView.findViewById(R.id.portfolio_recommend_flag);
        final TextView recommendFlagTips = (TextView) mSpaceFooterView.findViewById(R.id.portfolio_recommend_tips);
        final TextView recommendResource = (TextView) mSpaceFooterView.findViewById(R.id.portfolio_recommend_content_resource);
        //==============================================空布局变量=======================================================================================================================
        final LinearLayout layoutEmpty = (LinearLayout) mSpaceFooterView.findViewById(R.id.portfolio_and_cube_empty);
        final TextView tvTipForAttention = (TextView) mSpaceFooterView.findViewById(R.id.portfolio_tips_for_attention);
        final TextView tvTipForAttention2 = (TextView) mSpaceFooterView.findViewById(R.id.portfolio_tips_for_attention_2);
        ImageView ivStockImage = (ImageView) mSpaceFooterView.findViewById(R.id.portfolio_empty_image);
        TextView tvGoTo2Top = (TextView) mSpaceFooterView.findViewById(R.id.portfolio_empty_import);
        TextView tvCheck = (TextView) mSpaceFooterView.findViewById(R.id.portfolio_empty_tv_check);
        //================================================持仓空布局变量==================================================================================================================
        final LinearLayout layoutMyHolding = (LinearLayout) mSpaceFooterView.findViewById(R.id.portfolio_my_holdings);
        final TextView tvDesc = (TextView) mSpaceFooterView.findViewById(R.id.portfolio_empty_desc);
        //=================================================初始化=========================================================================================================================
        initRecommendView();
        // The slot views are looked up before the branches, because setSelected,
        // jumpToSearchActivity and the recommendation callbacks use those fields.
        if (mCategory == 1) {
            // Group -4, or another user's group, shows the holdings layout; for another user's
            // group its description becomes a fixed message.
            if (mPortfolio.getId() == -4 || !isMine()) {
                resetEmptyView(layoutRecommend, layoutEmpty, layoutMyHolding);
                layoutMyHolding.setVisibility(View.VISIBLE);
                SpannableString string = new SpannableString("");
                string.setSpan(new ColorLinkSpan("",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        UrlOpener.open(UrlBuilder.buildUrl("/performance"), getActivity());
                                    }
                                })
                        , string.length() - 4, string.length(), 0x11);
                tvDesc.setText("");
                tvDesc.append(string);
                tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
                if (!isMine()) {
                    tvDesc.setText("该分组暂无股票");
                }
            } else if (mPortfolio.getId() == -1) {
                // Group -1 shows stock recommendations without a market flag.
                resetEmptyView(layoutRecommend, layoutEmpty, layoutMyHolding);
                layoutRecommend.setVisibility(View.VISIBLE);
                recommendStockFlag.setVisibility(View.GONE);
                recommendFlagTips.setText("");
                setSelected(recommendResource);
                requestRecommendData("");
                jumpToSearchActivity(jumpToSearch);
            } else if (mPortfolio.getId() == -5) {
                // 沪深
                showFlag(layoutRecommend, recommendStockFlag, layoutEmpty, layoutMyHolding);
                // Groups -5, -7 and -6 follow the same flow and differ only in the flag image.
                recommendStockFlag.setImageResource(R.drawable.flag_of_hushen);
                recommendFlagTips.setText("");
                setSelected(recommendResource);
                requestRecommendData("");
                jumpToSearchActivity(jumpToSearch);
            } else if (mPortfolio.getId() == -7) {
                // 港股
                showFlag(layoutRecommend, recommendStockFlag, layoutEmpty, layoutMyHolding);
                recommendStockFlag.setImageResource(R.drawable.flag_of_hongkong);
                recommendFlagTips.setText("");
                setSelected(recommendResource);
                requestRecommendData("");
                jumpToSearchActivity(jumpToSearch);
            } else if (mPortfolio.getId() == -6) {
                // 美股
                showFlag(layoutRecommend, recommendStockFlag, layoutEmpty, layoutMyHolding);
                recommendStockFlag.setImageResource(R.drawable.flag_of_us);
                recommendFlagTips.setText("");
                setSelected(recommendResource);
                requestRecommendData("");
                jumpToSearchActivity(jumpToSearch);
            } else {
                // 自定义分组
                resetEmptyView(layoutRecommend, layoutEmpty, layoutMyHolding);
                // Any other own stock group shows the blank prompt. Tapping the image opens the
                // add screen for group types other than -1, and the search screen for -1.
                layoutEmpty.setVisibility(View.VISIBLE);
                tvTipForAttention.setText(R.string.tips_for_stock2);
                tvTipForAttention2.setVisibility(View.INVISIBLE);
                ivStockImage.setImageDrawable(ResourceUtils.getDrawable(R.drawable.blank_stock));
                ivStockImage.setOnClickListener(v -> {
                    if (mPortfolio != null && mPortfolio.getType() != -1) {
                        Intent intent = new Intent(getContext(), AddPortfolioItemActivity.class);
                        intent.putExtra("extra_category", mCategory);
                        intent.putExtra("extra_portfolio", mPortfolio);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getContext(), USearchActivity.class),
                                /* intoAnim */R.anim.pop_in, /* outAnim */R.anim.default_fade_out);
                    }
                    EventTracker.track(new TrackEvent(1200, 18));
                });
                tvGoTo2Top.setVisibility(View.GONE);
                tvCheck.setVisibility(View.GONE);
            }

            //================================================组合页面================================================================================================================
        } else if (mCategory == 3) {
            // Cube pages: group -24 and other users' groups show a holdings message, while the
            // user's own empty group links to the cube top list and an explanation page.
            if (mPortfolio.getId() == -24) {
                resetEmptyView(layoutRecommend, layoutEmpty, layoutMyHolding);
                layoutMyHolding.setVisibility(View.VISIBLE);
                tvDesc.setText(R.string.empty_desc_no_my_cube);
            } else if (!isMine()) {
                resetEmptyView(layoutRecommend, layoutEmpty, layoutMyHolding);
                layoutMyHolding.setVisibility(View.VISIBLE);
                tvDesc.setText("该分组暂无组合");
            } else {
                resetEmptyView(layoutRecommend, layoutEmpty, layoutMyHolding);
                layoutEmpty.setVisibility(View.VISIBLE);
                tvTipForAttention.setText(R.string.tips_for_cube);
                tvTipForAttention2.setText(R.string.tips_for_cube2);
                ivStockImage.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_blank_cube, getActivity()));
                tvGoTo2Top.setText(R.string.empty_tip_to_top_list);
                tvGoTo2Top.setOnClickListener(v -> {
                    Intent intent = new Intent(getContext(), CubeTopListActivity.class);
                    getContext().startActivity(intent);
                    EventTracker.track(new TrackEvent(1400, 11));
                });
                tvCheck.setText(R.string.what_is_cube);
                tvCheck.setOnClickListener(v -> UrlOpener.open(UrlBuilder.buildUrl(""), getContext()));
            }
            //====================================================基金页面======================================================================================================
        } else if (mCategory == 2) {
            // Fund pages show a fixed message for other users' groups and otherwise split by group
            // id.
            if (!isMine()) {
                //非我的持仓的情况下没有额外逻辑
                resetEmptyView(layoutRecommend, layoutEmpty, layoutMyHolding);
                layoutMyHolding.setVisibility(View.VISIBLE);
                tvDesc.setText("该分组暂无基金");
            } else {
                // Groups -110 and -17 show fund recommendations. Other own fund groups show the
                // empty prompt, where the extra link is visible only for -16 and opens the group's
                // page.
                if (mPortfolio.getId() == -110 || mPortfolio.getId() == -17) {
                    // 推荐布局
                    resetEmptyView(layoutRecommend, layoutEmpty, layoutMyHolding);
                    layoutRecommend.setVisibility(View.VISIBLE);
                    recommendStockFlag.setVisibility(View.GONE);
                    setSelected(recommendResource);
                    recommendFlagTips.setText("");
                    requestRecommendFundData();
                    jumpToSearchActivity(jumpToSearch);
                } else {
                    // 空布局
                    resetEmptyView(layoutRecommend, layoutEmpty, layoutMyHolding);
                    layoutEmpty.setVisibility(View.VISIBLE);
                    if (mPortfolio != null && mPortfolio.getId() == -16) {
                        tvCheck.setText(R.string.empty_desc_no_private_fund_more);
                        tvCheck.setVisibility(View.VISIBLE);
                        tvTipForAttention2.setText(R.string.empty_desc_no_fund3);
                    } else {
                        tvCheck.setText(R.string.empty_desc_no_fund_more);
                        tvCheck.setVisibility(View.GONE);
                        tvTipForAttention2.setText(R.string.empty_desc_no_fund4);
                    }
                    tvTipForAttention.setVisibility(View.GONE);
                    tvTipForAttention2.setVisibility(View.VISIBLE);
                    ivStockImage.setImageDrawable(ResourceUtils.getDrawable(R.drawable.blank_stock));
                    ivStockImage.setOnClickListener(v -> {
                        if (mPortfolio != null && mPortfolio.getType() != -1) {
                            Intent intent = new Intent(getContext(), AddPortfolioItemActivity.class);
                            intent.putExtra("extra_category", mCategory);
                            intent.putExtra("extra_portfolio", mPortfolio);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(getContext(), USearchActivity.class),
                                    /* intoAnim */R.anim.pop_in, /* outAnim */R.anim.default_fade_out);
                        }
                    });
                    tvGoTo2Top.setVisibility(View.GONE);
                    tvCheck.setOnClickListener(v -> {
                        PortfolioNavigator.openPortfolioPage(mPortfolio, getContext());
                    });
                }
            }
        }
    }

    /**
     * Hides all three footer layouts so the caller can show just one.
     */
    private void resetEmptyView(LinearLayout layoutRecommend, LinearLayout layoutEmpty, LinearLayout layoutMyHolding) {
        layoutEmpty.setVisibility(View.GONE);
        layoutMyHolding.setVisibility(View.GONE);
        layoutRecommend.setVisibility(View.GONE);
    }

    /**
     * Looks up every slot view in the footer; the slot fields stay null until this runs, so
     * showYear, hideYear and the recommendation callbacks depend on it.
     */
    private void initRecommendView() {
        addToStock = (TextView) mSpaceFooterView.findViewById(R.id.add_to_portfolio_stock);
        jumpToSearch = (TextView) mSpaceFooterView.findViewById(R.id.jump_to_search);

        stockOne = (RelativeLayout) mSpaceFooterView.findViewById(R.id.recommend_stock_one);
        stockTwo = (RelativeLayout) mSpaceFooterView.findViewById(R.id.recommend_stock_two);
        stockThree = (RelativeLayout) mSpaceFooterView.findViewById(R.id.recommend_stock_three);
        stockFour = (RelativeLayout) mSpaceFooterView.findViewById(R.id.recommend_stock_four);
        stockFive = (RelativeLayout) mSpaceFooterView.findViewById(R.id.recommend_stock_five);
        stockSix = (RelativeLayout) mSpaceFooterView.findViewById(R.id.recommend_stock_six);

        nameOne = (TextView) mSpaceFooterView.findViewById(R.id.recommend_name_one);
        yearOne = (TextView) mSpaceFooterView.findViewById(R.id.recommend_this_year_one);
        percentOne = (TextView) mSpaceFooterView.findViewById(R.id.recommend_percent_one);
        reasonOne = (TextView) mSpaceFooterView.findViewById(R.id.recommend_reason_one);
        selectOne = (ImageView) mSpaceFooterView.findViewById(R.id.recommend_select_one);
        selectAreaOne = (LinearLayout) mSpaceFooterView.findViewById(R.id.recommend_select_ll_one);

        nameTwo = (TextView) mSpaceFooterView.findViewById(R.id.recommend_name_two);
        yearTwo = (TextView) mSpaceFooterView.findViewById(R.id.recommend_this_year_two);
        percentTwo = (TextView) mSpaceFooterView.findViewById(R.id.recommend_percent_two);
        reasonTwo = (TextView) mSpaceFooterView.findViewById(R.id.recommend_reason_two);
        selectTwo = (ImageView) mSpaceFooterView.findViewById(R.id.recommend_select_two);
        selectAreaTwo = (LinearLayout) mSpaceFooterView.findViewById(R.id.recommend_select_ll_two);

        nameThree = (TextView) mSpaceFooterView.findViewById(R.id.recommend_name_three);
        yearThree = (TextView) mSpaceFooterView.findViewById(R.id.recommend_this_year_three);
        percentThree = (TextView) mSpaceFooterView.findViewById(R.id.recommend_percent_three);
        reasonThree = (TextView) mSpaceFooterView.findViewById(R.id.recommend_reason_three);
        selectThree = (ImageView) mSpaceFooterView.findViewById(R.id.recommend_select_three);
        selectAreaThree = (LinearLayout) mSpaceFooterView.findViewById(R.id.recommend_select_ll_three);

        nameFour = (TextView) mSpaceFooterView.findViewById(R.id.recommend_name_four);
        yearFour = (TextView) mSpaceFooterView.findViewById(R.id.recommend_this_year_four);
        percentFour = (TextView) mSpaceFooterView.findViewById(R.id.recommend_percent_four);
        reasonFour = (TextView) mSpaceFooterView.findViewById(R.id.recommend_reason_four);
        selectFour = (ImageView) mSpaceFooterView.findViewById(R.id.recommend_select_four);
        selectAreaFour = (LinearLayout) mSpaceFooterView.findViewById(R.id.recommend_select_ll_four);

        nameFive = (TextView) mSpaceFooterView.findViewById(R.id.recommend_name_five);
        yearFive = (TextView) mSpaceFooterView.findViewById(R.id.recommend_this_year_five);
        percentFive = (TextView) mSpaceFooterView.findViewById(R.id.recommend_percent_five);
        reasonFive = (TextView) mSpaceFooterView.findViewById(R.id.recommend_reason_five);
        selectFive = (ImageView) mSpaceFooterView.findViewById(R.id.recommend_select_five);
        selectAreaFive = (LinearLayout) mSpaceFooterView.findViewById(R.id.recommend_select_ll_five);

        nameSix = (TextView) mSpaceFooterView.findViewById(R.id.recommend_name_six);
        yearSix = (TextView) mSpaceFooterView.findViewById(R.id.recommend_this_year_six);
        percentSix = (TextView) mSpaceFooterView.findViewById(R.id.recommend_percent_six);
        reasonSix = (TextView) mSpaceFooterView.findViewById(R.id.recommend_reason_six);
        selectSix = (ImageView) mSpaceFooterView.findViewById(R.id.recommend_select_six);
        selectAreaSix = (LinearLayout) mSpaceFooterView.findViewById(R.id.recommend_select_ll_six);
    }

    /**
     * setSelected shows the year labels for the fund panel and hides them for the stock panel.
     */
    public void showYear() {
        yearOne.setVisibility(View.VISIBLE);
        yearTwo.setVisibility(View.VISIBLE);
        yearThree.setVisibility(View.VISIBLE);
        yearFour.setVisibility(View.VISIBLE);
        yearFive.setVisibility(View.VISIBLE);
        yearSix.setVisibility(View.VISIBLE);
    }

    public void hideYear() {
        yearOne.setVisibility(View.GONE);
        yearTwo.setVisibility(View.GONE);
        yearThree.setVisibility(View.GONE);
        yearFour.setVisibility(View.GONE);
        yearFive.setVisibility(View.GONE);
        yearSix.setVisibility(View.GONE);
    }

    /**
     * Skips when recommendations exist and no refresh is pending; otherwise clears the flag,
     * resets the slot lists and fetches the fund recommendations.
     */
    private void requestRecommendFundData() {
        if (symbolList != null && isRefresh != true) {
            return;
        }
        isRefresh = false;
        symbolList = new ArrayList<>();
        nameList = new ArrayList<>();
        DjRequestUtil.send(String.format("/store/hotsale/recommend"), "", null, new DjRequestUtil.DjCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                List<PortfolioRecommendFund> list = new ArrayList<PortfolioRecommendFund>();
                // The payload is read as data.items, and each item is parsed by Gson; a list that
                // doesn't hold exactly six items leaves the slots unchanged, and parse errors are
                // swallowed.
                if (data != null && data.isJsonObject()) {
                    try {
                        JSONObject supList = new JSONObject(String.valueOf(data));
                        JSONObject supObject = supList.getJSONObject("data");
                        JSONArray array = supObject.getJSONArray("items");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject listObject = new JSONObject(array.get(i).toString());
                            Gson gson = new Gson();
                            PortfolioRecommendFund returnBean = gson.fromJson(listObject.toString(), PortfolioRecommendFund.class);
                            list.add(returnBean);
                        }
                        if (!(list.size() == 6)) {
                            return;
                        }
                        // Each pass clears the slot lists and refills slots 0 to 5 in order, so
                        // the lists end with six codes and six names.
                        for (int i = 0; i < list.size(); i++) {
                            symbolList.clear();
                            nameList.clear();
                            nameOne.setText(list.get(0).getFd_name());
                            // Yield strings are parsed as doubles; a null yield shows "--" in the
                            // flat colour.
                            percentOne.setText(list.get(0).getYield() == null ? "--" : NumberFormatter.formatSignedPercent(Double.parseDouble(list.get(0).getYield()), 2));
                            percentOne.setTextColor(list.get(0).getYield() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(Double.parseDouble(list.get(0).getYield())));
                            reasonOne.setText(list.get(0).getRecommend());
                            symbolList.add(list.get(0).getFd_code() + "");
                            nameList.add(list.get(0).getFd_name());

                            nameTwo.setText(list.get(1).getFd_name());
                            percentTwo.setText(list.get(1).getYield() == null ? "--" : NumberFormatter.formatSignedPercent(Double.parseDouble(list.get(1).getYield()), 2));
                            percentTwo.setTextColor(list.get(1).getYield() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(Double.parseDouble(list.get(1).getYield())));
                            reasonTwo.setText(list.get(1).getRecommend());
                            symbolList.add(list.get(1).getFd_code() + "");
                            nameList.add(list.get(1).getFd_name());

                            nameThree.setText(list.get(2).getFd_name());
                            percentThree.setText(list.get(2).getYield() == null ? "--" : NumberFormatter.formatSignedPercent(Double.parseDouble(list.get(2).getYield()), 2));
                            percentThree.setTextColor(list.get(2).getYield() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(Double.parseDouble(list.get(2).getYield())));
                            reasonThree.setText(list.get(2).getRecommend());
                            symbolList.add(list.get(2).getFd_code() + "");
                            nameList.add(list.get(2).getFd_name());

                            nameFour.setText(list.get(3).getFd_name());
                            percentFour.setText(list.get(3).getYield() == null ? "--" : NumberFormatter.formatSignedPercent(Double.parseDouble(list.get(3).getYield()), 2));
                            percentFour.setTextColor(list.get(3).getYield() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(Double.parseDouble(list.get(3).getYield())));
                            reasonFour.setText(list.get(3).getRecommend());
                            symbolList.add(list.get(3).getFd_code() + "");
                            nameList.add(list.get(3).getFd_name());

                            nameFive.setText(list.get(4).getFd_name());
                            percentFive.setText(list.get(4).getYield() == null ? "--" : NumberFormatter.formatSignedPercent(Double.parseDouble(list.get(4).getYield()), 2));
                            percentFive.setTextColor(list.get(4).getYield() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(Double.parseDouble(list.get(4).getYield())));
                            reasonFive.setText(list.get(4).getRecommend());
                            symbolList.add(list.get(4).getFd_code() + "");
                            nameList.add(list.get(4).getFd_name());

                            nameSix.setText(list.get(5).getFd_name());
                            percentSix.setText(list.get(5).getYield() == null ? "--" : NumberFormatter.formatSignedPercent(Double.parseDouble(list.get(5).getYield()), 2));
                            percentSix.setTextColor(list.get(5).getYield() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(Double.parseDouble(list.get(5).getYield())));
                            reasonSix.setText(list.get(5).getRecommend());
                            symbolList.add(list.get(5).getFd_code() + "");
                            nameList.add(list.get(5).getFd_name());
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.showResource(R.string.net_error);
            }
        }, this);
    }

    /**
     * Sets the panel texts for stocks (category 1) or funds and hides or shows the year labels. On
     * a refresh all six slots start checked with the add button active; then every slot is wired
     * through isSelected.
     */
    private void setSelected(TextView recommendResource) {
        if (mCategory == 1) {
            recommendResource.setText("数据来源于示例平台千万用户实时大数据分析");
            addToStock.setText("");
            jumpToSearch.setText("添加其他股票");
            hideYear();
        } else {
            recommendResource.setText("热门基金数据来源于示例理财平台");
            addToStock.setText("");
            jumpToSearch.setText("添加其他基金");
            showYear();
        }
        if (isRefresh == true) {
            selectOne.setSelected(true);
            selectTwo.setSelected(true);
            selectThree.setSelected(true);
            selectFour.setSelected(true);
            selectFive.setSelected(true);
            selectSix.setSelected(true);
            selectOne.setImageResource(R.drawable.select_confirm_day);
            selectTwo.setImageResource(R.drawable.select_confirm_day);
            selectThree.setImageResource(R.drawable.select_confirm_day);
            selectFour.setImageResource(R.drawable.select_confirm_day);
            selectFive.setImageResource(R.drawable.select_confirm_day);
            selectSix.setImageResource(R.drawable.select_confirm_day);
            addToStock.setBackgroundResource(R.drawable.bg_button_add_stocks);
            isClick = true;
        }
        isSelected(selectOne, selectAreaOne);
        isSelected(selectTwo, selectAreaTwo);
        isSelected(selectThree, selectAreaThree);
        isSelected(selectFour, selectAreaFour);
        isSelected(selectFive, selectAreaFive);
        isSelected(selectSix, selectAreaSix);
    }

    /**
     * Toggling a slot swaps its check image to suit the theme, and the add button stays active
     * while at least one slot is checked.
     */
    private void isSelected(ImageView selectView, LinearLayout selectArea) {
        selectArea.setOnClickListener(v -> {
            selectView.setSelected(!selectView.isSelected());
            if (ThemeManager.get().isNightMode()) {
                selectView.setImageResource(selectView.isSelected() ? R.drawable.select_confirm_day : R.drawable.select_default_night);
            } else {
                selectView.setImageResource(selectView.isSelected() ? R.drawable.select_confirm_day : R.drawable.select_default_day);
            }
            if (selectOne.isSelected() || selectTwo.isSelected() || selectThree.isSelected() || selectFour.isSelected() || selectFive.isSelected() || selectSix.isSelected()) {
                addToStock.setBackgroundResource(R.drawable.bg_button_add_stocks);
                isClick = true;
            } else {
                if (ThemeManager.get().isNightMode()) {
                    addToStock.setBackgroundResource(R.drawable.bg_button_add_stocks_unselected_night);
                } else {
                    addToStock.setBackgroundResource(R.drawable.bg_button_add_stocks_unselected);
                }
                isClick = false;
            }
        });
        // Set again on each isSelected call; each call replaces the previous listener with the
        // same logic.
        addToStock.setOnClickListener(v -> {
            if (!isClick) {
                return;
            }
            ArrayList<String> addSymbol = new ArrayList<>();
            // A full six-symbol list is needed; the checked slots map to symbolList indices 0 to
            // 5.
            if (symbolList == null || symbolList.size() != 6) {
                return;
            }
            if (selectOne.isSelected()) {
                addSymbol.add(symbolList.get(0));
            }
            if (selectTwo.isSelected()) {
                addSymbol.add(symbolList.get(1));
            }
            if (selectThree.isSelected()) {
                addSymbol.add(symbolList.get(2));
            }
            if (selectFour.isSelected()) {
                addSymbol.add(symbolList.get(3));
            }
            if (selectFive.isSelected()) {
                addSymbol.add(symbolList.get(4));
            }
            if (selectSix.isSelected()) {
                addSymbol.add(symbolList.get(5));
            }

            TrackEvent event;
            if (mCategory == 1) {
                event = new TrackEvent(1200, 29);
            } else {
                event = new TrackEvent(3500, 4);
            }
            event.addParam("tab", String.valueOf(mPortfolio.getId()));
            event.addParam("count", String.valueOf(addSymbol.size()));
            EventTracker.track(event);

            String[] symbol = new String[addSymbol.size()];
            ApiSession.getOrCreateInstance();
            ApiService service = ApiSession.getHttpClient();
            // Adds the checked symbols to the category's list with no group id. On success it
            // broadcasts the change so category-1 pages reload, asks the parent to resubscribe and
            // refreshes Hong Kong prices.
            service.addStocksToPortfolio(addSymbol.toArray(symbol), null, mCategory, new HostBoundRequest<ResultBean>(NewPortfolioItemFragment.this) {
                @Override
                public void onResponse(ResultBean resultBean) {
                    if (addSymbol.size() > 0) {
                        ToastUtil.showText("添加成功");
                    } else {
                        ToastUtil.showText("选择要添加的股票");
                    }
                    Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                    intent.putExtra("extra_portfolio_category", 1);
                    intent.putExtra("extra_symbol", addSymbol);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    reSubQutoec();
                    refreshStockPricesOnlyHK();
                }

                @Override
                public void onError(SNBFClientException exception) {
                    ToastUtil.showText(exception.getMessage());
                }
            });
        });
        jumpToStockDetail(stockOne, 0);
        jumpToStockDetail(stockTwo, 1);
        jumpToStockDetail(stockThree, 2);
        jumpToStockDetail(stockFour, 3);
        jumpToStockDetail(stockFive, 4);
        jumpToStockDetail(stockSix, 5);
    }

    /**
     * Builds a detail list from all six recommended symbols with their names and opens it at slot
     * i, so the user can swipe across all six; slot taps before recommendations load do nothing.
     */
    private void jumpToStockDetail(RelativeLayout layout, int i) {
        layout.setOnClickListener(v -> {
            if (symbolList == null || symbolList.size() == 0) {
                return;
            }
            Stock stock;
            ArrayList<Stock> stockList = new ArrayList<>();
            for (int j = 0; j < symbolList.size(); j++) {
                stock = new Stock();
                stock.setSymbol(symbolList.get(j));
                stockList.add(stock);
            }
            for (int k = 0; k < nameList.size(); k++) {
                stockList.get(k).setName(nameList.get(k));
            }
            Intent intent = StockIntents.createStockListIntent(getContext(), stockList, i);
            intent.putExtra("extra_portfolio", mPortfolio);
            startActivity(intent);
            TrackEvent event;
            if (mCategory == 1) {
                event = new TrackEvent(1200, 30);
            } else {
                event = new TrackEvent(3500, 5);
            }
            event.addParam("symbol", symbolList.get(i));
            EventTracker.track(event);
        });
    }

    /**
     * Opens the add screen for group types other than -1, and the search screen for -1, then
     * tracks the tap with the group id.
     */
    private void jumpToSearchActivity(TextView jumpToSearch) {
        jumpToSearch.setOnClickListener(v -> {
            if (mPortfolio != null && mPortfolio.getType() != -1) {
                Intent intent = new Intent(getContext(), AddPortfolioItemActivity.class);
                intent.putExtra("extra_category", mCategory);
                intent.putExtra("extra_portfolio", mPortfolio);
                startActivity(intent);
            } else {
                startActivity(new Intent(getContext(), USearchActivity.class),
                        /* intoAnim */R.anim.pop_in, /* outAnim */R.anim.default_fade_out);
            }

            TrackEvent event;
            if (mCategory == 1) {
                event = new TrackEvent(1200, 31);
            } else {
                event = new TrackEvent(3500, 6);
            }
            event.addParam("tab", String.valueOf(mPortfolio.getId()));
            EventTracker.track(event);
        });
    }

    /**
     * Uses the same guard as the fund version: it runs only before the first load or after a
     * refresh, and the response must hold exactly six stocks.
     */
    private void requestRecommendData(String name) {
        if (symbolList != null && isRefresh != true) {
            return;
        }
        isRefresh = false;
        symbolList = new ArrayList<>();
        nameList = new ArrayList<>();
        ApiSession.getHttpClient().fetchRecommendStocks(name, new HttpCallback<ArrayList<PortfolioRecommendStock>>() {
            @Override
            public void onResponse(ArrayList<PortfolioRecommendStock> stocks) {
                if (stocks == null || !(stocks.size() == 6)) {
                    return;
                }
                // Each pass clears the slot and subscription lists and refills them for slots 0 to
                // 5 in order.
                for (int i = 0; i < stocks.size(); i++) {
                    symbolList.clear();
                    nameList.clear();
                    symbolListForSubScribe.clear();
                    nameOne.setText(stocks.get(0).getName());
                    percentOne.setText(stocks.get(0).getPercent() == null ? "--" : NumberFormatter.formatSignedPercentBoxed(stocks.get(0).getPercent(), 2));
                    percentOne.setTextColor(stocks.get(0).getPercent() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(stocks.get(0).getPercent()));
                    reasonOne.setText(stocks.get(0).getReason());
                    symbolList.add(stocks.get(0).getSymbol());
                    percentViewList.add(percentOne);
                    // Hong Kong-type symbols are left out of the subscription list, but all six
                    // still go into symbolList.
                    if (PriceFormatter.isHkType(stocks.get(0).getType())) {
                    } else {
                        symbolListForSubScribe.add(stocks.get(0).getSymbol());
                    }
                    nameList.add(stocks.get(0).getName());

                    nameTwo.setText(stocks.get(1).getName());
                    percentTwo.setText(stocks.get(1).getPercent() == null ? "--" : NumberFormatter.formatSignedPercentBoxed(stocks.get(1).getPercent(), 2));
                    percentTwo.setTextColor(stocks.get(1).getPercent() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(stocks.get(1).getPercent()));
                    reasonTwo.setText(stocks.get(1).getReason());
                    symbolList.add(stocks.get(1).getSymbol());
                    percentViewList.add(percentTwo);
                    if (PriceFormatter.isHkType(stocks.get(1).getType())) {
                    } else {
                        symbolListForSubScribe.add(stocks.get(1).getSymbol());
                    }
                    nameList.add(stocks.get(1).getName());

                    nameThree.setText(stocks.get(2).getName());
                    percentThree.setText(stocks.get(2).getPercent() == null ? "--" : NumberFormatter.formatSignedPercentBoxed(stocks.get(2).getPercent(), 2));
                    percentThree.setTextColor(stocks.get(2).getPercent() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(stocks.get(2).getPercent()));
                    reasonThree.setText(stocks.get(2).getReason());
                    symbolList.add(stocks.get(2).getSymbol());
                    percentViewList.add(percentThree);
                    if (PriceFormatter.isHkType(stocks.get(2).getType())) {
                    } else {
                        symbolListForSubScribe.add(stocks.get(2).getSymbol());
                    }
                    nameList.add(stocks.get(2).getName());

                    nameFour.setText(stocks.get(3).getName());
                    percentFour.setText(stocks.get(3).getPercent() == null ? "--" : NumberFormatter.formatSignedPercentBoxed(stocks.get(3).getPercent(), 2));
                    percentFour.setTextColor(stocks.get(3).getPercent() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(stocks.get(3).getPercent()));
                    reasonFour.setText(stocks.get(3).getReason());
                    symbolList.add(stocks.get(3).getSymbol());
                    percentViewList.add(percentFour);
                    if (PriceFormatter.isHkType(stocks.get(3).getType())) {
                    } else {
                        symbolListForSubScribe.add(stocks.get(3).getSymbol());
                    }
                    nameList.add(stocks.get(3).getName());

                    nameFive.setText(stocks.get(4).getName());
                    percentFive.setText(stocks.get(4).getPercent() == null ? "--" : NumberFormatter.formatSignedPercentBoxed(stocks.get(4).getPercent(), 2));
                    percentFive.setTextColor(stocks.get(4).getPercent() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(stocks.get(4).getPercent()));
                    reasonFive.setText(stocks.get(4).getReason());
                    symbolList.add(stocks.get(4).getSymbol());
                    percentViewList.add(percentFive);
                    if (PriceFormatter.isHkType(stocks.get(4).getType())) {

                    } else {
                        symbolListForSubScribe.add(stocks.get(4).getSymbol());
                    }
                    nameList.add(stocks.get(4).getName());

                    nameSix.setText(stocks.get(5).getName());
                    percentSix.setText(stocks.get(5).getPercent() == null ? "--" : NumberFormatter.formatSignedPercentBoxed(stocks.get(5).getPercent(), 2));
                    percentSix.setTextColor(stocks.get(5).getPercent() == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(stocks.get(5).getPercent()));
                    reasonSix.setText(stocks.get(5).getReason());
                    symbolList.add(stocks.get(5).getSymbol());
                    percentViewList.add(percentSix);
                    if (PriceFormatter.isHkType(stocks.get(5).getType())) {
                    } else {
                        symbolListForSubScribe.add(stocks.get(5).getSymbol());
                    }
                    nameList.add(stocks.get(5).getName());

                    // The subscription list is stored for this group's tab so getSymbolList finds
                    // it, and the parent is then asked to resubscribe.
                    if (mPortfolio.getId() == -1) {
                        symbolListAll = symbolListForSubScribe;
                    } else if (mPortfolio.getId() == -5) {
                        symbolListHS = symbolListForSubScribe;
                    } else if (mPortfolio.getId() == -6) {
                        symbolListUS = symbolListForSubScribe;
                    }
                    reSubQutoec();
                }
            }

            @Override
            public void onError(SNBFClientException exception) {

            }
        });
    }

    /**
     * Shows the recommendation layout with its flag visible and hides the other two layouts.
     */
    private void showFlag(LinearLayout layoutRecommend, ImageView recommendStockFlag, LinearLayout layoutEmpty, LinearLayout layoutMyHolding) {

        layoutEmpty.setVisibility(View.GONE);
        layoutMyHolding.setVisibility(View.GONE);
        layoutRecommend.setVisibility(View.VISIBLE);
        recommendStockFlag.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showEmptyDescription: removes the footer if attached and shows the column header
     * again.
     */
    private void hideEmptyDescription() {
        if (mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mSpaceFooterView);
        }
        if (mTitleHeaderView != null) {
            mTitleHeaderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes the footer to the page: a 600 px page at density 3 gives 600 - 30 = 570 px, floored at
     * 0. Cube pages use the full height with a 40 dp minimum.
     */
    private void fixSpaceFooter() {
        if (!isAdded()) {
            return;
        }

        if (mSpaceFooterView == null || mListView == null || getView() == null) {
            return;
        }

        int parentHeight = getView().getHeight();
        if (mCategory == 3) {
            if (parentHeight < DensityUtil.dpToPxDefault(40)) {
                parentHeight = (int) DensityUtil.dpToPxDefault(40);
            }
        } else {
            parentHeight -= (int) DensityUtil.dpToPx(getContext(), 10);
            if (parentHeight < 0) {
                parentHeight = 0;
            }
        }
        mSpaceFooterView.getLayoutParams().height = parentHeight;

        // The footer doubles as the empty state and is shown only while the adapter has no rows.
        if (mListAdapter != null && mListAdapter.getCount() == 0) {
            showEmptyDescription();
        } else {
            hideEmptyDescription();
        }
    }

    /**
     * Holds the header's controls; it is stored as the header view's tag and read back wherever
     * the buttons are refreshed.
     */
    private static class TitleHeaderHolder {
        TextView stockNameBtn;
        TextView currentBtn;
        TextView changeBtn;
        ImageView turnToFullIcon;

        public TitleHeaderHolder bindHeaderViews(View parent) {
            stockNameBtn = (TextView) parent.findViewById(R.id.stock_name);
            currentBtn = (TextView) parent.findViewById(R.id.btn_current);
            changeBtn = (TextView) parent.findViewById(R.id.btn_change);
            turnToFullIcon = (ImageView) parent.findViewById(R.id.portfolio_turn_to_fullscreen);
            return this;
        }
    }

    /**
     * Called by the adapter after a sort change; it refreshes the change button and reports the
     * new sort to the parent.
     */
    private PortfolioListAdapter.OnInteractionListener mListOnInteractionListener = new PortfolioListAdapter.OnInteractionListener() {

        @Override
        public void onSortChanged(PortfolioListAdapter adapter) {
            if (mTitleHeaderView != null) {
                TitleHeaderHolder holder = (TitleHeaderHolder) mTitleHeaderView.getTag();
                refreshChangeBtn(holder.changeBtn);
                mSortPortfolioListener.updateSortValues(mListAdapter.getSortByCurrent(), mListAdapter.getSortByChange(), mListAdapter.getShowValueType());
            }
        }
    };

    /**
     * Last sort values pushed in by updateSortValues; only these copies go to the full-screen
     * screen, so they stay 0 until the parent pushes values.
     */
    private int SortByCurrent;
    private int SortByChange;
    private int SortValueType;
    /**
     * True while a column sort is active; refreshStockNameBtn sets it, and the name button clears
     * sorting only while it is true.
     */
    private boolean isSort;

    /**
     * Initialize header view.
     */
    private void setupHeaderView(TitleHeaderHolder headerHolder) {
        // The parent's sort state goes into the adapter before any button is drawn, so the buttons
        // match it.
        setSortState();
        refreshStockNameBtn(mListAdapter.getSortByCurrent(), mListAdapter.getSortByChange());
        refreshChangeBtn(headerHolder.changeBtn);
        setUpTurnToFullIcon();
        // Each tap cycles the adapter's change sort and reports all three sort values to the
        // parent, if there is one.
        headerHolder.changeBtn.setOnClickListener(view -> {
            NewPortfolioItemFragment.this.mListAdapter.toggleSortByChange();
            if (mSortPortfolioListener != null) {
                mSortPortfolioListener.updateSortValues(mListAdapter.getSortByCurrent(), mListAdapter.getSortByChange(), mListAdapter.getShowValueType());
            }
            if (mCategory == 1) {
                EventTracker.track(new TrackEvent(1200, 9));
            } else {
                EventTracker.track(new TrackEvent(1400, 6));
            }
        });
        refreshCurrentBtn(headerHolder.currentBtn);
        headerHolder.currentBtn.setOnClickListener(view -> {
            NewPortfolioItemFragment.this.mListAdapter.toggleSortByCurrent();
            if (mSortPortfolioListener != null) {
                mSortPortfolioListener.updateSortValues(mListAdapter.getSortByCurrent(), mListAdapter.getSortByChange(), mListAdapter.getShowValueType());
            }
            if (mCategory == 1) {
                EventTracker.track(new TrackEvent(1200, 8));
            } else {
                EventTracker.track(new TrackEvent(1400, 5));
            }
        });

        // Opens the landscape view with the current rows, merged quotes and the sort values last
        // pushed by the parent.
        headerHolder.turnToFullIcon.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), HorizontalPortfolioItemActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("arg_category", mCategory);
            bundle.putInt("SortByCurrent", SortByCurrent);
            bundle.putInt("SortByChange", SortByChange);
            bundle.putInt("SortValueType", SortValueType);
            bundle.putLong("arg_user_id", mUserId);
            bundle.putParcelable("arg_portfolio", mPortfolio);
            bundle.putParcelableArrayList("PortfolioStocks", (ArrayList) mListAdapter.getStocks());
            bundle.putParcelableArrayList("StockQuotes", (ArrayList) stockQuotes);
            intent.putExtras(bundle);
            startActivity(intent);

            EventTracker.track(new TrackEvent(1200, 27));
        });

        // Tapping the name column while a sort is active resets both sorts to 0, re-sorts, redraws
        // all three buttons and reports the change.
        headerHolder.stockNameBtn.setOnClickListener(view -> {
            if (isSort) {
                if (mListAdapter != null) {
                    mListAdapter.setSortByChange(0);
                    mListAdapter.setSortByCurrent(0);
                    mListAdapter.sortStocks();
                    mListAdapter.notifyDataSetChanged();
                    refreshStockNameBtn(0, 0);
                    refreshChangeBtn(((TitleHeaderHolder) mTitleHeaderView.getTag()).changeBtn);
                    refreshCurrentBtn(((TitleHeaderHolder) mTitleHeaderView.getTag()).currentBtn);
                    isSort = false;
                    if (mSortPortfolioListener != null) {
                        mSortPortfolioListener.updateSortValues(mListAdapter.getSortByCurrent(), mListAdapter.getSortByChange(), mListAdapter.getShowValueType());
                    }
                }
            }
        });
    }

    /**
     * The full-screen icon shows only for category 1.
     */
    private void setUpTurnToFullIcon() {
        TitleHeaderHolder holder = (TitleHeaderHolder) mTitleHeaderView.getTag();
        holder.turnToFullIcon.setVisibility(mCategory == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads the group only after the view has been built.
     */
    public void refreshPortfolioAndSortByCustom() {
        if (!hadInited) {
            return;
        }
        reloadPortfolioStock(mPortfolio);
    }

    /**
     * Category 2 ignores the parent's change sort and value type and forces 0 for both; the
     * current-price sort always comes from the parent.
     */
    private void setSortState() {
        if (mSortPortfolioListener != null) {
            mListAdapter.setSortByCurrent(mSortPortfolioListener.getSortByCurrentValue());
            mListAdapter.setSortByChange((mCategory == 2) ? 0 : mSortPortfolioListener.getSortByChangeValue());
            mListAdapter.setShowValueType((mCategory == 2) ? 0 : mSortPortfolioListener.getShowValueTypeValue());
        }
    }

    /**
     * 读缓存
     */
    private void loadFromCache() {
        // Only the user's own groups use the cache.
        if (!isMine()) {
            return;
        }
        String pstocks_json = PrivilegePreferences.getString(getContext(), getPortfolioStocksKey(), "");
        String quotes_json = PrivilegePreferences.getString(getContext(), getStockQuotesKey(), "");
        List<PortfolioStock> stocks = GsonUtil.getGson().fromJson(pstocks_json, new TypeToken<List<PortfolioStock>>() {
        }.getType());
        Map<String, StockQuoteV4> map = GsonUtil.getGson().fromJson(quotes_json, new TypeToken<Map<String, StockQuoteV4>>() {
        }.getType());
        // If either stored value doesn't parse to an object, nothing from the cache is used.
        if (stocks == null || map == null) {
            return;
        }
        analysePortfolioStocks(stocks);
        mListAdapter.setStocks(stocks);
        // Cached quotes are merged into the adapter's existing quote map rather than replacing it.
        mListAdapter.getQuotes().putAll(map);
        fixSpaceFooter();
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Called with sort values from the parent. It applies and keeps them for the full-screen
     * screen, redraws the header and asks the parent to resubscribe. Nothing happens before the
     * header exists.
     */
    public void updateSortValues(int sortByCurrent, int sortByChange, int showValueType) {
        if (mListAdapter != null && mTitleHeaderView != null) {
            mListAdapter.setSortByCurrent(sortByCurrent);
            mListAdapter.setSortByChange(sortByChange);
            mListAdapter.setShowValueType(showValueType);
            mListAdapter.sortStocks();
            mListAdapter.notifyDataSetChanged();
            SortByCurrent = sortByCurrent;
            SortByChange = sortByChange;
            SortValueType = showValueType;
            refreshStockNameBtn(sortByCurrent, sortByChange);
            refreshChangeBtn(((TitleHeaderHolder) mTitleHeaderView.getTag()).changeBtn);
            refreshCurrentBtn(((TitleHeaderHolder) mTitleHeaderView.getTag()).currentBtn);
            reSubQutoec();
        }
    }

    /**
     * With both sorts at 0, the name button takes its plain theme colour and isSort is cleared;
     * otherwise it shows the cancel-sort background with transparent text and isSort is set.
     */
    private void refreshStockNameBtn(int sortByCurrent, int sortByChange) {
        TitleHeaderHolder holder = (TitleHeaderHolder) mTitleHeaderView.getTag();
        if (sortByCurrent == 0 && sortByChange == 0) {

            TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr
                    .attr_text_level2_color});
            int attributeResourceId = a.getColor(0, 0);
            holder.stockNameBtn.setTextColor(attributeResourceId);
            holder.stockNameBtn.setBackgroundResource(R.drawable.cancel_sort_bg_transparent);
            a.recycle();

            if (mCategory == 1) {
                holder.stockNameBtn.setText("");
            } else if (mCategory == 2) {
                holder.stockNameBtn.setText("");
            } else {
                holder.stockNameBtn.setText("");
            }
            isSort = false;
        } else {
            isSort = true;
            holder.stockNameBtn.setBackgroundResource(R.drawable.cancelsort_bg);
            holder.stockNameBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
    }

    /**
     * Among Hong Kong rows that aren't realtime types, the first 20 keep live quotes and later
     * ones are marked delayed; with 25 such rows, rows 21 to 25 become delayed. Flags already set
     * are never cleared.
     */
    private void analysePortfolioStocks(List<PortfolioStock> data) {
        int realtimeCount = 0;
        for (PortfolioStock ps : data) {
            if (PriceFormatter.isHkType(ps.getType()) && !PriceFormatter.isRealtimeType(ps.getType())) {
                if (realtimeCount >= 20) {
                    ps.setDelay(true);
                }
                realtimeCount++;
            }
        }
    }

    /**
     * Implemented by the parent fragment to share sort state across tabs; the getters supply the
     * initial values read in setSortState.
     */
    public interface SortCallback {
        void updateSortValues(int sortByCurrent, int sortByChange, int showValueType);

        int getSortByCurrentValue();

        int getSortByChangeValue();

        int getShowValueTypeValue();
    }

    public Portfolio getPortfolio() {
        return mPortfolio;
    }

    /**
     * A user id of 0 or less means the group belongs to the signed-in user.
     */
    private boolean isMine() {
        return mUserId <= 0;
    }

    /**
     * True once setupView has created the adapter, so price updates have somewhere to go.
     */
    public boolean shouldRefreshPrices() {
        return mListAdapter != null;
    }

    public void updateStockColor() {
        if (mListAdapter != null) {
            mListAdapter.refreshColors();
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (snbTipsView != null) {
            snbTipsView.hideIfShowing();
        }
    }

    /**
     * Types routed to the V4 quote endpoint in reloadSelectedStockQuote.
     */
    private boolean isNotSupportQuote(int type) {
        return type == 23 || type == 24 || type == 21;
    }

    public void onTabReselected() {
    }

    /**
     * Marker event posted 1500 ms after quote requests are sent.
     */
    public static class PortfolioRefreshEvent {

    }

    /**
     * Shared handler for stock and fund quote batches; each response is applied as it arrives.
     */
    private class StockQuoteCallback extends HostBoundRequest<List<StockQuote>> {

        public StockQuoteCallback(HostLiveness liveness) {
            super(liveness);
        }

        @Override
        public void onResponse(List<StockQuote> result) {
            if (result == null || result.size() == 0) {
                return;
            }
            // Fund quotes get the matching row's name and type copied from portfolioList by
            // symbol.
            if (mCategory == 2) {
                for (int i = 0; i < result.size(); i++) {
                    StockQuote stockQuote = result.get(i);
                    if (portfolioList == null || portfolioList.size() <= 0) {
                        continue;
                    }
                    for (int j = 0; j < portfolioList.size(); j++) {
                        PortfolioStock portfolioStock = portfolioList.get(j);
                        if (TextUtils.equals(stockQuote.symbol, portfolioStock.getSymbol())) {
                            stockQuote.name = portfolioStock.getStockName();
                            stockQuote.type = portfolioStock.getType();
                        }
                    }
                }
            }
            // 分批返回的报价合并保存，同一代码取最新的
            Map<String, StockQuote> all = new LinkedHashMap<>();
            // Existing quotes go in first, then this batch; a repeated symbol keeps its first
            // position but takes the newer quote.
            for (int i = 0; stockQuotes != null && i < stockQuotes.size(); i++) {
                all.put(stockQuotes.get(i).symbol, stockQuotes.get(i));
            }
            for (StockQuote stockQuote : result) {
                all.put(stockQuote.symbol, stockQuote);
            }
            stockQuotes = new ArrayList<>(all.values());
            // Only this batch, converted to the old quote form, is passed on to handleStockQuotes.
            Map<String, StockQuoteV4> map = new HashMap<>();
            for (StockQuote stockQuote : result) {
                map.put(stockQuote.symbol, stockQuote.toOldQuote());
            }
            handleStockQuotes(map);
        }

        @Override
        public void onError(SNBFClientException exception) {
            ToastUtil.showError(exception);
        }
    }
}
