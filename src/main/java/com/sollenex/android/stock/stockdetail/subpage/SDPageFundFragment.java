/*
 * Shows a stock's fund-related tabs inside one RecyclerView, whose single adapter swaps content
 * according to the currently selected title. initView picks the tab titles from the quote's type
 * and capability flags and builds the switch buttons in a list header. Selecting a tab sets
 * currentTitle, pauses fund-direction polling, lazily creates that tab's loader or presenter with
 * its own data list and the shared adapter, and hands that list to the adapter. The adapter reads
 * currentTitle, plus each item's position in the tab's list, to choose view types and item counts,
 * so currentTitle must be updated before any data change reaches the adapter. Pull-to-refresh and
 * load-more are routed to the loader of the current tab, and each tab's list is kept between
 * switches so returning to a tab reuses what it already loaded.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.stock.fund.longhu.DragonTigerHolder;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.BaseSDListPage;
import com.sollenex.android.stock.stockdetail.StockCapitalData;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.android.stock.stockdetail.subpage.fund.BigDealHolder;
import com.sollenex.android.stock.stockdetail.subpage.fund.CapitalFlowPresenter;
import com.sollenex.android.stock.stockdetail.subpage.fund.DragonTigerListLoader;
import com.sollenex.android.stock.stockdetail.subpage.fund.FundBigDealLoader;
import com.sollenex.android.stock.stockdetail.subpage.fund.FundDirectionHolder;
import com.sollenex.android.stock.stockdetail.subpage.fund.FundShortSellingLoader;
import com.sollenex.android.stock.stockdetail.subpage.fund.MarginTradingHolder;
import com.sollenex.android.stock.stockdetail.subpage.fund.MarginTradingLoader;
import com.sollenex.android.stock.stockdetail.subpage.fund.ShareHoldingLoader;
import com.sollenex.android.stock.stockdetail.subpage.fund.ShortSellingLoader;
import com.sollenex.android.stock.stockdetail.subpage.fund.TongHolder;
import com.sollenex.android.stock.stockdetail.subpage.fund.ZuoKongHKHolder;
import com.sollenex.android.stock.stockdetail.subpage.fund.ZuoKongUSHolder;
import com.sollenex.android.stock.view.LoadMoreFooterView;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every tab shares one RecyclerView and one adapter; only the list handed to setNewData and the
 * value of currentTitle change between tabs.
 */
public class SDPageFundFragment extends BaseSDListPage {

    /** 资金流向 */
    private final String FUND_DIRECTION = "资金流向";
    /** 龙虎榜 */
    private final String DRAGON_TIGER = "龙虎榜";
    /** 大宗交易 */
    private final String BIG_DEAL = "大宗交易";
    /** 融资融券 */
    private final String MARGIN_TRADING = "融资融券";
    /** 沪股通 */
    private final String TONG_HU = "沪股通";
    /** 深股通 */
    private final String TONG_SHEN = "深股通";

    /** 港股通 */
    private final String TONG_GANG = "港股通";
    /** 做空数据 */
    private final String ZUOKONGSHUJU = "做空数据";



    /**
     * Switch button group inside the list header; it is hidden and collapsed when only one title
     * is available.
     */
    private SNBTabSwitchButtonGroup bgFund;
    private RecyclerView listView;// 通用的列表view
    private FundPageAdapter fundPageAdapter;// 通用的列表adapter, 各种数据放入其Data里

    /**
     * Jump type read from the "type" argument; the value 1000 makes initView preselect the
     * DRAGON_TIGER button when that tab exists.
     */
    private int type;

