/*
 * Drives one quote-center tab: the integer type given at construction picks which header data
 * (market index quotes, new-stock counts, industry lists and charts, topic cards, connect-flow
 * info) and which ranked stock sections are requested, and each response is handed to the view.
 * Header requests that call onRequestDone raise pendingRequests before they are sent, and
 * rank-section requests raise finishedCount through onSectionLoaded until it reaches that type's
 * title-array length. While refreshAll's isRefreshing flag is set, header callbacks only store
 * their data, and renderLoadedData pushes it all once the counter drains. startRefresh and
 * startIndustryTimer repeat the index and industry-chart loads periodically while the matching
 * market is open.
 */
package com.sollenex.android.stock.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.h5.DjRequestUtil;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.community.model.AdBanner;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.cube.model.Market;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.ResponseParser;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.StockRankTitles;
import com.sollenex.android.stock.contract.StockInfoContract;
import com.sollenex.android.stock.fragment.QuotesCenterItemFragment;
import com.sollenex.android.stock.model.AHStockQuote;
import com.sollenex.android.stock.model.HotStocksBean;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.IndustryItem;
import com.sollenex.android.stock.model.IndustryPlateBean;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.android.stock.model.USNewStocks;
import com.sollenex.android.tactic.model.SimpleTopic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action0;

// quoteCenterType: 1 沪深, 2 美股, 3 港股, 5 债券, 7 沪港通, 9 oc, 100 热门股票, 101 行业
public class QuoteCenterPresenter implements StockInfoContract.StockInfoPresenter {
    /**
     * The same object is also cast to HostLiveness and QuotesCenterItemFragment in the
     * constructor, so the view passed in must implement or extend all three or construction throws
     * ClassCastException.
     */
    private StockInfoContract.StockInfoView view;
    private QuotesCenterItemFragment fragment;
    private HostLiveness hostActivity;
    private Context context;
    private SNBFRequestPolicy requestPolicy;
    /**
     * Outstanding header requests for the current load round; loaders increment it before sending
     * and onRequestDone decrements it, and a refresh finishes when it falls back to zero.
     */
    private int pendingRequests = 0;
    /**
     * Tab selector used by loadByType, the section-title arrays and the timers; the class comment
     * above lists the values the code switches on.
     */
    private int quoteCenterType;
    /**
     * Set only by refreshAll and cleared in onRequestDone; while true, header callbacks store
     * results without rendering so the view gets one consistent update at the end.
     */
    private boolean isRefreshing = false;
    /**
     * Last market-index result in requested-symbol order; null until the first index response
     * arrives.
     */
    private ArrayList<StockQuoteV4> marketIndexQuotes;
    /**
     * Handle of the periodic index task so startRefresh can cancel an earlier one and stopRefresh
     * can end it.
     */
    private Subscription refreshSubscription;
    private Subscription industrySubscription;
    // 行业模块
    private HashMap<Integer, ArrayList<IndustryInStock>> industryMap = new HashMap<>();
    /*
     topicList：美股精选
     新股：newStockCount bondCount
     * */
    private ArrayList<SimpleTopic> topicList = new ArrayList<>();
    // 新股
    private int newStockCount = -1;
    /**
     * Both new-issue counts stay -1 until a new-stock response is parsed, after which they hold
     * the parsed values.
     */
    private int bondCount = -1;
    // 显示
    private final int hotListSize = 5;
    private final int rankListSize = 3;
    /**
     * Cap applied to the HK and US industry lists: it is sent as the request count and also used
     * to trim longer responses.
     */
    private final int industrySize = 3;
    /**
     * Order matters: a key's position here is its index in industryMap, and loadIndustryList and
     * loadIndustryChart issue one request per entry.
     */
    private List<String> industryKeys = new ArrayList<>();
    /**
     * Number of rank-section callbacks (success or error) seen since loadRankSources last reset
     * it.
     */
    private int finishedCount = 0;
    /**
     * Industry chart series keyed by class name; it counts as complete only when it holds as many
     * entries as industryKeys.
     */
    private Map<String, List<IndustryItem>> industryChartMap = new LinkedHashMap<>();
    /**
     * Section title to row list (column header then ranks); entries start as null placeholders and
     * are replaced as each rank request succeeds.
     */
    private Map<String, ArrayList<Object>> sectionMap = new HashMap<>();
    /**
     * Filled once per presenter by setupSections and then reused, so its order fixes the order in
     * which the view lists sections.
     */
    private ArrayList<String> sectionTitles = new ArrayList<>();

    public QuoteCenterPresenter(@NonNull StockInfoContract.StockInfoView view, int type) {
        this.view = view;
        // Needed as the host argument for DjRequestUtil in loadIndexEvaluation.
        hostActivity = (HostLiveness) view;
        quoteCenterType = type;
        this.fragment = (QuotesCenterItemFragment) view;
        // Context is read once here, so the fragment must already have one when the presenter is
        // built, since section titles are later read from its resources.
        this.context = fragment.getContext();
        // Shared policy for the industry list, rank and chart requests: retried on failure and
        // queued at high priority.
        requestPolicy = new SNBFRequestPolicy();
        requestPolicy.setRetryEnabled(true);
        requestPolicy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        // Three industry classes are queried; their insertion order is what industryMap indices
        // and the render check rely on.
        industryKeys.add("");
        industryKeys.add("0003");
        industryKeys.add("AREA");
    }

