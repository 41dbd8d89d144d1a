/*
 * Builds one tab of the quote center. The tab is a pull-to-refresh expandable list whose header
 * area holds market index cards, navigation entrances, industry grids or a capital-flow panel,
 * chosen by the page type in the arguments. Its groups are ranked stock sections supplied by
 * QuoteCenterPresenter, which is created with the same page type. The presenter pushes data back
 * through the StockInfoView render callbacks, and these find their header views by id or by tags
 * set on the list when the headers were added. Index, industry and up/down distribution refreshes
 * run only while the tab is both resumed and visible in its pager, and each ranked group's
 * expanded state is kept in preferences per page type and group index.
 */
package com.sollenex.android.stock.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.AppDataRefresher;
import com.sollenex.android.base.MVPBaseFragment;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.common.widget.PrivateAgreementDialog;
import com.sollenex.android.common.widget.TipPopupWindow;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.index.IndexEvaluateActivity;
import com.sollenex.android.stock.CompanyReportActivity;
import com.sollenex.android.stock.CompanyReportCalendarActivity;
import com.sollenex.android.stock.HKNewStockCalendarActivity;
import com.sollenex.android.stock.HSBigDealListActivity;
import com.sollenex.android.stock.MarginTradingListActivity;
import com.sollenex.android.stock.StockRankTitles;
import com.sollenex.android.stock.USExtRankFragment;
import com.sollenex.android.stock.WarrantTableActivity;
import com.sollenex.android.stock.adapter.IndustryRankAdapter;
import com.sollenex.android.stock.adapter.QuoteCenterHomeRenderer;
import com.sollenex.android.stock.adapter.QuoteRankListAdapter;
import com.sollenex.android.stock.contract.StockInfoContract;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.IndustryItem;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.android.stock.presenter.QuoteCenterPresenter;
import com.sollenex.android.stock.quotecenter.margin.QuoteCenterMarginTradingActivity;
import com.sollenex.android.stock.stockselector.StockSelectorListActivity;
import com.sollenex.android.stock.view.UpdateHolderView;
import com.sollenex.android.stock.winnerslist.WinnerslistActivity;
import com.sollenex.android.tactic.model.SimpleTopic;
import com.sollenex.android.trade.TraderConfig;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuotesCenterItemFragment extends MVPBaseFragment<QuoteCenterPresenter> implements StockInfoContract.StockInfoView {
    private static final String TAG             = QuotesCenterItemFragment.class.getSimpleName();

    /**
     * Bundle keys filled by newInstance. ARG_PAGE_TYPE is also reused as the key for the
     * board-type string handed to the industry table fragment, and ARG_PAGE_TITLE is read back
     * when tracking group expansion.
     */
    public static final String ARG_PAGE_TYPE    = "arg_page_type";
    public static final String ARG_PAGE_TITLE   = "arg_page_title";

    /**
     * Page type constants select which headers are built, which timers run and what the presenter
     * loads; HS is also the default when no arguments are given.
     */
    public static final int PAGE_TYPE_HS        = 1;
    public static final int PAGE_TYPE_US        = 2;
    public static final int PAGE_TYPE_HK        = 3;
    public static final int PAGE_TYPE_FUND      = 4;
    public static final int PAGE_TYPE_BOND      = 5;

    public static final int PAGE_TYPE_PRIVATE_FUND = 8;
    public static final int PAGE_TYPE_HGT         = 7;
    public static final int PAGE_TYPE_OC          = 9;
    public static final int PAGE_TYPE_GLOBAL          = 10;

    /**
     * PAGE_TYPE_HOT_RANK and PAGE_TYPE_SNB_HOT_RANK both hold 100, so a page opened from the
     * hot-stock entrance with the latter gets the hot-stock title set in onCreate.
     */
    public static final int PAGE_TYPE_HOT_RANK    = 100;
    public static final int PAGE_TYPE_PLATE       = 101;
    public static final int PAGE_TYPE_SNB_HOT_RANK    = 100;

    /**
     * Wrapper that draws the pull-down header; its refreshable view is the same ExpandableListView
     * that mListView holds.
     */
    private PullToRefreshExpandableListView mPullRefreshListView;

    /**
     * 添加额外的 View 到 ListView 中, 必须使用这个成员声明, 否则设置 Adapter 时, 必须先调用 {@link #addHeaderViews()}
     */
    private ListView                            mListView;

    /**
     * Inflated in onCreateView but not attached; addStockView adds it as a header on every page
     * type except the plate page.
     */
    private LinearLayout                        mStockContainer;
    private RecyclerView                        mTacticRecycler;
    private RecyclerView                        mUsTopicRecycler;
    private ViewGroup                           mUSTopicContainerView;
    /**
     * Kept so onResume can tell whether the agreement dialog is still on screen and avoid asking
     * the presenter again.
     */
    private PrivateAgreementDialog mDialog;

    /**
     * Created in onCreate with the page type; it fills header views at build time and again when
     * render callbacks arrive, and is recolored on the colour-change broadcast.
     */
    private QuoteCenterHomeRenderer             mUIRenderKit;
    private StockColorScheme                    mStockColor;
    /**
     * Read once in onCreate; if arguments exist but lack the key, getInt returns 0, which matches
     * none of the constants, so no type-specific header or timer is set up.
     */
    private int                                 mPageType = PAGE_TYPE_HS;

    private QuoteRankListAdapter mAdapter;
    /**
     * Root view cached across view recreation, so headers are built and the adapter is set only
     * once per fragment instance.
     */
    private View         mContainerView;
    /**
     * Hidden on the HS, plate, HK and US pages and bound to the market holder on the others, each
     * time the fragment resumes.
     */
    private UpdateHolderView mUpdateHolderView;
    //是否当前页面显示
    private boolean visibleInViewPager = false;
    //排行刷新
    private Handler handler = new Handler();
    /**
     * Set by renderNewStockNum; when true, the new-stock entrance opens its page with index=1
     * instead of index=0.
     */
    private boolean showNewBondNumber = false; // 有新债没新股

    /**
     * These string resource ids serve both as board titles and as tag keys on mListView for the
     * title TextViews; setTag(int, Object) accepts them because they are application resource ids.
     */
    private int plateIndustryStringId = R.string.quote_center_plate_industry;
    private int plateConceptStringId = R.string.quote_center_plate_concept;


    /**
     * The only place the two argument keys are written; callers that build their own Bundle (as
     * the hot-stock entrance does) may omit the title.
     */
    public static QuotesCenterItemFragment newInstance(int pageType, String title) {
        QuotesCenterItemFragment fragment = new QuotesCenterItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_TYPE, pageType);
        args.putString(ARG_PAGE_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStockColor = StockColorScheme.getInstance();
        if (getArguments() != null) {
            mPageType = getArguments().getInt(ARG_PAGE_TYPE);
        }

        if (mPageType == PAGE_TYPE_PRIVATE_FUND) {
            setTitle(getString(R.string.private_fund_factory));
        }
        if (mPageType == PAGE_TYPE_OC) {
            setTitle(getString(R.string.new_otc));
        }
        if(mPageType == PAGE_TYPE_HOT_RANK){
            setTitle("星火热股");
        }
        // Renderer and adapter must exist before onCreateView, because building the headers draws
        // with the renderer and the list is given the adapter there.
        mUIRenderKit = new QuoteCenterHomeRenderer(getContext(), mPageType);
        mAdapter = new QuoteRankListAdapter(getContext());

        // Listens for the local stock-colour-changed broadcast for this fragment's lifetime and
        // recolors the renderer and the rank adapter. The intent's contents are never read; the
        // broadcast only acts as a trigger.
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.stockColorChanged"))
                .subscribe(new rx.functions.Action1() {
                       @Override
                       public void call(Object value) {
                           Intent notificationIntent = (Intent) value;
                           handleColorChanged(notificationIntent);
                       }

                       public void handleColorChanged(Intent intent) {
                           if (mUIRenderKit != null) {
                               mUIRenderKit.refreshColorHelper();
                           }
                           if (mAdapter != null) {
                               mAdapter.refreshColors();
                           }
                       }
                   }
                ));
    }

    /**
     * 当页面能被看见的时候，定时刷新涨跌数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can report visibility before the presenter exists; updateRefreshTask then
        // returns, and onResume applies the stored flag later.
        visibleInViewPager = isVisibleToUser;
        updateRefreshTask();
    }

    /**
     * Starts or stops timers from the current visibility and page type. Examples: HS visible
     * starts the presenter's index refresh plus the local distribution loop; US invisible stops
     * the index refresh only; plate visible starts the industry timer. Pages without index cards
     * and other than plate (bond, fund, HGT and others) get no timer.
     */
    private void updateRefreshTask() {
        if (mPresenter == null) {
            return;
        }
        // Only page types with index cards (HK, HS, US, OC) poll index quotes; the distribution
        // line exists only on HS, so only HS runs the handler loop.
        if (hasMarketIndex()) {
            if (visibleInViewPager) {
                mPresenter.startRefresh();

                if (mPageType == PAGE_TYPE_HS) {
                    subcribeHandler();
                }
            } else {
                //暂停刷新指数
                mPresenter.stopRefresh();
                if (mPageType == PAGE_TYPE_HS) {
                    unSubcribeHandler();
                }
            }
        }

        if (mPageType == PAGE_TYPE_PLATE) {
            if (visibleInViewPager) {
                mPresenter.startIndustryTimer();
            } else {
                mPresenter.stopIndustryTimer();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        //每次显示都检查协议是否签署
        if (this.mPageType == PAGE_TYPE_PRIVATE_FUND) {
            if (UserSession.getInstance().isAgreementPending()) {
                UserSession.setAgreementPending(getActivity(), true);
            }
            //没有显示协议或者显示并关闭了，则再请求一次。
            if (mDialog == null || mDialog != null &&( !mDialog.isShowing())) {
                mPresenter.checkPrivateFundAgreement();
            }
        }

        //这里响应定时刷新任务
        updateRefreshTask();

        // Only these four page types hide the update holder; every other type binds it on each
        // resume.
        if (mPageType == PAGE_TYPE_HS || mPageType == QuotesCenterItemFragment.PAGE_TYPE_PLATE
                || mPageType == PAGE_TYPE_HK || mPageType == PAGE_TYPE_US) {
            mUpdateHolderView.hide();
        } else {
            mUpdateHolderView.bind(getActivity(), "market",1);
        }
    }

    /**
     * Removes any pending loop first so repeated calls keep a single chain, then posts a runnable
     * every 3000 ms that re-posts itself. The chain ends on the first tick after the tab stops
     * being visible, or when unSubcribeHandler clears the handler.
     */
    private void subcribeHandler() {
        unSubcribeHandler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!visibleInViewPager) {
                    return;
                }
                // Outside market hours the loop keeps ticking but skips rendering, so it resumes
                // drawing as soon as the market opens without being restarted.
                if (PriceFormatter.isMarketOpen()) {
                    renderRefreshStateLine();
                }
                if (handler != null) {
                    handler.postDelayed(this, 3000);
                }
            }
        }, 3000);
    }

    /**
     * The status line lives inside the HS state-line header; only the HS page adds that header and
     * runs the loop that calls this.
     */
    @Override
    public void renderRefreshStateLine() {
        View view = mListView.findViewById(R.id.ll_status_line);
        mUIRenderKit.renderDistributionSection(view);
    }

    /**
     * removeCallbacksAndMessages(null) drops every runnable queued on this handler, not only the
     * refresh loop.
     */
    public void unSubcribeHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stops both presenter timers whatever the page type, since stopping an idle timer is
     * harmless; onResume restarts the right ones through updateRefreshTask.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.stopRefresh();
            mPresenter.stopIndustryTimer();
        }
        unSubcribeHandler();
    }

    /**
     * Agreeing dismisses the dialog and opens the subscription page. Going back or cancelling
     * finishes the host activity, so the private fund page cannot stay open without the agreement
     * flow.
     */
    @Override
    public void showAgreementDialog() {
        mDialog = new PrivateAgreementDialog(getContext());
        mDialog.setListener(new PrivateAgreementDialog.AgreementListener() {
            @Override
            public void onAgree() {
                mDialog.dismiss();
                UrlOpener.open(UrlBuilder.build("/S/P000275/subscribe-choice"), getContext());
            }

            @Override
            public void onBack() {
                mDialog.dismiss();
                getActivity().finish();
            }
        });
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The cancel callback may run after the dialog has already been dismissed, so
                // dismiss only while it is still showing before finishing the activity.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                getActivity().finish();
            }
        });

        mDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The first call inflates and wires everything. Later calls reuse the cached root and
        // detach it from its previous parent, because a view can belong to only one parent.
        if (mContainerView == null) {
            mContainerView = inflater.inflate(R.layout.fragment_quotes_center_item, container, false);
            mPullRefreshListView = (PullToRefreshExpandableListView) mContainerView.findViewById(R.id.list);
            mListView = mPullRefreshListView.getRefreshableView();
            mUpdateHolderView = (UpdateHolderView) mContainerView.findViewById(R.id.update_holder);


            // The list is passed only for layout params; attachToRoot is false because
            // addStockView adds the container as a list header later.
            mStockContainer = (LinearLayout) inflater.inflate(R.layout.fragment_quotes_center_items_container, mListView, false);

            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-down reloads every section through the presenter, which is expected to
                    // call onRefreshComplete to stop the animation.
                    mPresenter.refreshAll();
                    EventTracker.track(new TrackEvent(2800, 22));
                }
            });

            // Headers, then adapter, then the expand-state observer: the observer reads group
            // counts from mAdapter, so it is registered only after the adapter is attached.
            addHeaderViews();

            ExpandableListView expandableListView = mPullRefreshListView.getRefreshableView();
            expandableListView.setGroupIndicator(null);
            expandableListView.setDivider(null);
            expandableListView.setAdapter(mAdapter);
            handleExpandState();
            updatePullDownAd("quote");
        } else {
            if (mContainerView.getParent() != null) {
                ((ViewGroup) mContainerView.getParent()).removeView(mContainerView);
            }
        }
        return mContainerView;
    }

    /**
     * Runs on every view creation, including when the cached root is reused, so the current tab's
     * data is reloaded each time; the HS page also asks for the unread count to be refreshed.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 通知更新未读数
        if (mPageType == PAGE_TYPE_HS) {
            Intent unreadIntent = new Intent("com.sollenex.android.action.UPDATE_UNREAD_COUNT");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(unreadIntent);
        }
        mPresenter.loadCurrentTab();
    }

    /**
     * Header order on screen follows the call order. Examples: HS gets top padding, index cards,
     * entrances, state line, then the stock container; US gets padding, index cards, US entrances,
     * an industry grid, a concept grid, then stocks; plate gets no padding, the chart wrapper,
     * then the industry wrapper; HGT gets padding, flow info, middle padding, then stocks.
     */
    private void addHeaderViews() {
        addListTopPadding();
        /**
         * 添加标题样式, 首先判断是否有指数, 如果有就添加指数样式, 如果没有再根据具体的类型设置
         */
        //显示指数内容
        if (hasMarketIndex()) {
            addMarketIndexView();

            if (mPageType == PAGE_TYPE_HS) {
                addEntranceView();
                //沪深增加涨跌统计条
                addEntranceStateLine();

            } else if (mPageType == PAGE_TYPE_US) {
                addUsTacticViews();
                // 行业
                addVariableNumIndustryView(getString(plateIndustryStringId));
                // 概念
                addVariableNumIndustryView(getString(plateConceptStringId));

            } else if (mPageType == PAGE_TYPE_HK) {
                addEnterView();
                // 港股行业展示
                addVariableNumIndustryView(getString(plateIndustryStringId));

            } else if (mPageType == PAGE_TYPE_OC) {
                addListMiddlePadding();
            }

        } else if (mPageType == PAGE_TYPE_HGT) {
            addHGTInfoView();
            addListMiddlePadding();
        }

        //纵向row行情展示
        if(mPageType != PAGE_TYPE_PLATE) {
            addStockView();
        }
        else{
            addIndustryChartView();
            addIndustryView();
        }
    }

    /**
     * Adds a three-column grid of industry boards with a title. The adapter and the title view are
     * stored as tags on mListView so renderHKIndustry and renderUSIndustry can find them later.
     * The divider drawable is chosen from the night/day theme at the time the header is built.
     */
    private void addVariableNumIndustryView(String title){
        View industry = LayoutInflater.from(getContext()).inflate(R.layout.quote_center_top_industry, mListView, false);
        mListView.addHeaderView(industry);
        RecyclerView recyclerView = (RecyclerView)industry.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off so the grid inside a list header does not take scroll gestures
        // from the list.
        recyclerView.setNestedScrollingEnabled(false);

        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        if(ThemeManager.getInstance().isNightMode()) {
            decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.quote_center_industry_grid_divider_compat_night));
        }else{
            decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.quote_center_industry_grid_divider_compat_day));
        }

        recyclerView.addItemDecoration(decoration);
        TextView numIndustryTitle = (TextView)industry.findViewById(R.id.plate_title);
        if(title != null) {
            numIndustryTitle.setText(title);
        }

        IndustryRankAdapter industryAdapter = new IndustryRankAdapter();
        industryAdapter.setBoardType(title);
        recyclerView.setAdapter(industryAdapter);
        // The title text decides which tag pair is written. A title matching neither string leaves
        // no tags, so render callbacks cannot find that grid.
        if(getString(plateIndustryStringId).equals(title)){
            //行业
            mListView.setTag(R.id.quote_center_us_industry, industryAdapter);
            mListView.setTag(plateIndustryStringId, numIndustryTitle);
        }else if(getString(plateConceptStringId).equals(title)){
            //概念
            mListView.setTag(R.id.quote_center_us_concept, industryAdapter);
            mListView.setTag(plateConceptStringId, numIndustryTitle);
        }

    }

    /**
     * Adds a 10dp spacer in the theme background colour; the plate, global and bond pages start
     * without it.
     */
    private void addListTopPadding() {
        if (mPageType == QuotesCenterItemFragment.PAGE_TYPE_PLATE || mPageType == PAGE_TYPE_GLOBAL || mPageType == PAGE_TYPE_BOND) {
            return;
        }
        View topPadding = new View(getContext());
        topPadding.setLayoutParams(new ListView.LayoutParams(
                ListView.LayoutParams.MATCH_PARENT,
                (int) DensityUtil.dipToPixels(getContext(), 10.0F)));
        topPadding.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_color_bg, getActivity()));
        mListView.addHeaderView(topPadding);
    }

    /**
     * Same 10dp spacer but painted with a different theme attribute; used below the OC index cards
     * and the HGT flow panel.
     */
    private void addListMiddlePadding() {
        View middlePadding = new View(getContext());
        middlePadding.setLayoutParams(new ListView.LayoutParams(
                ListView.LayoutParams.MATCH_PARENT,
                (int) DensityUtil.dipToPixels(getContext(), 10.0F)));
        middlePadding.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_background_color, getActivity()));
        mListView.addHeaderView(middlePadding);
    }

    /**
     * HK entrance row. Passing false to addHeaderView makes the header non-selectable, so only the
     * child click listeners react to taps. The throttled listeners ignore rapid repeat taps.
     */
    private void addEnterView() {
        // HK navigation entrances
        View entranceView = LayoutInflater.from(getContext()).inflate(R.layout.quotes_center_hk_enter_container, mListView, false);
        mListView.addHeaderView(entranceView, null, false);
        entranceView.findViewById(R.id.enter_stock_selector_rl).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                StockSelectorListActivity.startWithCategory(getContext(), "hk");
                eventInStrategyProperty("hk");
            }
        });

        entranceView.findViewById(R.id.enter_new_stock_calendar_rl).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(getContext(), HKNewStockCalendarActivity.class);
                intent.putExtra("extra_type", "hk");
                startActivity(intent);
                EventTracker.track(new TrackEvent(2800, 39));
            }
        });

        entranceView.findViewById(R.id.enter_securities_margin_trading_rl).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(getContext(), MarginTradingListActivity.class);
                intent.putExtra("EXTRA_EXCHANGE_AREA", "HK");
                startActivity(intent);
                EventTracker.track(new TrackEvent(2800, 40));
            }
        });

        entranceView.findViewById(R.id.enter_warrant_rl).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(getActivity(), WarrantTableActivity.class);
                intent.putExtra("EXTRA_EXCHANGE_AREA", "HK");
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_is_option", true);
                intent.putExtras(bundle);
                startActivity(intent);
                EventTracker.track(new TrackEvent(2800, 41));
            }
        });

        entranceView.findViewById(R.id.enter_hk_open_account_rl).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                UrlOpener.open("https://www.broker-one.example/activity/open?r=300023001&utm_term=hangqingggkh&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=app", getActivity());
                EventTracker.track(new TrackEvent(2800, 42));
            }
        });
    }

    /**
     * HS entrance grid, one listener per entrance, each opening its page and recording a tracking
     * event.
     */
    private void addEntranceView() {
        // navigation entrances
        View entranceView = LayoutInflater.from(getContext()).inflate(R.layout.quotes_center_entrance_container, mListView, false);

        mListView.addHeaderView(entranceView, null, false);

        final View strategyView = entranceView.findViewById(R.id.stock_strategy);
        // Posted to the list so the tip is shown after layout, when the anchor view has a position
        // on screen.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                showStrategyEvaTips(strategyView);
            }
        });


        /**
         * 策略选股
         */
        entranceView.findViewById(R.id.stock_strategy).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                StockSelectorListActivity.startWithCategory(getContext(), "cn");
                eventInStrategyProperty("cn");
            }
        });

        /**
         * 开户
         */
        entranceView.findViewById(R.id.stock_hs_open).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                UrlOpener.open(TraderConfig.buildOpenAccountUrl("snb_from=hqtab"), getActivity());

                EventTracker.track(new TrackEvent(2800, 62));
            }
        });

        /**
         * 牛人牛榜
         */
        entranceView.findViewById(R.id.stock_bill_board).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                WinnerslistActivity.launch(getContext());
                eventInWinnersProperty();
            }
        });

        /**
         * 新股
         */
        entranceView.findViewById(R.id.entrance_item_1).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // With a current trade account, its tid and aid are forwarded to the new-stock
                // page.
                TradeAccount account = TradeAccountManager.getAccountById(TradeAccountManager.getCurrentAccountId());
                String tidStr = "";
                if (account != null) {
                    tidStr = String.format("?tid=%s&aid=%s", account.getTid(), account.getAid());
                }
                // Examples: account with tid T and aid A and no bond-only case gives
                // "/broker/new-stock?tid=T&aid=A&index=0"; no account and showNewBondNumber true
                // gives "/broker/new-stock?index=1". The separator is "?" only when tidStr is
                // empty.
                UrlOpener.open(UrlBuilder.build("/broker/new-stock" + (tidStr) + String.format("%sindex=%s", tidStr.equals("") ? "?" : "&", (showNewBondNumber ? "1" : "0"))), getActivity());

                TrackEvent trackEvent = new TrackEvent(2800, 27);
                trackEvent.putParam("name", "新股申购");
                EventTracker.track(trackEvent);
            }
        });

        entranceView.findViewById(R.id.entrance_item_2).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                UrlOpener.open("https://broker.app.example/open/partner", getActivity());
                TrackEvent trackEvent = new TrackEvent(2800, 74);
                trackEvent.putParam("name", "科创板");
                EventTracker.track(trackEvent);
            }
        });

        /**
         * 热股
         */
        entranceView.findViewById(R.id.stock_hot_stock).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Bundle bundle = new Bundle();
                // Opens another instance of this fragment in a single-fragment activity with page
                // type 100; no title argument is passed, so onCreate supplies the hot-stock title.
                bundle.putInt("arg_page_type", PAGE_TYPE_SNB_HOT_RANK);
                Intent intent = SingleFragmentActivity.createIntent(getContext(), QuotesCenterItemFragment.class, bundle);
                QuotesCenterItemFragment.this.startActivity(intent);

                EventTracker.track(new TrackEvent(2800, 63));
            }
        });

        /**
         * 指数估值
         */
        entranceView.findViewById(R.id.entrance_item_3).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(getContext(), IndexEvaluateActivity.class);
                startActivity(intent);
                TrackEvent trackEvent = new TrackEvent(2810, 27);
                trackEvent.putParam("name", "指数估值");
                EventTracker.track(trackEvent);
            }
        });

        /**
         * 年报季报
         */
        entranceView.findViewById(R.id.stock_hs_report).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(getContext(), CompanyReportActivity.class);
                startActivity(intent);
                EventTracker.track(new TrackEvent(2800, 68));
            }
        });
        /**
         * 财报日历
         */
        entranceView.findViewById(R.id.stock_hs_report_calendar).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(getContext(), CompanyReportCalendarActivity.class);
                startActivity(intent);
                EventTracker.track(new TrackEvent(2800, 69));
            }
        });
        /**
         * 大宗交易
         */
        entranceView.findViewById(R.id.stock_hs_big_deal).setOnClickListener(v -> {
            startActivity(new Intent(QuotesCenterItemFragment.this.getContext(), HSBigDealListActivity.class));
            EventTracker.track(new TrackEvent(2800, 70));
        });

        /**
         * 融资融券
         */
        entranceView.findViewById(R.id.stock_hs_margin).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(getContext(), QuoteCenterMarginTradingActivity.class);
                startActivity(intent);
                EventTracker.track(new TrackEvent(2800, 72));
            }
        });
    }

    /**
     * The renderer draws the initial up/down distribution here; on the HS page the handler loop
     * later redraws the status line inside this header every 3 seconds during market hours.
     */
    public void addEntranceStateLine() {
        // add stock state pan
        View stateLine = LayoutInflater.from(getContext()).inflate(R.layout.quotes_center_state_line_container, mListView, false);
        mListView.addHeaderView(stateLine, null, false);

        mUIRenderKit.renderUpDownDistribution(stateLine);
    }

    private void addHGTInfoView() {
        View hgt = LayoutInflater.from(getContext()).inflate(R.layout.stock_rank_hgt_info_container, mListView, false);
        mListView.addHeaderView(hgt, null, false);
    }

    /**
     * Cards are drawn once with no quotes so the header has its layout before renderMarketIndex
     * supplies data.
     */
    private void addMarketIndexView() {
        View marketIndexView = LayoutInflater.from(getContext()).inflate(R.layout.stock_rank_indices, mListView, false);
        mListView.addHeaderView(marketIndexView, null, false);

        mUIRenderKit.renderIndexCards(null, marketIndexView);
    }

    private void addIndustryView() {
        // for the industry data, add an empty linearLayout first, set the id and then re-render the value
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setId(R.id.quote_center_industry_wrapper);

        mListView.addHeaderView(linearLayout, null, false);
    }

    private void addIndustryChartView() {
        // for the industry chart, add an empty linear layout first, set the id and then re-render the value
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setId(R.id.quote_center_industry_chart_wrapper);

        mListView.addHeaderView(linearLayout, null, false);

        mUIRenderKit.renderIndustryChart((Map<String, List<IndustryItem>>) null, linearLayout);
    }

    private void addOtherTypesView() {
        ViewGroup otherTypes = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.quotes_center_other_types, mListView, false);
        mListView.addHeaderView(otherTypes, null, false);

        mUIRenderKit.renderQuoteTypes(otherTypes);
    }

    /**
     * The shared container is added once; reusing the cached root in onCreateView keeps it from
     * being added twice.
     */
    private void addStockView() {
        mListView.addHeaderView(mStockContainer, null, false);
    }

    /**
     * US entrance row; the stock-selector tap shares the strategy tracking helper with the HS and
     * HK selectors, tagged with "us".
     */
    private void addUsTacticViews() {
        View usEntrance = LayoutInflater.from(getContext()).inflate(R.layout.quotes_center_us_entrance, mListView, false);
        mListView.addHeaderView(usEntrance, null, false);

        usEntrance.findViewById(R.id.entrance_stock_selector).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                StockSelectorListActivity.startWithCategory(getContext(), "us");
                eventInStrategyProperty("us");
            }
        });


        usEntrance.findViewById(R.id.entrance_rank).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = SingleFragmentActivity.createIntent(getContext(), USExtRankFragment.class);
                startActivity(intent);
                EventTracker.track(new TrackEvent(2800, 43));
            }
        });

        usEntrance.findViewById(R.id.entrance_topic).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                UrlOpener.open(UrlBuilder.build("/broker/specialPage?tag=us"), getActivity());
                EventTracker.track(new TrackEvent(2800, 36));
            }
        });

        usEntrance.findViewById(R.id.entrance_kaihu).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                UrlOpener.open(UrlBuilder.build("/special/item/381"), getActivity());
                EventTracker.track(new TrackEvent(2800, 44));
            }
        });
    }

    /**
     * findViewById on the list searches its current child views, including attached headers, for
     * the index container. Once quotes arrive, the entrance container's padding is cleared.
     */
    @Override
    public void renderMarketIndex(ArrayList<StockQuoteV4> quotes) {
        View indicesContainer = mListView.findViewById(R.id.indices);
        mUIRenderKit.renderIndexCards(quotes, indicesContainer);

        //修改指数与入口文字居中
        View entranceParent = mListView.findViewById(R.id.quote_center_entrance_container);
        if(entranceParent != null){
            entranceParent.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void renderIndustryChart(Map<String, List<IndustryItem>> industryChart) {
        ViewGroup wrapper = (ViewGroup) mListView.findViewById(R.id.quote_center_industry_chart_wrapper);
        mUIRenderKit.renderIndustryChart(industryChart, wrapper);
    }

    /**
     * Guards against data arriving before the view was created; the wrapper is found by the id set
     * in addIndustryView.
     */
    @Override
    public void renderIndustry(HashMap<Integer, ArrayList<IndustryInStock>> industryData, List<String> ranks) {
        if (mListView == null) {
            return;
        }
        View industryContainer = mListView.findViewById(R.id.quote_center_industry_wrapper);
        mUIRenderKit.renderIndustryBoards(industryData, (ViewGroup) industryContainer, ranks);
    }

    /**
     * The HK industry grid is registered under the industry tag in addVariableNumIndustryView, so
     * it reuses that key. Its title opens the industry table with board type "HS".
     */
    @Override
    public void renderHKIndustry(ArrayList<IndustryInStock> rank) {
        if (mListView.getTag(R.id.quote_center_us_industry) instanceof IndustryRankAdapter) {
            IndustryRankAdapter adapter = (IndustryRankAdapter) mListView.getTag(R.id.quote_center_us_industry);
            adapter.setIndustries(rank);
        }

        addUSIndustryTitleClickListener(plateIndustryStringId, "HS");
    }

    /**
     * The board type routes data: "GICS" fills the industry grid and "0004" fills the concept
     * grid. Any other value updates nothing and attaches no title listener.
     */
    @Override
    public void renderUSIndustry(ArrayList<IndustryInStock> rank, String boardType) {
        if (mListView.getTag(R.id.quote_center_us_industry) instanceof IndustryRankAdapter && "GICS".equals(boardType)) {
            IndustryRankAdapter adapter = (IndustryRankAdapter) mListView.getTag(R.id.quote_center_us_industry);
            adapter.setIndustries(rank);
        }

        if(mListView.getTag(R.id.quote_center_us_concept) instanceof IndustryRankAdapter && "0004".equals(boardType)){
            IndustryRankAdapter adapter = (IndustryRankAdapter)mListView.getTag(R.id.quote_center_us_concept);
            adapter.setIndustries(rank);
        }

        if ("GICS".equals(boardType)) {
            addUSIndustryTitleClickListener(plateIndustryStringId, boardType);

        } else if ("0004".equals(boardType)) {
            addUSIndustryTitleClickListener(plateConceptStringId, boardType);
        }
    }

    /**
     * Called on each data delivery, so it replaces the title's previous listener rather than
     * adding another. The board type travels as a string under ARG_PAGE_TYPE, with rows ordered by
     * percent.
     */
    private void addUSIndustryTitleClickListener(final int stringId, final String boardType) {
        View industryTitle = (View) mListView.getTag(stringId);
        industryTitle.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The title can be tapped after the fragment detaches, when getContext() returns
                // null; the tracking event is still recorded then.
                if (getContext() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(ARG_PAGE_TYPE, boardType);
                    bundle.putString("arg_order_by", "percent");
                    getContext().startActivity(SingleFragmentActivity.createIntent(v.getContext(), QuoteCenterIndustryTableFragment.class, bundle));
                }

                // 埋点
                TrackEvent te = new TrackEvent(2800, 31);
                te.putParam("board_type", getString(stringId));
                EventTracker.track(te);
            }
        });
    }

    /**
     * Returns without showing anything when the recycler is absent or the list is null or empty;
     * the container becomes visible only once topics exist.
     */
    @Override
    public void renderUsTopic(List<SimpleTopic> simpleTopics) {
        if (mUsTopicRecycler == null || simpleTopics == null || simpleTopics.size() <= 0) {
            return;
        }

        if(mUSTopicContainerView != null){
            mUSTopicContainerView.setVisibility(View.VISIBLE);
        }
        mUIRenderKit.renderTopics(mUsTopicRecycler, simpleTopics);
    }

    @Override
    public void renderHGTInfoView(JsonObject hgtInfo, JsonObject ggtInfo, JsonObject hgtHistory, JsonObject ggtHistory) {
        View hgt = mListView.findViewById(R.id.hgt_info);
        mUIRenderKit.renderTongFlows(hgt, hgtInfo, ggtInfo, hgtHistory, ggtHistory);
    }

    /**
     * These three delegate straight to the rank adapter; each resulting data change fires the
     * observer that restores expanded groups.
     */
    public void clearAdapter() {
        mAdapter.clear();
    }

    public void addSection(ArrayList<StockRank> stockList, StockRankTitles.RankColumnTitle columnTitle, String sectionName) {
        mAdapter.addSection(stockList, columnTitle, sectionName);
    }

    @Override
    public void setAllSection(ArrayList<String> sectionNames, Map<String, ArrayList<Object>> allDataList) {
        mAdapter.setAllSection(sectionNames, allDataList);
    }

    /**
     * Returns the existing presenter when one is set, so a repeated call does not replace it; a
     * new presenter gets the page type read in onCreate.
     */
    @Override
    public QuoteCenterPresenter createPresenter() {
        if (mPresenter == null) {
            return new QuoteCenterPresenter(this, mPageType);
        }
        return mPresenter;
    }

    /**
     * The page types whose headers start with index cards and whose presenter polls index quotes.
     */
    private boolean hasMarketIndex() {
        return mPageType == PAGE_TYPE_HK || mPageType == PAGE_TYPE_HS || mPageType == PAGE_TYPE_US|| mPageType == PAGE_TYPE_OC;
    }

    /**
     * Stops the pull-down animation and selects position 0, the first header, so the list returns
     * to the top after a refresh.
     */
    @Override
    public void onRefreshComplete() {
        mPullRefreshListView.onRefreshComplete();
        mListView.setSelection(0);
    }

    /**
     * Draws the IPO counts on the new-stock entrance and records the bond-only case. Examples: 0
     * stocks and 3 bonds sets the flag to true; 2 stocks and 3 bonds, or 0 and 0, sets it to
     * false.
     */
    @Override
    public void renderNewStockNum(int stockcount, int bondCount) {
        View newStockContainer = mListView.findViewById(R.id.entrance_item_1);
        mUIRenderKit.renderIpoCounts(newStockContainer, stockcount, bondCount);

        if(stockcount==0 && bondCount>0){
            //有新债没新股
            showNewBondNumber = true;
        } else {
            showNewBondNumber = false;
        }
    }

    @Override
    public void renderKCEntry() {
        View newStockContainer = mListView.findViewById(R.id.quote_center_entrance_container);
        mUIRenderKit.renderOnlineTrading(newStockContainer);
    }

    @Override
    public void renderIndexEva(int oppCount) {
        View newStockContainer = mListView.findViewById(R.id.quote_center_entrance_container);
        mUIRenderKit.renderIndexEvaluation(newStockContainer, oppCount);
    }

    /**
     * Shows the strategy tip under the selector entrance on KitKat and later only. Any exception
     * is printed and swallowed, so a failed tip never breaks the header build.
     */
    private void showStrategyEvaTips(View targetView) {
        try {
            if (targetView == null) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                TipPopupWindow tipPopupWindow = new TipPopupWindow(getActivity(), "creat_strategy_eva_tips",
                        "创建您的专属选股策略");
                tipPopupWindow.showAsDropDown(targetView, 0, 0, Gravity.CENTER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only starts the refresh when none is running, so repeated triggers do not restart the
     * spinner or send duplicate requests.
     */
    public void manualRefreshing() {
        // 防止菊花多次重复trigger
        if (mPullRefreshListView != null && !mPullRefreshListView.isRefreshing()) {
            mPullRefreshListView.setRefreshing();
        }
    }

    /**
     * Does nothing before onCreateView has created the list; otherwise it looks up the ad key for
     * the type and installs the built view in the pull-down area.
     */
    public void updatePullDownAd(String adType){
        //在 onCreateView 后执行
        if (mPullRefreshListView != null) {
            String adKey = AppDataRefresher.getInstance().getAdKey(adType);
            mPullRefreshListView.setPullDownAd(AppDataRefresher.getInstance().buildAdView(adKey, getActivity()));
        }
    }

    /**
     * Restores and records group expansion in preferences keyed by page type and group index. On
     * each data change every group is checked: group 0 expands when it has no stored key yet, and
     * other groups expand when their stored value is true. Example: four groups with stored {0:
     * false, 2: true} leaves group 0 closed and expands group 2.
     */
    private void handleExpandState(){
        final ExpandableListView listView;
        listView = (ExpandableListView)mPullRefreshListView.getRefreshableView();
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                //通知数据刷新，恢复展开的状态
                for (int i= 0; i<mAdapter.getGroupCount(); i++){
                    String key = PrivilegePreferences.getQuoteCenterRecordKey(mPageType, i);
                    if(i==0 && !PrivilegePreferences.getUserPreferences(getContext()).contains(key)){
                        //第一页，默认展开第一条
                        listView.expandGroup(0);
                        continue;
                    }
                    if(PrivilegePreferences.getBoolean(getContext(), key, false)){
                        listView.expandGroup(i);
                    }
                }
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                //刷新对象失效，保持状态
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Any expansion, by the user or by the restore loop, stores true and, when the
                // group exists, tracks the tab title and group name.
                String key = PrivilegePreferences.getQuoteCenterRecordKey(mPageType, groupPosition);
                PrivilegePreferences.putBoolean(getContext(), key, true);
                if(mAdapter.getGroup(groupPosition) != null) {
                    TrackEvent trackEvent = new TrackEvent(2800, 28);
                    // getArguments() can be null for an instance built without arguments;
                    // instances from newInstance always carry the tab title.
                    trackEvent.putParam("tab", getArguments().getString(ARG_PAGE_TITLE));
                    trackEvent.putParam("bar_name", (String) mAdapter.getGroup(groupPosition));
                    EventTracker.track(trackEvent);
                }
            }
        });

        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Storing false on collapse gives group 0 a key, so its default expansion no
                // longer applies after the user closes it.
                String key = PrivilegePreferences.getQuoteCenterRecordKey(mPageType, groupPosition);
                PrivilegePreferences.putBoolean(getContext(), key, false);
            }
        });
    }

    @Override
    public boolean isAlive() {
        return super.isAlive();
    }

    /**
     * Clears the refresh loop as a last stop in case a tick was queued after onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unSubcribeHandler();
    }

    /**
     * Shared by the HS, HK and US stock-selector entrances, with the market category as the "type"
     * parameter.
     */
    private void eventInStrategyProperty(String category) {
        final TrackEvent tE = new TrackEvent(2800, 47);
        tE.putParam("type", category);
        EventTracker.track(tE);
    }

    private void eventInWinnersProperty() {
        final TrackEvent tE = new TrackEvent(2800, 64);
        EventTracker.track(tE);
    }



}
