/*
 * Shows one portfolio group as a sortable list inside a pull-to-refresh layout, and fills it with
 * holdings and quotes. The group holds stocks, funds or cubes, chosen by the category argument.
 * The page is built once, either by onPageVisible or early when the first-show flag is set. After
 * that, visibility, resume, a pull and follow-list broadcasts all call reloadPortfolioStock.
 * Holdings pass through handlePortfolioStocks into the adapter, then reloadStockQuote splits the
 * symbols by category and type into batched quote requests whose replies meet in
 * handleStockQuotes. Sort state is shared with the parent fragment through SortPortfolioListener,
 * and an empty group swaps in a footer with hints or six recommended items that can be followed
 * together.
 */
package com.sollenex.android.stock.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.AppDataRefresher;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.TrackingCodes;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.h5.DjRequestUtil;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.preferences.PrivilegePreferences;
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
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.common.widget.PageVisibleCallback;
import com.sollenex.android.common.widget.PortfolioListView;
import com.sollenex.android.common.widget.SNBTipsView;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.cube.CubeTopListActivity;
import com.sollenex.android.cube.model.Cube;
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
 * Implements RefreshListener so a host can start a pull through refreshData, and
 * PageVisibleCallback so the view can wait to be built until onPageVisible, unless the first-show
 * argument asks for it earlier.
 */
public class PortfolioItemFragment extends BaseFragment implements BaseFragment.RefreshListener, PageVisibleCallback {

    private static final String TAG = "PortfolioItemFragment";

    /**
     * Argument keys. Everything passed to newInstance lives in the arguments bundle, so onCreate
     * can read it back after the system recreates the fragment.
     */
    public static final String ARG_CATEGORY = "arg_category";
    public static final String ARG_LIST_PADDING_TOP = "arg_list_padding_top";
    private static final String ARG_POSITION = "arg_position";
    private static final String ARG_USER_ID = "arg_user_id";
    /**
     * Maximum number of symbols in one cube-quote request. reloadCubeStockQuote splits on it, so
     * 450 cubes become three requests of 200, 200 and 50 symbols.
     */
    private static final int PER_REQUEST_CUBE_COUNTS = 200;
    private static final String ARG_PORTFOLIO = "arg_portfolio";
    /**
     * These three fields hold the last sort values received in updateSortValues. They stay 0 until
     * that first call and are read only when the full-screen list is opened from the header icon.
     */
    private int SortByCurrent ;
    private int SortByChange ;
    private int SortValueType;
    private static final String PLAY_CUBE = "";
    private static final String ARG_IS_FIRST_SHOW = "arg_is_first_show";
    public static final String TAG_POSITION_CARD = "tag_position_card";

    /**
     * Latest list returned by the holdings endpoint; the cube path for group -24 does not set it.
     * StockQuoteRequestListener reads it to copy names and types onto fund quotes, which arrive
     * without them.
     */
    private List<PortfolioStock> porfolioList;
    /**
     * Quotes merged across every batched StockQuote reply, one entry per symbol, with the newest
     * reply winning. Null until the first reply; handed to the full-screen activity as-is.
     */
    private List<StockQuote> stockQuotes;

