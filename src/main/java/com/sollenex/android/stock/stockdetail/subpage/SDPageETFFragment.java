/*
 * Shows up to three lists of ETF quotes on a stock detail page, one each for the mainland, Hong
 * Kong and US markets, and keeps their prices current. On first show or refresh it fetches the ETF
 * symbol lists for the current stock, then fetches full quotes for each market and places each
 * market in slot one, two or three according to the current stock's own market, so that market
 * comes first. Once the symbol lists are parsed it restarts a 5-second quote poll for each market,
 * stops the polls on hide and starts them again on re-show. The Hong Kong poll runs only with the
 * HK level-2 privilege; without it a manual refresh row is shown instead.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.StockDetailETFAdapter;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.BaseSDItemPage;
import com.sollenex.android.stock.stockdetail.TabPageController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class SDPageETFFragment extends BaseSDItemPage {

    /**
     * 个股详情等页面 需要进行ETF的展示
     */

    private final String CN_INDEX = "cn_index";
    private final String US_INDEX = "us_index";
    private final String HK_INDEX = "hk_index";

    private NestedScrollView scrollView;
    private RecyclerView recyclerViewOne;
    private RecyclerView recyclerViewTwo;
    private RecyclerView recyclerViewThree;
    private StockDetailETFAdapter adapterOne;
    private StockDetailETFAdapter adapterTwo;
    private StockDetailETFAdapter adapterThree;
    private View etfRootView;
    private LinearLayout emptyView;
    private LinearLayout rootOne;
    private LinearLayout rootTwo;
    private LinearLayout rootThree;
    private RelativeLayout rootTitleOne;
    private RelativeLayout rootTitleTwo;
    private RelativeLayout rootTitleThree;
    private TextView emptyText;
    private TextView titleOneTV;
    private TextView titleTwoTV;
    private TextView titleThreeTV;
    /**
     * Symbol lists per market; each stays null until an ETF list response contains that market,
     * and the polling tasks read the field at each tick.
     */
    private List<String> usIndexList;
    private List<String> hkIndexList;
    private List<String> cnIndexList;
    private ImageView refreshBtn1;
    private ImageView refreshBtn2;
    private ImageView refreshBtn3;

    /**
     * Handles for the periodic polls, kept so unSubscribePriceUpdate can cancel them;
     * hsSubscription belongs to the mainland list.
     */
    private Subscription usSubscription;
    private Subscription hkSubscription;
    private Subscription hsSubscription;

    /**
     * Section titles; which slot receives each title depends on the current stock's market.
     */
    private final String TITLE_HS = "沪深ETF";
    private final String TITLE_HK = "港股ETF";
    private final String TITLE_US = "美股ETF";

    /**
     * Created lazily on the first refresh press and reused on later presses.
     */
    private ObjectAnimator reloadAnimator;

    /**
     * Stores the quote under "quote" and the title text under "title" in the fragment arguments;
     * title must be non-null because its value is read here.
     */
    public static SDPageETFFragment getInstance(StockQuote stockQuote, TabPageController.TabTitle title) {
        SDPageETFFragment sdPageETFFragment = new SDPageETFFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", stockQuote);
        args.putString("title", title.value);
        sdPageETFFragment.setArguments(args);
        return sdPageETFFragment;
    }

    @Override
    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onRefresh() {
        requestEtfData();
    }

    @Override
    public void onFirstShow() {
        requestEtfData();
    }

    @Override
    public void initView() {
        scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        etfRootView = findViewById(R.id.stock_detail_etf);
        emptyView = (LinearLayout) findViewById(R.id.ll_empty_layout);
        emptyText = (TextView) emptyView.findViewById(R.id.tv_main_text);
        emptyText.setText("暂无数据");
        initTitleViews();
        setupRecyclerView();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleViews() {
        rootTitleOne = (RelativeLayout) findViewById(R.id.hk_refresh1);
        rootTitleTwo = (RelativeLayout) findViewById(R.id.hk_refresh2);
        rootTitleThree = (RelativeLayout) findViewById(R.id.hk_refresh3);
        rootOne = (LinearLayout) findViewById(R.id.root1);
        rootTwo = (LinearLayout) findViewById(R.id.root2);
        rootThree = (LinearLayout) findViewById(R.id.root3);
        titleOneTV = (TextView) findViewById(R.id.title1);
        titleTwoTV = (TextView) findViewById(R.id.title2);
        titleThreeTV = (TextView) findViewById(R.id.title3);
        refreshBtn1 = (ImageView) rootTitleOne.findViewById(R.id.refresh_btn1);
        refreshBtn2 = (ImageView) rootTitleTwo.findViewById(R.id.refresh_btn2);
        refreshBtn3 = (ImageView) rootTitleThree.findViewById(R.id.refresh_btn3);

        refreshBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnimation(refreshBtn1);
                refreshHKList();
            }
        });

        refreshBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnimation(refreshBtn2);
                refreshHKList();
            }
        });

        refreshBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnimation(refreshBtn3);
                refreshHKList();
            }
        });
    }

    /**
     * One-shot Hong Kong update; does nothing until an HK symbol list has been received. Symbols
     * are joined with commas, so ["A", "B"] becomes "A,B". A failure is only logged, so the list
     * keeps its previous prices.
     */
    private void refreshHKList() {
        if (hkIndexList == null || hkIndexList.size() <= 0) {
            return;
        }
        String query = NumberFormatter.join(hkIndexList, ",");
        ApiSession.getHttpClient().fetchQuotec(query, false, new HostBoundRequest<ArrayList<Quotec>>(this) {

            @Override
            public void onResponse(ArrayList<Quotec> quotecs) {

                Logger2.debugFormat("StockDetailETFPage", "update hk quotec success.", quotecs.toString());
                handleQuoteC(quotecs, HK_INDEX);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                Logger2.debugWithThrowable("StockDetailETFPage", "update hk quotec failed.", exception);
            }
        });
    }

    /**
     * RecyclerView Setup
     */
    private void setupRecyclerView() {
        recyclerViewOne = (RecyclerView) findViewById(R.id.listview1);
        adapterOne = new StockDetailETFAdapter(getContext());
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext());
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewOne.setNestedScrollingEnabled(false);
        recyclerViewOne.setHasFixedSize(true);
        recyclerViewOne.setFocusable(false);
        recyclerViewOne.setLayoutManager(layoutManager1);
        recyclerViewOne.setAdapter(adapterOne);

        recyclerViewTwo = (RecyclerView) findViewById(R.id.listview2);
        adapterTwo = new StockDetailETFAdapter(getContext());
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewTwo.setNestedScrollingEnabled(false);
        recyclerViewTwo.setHasFixedSize(true);
        recyclerViewTwo.setFocusable(false);
        recyclerViewTwo.setLayoutManager(layoutManager2);
        recyclerViewTwo.setAdapter(adapterTwo);

        recyclerViewThree = (RecyclerView) findViewById(R.id.listview3);
        adapterThree = new StockDetailETFAdapter(getContext());
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getContext());
        layoutManager3.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewThree.setNestedScrollingEnabled(false);
        recyclerViewThree.setHasFixedSize(true);
        recyclerViewThree.setFocusable(false);
        recyclerViewThree.setLayoutManager(layoutManager3);
        recyclerViewThree.setAdapter(adapterThree);

    }

    /**
     * 请求ETF列表数据
     */
    private void requestEtfData() {
        ApiSession.getOrCreateInstance();
        // A request error and an empty data object both show the empty view.
        ApiSession.getHttpClient().fetchEtfList(stockQuote.symbol, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                handleEmptyView(true);
            }

            @Override
            public void onResponse(JsonObject result) {
                JsonObject data = result.getAsJsonObject("data");
                // A missing "data" object or one that serialises to "{}" counts as no data;
                // otherwise the sections are filled and the empty view is hidden.
                if (data == null || TextUtils.equals("{}", data.toString())) {
                    handleEmptyView(true);
                } else {
                    handleSuccessResponse(data);
                    handleEmptyView(false);
                }
            }
        });
    }

    /**
     * Reads the "HK", "CN" and "US" arrays. Each array that is present replaces that market's
     * symbol list and starts a full quote fetch; a market missing from the response keeps its
     * earlier list.
     */
    private void handleSuccessResponse(JsonObject data) {
        JsonArray hkIndex = data.getAsJsonArray("HK");
        JsonArray hsIndex = data.getAsJsonArray("CN");
        JsonArray usIndex = data.getAsJsonArray("US");

        if (hkIndex != null && hkIndex.toString() != "") {
            hkIndexList = JsonParser2.toStringList(hkIndex);
            requestStockQuoteList(hkIndexList,HK_INDEX);
        }

        if (hsIndex != null && hsIndex.toString() != "") {
            cnIndexList = JsonParser2.toStringList(hsIndex);
            requestStockQuoteList(cnIndexList,CN_INDEX);
        }

        if (usIndex != null && usIndex.toString() != "") {
            usIndexList = JsonParser2.toStringList(usIndex);
            requestStockQuoteList(usIndexList,US_INDEX);
        }

        // Cancelling first means repeated refreshes leave only one set of polls running; otherwise
        // the old handles would be overwritten and those polls could no longer be cancelled.
        unSubscribePriceUpdate();
        subcribePriceUpdate();
    }

    /**
     * Schedules one poll on the io worker for each market that has a non-empty symbol list. Each
     * poll fetches compact quotes and passes them to handleQuoteC. The Hong Kong poll also needs
     * the HK level-2 privilege.
     */
    public void subcribePriceUpdate() {
        if (PrivilegeManager.getInstance().isHkLv2Enabled() && hkIndexList != null && hkIndexList.size() > 0) {
            // The first run comes 5 seconds after scheduling, and later runs follow every 5
            // seconds.
            hkSubscription = ThreadUtils.ioWorker.schedulePeriodically(new Action0() {
                @Override
                public void call() {
                    // The list is joined again at each tick, so a list replaced by a later ETF
                    // response is used from the next tick on.
                    ApiSession.getHttpClient().fetchQuotec(NumberFormatter.join(hkIndexList, ","), false, new HostBoundRequest<ArrayList<Quotec>>(SDPageETFFragment.this) {

                        @Override
                        public void onResponse(ArrayList<Quotec> quotecs) {
                            Logger2.debugFormat("StockDetailETFPage", "update hk quotec success.", quotecs.toString());
                            handleQuoteC(quotecs, HK_INDEX);
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException exception) {
                            Logger2.debugWithThrowable("StockDetailETFPage", "update hk quotec failed.", exception);
                        }
                    });

                }
            }, 5L, 5L, TimeUnit.SECONDS);
        }

        // The mainland and US polls have no privilege check.
        if (cnIndexList != null && cnIndexList.size() > 0) {
            hsSubscription = ThreadUtils.ioWorker.schedulePeriodically(new Action0() {
                @Override
                public void call() {
                    ApiSession.getHttpClient().fetchQuotec(NumberFormatter.join(cnIndexList, ","), false, new HostBoundRequest<ArrayList<Quotec>>(SDPageETFFragment.this) {

                        @Override
                        public void onResponse(ArrayList<Quotec> quotecs) {
                            Logger2.debugFormat("StockDetailETFPage", "update cn quotec success.", quotecs.toString());
                            handleQuoteC(quotecs, CN_INDEX);
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException exception) {
                            Logger2.debugWithThrowable("StockDetailETFPage", "update cn quotec failed.", exception);
                        }
                    });
                }
            }, 5L, 5L, TimeUnit.SECONDS);
        }

        if (usIndexList != null && usIndexList.size() > 0) {
            usSubscription = ThreadUtils.ioWorker.schedulePeriodically(new Action0() {
                @Override
                public void call() {
                    ApiSession.getHttpClient().fetchQuotec(NumberFormatter.join(usIndexList, ","), false, new HostBoundRequest<ArrayList<Quotec>>(SDPageETFFragment.this) {

                        @Override
                        public void onResponse(ArrayList<Quotec> quotecs) {
                            Logger2.debugFormat("StockDetailETFPage", "update us quotec success.", quotecs.toString());
                            handleQuoteC(quotecs, US_INDEX);
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException exception) {
                            Logger2.debugWithThrowable("StockDetailETFPage", "update us quotec failed.", exception);
                        }
                    });
                }
            }, 5L, 5L, TimeUnit.SECONDS);
        }
    }

    /**
     * Fetches full quotes for one market and fills the slot picked by the current stock's market.
     * A CN stock gets CN in slot one, HK in two and US in three. A US stock gets US in one, HK in
     * two and CN in three. An HK stock gets HK in one, US in two and CN in three. Errors are
     * ignored, so the section stays in its previous visibility, and a stock of any other type
     * shows nothing.
     */
    private void requestStockQuoteList(List<String> indexList, String indexType) {
        ApiSession.getHttpClient().fetchStockQuotes(NumberFormatter.join(indexList, ","), false, new HostBoundRequest<List<StockQuote>>(this) {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
            }

            @Override
            public void onResponse(List<StockQuote> result) {
                Log.i("StockDetailETFPage", "requestStockQuoteList onResponse:" + result.toString());
                if (PriceFormatter.isCnStock(stockQuote.type)) {//沪深
                    if (indexType == CN_INDEX) {
                        adapterOne.setData(result, stockQuote);
                        adapterOne.notifyDataSetChanged();
                        rootOne.setVisibility(View.VISIBLE);
                        titleOneTV.setText(TITLE_HS);
                    } else if (indexType == HK_INDEX) {
                        adapterTwo.setData(result, stockQuote);
                        adapterTwo.notifyDataSetChanged();
                        rootTwo.setVisibility(View.VISIBLE);
                        // Only the Hong Kong section gets the manual refresh row, and only without
                        // level-2 access.
                        setManualRefreshIconShow(rootTitleTwo);
                        titleTwoTV.setText(TITLE_HK);
                    } else if (indexType == US_INDEX) {
                        adapterThree.setData(result, stockQuote);
                        adapterThree.notifyDataSetChanged();
                        rootThree.setVisibility(View.VISIBLE);
                        titleThreeTV.setText(TITLE_US);
                    }
                } else if (PriceFormatter.isUsStock(stockQuote.type)) {//美股
                    if (indexType == CN_INDEX) {
                        adapterThree.setData(result, stockQuote);
                        adapterThree.notifyDataSetChanged();
                        rootThree.setVisibility(View.VISIBLE);
                        titleThreeTV.setText(TITLE_HS);
                    } else if (indexType == HK_INDEX) {
                        adapterTwo.setData(result, stockQuote);
                        adapterTwo.notifyDataSetChanged();
                        rootTwo.setVisibility(View.VISIBLE);
                        setManualRefreshIconShow(rootTitleTwo);
                        titleTwoTV.setText(TITLE_HK);
                    } else if (indexType == US_INDEX) {
                        adapterOne.setData(result, stockQuote);
                        adapterOne.notifyDataSetChanged();
                        rootOne.setVisibility(View.VISIBLE);
                        titleOneTV.setText(TITLE_US);
                    }
                } else if (PriceFormatter.isHkStock(stockQuote.type)) {//港股
                    if (indexType == CN_INDEX) {
                        rootThree.setVisibility(View.VISIBLE);
                        titleThreeTV.setText(TITLE_HS);
                        adapterThree.setData(result, stockQuote);
                        adapterThree.notifyDataSetChanged();
                    } else if (indexType == HK_INDEX) {
                        rootOne.setVisibility(View.VISIBLE);
                        setManualRefreshIconShow(rootTitleOne);
                        titleOneTV.setText(TITLE_HK);
                        adapterOne.setData(result, stockQuote);
                        adapterOne.notifyDataSetChanged();
                    } else if (indexType == US_INDEX) {
                        rootTwo.setVisibility(View.VISIBLE);
                        titleTwoTV.setText(TITLE_US);
                        adapterTwo.setData(result, stockQuote);
                        adapterTwo.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    /**
     * Shows the given row only when HK level-2 is off, the opposite of the condition under which
     * subcribePriceUpdate polls Hong Kong. HK prices therefore either update on their own or can
     * be refreshed by hand.
     */
    private void setManualRefreshIconShow(View view) {
        if (!PrivilegeManager.getInstance().isHkLv2Enabled()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Applies compact quote updates with the same market-to-slot mapping as requestStockQuoteList,
     * so updates land in the adapter that holds that market; the two mappings must be changed
     * together. When the current stock matches none of the three markets, the updates are dropped.
     */
    private void handleQuoteC(ArrayList<Quotec> quotecs, String indexType) {
        if (PriceFormatter.isCnStock(stockQuote.type)) {//沪深
            if (indexType == CN_INDEX) {
                adapterOne.updateQuotes(quotecs);
                adapterOne.notifyDataSetChanged();
            } else if (indexType == HK_INDEX) {
                adapterTwo.updateQuotes(quotecs);
                adapterTwo.notifyDataSetChanged();
            } else if (indexType == US_INDEX) {
                adapterThree.updateQuotes(quotecs);
                adapterThree.notifyDataSetChanged();
            }
        } else if (PriceFormatter.isUsStock(stockQuote.type)) {//美股
            if (indexType == CN_INDEX) {
                adapterThree.updateQuotes(quotecs);
                adapterThree.notifyDataSetChanged();
            } else if (indexType == HK_INDEX) {
                adapterTwo.updateQuotes(quotecs);
                adapterTwo.notifyDataSetChanged();
            } else if (indexType == US_INDEX) {
                adapterOne.updateQuotes(quotecs);
                adapterOne.notifyDataSetChanged();
            }
        } else if (PriceFormatter.isHkStock(stockQuote.type)) {//港股
            if (indexType == CN_INDEX) {
                adapterThree.updateQuotes(quotecs);
                adapterThree.notifyDataSetChanged();
            } else if (indexType == HK_INDEX) {
                adapterOne.updateQuotes(quotecs);
                adapterOne.notifyDataSetChanged();
            } else if (indexType == US_INDEX) {
                adapterTwo.updateQuotes(quotecs);
                adapterTwo.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rotates the view once from 0 to 360 degrees over 1500 ms. No repeat count is set, so the
     * animation plays once per press.
     */
    private void startAnimation(ImageView view) {
        if (reloadAnimator == null) {
            reloadAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
            reloadAnimator.setRepeatMode(ObjectAnimator.RESTART);
            reloadAnimator.setDuration(1500);
        }
        reloadAnimator.start();
    }

    @Override
    public int getLayout() {
        return R.layout.stock_detail_etf_view;
    }

    private void handleEmptyView(boolean isEmpty) {
        // Only toggles the empty view; the visibility of the three sections is left unchanged.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Each handle is null-checked because a market may never have been scheduled. The fields are
     * not cleared, so a later call unsubscribes the same handles again.
     */
    public void unSubscribePriceUpdate() {
        if (hsSubscription != null) {
            hsSubscription.unsubscribe();
        }
        if (usSubscription != null) {
            usSubscription.unsubscribe();
        }
        if (hkSubscription != null) {
            hkSubscription.unsubscribe();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        unSubscribePriceUpdate();
    }

    @Override
    public void onReShow() {
        super.onReShow();
        subcribePriceUpdate();
    }
}
