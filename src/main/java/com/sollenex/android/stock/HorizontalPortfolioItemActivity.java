/*
 * Shows a portfolio's entries as a full-screen landscape table: a fixed first column and thirteen
 * columns that scroll sideways, where tapping a column header sorts the rows. onCreate reads the
 * rows, their quotes and the sort state from the intent, builds the header and list, and applies
 * that sort. onResume reloads the rows over HTTP; applyStocks then sends quote requests by
 * category, and each reply goes through onQuoteMapLoaded, which merges it into quoteMap, re-sorts
 * and refills the adapter. Live updates come from a QuoteHeartbeatController that gets
 * MessageService through the service binding and queries only the visible symbols; its QuoteResult
 * events arrive over EventBus, are batched, and go to onQuotecsLoaded. The fields stocks (current
 * row order), originalStocks (order before the first sort) and quoteMap are shared by all these
 * paths, and onStop posts the sort state back as a SortStateEvent.
 */
package com.sollenex.android.stock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ListUtils;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.querier.QuoteHeartbeatController;
import com.sollenex.android.common.querier.engine.QuoteQueryEngine;
import com.sollenex.android.common.querier.requests.Query;
import com.sollenex.android.common.querier.requests.SymbolQuery;
import com.sollenex.android.common.querier.results.QuoteResult;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.common.userguide.HotStocksActivity;
import com.sollenex.android.common.widget.HorizontalPortfolioListView;
import com.sollenex.android.common.widget.NewPortfolioListView;
import com.sollenex.android.common.widget.SNBTipsView;
import com.sollenex.android.cube.CubeTopListActivity;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.message.client.ValueBinder;
import com.sollenex.android.stock.adapter.HorizontalPortfolioListAdapter;
import com.sollenex.android.stock.fragment.PortfolioFragment;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.model.StockStatus;
import com.sollenex.android.stock.navigation.PortfolioNavigator;
import com.sollenex.android.stock.chart.PrivilegeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HorizontalPortfolioItemActivity extends BaseActivity {

    private HorizontalPortfolioListAdapter adapter;
    private HorizontalPortfolioListView horizontalListView;
    private TextView titleHeader;
    private TextView netValueHeader;
    private TextView dailyGainHeader;
    private TextView changePercentHeader;
    private TextView currentPriceHeader;
    private TextView amountHeader;
    private TextView turnoverHeader;
    private TextView marketCapHeader;
    private TextView floatCapHeader;
    private TextView amplitudeHeader;
    private TextView yearChangeHeader;
    private TextView volumeRatioHeader;
    private TextView peHeader;
    private TextView pbHeader;
    private View emptyView;
    private NewPortfolioListView portfolioListView;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout rootLayout;
    /**
     * Last scroll state reported by the list; 0 is SCROLL_STATE_IDLE, and onQuotecsLoaded redraws
     * rows only while it is idle.
     */
    private int scrollState = 0;
    /**
     * Read from the intent. The values 1, 2 and 3 choose the header texts, the quote request path,
     * the empty-view content and which quote value the first two comparators use.
     */
    private int category;
    /**
     * Row order as it was before the first sort, copied by sortStocks when it is null. cancelSort
     * shows it again, and every successful load sets it back to null because the rows have been
     * replaced.
     */
    private List<PortfolioStock> originalStocks;
    /**
     * Current row order, sorted in place by sortStocks. It is replaced by the intent extra, by
     * cube or portfolio load results, and by the default branch of sortStocks.
     */
    private List<PortfolioStock> stocks = new ArrayList<PortfolioStock>();
    private Portfolio portfolio;
    private List<StockQuote> stockQuotes;
    private LinearLayout headerLayout;
    /**
     * Quotes keyed by symbol. Entries are only added or overwritten, never removed, and this map
     * is what the adapter and getVisibleSymbols read.
     */
    private Map<String, StockQuoteV4> quoteMap = new HashMap<>();
    /**
     * -1 means no sort is active. Otherwise it is the comparator index 0 to 12 in sortStocks,
     * which also sets this field when it sorts.
     */
    private int sortType = -1;
    /**
     * 1 for ascending and -1 for descending; every comparator multiplies its result by this.
     * updateSortArrow sets 0 when a column cycles back to unsorted.
     */
    private int sortDirection;
    /**
     * Set by showCancelSortButton. While it is false, cancelSort returns without doing anything.
     */
    private boolean sortCancelable = false;
    private SNBTipsView tipsView;
    /**
     * Three-state value for the price or net value column: 0 unsorted, -1 descending, 1 ascending.
     * It is read from the intent and posted back in onStop.
     */
    private int sortByCurrent;
    /**
     * One three-state value shared by the header columns item3, item4, item8 and item11.
     * sortValueType records which of them it belongs to.
     */
    private int sortByChange;
    /**
     * These four flags record which of the columns sharing sortByChange was clicked last. Clicking
     * a different one makes its cycle start again from 0.
     */
    private boolean sortFallFlag;
    private boolean sortRiseFlag;
    private boolean sortAmountFlag;
    private boolean sortTurnoverFlag;
    /**
     * Three-state values, one per header column, each stepped by nextSortState and zeroed by
     * resetSortFields.
     */
    private int sortState5;
    private int sortState6;
    private int sortState7;
    private int sortState8;
    private int sortState9;
    private int sortState10;
    private int sortState11;
    private int sortState12;
    private int sortState13;
    private int sortState14;
    /**
     * Set in initHeaderColumns to one fifth of the screen width left after the 150dp fixed column.
     * The scroll limit for category 1 is thirteen of these widths.
     */
    private int columnWidth;
    private ImageView turnToPortraitImage;
    /**
     * One callback shared by every fetchQuotesBatch page; its replies are merged into quoteMap.
     */
    private HostBoundRequest<List<StockQuote>> quoteCallback = new StockQuoteCallback(this);
    /**
     * Polls live quotes for the visible symbols once MessageService is bound. startQuerier,
     * stopQuerier and refreshIfQueryChanged manage its query.
     */
    private QuoteHeartbeatController quoteQuerier = new QuoteHeartbeatController(new QuoteQueryEngine(2000L));
    private long userId;
    private MessageService messageService;
    /**
     * Quotes from QuoteResult events collect here until onQuotecUpdate flushes them, at most once
     * every 100 ms.
     */
    private List<Quotec> pendingQuotes = new ArrayList<Quotec>();
    private long lastUpdateTime = 0;
    /**
     * Chooses which column sortByChange refers to: 0 item3 (sort 1), 1 item4 (sort 2), 2 item8
     * (sort 6), 3 item11 (sort 9).
     */
    private int sortValueType;
    /**
     * The value read from the intent; cancelSort restores sortValueType to it.
     */
    private int defaultSortValueType;
    private View headView;
    private HorizontalPortfolioItemActivity context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls come before
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        disableSwipeBack();
        // context must be set before setupListView, which builds its views and adapter with it.
        context = this;
        setContentView(R.layout.activity_horizontal_portfolio);

        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.smart_refresh_layout_horizontal_portfolio);
        refreshLayout.setEnableLoadMore(false);
        rootLayout = (RelativeLayout) findViewById(R.id.horizontal_portfolio_layout);
        portfolioListView = (NewPortfolioListView) findViewById(R.id.horizontal_portfolio_list_view);
        turnToPortraitImage = (ImageView) findViewById(R.id.turn_to_portrait_image);
        turnToPortraitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Order matters: setupListView reads category and portfolio filled in by readArguments,
        // and applySortAndRefresh needs the header TextViews and the adapter that setupListView
        // creates.
        readArguments();
        setupListView();
        applySortAndRefresh(quoteMap);
        // bind message service
        bindService(new Intent(this, MessageService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Without extras every field keeps its default, so all sort states stay 0 and no sort is
     * applied.
     */
    private void readArguments() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            portfolio = intent.getExtras().getParcelable("arg_portfolio");
            category = intent.getExtras().getInt("arg_category");
            userId = intent.getExtras().getLong("arg_user_id");
            stocks = intent.getExtras().getParcelableArrayList("PortfolioStocks");
            stockQuotes = intent.getExtras().getParcelableArrayList("StockQuotes");

            sortByCurrent = intent.getExtras().getInt("SortByCurrent");
            sortByChange = intent.getExtras().getInt("SortByChange");
            sortValueType = intent.getExtras().getInt("SortValueType");
            // Kept so that cancelSort can return sortValueType to the value the screen opened
            // with.
            defaultSortValueType = sortValueType;
        }

        if (stockQuotes == null) {
            return;
        }
        // Each StockQuote passed in is turned into a StockQuoteV4 with toOldQuote. If a symbol
        // appears twice, the later quote wins.
        for (StockQuote quote : stockQuotes) {
            quoteMap.put(quote.symbol, quote.toOldQuote());
        }
    }

    /**
     * Turns the intent's three values into sortType and sortDirection and marks the matching
     * header. sortByCurrent is checked first, so it wins when both are non-zero. For example,
     * sortByChange -1 with sortValueType 1 gives sortType 2, direction -1 and a down arrow on
     * changePercentHeader. A non-zero sortByChange whose sortValueType is outside 0 to 3 matches
     * no branch, and sortType stays -1.
     */
    private void applySortAndRefresh(Map<String, StockQuoteV4> quoteMap) {
        if (sortByCurrent == 0 && sortByChange == 0) {
            sortType = -1;
        } else if (sortByCurrent == -1) {
            sortType = 0;
            sortDirection = -1;
            // setSortArrow only draws the arrow and shows the cancel-sort look on the title; it
            // does not sort.
            setSortArrow(netValueHeader, -1);
        } else if (sortByCurrent == 1) {
            sortType = 0;
            sortDirection = 1;
            setSortArrow(netValueHeader, 1);
        } else if (sortByChange == -1 && sortValueType == 0) {
            sortType = 1;
            sortDirection = -1;
            setSortArrow(dailyGainHeader, -1);
        } else if (sortByChange == 1 && sortValueType == 0) {
            sortType = 1;
            sortDirection = 1;
            setSortArrow(dailyGainHeader, 1);
        } else if (sortByChange == -1 && sortValueType == 1) {
            sortType = 2;
            sortDirection = -1;
            setSortArrow(changePercentHeader, -1);
        } else if (sortByChange == 1 && sortValueType == 1) {
            sortType = 2;
            sortDirection = 1;
            setSortArrow(changePercentHeader, 1);
        } else if (sortByChange == -1 && sortValueType == 2) {
            sortType = 6;
            sortDirection = -1;
            setSortArrow(marketCapHeader, -1);
        } else if (sortByChange == 1 && sortValueType == 2) {
            sortType = 6;
            sortDirection = 1;
            setSortArrow(marketCapHeader, 1);
        } else if (sortByChange == -1 && sortValueType == 3) {
            sortType = 9;
            sortDirection = -1;
            setSortArrow(yearChangeHeader, -1);
        } else if (sortByChange == 1 && sortValueType == 3) {
            sortType = 9;
            sortDirection = 1;
            setSortArrow(yearChangeHeader, 1);
        }
        // Rows are sorted before they are handed to the adapter, so the first draw already shows
        // the requested order.
        if (sortType != -1) {
            sortStocks(sortType, sortDirection);
        }
        adapter.setStocks(stocks);
        adapter.putQuotes(quoteMap);
        adapter.notifyDataSetChanged();
    }

    /**
     * Every header click first resets all arrows to the neutral icon, then picks the action by
     * view id. Each column cycles through nextSortState (0 to -1 to 1 to 0), and updateSortArrow
     * sorts with the comparator index passed in, or cancels the sort when the state reaches 0.
     */
    private void bindHeaderClickListeners(View item) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSortArrows(); //first clear all the arrows in the list_portfolio stock header, then add new sort arrows
                switch (item.getId()) {
                    case R.id.item1:
                        cancelSort();
                        break;
                    case R.id.item2_ll:
                        // resetAndReturn zeroes every column's state but returns this column's
                        // previous value, so only the clicked column continues its cycle and all
                        // others start over.
                        sortByCurrent = resetAndReturn(sortByCurrent);
                        sortByCurrent = nextSortState(sortByCurrent);
                        updateSortArrow(netValueHeader, 0, sortByCurrent);
                        break;
                    case R.id.item3_ll:
                        sortByChange = resetAndReturn(sortByChange);
                        // When another column sharing sortByChange was active, the shared value is
                        // set to 0 so this column starts at -1. For example, after item4 reached
                        // -1, clicking item3 goes 0 then -1 instead of jumping to 1.
                        if (sortFallFlag | sortAmountFlag | sortTurnoverFlag) {
                            sortByChange = 0;
                        }
                        sortFallFlag = false;
                        sortRiseFlag = true;
                        sortAmountFlag = false;
                        sortTurnoverFlag = false;
                        sortByChange = nextSortState(sortByChange);
                        // Records which column owns sortByChange. The value is posted in onStop
                        // and matched back to a sortType by applySortAndRefresh.
                        sortValueType = 0;
                        updateSortArrow(dailyGainHeader, 1, sortByChange);
                        break;
                    case R.id.item4_ll:
                        sortByChange = resetAndReturn(sortByChange);
                        if (sortRiseFlag | sortAmountFlag | sortTurnoverFlag) {
                            sortByChange = 0;
                        }
                        sortFallFlag = true;
                        sortRiseFlag = false;
                        sortAmountFlag = false;
                        sortTurnoverFlag = false;
                        sortByChange = nextSortState(sortByChange);
                        sortValueType = 1;
                        updateSortArrow(changePercentHeader, 2, sortByChange);
                        break;
                    case R.id.item5_ll:
                        sortState5 = resetAndReturn(sortState5);
                        sortState5 = nextSortState(sortState5);
                        updateSortArrow(currentPriceHeader, 3, sortState5);
                        break;
                    case R.id.item6_ll:
                        sortState6 = resetAndReturn(sortState6);
                        sortState6 = nextSortState(sortState6);
                        updateSortArrow(amountHeader, 4, sortState6);
                        break;
                    case R.id.item7_ll:
                        sortState7 = resetAndReturn(sortState7);
                        sortState7 = nextSortState(sortState7);
                        updateSortArrow(turnoverHeader, 5, sortState7);
                        break;
                    case R.id.item8_ll:
                        sortByChange = resetAndReturn(sortByChange);
                        if (sortRiseFlag | sortFallFlag | sortTurnoverFlag) {
                            sortByChange = 0;
                        }
                        sortFallFlag = false;
                        sortRiseFlag = false;
                        sortAmountFlag = true;
                        sortTurnoverFlag = false;
                        sortByChange = nextSortState(sortByChange);
                        sortValueType = 2;
                        updateSortArrow(marketCapHeader, 6, sortByChange);
                        break;
                    case R.id.item9_ll:
                        sortState9 = resetAndReturn(sortState9);
                        sortState9 = nextSortState(sortState9);
                        updateSortArrow(floatCapHeader, 7, sortState9);
                        break;
                    case R.id.item10_ll:
                        sortState10 = resetAndReturn(sortState10);
                        sortState10 = nextSortState(sortState10);
                        updateSortArrow(amplitudeHeader, 8, sortState10);
                        break;
                    case R.id.item11_ll:
                        sortByChange = resetAndReturn(sortByChange);
                        if (sortRiseFlag | sortFallFlag | sortAmountFlag) {
                            sortByChange = 0;
                        }
                        sortFallFlag = false;
                        sortRiseFlag = false;
                        sortAmountFlag = false;
                        sortTurnoverFlag = true;
                        sortByChange = nextSortState(sortByChange);
                        sortValueType = 3;
                        updateSortArrow(yearChangeHeader, 9, sortByChange);
                        break;
                    case R.id.item12_ll:
                        sortState12 = resetAndReturn(sortState12);
                        sortState12 = nextSortState(sortState12);
                        updateSortArrow(volumeRatioHeader, 10, sortState12);
                        break;
                    case R.id.item13_ll:
                        sortState13 = resetAndReturn(sortState13);
                        sortState13 = nextSortState(sortState13);
                        updateSortArrow(peHeader, 11, sortState13);
                        break;
                    case R.id.item14_ll:
                        sortState14 = resetAndReturn(sortState14);
                        sortState14 = nextSortState(sortState14);
                        updateSortArrow(pbHeader, 12, sortState14);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 清空所有排序状态，返回传入的原值
    private int resetAndReturn(int sortState) {
        // The argument is a copy, so zeroing the fields does not change the value returned.
        resetSortFields();
        return sortState;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means QuoteResult events reach
        // onQuotecUpdate only while the screen is resumed.
        EventBus.getDefault().register(this);

        // The adapter is created in setupListView during onCreate; the check keeps startQuerier
        // from reading visible rows before it exists.
        if(isAdapterReady()) {
            startQuerier();
        }
        // Refreshes quotes for the rows already shown, then loadPortfolioStocks fetches the row
        // list again; its reply triggers a further round of quote requests.
        onRefreshRequested();

        loadPortfolioStocks(portfolio);

        // On API 27 and above the orientation is asked for again on every resume, and onPause
        // switches the request to portrait.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tipsView != null)
            tipsView.hideIfShowing();
        EventBus.getDefault().unregister(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Live polling stops while the screen is not visible; onResume starts it again.
        stopQuerier();
        // Sends the same three values readArguments takes from the intent, so whoever receives the
        // event can restore this sort.
        EventBus.getDefault().post(new PortfolioFragment.SortStateEvent(sortByCurrent, sortByChange, sortValueType));
    }

    /**
     * 通过 HTTP 刷新列表中股票的行情数据
     */
    public void onRefreshRequested() {
        // With this privilege enabled, no HTTP refresh is made here at all.
        if (PrivilegeManager.getInstance().isHkLv2Enabled()) {
            return;
        }
        // do nothing when data is not ready
        if (adapter == null || adapter.getStocks() == null || adapter.getStocks().size() == 0) {
            return;
        }
        // 仅股票分类
        if (category != 1) {
            return;
        }
        // 按是否延时行情分组
        List<String> delayList = new ArrayList<>();
        List<String> realtimeList = new ArrayList<>();

        List<PortfolioStock> stocks = adapter.getStocks();
        for (int i = 0; i < stocks.size(); i++) {
            PortfolioStock stock = stocks.get(i);
            if (stock.isDelay()) {
                delayList.add(stock.getSymbol());
            } else {
                realtimeList.add(stock.getSymbol());
            }
        }
        if (delayList.size() > 0) {
            requestQuotesByHttp(delayList, true);
        }
        if (realtimeList.size() > 0) {
            requestQuotesByHttp(realtimeList, false);
        }
    }

    /**
     * Sends the symbols in pages of 50, joined with commas, all sharing one callback. For example,
     * 120 symbols give three requests of 50, 50 and 20. Each page's reply goes to onQuotecsLoaded
     * as it arrives; a failure is only logged.
     */
    private void requestQuotesByHttp(List<String> symbols, boolean isDelay) {
        HostBoundRequest<ArrayList<Quotec>> quoteCallback = new HostBoundRequest<ArrayList<Quotec>>(this) {
            @Override
            public void onSuccess(ArrayList<Quotec> quotes) {
                onQuotecsLoaded(quotes);
            }

            @Override
            public void onError(SNBFClientException error) {
                Logger2.debugWithThrowable("HorizontalPortfolioItemActivity", "othersByHttp failed.", error);
            }
        };

        List<List<String>> symbolPages = ListUtils.partition(symbols, 50);
        for (List<String> page : symbolPages) {
            ApiSession.getHttpClient().fetchQuotesByHttp(
                NumberFormatter.join(page, ","),
                isDelay, quoteCallback
            );
        }
    }

    /**
     * 配置组合股票列表，包含了两个列表，作为股票与行情显示
     */

    private void setupListView() {
        // The inner ListView of portfolioListView loses its divider and padding clipping and takes
        // the theme's selector.
        ListView listView = (ListView) portfolioListView.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setSelector(ResourceUtils.getThemeDrawable(R.attr.attr_listview_selector, getTheme()));
        listView.setDivider(null);
        // 禁止掉系统的下拉刷新
        portfolioListView.setPullToRefreshEnabled(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                loadPortfolioStocks(portfolio);
            }
        });

        setListTitle("portfolio");

        // A vertical wrapper holds the header row above the scrolling list, with a 50dp bottom
        // margin.
        LinearLayout wrapperLayout = new LinearLayout(context);
        wrapperLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams wrapperLayoutLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wrapperLayoutLP.setMargins(0,0,0,(int)DensityUtil.dp2px(50));
        wrapperLayout.setLayoutParams(wrapperLayoutLP);

        // 在ListView上加一个表头，横向滑动
        headView = LayoutInflater.from(context).inflate(R.layout.horizontallistview_head, null);
        headView.setVisibility(View.VISIBLE);

        headerLayout = (LinearLayout) headView.findViewById(R.id.head);

        // The header background follows the day or night setting.
        if(ThemeManager.getInstance().isNightMode()){
            headView.setBackgroundResource(R.drawable.horizontal_list_row_underline_bg_night);
        }else {
            headView.setBackgroundResource(R.drawable.horizontal_list_row_underline_bg_day);
        }

        // initHeaderColumns must run before the scroll limit is set further down, because it
        // computes columnWidth.
        initHeaderColumns(headView);
        wrapperLayout.addView(headView);

        // add horizontal listView
        horizontalListView = new HorizontalPortfolioListView(context);
        horizontalListView.setDivider(null);
        horizontalListView.setVerticalScrollBarEnabled(false);
        // The header row is given to the list as contentLayout before bindContentTouch, so both
        // are handled by the same list view.
        horizontalListView.contentLayout = headerLayout;

        if (horizontalListView.getParent() != null) {  // remove list view from its current parent
            ((ViewGroup) horizontalListView.getParent()).removeView(horizontalListView);
        }
        wrapperLayout.addView(horizontalListView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        horizontalListView.bindContentTouch();

        // add wrapper layout to the list
        portfolioListView.addView(wrapperLayout);

        // 股票分类、自定义分组且是自己的组合时，添加持仓卡片容器
        if (category == 1
                && portfolio.getType() == -1
                && isMyPortfolio()) {
            FrameLayout viewRoot = new FrameLayout(context);
            viewRoot.setId(R.id.position_card_in_list);
            horizontalListView.addHeaderView(viewRoot);
            viewRoot.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The adapter is created only once; when onQuoteMapLoaded calls setupListView again, the
        // new list reuses it with its rows and quotes.
        if (adapter == null) {
            adapter = new HorizontalPortfolioListAdapter(context);
            adapter.setDisplayMode(category);
            adapter.setPortfolio(portfolio);
            adapter.refreshStyle();
        }
        horizontalListView.setAdapter(adapter);
        // The fixed first column is 150dp, the same width initHeaderColumns subtracts before
        // dividing by five.
        horizontalListView.setFixedFirstColumnWidth((int) DensityUtil.dp2px(150));
        // Category 1 can scroll across thirteen columns. For example, columnWidth 294 gives a
        // limit of 3822 pixels. Other categories get 0.
        if (category == 1) {
            horizontalListView.setScrollLimitedWidth(columnWidth * 13);
        } else {
            horizontalListView.setScrollLimitedWidth(0);
        }

        // set horizontalListView's listener
        horizontalListView.setOnHorizontalScrollChangedListener(new HorizontalPortfolioListView.OnHorizontalScrollChangedListener() {
            @Override
            public void onScrollChanged(int x) {
                // Each horizontal scroll offset is passed to the adapter so the rows move with the
                // header.
                adapter.setScrollOffset(x);
            }
        });

        horizontalListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Kept so that onQuotecsLoaded can skip redraws during a scroll. When scrolling
                // stops, the live query is moved to the rows now visible.
                HorizontalPortfolioItemActivity.this.scrollState = scrollState;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {   // 滚动结束
                    refreshIfQueryChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstChild = view.getChildAt(firstVisibleItem);
                // Pull-to-refresh is allowed only when the first row is showing and its top is at
                // 0, so it does not fire in the middle of the list.
                if (firstVisibleItem == 0 && (firstChild == null || firstChild.getTop() == 0)) {
                    // 是否滑动到顶部
                    refreshLayout.setEnableRefresh(true);
                } else {
                    refreshLayout.setEnableRefresh(false);
                }
            }
        });

        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts header views, so these are subtracted to get the adapter index.
                int index = position - horizontalListView.getHeaderViewsCount();
                PortfolioStock stock = (PortfolioStock) adapter.getItem(index);
                if (stock == null) {
                    return;
                }
                StockQuoteV4 quote = adapter.getQuotes().get(stock.getSymbol());
                // A row without a quote does not open the chart.
                if (quote == null) {
                    return;
                }
                // Every row that has a quote is passed to the chart screen as a StockQuote copy,
                // along with the clicked row's position in that list.
                ArrayList<StockQuote> stockQuotes = new ArrayList<>();
                int chartIndex = 0;
                for (PortfolioStock item : adapter.getStocks()) {
                    StockQuoteV4 itemQuote = adapter.getQuotes().get(item.getSymbol());
                    if (itemQuote == null) {
                        continue;
                    }
                    // Rows are matched by identity. For example, with rows A (no quote), B and C,
                    // clicking C gives a list [B, C] with index 1.
                    if (item == stock) {
                        chartIndex = stockQuotes.size();
                    }
                    addQuoteCopy(stockQuotes, itemQuote);
                }
                Intent intent = new Intent(HorizontalPortfolioItemActivity.this, StockBigChartActivity.class);
                intent.putParcelableArrayListExtra("extra.stock_list", stockQuotes);
                intent.putExtra("extra.stock_index", chartIndex);
                intent.putExtra("extra.from_horizontal", true);
                HorizontalPortfolioItemActivity.this.startActivity(intent);
                TrackEvent e;
                // The tracking event depends on the category; the clicked symbol is added as a
                // parameter.
                if (category == 3) {
                    e = new TrackEvent(1400, 7);
                } else {
                    e = new TrackEvent(1200, 2);
                }
                e.addParam("symbol", quote.getSymbol());
                EventTracker.track(e);
            }
        });
    }

    /**
     * Copies a StockQuoteV4 into a new StockQuote for the chart screen. Field names differ: flag
     * becomes status, fallStop and riseStop become limitDown and limitUp, and the Ext values fill
     * the pp fields. The percent, amplitude, ppPercent and ppChange values are narrowed to float,
     * and the timestamp is cast to long.
     */
    private void addQuoteCopy(ArrayList<StockQuote> outputList, StockQuoteV4 quote) {
        StockQuote stockQuote = new StockQuote();
        stockQuote.symbol = quote.getSymbol();
        stockQuote.name = quote.getName();
        stockQuote.code = quote.getCode();
        stockQuote.current = quote.getCurrent();
        stockQuote.volume = quote.getVolume();
        stockQuote.amount = quote.getAmount();
        stockQuote.percent = (float) quote.getPercentage();
        stockQuote.change = quote.getChange();
        stockQuote.limitDown = quote.getFallStop();
        stockQuote.limitUp = quote.getRiseStop();
        stockQuote.type = quote.getType();
        stockQuote.tickSize = quote.getTickSize();
        stockQuote.lotSize = quote.getLotSize();
        stockQuote.status = quote.getFlag();
        stockQuote.marketCapital = quote.getMarketCapital();
        stockQuote.turnoverRate = quote.getTurnoverRate();
        stockQuote.amplitude = (float) quote.getAmplitude();
        stockQuote.floatMarketCapital = quote.getFloatMarketCapital();

        stockQuote.lastClose = quote.getLastClose();
        stockQuote.ppCurrent = quote.getCurrentExt();
        stockQuote.ppPercent = (float) quote.getPercentExt();
        stockQuote.ppChange = (float) quote.getPpChange();
        stockQuote.timestamp = (long) quote.getTimestampExt();

        outputList.add(stockQuote);
    }

    public void setListTitle(String text) {
        // The name is resolved first and then built into the title shown by portfolioListView.
        String title = AppDataRefresher.getInstance().resolveName(text);
        portfolioListView.setTitle(AppDataRefresher.getInstance().buildTitle(title, context));
    }

    private void loadPortfolioStocks(final Portfolio portfolio) {
        // The session is created if needed before its HTTP client is taken.
        ApiSession.getOrCreateInstance();
        ApiService httpClient = ApiSession.getHttpClient();
        // A portfolio with id -24 is loaded as a cube list instead of portfolio stocks. The user's
        // own list uses the logged-in user's id; otherwise the id from the intent is used. One
        // page of 50 is requested.
        if (portfolio.getId() == -24) {
            final long cubeListUserId = isMyPortfolio() ? UserSession.getInstance().getUserId() : userId;

            httpClient.fetchCubes(cubeListUserId, 1, 50,
                    new HostBoundRequest<ArrayList<Cube>>(this) {
                        @Override
                        public void onSuccess(ArrayList<Cube> cubes) {
                            // Both callbacks finish the refresh, so the spinner stops whether the
                            // load succeeds or fails.
                            refreshLayout.finishRefresh();
                            portfolioListView.showContent(horizontalListView);

                            // Each cube becomes a row that has only a symbol and a name; quotes
                            // are requested later by dispatchStocksByType.
                            List<PortfolioStock> list = new ArrayList<>(cubes.size());
                            for (Cube cube : cubes) {
                                PortfolioStock stock = new PortfolioStock();
                                stock.setSymbol(cube.getSymbol());
                                stock.setStockName(cube.getName());
                                list.add(stock);
                            }
                            stocks = list;
                            originalStocks = null;
                            applyStocks(list);
                        }

                        @Override
                        public void onError(SNBFClientException error) {
                            refreshLayout.finishRefresh();
                            ToastUtil.showError(error);
                            // The error view replaces the list only when nothing is shown yet;
                            // rows already on screen stay, with only a toast.
                            if (adapter.getCount() == 0 && horizontalListView != null) {
                                portfolioListView.showError(error, horizontalListView);
                                if (headView != null)
                                    headView.setVisibility(View.GONE);
                            }
                        }
                    }
            );
        } else {
            // Asks for page 1 with a page size of 10000, so all entries of the portfolio come in
            // one reply.
            httpClient.fetchPortfolioStocks(userId, portfolio.getId(), category, 1, 10000,
                    new HostBoundRequest<List<PortfolioStock>>(this) {
                        @Override
                        public void onError(SNBFClientException error) {
                            refreshLayout.finishRefresh();
                            ToastUtil.showError(error);
                            if (adapter.getCount() == 0 && horizontalListView != null) {
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                if (headView != null)
                                    headView.setVisibility(View.GONE);
                                portfolioListView.showError(error, horizontalListView);
                            }
                        }

                        @Override
                        public void onSuccess(List<PortfolioStock> portfolioStocks) {
                            refreshLayout.finishRefresh();
                            portfolioListView.showContent(horizontalListView);

                            // An empty reply keeps the previous stocks list, but applyStocks still
                            // goes on to showEmptyView. A null reply changes nothing, because
                            // applyStocks returns at once.
                            if (portfolioStocks != null && portfolioStocks.size() > 0) {
                                stocks = portfolioStocks;
                                originalStocks = null;
                            }
                            applyStocks(portfolioStocks);
                            // Only the stock category posts the loaded rows on EventBus.
                            if (category == 1)
                                EventBus.getDefault().post(new PortfolioFragment.StocksLoadedEvent(portfolioStocks));
                        }
                    }
            );
        }
    }

    private void applyStocks(List<PortfolioStock> stocks) {
        if (stocks == null) return;

        // Delay flags must be set before dispatch, because requestStockQuotesByType splits symbols
        // by isDelay.
        markDelayedStocks(stocks);//将前二十支之后的股票设置为需要延时
        dispatchStocksByType(stocks);
    }

    /**
     * An empty or null list shows the empty view. Categories 1 and 2 use the batch quote path,
     * category 3 uses paged V4 requests, and any other value requests nothing.
     */
    private void dispatchStocksByType(List<PortfolioStock> stocks) {
        if (stocks == null || stocks.size() == 0) {
            showEmptyView();
            return;
        }

        // 1: 股票, 3: 组合, 2: 基金
        switch (category) {
            case 1:
                requestStockQuotesByType(stocks);
                break;
            case 3:
                requestQuotesPaged(stocks);
                break;
            case 2:
                requestStockQuotesByType(stocks);
                break;
        }
    }

    private void requestStockQuotesByType(List<PortfolioStock> stocks) {
        List<String> delayedSymbols = new ArrayList<>();
        List<String> realtimeSymbols = new ArrayList<>();
        List<String> specialCategorySymbols = new ArrayList<>();

        // The special-type check comes first, so rows of types 21, 23 and 24 always go to
        // fetchQuotesV4, even if they are flagged as delayed.
        for (int i = 0; i < stocks.size(); i++) {
            PortfolioStock stock = stocks.get(i);
            if (isSpecialCategory(stock.getType())) {
                specialCategorySymbols.add(stock.getSymbol());
            } else if (stock.isDelay()) {
                delayedSymbols.add(stock.getSymbol());
            } else {
                realtimeSymbols.add(stock.getSymbol());
            }
        }

        // With this privilege, delayed symbols are requested as realtime.
        if (PrivilegeManager.getInstance().isHkLv2Enabled()) {
            realtimeSymbols.addAll(delayedSymbols);
            delayedSymbols.clear();
        }

        // requestQuotesBatch skips empty lists, so each call costs a request only when it has
        // symbols.
        requestQuotesBatch(delayedSymbols, true, quoteCallback);
        requestQuotesBatch(realtimeSymbols, false, quoteCallback);
        requestQuotesV4(specialCategorySymbols);

        // The querier is not started when it already holds a query with an empty symbol string.
        // With no query, or a non-empty one, startQuerier replaces it with the visible symbols.
        if (quoteQuerier.getQuote() != null && TextUtils.isEmpty(((SymbolQuery) quoteQuerier.getQuote()).symbol)) {
            return;
        }
        startQuerier();
    }

    /**
     * Splits the symbols into pages of 50 joined with commas, and sends one fetchQuotesBatch per
     * page with the shared callback. For example, 101 symbols give three requests.
     */
    private void requestQuotesBatch(List<String> symbols, boolean isDelay, HostBoundRequest<List<StockQuote>> quoteCallback) {
        if (symbols == null || symbols.size() == 0) {
            return;
        }

        List<List<String>> symbolPages = ListUtils.partition(symbols, 50);
        for (List<String> page : symbolPages) {
            ApiSession.getHttpClient().fetchQuotesBatch(
                NumberFormatter.join(page, ","),
                isDelay, quoteCallback
            );
        }
    }

    private void requestQuotesV4(List<String> symbols) {
        if (symbols == null || symbols.size() == 0) {
            return;
        }
        ApiService httpClient = ApiSession.getHttpClient();
        // One request covers all the special-type symbols. An empty reply only switches to the
        // content view; a non-empty one is merged through onQuoteMapLoaded.
        httpClient.fetchQuotesV4(symbols, null, false, new HostBoundRequest<Map<String, StockQuoteV4>>(this) {
            @Override
            public void onSuccess(Map<String, StockQuoteV4> quotes) {
                portfolioListView.showContent(horizontalListView);
                if (quotes == null || quotes.size() == 0) {
                    return;
                }
                onQuoteMapLoaded(quotes);
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
                if (adapter.getCount() == 0 && horizontalListView != null) {
                    // The cause of the error, not the error itself, is passed to the error view.
                    portfolioListView.showError(error.getCause(), horizontalListView);
                    if (headView != null)
                        headView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void requestQuotesPaged(List<PortfolioStock> stocks) {
        List<String> symbols = new ArrayList<>();
        for (PortfolioStock stock: stocks) {
            symbols.add(stock.getSymbol());
        }
        // Each round keeps its own count of finished pages, whether they failed or succeeded.
        final int[] finishedRequests = {0};

        // 每批最多 200 个代码，全部返回后合并处理
        final int totalRequests = (int)Math.ceil(symbols.size() / 200f );
        // Shared by every page of this round, so the adapter gets one combined update instead of
        // one per page.
        final Map<String, StockQuoteV4> merge = new HashMap<>();
        for (int i = 0; i < totalRequests; i++) {
            final List<String> page = symbols.subList((i * 200),
                    Math.min((i * 200) + 200, symbols.size()));

            getHttpService().fetchQuotesV4(page, null, new HostBoundRequest<Map<String, StockQuoteV4>>(this) {
                @Override
                public void onError(SNBFClientException error) {
                    finishedRequests[0]++;
                    // A failed page still counts. If it is the last to finish and some page
                    // succeeded, the merged quotes are applied; if every page fails, nothing is
                    // applied.
                    if (finishedRequests[0] == totalRequests && merge.size() > 0) {
                        onQuoteMapLoaded(merge);
                    }
                    ToastUtil.showError(error);
                    if (adapter.getCount() == 0 && horizontalListView != null) {
                        portfolioListView.showError(error, horizontalListView);
                        if (headView != null)
                            headView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(Map<String, StockQuoteV4> quotes) {
                    portfolioListView.showContent(horizontalListView);
                    finishedRequests[0]++;
                    merge.putAll(quotes);
                    // The merged map is applied once, by the callback that brings the count up
                    // to totalRequests.
                    if (finishedRequests[0] == totalRequests) {
                        onQuoteMapLoaded(merge);
                    }
                }
            });
        }
    }

    /**
     * The given map is merged into this.quoteMap. The root layout is rebuilt with the list and the
     * portrait button, because showEmptyView removes all views. The active sort is reapplied
     * before the adapter is refilled.
     */
    private void onQuoteMapLoaded(Map<String, StockQuoteV4> quoteMap) {
        // Rows that have a quote take the quote's name; rows without one keep theirs.
        List<PortfolioStock> list = stocks;
        for (PortfolioStock stock : list) {
            StockQuoteV4 quoteV4 = quoteMap.get(stock.getSymbol());
            if (quoteV4 == null) {
                continue;
            }
            stock.setStockName(quoteMap.get(stock.getSymbol()).getName());
        }
        // StockQuoteCallback passes this.quoteMap itself, and then the merge is skipped.
        if (this.quoteMap != quoteMap) {
            this.quoteMap.putAll(quoteMap);
        }

        if (stocks.size() > 0) {
            // showEmptyView may have replaced everything in rootLayout, so the list and the
            // portrait button are added back in this order.
            rootLayout.removeAllViews();
            rootLayout.addView(portfolioListView);
            rootLayout.addView(turnToPortraitImage);
            // The active sort runs again so that new quote values decide the order.
            if (sortType != -1) {
                sortStocks(sortType, sortDirection);
            }
            // setupListView runs again only if the list or the adapter is missing.
            if (horizontalListView == null || adapter == null) {
                setupListView();
            }
            if (headView != null)
                headView.setVisibility(View.VISIBLE);

            adapter.setStocks(stocks);
            adapter.putQuotes(this.quoteMap);
            adapter.notifyDataSetChanged();
        } else {
            // With no rows, the empty view is shown instead.
            showEmptyView();
        }
    }

    /**
     * New quotes always go into the adapter, but the list is redrawn only while idle, so rows do
     * not jump during a scroll; the next update after scrolling shows them. With a sort active the
     * rows are sorted again; otherwise the pre-sort order is shown when it exists.
     */
    public void onQuotecsLoaded(List<Quotec> quotes) {
        if (adapter != null) {
            adapter.updateQuotes(quotes);
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (sortType != -1) {
                    // 有排序时，刷新排序
                    sortStocks(sortType, sortDirection);
                    adapter.setStocks(stocks);
                } else {
                    adapter.setStocks(originalStocks == null ? stocks : originalStocks);
                }
                adapter.putQuotes(quoteMap);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Turns the list's visible positions into adapter indices, with the end exclusive. For
     * example, one header view, first visible 0 and last visible 7 give start -1 (clamped to 0)
     * and end 7. If the range is empty, or subList throws, the whole list is returned instead.
     */
    public List<PortfolioStock> getVisibleStocks() {
        if (adapter == null || adapter.getCount() == 0) {
            return Collections.emptyList();
        }
        int headerViewCount = horizontalListView.getHeaderViewsCount();
        int start = horizontalListView.getFirstVisiblePosition() - headerViewCount;
        int end = horizontalListView.getLastVisiblePosition() - headerViewCount + 1;
        if (start < 0) start = 0;
        if (end >= adapter.getCount()) end = adapter.getCount();
        if (start >= end) {
            return adapter.getStocks();
        }
        try {
            // subList returns a view backed by the adapter's list, not a copy.
            return adapter.getStocks().subList(start, end);
        } catch (IndexOutOfBoundsException e) {
            return adapter.getStocks();
        }
    }

    public Map<String, StockQuoteV4> getQuoteMap() {
        // The live map is returned; callers read the same entries that are merged here.
        return quoteMap;
    }

    private void showEmptyView() {
        // The empty view is inflated only once and reused; its texts and listeners are set again
        // on each call.
        if (emptyView == null) {
            emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view_for_portfolio_tab, rootLayout, false);
            emptyView.setMinimumHeight(0);

            emptyView.getLayoutParams().height = (int)DensityUtil.dp2px(context,1280);
            emptyView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }

        // Everything in rootLayout is removed, including the list and the portrait button;
        // onQuoteMapLoaded adds them back when rows arrive.
        rootLayout.removeAllViews();
        rootLayout.addView(emptyView);
        TextView tvTips = (TextView) emptyView.findViewById(R.id.tv_tips_for_attention);
        TextView tvTips2 = (TextView) emptyView.findViewById(R.id.tv_tips_for_attention_2);
        ImageView iv = (ImageView) emptyView.findViewById(R.id.image);
        TextView tvImport = (TextView) emptyView.findViewById(R.id.tv_import);
        TextView tvCheck = (TextView) emptyView.findViewById(R.id.tv_check);
        LinearLayout portfolioAndCubeEmpty = (LinearLayout) emptyView.findViewById(R.id.portfolio_and_cube_empty);
        LinearLayout myHoldingsEmpty = (LinearLayout) emptyView.findViewById(R.id.ll_my_holdings);
        TextView tvEmptyTipHoldings = (TextView) emptyView.findViewById(R.id.empty_desc);

        if (category == 1) {
            // Portfolio id -4 and other users' portfolios get the holdings-style message; another
            // user's portfolio then has its text replaced by a fixed string.
            if (portfolio.getId() == -4 || !isMyPortfolio()) {
                portfolioAndCubeEmpty.setVisibility(View.GONE);
                myHoldingsEmpty.setVisibility(View.VISIBLE);
                tvEmptyTipHoldings.setText(R.string.empty_desc_no_holdings);
                if (!isMyPortfolio()) tvEmptyTipHoldings.setText("该分组暂无股票");
            } else {
                portfolioAndCubeEmpty.setVisibility(View.VISIBLE);
                myHoldingsEmpty.setVisibility(View.GONE);
                tvTips.setText(R.string.tips_for_stock2);
                tvTips2.setVisibility(View.INVISIBLE);
                iv.setImageDrawable(ResourceUtils.getDrawable(R.drawable.blank_stock));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AddPortfolioItemActivity.class);
                        intent.putExtra("extra_category", category);
                        intent.putExtra("extra_portfolio", portfolio);
                        startActivity(intent);
                        EventTracker.track(new TrackEvent(1200, 18));
                    }
                });
                tvImport.setVisibility(View.GONE);
                tvCheck.setText(R.string.tips_for_hot_stock);
                tvCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HotStocksActivity.class);
                        // The hot stocks screen is started for a result with request code 2.
                        startActivityForResult(intent, 2);
                        EventTracker.track(new TrackEvent(1200, 16));// 点击进入热门股选择
                    }
                });
            }
        } else if (category == 3) {
            // The cube list (id -24) gets the holdings-style message; other category 3 portfolios
            // get cube prompts with links to the top list and an explanation page.
            if (portfolio.getId() == -24) {
                portfolioAndCubeEmpty.setVisibility(View.GONE);
                myHoldingsEmpty.setVisibility(View.VISIBLE);
                tvEmptyTipHoldings.setText(R.string.empty_desc_no_my_cube);
            } else {
                portfolioAndCubeEmpty.setVisibility(View.VISIBLE);
                myHoldingsEmpty.setVisibility(View.GONE);
                tvTips.setText(R.string.tips_for_cube);
                tvTips2.setText(R.string.tips_for_cube2);
                iv.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_blank_cube, context));
                tvImport.setText(R.string.empty_tip_to_top_list);
                tvImport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CubeTopListActivity.class);
                        startActivity(intent);
                        EventTracker.track(new TrackEvent(1400, 11));
                    }
                });
                tvCheck.setText(R.string.what_is_cube);
                tvCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlOpener.open(UrlBuilder.build("/1000000001/10000001"), context);
                    }
                });
            }
        } else if (category == 2) {
            // The fund category always shows the same prompt: the image opens search, and the
            // second link opens the portfolio page.
            portfolioAndCubeEmpty.setVisibility(View.VISIBLE);
            myHoldingsEmpty.setVisibility(View.GONE);
            tvTips.setText(R.string.empty_desc_no_fund1);
            tvTips2.setVisibility(View.VISIBLE);
            tvTips2.setText(R.string.empty_desc_no_fund2);
            iv.setImageDrawable(ResourceUtils.getDrawable(R.drawable.blank_stock));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, USearchActivity.class));
                }
            });
            tvImport.setVisibility(View.GONE);
            tvCheck.setText(R.string.empty_desc_no_fund_more);
            tvCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PortfolioNavigator.openPortfolioPage(portfolio, context);
                }
            });
        }
    }


    /* mark stock entries past static_autodelay_limit for delay fetch */
    private void markDelayedStocks(List<PortfolioStock> stocks) {
        // Only rows that are delay-eligible and not exempt are counted. The twenty-first such row
        // and every later one are flagged as delayed. For example, 25 eligible rows among others
        // flag the last 5 eligible ones. Flags are only set to true here, never cleared.
        int i = 0;
        final int static_autodelay_limit = 20;
        for (PortfolioStock stock: stocks) {
            if (PriceFormatter.isDelayEligible(stock.getType()) &&
                    !PriceFormatter.isExemptFromDelay(stock.getType())) {
                if (i >= static_autodelay_limit)
                    stock.setDelay(true);
                i++;
            }
        }
    }

    private boolean isMyPortfolio() {
        // Any userId of 0 or less counts as the user's own portfolio; a missing extra reads as 0.
        return userId <= 0;
    }

    public boolean isAdapterReady() {
        // True once setupListView has created the adapter; the querier methods use this check
        // before reading visible rows.
        return adapter != null;
    }

    private void initHeaderColumns(View headView) {
        // Five columns fill the width to the right of the 150dp fixed column. For example, a
        // 2340px screen at density 3 gives (2340 - 450) / 5 = 378 pixels.
        columnWidth = (int) ((DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(150)) / 5.0f);
        LinearLayout item2 = (LinearLayout) headView.findViewById(R.id.item2_ll);

        LinearLayout item3 = (LinearLayout) headView.findViewById(R.id.item3_ll);
        LinearLayout item4 = (LinearLayout) headView.findViewById(R.id.item4_ll);
        LinearLayout item5 = (LinearLayout) headView.findViewById(R.id.item5_ll);
        LinearLayout item6 = (LinearLayout) headView.findViewById(R.id.item6_ll);
        LinearLayout item7 = (LinearLayout) headView.findViewById(R.id.item7_ll);
        LinearLayout item8 = (LinearLayout) headView.findViewById(R.id.item8_ll);
        LinearLayout item9 = (LinearLayout) headView.findViewById(R.id.item9_ll);
        LinearLayout item10 = (LinearLayout) headView.findViewById(R.id.item10_ll);
        LinearLayout item11 = (LinearLayout) headView.findViewById(R.id.item11_ll);
        LinearLayout item12 = (LinearLayout) headView.findViewById(R.id.item12_ll);
        LinearLayout item13 = (LinearLayout) headView.findViewById(R.id.item13_ll);
        LinearLayout item14 = (LinearLayout) headView.findViewById(R.id.item14_ll);

        // All thirteen sortable columns get the same width, which the category 1 scroll limit
        // relies on.
        item2.getLayoutParams().width = columnWidth;

        item3.getLayoutParams().width = columnWidth;
        item4.getLayoutParams().width = columnWidth;
        item5.getLayoutParams().width = columnWidth;
        item6.getLayoutParams().width = columnWidth;
        item7.getLayoutParams().width = columnWidth;
        item8.getLayoutParams().width = columnWidth;
        item9.getLayoutParams().width = columnWidth;
        item10.getLayoutParams().width = columnWidth;
        item11.getLayoutParams().width = columnWidth;
        item12.getLayoutParams().width = columnWidth;
        item13.getLayoutParams().width = columnWidth;
        item14.getLayoutParams().width = columnWidth;

        titleHeader = (TextView) headView.findViewById(R.id.item1);
        netValueHeader = (TextView) headView.findViewById(R.id.item2);
        dailyGainHeader = (TextView) headView.findViewById(R.id.item3);
        changePercentHeader = (TextView) headView.findViewById(R.id.item4);
        currentPriceHeader = (TextView) headView.findViewById(R.id.item5);
        amountHeader = (TextView) headView.findViewById(R.id.item6);
        turnoverHeader = (TextView) headView.findViewById(R.id.item7);
        marketCapHeader = (TextView) headView.findViewById(R.id.item8);
        floatCapHeader = (TextView) headView.findViewById(R.id.item9);
        amplitudeHeader = (TextView) headView.findViewById(R.id.item10);
        yearChangeHeader = (TextView) headView.findViewById(R.id.item11);
        volumeRatioHeader = (TextView) headView.findViewById(R.id.item12);
        peHeader = (TextView) headView.findViewById(R.id.item13);
        pbHeader = (TextView) headView.findViewById(R.id.item14);

        // Category 1 and category 2 have their own labels; every other value uses the category 3
        // labels.
        if (category == 1) {
            titleHeader.setText("股票");
            netValueHeader.setText("最新价");
            dailyGainHeader.setText("涨跌幅");
        } else if (category == 2) {
            titleHeader.setText("基金");
            netValueHeader.setText("净值");
            dailyGainHeader.setText("日涨幅");
        } else {
            titleHeader.setText("组合");
            netValueHeader.setText("净值");
            dailyGainHeader.setText("日收益");
        }

        // The title column is bound as its TextView (id item1), the others as their LinearLayout
        // wrappers (ids itemN_ll); these are the ids the click switch tests.
        bindHeaderClickListeners(titleHeader);
        bindHeaderClickListeners(item2);
        bindHeaderClickListeners(item3);
        bindHeaderClickListeners(item4);
        bindHeaderClickListeners(item5);
        bindHeaderClickListeners(item6);
        bindHeaderClickListeners(item7);
        bindHeaderClickListeners(item10);
        bindHeaderClickListeners(item8);
        bindHeaderClickListeners(item9);
        bindHeaderClickListeners(item11);
        bindHeaderClickListeners(item12);
        bindHeaderClickListeners(item13);
        bindHeaderClickListeners(item14);
    }

    /**
     * Uses the same mapping as the header labels; cancelSort uses it to restore the title.
     */
    private String getCategoryName() {
        String categoryName;
        if (category == 1) {
            categoryName = "股票";
        } else if (category == 2) {
            categoryName = "基金";
        } else {
            categoryName = "组合";
        }
        return categoryName;
    }

    private void cancelSort() {
        // Cancelling only works after showCancelSortButton has run.
        if (!sortCancelable) return;
        sortCancelable = false;
        sortType = -1;
        // The title's text and its theme color come back, undoing the transparent text set by
        // showCancelSortButton.
        titleHeader.setText(getCategoryName());

        // change text color depending on the theme
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{R.attr.attr_text_level2_color});
        titleHeader.setTextColor(a.getColor(0, 0));
        a.recycle();
        titleHeader.setBackgroundResource(R.drawable.cancel_sort_bg_transparent);

        // The adapter shows the pre-sort snapshot. The stocks field keeps its sorted order, and
        // originalStocks is kept for the next sort.
        adapter.setStocks(originalStocks);
        adapter.putQuotes(quoteMap);
        adapter.notifyDataSetChanged();
        sortValueType = defaultSortValueType;
        // Removing the sort changes which rows are visible, so the live query may need new
        // symbols.
        refreshIfQueryChanged();
        resetSortFields();
    }

    /**
     * Only the three-state values are zeroed; the four column flags and sortValueType stay as they
     * are.
     */
    private void resetSortFields() {
        // reset sort field;
        sortByCurrent = 0;
        sortByChange = 0;
        sortState5 = 0;
        sortState6 = 0;
        sortState7 = 0;
        sortState8 = 0;
        sortState9 = 0;
        sortState10 = 0;
        sortState11 = 0;
        sortState12 = 0;
        sortState13 = 0;
        sortState14 = 0;
    }

    private void showCancelSortButton() {
        // Transparent text lets the cancel background show on the title header; this also enables
        // cancelSort.
        titleHeader.setBackgroundResource(R.drawable.cancelsort_bg);
        titleHeader.setTextColor(ContextCompat.getColor(context, R.color.transparent));
        sortCancelable = true;
        EventTracker.track(1200, 26);
    }

    /**
     * Assumes every child of the header row is a LinearLayout whose first child is the label
     * TextView. Bounds must be set because setCompoundDrawables draws a drawable at its own
     * bounds.
     */
    private void clearSortArrows() {
        if (headerLayout != null) {
            for (int i = 0; i < headerLayout.getChildCount(); i++) {
                Drawable drawable = getResources().getDrawable(R.drawable.arrow_no_sort_new);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                ((TextView) ((LinearLayout) headerLayout.getChildAt(i)).getChildAt(0)).setCompoundDrawables(null, null, drawable, null);
                ((TextView) ((LinearLayout) headerLayout.getChildAt(i)).getChildAt(0)).setCompoundDrawablePadding((int) DensityUtil.dp2px(context, 1f));
            }
        }
    }

    /**
     * State 1 sorts ascending with the up arrow, and -1 sorts descending with the down arrow. Any
     * other value shows the neutral arrow and cancels the sort. sortDirection is stored so that
     * later re-sorts from quote updates keep the same direction.
     */
    private void updateSortArrow(TextView textView, int sortType, int sortState) {
        Drawable arrow1 = getResources().getDrawable(R.drawable.arrow_up_sort_new);
        Drawable arrow2 = getResources().getDrawable(R.drawable.arrow_down_sort_new);
        Drawable arrowNo = getResources().getDrawable(R.drawable.arrow_no_sort_new);

        if (sortState == 1) {
            sortDirection = 1;
            sortStocks(sortType, 1);
            arrow1.setBounds(0, 0, arrow1.getMinimumWidth(), arrow1.getMinimumHeight());
            textView.setCompoundDrawables(null, null, arrow1, null);// left,top,right,bottom

            refreshSortedList();
            return;
        }

        if (sortState == -1) {
            sortDirection = -1;
            sortStocks(sortType, -1);
            arrow2.setBounds(0, 0, arrow2.getMinimumWidth(), arrow2.getMinimumHeight());
            textView.setCompoundDrawables(null, null, arrow2, null);
            refreshSortedList();
            return;
        }

        sortDirection = 0;
        arrowNo.setBounds(0, 0, arrowNo.getMinimumWidth(), arrowNo.getMinimumHeight());
        textView.setCompoundDrawables(null, null, arrowNo, null);        // restore
        // The column reached 0 on its third click, so the unsorted order comes back.
        cancelSort();
    }

    /**
     * Pushes the sorted rows to the adapter, marks the title as cancelable, and moves the live
     * query to the rows now visible.
     */
    private void refreshSortedList() {
        adapter.setStocks(stocks);
        adapter.putQuotes(quoteMap);
        adapter.notifyDataSetChanged();
        showCancelSortButton();
        refreshIfQueryChanged();
    }

    /**
     * Only draws the arrow and enables cancel without sorting; applySortAndRefresh sorts
     * afterwards. Any state other than 1 shows the down arrow.
     */
    public void setSortArrow(TextView textView, int sortState) {
        Drawable arrow1 = getResources().getDrawable(R.drawable.arrow_up_sort_new);
        Drawable arrow2 = getResources().getDrawable(R.drawable.arrow_down_sort_new);

        if (sortState == 1) {
            sortDirection = 1;
            arrow1.setBounds(0, 0, arrow1.getMinimumWidth(), arrow1.getMinimumHeight());
            textView.setCompoundDrawables(null, null, arrow1, null);
        } else {
            sortDirection = -1;
            arrow2.setBounds(0, 0, arrow2.getMinimumWidth(), arrow2.getMinimumHeight());
            textView.setCompoundDrawables(null, null, arrow2, null);
        }
        showCancelSortButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteResult event) {
        pendingQuotes.add(event.quote);
        // Quotes are flushed at most once every 100 ms. Buffered quotes wait for the next event,
        // since no timer flushes them. For example, after a flush at 1000 ms, events at 1040 and
        // 1090 are held and one at 1130 flushes all three.
        if ((System.currentTimeMillis() - lastUpdateTime) < 100) return;
        // A copy is passed because the buffer is cleared right after.
        onQuotecsLoaded(new ArrayList<Quotec>(pendingQuotes));//update data
        pendingQuotes.clear();
        lastUpdateTime = System.currentTimeMillis();
    }

    private void refreshIfQueryChanged() {
        // When the current query already names exactly the visible symbols, in the same order, it
        // is left alone; otherwise the query is rebuilt.
        if (quoteQuerier.getQuote() != null) {
            SymbolQuery query = (SymbolQuery) quoteQuerier.getQuote();
            List<String> symbols = getVisibleSymbols();
            if (TextUtils.equals(query.symbol, NumberFormatter.join(symbols, ","))) {
                return;
            }
        }
        restartQuery();
    }

    private void restartQuery() {
        stopQuerier();
        if(isAdapterReady()) {
            startQuerier();
        }
    }

    public void startQuerier() {
        List<String> symbols = this.getVisibleSymbols();
        // With no visible symbols the querier is not started; after stopQuerier it stays stopped.
        if (symbols.size() == 0) return;
        // The visible symbols are joined with commas into one query, forwarded before start.
        SymbolQuery query = new SymbolQuery(NumberFormatter.join(symbols, ","), 3);
        quoteQuerier.forwardQuote(query);
        quoteQuerier.start();
    }

    public void stopQuerier() {
        quoteQuerier.stop();
        // A null query is forwarded after stopping.
        quoteQuerier.forwardQuote((Query) null);
    }

    private List<String> getVisibleSymbols() {
        // Only rows with a quote in quoteMap count, because the quote's type decides whether the
        // row takes part.
        if (!isAdapterReady() || getVisibleStocks() == null || getVisibleStocks().size() == 0) {
            return new ArrayList<String>();
        }

        List<String> symbols = new ArrayList<>();
        List<PortfolioStock> stocks = getVisibleStocks();
        Map<String, StockQuoteV4> quotes = getQuoteMap();
        for (int i = 0; i < stocks.size(); i++) {
            StockQuoteV4 quote = quotes.get(stocks.get(i).getSymbol());
            if (quote == null) continue;
            // A symbol is polled live when its type is not delay-eligible, is exempt, or the user
            // has the privilege for it; other delay-eligible rows are left out.
            if (!PriceFormatter.isDelayEligible(quote.getType())
                    || PriceFormatter.isExemptFromDelay(quote.getType())
                    || PrivilegeManager.getInstance().hasHkLv2Permission(quote.getType())) {
                symbols.add(quote.getSymbol());
            }
        }
        return symbols;
    }

    /**
     * Shared by all batch quote pages. Each reply is merged into quoteMap, and the whole map then
     * goes through onQuoteMapLoaded.
     */
    private class StockQuoteCallback extends HostBoundRequest<List<StockQuote>> {
        public StockQuoteCallback(HostLiveness context) {
            super(context);
        }

        @Override
        public void onSuccess(List<StockQuote> quotes) {
            portfolioListView.showContent(horizontalListView);
            if (quotes == null || quotes.size() == 0) {
                return;
            }
            for (StockQuote quote : quotes) {
                // Quotes without a symbol are skipped, since they cannot be matched to a row.
                if (quote.symbol != null)
                    quoteMap.put(quote.symbol, quote.toOldQuote());
            }
            onQuoteMapLoaded(quoteMap);
        }

        @Override
        public void onError(SNBFClientException error) {
            ToastUtil.showError(error);
            // As with the other quote errors, the error view appears only when the list is still
            // empty.
            if (adapter.getCount() == 0 && horizontalListView != null) {
                portfolioListView.showError(error.getCause(), horizontalListView);
                if (headView != null)
                    headView.setVisibility(View.GONE);
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is unwrapped through ValueBinder, and the service is handed to the
            // querier, which needs it to poll.
            messageService = (MessageService) ((ValueBinder) service).getValue();
            quoteQuerier.bindService(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messageService = null;
            // The querier loses its service too, so it cannot use one that has gone away.
            quoteQuerier.bindService((MessageService) null);
        }
    };

    /**
     * Sorts stocks in place by the column given, reading quotes from the adapter's map; a row
     * without a quote counts as 0. Rows that sink return their result before the multiplication by
     * sortDirection, so they stay at the bottom in both directions. Any exception thrown while
     * sorting is caught and printed.
     */
    private void sortStocks(final int sortType, final int sortDirection) {
        try {
            if (originalStocks == null) {
                if (stocks == null) {
                    return;
                }
                // The snapshot is taken only before the first sort after a load, so cancelling
                // always goes back to the loaded order.
                originalStocks = new ArrayList<PortfolioStock>(stocks);
            }
            switch (sortType) {
                case 0:
                    this.sortType = 0;
                    Collections.sort(stocks, new Comparator<PortfolioStock>() {
                        public int compare(PortfolioStock s1, PortfolioStock s2) {
                            StockQuoteV4 q1 = adapter.getQuotes().get(s1.getSymbol());
                            StockQuoteV4 q2 = adapter.getQuotes().get(s2.getSymbol());
                            double d1, d2;
                            // For stocks and funds, unlisted, suspended and delisted rows sink in
                            // that order before prices are compared; cube rows compare net value.
                            if (category == 1 || category == 2) {
                                int sunk = compareStatus(q1, q2, StockStatus.UNLISTED, StockStatus.SUSPEND, StockStatus.DELIST);
                                if (sunk != 0) {
                                    return sunk;
                                }
                                d1 = q1 != null ? q1.getCurrent() : 0;
                                d2 = q2 != null ? q2.getCurrent() : 0;
                            } else {
                                d1 = q1 != null ? q1.getNetValue() : 0;
                                d2 = q2 != null ? q2.getNetValue() : 0;
                            }

                            return Double.compare(d1, d2) * sortDirection;
                        }
                    });
                    break;
                case 1:
                    this.sortType = 1;
                    Collections.sort(stocks, new Comparator<PortfolioStock>() {
                        public int compare(PortfolioStock s1, PortfolioStock s2) {

                            StockQuoteV4 q1 = adapter.getQuotes().get(s1.getSymbol());
                            StockQuoteV4 q2 = adapter.getQuotes().get(s2.getSymbol());
                            // A row whose closedAt is set to anything other than the epoch sinks
                            // first, before any other rule.
                            int sunk = compareSunk(q1 != null && q1.getClosedAt() != null && !q1.getClosedAt().equals(new Date(0)),
                                    q2 != null && q2.getClosedAt() != null && !q2.getClosedAt().equals(new Date(0)));   // 1表示sort1比较后的结果是后出现，下同
                            if (sunk != 0)
                                return sunk;
                            double d1, d2;
                            if (category == 1 || category == 2) {
                                sunk = compareStatus(q1, q2, StockStatus.SUSPEND, StockStatus.DELIST);
                                if (sunk != 0) {
                                    return sunk;
                                }
                                d1 = q1 != null ? q1.getPercentage() : 0;
                                d2 = q2 != null ? q2.getPercentage() : 0;
                            } else {
                                d1 = q1 != null ? q1.getDailyGain() : 0;
                                d2 = q2 != null ? q2.getDailyGain() : 0;
                            }
                            return Double.compare(d1, d2) * sortDirection;
                        }
                    });
                    break;
                case 2:
                    this.sortType = 2;
                    Collections.sort(stocks, new Comparator<PortfolioStock>() {
                        public int compare(PortfolioStock s1, PortfolioStock s2) {

                            StockQuoteV4 q1 = adapter.getQuotes().get(s1.getSymbol());
                            StockQuoteV4 q2 = adapter.getQuotes().get(s2.getSymbol());

                            double d1 = q1 != null ? q1.getChange() : 0;
                            double d2 = q2 != null ? q2.getChange() : 0;

                            return Double.compare(d1, d2) * sortDirection;
                        }
                    });
                    break;
                case 3:
                    this.sortType = 3;
                    Collections.sort(stocks, new Comparator<PortfolioStock>() {
                        public int compare(PortfolioStock s1, PortfolioStock s2) {

                            StockQuoteV4 q1 = adapter.getQuotes().get(s1.getSymbol());
                            StockQuoteV4 q2 = adapter.getQuotes().get(s2.getSymbol());
                            // getSortVolumeValue counts lot-sized types in lots, so they compare
                            // on the same basis as the rest.
                            double d1 = q1 != null ? getSortVolumeValue(q1) : 0;
                            double d2 = q2 != null ? getSortVolumeValue(q2) : 0;

                            return Double.compare(d1, d2) * sortDirection;
                        }
                    });
                    break;
                case 4:
                    this.sortType = 4;
                    Collections.sort(stocks, new Comparator<PortfolioStock>() {
                        public int compare(PortfolioStock s1, PortfolioStock s2) {

                            StockQuoteV4 q1 = adapter.getQuotes().get(s1.getSymbol());
                            StockQuoteV4 q2 = adapter.getQuotes().get(s2.getSymbol());

                            double d1 = q1 != null ? q1.getAmount() : 0;
                            double d2 = q2 != null ? q2.getAmount() : 0;

                            return Double.compare(d1, d2) * sortDirection;
                        }
                    });
                    break;
                case 5:
                    this.sortType = 5;
                    Collections.sort(stocks, new Comparator<PortfolioStock>() {
                        public int compare(PortfolioStock s1, PortfolioStock s2) {

                            StockQuoteV4 q1 = adapter.getQuotes().get(s1.getSymbol());
                            StockQuoteV4 q2 = adapter.getQuotes().get(s2.getSymbol());

                            // A null or "--" turnover sinks. Because a quote must exist for this,
                            // a row with no quote is parsed as 0 instead.
                            boolean t1 = q1 != null && (q1.getTurnoverRate() == null | (TextUtils.equals(q1.getTurnoverRate(), "--")));
                            boolean t2 = q2 != null && (q2.getTurnoverRate() == null | TextUtils.equals(q2.getTurnoverRate(), "--"));
                            if (t1 || t2) {
                                return compareSunk(t1, t2);
                            }
                            // 换手率形如 "0.00%"，取百分号前的数值
                            double d1 = q1 != null ? Double.valueOf(q1.getTurnoverRate().split("%")[0]) : 0;
                            double d2 = q2 != null ? Double.valueOf(q2.getTurnoverRate().split("%")[0]) : 0;

                            return Double.compare(d1, d2) * sortDirection;

                        }
                    });
                    break;
                case 6:
                    this.sortType = 6;
                    Collections.sort(stocks, new Comparator<PortfolioStock>() {
                        public int compare(PortfolioStock s1, PortfolioStock s2) {

                            StockQuoteV4 q1 = adapter.getQuotes().get(s1.getSymbol());
                            StockQuoteV4 q2 = adapter.getQuotes().get(s2.getSymbol());

                            double d1 = q1 != null ? q1.getMarketCapital() : 0;
                            double d2 = q2 != null ? q2.getMarketCapital() : 0;

                            return Double.compare(d1, d2) * sortDirection;
                        }
                    });
                    break;
                case 7:
                    this.sortType = 7;
                    Collections.sort(stocks, new Comparator<PortfolioStock>() {
                        public int compare(PortfolioStock s1, PortfolioStock s2) {

                            StockQuoteV4 q1 = adapter.getQuotes().get(s1.getSymbol());
                            StockQuoteV4 q2 = adapter.getQuotes().get(s2.getSymbol());
                            // Columns 7 to 12 sink rows whose value is exactly 0, so empty values
                            // do not fill the top in either direction.
                            int sunk = compareSunk(q1 != null && q1.getFloatMarketCapital() == 0, q2 != null && q2.getFloatMarketCapital() == 0);
                            if (sunk != 0) {
                                return sunk;
                            }

                            double d1 = q1 != null ? q1.getFloatMarketCapital() : 0;
                            double d2 = q2 != null ? q2.getFloatMarketCapital() : 0;

                            return Double.compare(d1, d2) * sortDirection;
                        }
                    });
                    break;
                case 8:
                    this.sortType = 8;
                    Collections.sort(stocks, new Comparator<PortfolioStock>() {
                        public int compare(PortfolioStock s1, PortfolioStock s2) {

                            StockQuoteV4 q1 = adapter.getQuotes().get(s1.getSymbol());
                            StockQuoteV4 q2 = adapter.getQuotes().get(s2.getSymbol());
                            int sunk = compareSunk(q1 != null && q1.getAmplitude() == 0, q2 != null && q2.getAmplitude() == 0);
                            if (sunk != 0) {
                                return sunk;
                            }

                            double d1 = q1 != null ? q1.getAmplitude() : 0;
                            double d2 = q2 != null ? q2.getAmplitude() : 0;

                            return Double.compare(d1, d2) * sortDirection;
                        }
                    });
                    break;
                case 9:
                    this.sortType = 9;
                    Collections.sort(stocks, new Comparator<PortfolioStock>() {
                        public int compare(PortfolioStock s1, PortfolioStock s2) {

                            StockQuoteV4 q1 = adapter.getQuotes().get(s1.getSymbol());
                            StockQuoteV4 q2 = adapter.getQuotes().get(s2.getSymbol());
                            int sunk = compareSunk(q1 != null && q1.getYearChange() == 0, q2 != null && q2.getYearChange() == 0);
                            if (sunk != 0) {
                                return sunk;
                            }

                            double d1 = q1 != null ? q1.getYearChange() : 0;
                            double d2 = q2 != null ? q2.getYearChange() : 0;

                            return Double.compare(d1, d2) * sortDirection;
                        }
                    });
                    break;
                case 10:
                    this.sortType = 10;
                    Collections.sort(stocks, new Comparator<PortfolioStock>() {
                        public int compare(PortfolioStock s1, PortfolioStock s2) {

                            StockQuoteV4 q1 = adapter.getQuotes().get(s1.getSymbol());
                            StockQuoteV4 q2 = adapter.getQuotes().get(s2.getSymbol());
                            int sunk = compareSunk(q1 != null && q1.getVolumeRatio() == 0, q2 != null && q2.getVolumeRatio() == 0);
                            if (sunk != 0) {
                                return sunk;
                            }

                            double d1 = q1 != null ? q1.getVolumeRatio() : 0;
                            double d2 = q2 != null ? q2.getVolumeRatio() : 0;

                            return Double.compare(d1, d2) * sortDirection;
                        }
                    });
                    break;
                case 11:
                    this.sortType = 11;
                    Collections.sort(stocks, new Comparator<PortfolioStock>() {
                        public int compare(PortfolioStock s1, PortfolioStock s2) {

                            StockQuoteV4 q1 = adapter.getQuotes().get(s1.getSymbol());
                            StockQuoteV4 q2 = adapter.getQuotes().get(s2.getSymbol());
                            int sunk = compareSunk(q1 != null && q1.getPeTtm() == 0, q2 != null && q2.getPeTtm() == 0);
                            if (sunk != 0) {
                                return sunk;
                            }

                            double d1 = q1 != null ? q1.getPeTtm() : 0;
                            double d2 = q2 != null ? q2.getPeTtm() : 0;

                            return Double.compare(d1, d2) * sortDirection;
                        }
                    });
                    break;
                case 12:
                    this.sortType = 12;
                    Collections.sort(stocks, new Comparator<PortfolioStock>() {
                        public int compare(PortfolioStock s1, PortfolioStock s2) {

                            StockQuoteV4 q1 = adapter.getQuotes().get(s1.getSymbol());
                            StockQuoteV4 q2 = adapter.getQuotes().get(s2.getSymbol());
                            int sunk = compareSunk(q1 != null && q1.getPb() == 0, q2 != null && q2.getPb() == 0);
                            if (sunk != 0) {
                                return sunk;
                            }

                            double d1 = q1 != null ? q1.getPb() : 0;
                            double d2 = q2 != null ? q2.getPb() : 0;

                            return Double.compare(d1, d2) * sortDirection;
                        }
                    });
                    break;
                default:
                    // An unknown index puts back a copy of the snapshot and clears it, without
                    // changing sortType.
                    stocks = new ArrayList<>(originalStocks);
                    originalStocks = null;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A row that sinks orders after one that does not. Two rows that both sink, or neither, give 0.
     */
    private int compareSunk(boolean sunk1, boolean sunk2) {
        return sunk1 == sunk2 ? 0 : (sunk1 ? 1 : -1);
    }

    /**
     * Sinks a row by its quote's status, the statuses checked in the order given. For example, with
     * SUSPEND then DELIST, a suspended row orders after a delisted one.
     */
    private int compareStatus(StockQuoteV4 q1, StockQuoteV4 q2, StockStatus... statuses) {
        for (StockStatus status : statuses) {
            int sunk = compareSunk(q1 != null && q1.getFlag() == status.value(),
                    q2 != null && q2.getFlag() == status.value());
            if (sunk != 0) {
                return sunk;
            }
        }
        return 0;
    }

    private double getSortVolumeValue(StockQuoteV4 quote) {
        // Lot-sized types with a non-zero lot size compare in lots. For example, a volume of 12000
        // with a lot of 100 gives 120. A lot size of 0 falls back to the raw volume, so there is
        // no division by zero.
        if (quote != null && PriceFormatter.isLotSized(quote.getType())
                && quote.getLotSize() != 0) {
            double volume = quote.getVolume();
            double lotSize = quote.getLotSize();
            return volume / lotSize;
        }
        return quote == null ? 0 : quote.getVolume();
    }

    @Override
    protected void applyTheme() {
        // night mode theme
        if (ThemeManager.getInstance().isNightMode()) {
            // Night mode uses the night style; otherwise the base theme applies.
            setTheme(R.style.SNB_Theme_Night);
        }else {
            super.applyTheme();
        }

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The binding made in onCreate is released here, whether or not a connection is still
        // reported.
        unbindService(serviceConnection);
    }

    private boolean isSpecialCategory(int category) {
        // Receives a stock's type, not the activity's category field; types 21, 23 and 24 are sent
        // to fetchQuotesV4.
        return category == 23 || category == 24 || category == 21;
    }

    /**
     * Steps one state: 0 becomes -1 (descending), -1 becomes 1 (ascending), and 1 becomes 0
     * (unsorted). Any other negative value becomes 1, and larger values drop by one, so 2 becomes
     * 1.
     */
    private int nextSortState(int sortState) {
        if (sortState >= 0) {
            sortState -= 1;
        } else {
            sortState = 1;
        }
        return sortState;
    }
}