    /**
     * Packs the quote, jump type and tab title into the argument bundle, so the values are
     * restored along with the fragment's arguments instead of being passed to a constructor.
     */
    public static SDPageFundFragment getInstance(StockQuote stockQuote,
                                                 TabPageController.TabTitle tabTitle, int jumpType) {
        SDPageFundFragment fragment = new SDPageFundFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", stockQuote);
        args.putInt("type", jumpType);
        args.putString("title", tabTitle.value);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the "type" key is read here; if there are no arguments the field keeps its default of
     * 0, which selects the first tab.
     */
    @Override
    public void onHandleParams() {
        super.onHandleParams();
        if(getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    /**
     * Pauses fund-direction polling while the page is hidden; the other loaders keep their lists
     * and are not touched.
     */
    @Override
    public void onHide() {
        hideAllTab();
    }

    /**
     * Re-enters the last selected tab, which restarts polling when that tab is FUND_DIRECTION and
     * reloads any tab whose list is still empty.
     */
    @Override
    public void onShow() {
        changeToTab(currentTitle);
    }

    /**
     * Only the fund-direction presenter polls, so it is the only one paused; the null check covers
     * the case where that tab has never been opened.
     */
    private void hideAllTab(){
        if (fundDirectionController != null) fundDirectionController.pausePolling();
    }

    /* views */
    @Override
    public void initView() {
        // Builds the list, attaches the header holding the tab buttons, then chooses the titles,
        // sizes the button group, wires click and load-more listeners, and selects a default tab.
        listView = (RecyclerView) findViewById(R.id.nested_list_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(mLayoutManager);
        fundPageAdapter = new FundPageAdapter(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The header is inflated against listView with attachToRoot false, so it picks up
        // RecyclerView layout params but is added only through addHeaderView.
        View headerView = inflater.inflate(R.layout.stock_detail_fund_indicator, listView,
                false);
        fundPageAdapter.addHeaderView(headerView);
        fundPageAdapter.setLoadMoreView(new LoadMoreFooterView());
        // With setHeaderAndEmpty(true) the header, and so the tab buttons, stays visible while the
        // empty view is shown, so the user can still switch tabs from an empty tab.
        fundPageAdapter.setEmptyView(R.layout.empty_view, listView);
        fundPageAdapter.setHeaderAndEmpty(true);
        listView.setAdapter(fundPageAdapter);

        // The button group lives in the header view, so it has to be looked up there rather than
        // in the fragment's root layout.
        bgFund = (SNBTabSwitchButtonGroup) headerView.findViewById(R.id.bg_fund_indicator);

        // Titles depend on the quote type and on flags: for type 11, canFinance adds
        // MARGIN_TRADING and isHuGuTong or isShenGuTong inserts TONG_HU or TONG_SHEN second; for
        // type 30, canSellEmpty adds ZUOKONGSHUJU and isGangGuTong adds TONG_GANG; type 33 always
        // has two tabs; type 0 depends on canSellEmpty; any other type gets only FUND_DIRECTION.
        if (stockQuote.type == 11) {
            if (stockQuote.canFinance()) {
                if (stockQuote.isHuGuTong()) {
                    fundTitles = new String[] { FUND_DIRECTION, TONG_HU, DRAGON_TIGER, BIG_DEAL, MARGIN_TRADING };
                } else if (stockQuote.isShenGuTong()) {
                    fundTitles = new String[] { FUND_DIRECTION, TONG_SHEN, DRAGON_TIGER, BIG_DEAL, MARGIN_TRADING };
                } else {
                    fundTitles = new String[] { FUND_DIRECTION, DRAGON_TIGER, BIG_DEAL, MARGIN_TRADING };
                }
            } else {
                if (stockQuote.isHuGuTong()) {
                fundTitles = new String[] { FUND_DIRECTION, TONG_HU, DRAGON_TIGER, BIG_DEAL };
            } else if (stockQuote.isShenGuTong()) {
                fundTitles = new String[] { FUND_DIRECTION, TONG_SHEN, DRAGON_TIGER, BIG_DEAL };
            } else {
                fundTitles = new String[] { FUND_DIRECTION, DRAGON_TIGER, BIG_DEAL };
            }
          }
            
        } else if (stockQuote.type == 30) {
            if (stockQuote.canSellEmpty()) {
                if (stockQuote.isGangGuTong()) {
                    fundTitles = new String[] { FUND_DIRECTION, ZUOKONGSHUJU, TONG_GANG };
                } else {
                    fundTitles = new String[] { FUND_DIRECTION, ZUOKONGSHUJU };
                }
            } else {
                if (stockQuote.isGangGuTong()) {
                    fundTitles = new String[] { FUND_DIRECTION, TONG_GANG };
                } else {
                    fundTitles = new String[] { FUND_DIRECTION };
                }
            }
        } else if (stockQuote.type == 33) {
            fundTitles = new String[] { FUND_DIRECTION, ZUOKONGSHUJU };
        } else if (stockQuote.type == 0) {
            if (stockQuote.canSellEmpty()) {
                fundTitles = new String[] { FUND_DIRECTION, ZUOKONGSHUJU };
            } else {
                fundTitles = new String[] { FUND_DIRECTION };
            }
        } else {
            fundTitles = new String[] { FUND_DIRECTION };
        }
        // Width stays WRAP_CONTENT except for three or four titles, which get a fixed 300dp; two
        // or five titles wrap their content.
        ViewGroup.LayoutParams layout = bgFund.getLayoutParams();
        int w= ViewGroup.LayoutParams.WRAP_CONTENT;
        int h= layout.height;
        if(fundTitles.length == 3){
             w = (int) DensityUtil.dp2px(300);
        }
        else if(fundTitles.length == 4){
             w = (int) DensityUtil.dp2px(300);
        }
        // With a single title the group is made invisible and its height set to 1 pixel, so it
        // keeps almost no space in the header while still existing for buttons to be built on.
        if(fundTitles.length == 1){
             h = 1;
            bgFund.setVisibility(View.INVISIBLE);
        }else{
            bgFund.setVisibility(View.VISIBLE);
        }

        layout.width = w;
        layout.height = h;
        bgFund.setLayoutParams(layout);
        // Each click records a tracking event and then switches tabs; tracking is wrapped in a
        // catch-all so a tracking failure never stops the switch.
        bgFund.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String title, int index) {
                try {
                    TrackEvent event = new TrackEvent(1600, 97);
                    event.addProperty("type", String.valueOf(stockQuote.type));
                    event.addProperty("symbol", stockQuote.symbol);
                    event.addProperty("tab_name", fundTitles[index]);
                    EventTracker.track(event);
                } catch (Exception e) {
                }
                // currentTitle must be set before changeToTab, because the adapter reads it for
                // view types and item counts as soon as setNewData runs.
                currentTitle = fundTitles[index];
                changeToTab(currentTitle);
            }
        });
        // Defaults to the first title; with jump type 1000 and titles {FUND_DIRECTION, TONG_HU,
        // DRAGON_TIGER, BIG_DEAL}, indexOf gives 2 and the third button starts selected.
        int defaultSelectIndex = 0;
        if(type == 1000){
            int earthHu = Arrays.asList(fundTitles).indexOf(DRAGON_TIGER);
            if(earthHu >= 0){
                defaultSelectIndex = earthHu;
            }
        }else{
            defaultSelectIndex = 0;
        }
        // Building the buttons with the default index does not call changeToTab here; currentTitle
        // starts as FUND_DIRECTION, and onShow loads the tab named by currentTitle.
        bgFund.buildButtons(fundTitles,defaultSelectIndex);

        // Load-more is routed by currentTitle; FUND_DIRECTION and Hong Kong short-selling have no
        // branch here, so a request on those tabs does nothing.
        fundPageAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (DRAGON_TIGER.equals(currentTitle)) {
                    if(dragonTigerController != null) dragonTigerController.loadMore();
                } else if (BIG_DEAL.equals(currentTitle)) {
                    if(bigDealController != null) bigDealController.requestNextPage();
                } else if (MARGIN_TRADING.equals(currentTitle)) {
                    if(marginTradingController != null) marginTradingController.loadMore();
                } else if (ZUOKONGSHUJU.equals(currentTitle) && PriceFormatter.isUsStock(stockQuote.type)) {
                    if(zuoKongUSController != null) zuoKongUSController.loadMore();
                } else if (TONG_HU.equals(currentTitle)
                        || TONG_SHEN.equals(currentTitle)
                        || (TONG_GANG.equals(currentTitle) && tongController != null)) {
                    tongController.loadMore();
                }
            }
        }, listView);

    }

    /**
     * Pausing polling first means that leaving FUND_DIRECTION stops its presenter, and re-entering
     * it restarts polling in changeToFundDirection.
     */
    private void changeToTab(String title) {
        hideAllTab();
        if (FUND_DIRECTION.equals(title)) {// 资金流向
            changeToFundDirection();
        } else if (DRAGON_TIGER.equals(title)) {// 龙虎榜
            changeToDragonTiger();
        } else if (BIG_DEAL.equals(title)) {// 大宗交易
            changeToBigDeal();
        } else if (MARGIN_TRADING.equals(title)) {// 融资融券
            changeToMarginTrading();
        } else if (ZUOKONGSHUJU.equals(title)) {// 做空数据
            // ZUOKONGSHUJU has a separate loader and layout for US and Hong Kong quotes; a quote
            // that is neither opens nothing.
            if (PriceFormatter.isUsStock(stockQuote.type)) {
                changeToZuoKongUS();
            } else if (PriceFormatter.isHkStock(stockQuote.type)) {
                changeToZuoKongHK();
            }
        } else if (TONG_HU.equals(title) || TONG_SHEN.equals(title) || TONG_GANG.equals(title)) {// 沪深港通
            changeToTong();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.stock_detail_page_list_fragment;
    }

    @Override
    public void scrollToTop() {
        listView.scrollToPosition(0);
    }

    /**
     * The fund-direction tab always holds exactly one StockCapitalData, created on first entry and
     * handed to the presenter as the object it updates.
     */
    private void changeToFundDirection() {
        if(fdData.size() ==0){
            fdData.add(new StockCapitalData());
        }
        // The presenter is created once and kept, so later visits reuse the same data object and
        // only restart polling.
        if(fundDirectionController == null){
            fundDirectionController = new CapitalFlowPresenter(fdData.get(0), stockQuote, fundPageAdapter);
        }
        fundPageAdapter.setNewData(fdData);
        // Polling restarts on every entry, because hideAllTab paused it just before in
        // changeToTab.
        fundDirectionController.restartPolling();
    }

    /**
     * Each list-based tab follows the same pattern: create its loader once around its own list,
     * show that list, and load only if the list is still empty, so switching back does not reload
     * data that is already there.
     */
    private void changeToDragonTiger() {
        if(dragonTigerController == null){
            dragonTigerController = new DragonTigerListLoader(dtData, stockQuote, fundPageAdapter);
        }
        fundPageAdapter.setNewData(dtData);
            if(dtData.size() == 0){
                onRefresh();
            }
    }

    private void changeToBigDeal() {
        if(bigDealController == null){
            bigDealController = new FundBigDealLoader(bdData, stockQuote, fundPageAdapter);
        }
        fundPageAdapter.setNewData(bdData);
        if(bdData.size() == 0){
            onRefresh();
        }
    }

    private void changeToMarginTrading() {
        if(marginTradingController == null){
            marginTradingController = new MarginTradingLoader(mtData, stockQuote, fundPageAdapter);
        }
        fundPageAdapter.setNewData(mtData);
            if(mtData.size() == 0){
                onRefresh();
            }
    }

    /**
     * The Hong Kong short-selling list gets its single placeholder item only when the controller
     * is first created; the controller and the adapter's header holder then work on that one item.
     */
    private void changeToZuoKongHK() {
        if(zuoKongHKController == null){
            zuokongHKData.add(new StockCapitalData());
            zuoKongHKController = new ShortSellingLoader(zuokongHKData, stockQuote, fundPageAdapter);
        }
        fundPageAdapter.setNewData(zuokongHKData);
        // Emptiness is judged by the placeholder's shortSellingList rather than by the list size,
        // which is always 1 after the controller is created.
        if(zuokongHKData.get(0).shortSellingList.size() == 0){
            onRefresh();
        }
    }

    /**
     * US short-selling uses a header row followed by content rows, so an empty list means nothing
     * has been loaded yet.
     */
    private void changeToZuoKongUS() {
        if(zuoKongUSController == null){
            zuoKongUSController = new FundShortSellingLoader(zuokongUSData, stockQuote, fundPageAdapter);
        }
        fundPageAdapter.setNewData(zuokongUSData);
            if(zuokongUSData.size() == 0){
                onRefresh();
            }
    }

    /**
     * TONG_HU, TONG_SHEN and TONG_GANG share one loader and one list, so data loaded under one of
     * these titles is what the others show.
     */
    private void changeToTong() {
        if(tongController == null){
            tongController = new ShareHoldingLoader(tongData, stockQuote, fundPageAdapter);
        }
        fundPageAdapter.setNewData(tongData);
        if(tongData.size() == 0){
            onRefresh();
        }
    }

    /* 初始一次加载 & 下拉刷新 */
    @Override
    public void onRefresh() {
        // Load-more is enabled again before each refresh, so a tab that reached the end of its
        // data earlier can page again after reloading from the first page.
        fundPageAdapter.setEnableLoadMore(true);
        // Each branch also checks that the loader exists, because onRefresh can run before the
        // user has ever opened that tab; FUND_DIRECTION has no branch because it polls instead.
        if (DRAGON_TIGER.equals(currentTitle) && dragonTigerController != null) {
            dragonTigerController.refresh();
        }else if (BIG_DEAL.equals(currentTitle) && bigDealController != null) {
            bigDealController.requestFirstPage();
        }else if (MARGIN_TRADING.equals(currentTitle) && marginTradingController != null) {
            marginTradingController.refresh();
        }else if (ZUOKONGSHUJU.equals(currentTitle) && PriceFormatter.isHkStock(stockQuote.type)
                && zuoKongHKController != null) {
            zuoKongHKController.loadDeals();
        }else if (ZUOKONGSHUJU.equals(currentTitle) && PriceFormatter.isUsStock(stockQuote.type)
                && zuoKongUSController != null) {
            zuoKongUSController.refresh();
        }else if (TONG_HU.equals(currentTitle) || TONG_SHEN.equals(currentTitle)
                || (TONG_GANG.equals(currentTitle) && tongController != null)) {
            tongController.refresh();
        }
    }

    /**
     * Shared selection state read by the adapter, the load-more listener and onRefresh; it starts
     * at FUND_DIRECTION, which every title set contains.
     */
    private String currentTitle = FUND_DIRECTION;
    /** 由 quote.type、quote.canFinance()、quote.isHuGuTong()等 控制实际显示 */
    private String[] fundTitles;

    /**
     * View-type ids returned by resolveItemType; each must stay distinct and keep its
     * registerItemType entry, since bindItem switches on these same values.
     */
    private final int FUND_TYPE_FUNDDIRECTION = 0;
    private final int FUND_TYPE_DRAGONTIGER = 1;
    private final int FUND_TYPE_BIGDEAL = 2;
    private final int FUND_TYPE_MARGINTRADING_HEADER = 3;
    private final int FUND_TYPE_MARGINTRADING_ITEM = 4;
    private final int FUND_TYPE_ZUOKONGSHUJU_HK = 5;
    private final int FUND_TYPE_ZUOKONGSHUJU_US_HEADER = 6;
    private final int FUND_TYPE_ZUOKONGSHUJU_US_CONTENT = 7;
    private final int FUND_TYPE_TONG_HEADER = 8;
    private final int FUND_TYPE_TONG_CONTENT = 9;
    /* 根据不同的fundTitle 显示不同类型的item */
    public class FundPageAdapter extends BaseQuickAdapter<StockCapitalData, BaseViewHolder> {

        /**
         * Starts with no data; the lists come later, one tab at a time, through setNewData.
         */
        public FundPageAdapter(final Context context) {
            super(null);
            // View types come from the selected tab, not from the data object, so one
            // StockCapitalData class serves every tab.
            setMultiTypeDelegate(new MultiTypeDelegate<StockCapitalData>() {
                @Override
                protected int getItemType(StockCapitalData data) {
                    return resolveItemType(data);
                }


                /** 涉及item中根据data的不同 item的类型也有变化 */
                protected int resolveItemType(StockCapitalData data) {
                    // For tabs with a header row, the element that indexOf finds at position 0 in
                    // that tab's list gets the header type and every other element the content
                    // type; an unmatched case falls back to FUND_TYPE_FUNDDIRECTION.
                    int type;
                    if (FUND_DIRECTION.equals(currentTitle)) {
                        return FUND_TYPE_FUNDDIRECTION;
                    } else if (DRAGON_TIGER.equals(currentTitle)) {
                        return FUND_TYPE_DRAGONTIGER;
                    } else if (BIG_DEAL.equals(currentTitle)) {
                        return FUND_TYPE_BIGDEAL;
                    } else if (MARGIN_TRADING.equals(currentTitle)) {
                        // Reads mtData directly instead of the adapter's data, so this only works
                        // while mtData is the list currently given to the adapter.
                        type = mtData.indexOf(data) == 0 ? FUND_TYPE_MARGINTRADING_HEADER : FUND_TYPE_MARGINTRADING_ITEM;
                        return type;
                    } else if (ZUOKONGSHUJU.equals(currentTitle)) {
                        // A ZUOKONGSHUJU quote that is neither US nor Hong Kong falls through to
                        // the fund-direction type.
                        if (PriceFormatter.isUsStock(stockQuote.type)) {
                            type = zuokongUSData.indexOf(data) == 0 ? FUND_TYPE_ZUOKONGSHUJU_US_HEADER : FUND_TYPE_ZUOKONGSHUJU_US_CONTENT;
                            return type;
                        } else if (PriceFormatter.isHkStock(stockQuote.type)) {
                            return FUND_TYPE_ZUOKONGSHUJU_HK;
                        }
                    } else if (TONG_HU.equals(currentTitle) || TONG_SHEN.equals(currentTitle) || TONG_GANG.equals(currentTitle)) {
                        type = tongData.indexOf(data) == 0 ? FUND_TYPE_TONG_HEADER : FUND_TYPE_TONG_CONTENT;
                        return type;
                    }
                    return FUND_TYPE_FUNDDIRECTION;
                }
            });
            // Ties each view type to a layout; createBaseViewHolder then picks the holder class
            // from the layout id, so both mappings have to change together.
            getMultiTypeDelegate()
                    .registerItemType(FUND_TYPE_FUNDDIRECTION, R.layout.stock_detail_fund_tab_view)
                    .registerItemType(FUND_TYPE_DRAGONTIGER, R.layout.item_dragon_tiger)
                    .registerItemType(FUND_TYPE_BIGDEAL, R.layout.itemview_big_deal)
                    .registerItemType(FUND_TYPE_MARGINTRADING_HEADER, R.layout.item_fund_margin_trading_header)
                    .registerItemType(FUND_TYPE_MARGINTRADING_ITEM, R.layout.item_fund_margin_trading)
                    .registerItemType(FUND_TYPE_ZUOKONGSHUJU_HK, R.layout.item_fund_short_selling_hk_header)
                    .registerItemType(FUND_TYPE_ZUOKONGSHUJU_US_HEADER, R.layout.item_fund_short_selling_us_header)
                    .registerItemType(FUND_TYPE_ZUOKONGSHUJU_US_CONTENT, R.layout.item_fund_short_selling)
                    .registerItemType(FUND_TYPE_TONG_HEADER, R.layout.item_fund_share_holding_header)
                    .registerItemType(FUND_TYPE_TONG_CONTENT, R.layout.item_fund_share_holding);


        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            // Each layout gets its own holder class built with the quote; header holders also
            // receive their tab's controller, which exists by then because every changeTo method
            // creates its controller before calling setNewData.
            View view = getItemView(layoutResId, parent);
            BaseViewHolder holder;
            switch (layoutResId) {
                case R.layout.item_dragon_tiger:
                    holder = new DragonTigerHolder(getContext(), view, stockQuote);
                    break;
                case R.layout.itemview_big_deal:
                    holder = new BigDealHolder(getContext(), view, stockQuote);
                    break;
                case R.layout.item_fund_margin_trading_header:
                    holder = new MarginTradingHolder.Header(getContext(), view, stockQuote);
                    break;
                case R.layout.item_fund_margin_trading:
                    holder = new MarginTradingHolder.Item(getContext(), view, stockQuote);
                    break;
                case R.layout.item_fund_short_selling_hk_header:
                    holder = new ZuoKongHKHolder(getContext(), view, stockQuote, zuoKongHKController);
                    break;
                case R.layout.item_fund_short_selling_us_header:
                    holder = new ZuoKongUSHolder.HeaderHolder(getContext(), view, stockQuote, zuoKongUSController);
                    break;
                case R.layout.item_fund_short_selling:
                    ZuoKongUSHolder.Holder h = new ZuoKongUSHolder.Holder(getContext(), view, stockQuote);
                    holder = h;
                    break;
                case R.layout.item_fund_share_holding_header:
                    holder = new TongHolder.HeaderHolder(getContext(), view, stockQuote, tongController);
                    break;
                case R.layout.item_fund_share_holding:
                    TongHolder.Holder thh = new TongHolder.Holder(getContext(), view, stockQuote);
                    holder = thh;
                    break;
                case R.layout.stock_detail_fund_tab_view:
                    holder = new FundDirectionHolder(getContext(), view, stockQuote);
                    break;
                // Any layout that is not listed gets a FundDirectionHolder, matching the fallback
                // view type in resolveItemType.
                default:
                    holder = new FundDirectionHolder(getContext(), view, stockQuote);
                    break;
            }

            return holder;
        }

        @Override
        protected void convert(BaseViewHolder helper, StockCapitalData item) {
            bindItem(helper, item);
        }

        /** 这里的ItemType 跟FUND_TYPE_什么的对好区别就好了 */
        protected void bindItem(BaseViewHolder holder, StockCapitalData mCapitalFlows) {
            // Binds by view type and checks the holder class before casting, so a holder created
            // for another layout is skipped instead of throwing.
            switch (holder.getItemViewType()) {
                case FUND_TYPE_FUNDDIRECTION:
                    if (holder instanceof FundDirectionHolder) {
                        ((FundDirectionHolder) holder).bind(mCapitalFlows);
                    }
                    break;
                case FUND_TYPE_DRAGONTIGER:
                    // The row index inside dtData is the layout position minus the header count;
                    // with one header, the row at layout position 3 binds data index 2.
                    if (holder instanceof DragonTigerHolder && mCapitalFlows != null && dragonTigerController != null) {
                        ((DragonTigerHolder) holder).bind(mCapitalFlows.dragonTiger, holder.getLayoutPosition()-getHeaderLayoutCount(), dragonTigerController.pageKeys);
                    }
                    break;
                case FUND_TYPE_BIGDEAL:
                    if (holder instanceof BigDealHolder && mCapitalFlows != null) {
                        ((BigDealHolder) holder).bind(mCapitalFlows.bigDeal);
                    }
                    break;
                case FUND_TYPE_MARGINTRADING_HEADER:
                    // The margin header is bound with the whole mtData list rather than with its
                    // own element.
                    if (holder instanceof MarginTradingHolder.Header && mCapitalFlows != null) {
                        ((MarginTradingHolder.Header) holder).bind(mtData, null, false);
                    }
                    break;
                case FUND_TYPE_MARGINTRADING_ITEM:
                    if (holder instanceof MarginTradingHolder.Item && mCapitalFlows != null) {
                        ((MarginTradingHolder.Item) holder).bind(mCapitalFlows);
                    }
                    break;
                case FUND_TYPE_ZUOKONGSHUJU_HK:
                    // The loaded flag causes one release call on the holder before the next bind,
                    // and is then cleared so later binds skip the release.
                    if (holder instanceof ZuoKongHKHolder && mCapitalFlows != null) {
                        if (mCapitalFlows.loaded) {
                            ((ZuoKongHKHolder) holder).release();
                            mCapitalFlows.loaded = false;
                        }
                        ((ZuoKongHKHolder) holder).bind(mCapitalFlows.shortSellingList);
                    }
                    break;
                case FUND_TYPE_ZUOKONGSHUJU_US_HEADER:
                    if (holder instanceof ZuoKongUSHolder.HeaderHolder) {
                        ((ZuoKongUSHolder.HeaderHolder) holder).bind(zuokongUSData);
                    }
                    break;
                case FUND_TYPE_ZUOKONGSHUJU_US_CONTENT:
                    if (holder instanceof ZuoKongUSHolder.Holder && mCapitalFlows != null) {
                        ((ZuoKongUSHolder.Holder) holder).bind(mCapitalFlows);
                    }
                    break;
                case FUND_TYPE_TONG_HEADER:
                    if (holder instanceof TongHolder.HeaderHolder && mCapitalFlows != null) {
                        ((TongHolder.HeaderHolder) holder).bind(tongData);
                    }
                    break;
                case FUND_TYPE_TONG_CONTENT:
                    if (holder instanceof TongHolder.Holder && mCapitalFlows != null) {
                        ((TongHolder.Holder) holder).bind(mCapitalFlows.shareHolding);
                    }
                    break;
            }
        }

        /**
         * Tabs that show one fixed row report header count plus 1 regardless of the list's size;
         * list tabs defer to the base count, which also includes the header and any footer or
         * empty view.
         */
        @Override
        public int getItemCount() {
            if (FUND_DIRECTION.equals(currentTitle)) {
                return getHeaderLayoutCount() + 1;
            } else if (DRAGON_TIGER.equals(currentTitle)) {
                return super.getItemCount();
            } else if (BIG_DEAL.equals(currentTitle)) {
                return super.getItemCount();
            } else if (MARGIN_TRADING.equals(currentTitle)) {
                return super.getItemCount();
            } else if (ZUOKONGSHUJU.equals(currentTitle)) {
                if (PriceFormatter.isUsStock(stockQuote.type)) {
                    return super.getItemCount();
                } else if (PriceFormatter.isHkStock(stockQuote.type)) {
                    // Hong Kong short-selling always shows one row, the placeholder created in
                    // changeToZuoKongHK.
                    return getHeaderLayoutCount() + 1;
                }
            } else if (TONG_HU.equals(currentTitle) || TONG_SHEN.equals(currentTitle) || TONG_GANG.equals(currentTitle)) {
                return super.getItemCount();
            }
            // For an unmatched title, such as ZUOKONGSHUJU on a quote that is neither US nor Hong
            // Kong, only the header is counted.
            return getHeaderLayoutCount();
        }
    }


    /** 资金流向 */
    CapitalFlowPresenter fundDirectionController;
    /**
     * Holds the one StockCapitalData that the fund-direction presenter updates; it is created on
     * first entry to that tab.
     */
    ArrayList<StockCapitalData> fdData = new ArrayList<>();



    /** 龙虎榜 */
    DragonTigerListLoader dragonTigerController;
    /**
     * Each tab keeps a separate list passed to its loader and to setNewData, so switching tabs
     * keeps every tab's rows.
     */
    ArrayList<StockCapitalData> dtData = new ArrayList<>();

    /** 大宗交易 */
    FundBigDealLoader bigDealController;
    ArrayList<StockCapitalData> bdData = new ArrayList<>();

    /** 融资融券 */
    MarginTradingLoader marginTradingController;
    ArrayList<StockCapitalData> mtData = new ArrayList<>();

    /** 做空数据-港股 */
    ShortSellingLoader zuoKongHKController;
    /**
     * After the controller is created, this holds one placeholder whose shortSellingList carries
     * the rows.
     */
    ArrayList<StockCapitalData> zuokongHKData = new ArrayList<>();

    /** 做空数据-美股 */
    FundShortSellingLoader zuoKongUSController;
    ArrayList<StockCapitalData> zuokongUSData = new ArrayList<>();

    /** 3个通在这里：沪、深、港 */
    ShareHoldingLoader tongController;
    /**
     * The loader is created with whichever tong title is opened first and is then reused for the
     * other two titles.
     */
    ArrayList<StockCapitalData> tongData = new ArrayList<>();


}