    /**
     * The work is posted to the main thread 100 ms later, so it runs after the current frame; the
     * activity check drops it if the fragment was detached in the meantime.
     */
    @Override
    public void onPageVisible() {
        ThreadUtils.mainThreadWorker.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                if (getActivity() == null) {
                    return;
                }

                // On the first visit, initAndSetupView builds the header, list and adapter, shows
                // the cache and starts a reload. Later visits only reload, because the views
                // already exist.
                if (!hadInited) {
                    // 只有第一次会来到这面
                    initAndSetupView();
                    hadInited = true;
                } else {
                    reloadPortfolioStock(mPortfolio);
                }
                // For the stock category, the adapter's current list is posted at once, which may
                // still be the cached or previous list because the reload above finishes later.
                if (mCategory == 1) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PortfolioFragment.PortfolioStocksEvent(mListAdapter.getPortfolioStocks()));
                }

            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * 投资组合自选股列表滚动状态
     */
    private int mListScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Root view. It is inflated once in onCreateView and reused when the fragment's view is
     * recreated. The load callbacks call finishRefresh on it to stop the pull animation.
     */
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * Vertical container inside the refresh layout. setupView adds the header row and then the
     * list view to it, in that order, so the header sits above the list.
     */
    private LinearLayout mContainerView;

    /**
     * 投资组合自选股列表
     */
    private PortfolioListView mPullRefreshListView;

    /**
     * Same widget as mPullRefreshListView.getRefreshableView(), cast to DynamicListView. Header
     * placeholders, the space footer, the adapter and the scroll and touch listeners are all
     * attached to it.
     */
    private DynamicListView mListView;

    /**
     * 投资组合自选股列表中的item adapter
     */
    private PortfolioListAdapter mListAdapter;

    /**
     * Set from the parent fragment in onAttach and null when there is no parent. Its getters seed
     * the adapter's sort state in setSortState, and its onSortChanged receives every sort change
     * made on this page.
     */
    private SortPortfolioListener mSortPortfolioListener = null;

    /**
     * 投资组合的分类。自选股，基金，组合
     */
    private int mCategory;

    /**
     * 用户ID
     */
    private long mUserId;

    /**
     * Set once the view has been built. It stops the header and list from being added twice and
     * keeps broadcasts, onResume and refreshPortfolioAndSortByCustom from reloading before the
     * adapter exists.
     */
    private boolean hadInited = false;
    /**
     * Copied from ARG_IS_FIRST_SHOW. When true, onViewCreated builds the page without waiting for
     * onPageVisible, then clears the flag.
     */
    private boolean firstShowWhenRecreatedView = false;

    private boolean mListPaddingTop = true;

    /**
     * The cast needs the parent fragment to implement SortPortfolioListener, otherwise
     * ClassCastException is thrown on attach. A fragment with no parent gets null, which the
     * header click handlers check before reporting.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mSortPortfolioListener = (SortPortfolioListener) getParentFragment();
    }

    /**
     * 创建投资组合详情 fragment
     *
     * @param category           分类
     * @param userId             用户ID
     * @param portfolio          投资组合
     * @param isFirstShow        是否为第一个显示的页面
     * @param position           位置
     * @param listPaddingTop     列表上方是否需要留白
     * @return fragment
     */
    public static PortfolioItemFragment newInstance(int category, long userId, Portfolio portfolio, boolean isFirstShow, int position, boolean listPaddingTop) {
        // Every value goes into the arguments bundle rather than fields, so it survives
        // recreation. The portfolio is stored with putParcelable, so Portfolio must be Parcelable.
        PortfolioItemFragment portfolioItemFragment = new PortfolioItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_CATEGORY, category);
        bundle.putLong(ARG_USER_ID, userId);
        bundle.putParcelable(ARG_PORTFOLIO, portfolio);
        bundle.putBoolean(ARG_IS_FIRST_SHOW, isFirstShow);
        bundle.putInt(ARG_POSITION, position);
        bundle.putBoolean(ARG_LIST_PADDING_TOP, listPaddingTop);
        portfolioItemFragment.setArguments(bundle);
        return portfolioItemFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults apply only when a key is missing: category 1, userId -1 (which isMine treats as
        // the user's own groups) and first-show false.
        if (getArguments() != null) {
            mCategory = getArguments().getInt(ARG_CATEGORY, 1);
            mUserId = getArguments().getLong(ARG_USER_ID, -1);
            mPortfolio = getArguments().getParcelable(ARG_PORTFOLIO);
            firstShowWhenRecreatedView = getArguments().getBoolean(ARG_IS_FIRST_SHOW);
            mListPaddingTop = getArguments().getBoolean(ARG_LIST_PADDING_TOP);
        }

        // Listens for the local follow-list broadcast. cancelFollowStock and the recommendation
        // add button in this class both send it.
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST")).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                Intent intent = (Intent) o;
                handleFollowBroadcast(intent);
            }

            private void handleFollowBroadcast(Intent intent) {
                // Only pages whose category matches the broadcast (1 when the extra is absent) and
                // whose view is already built reload. Pages of other categories, and pages not yet
                // shown, ignore it.
                int category = intent.getIntExtra("extra_portfolio_category", 1);
                if (category == mCategory && mPortfolio != null && hadInited) {
                    reloadPortfolioStock(mPortfolio);
                }
            }
        }));
    }
    /**
     * Gate for the recommendation requests. It starts true, each recommendation request clears it,
     * and a pull sets it again, so the next empty-state pass fetches recommendations again and
     * ticks all six items.
     */
    private boolean isRefresh = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and stored in a field, so the same view tree,
        // with its header, list and footer, is returned on every later onCreateView.
        if (smartRefreshLayout == null) {
            smartRefreshLayout = (SmartRefreshLayout) inflater.inflate(com.sollenex.android.R.layout.portfolio_list_with_smart_refresh_layout, null);

            // A pull reloads this group's holdings, asks the parent to reload its group list, and
            // tracks the pull with the portfolio id and name. mPortfolio must be non-null here.
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    isRefresh = true;
                    reloadPortfolioStock(mPortfolio);
                    refreshParantFragmentPortfolioList();
                    TrackEvent event = new TrackEvent(1200, 10);
                    event.putParam("", String.valueOf(mPortfolio.getId()));
                    event.putParam("name", mPortfolio.getName());
                    EventTracker.track(event);
                }
            });

            // Only pull-down refresh is used. Holdings are fetched in one request of up to 10000
            // items, so there is no next page to load.
            smartRefreshLayout.setEnableLoadMore(false);

            mContainerView = (LinearLayout) smartRefreshLayout.findViewById(com.sollenex.android.R.id.container_view);
        } else {
            // On a reused view, the old parent is removed first, because Android throws
            // IllegalStateException when a view that still has a parent is added to another one.
            if (smartRefreshLayout.getParent() != null) {
                ((ViewGroup) smartRefreshLayout.getParent()).removeView(smartRefreshLayout);
            }
        }

        return smartRefreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 这里是第一个显示的，需要提前初始化的
        if (firstShowWhenRecreatedView && !hadInited) {
            // Runs only for the page flagged as first-show and not yet built. Clearing the flag
            // stops a later view recreation from repeating this, and hadInited stops onPageVisible
            // from building the page a second time.
            initAndSetupView();
            hadInited = true;
            firstShowWhenRecreatedView = false;
        }
    }


    /**
     * Event with no data, posted on EventBus 1.5 s after each round of quote requests. Receivers
     * learn only that a refresh round has started, not which quotes have arrived.
     */
    public static class PortfolioRefreshEvent {
        public PortfolioRefreshEvent() {

        }
    }

    /**
     * Only a PortfolioFragment parent is asked to reload its groups. Any other parent, or no
     * parent, is ignored.
     */
    private void refreshParantFragmentPortfolioList(){
        Fragment parantFragment = getParentFragment();
        if(parantFragment!=null && parantFragment instanceof PortfolioFragment){
            ((PortfolioFragment)parantFragment).reloadPortfolio();
        }
    }

    @Override
    public void refreshData() {
        // Does nothing while the refresh layout is missing or already opening, so repeated calls
        // don't start overlapping refreshes.
        if (smartRefreshLayout != null && !smartRefreshLayout.getState().isOpening) {
            if (mListView != null) {
                // Jumps to the first row and turns refresh back on, because the scroll listener
                // turns it off whenever the list is not at the top. autoRefresh then leads to the
                // same onRefresh as a manual pull.
                mListView.setSelection(0);
            }
            smartRefreshLayout.setEnableRefresh(true);
            smartRefreshLayout.autoRefresh(0, 10, 0.5f);

            TrackEvent event = new TrackEvent(1200, 10);
            event.putParam("", String.valueOf(mPortfolio.getId()));
            event.putParam("name", mPortfolio.getName());
            EventTracker.track(event);
        }
    }


    /**
     * 是否显示内容
     */
    private boolean mIsVisibleToUser = false;

    /**
     * The visibility flag is stored so onResume reloads only the page currently shown to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
    }

    /**
     * 初始化和加载数据
     */
    private void initAndSetupView() {
        // The guard lets both entry points, onViewCreated and onPageVisible, call this safely. The
        // callers set hadInited after it returns.
        if (hadInited) {
            return;
        }

        // The order matters: setupView creates the adapter and footer that loadFromCache fills,
        // the cache gives an immediate list, and the reload then replaces it with server data.
        setupView();
        loadFromCache();
        reloadPortfolioStock(mPortfolio);
    }

    /**
     * 分组详情界面的标题控件
     */
    private View mTitleHeaderView;
    /**
     * Footer that fills the space below the list. It also holds the empty-state blocks and the six
     * recommendation rows, and it is attached only while the adapter is empty.
     */
    private View mSpaceFooterView;
    /**
     * 列表交互回调接口
     */

    private PortfolioListAdapter.OnInteractionListener mListOnInteractionListener =
            new PortfolioListAdapter.OnInteractionListener() {
                private long debounceMillis = 300;
                private long lastActionTime = 0;

                // Called by the adapter when its sort state changes from inside the list. It
                // refreshes the change-column label and arrow and forwards all three sort values
                // to the parent. It does nothing until the header exists.
                @Override
                public void onInteraction(PortfolioListAdapter adapter) {
                    if (mTitleHeaderView != null) {
                        HeaderViewHolder headerViewHolder = (HeaderViewHolder) mTitleHeaderView.getTag();
                        refreshChangeBtn(headerViewHolder.changeBtn);

                        mSortPortfolioListener.onSortChanged(mListAdapter.getCurrentSortState(), mListAdapter.getChangeSortState(), mListAdapter.getValueSortType());
                    }
                }
            };

    /**
     * 设置界面
     */
    private void setupView() {
        // The container is passed only to build layout params, with attachToRoot false, and the
        // header is then added by hand. Its tag holds the HeaderViewHolder that every refresh*Btn
        // method reads.
        mTitleHeaderView = LayoutInflater.from(getContext()).inflate(
                com.sollenex.android.R.layout.stock_portfolio_list_header, mContainerView, false);
        mTitleHeaderView.setTag(new HeaderViewHolder().bindViews(mTitleHeaderView));
        mContainerView.addView(mTitleHeaderView);


        mPullRefreshListView = new PortfolioListView(getContext());
        // The theme background attribute is read through a TypedArray, which must be recycled
        // after use. 0 is the fallback colour when the attribute is unset.
        TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_background_color});
        mPullRefreshListView.setBackgroundColor(typedArray.getColor(0, 0));
        typedArray.recycle();



        mPullRefreshListView.setLayoutParams(
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Turning clip-to-padding off lets rows draw into the list padding while scrolling. The
        // selector comes from the theme, and there is no divider.
        ListView listView = (ListView) mPullRefreshListView.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setSelector(ResourceUtils.getThemeDrawable(R.attr.attr_listview_selector,getActivity().getTheme()));
        listView.setDivider(null);
        mContainerView.addView(mPullRefreshListView);

        // The ad view can be attached only once mPullRefreshListView exists, since
        // updatePullDownAd does nothing while it is null.
        updatePullDownAd("portfolio");
        mListView = (DynamicListView) mPullRefreshListView.getRefreshableView();



        // 加上持仓入口
        if (mCategory == 1 && mPortfolio.getType() == -1 && isMine()) {
            // An empty frame with a fixed id is added as the first list header, but only for the
            // user's own stock group of type -1; the id lets the frame be found later. It raises
            // getHeaderViewsCount, which getVisiblePortfolioStocks subtracts.
            FrameLayout placeHolder = new FrameLayout(getActivity());
            placeHolder.setId(R.id.position_card_in_list);
            mListView.addHeaderView(placeHolder);
            placeHolder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        // Inflating against mListView with attachToRoot false gives the footer AbsListView layout
        // params, so getLayoutParams is non-null. The 1280 dp height holds only until
        // fixSpaceFooter sets it from the fragment's measured height.
        mSpaceFooterView = LayoutInflater.from(getContext()).inflate(
                com.sollenex.android.R.layout.recommend_view_for_portfolio_tab, mListView, false);
        mSpaceFooterView.setMinimumHeight(0);
        mSpaceFooterView.getLayoutParams().height = (int) DensityUtil.dpToPx(getContext(), 1280);

        // The adapter is created once and kept when the view is recreated, so its data and sort
        // state survive. Below it is attached to the new list view.
        if (mListAdapter == null) {
            mListAdapter = new PortfolioListAdapter(getContext());
            mListAdapter.setCategory(mCategory);
            mListAdapter.setPortfolio(mPortfolio);
            mListAdapter.setOnInteractionListener(mListOnInteractionListener);
            mListAdapter.refreshColors();
        }
        mListView.setAdapter(mListAdapter);

        // The header labels depend on the adapter's sort state, so the header is set up only after
        // the adapter exists.
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) mTitleHeaderView.getTag();
        setupHeaderView(headerViewHolder);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The state is stored so updatePrices re-sorts only while the list is idle. When
                // scrolling stops, reSubQutoec tells the parent fragment about the new scroll
                // position.
                mListScrollState = scrollState;

                if (mListScrollState == SCROLL_STATE_IDLE) {
                    reSubQutoec();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstVisibleItemView = view.getChildAt(firstVisibleItem);
                // Pull-to-refresh is allowed only when row 0 is first and its top edge is flush
                // with the list, or when there is no child yet. Anywhere else it is turned off, so
                // a downward swipe scrolls the list instead.
                if (firstVisibleItem == 0 &&
                        (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0)) {
                    smartRefreshLayout.setEnableRefresh(true);
                } else {
                    smartRefreshLayout.setEnableRefresh(false);
                }

            }
        });

        mListAdapter.setOnStockActionListener(new PortfolioListAdapter.OnStockActionListener() {
            @Override
            public void onStockClick(PortfolioStock portfolioStock, int pos) {
                if (portfolioStock == null) {
                    return;
                }

                // A tap opens a row only once its quote has loaded, since the quote supplies the
                // symbol used below.
                StockQuoteV4 item = mListAdapter.getStockQuotes().get(portfolioStock.getSymbol());
                if (item == null) {
                    return;
                }

                Intent intent;
                // Cube rows open the cube page for that symbol. Other rows open a swipeable detail
                // list with the portfolio and a page code for tracking.
                if (mCategory == 3) {
                    intent = StockIntents.createIntent(getContext(), CubeActivity.class, "extra_cube_symbol", item.getSymbol());
                } else {
                    // The list passed on holds only stocks that already have a quote, in adapter
                    // order, and pos is passed unchanged as the start index.
                    ArrayList<Stock> sqs = new ArrayList<>();
                    for (PortfolioStock quote : mListAdapter.getPortfolioStocks()) {
                        StockQuoteV4 itemQuote = mListAdapter.getStockQuotes().get(quote.getSymbol());
                        if (itemQuote != null) {
                            Stock stock = new Stock(itemQuote);
                            sqs.add(stock);
                        }
                    }
                    intent = StockIntents.createStockListIntent(getContext(), sqs, pos);
                    intent.putExtra("extra_portfolio", mPortfolio);
                    intent.putExtra("extra_come_from_type", TrackingCodes.getPageCodeByAction(
                            mCategory, mPortfolio.getId(), mPortfolio.getType(), isMine()));
                }
                startActivity(intent);
                TrackEvent event = null;
                if (mCategory == 3) {
                    event = new TrackEvent(1400, 7);
                } else {
                    event = new TrackEvent(1200, 2);
                }
                event.putParam("symbol", item.getSymbol());
                EventTracker.track(event);


            }

            @Override
            public void onStockLongClick(final PortfolioStock portfolioStock, int pos) {

                // The edit menu is offered only on the user's own groups. Group -4 and group -24
                // show a toast instead of the menu.
                if (!isMine()) {
                    return;
                }

                if (mPortfolio.getId() == -4) {
                    ToastUtil.show("请去模拟盈亏中编辑");
                    return;
                }

                if (mPortfolio.getId() == -24) {
                    ToastUtil.show("此分组不支持编辑");
                    return;
                }
                // The menu without the remark item is used for category 3 portfolios, group -16
                // and stocks of type 21. The which values below follow the full menu's order: 0
                // move to top, 1 unfollow, 2 choose groups, 3 manage group, 4 remark.
                final int resId;
                if (mPortfolio.getCategory() == 3
                        || mPortfolio.getId() == -16
                        || portfolioStock.getType() == 21) {
                    resId = R.array.custom_stock_shortcuts_no_remark;
                } else {
                    resId = R.array.custom_stock_shortcuts;
                }

                new MaterialDialog.Builder(getContext())
                        .items(resId)
                        .title(portfolioStock.getStockName())
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                if (0 == which) {
                                    moveToTop(portfolioStock);
                                } else if (1 == which) {
                                    cancelFollowStock(portfolioStock);
                                } else if (2 == which) {
                                    GroupDialogHelper.showPortfolioGroups(((BaseActivity) getActivity()), mCategory,
                                            new String[]{portfolioStock.getSymbol()}, false);
                                } else if (3 == which) {
                                    managerCurrentGroupStocks();
                                } else if (4 == which) {
                                    StockQuoteV4 quote = mListAdapter.getStockQuotes().get(portfolioStock.getSymbol());
                                    remarkStock(portfolioStock, quote);
                                }
                                // Every pick is tracked with its menu index and symbol, under
                                // action 23 for the stock category and 24 otherwise.
                                int action = mCategory == 1 ? 23 : 24;
                                TrackEvent event = new TrackEvent(1200, action);
                                event.putParam("pos", String.valueOf(which));
                                event.putParam("symbol", portfolioStock.getSymbol());
                                EventTracker.track(event);
                            }
                        })
                        .show();

                // Tracks that the menu was opened, separately from the pick tracked in the
                // callback.
                EventTracker.track(1200, 17);
            }
        });

        if (isMine()) {
            // On the user's own groups, each touch-down point is recorded in mPressListViewPoint.
            // Returning false leaves the event to the list, so taps, long presses and scrolling
            // still work.
            mListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mPressListViewPoint = new Point((int) event.getX(), (int) event.getY());
                    }
                    return false;
                }
            });
        }

    }


    private void reSubQutoec() {
        // A parent, when present, must be a PortfolioFragment or the cast throws
        // ClassCastException. With no parent, nothing happens.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            ((PortfolioFragment) parentFragment).onPortfolioListScroll();
        }
    }

    private void cancelFollowStock(final PortfolioStock portfolioStock) {
        // The row is removed only after the server confirms the unfollow. An error shows a toast
        // unless the activity is gone or finishing.
        HostBoundRequest<RequestResult> success = new HostBoundRequest<RequestResult>(this) {
            @Override
            public void onError(SNBFClientException e) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ToastUtil.show(e);
            }

            @Override
            public void onSuccess(RequestResult requestResult) {
                if (!isAdded()) {
                    return;
                }

                // When the last row is removed, fixSpaceFooter switches the page to its empty
                // state. The broadcast has category 1 and the symbol, so stock pages that have
                // been built, this one included, reload through handleFollowBroadcast.
                mListAdapter.getPortfolioStocks().remove(portfolioStock);
                mListAdapter.notifyDataSetChanged();
                if (mListAdapter != null && mListAdapter.getCount() == 0) {
                    fixSpaceFooter();
                }
                Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                intent.putExtra("extra_portfolio_category", 1);
                intent.putExtra("extra_symbol", portfolioStock.getSymbol());
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                ToastUtil.show(com.sollenex.android.R.string.cancel_follow_success);
            }
        };
        getSnowBallClient().unfollowStock(portfolioStock.getSymbol(), success);

    }

    
    private void remarkStock(PortfolioStock portfolioStock, StockQuoteV4 quote) {
        // The quote comes straight from the adapter's map and is null when no quote has loaded for
        // this symbol.
        StockRemarkActivity.start(getContext(), portfolioStock.getRemark(), quote);

    }

    public void managerCurrentGroupStocks() {
        // Opens the management screen for the whole group in a single-fragment host, passing
        // category, portfolio and group name. The open is tracked with action parameter 1, under
        // the cube code for category 3 and the stock code otherwise.
        Bundle bundle = new Bundle();
        bundle.putInt("extra_category", mCategory);
        bundle.putParcelable("extra_portfolio", mPortfolio);
        bundle.putString("extra_group_name", mPortfolio.getName());
        startActivity(SingleFragmentActivity.createIntent(getActivity(), ManagePortfolioFragment.class, bundle, true));

        TrackEvent event = null;
        if (mCategory == 3) {
            event = new TrackEvent(1400, 4);
        } else {
            event = new TrackEvent(1200, 3);
        }
        event.putParam("action", String.valueOf(1));
        EventTracker.track(event);
    }

    private void moveToTop(PortfolioStock portfolioStock) {
        // Moving is allowed only while both sort states are 0, so that the order sent to the
        // server below is the manual order shown on screen.
        if (mListAdapter.getChangeSortState() != 0
                || mListAdapter.getCurrentSortState() != 0) {
            ToastUtil.show(R.string.stock_top_not_support);
            return;
        }

        // The row moves locally first and the whole symbol list is sent in its new order. A
        // failure only shows a toast, and the local order stays as it is.
        mListAdapter.getPortfolioStocks().remove(portfolioStock);
        mListAdapter.getPortfolioStocks().add(0, portfolioStock);
        mListAdapter.notifyDataSetChanged();

        // 置顶
        Integer pid = null;
        Integer ptype = mPortfolio.getType();
        // A portfolio id is sent only for types -1 and 1. For any other type pid stays null and
        // only the type is sent.
        if (ptype == -1 || ptype == 1) {
            pid = mPortfolio.getId();
        }

        getSnowBallClient().moveStocksToTop(getStockSymbolList(), pid, ptype, new HostBoundRequest<ResultBean>(this) {
            @Override
            public void onError(SNBFClientException e) {
                ToastUtil.show(e);
            }

            @Override
            public void onSuccess(ResultBean result) {
                ToastUtil.show(R.string.operation_success);
            }
        });
    }

    private List<String> getStockSymbolList() {
        // Symbols in the adapter's current order. For example, after B is moved to the top of [A,
        // B, C], the list is [B, A, C].
        List<String> symbolList = new ArrayList<>(mListAdapter.getPortfolioStocks().size());
        for (PortfolioStock stock : mListAdapter.getPortfolioStocks()) {
            symbolList.add(stock.getSymbol());
        }
        return symbolList;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Only the page currently shown and already built reloads on resume, so hidden pages don't
        // send requests.
        if (mIsVisibleToUser && hadInited) {
            reloadPortfolioStock(mPortfolio);
        }
    }

    public void updatePullDownAd(String type) {
        // Does nothing before setupView. Otherwise it resolves the ad slot for the given type and
        // puts the loaded ad view into the list's pull header.
        if (mPullRefreshListView != null) {
            AppDataRefresher appDataRefresher = AppDataRefresher.getInstance();
            String slotId = appDataRefresher.resolveSlot(type);

            mPullRefreshListView.setAdView(AppDataRefresher.getInstance().loadAdView(slotId, getActivity()));
        }
    }

    private void reloadPortfolioStock(Portfolio portfolio) {
        // Makes sure the API session exists before getHttpClient is read from it.
        ApiSession.getOrCreateInstance();
        ApiService apiService = ApiSession.getHttpClient();

        // Group -24 is built from the user's cubes instead of the holdings endpoint: page 1, 50
        // items. The user's own pages use the signed-in user's id, because mUserId is -1 for them.
        if (portfolio.getId() == -24) {
            long userId = isMine() ? UserSession.getInstance().getUserId() : mUserId;
            int page = 1;
            int count = 50;
            apiService.getUserCubes(userId, page, count, new HostBoundRequest<ArrayList<Cube>>(this) {
                @Override
                public void onSuccess(ArrayList<Cube> portfolioStocks) {
                    if (!isAdded()) {
                        return;
                    }
                    smartRefreshLayout.finishRefresh();
                    mPullRefreshListView.onRefreshComplete();

                    // Each cube becomes a PortfolioStock with only its symbol and name set, and
                    // then goes down the same path as server holdings.
                    List<PortfolioStock> stocks = new ArrayList<>(portfolioStocks.size());
                    for (Cube cube : portfolioStocks) {
                        PortfolioStock portfolioStock = new PortfolioStock();
                        portfolioStock.setSymbol(cube.getSymbol());
                        portfolioStock.setStockName(cube.getName());
                        stocks.add(portfolioStock);
                    }
                    handlePortfolioStocks(stocks);
                }

                @Override
                public void onError(SNBFClientException e) {
                    if (!isAdded()) {
                        return;
                    }
                    smartRefreshLayout.finishRefresh();
                    ToastUtil.show(e);
                    // The error view appears only when the list is empty, so rows already on
                    // screen stay visible after a failed reload.
                    if (mListAdapter != null && mListAdapter.getCount() == 0) {
                        mPullRefreshListView.showError(e);
                    }
                }
            });

            return;
        }
        // Holdings for this group and category, page 1 with a page size of 10000, so the whole
        // group arrives in one reply.
        apiService.getPortfolioStocks(mUserId, portfolio.getId(), mCategory, 1, 10000,
                new HostBoundRequest<List<PortfolioStock>>(this) {
                    @Override
                    public void onError(SNBFClientException exception) {
                        // A null container means setupView never ran, so there is no list to
                        // update and the reply is dropped.
                        if (!isAdded() || mContainerView == null) {
                            return;
                        }
                        smartRefreshLayout.finishRefresh();
                        ToastUtil.show(exception);
                        if (mListAdapter != null && mListAdapter.getCount() == 0) {
                            // 没有任何内容
                            mListAdapter.clearItems();
                            mListAdapter.notifyDataSetChanged();
                            fixSpaceFooter();
                            mPullRefreshListView.showError(exception);
                        }
                    }

                    @Override
                    public void onSuccess(List<PortfolioStock> portfolioStocks) {
                        if (!isAdded() || mContainerView == null) {
                            return;
                        }
                        if (mPullRefreshListView != null) {
                            smartRefreshLayout.finishRefresh();
                            mPullRefreshListView.onRefreshComplete();
                        }
                        // Kept for StockQuoteRequestListener's fund-name fill. The stock category
                        // also posts the fresh list on EventBus, as onPageVisible does.
                        porfolioList = portfolioStocks;
                        handlePortfolioStocks(portfolioStocks);
                        if (mCategory == 1) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new PortfolioFragment.PortfolioStocksEvent(portfolioStocks));
                        }
                    }
                });
    }

    /**
     * 拉取投资组合股票成功后，更新列表并请求行情
     *
     * @param portfolioStocks 投资组合股票列表
     */
    private void handlePortfolioStocks(List<PortfolioStock> portfolioStocks) {
        // A null list leaves the current rows as they are.
        if (portfolioStocks == null) {
            return;
        }


        // Delay flags are set before the copy below. new ArrayList copies only the references, so
        // the adapter and reloadStockQuote see the same flagged PortfolioStock objects.
        analysePortfolioStocks(portfolioStocks);
        // The adapter gets its own list, and the sort is applied before the footer is fitted and
        // the list redrawn. Quote requests go out last.
        mListAdapter.setPortfolioStocks(new ArrayList<>(portfolioStocks));
        mListAdapter.applySort();
        fixSpaceFooter();
        mListAdapter.notifyDataSetChanged();

        reloadStockQuote(portfolioStocks);
    }

    private void reloadStockQuote(List<PortfolioStock> portfolioStocks) {
        // An empty group sends no quote requests; fixSpaceFooter has already shown the empty
        // state.
        if (portfolioStocks == null || portfolioStocks.size() == 0) {
            return;
        }


        // Routing by category: stocks use the batched stock quotes, cubes use the cube quotes, and
        // funds depend on the group. Group -17 uses DJ fund quotes with a shortened symbol, group
        // -16 plain fund quotes, and any other fund group splits its symbols by type.
        if (mCategory == 1) {
            reloadSelectedStockQuote(portfolioStocks);
        } else if (mCategory == 3) {
            reloadCubeStockQuote(portfolioStocks);
        } else if (mCategory == 2) {
            if (mPortfolio != null && mPortfolio.getId() == -16) {
                reloadFundStockQuote(portfolioStocks, false);
            } else if (mPortfolio != null && mPortfolio.getId() == -17) {
                reloadFundStockQuote(portfolioStocks, true);
            } else {
                reloadFundOtherStockQuote(portfolioStocks);
            }
        }
    }

    /**
     * Mixed fund groups: fund-typed symbols lose their first character and go to the DJ endpoint,
     * everything else goes to the plain endpoint. Both batches report to the shared listener.
     */
    private void reloadFundOtherStockQuote(List<PortfolioStock> portfolioStocks) {
        //普通代码
        List<String> symbolsPlain = new ArrayList<>();
        //需截去首字符的代码
        List<String> symbolsDjb = new ArrayList<>();
        for (int i = 0; i < portfolioStocks.size(); i++) {
            PortfolioStock psi = portfolioStocks.get(i);
            if (PriceFormatter.isFundType(psi.getType())) {
                symbolsDjb.add(returnDJSymbol(psi.getSymbol()));
            } else {
                symbolsPlain.add(psi.getSymbol());
            }
        }

        requestFundStockQuoteSplit50(symbolsDjb, true, stockQuoteRequestListener);
        requestFundStockQuoteSplit50(symbolsPlain, false, stockQuoteRequestListener);

        ThreadUtils.mainThreadWorker.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new PortfolioRefreshEvent());
            }
        }, 1500, TimeUnit.MILLISECONDS);

    }

    /**
     * All symbols in the group take one route: shortened symbols to the DJ endpoint when isDjb is
     * true, full symbols to the plain endpoint otherwise.
     */
    private void reloadFundStockQuote(List<PortfolioStock> portfolioStocks, boolean isDjb) {
        List<String> symbols = new ArrayList<>();
        for (int i = 0; i < portfolioStocks.size(); i++) {
            PortfolioStock psi = portfolioStocks.get(i);
            symbols.add(isDjb ? returnDJSymbol(psi.getSymbol()) : psi.getSymbol());
        }
        requestFundStockQuoteSplit50(symbols, isDjb, stockQuoteRequestListener);

        ThreadUtils.mainThreadWorker.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new PortfolioRefreshEvent());
            }
        }, 1500, TimeUnit.MILLISECONDS);

    }


    /**
     * Drops the first character, so "F00123" becomes "00123". Null and empty symbols are returned
     * unchanged.
     */
    private String returnDJSymbol(String symbol) {
        //截去代码的首字符
        if (!TextUtils.isEmpty(symbol)) {
            symbol = symbol.substring(1, symbol.length());
        }
        return symbol;
    }

    /**
     * Sorts the symbols into three groups. Types 21, 23 and 24 go to the per-symbol V4 endpoint.
     * Stocks flagged isDelay, which analysePortfolioStocks can set, go to the delayed batch, and
     * the rest go to the real-time batch.
     */
    private void reloadSelectedStockQuote(List<PortfolioStock> portfolioStocks) {
        //把股票分类 不支持 延迟 实时 单独请求
        List<String> symbolsDelayed = new ArrayList<>();
        List<String> symbolsNormalized = new ArrayList<>();
        List<String> symbolsNoSupport = new ArrayList<>();
        for (int i = 0; i < portfolioStocks.size(); i++) {
            PortfolioStock psi = portfolioStocks.get(i);
            //不支持的类型单独走网络请求
            if (isNotSupportQuote(psi.getType())) {
                symbolsNoSupport.add(psi.getSymbol());

            } else {
                if (psi.isDelay()) {
                    symbolsDelayed.add(psi.getSymbol());
                } else {
                    symbolsNormalized.add(psi.getSymbol());
                }
            }
        }
        // 如果有港股权限，则所有港股使用实时行情
        if (PrivilegeManager.getInstance().isHkLv2Enabled()) {
            symbolsNormalized.addAll(symbolsDelayed);
            symbolsDelayed.clear();
        }

        if (mCategory == 2 && symbolsDelayed.size() > 0) {
            symbolsNormalized.addAll(symbolsDelayed);

        }

        // 延时行情
        requestStockQuoteSplit50(symbolsDelayed, true, stockQuoteRequestListener);
        // 实时行情
        requestStockQuoteSplit50(symbolsNormalized, false, stockQuoteRequestListener);
        // 不支持或未开通的行情
        requestStockQuoteV4(symbolsNoSupport);

        // Posted 1.5 s after the requests go out, whether or not any reply has arrived by then.
        ThreadUtils.mainThreadWorker.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new PortfolioRefreshEvent());
            }
        }, 1500, TimeUnit.MILLISECONDS);

    }

    /**
     * Sends up to 50 comma-joined symbols per request, so 120 symbols become requests of 50, 50
     * and 20. Every reply goes to the same listener, in whatever order the replies arrive.
     */
    private void requestStockQuoteSplit50(List<String> symbols, boolean delayed, HostBoundRequest<List<StockQuote>> successListener) {
        if (symbols == null || symbols.size() == 0) {
            return;
        }
        List<List<String>> partition = ListUtils.partition(symbols, 50);
        for (int i = 0; i < partition.size(); ++i) {
            List<String> list = partition.get(i);
            ApiSession.getHttpClient().fetchStockQuotes(NumberFormatter.join(list, ","), delayed, successListener);
        }
    }

    /**
     * Same batching of 50 for funds. Requests go out only in the fund category, and isDjb picks
     * the DJ or the plain endpoint.
     */
    private void requestFundStockQuoteSplit50(List<String> symbols, boolean isDjb, HostBoundRequest<List<StockQuote>> successListener) {
        if (symbols == null || symbols.size() == 0) {
            return;
        }
        List<List<String>> partition = ListUtils.partition(symbols, 50);
        for (int i = 0; i < partition.size(); ++i) {
            List<String> list = partition.get(i);
            if (mCategory == 2) {
                if (isDjb) {
                    ApiSession.getHttpClient().fetchDjFundQuotes(NumberFormatter.join(list, ","), successListener);
                } else {
                    ApiSession.getHttpClient().fetchFundQuotesPlain(NumberFormatter.join(list, ","), successListener);
                }
            }
        }
    }

    /**
     * 分批请求不支持批量行情的股票报价
     *
     * @param symbols 股票代码
     */
    private void requestStockQuoteV4(List<String> symbols) {

        if (symbols == null || symbols.size() == 0) {
            return;
        }

        // Each batch of 50 gets its own callback, and a successful reply goes straight to
        // handleStockQuotes without being merged into stockQuotes. An empty reply still ends the
        // refresh animation.
        List<List<String>> partition = ListUtils.partition(symbols, 50);
        for (int i = 0; i < partition.size(); ++i) {
            List<String> list = partition.get(i);
            ApiSession.getHttpClient().fetchQuoteV4(list, null, false, new HostBoundRequest<Map<String, StockQuoteV4>>(this) {
                @Override
                public void onError(SNBFClientException e) {
                    ToastUtil.show(e);

                    if (mListAdapter != null && mListAdapter.getCount() == 0) {
                        mPullRefreshListView.showError(e.getCause());
                    }
                }

                @Override
                public void onSuccess(Map<String, StockQuoteV4> stockQuotes) {
                    mPullRefreshListView.onRefreshComplete();
                    if (stockQuotes == null || stockQuotes.size() == 0) {
                        return;
                    }

                    handleStockQuotes(stockQuotes);
                }
            });
        }

    }


    private void requestQuoteCSplit50(List<String> symbols, boolean delayed) {
        // Lightweight price polling for refreshStockPricesOnlyHK. One listener serves every batch
        // of 50, each reply goes to updatePrices, and failures are only logged.
        HostBoundRequest<ArrayList<Quotec>> listener = new HostBoundRequest<ArrayList<Quotec>>(this) {
            @Override
            public void onSuccess(ArrayList<Quotec> quotecs) {

                updatePrices(quotecs);
            }

            @Override
            public void onError(SNBFClientException exception) {
                Logger2.debugWithThrowable(TAG, "othersByHttp failed.", exception);
            }
        };

        List<List<String>> partition = ListUtils.partition(symbols, 50);

        for (int i = 0; i < partition.size(); ++i) {
            List<String> list = partition.get(i);
            ApiSession.getHttpClient().fetchQuotec(NumberFormatter.join(list, ","), delayed, listener);
        }

    }


    private void reloadCubeStockQuote(List<PortfolioStock> portfolioStocks) {
        List<String> symbols = new ArrayList<>();
        for (PortfolioStock stock : portfolioStocks) {
            symbols.add(stock.getSymbol());
        }
        // The counter is reset for each reload, and the map is shared by every batch of this
        // reload, so the replies are combined before anything is shown.
        cubeRequestedTimes = 0;
        // Number of requests, rounded up: 450 symbols gives 450 / 200.0 = 2.25, so 3 requests. The
        // sublists are [0, 200), [200, 400) and [400, 450), with Math.min keeping the last one
        // inside the list.
        int times = (int) Math.ceil(symbols.size() / (PER_REQUEST_CUBE_COUNTS * 1.0f));
        final Map<String, StockQuoteV4> map = new HashMap<>();
        for (int i = 0; i < times; i++) {
            final List<String> subList = symbols.subList(i * PER_REQUEST_CUBE_COUNTS, Math.min(i * PER_REQUEST_CUBE_COUNTS + PER_REQUEST_CUBE_COUNTS, symbols.size()));
            final int finalTimes = times;
            getSnowBallClient().fetchCubeQuotes(subList, null, new HostBoundRequest<Map<String, StockQuoteV4>>(this) {
                @Override
                public void onError(SNBFClientException exception) {
                    if (!isAdded()) {
                        return;
                    }
                    // Errors count as replies but never apply the map. handleStockQuotes runs only
                    // from onSuccess, and only when the counter equals the number of requests.
                    cubeRequestedTimes++;
                    ToastUtil.show(exception);

                    if (mListAdapter != null && mListAdapter.getCount() == 0) {
                        mPullRefreshListView.showError(exception);
                    }
                }

                @Override
                public void onSuccess(Map<String, StockQuoteV4> stockQuotes) {
                    if (!isAdded()) {
                        return;
                    }

                    mPullRefreshListView.onRefreshComplete();
                    cubeRequestedTimes++;
                    map.putAll(stockQuotes);

                    if (cubeRequestedTimes == finalTimes) {
                        handleStockQuotes(map);
                    }
                }
            });
        }
    }

    private void handleStockQuotes(Map<String, StockQuoteV4> map) {
        // 更新 stockname
        List<PortfolioStock> portfolioStocks = new ArrayList<>(mListAdapter.getDisplayedStocks());

        for (PortfolioStock ps : portfolioStocks) {
            if (map.get(ps.getSymbol()) == null) {
                continue;
            }
            ps.setStockName(map.get(ps.getSymbol()).getName());
        }

        // The renamed rows replace the adapter's list and the footer is fitted again. The quotes
        // are installed before the sort, so the sort sees the new values.
        mListAdapter.setPortfolioStocks(portfolioStocks);
        fixSpaceFooter();

        if (mCategory == 1 && mListAdapter.getCount() > 0) {
            if (isShow) {

            }
        }

        mListAdapter.setStockQuotes(map);
        mListAdapter.applySort();
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新自选股分组的报价
     */
    public void refreshStockPricesOnlyHK() {

        // With the HK level-2 privilege this polling is skipped entirely. Otherwise it runs only
        // for a non-empty stock page, splitting the rows by isDelay into delayed and real-time
        // Quotec requests.
        if (PrivilegeManager.getInstance().isHkLv2Enabled()){
            return;
        }

        if (mListAdapter == null || mListAdapter.getPortfolioStocks() == null
                || mListAdapter.getPortfolioStocks().size() == 0) {
            return;
        }
        if (mCategory == 1) {
            //把股票分类 延迟 实时 单独请求
            List<String> symbolsDelayed = new ArrayList<>();
            List<String> symbolsNormalized = new ArrayList<>();
            List<PortfolioStock> ps = mListAdapter.getPortfolioStocks();
            for (int i = 0; i < ps.size(); i++) {
                PortfolioStock psi = ps.get(i);
                if (psi.isDelay()) {
                    symbolsDelayed.add(psi.getSymbol());
                } else {
                    symbolsNormalized.add(psi.getSymbol());
                }
            }

            if (symbolsDelayed.size() > 0) {
                // 延时行情
                requestQuoteCSplit50(symbolsDelayed, true);
            }


            if (symbolsNormalized.size() > 0) {
                // 实时行情
                requestQuoteCSplit50(symbolsNormalized, false);
            }


        }

    }


    public void saveData() {
        // Nothing is saved while the list is empty, so an empty list never overwrites saved data.
        // The quote map and the rows are stored as Gson JSON strings that loadFromCache reads
        // back.
        if (mListAdapter == null || mListAdapter.getPortfolioStocks() == null
                || mListAdapter.getPortfolioStocks().size() == 0) {
            return;
        }
        PrivilegePreferences.putString(getContext(), getStockQuotesKey(), GsonUtil.getGson().toJson(mListAdapter.getStockQuotes()));
        PrivilegePreferences.putString(getContext(), getPortfolioStocksKey(), GsonUtil.getGson().toJson(mListAdapter.getPortfolioStocks()));

    }

    private String getPortfolioStocksKey() {
        return String.format("", "key_portfolio_stocks", mCategory, mPortfolio.getId());
    }

    private String getStockQuotesKey() {
        return String.format("", "key_portfolio_stock_quote", mCategory, mPortfolio.getId());
    }

    public void updatePrices(List<Quotec> quotecs) {
        // Logs the count first, so quotecs must not be null.
        Logger2.debug(TAG, String.format("get quotes:%d", quotecs.size()));

        if (mListAdapter == null) {
            return;
        }
        // An empty adapter means the recommendation footer is showing, so the prices go to its
        // percent views. Otherwise the adapter updates its rows.
        if (mListAdapter.getCount() == 0) {
            updateRecommendData(quotecs);
        } else {
            mListAdapter.updateQuotes(quotecs);
        }
        // Re-sorts only while the list is idle, so rows don't jump under a moving finger. Prices
        // that arrive during a scroll are sorted at the next update that finds the list idle.
        if (mListScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mListAdapter.applySort();
            mListAdapter.notifyDataSetChanged();
        }

    }

    private void updateRecommendData(List<Quotec> quotecs) {
        if (quotecs == null || quotecs.size() == 0) {
            return;
        }


        // Matches each quote against the recommended symbols by position: the view at index i in
        // percentViewList is updated when symbolList index i equals the quote's symbol. A null
        // percent shows "--" in the flat colour; any other value is shown signed with 2 decimals
        // and coloured by its sign.
        for (int j = 0; j < quotecs.size(); j++) {
            Quotec qt = quotecs.get(j);

            if (symbolList != null) {
                for (int i = 0; i < symbolList.size(); i++) {
                    if (TextUtils.equals(qt.symbol, symbolList.get(i))) {
                        percentViewList.get(i).setText(qt.percent == null ? "--" : NumberFormatter.formatSignedPercent(qt.percent.floatValue(), 2));
                        percentViewList.get(i).setTextColor(qt.percent == null ? StockColorScheme.getInstance().getFlatColor() : StockColorScheme.getInstance().getChangeColor(
                                qt.percent.floatValue()));
                    }
                }
            }

        }
    }

    public ArrayList<String> getSymbolList() {
        //用于添加订阅的symbolList
        if (mPortfolio.getId() == -1) {
            symbolListForSubScribe = symbolListAll;
        } else if (mPortfolio.getId() == -5) {
            symbolListForSubScribe = symbolListHS;
        } else if (mPortfolio.getId() == -6) {
            symbolListForSubScribe = symbolListUS;
        }
        return symbolListForSubScribe;
    }

    public List<PortfolioStock> getVisiblePortfolioStocks() {


        // An empty adapter returns an empty list that cannot be changed.
        if (mListAdapter == null || mListAdapter.getCount() == 0) {
            return Collections.<PortfolioStock>emptyList();
        }

        // Turns list positions into adapter indexes. With 1 header, a first visible position of 1
        // and a last of 10, first is 0 and last is 10, so rows 0 to 9 are returned.
        int headerCount = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition() - headerCount;
        int last = mListView.getLastVisiblePosition() - headerCount + 1;


        // first is clamped at 0 while only headers are visible, and last is clamped at the adapter
        // size when the footer is visible. An empty or reversed range returns every row instead.
        if (first < 0) {
            first = 0;
        }
        if (last >= mListAdapter.getCount()) {
            last = mListAdapter.getCount();
        }
        if (first >= last) {
            return mListAdapter.getPortfolioStocks();
        }


        // subList returns a view backed by the adapter's list, not a copy. If the indexes are out
        // of range, the whole list is returned instead.
        try {
            List<PortfolioStock> list = mListAdapter.getPortfolioStocks().subList(first, last);
            return list;
        } catch (IndexOutOfBoundsException e) {
            return mListAdapter.getPortfolioStocks();
        }


    }

    public Map<String, StockQuoteV4> getStockQuotes() {


        // Returns the adapter's own quote map, so it needs setupView to have created the adapter
        // first.
        return mListAdapter.getStockQuotes();
    }


    private void refreshChangeBtn(@NonNull TextView changeBtn) {
        changeBtn.setEnabled(true);
        // Label by value type: 1 is the change amount, for stocks and for other categories alike;
        // 0 is the change percentage worded by category; 2 and 3 use the total_market and
        // year_percent strings.
        if (mListAdapter.getValueSortType() == 1) {
            changeBtn.setText(mCategory == 1 ?
                    R.string.stock_change : R.string.cube_daily_change);
        } else if (mListAdapter.getValueSortType() == 0) {
            if (mCategory == 1) {
                changeBtn.setText(R.string.stock_change_percentage);
            } else if (mCategory == 2) {
                changeBtn.setText(R.string.fund_daily_change_percent);
            } else if (mCategory == 3) {
                changeBtn.setText(R.string.cube_daily_change_percent);
            }

        } else if (mListAdapter.getValueSortType() == 2) {
            changeBtn.setText(R.string.total_market);
        } else if (mListAdapter.getValueSortType() == 3) {
            changeBtn.setText(R.string.year_percent);
        }

        // The arrow follows the sign of the change sort state: above 0 up, below 0 down, 0
        // no-sort.
        Drawable drawable = ViewUtil.getDrawable(getResources(), R.drawable.arrow_no_sort_new);
        if (mListAdapter.getChangeSortState() > 0) {
            drawable = ViewUtil.getDrawable(getResources(), R.drawable.arrow_up_sort_new);
        } else if (mListAdapter.getChangeSortState() < 0) {
            drawable = ViewUtil.getDrawable(getResources(), R.drawable.arrow_down_sort_new);
        }

        changeBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    private void refreshCurrentBtn(@NonNull TextView currentBtn) {
        int resId;
        currentBtn.setEnabled(true);
        Drawable drawable = ViewUtil.getDrawable(getResources(), R.drawable.arrow_no_sort_new);

        // The label depends only on category: latest net value for funds and cubes, latest price
        // otherwise. The arrow follows the sign of the current sort state.
        if (mCategory == 2) {
            resId = R.string.fund_latest_net_value;
        } else if (mCategory == 3) {
            resId = R.string.cube_latest_net_value;
        } else {
            resId = R.string.latest_price;
        }

        currentBtn.setText(resId);

        if (mListAdapter.getCurrentSortState() > 0) {
            drawable = ViewUtil.getDrawable(getResources(), R.drawable.arrow_up_sort_new);
        } else if (mListAdapter.getCurrentSortState() < 0) {
            drawable = ViewUtil.getDrawable(getResources(), R.drawable.arrow_down_sort_new);
        }
        currentBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

    }


    private void showEmptyDescription() {
        // The space footer is the only footer this class adds, so the count check attaches it just
        // once. The header row is hidden while the page is empty.
        if (mListView.getFooterViewsCount() < 1) {
            mListView.addFooterView(mSpaceFooterView);
        }

        if (mTitleHeaderView != null) {
            mTitleHeaderView.setVisibility(View.GONE);
        }

        final LinearLayout recomStocks = (LinearLayout) mSpaceFooterView.findViewById(R.id.portfolio_recommend_stocks);
        ImageView flag = (ImageView) mSpaceFooterView.findViewById(R.id.portfolio_recommend_flag);
        TextView recomTips = (TextView) mSpaceFooterView.findViewById(R.id.portfolio_recommend_tips);
        TextView recomContentResource = (TextView) mSpaceFooterView.findViewById(R.id.portfolio_recommend_content_resource);
        LinearLayout emptyFundAndCube = (LinearLayout) mSpaceFooterView.findViewById(R.id.portfolio_and_cube_empty);
        TextView tipsAttention = (TextView) mSpaceFooterView.findViewById(R.id.portfolio_tips_for_attention);
        TextView tipsAttention2 = (TextView) mSpaceFooterView.findViewById(R.id.portfolio_tips_for_attention_2);
        ImageView emptyPortfolioImage = (ImageView) mSpaceFooterView.findViewById(R.id.portfolio_empty_image);
        TextView emptyImport = (TextView) mSpaceFooterView.findViewById(R.id.portfolio_empty_import);
        final TextView checkPortfolio = (TextView) mSpaceFooterView.findViewById(R.id.portfolio_empty_tv_check);
        LinearLayout myHold = (LinearLayout) mSpaceFooterView.findViewById(R.id.portfolio_my_holdings);
        TextView emptyTip = (TextView) mSpaceFooterView.findViewById(R.id.portfolio_empty_desc);
        // The recommendation views are looked up again on every pass, before any branch uses them.
        initRecommendView();
        if (mCategory == 1) {
            // Stock category: the simulated group -4 and other users' groups show a text-only
            // empty state, with different text for other users.
            if (mPortfolio.getId() == -4
                    || !isMine()) {

                //空态
                resetEmptyView(recomStocks, emptyFundAndCube, myHold);
                myHold.setVisibility(View.VISIBLE);
                SpannableString ss = new SpannableString("");
                ss.setSpan(new ColorLinkSpan(PLAY_CUBE, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UrlOpener.open(UrlBuilder.build("/performance"), getActivity());
                            }
                        }),
                        ss.length() - 4, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                emptyTip.setText("");
                emptyTip.append(ss);
                emptyTip.setMovementMethod(LinkMovementMethod.getInstance());
                if (!isMine()) {
                    emptyTip.setText("该分组暂无股票");
                }
            } else if (mPortfolio.getId() == -1) {
                // Groups -1, -5, -7 and -6 show the six recommended stocks, and -5, -7 and -6 also
                // show a market flag. setSelected must run before requestRecommendData: the
                // request clears isRefresh, and setSelected ticks all six items only while it is
                // still true.
                resetEmptyView(recomStocks, emptyFundAndCube, myHold);
                recomStocks.setVisibility(View.VISIBLE);
                flag.setVisibility(View.GONE);
                recomTips.setText("");
                setSelected(recomContentResource);
                String subUrl = "";
                requestRecommendData(subUrl);
                jumpToSearchActivity(jumpToSearch);
            } else if (mPortfolio.getId() == -5) {
                showFlag(recomStocks, flag, emptyFundAndCube, myHold);
                String subUrlHS = "";
                flag.setImageResource(R.drawable.flag_of_hushen);
                recomTips.setText("");
                setSelected(recomContentResource);
                requestRecommendData(subUrlHS);
                jumpToSearchActivity(jumpToSearch);
            } else if (mPortfolio.getId() == -7) {
                showFlag(recomStocks, flag, emptyFundAndCube, myHold);
                String subUrlHK = "";
                flag.setImageResource(R.drawable.flag_of_hongkong);
                recomTips.setText("");
                setSelected(recomContentResource);
                requestRecommendData(subUrlHK);
                jumpToSearchActivity(jumpToSearch);
            } else if (mPortfolio.getId() == -6) {
                showFlag(recomStocks, flag, emptyFundAndCube, myHold);

                String subUrlUS = "";
                flag.setImageResource(R.drawable.flag_of_us);
                recomTips.setText("");
                setSelected(recomContentResource);
                requestRecommendData(subUrlUS);
                jumpToSearchActivity(jumpToSearch);
            } else {
                // Any other own stock group shows a blank image. Tapping it opens the add screen
                // for groups whose type is not -1, and search otherwise.
                resetEmptyView(recomStocks, emptyFundAndCube, myHold);
                emptyFundAndCube.setVisibility(View.VISIBLE);
                tipsAttention.setText(R.string.tips_for_stock2);
                tipsAttention2.setVisibility(View.INVISIBLE);
                emptyPortfolioImage.setImageDrawable(ResourceUtils.getDrawable(R.drawable.blank_stock));
                emptyPortfolioImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPortfolio != null && mPortfolio.getType() != -1) {
                            Intent intent = new Intent(getContext(), AddPortfolioItemActivity.class);
                            intent.putExtra("extra_category", mCategory);
                            intent.putExtra("extra_portfolio", mPortfolio);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(getContext(), USearchActivity.class), R.anim.pop_in, R.anim.default_fade_out);
                        }
                        EventTracker.track(new TrackEvent(1200, 18));
                    }
                });
                emptyImport.setVisibility(View.GONE);
                checkPortfolio.setVisibility(View.GONE);
            }
        } else if (mCategory == 3) {
            // Cube category: group -24 and other users' groups show only a text; the user's own
            // groups show cube hints, a link to the top-list screen and an explanation link.
            if (mPortfolio.getId() == -24) {
                resetEmptyView(recomStocks, emptyFundAndCube, myHold);
                myHold.setVisibility(View.VISIBLE);
                emptyTip.setText(R.string.empty_desc_no_my_cube);
            } else if (!isMine()) {
                resetEmptyView(recomStocks, emptyFundAndCube, myHold);
                myHold.setVisibility(View.VISIBLE);
                emptyTip.setText("该分组暂无组合");
            } else {
                resetEmptyView(recomStocks, emptyFundAndCube, myHold);
                emptyFundAndCube.setVisibility(View.VISIBLE);
                tipsAttention.setText(R.string.tips_for_cube);
                tipsAttention2.setText(R.string.tips_for_cube2);
                Drawable leftDrawable = ResourceUtils.getDrawableFromTheme(R.attr.attr_blank_cube, getActivity());
                emptyPortfolioImage.setImageDrawable(leftDrawable);
                emptyImport.setText(R.string.empty_tip_to_top_list);
                emptyImport.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), CubeTopListActivity.class);
                        getContext().startActivity(intent);
                        EventTracker.track(new TrackEvent(1400, 11));
                    }
                });
                checkPortfolio.setText(R.string.what_is_cube);
                checkPortfolio.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlOpener.open(UrlBuilder.build(""), getContext());
                    }
                });
            }
        } else if (mCategory == 2) {
            // Fund category: other users' groups show a text, groups -110 and -17 show six
            // recommended funds, and any other own group shows a blank image with add and search
            // actions.
            if (!isMine()) {
                resetEmptyView(recomStocks, emptyFundAndCube, myHold);
                myHold.setVisibility(View.VISIBLE);
                emptyTip.setText("该分组暂无基金");
            } else if (mPortfolio.getId() == -110 || mPortfolio.getId() == -17) {
                resetEmptyView(recomStocks, emptyFundAndCube, myHold);
                recomStocks.setVisibility(View.VISIBLE);
                flag.setVisibility(View.GONE);
                setSelected(recomContentResource);
                recomTips.setText("");
                requestRecommendFundData();
                jumpToSearchActivity(jumpToSearch);
            } else {
                resetEmptyView(recomStocks, emptyFundAndCube, myHold);

                emptyFundAndCube.setVisibility(View.VISIBLE);
                tipsAttention.setVisibility(View.GONE);

                // Only group -16 shows the link to more funds; other groups keep it hidden and
                // show a different second hint.
                if (mPortfolio != null && mPortfolio.getId() == -16) {
                    checkPortfolio.setText(R.string.empty_desc_no_private_fund_more);
                    checkPortfolio.setVisibility(View.VISIBLE);
                    tipsAttention2.setText(R.string.empty_desc_no_fund3);
                } else {
                    checkPortfolio.setText(R.string.empty_desc_no_fund_more);
                    checkPortfolio.setVisibility(View.GONE);
                    tipsAttention2.setText(R.string.empty_desc_no_fund4);
                }
                tipsAttention2.setVisibility(View.VISIBLE);

                emptyPortfolioImage.setImageDrawable(ResourceUtils.getDrawable(R.drawable.blank_stock));
                emptyPortfolioImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPortfolio != null && mPortfolio.getType() != -1) {
                            Intent intent = new Intent(getContext(), AddPortfolioItemActivity.class);
                            intent.putExtra("extra_category", mCategory);
                            intent.putExtra("extra_portfolio", mPortfolio);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(getContext(), USearchActivity.class), R.anim.pop_in, R.anim.default_fade_out);
                        }
                    }
                });
                emptyImport.setVisibility(View.GONE);

                checkPortfolio.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PortfolioNavigator.openPortfolioPage(mPortfolio, getContext());

                    }
                });

            }
        }
    }

    private void resetEmptyView(LinearLayout recomStocks, LinearLayout emptyFundAndCube, LinearLayout myHold) {
        // Hides all three empty-state blocks so the calling branch can show exactly one of them.
        emptyFundAndCube.setVisibility(View.GONE);
        myHold.setVisibility(View.GONE);
        recomStocks.setVisibility(View.GONE);
    }

    //初始化推荐头
    private void initRecommendView() {
        // The same footer is used each time, so the same views are bound again on every
        // showEmptyDescription pass.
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

    public void showYear() {
        // The year column is shown for funds and hidden for stocks, as setSelected chooses.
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


    //推荐基金数据
    private void requestRecommendFundData() {


        // Fetches only once. After the first call symbolList is non-null and isRefresh is false,
        // so later empty-state passes keep the current rows until a pull sets isRefresh again.
        if (symbolList != null && (isRefresh == false)) {
            return;
        } else {
            isRefresh = false;
            symbolList = new ArrayList<String>();
            nameList = new ArrayList<>();
        }
        String recomServiceFundUrl = String.format("/store/hotsale/recommend");
        DjRequestUtil.send(recomServiceFundUrl, "", null, new DjRequestUtil.DjCallback() {

            @Override
            public void onSuccess(JsonElement data) {
                // Expects a JSON object with data.items. Each item is turned back into text and
                // read into PortfolioRecommendFund with Gson.
                if (data != null && data.isJsonObject()) {

                    List<PortfolioRecommendFund> fundList = new ArrayList<>();
                    try {
                        JSONObject returnObject = new JSONObject(String.valueOf(data));
                        JSONObject data2 = returnObject.getJSONObject("data");
                        JSONArray items = data2.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = new JSONObject(items.get(i).toString());
                            Gson gson = new Gson();
                            PortfolioRecommendFund fundsRecommend = gson.fromJson(String.valueOf(item), PortfolioRecommendFund.class);
                            fundList.add(fundsRecommend);
                        }

                        // The rows are filled only when exactly six funds come back. The yield
                        // arrives as a string and is parsed as a double for its text and colour.
                        if (fundList.size() == 6) {
                            for (int i = 0; i < fundList.size(); i++) {
                                // symbolList and nameList are rebuilt in slot order, which
                                // addToStock and jumpToStockDetail rely on when they look up slot
                                // k. Any JSON or number error lands in the catch and ends the fill
                                // without a message.
                                symbolList.clear();
                                nameList.clear();
                                nameOne.setText(fundList.get(0).getFd_name());
                                percentOne.setText(fundList.get(0).getYield() == null ? "--" : NumberFormatter.formatSignedPercent(Double.parseDouble(fundList.get(0).getYield()), 2));
                                percentOne.setTextColor(fundList.get(0).getYield() == null ? StockColorScheme.getInstance().getFlatColor()
                                        : StockColorScheme.getInstance().getChangeColor(
                                        Double.parseDouble(fundList.get(0).getYield())));
                                reasonOne.setText(fundList.get(0).getRecommend());
                                symbolList.add("" + fundList.get(0).getFd_code());
                                nameList.add(fundList.get(0).getFd_name());

                                nameTwo.setText(fundList.get(1).getFd_name());
                                percentTwo.setText(fundList.get(1).getYield() == null ? "--" : NumberFormatter.formatSignedPercent(Double.parseDouble(fundList.get(1).getYield()), 2));
                                percentTwo.setTextColor(fundList.get(1).getYield() == null ? StockColorScheme.getInstance().getFlatColor()
                                        : StockColorScheme.getInstance().getChangeColor(
                                        Double.parseDouble(fundList.get(1).getYield())));
                                reasonTwo.setText(fundList.get(1).getRecommend());
                                symbolList.add("" + fundList.get(1).getFd_code());
                                nameList.add(fundList.get(1).getFd_name());

                                nameThree.setText(fundList.get(2).getFd_name());
                                percentThree.setText(fundList.get(2).getYield() == null ? "--" : NumberFormatter.formatSignedPercent(Double.parseDouble(fundList.get(2).getYield()), 2));
                                percentThree.setTextColor(fundList.get(2).getYield() == null ? StockColorScheme.getInstance().getFlatColor()
                                        : StockColorScheme.getInstance().getChangeColor(
                                        Double.parseDouble(fundList.get(2).getYield())));
                                reasonThree.setText(fundList.get(2).getRecommend());
                                symbolList.add("" + fundList.get(2).getFd_code());
                                nameList.add(fundList.get(2).getFd_name());

                                nameFour.setText(fundList.get(3).getFd_name());
                                percentFour.setText(fundList.get(3).getYield() == null ? "--" : NumberFormatter.formatSignedPercent(Double.parseDouble(fundList.get(3).getYield()), 2));
                                percentFour.setTextColor(fundList.get(3).getYield() == null ? StockColorScheme.getInstance().getFlatColor()
                                        : StockColorScheme.getInstance().getChangeColor(
                                        Double.parseDouble(fundList.get(3).getYield())));
                                reasonFour.setText(fundList.get(3).getRecommend());
                                symbolList.add("" + fundList.get(3).getFd_code());
                                nameList.add(fundList.get(3).getFd_name());

                                nameFive.setText(fundList.get(4).getFd_name());
                                percentFive.setText(fundList.get(4).getYield() == null ? "--" : NumberFormatter.formatSignedPercent(Double.parseDouble(fundList.get(4).getYield()), 2));
                                percentFive.setTextColor(fundList.get(4).getYield() == null ? StockColorScheme.getInstance().getFlatColor()
                                        : StockColorScheme.getInstance().getChangeColor(
                                        Double.parseDouble(fundList.get(4).getYield())));
                                reasonFive.setText(fundList.get(4).getRecommend());
                                symbolList.add("" + fundList.get(4).getFd_code());
                                nameList.add(fundList.get(4).getFd_name());

                                nameSix.setText(fundList.get(5).getFd_name());
                                percentSix.setText(fundList.get(5).getYield() == null ? "--" : NumberFormatter.formatSignedPercent(Double.parseDouble(fundList.get(5).getYield()), 2));
                                percentSix.setTextColor(fundList.get(5).getYield() == null ? StockColorScheme.getInstance().getFlatColor()
                                        : StockColorScheme.getInstance().getChangeColor(
                                        Double.parseDouble(fundList.get(5).getYield())));
                                reasonSix.setText(fundList.get(5).getRecommend());
                                symbolList.add("" + fundList.get(5).getFd_code());
                                nameList.add(fundList.get(5).getFd_name());

                            }

                        }


                    } catch (Exception e) {

                    }


                }
            }

            @Override
            public void onFailure() {
                // A failure only shows a toast. symbolList stays empty, so detail taps do nothing
                // and the add button needs six symbols, until a pull allows another fetch.
                ToastUtil.show(R.string.net_error);
            }
        }, PortfolioItemFragment.this);
    }

    //根据分类设置推荐区文案和选中状态
    private void setSelected(final TextView tv) {

        // Sets the wording for the category and shows or hides the year column.
        if (mCategory == 1) {
            tv.setText("数据来源于示例平台千万用户实时大数据分析");
            addToStock.setText("");
            jumpToSearch.setText("添加其他股票");
            hideYear();
        } else {
            tv.setText("热门基金数据来源于示例平台");
            addToStock.setText("");
            jumpToSearch.setText("添加其他基金");
            showYear();

        }
        // While isRefresh is still true, all six items are ticked and the add button is enabled.
        // The listeners are wired for every slot below.
        if (isRefresh) {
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
            isClick=true;

        }
        isSelected( selectOne, selectAreaOne );
        isSelected( selectTwo ,selectAreaTwo);
        isSelected( selectThree ,selectAreaThree) ;
        isSelected( selectFour ,selectAreaFour) ;
        isSelected( selectFive,selectAreaFive ) ;
        isSelected( selectSix ,selectAreaSix);

    }

    private void isSelected( final ImageView imageView,LinearLayout selectArea){
        // Each tap flips the item's selected state and picks its icon for the current day or night
        // theme.
        selectArea.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                imageView.setSelected(!imageView.isSelected());

                if (ThemeManager.getInstance().isNightMode()){
                    imageView.setImageResource(!imageView.isSelected() ? R.drawable.select_default_night:R.drawable.select_confirm_day);
                }else {
                    imageView.setImageResource(!imageView.isSelected() ? R.drawable.select_default_day :  R.drawable.select_confirm_day);
                }


                // The add button is enabled, and isClick set, as long as at least one of the six
                // items is ticked. When none are, the button is greyed for the theme.
                if (selectOne.isSelected() || selectTwo.isSelected() || selectThree.isSelected() || selectFour.isSelected() || selectFive.isSelected() || selectSix.isSelected()) {
                    addToStock.setBackgroundResource(R.drawable.bg_button_add_stocks);
                    isClick = true;
                } else {
                    if (ThemeManager.getInstance().isNightMode()) {
                        addToStock.setBackgroundResource(R.drawable.bg_button_add_stocks_unselected_night);
                    } else {
                        addToStock.setBackgroundResource(R.drawable.bg_button_add_stocks_unselected);
                    }
                    isClick = false;
                }
            }
        });

        // Every call sets the same add-button listener and row listeners again, so after six calls
        // only one identical set remains.
        addToStock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Needs at least one tick and exactly six symbols. Tick k maps to symbolList index
                // k, so ticks on the first and third items follow symbols 0 and 2.
                if (!isClick) {
                    return;
                }
                List<String> addStocks = new ArrayList<>();
                //添加到自选
                if (symbolList == null || (symbolList != null && symbolList.size() != 6)) {
                    return;
                }
                if (selectOne.isSelected()) {
                    addStocks.add(symbolList.get(0));
                }
                if (selectTwo.isSelected()) {
                    addStocks.add(symbolList.get(1));
                }
                if (selectThree.isSelected()) {
                    addStocks.add(symbolList.get(2));
                }
                if (selectFour.isSelected()) {
                    addStocks.add(symbolList.get(3));
                }
                if (selectFive.isSelected()) {
                    addStocks.add(symbolList.get(4));
                }
                if (selectSix.isSelected()) {
                    addStocks.add(symbolList.get(5));
                }
                TrackEvent event = null;
                if (mCategory == 1) {
                    event = new TrackEvent(1200, 29);
                } else {
                    event = new TrackEvent(3500, 4);
                }
                event.putParam("tab", String.valueOf(mPortfolio.getId()));
                event.putParam("count", String.valueOf(addStocks.size()));
                EventTracker.track(event);
                String[] stocks = new String[addStocks.size()];
                ApiSession.getOrCreateInstance();
                // Follows the chosen symbols in this category. Success broadcasts a follow-list
                // change for the category, which reloads matching pages, this one included,
                // through handleFollowBroadcast. A failure reported by the server is shown as a
                // toast.
                ApiSession.getHttpClient().followStocks(addStocks.toArray(stocks), null, mCategory, new HttpCallback<RequestResult>() {
                    @Override
                    public void onSuccess(RequestResult result) {
                        if (result.isSuccess()) {

                            Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                            intent.putExtra("extra_portfolio_category", mCategory);
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }

                    @Override
                    public void onError(SNBFClientException exception) {
                        ToastUtil.show(exception);
                    }
                });
            }
        });

        jumpToStockDetail(stockOne,0);
        jumpToStockDetail(stockTwo,1);
        jumpToStockDetail(stockThree,2);
        jumpToStockDetail(stockFour,3);
        jumpToStockDetail(stockFive,4);
        jumpToStockDetail(stockSix,5);
    }

    private void jumpToStockDetail(RelativeLayout rl ,final int i){
        rl .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a Stock for every recommended symbol, names them by index from nameList,
                // and opens the detail list at slot i. Both lists are filled by the same pass, so
                // their indexes match.
                if (symbolList == null || (symbolList != null && symbolList.size() == 0)) {
                    return;
                }

                ArrayList<Stock> sqs = new ArrayList<>();

                for (int j = 0; j < symbolList.size(); j++) {
                    Stock stock = new Stock();
                    stock.setSymbol(symbolList.get(j));
                    sqs.add(stock);
                }

                for (int k = 0; k < nameList.size(); k++) {
                    sqs.get(k).setName(nameList.get(k));
                }
                Intent intent = StockIntents.createStockListIntent(getContext(), sqs, i);
                intent.putExtra("extra_portfolio", mPortfolio);
                startActivity(intent);
                TrackEvent event = null;
                if (mCategory == 1) {
                    event = new TrackEvent(1200, 30);
                } else {
                    event = new TrackEvent(3500, 5);
                }
                event.putParam("symbol", symbolList.get(i));
                EventTracker.track(event);
            }
        });
    }
    private void jumpToSearchActivity(TextView tv) {
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same choice as the blank image: the add screen for groups whose type is not -1,
                // search otherwise. The tap is tracked with the group id.
                if (mPortfolio != null && mPortfolio.getType() != -1) {
                    Intent intent = new Intent(getContext(), AddPortfolioItemActivity.class);
                    intent.putExtra("extra_category", mCategory);
                    intent.putExtra("extra_portfolio", mPortfolio);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getContext(), USearchActivity.class), R.anim.pop_in, R.anim.default_fade_out);
                }
                TrackEvent event = null;
                if (mCategory == 1) {
                    event = new TrackEvent(1200, 31);
                } else {
                    event = new TrackEvent(3500, 6);
                }
                event.putParam("tab", String.valueOf(mPortfolio.getId()));
                EventTracker.track(event);
            }
        });
    }

    private void requestRecommendData(String subUrl) {


        // Same fetch-once gate as requestRecommendFundData. Both lists are replaced before the
        // request goes out.
        if (symbolList != null && (isRefresh == false)) {
            return;
        } else {
            isRefresh = false;
            symbolList = new ArrayList<String>();
            nameList = new ArrayList<>();
        }

        ApiSession.getHttpClient().getRecommendStocks(subUrl, new HttpCallback<ArrayList<PortfolioRecommendStock>>() {
            @Override
            public void onSuccess(ArrayList<PortfolioRecommendStock> portfolioRecommendStocks) {
                // Rows are filled only when exactly six stocks come back. A null percent shows
                // "--" in the flat colour.
                if (portfolioRecommendStocks == null || portfolioRecommendStocks.size() != 6) {
                    return;
                }

                for (int i = 0; i < portfolioRecommendStocks.size(); i++) {
                    symbolList.clear();
                    nameList.clear();
                    symbolListForSubScribe.clear();
                    nameOne.setText(portfolioRecommendStocks.get(0).getName());
                    percentOne.setText(portfolioRecommendStocks.get(0).getPercent() == null ? "--" : NumberFormatter.formatSignedPercentBoxed(portfolioRecommendStocks.get(0).getPercent(), 2));
                    percentOne.setTextColor(portfolioRecommendStocks.get(0).getPercent() == null ? StockColorScheme.getInstance().getFlatColor()
                            : StockColorScheme.getInstance().getChangeColor(
                            portfolioRecommendStocks.get(0).getPercent().doubleValue()));
                    reasonOne.setText(portfolioRecommendStocks.get(0).getReason());
                    symbolList.add(portfolioRecommendStocks.get(0).getSymbol());
                    // percentViewList receives each slot's percent view in the same order as
                    // symbolList, which updateRecommendData relies on.
                    percentViewList.add(percentOne);
                    // Recommended symbols whose type PriceFormatter does not support are collected
                    // so the parent can subscribe to them; getSymbolList returns them.
                    if (!PriceFormatter.isSupportedType(portfolioRecommendStocks.get(0).getType())) {
                        symbolListForSubScribe.add(portfolioRecommendStocks.get(0).getSymbol());
                    }
                    nameList.add(portfolioRecommendStocks.get(0).getName());

                    nameTwo.setText(portfolioRecommendStocks.get(1).getName());
                    percentTwo.setText(portfolioRecommendStocks.get(1).getPercent() == null ? "--" : NumberFormatter.formatSignedPercentBoxed(portfolioRecommendStocks.get(1).getPercent(), 2));
                    percentTwo.setTextColor(portfolioRecommendStocks.get(1).getPercent() == null ? StockColorScheme.getInstance().getFlatColor()
                            : StockColorScheme.getInstance().getChangeColor(
                            portfolioRecommendStocks.get(1).getPercent().doubleValue()));
                    reasonTwo.setText(portfolioRecommendStocks.get(1).getReason());
                    symbolList.add(portfolioRecommendStocks.get(1).getSymbol());
                    percentViewList.add(percentTwo);
                    if (!PriceFormatter.isSupportedType(portfolioRecommendStocks.get(1).getType())) {
                        symbolListForSubScribe.add(portfolioRecommendStocks.get(1).getSymbol());
                    }
                    nameList.add(portfolioRecommendStocks.get(1).getName());

                    nameThree.setText(portfolioRecommendStocks.get(2).getName());
                    percentThree.setText(portfolioRecommendStocks.get(2).getPercent() == null ? "--" : NumberFormatter.formatSignedPercentBoxed(portfolioRecommendStocks.get(2).getPercent(), 2));
                    percentThree.setTextColor(portfolioRecommendStocks.get(2).getPercent() == null ? StockColorScheme.getInstance().getFlatColor()
                            : StockColorScheme.getInstance().getChangeColor(
                            portfolioRecommendStocks.get(2).getPercent().doubleValue()));
                    reasonThree.setText(portfolioRecommendStocks.get(2).getReason());
                    symbolList.add(portfolioRecommendStocks.get(2).getSymbol());
                    percentViewList.add(percentThree);
                    if (!PriceFormatter.isSupportedType(portfolioRecommendStocks.get(2).getType())) {
                        symbolListForSubScribe.add(portfolioRecommendStocks.get(2).getSymbol());
                    }
                    nameList.add(portfolioRecommendStocks.get(2).getName());

                    nameFour.setText(portfolioRecommendStocks.get(3).getName());
                    percentFour.setText(portfolioRecommendStocks.get(3).getPercent() == null ? "--" : NumberFormatter.formatSignedPercentBoxed(portfolioRecommendStocks.get(3).getPercent(), 2));
                    percentFour.setTextColor(portfolioRecommendStocks.get(3).getPercent() == null ? StockColorScheme.getInstance().getFlatColor()
                            : StockColorScheme.getInstance().getChangeColor(
                            portfolioRecommendStocks.get(3).getPercent().doubleValue()));
                    reasonFour.setText(portfolioRecommendStocks.get(3).getReason());
                    symbolList.add(portfolioRecommendStocks.get(3).getSymbol());
                    percentViewList.add(percentFour);
                    if (!PriceFormatter.isSupportedType(portfolioRecommendStocks.get(3).getType())) {
                        symbolListForSubScribe.add(portfolioRecommendStocks.get(3).getSymbol());
                    }
                    nameList.add(portfolioRecommendStocks.get(3).getName());

                    nameFive.setText(portfolioRecommendStocks.get(4).getName());
                    percentFive.setText(portfolioRecommendStocks.get(4).getPercent() == null ? "--" : NumberFormatter.formatSignedPercentBoxed(portfolioRecommendStocks.get(4).getPercent(), 2));
                    percentFive.setTextColor(portfolioRecommendStocks.get(4).getPercent() == null ? StockColorScheme.getInstance().getFlatColor()
                            : StockColorScheme.getInstance().getChangeColor(
                            portfolioRecommendStocks.get(4).getPercent().doubleValue()));
                    reasonFive.setText(portfolioRecommendStocks.get(4).getReason());
                    symbolList.add(portfolioRecommendStocks.get(4).getSymbol());
                    percentViewList.add(percentFive);
                    if (!PriceFormatter.isSupportedType(portfolioRecommendStocks.get(4).getType())) {
                        symbolListForSubScribe.add(portfolioRecommendStocks.get(4).getSymbol());
                    }
                    nameList.add(portfolioRecommendStocks.get(4).getName());

                    nameSix.setText(portfolioRecommendStocks.get(5).getName());
                    percentSix.setText(portfolioRecommendStocks.get(5).getPercent() == null ? "--" : NumberFormatter.formatSignedPercentBoxed(portfolioRecommendStocks.get(5).getPercent(), 2));
                    percentSix.setTextColor(portfolioRecommendStocks.get(5).getPercent() == null ? StockColorScheme.getInstance().getFlatColor()
                            : StockColorScheme.getInstance().getChangeColor(
                            portfolioRecommendStocks.get(5).getPercent().doubleValue()));
                    reasonSix.setText(portfolioRecommendStocks.get(5).getReason());
                    symbolList.add(portfolioRecommendStocks.get(5).getSymbol());
                    percentViewList.add(percentSix);
                    if (!PriceFormatter.isSupportedType(portfolioRecommendStocks.get(5).getType())) {
                        symbolListForSubScribe.add(portfolioRecommendStocks.get(5).getSymbol());
                    }
                    nameList.add(portfolioRecommendStocks.get(5).getName());

                    // The assignment stores the same list object, not a copy, so the clear at the
                    // start of the next fill also empties the list kept for that group.
                    if (mPortfolio.getId() == -1) {
                        symbolListAll = symbolListForSubScribe;
                    } else if (mPortfolio.getId() == -5) {
                        symbolListHS = symbolListForSubScribe;
                    } else if (mPortfolio.getId() == -6) {
                        symbolListUS = symbolListForSubScribe;
                    }
                    // Tells the parent fragment through reSubQutoec once the symbol lists are in
                    // place.
                    reSubQutoec();
                }

            }

            // Errors are ignored. symbolList stays empty, so the rows stay as they are and the add
            // button cannot add anything.
            @Override
            public void onError(SNBFClientException exception) {

            }
        });
    }

    private void showFlag(LinearLayout recomStocks, ImageView recomFlag, LinearLayout emptyFundAndCube, LinearLayout myHold) {
        // Like resetEmptyView, but shows the recommendation block together with its market flag.
        emptyFundAndCube.setVisibility(View.GONE);
        myHold.setVisibility(View.GONE);
        recomStocks.setVisibility(View.VISIBLE);
        recomFlag.setVisibility(View.VISIBLE);
    }

    private void hideEmptyDescription() {
        // Removes the footer when any footer is attached; the space footer is the only one this
        // class adds. The header row is shown again.
        if (mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mSpaceFooterView);
        }

        if (mTitleHeaderView != null) {
            mTitleHeaderView.setVisibility(View.VISIBLE);
        }
    }

    private void fixSpaceFooter() {
        // Does nothing when the fragment is detached or its views don't exist yet.
        if (!isAdded()) {
            return;
        }
        if (mSpaceFooterView == null || mListView == null || getView() == null) {
            return;
        }

        // The footer takes the fragment's measured height. Cubes get at least 40 dp; other
        // categories lose 10 dp, clamped at 0. For example, 600 px at density 2 gives 600 - 20 =
        // 580 px.
        int height = getView().getHeight();
        if (mCategory == 3) {
            if (height < DensityUtil.dpToPx(40)) {
                height = (int) DensityUtil.dpToPx(40);
            }
        } else {
            height -= (int) DensityUtil.dpToPx(getContext(), 10);
            if (height < 0) {
                height = 0;
            }
        }
        mSpaceFooterView.getLayoutParams().height = height;

        // The row count alone decides whether the footer shows the empty state or is removed.
        if (mListAdapter != null && mListAdapter.getCount() == 0) {
            showEmptyDescription();
        } else {
            hideEmptyDescription();
        }
    }

    /**
     * 记录列表按下的位置
     */
    private Point mPressListViewPoint;

    private void setupHeaderView(final HeaderViewHolder headerViewHolder) {
        // Sort state is taken from the parent first, so the three header buttons are labelled from
        // the right values.
        setSortState();
        refreshStockNameBtn(mListAdapter.getCurrentSortState(), mListAdapter.getChangeSortState());
        refreshChangeBtn(headerViewHolder.changeBtn);

        setUpTurnToFullIcon();
        headerViewHolder.changeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the change-column sort in the adapter, reports all three values to the
                // parent, and tracks the tap under the stock or cube code.
                mListAdapter.toggleChangeSort();
                if (mSortPortfolioListener != null) {
                    mSortPortfolioListener.onSortChanged(mListAdapter.getCurrentSortState(), mListAdapter.getChangeSortState(), mListAdapter.getValueSortType());
                }

                if (mCategory == 1) {
                    EventTracker.track(new TrackEvent(1200, 9));
                } else {
                    EventTracker.track(new TrackEvent(1400, 6));
                }
            }
        });

        refreshCurrentBtn(headerViewHolder.currentBtn);
        headerViewHolder.currentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the current-value sort and reports and tracks it in the same way as the
                // change column.
                mListAdapter.toggleCurrentSort();
                if (mSortPortfolioListener != null) {
                    mSortPortfolioListener.onSortChanged(mListAdapter.getCurrentSortState(), mListAdapter.getChangeSortState(), mListAdapter.getValueSortType());
                }
                if (mCategory == 1) {
                    EventTracker.track(new TrackEvent(1200, 8));
                } else {
                    EventTracker.track(new TrackEvent(1400, 5));
                }
            }
        });
        headerViewHolder.turnToFullIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the last values from updateSortValues, the adapter's rows and the merged
                // quote list. The raw ArrayList casts need both to be ArrayList objects at run
                // time, and stockQuotes is null until a StockQuote reply arrives.
                Intent intent = new Intent(getContext(), HorizontalPortfolioItemActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("arg_category", mCategory);
                bundle.putInt("SortByCurrent",SortByCurrent);
                bundle.putInt("SortByChange",SortByChange);
                bundle.putInt("SortValueType",SortValueType);
                bundle.putLong("arg_user_id", mUserId);
                bundle.putParcelable("arg_portfolio", mPortfolio);
                bundle.putParcelableArrayList("PortfolioStocks", (ArrayList) mListAdapter.getPortfolioStocks());
                bundle.putParcelableArrayList("StockQuotes", (ArrayList) stockQuotes);
                intent.putExtras(bundle);
                startActivity(intent);
                EventTracker.track(new TrackEvent(1200, 27));
            }
        });
        headerViewHolder.stockNameBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while a sort is active, as refreshStockNameBtn records in isSort. It
                // zeroes both sort states, restores manual order, refreshes all three buttons and
                // reports to the parent.
                if (isSort && mListAdapter != null) {
                    mListAdapter.setChangeSortState(0);
                    mListAdapter.setCurrentSortState(0);
                    mListAdapter.applySort();
                    mListAdapter.notifyDataSetChanged();
                    refreshStockNameBtn(0, 0);
                    refreshChangeBtn(((HeaderViewHolder) mTitleHeaderView.getTag()).changeBtn);
                    refreshCurrentBtn(((HeaderViewHolder) mTitleHeaderView.getTag()).currentBtn);
                    isSort = false;
                    if (mSortPortfolioListener != null) {
                        mSortPortfolioListener.onSortChanged(mListAdapter.getCurrentSortState(), mListAdapter.getChangeSortState(), mListAdapter.getValueSortType());
                    }
                }
            }
        });
    }

    private void setUpTurnToFullIcon() {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) mTitleHeaderView.getTag();

        // The full-screen icon is shown only on stock pages.
        boolean visible = mCategory == 1;
        headerViewHolder.turnToFullIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void refreshPortfolioAndSortByCustom() {
        // Does nothing before the page is built, because the reload needs the adapter.
        if (!hadInited) {
            return;
        }
        reloadPortfolioStock(mPortfolio);
    }

    private void setSortState() {
        // The current-value sort is copied from the parent. Funds always use 0 for the change sort
        // and the value type, whatever the parent holds. Nothing happens without a parent
        // listener.
        if (mSortPortfolioListener != null) {
            mListAdapter.setCurrentSortState(mSortPortfolioListener.getSortByCurrent());
            mListAdapter.setChangeSortState(mCategory == 2 ? 0 : mSortPortfolioListener.getSortByChange());
            mListAdapter.setValueSortType(mCategory == 2 ? 0 : mSortPortfolioListener.getSortValueType());
        }
    }

    private void loadFromCache() {
        // The cache is used only for the user's own groups.
        if (!isMine()) {
            return;
        }

        List<PortfolioStock> ps = GsonUtil.getGson().fromJson(
                PrivilegePreferences.getString(getContext(), getPortfolioStocksKey(), ""),
                new TypeToken<List<PortfolioStock>>() {
                }.getType());
        Map<String, StockQuoteV4> qs = GsonUtil.getGson().fromJson(
                PrivilegePreferences.getString(getContext(), getStockQuotesKey(), ""),
                new TypeToken<Map<String, StockQuoteV4>>() {
                }.getType());
        // Applied only when both stored values parse to non-null results. Delay flags are
        // recomputed on the cached rows, and the cached quotes are merged into the adapter's map
        // with putAll.
        if (ps != null && qs != null) {
            analysePortfolioStocks(ps);
            mListAdapter.setPortfolioStocks(ps);
            mListAdapter.getStockQuotes().putAll(qs);
            fixSpaceFooter();
            mListAdapter.notifyDataSetChanged();
        }

    }

    public void updateSortValues(int sortByCurrent, int sortByChange, int sortValueType) {
        // Ignored until the header exists. Otherwise the three values are applied and the list
        // re-sorted.
        if (mListAdapter == null || mTitleHeaderView == null) {
            return;
        }

        mListAdapter.setCurrentSortState(sortByCurrent);
        mListAdapter.setChangeSortState(sortByChange);
        mListAdapter.setValueSortType(sortValueType);

        mListAdapter.applySort();
        mListAdapter.notifyDataSetChanged();

        // Remembered here because the full-screen activity reads these fields. reSubQutoec then
        // tells the parent, since the rows on screen can change after a re-sort.
        SortByCurrent = sortByCurrent;
        SortByChange = sortByChange;
        SortValueType = sortValueType;

        refreshStockNameBtn(sortByCurrent, sortByChange);
        refreshChangeBtn(((HeaderViewHolder) mTitleHeaderView.getTag()).changeBtn);
        refreshCurrentBtn(((HeaderViewHolder) mTitleHeaderView.getTag()).currentBtn);
        reSubQutoec();
    }

    private void refreshStockNameBtn(int sortByCurrent, int sortByChange) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) mTitleHeaderView.getTag();

        // With both sort states 0 the name button is drawn as a plain title and isSort is false.
        // Otherwise it shows the cancel-sort background, with transparent text, and a tap on it
        // clears the sort.
        if (sortByCurrent == 0 && sortByChange == 0) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_text_level2_color});
            headerViewHolder.stockNameBtn.setTextColor(typedArray.getColor(0, 0));
            headerViewHolder.stockNameBtn.setBackgroundResource(R.drawable.cancel_sort_bg_transparent);
            typedArray.recycle();
            if (mCategory == 1) {
                headerViewHolder.stockNameBtn.setText("");
            } else if (mCategory == 2) {
                headerViewHolder.stockNameBtn.setText("");
            } else {
                headerViewHolder.stockNameBtn.setText("");
            }
            isSort = false;
        } else {
            isSort = true;
            headerViewHolder.stockNameBtn.setBackgroundResource(R.drawable.cancelsort_bg);
            headerViewHolder.stockNameBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
    }


    private void analysePortfolioStocks(List<PortfolioStock> stocks) {
        // Counts only supported, non-overseas stocks and flags each one after the first 20 as
        // delayed. With 25 such stocks, the 21st to 25th are flagged. Flags are only ever set to
        // true here, never cleared.
        int i = 0;
        for (PortfolioStock ps : stocks) {
            if (PriceFormatter.isSupportedType(ps.getType()) && (!PriceFormatter.isOverseasType(ps.getType()))) {
                if (i >= 20) {
                    ps.setDelay(true);
                }
                i++;
            }

        }
    }

    public Portfolio getPortfolio() {
        return mPortfolio;
    }

    private boolean isMine() {
        // A user id of 0 or less means the signed-in user's own groups; the argument defaults to
        // -1 when absent.
        return mUserId <= 0;
    }


    /**
     * Holds the four header controls. It is bound once in setupView and stored as the header
     * view's tag.
     */
    private static class HeaderViewHolder {
        TextView stockNameBtn;

        TextView currentBtn;
        TextView changeBtn;
        ImageView turnToFullIcon;

        public HeaderViewHolder bindViews(View rootView) {
            stockNameBtn = (TextView) rootView.findViewById(com.sollenex.android.R.id.stock_name);
            currentBtn = (TextView) rootView.findViewById(com.sollenex.android.R.id.btn_current);
            changeBtn = (TextView) rootView.findViewById(com.sollenex.android.R.id.btn_change);
            turnToFullIcon = (ImageView) rootView.findViewById(com.sollenex.android.R.id.portfolio_turn_to_fullscreen);
            return this;
        }
    }

    /**
     * 列表已创建时才需要刷新报价
     */
    public boolean shouldRefreshPrices() {

        // The adapter exists only after setupView, so price refreshes before that have no list to
        // update.
        return mListAdapter != null;
    }

    public void updateStockColor() {
        // Re-reads the rise and fall colours and redraws the rows.
        if (mListAdapter != null) {
            mListAdapter.refreshColors();
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the tips view, if one has been set, whenever the page pauses.
        if (snbTipsView != null) {
            snbTipsView.dismiss();
        }
    }


    /**
     * Implemented by the parent fragment, as onAttach requires. The getters seed the sort state;
     * onSortChanged receives each change from the header buttons, the adapter's interaction
     * callback and the name button.
     */
    public interface SortPortfolioListener {
        int getSortByCurrent();

        int getSortByChange();

        int getSortValueType();

        void onSortChanged(int sortByCurrent, int sortByChange, int sortValueType);
    }


    /**
     * Read from the arguments in onCreate. Most methods, including reloads, tracking and the
     * empty-state choices, use it without a null check.
     */
    private Portfolio mPortfolio;
    private TextView jumpToSearch;
    private TextView addToStock;

    private RelativeLayout stockOne;
    private TextView nameOne;
    private TextView yearOne;
    private TextView percentOne;
    private TextView reasonOne;
    private RelativeLayout stockTwo;
    private TextView nameTwo;
    private TextView yearTwo;
    private TextView percentTwo;
    private TextView reasonTwo;
    private RelativeLayout stockThree;
    private TextView nameThree;
    private TextView yearThree;
    private TextView percentThree;
    private TextView reasonThree;
    private RelativeLayout stockFour;
    private TextView nameFour;
    private TextView yearFour;
    private TextView percentFour;
    private TextView reasonFour;
    private RelativeLayout stockFive;
    private TextView nameFive;
    private TextView yearFive;
    private TextView percentFive;
    private TextView reasonFive;
    private RelativeLayout stockSix;
    private TextView nameSix;
    private TextView yearSix;
    private TextView percentSix;
    private TextView reasonSix;
    /**
     * Null until the first recommendation request; after an accepted reply it holds six symbols in
     * slot order. nameList is kept parallel to it.
     */
    private ArrayList<String> symbolList;
    private ArrayList<String> nameList;
    public SNBTipsView snbTipsView;
    private ImageView selectOne;
    private LinearLayout selectAreaOne;
    private ImageView selectTwo;
    private LinearLayout selectAreaTwo;
    private ImageView selectThree;
    private LinearLayout selectAreaThree;
    private ImageView selectFour;
    private LinearLayout selectAreaFour;
    private ImageView selectFive;
    private LinearLayout selectAreaFive;
    private ImageView selectSix;
    private LinearLayout selectAreaSix;

    /**
     * Cube-quote replies received so far in the current reload, errors included.
     */
    private int cubeRequestedTimes = 0;

    /**
     * One listener instance serves every batched StockQuote request, so the batches all merge into
     * the same stockQuotes list.
     */
    private HostBoundRequest<List<StockQuote>> stockQuoteRequestListener = new StockQuoteRequestListener(this);

    private class StockQuoteRequestListener extends HostBoundRequest<List<StockQuote>> {
        public StockQuoteRequestListener(HostLiveness hostLiveness) {
            super(hostLiveness);
        }

        @Override
        public void onSuccess(List<StockQuote> stockQuotes) {
            // The refresh animation ends on any reply, even an empty one.
            mPullRefreshListView.onRefreshComplete();
            if (stockQuotes == null || stockQuotes.size() == 0) {
                return;
            }

            //为基金填写name
            if (mCategory == 2) {
                for (int i = 0; i < stockQuotes.size(); i++) {
                    StockQuote sq = stockQuotes.get(i);
                    if (porfolioList != null && porfolioList.size() > 0) {
                        for (int j = 0; j < porfolioList.size(); j++) {
                            PortfolioStock ps = porfolioList.get(j);
                            if (TextUtils.equals(sq.symbol, ps.getSymbol())) {
                                sq.name = ps.getStockName();
                                sq.type = ps.getType();
                            }
                        }
                    }
                }
            }

            // 分批返回的报价合并保存，同一代码取最新的
            Map<String, StockQuote> all = new LinkedHashMap<>();
            for (int i = 0; PortfolioItemFragment.this.stockQuotes != null && i < PortfolioItemFragment.this.stockQuotes.size(); i++) {
                all.put(PortfolioItemFragment.this.stockQuotes.get(i).symbol, PortfolioItemFragment.this.stockQuotes.get(i));
            }
            for (StockQuote sq : stockQuotes) {
                all.put(sq.symbol, sq);
            }
            PortfolioItemFragment.this.stockQuotes = new ArrayList<>(all.values());
            // Only this batch is converted to V4 quotes and passed to handleStockQuotes, not the
            // whole merged list.
            Map<String, StockQuoteV4> test = new HashMap<>();
            for (StockQuote sq : stockQuotes) {
                test.put(sq.symbol, sq.toOldQuote());
            }
            handleStockQuotes(test);
        }

        @Override
        public void onError(SNBFClientException e) {
            // The error view appears only when the list is empty, and it shows the cause of the
            // exception.
            ToastUtil.show(e);
            if (mListAdapter != null && mListAdapter.getCount() == 0) {
                mPullRefreshListView.showError(e.getCause());
            }

        }
    }

    /**
     * Recommended symbols of unsupported types, collected by requestRecommendData. symbolListAll,
     * symbolListHS and symbolListUS keep that list for groups -1, -5 and -6.
     */
    private ArrayList<String> symbolListForSubScribe = new ArrayList<>();
    private ArrayList<String> symbolListAll = new ArrayList<>();
    private ArrayList<String> symbolListHS = new ArrayList<>();
    private ArrayList<String> symbolListUS = new ArrayList<>();

    /**
     * Percent views for the recommendation slots, in the same order as symbolList;
     * updateRecommendData writes to them by matching index.
     */
    private ArrayList<TextView> percentViewList = new ArrayList<>();

    private boolean isNotSupportQuote(int type) {
        // Types 21, 23 and 24 are sent to the per-symbol V4 quote endpoint instead of the batched
        // stock quotes.
        return type == 23 || type == 24 || type == 21;
    }

    public void onTabReselected() {
    }

    /**
     * Mirrors whether any recommended item is ticked; the add button does nothing while it is
     * false.
     */
    boolean isClick = true;
    /**
     * isSort is true while either sort state is non-zero, as refreshStockNameBtn sets it; the name
     * button reads it to decide whether a tap clears the sort.
     */
    private boolean isSort, isShow;
}
