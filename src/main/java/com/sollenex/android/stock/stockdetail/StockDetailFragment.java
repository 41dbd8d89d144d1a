/*
 * Drives the detail screen for one stock: a chart area, a tabbed pager of content pages, a
 * floating action menu and an inline order panel, all fed from one StockQuote. The quote arrives
 * in arguments; delaySetup shows any cached copy, requestQuote fetches a live one, and each load
 * goes through onStockQuoteLoaded, which forwards it to the child fragments, builds the pager once
 * and restarts polling. A bound MessageService backs the two polling controllers, and EventBus
 * events, mostly filtered by symbol, carry follow state, header icons and fund dates. App bar
 * scrolling decides the activity's bar layout and the subtitle mode.
 */
package com.sollenex.android.stock.stockdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.GroupDialogHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.RatingTipsUtils;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.querier.QuoteHeartbeatController;
import com.sollenex.android.common.querier.engine.PankouQueryEngine;
import com.sollenex.android.common.querier.engine.QuoteQueryEngine;
import com.sollenex.android.common.querier.requests.StockQuoteQuery;
import com.sollenex.android.common.querier.requests.SymbolQuery;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.common.widget.FloatingActionMenu;
import com.sollenex.android.common.widget.ShareDialog;
import com.sollenex.android.common.widget.TradeHistoryDialogFragment;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.SNBFSSLHandshakeException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.message.client.ValueBinder;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.StockRemarkActivity;
import com.sollenex.android.stock.WarrantTableActivity;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.chart.StockQuoteCache;
import com.sollenex.android.stock.fragment.QuoteFragment;
import com.sollenex.android.stock.fund.FundFragment;
import com.sollenex.android.stock.fund.StringPair;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.StockFollowInfo;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockStatus;
import com.sollenex.android.stock.stockdetail.headericon.HeaderIconGroup;
import com.sollenex.android.stock.stockdetail.headericon.HeaderIconText;
import com.sollenex.android.stock.stockdetail.headericon.StockHeaderIcon;
import com.sollenex.android.stock.stockdetail.headericon.StockHeaderIconAdapter;
import com.sollenex.android.stock.stockdetail.headericon.StockHeaderIconHelper;
import com.sollenex.android.stock.view.SNBSmartRefreshLayout;
import com.sollenex.android.stock.view.StockMultiMarketIndexQuoteView;
import com.sollenex.android.stock.wrapper.HeaderIconHolder;
import com.sollenex.android.stock.wrapper.StockFollowItem;
import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.callback.TouchListener;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.view.pankou.PankouView;
import com.sollenex.android.trade.BrokerAuthHelper;
import com.sollenex.android.trade.SimulationOrderActivity;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.TradeAccountState;
import com.sollenex.android.trade.TradeCallback;
import com.sollenex.android.trade.fragment.OrderLiteFragment;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment reads its quote from arguments in onCreate, so it must be built through a
 * newInstance factory. Most later work is keyed on quote.symbol, and several EventBus handlers
 * drop events whose symbol differs from it.
 */
public class StockDetailFragment extends BaseFragment {
    public static final String ARG_STOCK = "extra_stock";
    public static final String EXTRA_TYPE_FROM = "extra_type_from";

    private static final String QUOTE_FRAGMENT_TAG = "quote_fragment_tag";
    private static final String FUND_FRAGMENT_TAG = "fund_fragment_tag";
    private static final String ORDER_FRAGMENT_TAG = "order_fragment_tag";

    /* ---------------------------------   Menu ItemId Begin---------------------------------*/
    private static final int MENU_ITEM_MORE = 0;
    private static final int MENU_ITEM_WRITE = 1;
    private static final int MENU_ITEM_REMIND = 2;
    private static final int MENU_ITEM_DELETE_OR_SETTING_CUSTOM = 3;
    private static final int MENU_ITEM_TRADE = 6;
    private static final int MENU_ITEM_LENDING = 7;
    private static final int MENU_ITEM_PREIOP_INFO = 8;
    private static final int MENU_ITEM_BOND_PREIOP_INFO = 9;
    private static final int MENU_ITEM_BUY_DJ = 10;
    private static final int MENU_ITEM_XY_OPEN = 11;

    public static final String DJ_BUY_URL = "https://fund.app.example/ads/redirect?exchange=%s&symbol=%s" +
            "&source=app&refer=stock";

    public static final int STATUS_DETAIL_REQUEST_CODE = 1;

    private View rootView;
    private boolean isInside;
    private StockQuote quote = null;

    /**
     * Entry type taken from EXTRA_TYPE_FROM, 0 when absent. getPosByCachedType treats 1000 as a
     * request to open the FUND tab, and the tab controller also receives this value.
     */
    private int type = 0;

    private String fundTabText;
    private String[] fundTitles;
    private LongSparseArray<Long> statusTime = new LongSparseArray<>();

    /**
     * Each call to initTopChartView fills at most the one chart fragment that matches the current
     * quote type. The rest of the class null-checks both fields before forwarding quotes.
     */
    public QuoteFragment mQuoteFragment = null;
    public FundFragment mFundFragment = null;
    ViewPagerAdapter mAdapter;
    private AppBarLayout ablHeader;

    private ViewGroup mActionBar = null;
    private OrderLiteFragment mOrderFragment = null;
    private RelativeLayout mPopContainer = null;
    /**
     * True once the app bar has scrolled more than 100 px; refreshSubtitle then shows price and
     * change instead of status and time.
     */
    private boolean mShowPriceOnSubtitle = false;
    private boolean isDJSupportBuy = false;
    /**
     * Guards the first-load tracking event in onStockQuoteLoaded, so it is sent once whether the
     * first load comes from the cache or the network.
     */
    private boolean isInit = true;
    private MessageService messageService;
    private boolean isServiceBound = false;

    SNBSmartRefreshLayout smartRefreshLayout;
    private StockColorScheme stockColor = null;
    /**
     * Starts as a default instance so the FAB can be built before requestFollowInfo returns. Each
     * successful follow-info response replaces it, and a successful follow toggle flips
     * isFollowing in place.
     */
    private StockFollowInfo stockFollowInfo = new StockFollowInfo();
    private StockMultiMarketIndexQuoteView multiMarketIndexQuoteView;

    /**
     * Two polling controllers share the bound MessageService. quoteSubscriber carries a
     * SymbolQuery for prices and pankouSubscriber carries a StockQuoteQuery for the order book.
     * Both are started by startImQuery and stopped in onPause.
     */
    private QuoteHeartbeatController quoteSubscriber = new QuoteHeartbeatController(new QuoteQueryEngine(2000));
    private QuoteHeartbeatController pankouSubscriber = new QuoteHeartbeatController(
            new PankouQueryEngine(2000));