    // 市场指数上涨/下跌
    public void loadMarketIndex(int fromType) {
        String[] needKeys = new String[]{"name", "symbol", "current", "change", "percentage"};


        // Symbols are added in display order, and fetchMarketQuotes keeps that order in the
        // result.
        List<String> symbols = new ArrayList<>(3);

        // Only tab types 1, 3, 2 and 9 have index symbols, matching shouldAutoRefresh and the
        // branches in startRefresh.
        if (fromType == 1) {
            symbols.add("");
            symbols.add("");
            symbols.add("");
            symbols.add("");
            symbols.add("");
            symbols.add("");
        } else if (fromType == 3) {
            symbols.add("");
            symbols.add("");
            symbols.add("");
        } else if (fromType == 2) {
            symbols.add("");
            symbols.add(".IXIC");
            symbols.add("");
        } else if (fromType == 9) {
            symbols.add("");
            symbols.add("");
        }

        // Other types return before touching pendingRequests, so no callback is owed an
        // onRequestDone.
        if (symbols.size() == 0) {
            return;
        }

        // Counted before sending so the response or error callback's onRequestDone balances it.
        pendingRequests++;
        fetchMarketQuotes(symbols);
    }

    /**
     * Builds StockQuoteV4 rows from the response in the order of the requested symbols, not the
     * order the server returns them.
     */
    private void fetchMarketQuotes(final List<String> symbols) {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchStockQuotes(symbols, false, false, new HostBoundRequest<List<StockQuote>>(fragment) {
            @Override
            public void onResponse(List<StockQuote> result) {
                ArrayList<StockQuoteV4> quotes = new ArrayList<>();
                // For each requested symbol the first matching quote is taken; a symbol absent
                // from the response produces no row, and a symbol listed twice produces two rows
                // from the same quote.
                for (String symbol : symbols) {
                    for (StockQuote sq : result) {
                        if (TextUtils.equals(symbol, sq.symbol)) {
                            StockQuoteV4 sqv = new StockQuoteV4();
                            sqv.setSymbol(sq.symbol);
                            // The display name is derived from the symbol by PriceFormatter
                            // instead of being taken from the response.
                            sqv.setName(PriceFormatter.getStockName(sq.symbol));
                            sqv.setCurrent(sq.current);
                            sqv.setChange(sq.change);
                            sqv.setPercentage(sq.percent);
                            quotes.add(sqv);
                            break;
                        }
                    }
                }
                // Always stored so renderLoadedData can show it at the end of a refresh, while the
                // direct render below is skipped during a refresh.
                marketIndexQuotes = quotes;
                if (!isRefreshing) {
                    view.renderMarketIndex(marketIndexQuotes);
                }
                onRequestDone();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // Errors still count the request as done, otherwise a refresh would wait for it
                // forever.
                onRequestDone();
                ToastUtil.showError(e);
            }
        });
    }