    /**
     * Builds the fragment with only the quote, so type falls back to 0 in onCreate.
     */
    public static StockDetailFragment newInstance(StockQuote quote) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_STOCK, quote);
        StockDetailFragment f = new StockDetailFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * typeFrom becomes the type field. Passing 1000 makes the pager open on the FUND tab, provided
     * that tab comes before the tab matching the saved title.
     */
    public static StockDetailFragment newInstance(StockQuote quote, int typeFrom) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_STOCK, quote);
        bundle.putInt(EXTRA_TYPE_FROM, typeFrom);
        return StockDetailFragment.newInstance(bundle);
    }

    private static StockDetailFragment newInstance(Bundle bundle) {
        StockDetailFragment fragment = new StockDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Removing the saved support-fragments entry before super.onCreate keeps the fragment
        // manager from restoring old child fragments. initTopChartView, delaySetup and
        // initIndicatorPager create those children again. Any exception from the restore is
        // printed and not rethrown.
        try {
            if (savedInstanceState != null) {
                savedInstanceState.putParcelable("android:support:fragments", null);
            }
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The arguments must hold a StockQuote under ARG_STOCK, because its symbol is read right
        // away for the page info.
        quote = getArguments().getParcelable(ARG_STOCK);
        type = getArguments().getInt(EXTRA_TYPE_FROM, 0);
        this.setPageInfo(1600, quote.getSymbol(), "个股页");
        // Both local broadcasts fetch follow info again, so the FAB and header icons follow a new
        // login or a saved status remark.
        this.addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN")).
                subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        //登录成功后请求关注状态
                        requestFollowInfo();
                    }
                }));

        this.addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action_STATUS_REMARK_SAVE")).
                subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        //状态备注成功后请求关注状态
                        requestFollowInfo();
                    }
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar and the tip container are looked up in the host activity's layout, not in
        // this fragment's, so the host must contain those ids. refreshTitle, refreshSubtitle and
        // the search button depend on mActionBar.
        if (getActivity() != null && getActivity() instanceof StockDetailActivity) {
            ((StockDetailActivity) getActivity()).expandTopBar();
        }
        mActionBar = (ViewGroup) getActivity().findViewById(R.id.stock_detail_action_bar);
        tipsContainer = (RelativeLayout) getActivity().findViewById(R.id.suspension_about_header_tip_container);
        super.onCreateView(inflater, container, savedInstanceState);
        // Enables onOptionsItemSelected, which sends items to the same listener as the floating
        // menu.
        setHasOptionsMenu(true);

        stockColor = StockColorScheme.getInstance();

        rootView = inflater.inflate(R.layout.fragment_stock_detail_2, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first: setUp and the refresh listener use smartRefreshLayout, and the
        // app bar listener set up there drives the pinned state.
        initViews();
        initTopChartView();
        setUp();

        //绑定MessageService
        Intent intent = new Intent(getActivity(), MessageService.class);
        // The service connects asynchronously; mServiceConnection then hands the MessageService to
        // setService. The bind result is kept so that onDestroyView unbinds only a successful
        // bind.
        isServiceBound = getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initViews() {
        smartRefreshLayout = (SNBSmartRefreshLayout) findViewById(R.id.main_content);
        ablHeader = (AppBarLayout) findViewById(R.id.abl_header);
        View tabIndicatorView = findViewById(R.id.tab_indicator_view);
        // The header counts as pinned (fixing) once the scrolled distance reaches the tab
        // indicator's top. Crossing that point collapses the activity's top bar and shows its tab
        // bar, except on the STATUS and NEWS tabs. Crossing back expands the top bar and hides the
        // tab bar. The flag makes each branch run once per crossing, not on every offset event.
        ablHeader.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The same absolute offset also drives the subtitle swap, which happens past 100
                // px.
                updateSubtitleContent(Math.abs(verticalOffset));
                if (!fixing && Math.abs(verticalOffset) >= tabIndicatorView.getY()) {
                    fixing = true;
                    if (getActivity() != null && getActivity() instanceof StockDetailActivity) {
                        ((StockDetailActivity) getActivity()).collapseTopBar();
                        if (!TextUtils.equals(getCurrentTitle(), TabPageController.TabTitle.STATUS.value) && !TextUtils.equals(getCurrentTitle(), TabPageController.TabTitle.NEWS.value))
                            ((StockDetailActivity) getActivity()).showTabBar();
                    }
                } else if (fixing && Math.abs(verticalOffset) < tabIndicatorView.getY()) {
                    fixing = false;
                    if (getActivity() != null && getActivity() instanceof StockDetailActivity) {
                        ((StockDetailActivity) getActivity()).expandTopBar();
                        ((StockDetailActivity) getActivity()).hideTabBar();
                    }
                }
            }
        });
    }

    /**
     * 初始化顶部图表区
     */
    private void initTopChartView() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (quote != null && PriceFormatter.isFundChartType(quote.type)) {
            if (mFundFragment == null) {
                mFundFragment = FundFragment.newInstance(quote);
                transaction.replace(R.id.fl_chart_view, mFundFragment, FUND_FRAGMENT_TAG);
            }
        } else {
            if (mQuoteFragment == null) {
                mQuoteFragment = QuoteFragment.newInstance(quote);
                // While a finger is on the chart, pull-to-refresh is turned off so a vertical
                // chart drag is not taken as a refresh. It is turned back on at touch-up.
                mQuoteFragment.setOnDragEventListener(new TouchListener() {

                    @Override
                    public void onTouchDown(float x, float y) {
                        System.out.println("onDragEventStart");
                        smartRefreshLayout.setEnableRefresh(false);
                    }

                    @Override
                    public void onTouchMove(float x, float y) {

                    }

                    @Override
                    public void onTouchUp(float x, float y) {
                        System.out.println("onDragEventEnd");
                        smartRefreshLayout.setEnableRefresh(true);
                    }
                });
                // A long press on the chart turns refresh off the same way, and onPressEnd turns
                // it back on.
                mQuoteFragment.setOnPressListener(new DragListener() {

                    @Override
                    public void onDragStart(float x, float y) {
                        System.out.println("onPressStart");
                        smartRefreshLayout.setEnableRefresh(false);
                    }

                    @Override
                    public void onDrag(float x, float y) {

                    }

                    @Override
                    public void onDragEnd(float x, float y) {

                    }

                    @Override
                    public void onPressEnd() {
                        System.out.println("onPressEnd");

                        smartRefreshLayout.setEnableRefresh(true);
                    }
                });
                // Prices picked in the chart's order book go to the order panel through
                // mOnWudangPricePickedListener.
                mQuoteFragment.setOnWudangPricePickedListener(mOnWudangPricePickedListener);
                mQuoteFragment.setSuspensionTipView(tipsContainer);
                transaction.replace(R.id.fl_chart_view, mQuoteFragment, QUOTE_FRAGMENT_TAG);
            }
        }

        // commitAllowingStateLoss lets this run from a network callback even after the state has
        // been saved; the transaction can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private int tabSelectPos = -1;

    /**
     * Only the first call builds the pager, because later calls find the adapter already set. The
     * tabs are therefore fixed by the quote and type present at the first onStockQuoteLoaded.
     */
    private void initIndicatorPager() {
        ViewPager pager = (ViewPager) findViewById(R.id.tap_view_pager);
        if (pager.getAdapter() == null) {
            // An offscreen limit of 10 keeps up to ten pages on each side alive, so switching tabs
            // does not rebuild them.
            pager.setOffscreenPageLimit(10);
            mAdapter = new ViewPagerAdapter(getChildFragmentManager());
            pager.setAdapter(mAdapter);
            final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.tab_indicator_view);
            indicator.setViewPager(pager);
            if (getActivity() != null) {
                indicator.setTextBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_bg_color, getActivity()));
            }

            final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The previous page is told it lost selection before the new page is selected.
                    // tabSelectPos is -1 only before the first selection.
                    if (tabSelectPos != -1) {
                        Fragment fragment = mAdapter.getItem(tabSelectPos);
                        if (fragment instanceof BaseSDPageFragment) {
                            ((BaseSDPageFragment) fragment).actionUnSelect();
                        }
                    }

                    Fragment fragment = mAdapter.getItem(position);
                    if (fragment instanceof BaseSDPageFragment) {
                        ((BaseSDPageFragment) fragment).actionSelect();
                    }

                    // When the header is not pinned, the newly selected page scrolls to its top;
                    // when it is pinned, the page keeps its scroll position.
                    if (!fixing) {
                        Fragment fragment1 = mAdapter.getItem(position);
                        if (fragment1 instanceof BaseSDPageFragment) {
                            ((BaseSDPageFragment) fragment1).actionScrollToTop();
                        }
                    }

                    tabSelectPos = position;
                    //保存当前选中位置，记住选中tab
                    PrivilegePreferences.putString(getContext(), "stock_tab_selected_title", String.valueOf(mAdapter.getPageTitle(position)));
                    // When pinned, the tab bar is hidden and shown again only for tabs other than
                    // STATUS and NEWS, the same rule the offset listener uses.
                    if (fixing && getActivity() instanceof StockDetailActivity) {
                        ((StockDetailActivity) getActivity()).hideTabBar();
                        if (!TextUtils.equals(getCurrentTitle(), TabPageController.TabTitle.STATUS.value) && !TextUtils.equals(getCurrentTitle(), TabPageController.TabTitle.NEWS.value))
                            ((StockDetailActivity) getActivity()).showTabBar();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            indicator.setOnPageChangeListener(onPageChangeListener);

            indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
                @Override
                public void onTabReselected(int position) {
                    // Reselecting a tab casts the page directly, so every page the controller
                    // returns must be a BaseSDPageFragment.
                    BaseSDPageFragment baseSDPageFragment = (BaseSDPageFragment) mAdapter.getItem(position);
                    baseSDPageFragment.onReselect();
                }
            });

            // Pull-to-refresh reloads privileges, the quote with isRefresh true so the chart
            // fragment is not re-created, the follow info and the current page. The spinner closes
            // after 500 ms without waiting for any request.
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    PrivilegeManager.getInstance().fetchPrivilege();
                    requestQuote(true);
                    requestFollowInfo();
                    if (tabSelectPos != -1) {
                        Fragment fragment = mAdapter.getItem(tabSelectPos);
                        if (fragment instanceof BaseSDPageFragment) {
                            ((BaseSDPageFragment) fragment).onRefresh();
                        }
                    }
                    smartRefreshLayout.finishRefresh(500);
                    EventTracker.track(getSNBEvent(1600, 125));
                }
            });

            // Selecting the remembered tab is posted so that it runs after the pager has laid out.
            // Index 0 is already current, so setCurrentItem would not fire onPageSelected; the
            // listener is called directly instead, to run the select, save and tab-bar steps. The
            // indicator is made visible only after this choice.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the work if the fragment has detached before the posted runnable runs.
                    if (getContext() == null) return;
                    int indexByCachedType = getPosByCachedType(mAdapter.mTabTitles);
                    if (indexByCachedType == 0) {
                        onPageChangeListener.onPageSelected(indexByCachedType);
                    } else {
                        indicator.setCurrentItem(indexByCachedType);
                    }
                    indicator.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Returns the index of the first tab that is either FUND while type is 1000 or whose title
     * matches the saved title, and 0 if none does. For example, with tabs STATUS, NEWS, FUND,
     * saved title NEWS and type 1000, index 1 matches the saved title before FUND is reached, so 1
     * is returned. With no saved value, the STATUS title is used as the default.
     */
    public int getPosByCachedType(TabPageController.TabTitle[] tabTypes) {
        String cachedType = PrivilegePreferences.getString(ThemeManager.getInstance().getAppContext(), "stock_tab_selected_title", TabPageController.TabTitle.STATUS.value);
        for (int i = 0; i < tabTypes.length; i++) {
            if (type == 1000 && tabTypes[i] == TabPageController.TabTitle.FUND) {
                return i;
            }
            if (cachedType.equals(tabTypes[i].value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Wires the search button and gives the index view this fragment and any service already
     * bound. It then builds the first FAB, runs delaySetup and starts the tradable-info request.
     * The service may still be null here; setService reaches the index view later.
     */
    private void setUp() {
        mActionBar.findViewById(R.id.action_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK with CLEAR_TOP brings back a search activity already in the stack,
                // clearing those above it, instead of stacking another one.
                Intent intent = new Intent(getContext(), USearchActivity.class);
                intent.putExtra("extra_from_page", "sktl");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent, R.anim.pop_in, R.anim.default_fade_out);
            }
        });
        multiMarketIndexQuoteView = (StockMultiMarketIndexQuoteView) findViewById(R.id.stock_index_quote_view);
        multiMarketIndexQuoteView.setContainerFragment(this);
        multiMarketIndexQuoteView.setService(service);
        ensureFloatingActionMenu();
        delaySetup();
        requestTradableStockInfo(null);
    }

    /**
     * Returns early once the fragment is detached. The order panel is reused when the child
     * manager already holds it by tag; otherwise it is created with its callbacks and placed in
     * the order container.
     */
    private void delaySetup() {
        if (!isAdded()) return;
        mPopContainer = (RelativeLayout) findViewById(R.id.pop_container);
        mOrderFragment = (OrderLiteFragment) getChildFragmentManager().findFragmentByTag(ORDER_FRAGMENT_TAG);
        if (mOrderFragment == null) {
            mOrderFragment = OrderLiteFragment.newInstance();
            // The order panel reports its state through these callbacks. Each returns early when
            // the fragment has no context, since the animations need one.
            mOrderFragment.setOnLiteEventListener(new TradeCallback() {
                @Override
                public void onConfirm() {
                    if (getContext() == null) return;
                    getChildFragmentManager().beginTransaction().show(mOrderFragment).commitAllowingStateLoss();
                    Animation animPopOut = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out_duration_150);
                    mPopContainer.startAnimation(animPopOut);
                    mPopContainer.setVisibility(View.GONE);
                }

                @Override
                public void onResultWithFlag(boolean showInput, boolean cancel) {
                    if (getContext() == null) return;
                    if (cancel) {
                        Animation animPopOut = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out_duration_150);
                        mPopContainer.startAnimation(animPopOut);
                    }
                    mPopContainer.setVisibility(View.GONE);
                    if (mQuoteFragment != null) {
                        mQuoteFragment.setWudangPricePickEnable(false);
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onResult(boolean showInput) {
                    if (getContext() == null) return;
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    if (mOrderFragment != null) {
                        ft.show(mOrderFragment);
                    }
                    ft.commitAllowingStateLoss();

                    if (mPopContainer != null) {
                        if (showInput) {
                            Animation animPopIn = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in_duration_150);
                            mPopContainer.startAnimation(animPopIn);
                        }
                        mPopContainer.setVisibility(View.VISIBLE);
                    }
                }
            });

            getChildFragmentManager().beginTransaction().replace(
                    R.id.stock_order_container, mOrderFragment, ORDER_FRAGMENT_TAG
            ).commitAllowingStateLoss();
        }

        // A cached quote is shown at once with isRefresh false, so the chart and tabs appear
        // before the network answers. Its raw JSON is kept as _originalJson. Parse errors are
        // printed and ignored, and requestQuote then replaces the quote with live data.
        try {
            String cachedQuoute = StockQuoteCache.readQuote(quote.symbol);
            if (!TextUtils.isEmpty(cachedQuoute)) {
                Type jsonType = new TypeToken<StockQuote>() {
                }.getType();
                this.quote = GsonUtil.getGson().fromJson(cachedQuoute, jsonType);
                this.quote._originalJson = cachedQuoute;
                onStockQuoteLoaded(this.quote, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestQuote(false);
    }

    /**
     * Sets the stock name and lets the auto-resizing view shrink to 13 sp, then refreshes the
     * subtitle. It does nothing until both the quote and the action bar exist.
     */
    private void refreshTitle() {
        if (quote == null) return;
        if (mActionBar == null) return;
        if (!TextUtils.isEmpty(quote.name)) {
            AutoResizeTextView stockName = (AutoResizeTextView) mActionBar.findViewById(R.id.action_bar_stock_name);
            stockName.setText(quote.name);
            stockName.setMinTextSize(DensityUtil2.spToPx(getContext(), 13));
        }
        refreshSubtitle();
    }

    /**
     * Restores the activity bars for the current scroll state. When pinned, the tab bar is shown
     * except for STATUS and NEWS; otherwise the top bar is expanded.
     */
    public void startCount() {
        if (getActivity() != null && getActivity() instanceof StockDetailActivity) {
            if (fixing) {
                if (!TextUtils.equals(getCurrentTitle(), TabPageController.TabTitle.STATUS.value) && !TextUtils.equals(getCurrentTitle(), TabPageController.TabTitle.NEWS.value)) {
                    ((StockDetailActivity) getActivity()).showTabBar();
                }
            } else {
                ((StockDetailActivity) getActivity()).expandTopBar();
            }
        }
    }

    /**
     * Returns an empty string before any tab has been selected. The STATUS/NEWS checks then treat
     * it as a tab that shows the tab bar.
     */
    private String getCurrentTitle() {
        if (mAdapter != null && tabSelectPos != -1)
            return String.valueOf(mAdapter.getPageTitle(tabSelectPos));
        return "";
    }

    /**
     * Date text from the fund header, shown as the subtitle for types 23 and 24. It stays empty
     * until fundHeadEvent delivers one.
     */
    String fundDate = "";

    /**
     * The event goes to every registered subscriber of StringPair, so pairs whose second value is
     * another symbol are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fundHeadEvent(StringPair data) {
        if (data != null && TextUtils.equals(data.second, quote.symbol)) {
            this.fundDate = data.first;
            refreshSubtitle();
        }
    }

    /**
     * In status mode, types 23 and 24 show fundDate. Other types show a status text and, for
     * status 1 with market data, the quote time in the market's time zone plus a time-zone label.
     * In price mode the line shows price, change and percent, colored by the change. mActionBar
     * must already be set.
     */
    private void refreshSubtitle() {
        TextView subTitle = (TextView) mActionBar.findViewById(R.id.action_bar_subtitle);
        if (!mShowPriceOnSubtitle) {
            if (quote.type == 23 || quote.type == 24) {
                if (quote.market != null) {
                    subTitle.setText(this.fundDate);
                }
            } else {
                String suspendStatus = "";
                if (quote.status == 3) {//已退市
                    suspendStatus = getString(R.string.deal_status_exit);
                } else if (quote.status == 2) {//停牌
                    suspendStatus = getString(R.string.deal_status_suspension);
                } else if (quote.status == 0) {//未上市
                    suspendStatus = getString(R.string.deal_status_preipo);
                } else if (quote.status == 4) {//可恢复交易
                    suspendStatus = getString(R.string.deal_status_recoverable);
                } else if (quote.status == 5) {//不可恢复
                    suspendStatus = getString(R.string.deal_status_unrecoverable);
                } else if (quote.status == 1
                        && quote.market != null && !TextUtils.isEmpty(quote.market.status)) {
                    String status = quote.market.status;
                    // Within trading status 1, market status ids 2 and 6 show the closed-hours
                    // string; any other id shows the market's own status text.
                    suspendStatus = quote.market.statusId == 2 || quote.market.statusId == 6 ? ResourceUtils.getString(R.string.hours_closed) : status;
                }

                String timeZone = "";
                if (PriceFormatter.isUsStock(quote.type)) {//美股
                    timeZone = " " + getString(R.string.timezone_east_us);
                } else {
                    timeZone = " " + getString(R.string.timezone_beijing);
                }
                // The timestamp is added only for status 1 with market data. For example, status 2
                // shows just the suspension text with no time.
                String subTitleString = (quote.status == 1 &&
                        quote.market != null) ? suspendStatus + DensityUtil2.formatTimestamp(" MM-dd HH:mm:ss", quote.market.timeZone, quote.timestamp) + timeZone : suspendStatus;
                subTitle.setText(subTitleString);
            }

            TextView main_title = (TextView) mActionBar.findViewById(R.id.title_bar_symbol);
            main_title.setText(quote.code);
        } else {
            // Example: percent 2.9412 formats as "2.94%" and then gets a plus, "+2.94%". A
            // positive change also gets a leading plus, so the text reads current(+change +2.94%).
            // The whole string takes the color stockColor picks for the change.
            String current = PriceFormatter.formatPrice(quote.tickSize, quote.current);
            String change = String.format("%s%s", quote.change > 0 ? "+" : "", PriceFormatter.formatPrice(quote.tickSize, quote.change));
            String percent = String.format("%.2f%%", quote.percent);
            if (quote.percent > 0) {
                percent = "+" + percent;
            }
            String text = String.format("%s(%s %s)", current, change, percent);
            SpannableString str = new SpannableString(text);
            int color = stockColor.getChangeColor(quote.change);
            str.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            subTitle.setText(str);

        }
    }

    /**
     * Swaps subtitle modes only when the scroll crosses 100 px. Moving from 80 to 120 switches to
     * price, animates the subtitle and hides the symbol; moving from 120 to 150 does nothing.
     * Going back below 100 restores the status and shows the symbol with the reverse animation.
     */
    private void updateSubtitleContent(int scroll) {
        if (getContext() == null) return;
        boolean showPriceFlag = scroll > 100;

        if (mShowPriceOnSubtitle != showPriceFlag) {
            mShowPriceOnSubtitle = showPriceFlag;
            refreshSubtitle();
            int animResource = mShowPriceOnSubtitle ? R.anim.scroll_down_to_up : R.anim.scroll_up_to_down;
            Animation anim = AnimationUtils.loadAnimation(getContext(), animResource);
            TextView subTitle = (TextView) mActionBar.findViewById(R.id.action_bar_subtitle);
            subTitle.startAnimation(anim);
            TextView symbol = (TextView) mActionBar.findViewById(R.id.title_bar_symbol);
            if (!mShowPriceOnSubtitle) {
                symbol.setVisibility(View.VISIBLE);
                symbol.startAnimation(anim);
            } else {
                symbol.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True while the app bar is scrolled past the tab indicator. Only the offset listener sets it;
     * the page listener and startCount read it.
     */
    public boolean fixing = false;

    /**
     * Fetches the quote for the current symbol. Network, timeout and TLS handshake errors show a
     * toast and keep the screen. Any other error shows the unsupported-type dialog, which closes
     * the activity.
     */
    private void requestQuote(final boolean isRefresh) {
        new SNBFRequestPolicy().setPriority(SNBFRequestPolicy.Priority.HIGH);
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchQuote(quote.symbol,
                new HostBoundRequest<StockQuote>(this) {
                    @Override
                    public void onError(SNBFClientException error) {
                        if (error instanceof SNBFNetworkException || error instanceof SNBFTimeoutException
                                || error instanceof SNBFSSLHandshakeException) {
                            ToastUtil.showToast(getString(R.string.net_error));
                        } else {
                            showTips();
                        }
                    }

                    @Override
                    public void onSuccess(StockQuote stock) {
                        // The quote's JSON, which the data zone and the cache read.
                        stock._originalJson = GsonUtil.getGson().toJson(stock);
                        onStockQuoteLoaded(stock, isRefresh);
                        // The cache is written after the screen update, so delaySetup reads this
                        // copy on the next visit.
                        StockQuoteCache.saveQuote(stock.symbol, stock);
                    }
                }
        );
    }

    /**
     * Ignores quotes for other symbols. If the fragment is detached or holds no quote, the
     * unsupported-type dialog is shown instead. With isRefresh false, initTopChartView may add a
     * chart fragment if its field is still null; with isRefresh true the chart is left as is and
     * only receives the data.
     */
    private void onStockQuoteLoaded(StockQuote quote, final boolean isRefresh) {
        if (!isAdded() || this.quote == null) {
            showTips();
            return;
        }
        if (!TextUtils.equals(quote.symbol, this.quote.symbol)) return;
        this.quote = quote;
        if (!isRefresh)
            initTopChartView();
        isDJSupportBuy = PriceFormatter.checkDjBuyable(this.quote.exchange, this.quote.type, this.quote.symbol);
        if (mQuoteFragment != null) {
            mQuoteFragment.onQuoteLoaded(this.quote, isRefresh);
        }
        if (mFundFragment != null) {
            mFundFragment.refreshStockQuote(this.quote);
        }
        if (mOrderFragment != null) {
            mOrderFragment.onQuoteRefreshed(this.quote);
        }
        refreshTitle();
        // initIndicatorPager builds the tabs only on the first load. The FAB is rebuilt because
        // its remind and follow items depend on the new type, status and follow state.
        initIndicatorPager();
        ensureFloatingActionMenu();
        if (isInit) {
            TrackEvent event = new TrackEvent(1600, 56);
            event.addParam("symbol", this.quote.symbol);
            event.addParam("type", String.valueOf(this.quote.type));
            EventTracker.track(event);
            isInit = false;
        }
        // Polling is restarted on every load so that its queries carry the latest quote.
        startImQuery();

        // For the market types listed in hasStockIndexView, a 30 dp bottom margin is set on the
        // refresh layout and the index strip is shown. Other types leave the strip as laid out.
        if (hasStockIndexView(this.quote.type)) {
            multiMarketIndexQuoteView.setCurrentMarketByStockType(this.quote.type);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) smartRefreshLayout.getLayoutParams();
            layoutParams1.bottomMargin = (int) DensityUtil.dpToPx(30);
            multiMarketIndexQuoteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog cannot be cancelled, and confirming or cancelling it finishes the host activity.
     * It runs through runOnUiThread so it can be called from any thread.
     */
    private void showTips() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialDialog.Builder(getActivity()).title(R.string.tip)
                            .content(R.string.stock_type_not_support)
                            .positiveText(R.string.confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            })
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            })
                            .cancelable(false)
                            .show();
                }
            });
        }
    }

    /**
     * Hands the current quote to both controllers as their queries. It must run before start so
     * the first poll uses them.
     */
    private void bindIMQueryParam() {
        SymbolQuery query = new SymbolQuery(quote, 1);
        quoteSubscriber.forwardQuote(query);

        StockQuoteQuery stockQuoteQuery = new StockQuoteQuery(quote, 1);
        pankouSubscriber.forwardQuote(stockQuoteQuery);
    }

    /**
     * China A-share quotes start the order-book controller with its default; other markets pass
     * 200 to start.
     */
    private void startImQuery() {
        bindIMQueryParam();
        quoteSubscriber.start();
        if (PriceFormatter.isChinaA(quote.type)) {
            pankouSubscriber.start();
        } else {
            pankouSubscriber.start(200);
        }
    }

    private void cancelImQuery() {
        quoteSubscriber.stop();
        pankouSubscriber.stop();
    }

    /**
     * Types that have a market index strip: China A, Hong Kong, US and index types, plus types 26,
     * 27 and 28.
     */
    private boolean hasStockIndexView(int type) {
        return PriceFormatter.isChinaA(type) || PriceFormatter.isHongKong(type) ||
                PriceFormatter.isUsStock(type) || type == 28
                || PriceFormatter.isIndexType(type) || type == 26 || type == 27;
    }

    private MessageService service;

    /**
     * Receives the service from mServiceConnection, or null on disconnect. It passes the service
     * to both controllers and, once the view exists, to the index view.
     */
    public void setService(MessageService service) {
        this.service = service;
        quoteSubscriber.bindService(service);
        pankouSubscriber.bindService(service);
        if (multiMarketIndexQuoteView != null)
            multiMarketIndexQuoteView.setService(service);
    }

    /**
     * Rebuilds the menu from scratch on each call. The remind item is left out for types 80, 23
     * and 24 and for unlisted type 11. The trade item is always added. The custom item shows
     * setting_custom when following and add_to_custom otherwise. Indexes into themeIcons follow
     * the attribute order: 3 is remind, 5 is add, 6 is setting and 7 is the item color.
     */
    private void ensureFloatingActionMenu() {
        int type = quote.type;
        final TypedArray themeIcons = getActivity().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_icon_toolbar_comment,
                R.attr.attr_icon_toolbar_share,
                R.attr.attr_icon_toolbar_more,
                R.attr.attr_icon_toolbar_remind,
                R.attr.attr_icon_disclaimer,
                R.attr.attr_icon_toolbar_add_stock,
                R.attr.attr_icon_toolbar_setting_custom,
                R.attr.attr_blk_level2
        });
        FloatingActionMenu fabview = (FloatingActionMenu) findViewById(R.id.floating_action_view);
        if (fabview == null) {
            return;
        }
        fabview.removeAllItems();
        fabview.setItemOrientation(1);
        int color = themeIcons.getColor(7, 0);
        boolean hideRemind = (type == 11 && quote.status == StockStatus.UNLISTED.value());
        if (!hideRemind && type != 80 && type != 23 && type != 24) {
            fabview.addItem(MENU_ITEM_REMIND, getString(R.string.stock_detail_menu_remind), themeIcons.getResourceId(3, 0), color);
        }
        fabview.addItem(MENU_ITEM_TRADE, getString(R.string.stock_detail_menu_trade), R.drawable.stock_detail_icon_trade, color);
        if (stockFollowInfo != null) {
            if (stockFollowInfo.isFollowing) {
                fabview.addItem(MENU_ITEM_DELETE_OR_SETTING_CUSTOM, getString(R.string.setting_custom), themeIcons.getResourceId(6, 0), color);
            } else {
                fabview.addItem(MENU_ITEM_DELETE_OR_SETTING_CUSTOM, getString(R.string.add_to_custom), themeIcons.getResourceId(5, 0), color);
            }
        }

        fabview.setOnMenuItemSelectedListener(menuItemSelectedListener);
        themeIcons.recycle();
    }

    /**
     * Returns category 1 when there is no activity or no portfolio. The cast requires the host to
     * be a StockDetailActivity.
     */
    private int getPortfolioCategory() {
        int category = 1;
        if (getActivity() != null) {
            Portfolio portfolio = ((StockDetailActivity) getActivity()).getPortfolio();
            if (portfolio != null)
                category = portfolio.getCategory();
        }
        return category;
    }

    /**
     * One handler serves the floating menu, the options menu, the more-menu views and the settings
     * bottom sheet, so its switch mixes local MENU_ITEM ids with resource ids. It returns true
     * when an action ran; cases that break out return false.
     */
    private FloatingActionMenu.OnMenuItemSelectedListener menuItemSelectedListener = new FloatingActionMenu.OnMenuItemSelectedListener() {
        @Override
        public boolean onItemSelected(int itemId) {
            // Writing a post needs a login. Guests are sent to the login screen and nothing else
            // runs.
            if (itemId == MENU_ITEM_WRITE && UserSession.needLogin()) {
                UserSession.requireLogin(getActivity());
                return false;
            }
            // Every selection first collapses the expanded index strip.
            if (multiMarketIndexQuoteView != null)
                multiMarketIndexQuoteView.contractView();
            switch (itemId) {
                case MENU_ITEM_WRITE:
                    if (!TextUtils.isEmpty(quote.name)) {
                        Intent intent = new Intent(getActivity(), PostStatusActivity.class);
                        intent.putExtra("extra_write_type", 3);
                        intent.putExtra("extra_auto_text", String.format("<a href=\"\">$%s(%s)$</a> ", quote.name, quote.symbol));
                        intent.putExtra("extra_card_type", "stock");
                        intent.putExtra("extra_card_param", quote.symbol);
                        intent.putExtra("extra_from", "sktl");
                        startActivity(intent);
                        TrackEvent event = getSNBEvent(1600, 16);
                        event.addParam("symbol", quote.symbol);
                        event.addParam("type", String.valueOf(quote.type));
                        EventTracker.track(event);
                        return true;
                    }
                    break;
                case MENU_ITEM_REMIND://提醒
                    UrlOpener.open(UrlBuilder.buildUrl("/stock/stockAlert?symbol=" + quote.symbol), getContext());
                    TrackEvent event = getSNBEvent(1600, 17);
                    event.addParam("symbol", quote.symbol);
                    event.addParam("type", String.valueOf(quote.type));
                    EventTracker.track(event);
                    return true;
                case MENU_ITEM_TRADE:
                    showTradeOptions();
                    TrackEvent eventTrade = getSNBEvent(1600, 50);
                    eventTrade.addParam("symbol", quote.symbol);
                    EventTracker.track(eventTrade);
                    return true;
                case MENU_ITEM_XY_OPEN:
                    // The account-opening page is chosen by groups of quote types, with a general
                    // page for all other types.
                    String url;
                    switch (quote.type) {
                        case 30:
                        case 32:
                        case 33:
                        case 34:
                            url = "https://www.broker.example/activity/open?r=30005001&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=app&utm_term=ganggugegu";
                            break;
                        case 31:
                            url = "https://www.broker.example/activity/open?r=30006001&utm_term=gangguzhskh&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=app";
                            break;
                        case 0:
                        case 4:
                        case 5:
                        case 6:
                            url = "https://www.broker.example/activity/open?r=30005002&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=app&utm_term=meigugegu";
                            break;
                        case 3:
                            url = "https://www.broker.example/activity/open?r=30006002&utm_term=meiguzhskh&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=app";
                            break;
                        default:
                            url = "https://www.broker.example?from=appstock";
                            break;
                    }
                    UrlOpener.open(url, getContext());
                    TrackEvent eventXsOpen = getSNBEvent(1600, 74);
                    eventXsOpen.addParam("type", String.valueOf(quote.type));
                    EventTracker.track(eventXsOpen);
                    return true;
                case MENU_ITEM_DELETE_OR_SETTING_CUSTOM:
                    deleteOrSettingCustom();
                    return true;
                case MENU_ITEM_BOND_PREIOP_INFO:
                case MENU_ITEM_PREIOP_INFO:
                    // When a current trade account id exists, it is added as the aid query
                    // parameter.
                    String preiopUrl = String.format("%s/S/%s/preipo", "https://app.example", quote.symbol);
                    String tid = TradeAccountManager.getCurrentTid();
                    if (!TextUtils.isEmpty(tid)) {
                        preiopUrl = preiopUrl + "?aid=" + tid;
                    }
                    UrlOpener.open(preiopUrl, getContext());
                    TrackEvent preiopEvent = getSNBEvent(1600, 22);
                    preiopEvent.addParam("symbol", quote.symbol);
                    preiopEvent.addParam("type", String.valueOf(quote.type));
                    EventTracker.track(preiopEvent);
                    return true;
                case MENU_ITEM_BUY_DJ:
                    String djUrl = String.format(DJ_BUY_URL, quote.exchange, quote.symbol);
                    UrlOpener.open(djUrl, getContext());
                    // Fund types are tracked under a different event id.
                    int pageType = PriceFormatter.isFundType(quote.type) ? 55 : 51;
                    TrackEvent djBuyEvent = getSNBEvent(1600, pageType);
                    djBuyEvent.addParam("symbol", quote.symbol);
                    djBuyEvent.addParam("type", String.valueOf(quote.type));
                    EventTracker.track(djBuyEvent);
                    break;
                case MENU_ITEM_LENDING:
                    TradeAccountManager.openTradePage(getActivity(), quote.symbol, true, quote.type);
                    break;
                case android.R.id.home:
                    onBackPressed();
                    return true;
                case MENU_ITEM_MORE:
                    showMoreMenu();
                    EventTracker.track(getSNBEvent(1600, 43));
                    return true;
                case R.id.menu_warrant_about:
                    Intent intent = new Intent(getActivity(), WarrantTableActivity.class);
                    // The exchange area defaults to US and is replaced by HK or CN for those
                    // markets. The symbol sent is the underlying symbol when the quote has one.
                    String type = "US";
                    if (PriceFormatter.isHongKong(quote.type)) {
                        type = "HK";
                    } else if (PriceFormatter.isChinaA(quote.type)) {
                        type = "CN";
                    }
                    intent.putExtra("EXTRA_EXCHANGE_AREA", type);
                    Bundle bundle = new Bundle();
                    bundle.putString("symbol", TextUtils.isEmpty(quote.underlyingSymbol) ? quote.symbol : quote.underlyingSymbol);
                    bundle.putBoolean("extra_is_option", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    TrackEvent warrtanEvent = getSNBEvent(1600, 79);
                    warrtanEvent.addParam("symbol", quote.symbol);
                    EventTracker.track(warrtanEvent);
                    return true;
                case R.id.menu_performance:
                    EventTracker.track(1600, 110);
                    // Guests are sent to the login screen; other users open a simulated buy for
                    // this symbol.
                    if (UserSession.getInstance().isGuest()) {
                        UserSession.requireLogin(getActivity());
                    } else {
                        Intent simulateIntent = SimulationOrderActivity.createIntent(getContext(), null, "BUY", quote.getSymbol(), quote.getType());
                        startActivity(simulateIntent);
                    }
                    return true;
                case R.id.menu_remark:
                    StockRemarkActivity.start(getContext(), "", quote.toOldQuote());
                    return true;
                case R.id.menu_group:
                    int category = getPortfolioCategory();
                    GroupDialogHelper.showPortfolioGroups((BaseActivity) getActivity(), category, new String[]{quote.symbol}, false);
                    TrackEvent favoriteEvent = getSNBEvent(1600, 64);
                    favoriteEvent.addParam("symbol", quote.symbol);
                    favoriteEvent.addParam("type", String.valueOf(quote.type));
                    EventTracker.track(favoriteEvent);
                    return true;
                case R.id.menu_disclaimer:
                    View contentView = getActivity().getLayoutInflater().inflate(R.layout.stock_detail_hk_disclaimer_dialog, null);
                    new MaterialDialog.Builder(getActivity())
                            .customView(contentView, false)
                            .show();
                    return true;
                case R.id.delete_from_custom:
                    toggleFollow();
                    break;
            }
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (menuItemSelectedListener != null) {
            return menuItemSelectedListener.onItemSelected(item.getItemId());
        }
        return false;
    }

    private TradableStockInfo mTradableStockInfo;
    private Dialog mTradeOptionsDialog;


    /**
     * If the server answer has not arrived yet, a local tradable info is built from the quote. The
     * method stops for blocked stocks, then runs broker authorization and opens the trade-options
     * sheet in its callback.
     */
    private void showTradeOptions() {
        if (mTradableStockInfo == null)
            mTradableStockInfo = TradeAccountManager.createTradableStockInfo(quote);
        //判断是否为禁止交易的股票
        if (TradeAccountManager.isTradeBlocked(getActivity(), mTradableStockInfo)) {
            return;
        }
        BrokerAuthHelper.authorize(mTradableStockInfo, getActivity(), new BrokerAuthHelper.AuthCallback() {
            @Override
            public void onAuthorized(TradeAccount account, TradableStockInfo tradableStockInfo) {
                // The callback can arrive after the fragment has detached, and then no dialog is
                // built.
                if (!isAdded()) {
                    return;
                }
                mTradableStockInfo = tradableStockInfo;
                // A new dialog is built only when none is showing, so repeated taps do not stack
                // dialogs. It is full width, anchored to the bottom and not dimmed behind.
                if (mTradeOptionsDialog == null || !mTradeOptionsDialog.isShowing()) {
                    mTradeOptionsDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                    mTradeOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mTradeOptionsDialog.setContentView(R.layout.stock_detail_trade_options);
                    mTradeOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Window dialogWindow = mTradeOptionsDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.windowAnimations = R.style.TradeOptionsAnim;
                    lp.gravity = Gravity.BOTTOM;
                    lp.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialogWindow.setAttributes(lp);

                    setOnClickListenersOnTradeOptions();
                    mTradeOptionsDialog.show();

                    // 记录用户的选择
                    if (account != null) {
                        // The authorized account is bound to the current user's uid.
                        TradeAccountManager.bindAccount(UserSession.getInstance().getUid(), account.getTid(), getContext());
                    }
                }
            }
        });
    }

    /**
     * Each option dismisses the dialog after acting. Buy and sell go through toTakeOrder, repeal
     * opens the trade history, and the home option starts MainActivity with extra_notification 9.
     */
    private void setOnClickListenersOnTradeOptions() {
        mTradeOptionsDialog.findViewById(R.id.buy_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTakeOrder(false);
                mTradeOptionsDialog.dismiss();
            }
        });

        mTradeOptionsDialog.findViewById(R.id.sell_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTakeOrder(true);
                mTradeOptionsDialog.dismiss();
            }
        });

        mTradeOptionsDialog.findViewById(R.id.repeal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTradeHistoryLiteFragment();
                mTradeOptionsDialog.dismiss();
                EventTracker.track(1600, 44);
            }
        });

        mTradeOptionsDialog.findViewById(R.id.to_trade_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_notification", 9);
                startActivity(intent);
                mTradeOptionsDialog.dismiss();
            }
        });

        mTradeOptionsDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTradeOptionsDialog.dismiss();
            }
        });
    }

    /**
     * Called only from the options dialog, after mTradableStockInfo is set. Type 17 and types
     * without trade support open the full trade page. Otherwise, if the info lists no brokers,
     * others are available and tryOpenTradeByCode handles it, the method returns with no tracking.
     * In every other case the inline panel opens with chart price picking turned on.
     */
    private void toTakeOrder(boolean isSell) {
        if (quote.type != 17 && PriceFormatter.supportsTrade(quote.type)) {
            if (mTradableStockInfo.getTrade().getBrokerList().size() == 0
                    && TradeAccountManager.listAvailableBrokers(mTradableStockInfo).size() > 0
                    && TradeAccountManager.tryOpenTradeByCode(getActivity(), quote.code, isSell)) {
                return;
            }

            if (mOrderFragment != null) {
                if (mQuoteFragment != null) {
                    mQuoteFragment.setWudangPricePickEnable(true);
                }
                mOrderFragment.openOrderPage(isSell ? "SELL" : "BUY");
                mOrderFragment.updateTradableStockInfo(mTradableStockInfo);
            }
        } else {
            TradeAccountManager.openTradePage(getActivity(), quote.symbol, isSell, quote.type);
        }

        // Tracked as event 19 for buys, 20 for sells and 21 for type 17 sells.
        TrackEvent tradeEvent = new TrackEvent(1600, 19);
        if (isSell) {
            if (quote.type == 17)
                tradeEvent = new TrackEvent(1600, 21);
            else
                tradeEvent = new TrackEvent(1600, 20);
        }
        tradeEvent.addParam("type", String.valueOf(quote.type));
        EventTracker.track(tradeEvent);
    }

    /**
     * Only SDK accounts open the native trade screen; other account states are ignored.
     */
    @Subscribe
    public void onGotoNativeBroker(TradeAccountState state) {
        TradeAccount account = state.getAccount();
        if (account != null && account.isSDKAccount()) {
            TradeAccountManager.openNativeTrade(account, getActivity(), quote.code, state.isChecked());
        }
    }

    /**
     * Returns null when there is no quote. The listed types get price text built from the raw
     * string forms of current, change and percent and from the current time. All other types get a
     * generic text built from the title. Title, url, thumbnail, source 3 and the quote are set in
     * both cases.
     */
    public ShareMessage getShareMessage() {
        if (quote == null) {
            return null;
        }
        String stockSymbol = quote.symbol;
        int stockType = quote.type;
        String url = String.format("%s/S/%s", "https://app.example", stockSymbol);
        String shareTitle = "$" + quote.name + " (" + quote.symbol + ")$";

        String wxtitie = shareTitle;
        String content = "";
        String wxFriendTitle = shareTitle;
        String wxFriendContent = "";
        ShareMessage message = new ShareMessage();

        switch (stockType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 11:
            case 12:
            case 13:
            case 17:
            case 30:
            case 60:
            case 61:
            case 62:
                wxtitie += "\n" + getResources().getString(R.string.stock_wxtitie, quote.current + "", quote.change + "", quote.percent + "");
                content = getResources().getString(R.string.stock_share_content, quote.current + "", quote.percent + "") + getString(R.string.stock_share_content_postfix) + url;
                wxFriendTitle = quote.name + "    " + quote.symbol;
                wxFriendContent = getResources().getString(R.string.stock_wxfriend_content, quote.current + "", quote.change + "", quote.percent + "",
                        DateUtil.format(new Date(System.currentTimeMillis()), "MM-dd HH:mm:ss"));
                message.setText(shareTitle + content);
                break;
            default:
                String unStockContent = getResources().getString(R.string.unStock_content, shareTitle) + url;
                wxFriendContent = getResources().getString(R.string.unstock_wxfriend_content, shareTitle);
                message.setText(unStockContent);
                break;
        }
        message.getContentMap().put("wx_content_type", content);//正常微信内容
        message.getContentMap().put("wx_friend_content", wxFriendContent);//微信好友内容
        message.getTitleMap().put("wx_title", wxtitie);
        message.getTitleMap().put("wx_friend_title", wxFriendTitle);
        message.setTitle(shareTitle);
        message.setUrl(url);
        message.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_rectangle));
        message.setSource(3);
        message.setStock(quote);

        return message;
    }

    /**
     * Hides the disclaimer for non-Hong Kong types, simulation when it is unsupported, and
     * warrants for non-warrant types. Every child of the inflated layout, hidden or not, sends its
     * view id to the shared listener and closes the dialog, so child ids must match the cases
     * there.
     */
    private void showMoreMenu() {

        final ShareDialog moreMenu = new ShareDialog((BaseActivity) getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.stock_detail_more_action, null, false);


        int type = quote.type;

        if (!PriceFormatter.isHongKong(type)) {
            vg.findViewById(R.id.menu_disclaimer).setVisibility(View.GONE);
        }
        if (!PriceFormatter.supportsSimulation(type)) {
            vg.findViewById(R.id.menu_performance).setVisibility(View.GONE);
        }

        if (!PriceFormatter.isWarrant(type)) {
            vg.findViewById(R.id.menu_warrant_about).setVisibility(View.GONE);
        }
        for (int i = 0; i < vg.getChildCount(); i++) {
            vg.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuItemSelectedListener.onItemSelected(v.getId());
                    moreMenu.dismiss();
                }
            });
        }

        moreMenu.setStyle(2);
        moreMenu.setCustomView(vg);
        moreMenu.setShareMessage(getShareMessage());
        moreMenu.show();
    }

    /**
     * A followed stock opens a bottom sheet of settings whose item ids go to the shared listener,
     * where delete_from_custom leads to toggleFollow. A stock not yet followed is followed at once
     * through toggleFollow.
     */
    private void deleteOrSettingCustom() {
        if (stockFollowInfo != null && stockFollowInfo.isFollowing) {
            final BottomSheetMenu menu = new BottomSheetMenu(getContext());
            MenuInflater inflater = new MenuInflater(getContext());
            inflater.inflate(R.menu.stock_menu_setting_custom, menu);
            BottomSheetListener listener = new BottomSheetListener() {
                @Override
                public void onSheetItemSelected(@NonNull BottomSheet bottomSheet, MenuItem item) {
                    menuItemSelectedListener.onItemSelected(item.getItemId());
                }

                @Override
                public void onSheetShown(@NonNull BottomSheet bottomSheet) {

                }

                @Override
                public void onSheetDismissed(@NonNull BottomSheet bottomSheet, int i) {

                }
            };
            // The sheet is shown only when the inflated menu has items, in the night or day style.
            if (menu.size() > 0)
                new BottomSheet.Builder(getContext(), ThemeManager.getInstance().isNightMode() ? R.style.MyBottomSheetNightStyle : R.style.MyBottomSheetStyle).setMenu(menu)
                        .setListener(listener)
                        .show();
            TrackEvent longTapEvent = new TrackEvent(1600, 63);
            longTapEvent.addParam("symbol", quote.symbol);
            longTapEvent.addParam("type", String.valueOf(quote.type));
            EventTracker.track(longTapEvent);
        } else {
            toggleFollow();
            TrackEvent addFollowEvent = new TrackEvent(1600, 2);
            addFollowEvent.addParam("symbol", quote.symbol);
            addFollowEvent.addParam("type", String.valueOf(quote.type));
            EventTracker.track(addFollowEvent);
        }
    }

    /**
     * When already following, unfollows directly. Otherwise a portfolio group dialog opens first,
     * and the follow request is sent on confirm or when its result is not empty.
     */
    private void toggleFollow() {
        final HostBoundRequest<RequestResult> followCallback = new HostBoundRequest<RequestResult>(this) {
            @Override
            public void onError(SNBFClientException error) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                DialogUtils.showError(error, getActivity());
            }

            @Override
            public void onSuccess(RequestResult state) {
                // The list-refresh broadcast goes out on every answer. Only a successful answer
                // flips isFollowing, returns the quote as the activity result, broadcasts the new
                // state, shows a toast, may show rating tips after a follow, and rebuilds the FAB
                // label.
                if (!isAdded()) {
                    return;
                }

                Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                intent.putExtra("extra_portfolio_category", getPortfolioCategory());
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                if (state.isSuccess()) {
                    stockFollowInfo.isFollowing = !stockFollowInfo.isFollowing;
                    Intent data = new Intent();
                    data.putExtra(ARG_STOCK, quote);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    Intent iFollow = new Intent("com.sollenex.android.action.followStock");
                    iFollow.putExtra("extra_symbol", quote.symbol);
                    iFollow.putExtra("extra_followed", stockFollowInfo.isFollowing);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(iFollow);
                    if (stockFollowInfo.isFollowing) {
                        ToastUtil.showToast(R.string.ok_follow_success);
                        RatingTipsUtils.shouldShowRatingTips(getActivity());
                    } else
                        ToastUtil.showToast(R.string.cancel_follow_success);
                    ensureFloatingActionMenu();
                } else {
                    DialogUtils.showMessage(state.getMessage(), getActivity());
                }
            }

        };
        if (stockFollowInfo.isFollowing) {
            getSnowBallClient().unfollowStock(quote.symbol, followCallback);
            return;
        } else {
            final int category = getPortfolioCategory();
            GroupDialogHelper.showPortfolioGroupsWithCallback((BaseActivity) getActivity(), category, new String[]{quote.symbol}, false, new GroupDialogHelper.SelectionCallback() {
                @Override
                public void onConfirm() {
                    addFollowing(followCallback);
                }

                @Override
                public void onResult(Boolean isEmpty) {
                    if (!isEmpty) {
                        addFollowing(followCallback);
                    }
                }
            });
        }
    }

    /**
     * Wraps the caller's callback. After the caller has handled the answer, the follow event is
     * tracked with a result of success or error.
     */
    private void addFollowing(final HostBoundRequest<RequestResult> callback) {
        final TrackEvent event = getSNBEvent(1600, 2);
        event.addParam("symbol", quote.symbol);
        event.addParam("type", String.valueOf(quote.type));
        HostBoundRequest<RequestResult> eventCallback = new HostBoundRequest<RequestResult>(this) {
            @Override
            public void onSuccess(RequestResult requestResult) {
                callback.onSuccess(requestResult);
                event.addParam("result", "success");
                EventTracker.track(event);
            }

            @Override
            public void onError(SNBFClientException e) {
                callback.onError(e);
                event.addParam("result", "error");
                EventTracker.track(event);
            }
        };
        getSnowBallClient().followStock(quote.symbol, 1, eventCallback);
    }

    /**
     * Merges a pushed price into the held quote. The push goes to the chart and the merged quote
     * goes to the order panel, then the subtitle is redrawn. Pushes that arrive before the first
     * quote are dropped.
     */
    public void onPriceRefreshed(Quotec quote) {
        if (this.quote == null) return;
        this.quote.updateQuotec(quote);
        if (mQuoteFragment != null) {
            mQuoteFragment.onPriceRefreshed(quote);
        }
        if (mOrderFragment != null) {
            mOrderFragment.onQuoteRefreshed(this.quote);
        }
        refreshSubtitle();
    }

    /**
     * Resets the activity bars to collapsed with no tab bar, then unbinds the message service.
     */
    @Override
    public void onDestroyView() {
        if (getActivity() != null && getActivity() instanceof StockDetailActivity) {
            ((StockDetailActivity) getActivity()).collapseTopBar();
            ((StockDetailActivity) getActivity()).hideTabBar();
        }
        super.onDestroyView();
        // isServiceBound is set when bindService succeeds in onViewCreated.
        if (isServiceBound) {
            getActivity().unbindService(mServiceConnection);
            isServiceBound = false;
        }
    }

    /**
     * One list instance is shared with the header adapter. Responses clear and refill it, so the
     * adapter sees updates without being replaced.
     */
    private ArrayList<StockHeaderIcon> stockHeaderIcons = new ArrayList<>();

    /**
     * Set in onPause, so only a resume that follows a pause restarts polling and fetches the quote
     * again. The first resume relies on the requests started from onViewCreated.
     */
    private boolean isRestart = false;

    /**
     * Stops polling and the index view, and tells the selected page it is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();

        isRestart = true;
        if (multiMarketIndexQuoteView != null)
            multiMarketIndexQuoteView.pause();

        cancelImQuery();
        if (tabSelectPos != -1) {
            BaseSDPageFragment fragment = (BaseSDPageFragment) mAdapter.getItem(tabSelectPos);
            if (fragment != null)
                fragment.onHide();
        }
    }

    /**
     * Privileges, the selected page's onShow and the follow info run on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (multiMarketIndexQuoteView != null)
            multiMarketIndexQuoteView.resume();

        if (isRestart) {
            startImQuery();
            requestQuote(false);
        }

        PrivilegeManager.getInstance().fetchPrivilege();
        isRestart = false;
        if (tabSelectPos != -1) {
            BaseSDPageFragment fragment = (BaseSDPageFragment) mAdapter.getItem(tabSelectPos);
            if (fragment != null)
                fragment.onShow();
        }

        requestFollowInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }


    //获取行情是否关注等信息
    private void requestFollowInfo() {
        // Sends two independent requests. The follow state rebuilds the FAB and is posted as a
        // StockFollowItem; the header icons are stored and published, and their errors are
        // ignored.
        ApiSession.getHttpClient().fetchFollowInfo(quote.symbol, new HostBoundRequest<StockFollowInfo>(this) {
            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }

            @Override
            public void onSuccess(StockFollowInfo stockFollowInfo) {
                StockDetailFragment.this.stockFollowInfo = stockFollowInfo;
                //判断底部FAB图标是加入自选还是已加入自选
                ensureFloatingActionMenu();

                // The sticky post lets subscribers that register later, with sticky handling,
                // still get the latest follow state for this symbol.
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new StockFollowItem(stockFollowInfo, StockDetailFragment.this.quote.symbol));
            }
        });

        ApiSession.getHttpClient().fetchHeaderIcons(quote.symbol, new HostBoundRequest<ArrayList<StockHeaderIcon>>(this) {
            @Override
            public void onSuccess(ArrayList<StockHeaderIcon> stockHeaderIcons) {
                StockDetailFragment.this.stockHeaderIcons.clear();
                // The server list is filtered before it is stored in the same list object the
                // adapter holds.
                StockDetailFragment.this.stockHeaderIcons.addAll(StockHeaderIconHelper.filterIcons(stockHeaderIcons));
                refreshHeaderIconStatus();
            }

            @Override
            public void onError(SNBFClientException error) {

            }
        });
    }

    /**
     * Publishes the icons for this symbol as a sticky group and resizes the detail list if it is
     * open.
     */
    private void refreshHeaderIconStatus() {
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HeaderIconGroup(stockHeaderIcons, quote.symbol));
        notifyHeaderDetail();
    }

    // 特权换了后
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserPrivilegeStatus(PrivilegeManager.PrivilegeChangedEvent privilegeEvent) {
        // Null events, or events without a privilege, are ignored. Otherwise follow info and
        // header icons are loaded again.
        if (privilegeEvent == null || privilegeEvent.privilege == null)
            return;
        requestFollowInfo();

    }
    /*--------------------------------- Header Icon Start ------------------------------------*/

    private StockHeaderIconAdapter headerIconAdapter;
    private RelativeLayout tipsContainer;

    private LinearLayout ll_header_icon_detail;
    private ListView lv_header_detail;

    /**
     * The overlay, its list and the adapter are bound on first use, and a throttled tap on the
     * overlay hides it. The app bar is expanded so the overlay is in view, and the list height is
     * recomputed.
     */
    public void showHeaderDetail() {
        if (ll_header_icon_detail == null) {
            ll_header_icon_detail = (LinearLayout) rootView.findViewById(R.id.rl_header_icon_detail);
            lv_header_detail = (ListView) rootView.findViewById(R.id.lv_header_detail);
            headerIconAdapter = new StockHeaderIconAdapter(getContext(), quote, stockHeaderIcons);
            lv_header_detail.setAdapter(headerIconAdapter);
            ThrottledClickListener listener = new ThrottledClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    ll_header_icon_detail.setVisibility(View.GONE);
                }
            };
            ll_header_icon_detail.setOnClickListener(listener);
        }
        ablHeader.setExpanded(true);
        ll_header_icon_detail.setVisibility(View.VISIBLE);
        notifyHeaderDetail();
    }

    /**
     * The height is the smaller of 70% of the screen width and 50 dp per icon. On a 1080 px screen
     * where 50 dp is 150 px, five icons need 750 px and fit under the 756 px cap; six need 900 px,
     * are held to 756 and scroll. Does nothing before the overlay is first shown.
     */
    private void notifyHeaderDetail() {
        if (lv_header_detail != null && headerIconAdapter != null) {
            double contentHeight = (double) DensityUtil.getScreenWidth(getContext()) * 0.7;
            double itemHeight = stockHeaderIcons.size() * DensityUtil.dpToPx(50);
            ViewGroup.LayoutParams layoutParams = lv_header_detail.getLayoutParams();
            layoutParams.height = (int) (itemHeight > contentHeight ? contentHeight : itemHeight);
            lv_header_detail.setLayoutParams(layoutParams);
            headerIconAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The event carries a symbol as its text, so only clicks for this symbol open the overlay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void iconContainerClick(HeaderIconText iconText) {
        if (iconText == null || !TextUtils.equals(iconText.text, quote.symbol))
            return;

        showHeaderDetail();

        TrackEvent allEvent = new TrackEvent(1600, 130);
        allEvent.addParam("symbol", quote.symbol);
        allEvent.addParam("type", quote.type + "");
        allEvent.addParam("name", "全部");
        EventTracker.track(allEvent);
    }

    /**
     * Any HeaderIconHolder event redraws the list, with no symbol check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void financeCalendarEvent(HeaderIconHolder event) {
        if (headerIconAdapter != null) {
            headerIconAdapter.notifyDataSetChanged();
        }
    }
    /*--------------------------------- Header Icon End ------------------------------------*/

    /**
     * 返回
     */
    @Override
    public boolean onBackPressed() {
        // Back is handled, in order, by the open icon overlay, the order fragment's own handling,
        // an open order panel (closed with closeOrderPage) and then an expanded index strip. Until
        // delaySetup has found the pop container, back goes straight to the default.
        if (ll_header_icon_detail != null && ll_header_icon_detail.getVisibility() == View.VISIBLE) {
            ll_header_icon_detail.setVisibility(View.GONE);
            return true;
        }
        if (mPopContainer == null) return super.onBackPressed();
        if (mOrderFragment != null) {
            if (mOrderFragment.onBackPressed()) {
                return true;
            }
        }
        if (mPopContainer.getVisibility() == View.VISIBLE) {
            mOrderFragment.closeOrderPage(true);
            return true;
        }
        if (multiMarketIndexQuoteView == null || !multiMarketIndexQuoteView.tryContract())
            return super.onBackPressed();
        return true;
    }

    /**
     * Uses the same broker check as toTakeOrder, except that needsTradeLogin decides whether to
     * stop. Otherwise the history dialog opens for the current tradable info.
     */
    private void showTradeHistoryLiteFragment() {
        if (mTradableStockInfo.getTrade().getBrokerList().size() == 0
                && TradeAccountManager.listAvailableBrokers(mTradableStockInfo).size() > 0
                && TradeAccountManager.needsTradeLogin(getActivity())) {
            return;
        }

        TradeHistoryDialogFragment.createInstance(mTradableStockInfo).show(getChildFragmentManager(), "TradeHistoryDialogFragment");
    }

    /**
     * With no callback given, the default one merges the server answer with the quote into
     * mTradableStockInfo. On error it shows the error and falls back to info built from the quote
     * alone. An empty tid is sent when no account matches the current id.
     */
    private void requestTradableStockInfo(HttpCallback<TradableStockInfo> callback) {
        if (callback == null) {
            callback = new HostBoundRequest<TradableStockInfo>(this) {
                @Override
                public void onSuccess(TradableStockInfo stockInfo) {
                    TradableStockInfo realStockInfo = TradeAccountManager.mergeTradableStockInfo(stockInfo, quote);
                    mTradableStockInfo = realStockInfo;
                }

                @Override
                public void onError(SNBFClientException error) {
                    ToastUtil.showError(error);
                    onSuccess(TradeAccountManager.createTradableStockInfo(quote));
                }
            };
        }

        TradeAccount account = TradeAccountManager.findAccountByTid(TradeAccountManager.getCurrentTid());
        String tid = account != null ? account.getTid() : "";
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchTradableStockInfo(tid, quote.symbol, callback);
    }

    /**
     * A zero price, or a missing order panel, is ignored.
     */
    PankouView.PricePickListener mOnWudangPricePickedListener = new PankouView.PricePickListener() {
        @Override
        public void onPricePicked(float price) {
            if (price == 0 || mOrderFragment == null) return;
            mOrderFragment.pickPrice(price);
        }
    };

    /**
     * The binder must be a ValueBinder that holds the MessageService.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            messageService = (MessageService) ((ValueBinder) iBinder).getValue();
            setService(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            setService(null);
        }
    };

    /**
     * Tab titles and page fragments come from a TabPageController built with the quote and type
     * current when the adapter is created. getItem asks the controller for the fragment of each
     * title.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        TabPageController.TabTitle mTabTitles[];
        TabPageController tabPageController = new TabPageController(getContext(), quote, type);

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            mTabTitles = tabPageController.getTabTitles();
        }

        @Override
        public Fragment getItem(int position) {
            return tabPageController.getFragment(mTabTitles[position]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position].value;
        }

        @Override
        public int getCount() {
            return mTabTitles.length;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_UNCHANGED keeps existing pages in place on notifyDataSetChanged; mTabTitles
            // is set only in the constructor.
            return POSITION_UNCHANGED;
        }

        @Override
        public Parcelable saveState() {
            // Returning null stores no page state in the saved instance state.
            return null;
        }
    }

}