    /**
     * Not tracked by pendingRequests, so a refresh does not wait for this response.
     */
    public void loadHgtInfo() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchHgtInfo(new HostBoundRequest<JsonObject>(fragment) {
            @Override
            public void onResponse(JsonObject result) {
                // A null body, missing list or empty list returns without rendering.
                if (result == null || JsonParser2.isMissing(result, "list") || result.getAsJsonArray("list").size() == 0) {
                    return;
                }
                try {
                    JsonArray list = result.getAsJsonArray("list");
                    JsonObject shInflowObj = null;   // 沪股通，流入
                    JsonObject shOutflowObj = null;  // 沪股通，流出
                    JsonObject szInflowObj = null;
                    JsonObject szOutflowObj = null;

                    // Entries are bucketed by their type field; a later entry with the same type
                    // overwrites an earlier one, and a type that never appears is passed to the
                    // view as null.
                    for (int i = 0; i < list.size(); i++) {
                        JsonObject jsonObj = list.get(i).getAsJsonObject();
                        if (JsonParser2.getIntOrZero(jsonObj, "type") == 1) {
                            shInflowObj = jsonObj;
                        } else if (JsonParser2.getIntOrZero(jsonObj, "type") == 2) {
                            shOutflowObj = jsonObj;
                        } else if (JsonParser2.getIntOrZero(jsonObj, "type") == 3) {
                            szInflowObj = jsonObj;
                        } else if (JsonParser2.getIntOrZero(jsonObj, "type") == 4) {
                            szOutflowObj = jsonObj;
                        }
                    }

                    view.renderHGTInfoView(shInflowObj, shOutflowObj, szInflowObj, szOutflowObj);
                } catch (Exception e) {
                }

            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }

    // HK行业
    private void loadHkIndustry() {
        // Neither HK nor US industry loads touch pendingRequests, so they render as soon as they
        // return, even during a refresh.
        fetchIndustryRank(1, industrySize, "", new HttpCallback<ArrayList<IndustryInStock>>() {
            @Override
            public void onResponse(ArrayList<IndustryInStock> result) {
                if (result != null) {
                    // The server may return more rows than asked; e.g. five rows with industrySize
                    // 3 loses the last two, leaving the first three.
                    while (result.size() > industrySize) {
                        result.remove(result.size() - 1);
                    }
                    view.renderHKIndustry(result);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }

    // us上榜行业板块
    private void loadUsIndustry() {
        // Two independent requests, one per industry class; each render carries its class so the
        // view can tell the two lists apart.
        fetchIndustryRank(1, industrySize, "GICS", new HttpCallback<ArrayList<IndustryInStock>>() {
            @Override
            public void onResponse(ArrayList<IndustryInStock> result) {
                if (result != null) {
                    while (result.size() > industrySize) {
                        result.remove(result.size() - 1);
                    }
                    view.renderUSIndustry(result, "GICS");
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });

        fetchIndustryRank(1, industrySize, "0004", new HttpCallback<ArrayList<IndustryInStock>>() {
            @Override
            public void onResponse(ArrayList<IndustryInStock> result) {
                if (result != null) {
                    while (result.size() > industrySize) {
                        result.remove(result.size() - 1);
                    }
                    view.renderUSIndustry(result, "0004");
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }

    /**
     * Market 1 ranked by percent in descending order, with the shared high-priority retry policy.
     */
    private void fetchIndustryRank(int market, int count, String indClass, HttpCallback<ArrayList<IndustryInStock>> cb) {
        ApiSession.getHttpClient().fetchIndustryList(market, count, indClass, "desc", "percent", requestPolicy, cb);
    }

    // A股行业
    public void loadIndustryList(int fromType) {
        // One counted request per industry key, six rows each, all three running in parallel.
        for (final String industryKey : industryKeys) {
            pendingRequests++;
            ApiSession.getOrCreateInstance();
            ApiSession.getHttpClient().fetchIndustryList(1, 6, industryKey,
                    "desc", "percent", requestPolicy, new HostBoundRequest<ArrayList<IndustryInStock>>(fragment) {
                        @Override
                        public void onResponse(ArrayList<IndustryInStock> result) {
                            if (result != null && result.size() > 0) {
                                // The result is stored under the key's position so the view can
                                // pair industryMap entries with industryKeys.
                                int index = industryKeys.indexOf(industryKey);
                                industryMap.put(index, result);
                                // The view is updated only once all keys have a non-empty result;
                                // an empty or null result is never stored, so that round renders
                                // nothing here, though a refresh still pushes whatever is stored
                                // via renderLoadedData.
                                if (!isRefreshing && industryMap.size() == industryKeys.size()) {
                                    view.renderIndustry(industryMap, industryKeys);
                                }
                            }
                            onRequestDone();
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException e) {
                            onRequestDone();
                            ToastUtil.showError(e);
                        }
                    });
        }
    }

    public void loadIndustryChart() {
        // Three counted requests, one per key; the same method is also run by the industry timer
        // every 15 seconds while the CN market is open.
        for (final String industryKey : industryKeys) {
            pendingRequests++;
            ApiSession.getOrCreateInstance();
            ApiSession.getHttpClient().fetchIndustryChart(1, 3, industryKey, "insuboutl", "all", requestPolicy, new HostBoundRequest<JsonObject>(fragment) {
                @Override
                public void onResponse(JsonObject result) {
                    if (result == null || result.isJsonNull()) return;
                    try {
                        // The Gson object is re-parsed with org.json to pull out data, which Gson
                        // then maps to IndustryPlateBean.
                        JSONObject jsonObject = new JSONObject(String.valueOf(result));
                        JSONObject data = jsonObject.getJSONObject("data");
                        IndustryPlateBean industryPlateBean = new Gson().fromJson(String.valueOf(data), IndustryPlateBean.class);
                        if (industryPlateBean != null && industryPlateBean.getItems() != null && !industryPlateBean.getItems().isEmpty()) {
                            List<IndustryPlateBean.IndustryPlate> dates = industryPlateBean.getItems();
                            List<Object> plates = new ArrayList<>();
                            for (int i = 0; i < dates.size(); i++) {
                                plates.add(PriceFormatter.toIndustryItem(dates.get(i)));
                            }
                            // Items are reversed before storing, so the view receives them in the
                            // opposite order from the response.
                            Collections.reverse(plates);
                            List<IndustryItem> items = new ArrayList<>();
                            for (Object item : plates) {
                                IndustryItem industryItem = (IndustryItem) item;
                                items.add(industryItem);
                            }
                            // The map key comes from the first item's own class, not from
                            // industryKey; the first class is stored under SW2014, and items whose
                            // class matches none of the three are dropped.
                            String indClass = items.get(0).getIndClass();
                            if (TextUtils.equals(indClass, "")) {
                                industryChartMap.put("SW2014", items);
                            } else if (TextUtils.equals(indClass, "0003")) {
                                industryChartMap.put("0003", items);
                            } else if (TextUtils.equals(indClass, "AREA")) {
                                industryChartMap.put("AREA", items);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Rendering is posted to the main-thread worker because this load can also
                    // start from the periodic task on the io worker.
                    ThreadUtils.mainThreadWorker.schedule(new Action0() {
                        @Override
                        public void call() {
                            // Drawn only once all three classes have a series; LinkedHashMap keeps
                            // the order in which classes first arrived.
                            if (!isRefreshing && view != null
                                    && industryChartMap.size() == industryKeys.size()) {
                                view.renderIndustryChart(industryChartMap);
                            }
                        }
                    });
                    // Counted as done after a parse failure too, so a malformed body does not
                    // stall a refresh.
                    onRequestDone();
                }

                @Override
                public void onErrorResponse(SNBFClientException e) {
                    onRequestDone();
                    ToastUtil.showError(e);
                }
            });
        }
    }

    public void loadNewStockCount() {
        pendingRequests++;
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchNewStockCount(new HostBoundRequest<JsonObject>(fragment) {
            @Override
            public void onErrorResponse(SNBFClientException e) {
                onRequestDone();
                ToastUtil.showError(e);
            }

            @Override
            public void onResponse(JsonObject result) {
                if (result != null) {
                    JsonObject json = result.getAsJsonObject("data");
                    // getIntOrZero reads each count out of the data object, replacing the -1
                    // placeholders.
                    newStockCount = JsonParser2.getIntOrZero(json, "stock_count");
                    bondCount = JsonParser2.getIntOrZero(json, "bond_count");
                    // The new-stock counts and the KC entry are drawn together here or, during a
                    // refresh, both from renderLoadedData.
                    if (!isRefreshing) {
                        view.renderNewStockNum(newStockCount, bondCount);
                        view.renderKCEntry();
                    }
                }
                onRequestDone();
            }
        });
    }

    // Us精选
    public void loadUsTopics() {
        // Two parallel, separately counted requests rebuild topicList, and the final order depends
        // on which one answers first.
        topicList.clear();

        // radar bannel
        pendingRequests++;
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchAdBanners(5,
                new HostBoundRequest<ArrayList<AdBanner>>(fragment) {
                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        ToastUtil.showError(e);
                        onRequestDone();
                    }

                    @Override
                    public void onResponse(ArrayList<AdBanner> result) {
                        // The first banner goes to the front (category 11) and the second to the
                        // end (category 15), and only if enabled; with both enabled,
                        // banner-then-topics and topics-then-banner both give [B0, T1..T5, B1].
                        if (result != null && result.size() > 0) {
                            AdBanner banner = result.get(0);
                            if (banner.isEnable()) {
                                SimpleTopic simpleTopic = new SimpleTopic();
                                simpleTopic.setImage(banner.getImage());
                                simpleTopic.setLink(banner.getLink());
                                simpleTopic.setTitle(banner.getTitle());
                                simpleTopic.setType(0);
                                simpleTopic.setCategory(11);
                                topicList.add(0, simpleTopic);
                            }
                            if (result.size() > 1) {
                                AdBanner banner1 = result.get(1);
                                if (banner1.isEnable()) {
                                    SimpleTopic simpleTopic = new SimpleTopic();
                                    simpleTopic.setImage(banner1.getImage());
                                    simpleTopic.setLink(banner1.getLink());
                                    simpleTopic.setTitle(banner1.getTitle());
                                    simpleTopic.setType(0);
                                    simpleTopic.setCategory(15);
                                    topicList.add(topicList.size(), simpleTopic);
                                }
                            }
                            view.renderUsTopic(topicList);
                        }
                        onRequestDone();
                    }
                });

        // topic
        pendingRequests++;
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchTopics(1, 5, "", new HostBoundRequest<PagedList<TopicInfo>>(fragment) {
            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
                onRequestDone();
            }

            @Override
            public void onResponse(PagedList<TopicInfo> result) {
                List<TopicInfo> topic = result.getList();
                if (topic != null && topic.size() > 0) {
                    ArrayList<SimpleTopic> simpleTopics = new ArrayList<>();
                    for (int i = 0; i < topic.size(); i++) {
                        TopicInfo topicInfo = topic.get(i);
                        SimpleTopic simpleTopic = new SimpleTopic();
                        simpleTopic.setTitle(topicInfo.getTopicTitle());
                        // Each topic links to its special-item page built from the base URL plus
                        // the topic id.
                        simpleTopic.setLink(UrlBuilder.buildUrl("/special/item/") + topicInfo.getTopicId());
                        simpleTopic.setImage(topicInfo.getTopicPic());
                        simpleTopic.setType(1);
                        simpleTopics.add(simpleTopic);
                    }
                    int index = 0;
                    // Topics go after a card already at the front; e.g. if only the second banner
                    // is enabled and its response came first, the list is [B1] and topics are
                    // inserted at 1, giving [B1, T1..T5].
                    if (topicList.size() != 0) {
                        index = 1;
                    }
                    topicList.addAll(index, simpleTopics);
                    view.renderUsTopic(topicList);
                }
                onRequestDone();
            }
        });
    }

    // 私募基金的协议弹窗
    public void checkPrivateFundAgreement() {
        // Not counted in pendingRequests; the outcome only decides whether the agreement dialog is
        // shown.
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchPrivateFundConfirmation(new HostBoundRequest<JsonObject>(fragment) {
            @Override
            public void onErrorResponse(SNBFClientException e) {
                // On a failed request the cached confirmation flag decides, and the dialog appears
                // unless an earlier response stored true.
                if (!PreferenceHelper.getBoolean(
                        "private_fund_certified", false, ThemeManager.getInstance().getPrefsName())) {
                    view.showAgreementDialog();
                }
                ToastUtil.showError(e);
            }

            @Override
            public void onResponse(JsonObject result) {
                // A response without confirmed leaves both the stored flag and the dialog
                // untouched.
                if (JsonParser2.isMissing(result, "confirmed")) {
                    return;
                }
                Boolean confirmedBoolean = result.get("confirmed").getAsBoolean();
                // The server value is cached so the error path can fall back to it next time.
                PreferenceHelper.putBoolean("private_fund_certified",
                        confirmedBoolean, ThemeManager.getInstance().getPrefsName());
                if (!confirmedBoolean) {
                    view.showAgreementDialog();
                }
            }
        });
    }

    // start time
    public void startRefresh() {
        // Cancelling any running task first keeps at most one periodic index refresh per
        // presenter.
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
        // The refresh-state line is drawn immediately for type 1 rather than waiting for the first
        // tick.
        if (quoteCenterType == 1 && PriceFormatter.isCnMarketOpen()) {
            showRefreshState();
        }

        // Runs on the io worker after 2 seconds, then every second; each tick reloads the index
        // only while the tab's market is open, and types outside 1, 3, 2 and 9 do nothing.
        refreshSubscription = ThreadUtils.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                if (quoteCenterType == 1) {
                    if (PriceFormatter.isCnMarketOpen()) {
                        // The counter is reset so the ticking index load starts a fresh count
                        // rather than adding to requests still in flight.
                        pendingRequests = 0;
                        loadMarketIndex(quoteCenterType);
                    }
                } else if (quoteCenterType == 3) {
                    if (PriceFormatter.isHkMarketOpen()) {
                        pendingRequests = 0;
                        loadMarketIndex(quoteCenterType);
                    }
                } else if (quoteCenterType == 2) {
                    if (PriceFormatter.isUsMarketOpen()) {
                        pendingRequests = 0;
                        loadMarketIndex(quoteCenterType);
                    }
                } else if (quoteCenterType == 9) {
                    // Type 9 follows the CN market hours.
                    if (PriceFormatter.isCnMarketOpen()) {
                        pendingRequests = 0;
                        loadMarketIndex(quoteCenterType);
                    }
                }
            }
        }, 2, 1, TimeUnit.SECONDS);
    }

    public void stopRefresh() {
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    public void startIndustryTimer() {
        if (industrySubscription != null && !industrySubscription.isUnsubscribed()) {
            industrySubscription.unsubscribe();
        }
        // Every 15 seconds after a 2-second delay, the three industry charts are reloaded while
        // the CN market is open; the chart load itself posts rendering back to the main thread.
        industrySubscription = ThreadUtils.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                if (PriceFormatter.isCnMarketOpen()) {
                    loadIndustryChart();
                }
            }
        }, 2, 15, TimeUnit.SECONDS);
    }

    public void stopIndustryTimer() {
        if (industrySubscription != null) {
            industrySubscription.unsubscribe();
        }
    }

    // 行情的时间
    public void showRefreshState() {
        this.view.renderRefreshStateLine();
    }

    // 指数测评
    public void loadIndexEvaluation() {
        // Counted like the other header requests; the result is rendered directly because
        // renderLoadedData does not cover it.
        pendingRequests++;
        DjRequestUtil.send("", "", null, new DjRequestUtil.DjCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                Log.d("DJ_Feature", "succ: ");
                // onRequestDone runs before the body is read, so a refresh can complete before
                // renderIndexEva is called.
                onRequestDone();
                if (result == null) {
                    return;
                }
                if (result.isJsonObject()) {
                    JsonObject jsonObject = result.getAsJsonObject();
                    if (jsonObject.has("data")) {
                        JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
                        // Only the size field of data is used, read as an int.
                        if (dataObj.has("size")) {
                            view.renderIndexEva(dataObj.get("size").getAsInt());
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                onRequestDone();
                Log.d("DJ_Feature", "faild: ");
            }
        }, hostActivity);
    }

    @Override
    public void loadCurrentTab() {
        loadByType();
    }

    private void loadByType() {
        // Each load round starts its header count from zero before any request below increments
        // it.
        pendingRequests = 0;
        // Counted requests per type: 1 gets new-stock, evaluation and index (3); 2 gets two topic
        // requests and index (3); 3 and 9 get index only (1); 101 gets three chart and three list
        // requests (6); type 7's connect-flow info is not counted.
        switch (quoteCenterType) {
            case 1:
                loadNewStockCount();
                loadIndexEvaluation();
                showRefreshState();
                break;
            case 3:
                loadHkIndustry();
                break;
            case 2:
                loadUsTopics();
                loadUsIndustry();
                break;
            case 7:
                loadHgtInfo();
                break;
            case 101:
                loadIndustryChart();
                loadIndustryList(quoteCenterType);
                break;
            default:
                break;
        }

        // Types 10 and 101 have no ranked sections; all others build placeholders and start the
        // rank requests, and types without a title array get an empty list and no requests.
        if (quoteCenterType != 10
                && quoteCenterType != 101) { // 行业
            setupSections();
            loadRankSources(quoteCenterType);
        }
        if (shouldAutoRefresh(quoteCenterType)) {
            loadMarketIndex(quoteCenterType);
        }
    }

    private void setupSections() {
        // Titles are read and placeholders published only once; later rounds reuse them and
        // overwrite the map entries.
        if (!sectionTitles.isEmpty()) return;
        fillSectionTitles();
        for (int i = 0; i < sectionTitles.size(); i++) {
            // Null placeholders let the view lay out every section before any rank data arrives.
            sectionMap.put(sectionTitles.get(i), null);
        }
        view.setAllSection(sectionTitles, sectionMap);
    }

    /**
     * Expected number of section callbacks, read from the same array fillSectionTitles uses, so
     * the requests issued per type in loadRankSources must match that array's length for
     * notifyAllSections to fire.
     */
    private int countSections(int type) {
        switch (type) {
            case 2:
                return context.getResources().getStringArray(R.array.quote_center_rank_us).length;
            case 5:
                return context.getResources().getStringArray(R.array.quote_center_rank_bond).length;
            case 1:
                return context.getResources().getStringArray(R.array.quote_center_rank_hs).length;
            case 3:
                return context.getResources().getStringArray(R.array.quote_center_rank_hk).length;
            case 7:
                return context.getResources().getStringArray(R.array.quote_center_rank_hgt).length;
            case 9:
                return context.getResources().getStringArray(R.array.quote_center_rank_oc).length;
            case 100:
                return context.getResources().getStringArray(R.array.quote_center_xueqiu_hot_stocks).length;
            default:
                return 0;
        }
    }

    private void loadRankSources(int type) {
        // The counter restarts here, and each request below calls onSectionLoaded exactly once, on
        // success or error.
        finishedCount = 0;
        switch (type) {
            // Seven section requests for type 2, whose rank types map to US title indices 0 to 6
            // in sectionTitle.
            case 2:
                loadRankList("us_china", Market.US.toString(), null, "percent", "desc", 13);
                loadRankList("us_star", Market.US.toString(), null, "percent", "desc", 15);
                loadRankList("", Market.US.toString(), null, "percent", "desc", 110);
                loadHotStocks(11, 11);
                loadHotStocks(12, 21);
                loadUnlistedIpo(180);
                loadUsNewIpo(17);
                break;
            // Four bond sections, title indices 0 to 3.
            case 5:
                loadRankList("repurchase", Market.CN.toString(), null, "name", "", 44);
                loadRankList("convert", Market.CN.toString(), null, "percent", "desc", 41);
                loadRankList("national", Market.CN.toString(), null, "percent", "desc", 42);
                loadRankList("corp", Market.CN.toString(), null, "percent", "desc", 43);
                break;
            // Seven A-share sections; the final argument is the rank type that selects the title
            // and column header.
            case 1:
                loadRankList("", Market.CN.toString(), null, "percent", "desc", 3);
                loadRankList("", Market.CN.toString(), null, "percent", "", 4);
                loadRankList("", Market.CN.toString(), null, "", "desc", 104);
                loadRankList("", Market.CN.toString(), null, "amount", "desc", 5);
                loadRankList("", Market.CN.toString(), null, "turnover_rate", "desc", 6);
                loadRankList("", Market.CN.toString(), null, "volume_ratio", "desc", 102);
                loadRankList("", Market.CN.toString(), null, "amplitude", "desc", 7);
                break;
            // Five HK sections: three rank lists and two hot lists.
            case 3:
                loadRankList("", Market.HK.toString(), null, "percent", "desc", 25);
                loadRankList("", Market.HK.toString(), null, "percent", "desc", 26);
                loadRankList("", Market.HK.toString(), null, "percent", "desc", 27);
                loadHotStocks(21, 13);
                loadHotStocks(22, 23);
                break;
            // Five connect sections, the last from the AH premium list.
            case 7:
                loadRankList("", Market.HK.toString(), null, "percent", "desc", 92);
                loadRankList("", Market.HK.toString(), null, "percent", "desc", 95);
                loadRankList("", Market.HK.toString(), null, "percent", "desc", 99);
                loadRankList("", Market.HK.toString(), null, "percent", "desc", 100);
                loadAhPremium(97);
                break;
            case 9:
                loadRankList("xsbin", Market.CN.toString(), null, "percent", "desc", 81);
                loadRankList("xsbin", Market.CN.toString(), null, "percent", "", 82);
                loadRankList("", Market.CN.toString(), null, "percent", "desc", 83);
                loadRankList("", Market.CN.toString(), null, "percent", "", 84);
                break;
            // Three sections: two hot lists and one rank list.
            case 100:
                loadHotStocks(1, 12);
                loadHotStocks(2, 22);
                loadRankList("", Market.CN.toString(), null, "percent", "desc", 10);
                break;
            default:
                break;
        }
    }

    // us 新ipo
    private void loadUnlistedIpo(final int type) {
        // The sort order is picked from the rank type; this method is only called with 180.
        String order = "";
        if (type == 180) {
            order = "";
        } else {
            order = "desc";
        }
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchUsNewStocks(new HttpCallback<ArrayList<OldPortFolio>>() {
            @Override
            public void onResponse(ArrayList<OldPortFolio> result) {
                handleRankResult(result, type);
                onSectionLoaded();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                onSectionLoaded();
            }
        }, "unlisted", order, "list_date", 1, hotListSize, new ResponseParser<ArrayList<OldPortFolio>>() {
            @Override
            public ArrayList<OldPortFolio> parse(String respBody) {
                // The custom parser unwraps data into USNewStocks and converts its items; a
                // missing data, missing items or JSON error returns null, which handleRankResult
                // ignores while the section is still counted.
                try {
                    JSONObject jsonObject = new JSONObject(respBody);
                    JSONObject data = jsonObject.getJSONObject("data");
                    USNewStocks usNewStocks = new Gson().fromJson(String.valueOf(data), USNewStocks.class);
                    if (usNewStocks == null || usNewStocks.getItems() == null)
                        return null;
                    return StockRank.parseUSNewIpoRankResult(usNewStocks.getItems());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    // 热门股票
    private void loadHotStocks(final int type, int category) {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchHotStocks(
                new HttpCallback<ArrayList<OldPortFolio>>() {
                    @Override
                    public void onResponse(ArrayList<OldPortFolio> result) {
                        handleRankResult(result, type);
                        onSectionLoaded();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        onSectionLoaded();
                    }
                },
                category, 1, hotListSize, new ResponseParser<ArrayList<OldPortFolio>>() {
                    @Override
                    public ArrayList<OldPortFolio> parse(String respBody) {
                        // Same unwrap pattern as the IPO parser, with HotStocksBean; any failure
                        // yields null and leaves that section's placeholder.
                        try {
                            JSONObject jsonObject = new JSONObject(respBody);
                            JSONObject data = jsonObject.getJSONObject("data");
                            HotStocksBean hotStocksBean = new Gson().fromJson(String.valueOf(data),
                                    HotStocksBean.class);
                            if (hotStocksBean == null || hotStocksBean.getItems() == null) {
                                return null;
                            }
                            return StockRank.parseHotStockResult(hotStocksBean.getItems());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
    }

    private void loadUsNewIpo(final int type) {
        // Screener request for the first page of hotListSize rows sorted by percent descending;
        // unlike the rank lists, its error shows a toast.
        ApiSession.getHttpClient().fetchScreenerList(
                3, 0,
                "percent", "desc", 1,
                hotListSize, new HttpCallback<ArrayList<OldPortFolio>>() {
                    @Override
                    public void onResponse(ArrayList<OldPortFolio> result) {
                        handleRankResult(result, type);
                        onSectionLoaded();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        ToastUtil.showError(e);
                        onSectionLoaded();
                    }
                });
    }

    // ah溢价
    private void loadAhPremium(final int type) {
        // Top five AH pairs by premium in descending order, first page.
        ApiSession.getHttpClient().fetchAhQuotes("premium", "desc", 1, 5,
                new HttpCallback<ArrayList<AHStockQuote>>() {
                    @Override
                    public void onResponse(ArrayList<AHStockQuote> result) {
                        if (result != null) {
                            // AH quotes use their own converter, but the title and column header
                            // are built the same way as in handleRankResult.
                            String title = sectionTitle(type);
                            StockRankTitles.RankColumnTitle colTitle = StockRankTitles.buildColumnTitle(type, title, context);
                            ArrayList<StockRank> ranks = StockRank.convertAhQuoteToStockRank(result, type);
                            putSection(ranks, colTitle, title);
                        }
                        onSectionLoaded();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        ToastUtil.showError(e);
                        onSectionLoaded();
                    }
                });
    }

    // base
    private void loadRankList(String indClass, String market, String type, String sorName, String sorType, final int rankType) {
        // Generic ranked list for one market and class, first page of hotListSize rows; its errors
        // are silent and only counted.
        ApiSession.getHttpClient().fetchRankList(indClass, market, type, sorName, sorType, 1, hotListSize,
                new HttpCallback<ArrayList<OldPortFolio>>() {
                    @Override
                    public void onResponse(ArrayList<OldPortFolio> result) {
                        handleRankResult(result, rankType);
                        onSectionLoaded();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        onSectionLoaded();
                    }
                });
    }

    private void onSectionLoaded() {
        finishedCount++;
        // Fires only when the count reaches the expected total exactly; e.g. type 9 issues four
        // requests and notifies on the fourth callback.
        if (countSections(quoteCenterType) == finishedCount) {
            notifyAllSections();
        }
    }

    private void handleRankResult(ArrayList<OldPortFolio> result, int rankType) {
        // A null result keeps the null placeholder, so the view receives that section without
        // rows.
        if (result == null) return;
        String title = sectionTitle(rankType);
        // The column header is built from the rank type and the title before the rows are
        // converted.
        StockRankTitles.RankColumnTitle colTitle = StockRankTitles.buildColumnTitle(rankType, title, context);
        ArrayList<StockRank> ranks = StockRank.convertToStockRank(result, rankType);
        putSection(ranks, colTitle, title);
    }

    private void putSection(ArrayList<StockRank> result, StockRankTitles.RankColumnTitle colTitle, String title) {
        // Row zero is always the column header, followed by the converted ranks.
        ArrayList<Object> section = new ArrayList<>();
        section.add(colTitle);
        section.addAll(result);
        // Keyed by title, so the entry replaces the placeholder only when sectionTitle returns the
        // same string that fillSectionTitles stored.
        sectionMap.put(title, section);
    }

    private void notifyAllSections() {
        view.setAllSection(sectionTitles, sectionMap);
        // Refresh completion is also signalled here once every section has reported, separately
        // from onRequestDone.
        if (isRefreshing) {
            view.onRefreshComplete();
        }
    }

    private void fillSectionTitles() {
        // Cleared first so repeated calls cannot append duplicate titles.
        sectionTitles.clear();
        switch (quoteCenterType) {
            case 2:
                sectionTitles.addAll(Arrays.asList(context.getResources().getStringArray(R.array.quote_center_rank_us)));
                break;
            case 5:
                sectionTitles.addAll(Arrays.asList(context.getResources().getStringArray(R.array.quote_center_rank_bond)));
                break;
            case 1:
                sectionTitles.addAll(Arrays.asList(context.getResources().getStringArray(R.array.quote_center_rank_hs)));
                break;
            case 3:
                sectionTitles.addAll(Arrays.asList(context.getResources().getStringArray(R.array.quote_center_rank_hk)));
                break;
            case 7:
                sectionTitles.addAll(Arrays.asList(context.getResources().getStringArray(R.array.quote_center_rank_hgt)));
                break;
            case 9:
                sectionTitles.addAll(Arrays.asList(context.getResources().getStringArray(R.array.quote_center_rank_oc)));
                break;
            case 100:
                sectionTitles.addAll(Arrays.asList(context.getResources().getStringArray(R.array.quote_center_xueqiu_hot_stocks)));
                break;
            default:
                break;
        }
    }

    /**
     * Maps a rank type to its section title by index into a resource array; the indices must
     * follow the array order, and unknown rank types return null.
     */
    private String sectionTitle(int rankType) {
        switch (rankType) {
            case 1:
                return context.getResources().getStringArray(R.array.quote_center_xueqiu_hot_stocks)[0];
            case 2:
                return context.getResources().getStringArray(R.array.quote_center_xueqiu_hot_stocks)[1];
            case 10:
                return context.getResources().getStringArray(R.array.quote_center_xueqiu_hot_stocks)[2];
            case 11:
                return context.getResources().getStringArray(R.array.quote_center_rank_us)[4];
            case 12:
                return context.getResources().getStringArray(R.array.quote_center_rank_us)[5];
            case 13:
                return context.getResources().getStringArray(R.array.quote_center_rank_us)[0];
            case 15:
                return context.getResources().getStringArray(R.array.quote_center_rank_us)[1];
            case 17:
                return context.getResources().getStringArray(R.array.quote_center_rank_us)[2];
            case 110:
                return context.getResources().getStringArray(R.array.quote_center_rank_us)[3];
            case 180:
                return context.getResources().getStringArray(R.array.quote_center_rank_us)[6];
            case 44:
                return context.getResources().getStringArray(R.array.quote_center_rank_bond)[0];
            case 41:
                return context.getResources().getStringArray(R.array.quote_center_rank_bond)[1];
            case 42:
                return context.getResources().getStringArray(R.array.quote_center_rank_bond)[2];
            case 43:
                return context.getResources().getStringArray(R.array.quote_center_rank_bond)[3];
            case 3:
                return context.getResources().getStringArray(R.array.quote_center_rank_hs)[0];
            case 4:
                return context.getResources().getStringArray(R.array.quote_center_rank_hs)[1];
            case 5:
                return context.getResources().getStringArray(R.array.quote_center_rank_hs)[2];
            case 104:
                return context.getResources().getStringArray(R.array.quote_center_rank_hs)[3];
            case 6:
                return context.getResources().getStringArray(R.array.quote_center_rank_hs)[4];
            case 7:
                return context.getResources().getStringArray(R.array.quote_center_rank_hs)[5];
            case 102:
                return context.getResources().getStringArray(R.array.quote_center_rank_hs)[6];
            case 25:
                return context.getResources().getStringArray(R.array.quote_center_rank_hk)[0];
            case 26:
                return context.getResources().getStringArray(R.array.quote_center_rank_hk)[1];
            case 27:
                return context.getResources().getStringArray(R.array.quote_center_rank_hk)[2];
            case 21:
                return context.getResources().getStringArray(R.array.quote_center_rank_hk)[3];
            case 22:
                return context.getResources().getStringArray(R.array.quote_center_rank_hk)[4];
            case 92:
                return context.getResources().getStringArray(R.array.quote_center_rank_hgt)[0];
            case 95:
                return context.getResources().getStringArray(R.array.quote_center_rank_hgt)[1];
            case 99:
                return context.getResources().getStringArray(R.array.quote_center_rank_hgt)[2];
            // Here 100 is the rank type issued for the connect tab, not the hot-stocks tab type.
            case 100:
                return context.getResources().getStringArray(R.array.quote_center_rank_hgt)[3];
            case 97:
                return context.getResources().getStringArray(R.array.quote_center_rank_hgt)[4];
            case 81:
                return context.getResources().getStringArray(R.array.quote_center_rank_oc)[0];
            case 82:
                return context.getResources().getStringArray(R.array.quote_center_rank_oc)[1];
            case 83:
                return context.getResources().getStringArray(R.array.quote_center_rank_oc)[2];
            case 84:
                return context.getResources().getStringArray(R.array.quote_center_rank_oc)[3];
            default:
                return null;
        }
    }

    public void refreshAll() {
        // The flag must be set before loading so every callback in this round stores instead of
        // rendering.
        isRefreshing = true;
        loadByType();
    }

    private void onRequestDone() {
        pendingRequests--;
        // Clamped at zero because loadByType and the periodic task reset the counter while older
        // callbacks may still arrive and decrement it.
        if (pendingRequests <= 0) {
            pendingRequests = 0;
            if (isRefreshing) {
                view.onRefreshComplete();
                // After the counter drains the view is told the refresh finished and then given
                // all stored header data at once.
                renderLoadedData();
                isRefreshing = false;
            }
        }
    }

    // 头部的显示
    public void renderLoadedData() {
        // 沪港通
        if (quoteCenterType != 7) {
            // Every tab except 7 gets the stored index list, which stays null for types that never
            // load index quotes.
            view.renderMarketIndex(marketIndexQuotes);
        }
        // 新股
        if (quoteCenterType == 1) {
            view.renderNewStockNum(newStockCount, bondCount);
            view.renderKCEntry();
        }
        // 行业
        if (quoteCenterType == 101) {
            // Both industry views are redrawn from stored maps even if some keys never returned
            // data.
            view.renderIndustryChart(industryChartMap);
            view.renderIndustry(industryMap, industryKeys);
        }
    }

    @Override
    public void onDetach() {

    }

    /**
     * Same four types that have index symbols in loadMarketIndex and branches in startRefresh.
     */
    private boolean shouldAutoRefresh(int quoteCenterType) {
        return quoteCenterType == 1
                || quoteCenterType == 3
                || quoteCenterType == 2
                || quoteCenterType == 9;
    }
}
