/*
 * Shows a stock's F10 industry, concept, company and big-event sections, and picks which of them
 * to show from the market of the StockQuote passed to newInstance. onCreateView binds the views
 * and titles, and onViewCreated then fetches the industry, concept and company data. For each
 * non-empty industry or concept list, the item codes are collected and a second request fetches
 * their percentages. Those are merged into the list before the expand control and grid are bound.
 * The expand flags live in fields, so the five-second refresh started in onResume keeps the
 * current collapsed or expanded view; it runs only during the stock's market hours. onPause and
 * refreshData stop or restart that timer through one shared Subscription.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.BigEventActivity;
import com.sollenex.android.stock.ConceptListActivity;
import com.sollenex.android.stock.fragment.subpage.HideableSubPage;
import com.sollenex.android.stock.model.BigEvent;
import com.sollenex.android.stock.model.HSF10Company;
import com.sollenex.android.stock.model.HSF10Concept;
import com.sollenex.android.stock.model.HSF10Industry;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.tableholder.BigEventView;
import com.sollenex.android.stock.view.F10CompanyInfoView;
import com.sollenex.android.stock.view.F10GridView;
import com.sollenex.android.stock.view.TabTitleView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * 概念
 */
public class F10IndustryFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the StockQuote that onCreate reads back.
     */
    private static final String ARG_PARAM_STOCK = "arg_param_stock";

    /**
     * Lists parsed from the first response; percent responses write into their items in place, so
     * these must be set before a percent callback runs.
     */
    private List<HSF10Concept> conceptList;
    private List<HSF10Industry> industryList;
    private StockQuote stockQuote;

    private View root;
    private HSF10Company companyInfo;
    private ImageView industryExpandArrow;
    private View industryExpandContainer;

    private F10GridView industryGrid;
    private TabTitleView industryTitleView;
    private TextView industryExpandName;
    private View industryEmptyView;
    private ViewGroup industryContainer;

    private ImageView conceptExpandArrow;
    private View conceptExpandContainer;
    private F10GridView conceptGrid;
    private TextView conceptExpandName;
    private View conceptEmptyView;
    private ViewGroup conceptContainer;

    private F10CompanyInfoView companyContainer;

    private ViewGroup bigEventContainer;
    private View bigEventEmptyView;
    private ViewGroup bigEventCell;
    private TabTitleView bitEventTitleView;

    /**
     * Handle of the periodic refresh; subcribe and unSubscribe both go through it so that only one
     * timer is kept.
     */
    private Subscription hsIndustryConceptSubscription;
    /**
     * Page that is hidden when a request fails or a percent response arrives; it stays null unless
     * setStockDetailF10Page is called, and every use checks for that.
     */
    private HideableSubPage f10Page;

    /**
     * Codes sent to the percent request, cleared and refilled on each first-stage response; the
     * concept codes are also handed to ConceptListActivity from the title click.
     */
    private ArrayList<String> conceptIndCodeList = new ArrayList<>();
    private ArrayList<String> industryIndCodeList = new ArrayList<>();

    /**
     * Tags that pick which section setTitleClick and the percent callbacks act on; they are
     * compared by content with TextUtils.equals.
     */
    private String TYPE_INDUSTRY = "TYPE_INDUSTRY";
    private String TYPE_CONCEPT = "TYPE_CONCEPT";
    private String TYPE_BIG_EVENT = "TYPE_BIG_EVENT";
    /**
     * Class strings from the first response, passed to the grids and to ConceptListActivity; they
     * stay null if the keys are absent or reading them throws.
     */
    private String industryClass;
    private String conceptClass;

    /**
     * True while a section shows all its rows. The expand click toggles it and the filter methods
     * read it; new data never resets it.
     */
    private boolean isIndustryExpandable = false;
    private boolean isConceptExpandable = false;
    /**
     * Number of rows shown while collapsed, and the list size above which the expand control
     * appears.
     */
    private final int ITEM_LIMIT = 4;

    public F10IndustryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment F10IndustryFragment.
     */
    public static F10IndustryFragment newInstance(StockQuote temp) {
        // The quote travels as a Parcelable argument so it is available again when the fragment is
        // rebuilt from its arguments.
        F10IndustryFragment fragment = new F10IndustryFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_STOCK, temp);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets the host give this fragment a page to hide once data loading ends.
     */
    public void setStockDetailF10Page(HideableSubPage page) {
        f10Page = page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments stockQuote stays null; setContainerVisible and
            // requestIndustryAndConceptData then return early.
            stockQuote = getArguments().getParcelable(ARG_PARAM_STOCK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_f10_industry, container, false);
        conceptContainer = (ViewGroup) root.findViewById(R.id.hs_f10_concept_wrapper);
        industryContainer = (ViewGroup) root.findViewById(R.id.hs_f10_industry_wrapper);
        bigEventContainer = (ViewGroup) root.findViewById(R.id.hs_big_event);
        companyContainer = (F10CompanyInfoView) root.findViewById(R.id.hs_f10_company);
        companyContainer.setStockQuote(stockQuote);

        // Every section layout reuses the same ids, so each lookup is scoped to its own container
        // rather than to root.
        conceptEmptyView = conceptContainer.findViewById(R.id.empty_view_for_all);
        industryEmptyView = industryContainer.findViewById(R.id.empty_view_for_all);
        bigEventEmptyView = bigEventContainer.findViewById(R.id.empty_view_for_all);

        industryGrid = (F10GridView) industryContainer.findViewById(R.id.hs_f10_grid);
        conceptGrid = (F10GridView) conceptContainer.findViewById(R.id.hs_f10_grid);
        bigEventCell = (ViewGroup) bigEventContainer.findViewById(R.id.big_event_cell);

        //设置概念和行业的容器显示状态
        setContainerVisible();
        // Must run before any setTitleClick call, because it looks up the title views that
        // setTitleClick writes to.
        setTitleName();

        // 初始化展开view
        initExpandView();

        return root;
    }

    /**
     * HK shows big events, industry and concepts; US shows industry and concepts; CN shows
     * industry only. For any other type big events are hidden and the other two keep the
     * visibility set in the layout.
     */
    private void setContainerVisible() {
        if (stockQuote == null) {
            return;
        }

        if (PriceFormatter.isHKStock(stockQuote.type)) {
            bigEventContainer.setVisibility(View.VISIBLE);
        } else {
            bigEventContainer.setVisibility(View.GONE);
        }

        if (PriceFormatter.isHKStock(stockQuote.type)
            || PriceFormatter.isUSStock(stockQuote.type)) {
            industryContainer.setVisibility(View.VISIBLE);
            conceptContainer.setVisibility(View.VISIBLE);
        } else if (PriceFormatter.isCNStock(stockQuote.type)) {
            industryContainer.setVisibility(View.VISIBLE);
            conceptContainer.setVisibility(View.GONE);
        }
    }

    private void setTitleName() {
        industryTitleView = (TabTitleView) industryContainer.findViewById(R.id.hs_f10_title);
        conceptTitleView = (TabTitleView) conceptContainer.findViewById(R.id.hs_f10_title);
        bitEventTitleView = (TabTitleView) bigEventContainer.findViewById(R.id.hs_big_event_title);

        setTitleClick(TYPE_INDUSTRY);
        setTitleClick(TYPE_CONCEPT);
        setTitleClick(TYPE_BIG_EVENT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The fetch starts only after onCreateView, so every view its callbacks touch is already
        // bound.
        requestIndustryAndConceptData();
    }

    /**
     * Shows either the placeholder or the grid, never both at once.
     */
    private void handleIndustryEmptyView(boolean isEmpty) {
        industryEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        industryGrid.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void handleConceptEmptyView(boolean isEmpty) {
        conceptEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        conceptGrid.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void handleBigEventEmptyView(boolean isEmpty) {
        bigEventEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        bigEventCell.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void initExpandView() {
        conceptExpandContainer = conceptContainer.findViewById(R.id.expand_container);
        conceptExpandName = (TextView) conceptContainer.findViewById(R.id.expand_name);
        conceptExpandArrow = (ImageView) conceptContainer.findViewById(R.id.expand_arrow);

        industryExpandContainer = industryContainer.findViewById(R.id.expand_container);
        industryExpandName = (TextView) industryContainer.findViewById(R.id.expand_name);
        industryExpandArrow = (ImageView) industryContainer.findViewById(R.id.expand_arrow);
    }

    /**
     * Shows a toggle only when data has more than ITEM_LIMIT entries, e.g. five or more. Its label
     * follows the current flag so a rebind keeps it in step. A null list, as sent by
     * handleAllEmpty, hides the toggle.
     */
    private void setIndustryExpandView(final List<HSF10Industry> data) {
        if (data != null && data.size() > ITEM_LIMIT) {
            industryExpandName.setText(isIndustryExpandable ? "收起" : "更多行业");
            industryExpandContainer.setVisibility(View.VISIBLE);

            // Each call replaces the listener, so a click rebinds from the list passed most
            // recently. The filter then picks all rows or the first four, depending on the flipped
            // flag.
            industryExpandContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isIndustryExpandable = !isIndustryExpandable;
                    industryExpandArrow.setImageResource(isIndustryExpandable ? R.drawable.blue_arrow_up : R.drawable.blue_arrow_down);
                    industryExpandName.setText(isIndustryExpandable ? "收起" : "更多行业");

                    //展开or 收起 Grid
                     bindIndustryGrid(data);
                }
            });
        } else {
            industryExpandContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as setIndustryExpandView, using the concept flag, label and grid.
     */
    private void setConceptExpandView(final List<HSF10Concept> data) {
        if (data != null && data.size() > ITEM_LIMIT) {
            conceptExpandName.setText(isConceptExpandable ? "收起" : "更多所属概念");
            conceptExpandContainer.setVisibility(View.VISIBLE);

            conceptExpandContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isConceptExpandable = !isConceptExpandable;
                    conceptExpandArrow.setImageResource(isConceptExpandable ? R.drawable.blue_arrow_up : R.drawable.blue_arrow_down);
                    conceptExpandName.setText(isConceptExpandable ? "收起" : "更多所属概念");
                    bindConceptGrid(data);
                }
            });
        } else {
            conceptExpandContainer.setVisibility(View.GONE);
        }
    }

    private void requestIndustryAndConceptData() {
        // Without a symbol nothing is fetched, and the sections keep the state set up in
        // onCreateView.
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
            return;
        }
        String type = PriceFormatter.toMarketParam(stockQuote.type);

        // Makes sure the session exists before getHttpClient is used.
        ApiSession.getOrCreateInstance();
        // First stage: one response carries the concepts, industries, company info and the two
        // class strings under its data object.
        ApiSession.getHttpClient().fetchF10IndustryConcept(stockQuote.symbol, type, new HostBoundRequest<JsonObject>(this) {

            @Override
            public void onError(SNBFClientException e) {
                // On failure the loading page is hidden and both sections show their empty
                // placeholders.
                if (f10Page != null) {
                    f10Page.hide();
                }
                handleAllEmpty();
            }

            @Override
            public void onResponse(JsonObject data) {
                // A null body empties both sections like a failure, but f10Page is left shown.
                if (data != null) {
                    JsonObject entity = data.getAsJsonObject("data");
                    JsonArray conceptArray = entity.getAsJsonArray("concept");
                    JsonArray industryArray = entity.getAsJsonArray("industry");
                    JsonObject companyInfoJson = entity.getAsJsonObject("company");

                    // The class strings are optional; a failure to read them is only logged and
                    // parsing goes on.
                    try {
                        industryClass = JsonParser2.getStringOrNull(entity, "industry_class");
                        conceptClass = JsonParser2.getStringOrNull(entity, "concept_class");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //获取概念板块的数据
                    if (conceptArray != null && conceptArray.size() > 0) {
                        // The grid is made visible now but is only filled when the percent
                        // response for these codes arrives.
                        handleConceptEmptyView(false);
                        Type listType = new TypeToken<List<HSF10Concept>>() {
                        }.getType();
                        // Gson builds the typed list through the TypeToken. The codes are then
                        // collected in list order and sent as one comma-joined percent request.
                        conceptList = GsonUtil.getGson().fromJson(conceptArray.toString(), listType);
                        if (conceptList != null && conceptList.size() > 0) {
                            conceptIndCodeList.clear();
                            for (HSF10Concept hs : conceptList) {
                                conceptIndCodeList.add(hs.getConceptCode());
                            }
                            //根据indcodeList 获取Percent数据
                            requestIndustryAndConceptDataWithPercent(conceptIndCodeList, TYPE_CONCEPT);
                        }
                    } else {
                        handleConceptEmptyView(true);
                    }

                    //获取行业板块的代码列表
                    if (industryArray != null && industryArray.size() > 0) {
                        handleIndustryEmptyView(false);

                        Type listType = new TypeToken<List<HSF10Industry>>() {
                        }.getType();
                        // Same path as the concepts: parse, collect codes in order, then request
                        // percents tagged TYPE_INDUSTRY.
                        industryList = GsonUtil.getGson().fromJson(industryArray.toString(), listType);
                        if (industryList != null && industryList.size() > 0) {
                            industryIndCodeList.clear();
                            for (HSF10Industry hs : industryList) {
                                industryIndCodeList.add(hs.getIndustryCode());
                            }
                            //根据indcodeList 获取Percent数据
                            requestIndustryAndConceptDataWithPercent(industryIndCodeList, TYPE_INDUSTRY);
                        }
                    }  else {
                        handleIndustryEmptyView(true);
                    }
                    if (companyInfoJson != null) {
                        Type companyInfoType = new TypeToken<HSF10Company>() {
                        }.getType();
                        // Company info does not depend on the percent request and is handed
                        // straight to the company view.
                        companyInfo = GsonUtil.getGson().fromJson(companyInfoJson.toString(), companyInfoType);
                        companyContainer.setCompanyData(companyInfo);
                    }
                } else {
                    handleAllEmpty();
                }
            }
        });

        // Big events are fetched only for HK stocks, the one market where setContainerVisible
        // shows that section. An error leaves the section as laid out.
        if (PriceFormatter.isHKStock(stockQuote.type)) {
            ApiSession.getHttpClient().fetchBigEvents(stockQuote.getSymbol(), -1, "single", null, null, 1, 1, new HostBoundRequest<List<BigEvent>>(this) {
                @Override
                public void onResponse(List<BigEvent> bigEventList) {
                    // The whole list is passed on, but fillBigEventContainer shows only its first
                    // entry.
                    fillBigEventContainer(bigEventList);
                }

                @Override
                public void onError(SNBFClientException e) {
                    // do noting
                }
            });
        }
    }

    //case: 两个请求都返回空， 或者请求失败
    private void handleAllEmpty() {
        // Passing null to the expand setters hides both toggles as well as filling the
        // placeholders.
        handleConceptEmptyView(true);
        handleIndustryEmptyView(true);
        setIndustryExpandView(null);
        setConceptExpandView(null);
    }

    /**
     * 根据char分割的code Str 获取Percent
     */
    private void requestIndustryAndConceptDataWithPercent(final List<String> conceptIndCodeList, final String type) {
        // Codes are joined with commas, e.g. ["A", "B"] becomes "A,B"; the market parameter comes
        // from the stock type, as in the first request.
        String ind_code = NumberFormatter.join(conceptIndCodeList,",");
        String marketParam = PriceFormatter.toMarketParam(stockQuote.type);

        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchIndustryConceptPercent(ind_code, marketParam, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException e) {
                // A failed percent request empties both sections, not only the one named by type.
                if (f10Page != null) {
                    f10Page.hide();
                }
                handleAllEmpty();
            }

            @Override
            public void onResponse(JsonObject data) {
                // Any exception while reading the items, such as a missing percent or ind_code
                // field, is caught below and empties both sections.
                try {

                    // The loading page is hidden on every percent response, whether it has items
                    // or not.
                    if (f10Page != null) {
                        f10Page.hide();
                    }

                    if (data != null) {
                        JsonObject entity = data.getAsJsonObject("data");
                        JsonArray conceptArray = entity.getAsJsonArray("items");

                        if (conceptArray != null && conceptArray.size() > 0) {

                            // Each item's ind_code is matched against the list named by type, and
                            // the first entry with that code takes the percent. Items matching no
                            // entry are ignored, and entries never matched keep their earlier
                            // percent.
                            for (int i = 0; i < conceptArray.size(); i++) {
                                JsonObject concept = conceptArray.get(i).getAsJsonObject();
                                double percent = concept.get("percent").getAsDouble();
                                String conceptCode = concept.get("ind_code").getAsString();

                                if (TextUtils.equals(type, TYPE_CONCEPT)) {
                                    for (HSF10Concept hs : conceptList) {
                                        handleConceptEmptyView(false);
                                        if (TextUtils.equals(hs.getConceptCode(), conceptCode)) {
                                            hs.setConceptPercent(percent);
                                            break;
                                        }
                                    }
                                } else if (TextUtils.equals(type, TYPE_INDUSTRY)) {
                                    for (HSF10Industry hs : industryList) {
                                        handleIndustryEmptyView(false);
                                        if (TextUtils.equals(hs.getIndustryCode(), conceptCode)) {
                                            hs.setIndustryPercent(percent);
                                            break;
                                        }
                                    }
                                }
                            }

                            // The grid is bound only after all percents are merged. The expand
                            // view is set first so its label matches the flag that the filter
                            // reads.
                            if (TextUtils.equals(type, TYPE_CONCEPT)) {
                                setConceptExpandView(conceptList);
                                bindConceptGrid(conceptList);
                            } else if (TextUtils.equals(type, TYPE_INDUSTRY)) {
                                setIndustryExpandView(industryList);
                                bindIndustryGrid(industryList);
                            }

                        } else {
                            // An empty items array empties only the section this request was made
                            // for.
                            if (TextUtils.equals(type, TYPE_CONCEPT)) {
                                handleConceptEmptyView(true);
                            } else if (TextUtils.equals(type, TYPE_INDUSTRY)) {
                                handleIndustryEmptyView(true);
                            }
                        }
                    } else {
                        handleAllEmpty();
                    }
                } catch (Exception e) {
                    handleAllEmpty();
                    e.printStackTrace();
                }
            }
        });
    }

    private TabTitleView conceptTitleView;

    /**
     * The industry title gets no link. The concept title opens ConceptListActivity with the
     * collected codes and class and logs a tracking event, and the big-event title opens
     * BigEventActivity. Each call replaces the earlier title data and listener.
     */
    private void setTitleClick(String type) {
        if (TextUtils.equals(type, TYPE_INDUSTRY)) {
            industryTitleView.setData("行业", "", false, null);

        } else if (TextUtils.equals(type, TYPE_CONCEPT)) {
            conceptTitleView.setData("概念", "概念解析", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // conceptIndCodeList is read at click time, so it holds the codes from the
                    // latest first-stage response.
                    ConceptListActivity.start(getContext(), stockQuote, conceptIndCodeList, conceptClass);
                    TrackEvent event = new TrackEvent(1600, 89);
                    event.addProperty("bar_name", "概念解析");
                    EventTracker.track(event);
                }
            });

        } else if (TextUtils.equals(type, TYPE_BIG_EVENT)) {
            bitEventTitleView.setData("大事提醒", "", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 启动大事提醒
                    Intent intent = new Intent(getContext(), BigEventActivity.class);
                    intent.putExtra("extra_symbol", stockQuote.getSymbol());
                    // Tells BigEventActivity whether the preview cell was showing;
                    // fillBigEventContainer hides it when the last fetch returned no events.
                    intent.putExtra("extra_is_empty", bigEventCell.getVisibility() != View.VISIBLE);
                    startActivity(intent);

                    // 埋点
                    EventTracker.trackAction(1600, 116);
                }
            });
        }
    }

    /**
     * A null or empty list shows the placeholder. A non-empty list whose filtered result is empty
     * leaves the grid as it was.
     */
    private void bindIndustryGrid(List<HSF10Industry> data) {
        if (data != null && data.size() > 0) {
            //有数据之后再设置跳转监听
            setTitleClick(TYPE_INDUSTRY);
            // Gives every valid row when expanded, or at most ITEM_LIMIT rows when collapsed.
            List<HSF10Industry> data2 = filterIndustryData(data);

            if (data2 != null && data2.size() > 0) {
                industryGrid.setItems(data2, industryClass);
                industryGrid.bindItems();
            }
        } else {
            handleIndustryEmptyView(true);
        }
    }

    /**
     * Same rules as bindIndustryGrid, using the concept filter, class and grid.
     */
    private void bindConceptGrid(List<HSF10Concept> data) {
        if (data != null && data.size() > 0) {
            setTitleClick(TYPE_CONCEPT);
            //根据展开状态获取数据
            List<HSF10Concept> data2 = filterConceptData(data);
            if (data2 != null && data2.size() > 0) {
                conceptGrid.setItems(data2, conceptClass);
                conceptGrid.bindItems();
            }
        } else {
            handleConceptEmptyView(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh starts only while the root view is actually on screen.
        if (root != null && root.isShown()) {
            // 数据刷新
            subcribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 取消数据刷新
        unSubscribe();
    }

    public void subcribe() {
        // Cancels any running timer first, so repeated calls from onResume or refreshData never
        // leave two timers running.
        unSubscribe();

        // First tick after five seconds, then every five seconds, on the io worker.
        hsIndustryConceptSubscription = ThreadUtils.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                if (stockQuote == null) {
                    return;
                }
                // Percents are refreshed only while the stock's own market is trading; e.g. for a
                // CN stock outside CN hours each tick does nothing.
                if ((PriceFormatter.isHKTradingTime() && PriceFormatter.isHKStock(stockQuote.type))
                    || PriceFormatter.isCNTradingTime() && PriceFormatter.isCNStock(stockQuote.type)
                    || (PriceFormatter.isUSTradingTime() && PriceFormatter.isUSStock(stockQuote.type))) {
                    // The code lists stay empty until the first-stage response fills them, so
                    // early ticks send no requests.
                    if (conceptIndCodeList != null && conceptIndCodeList.size() > 0) {
                        requestIndustryAndConceptDataWithPercent(conceptIndCodeList, TYPE_CONCEPT);
                    }
                    if (industryIndCodeList != null && industryIndCodeList.size() > 0) {
                        requestIndustryAndConceptDataWithPercent(industryIndCodeList, TYPE_INDUSTRY);
                    }
                }
            }

        }, 5, 5, TimeUnit.SECONDS);
    }

    public void unSubscribe() {
        if (hsIndustryConceptSubscription != null) {
            hsIndustryConceptSubscription.unsubscribe();
        }
    }

    /**
     * 行业数据过滤， 根据展开状态分别截取数据
     */
    private List<HSF10Industry> filterIndustryData(List<HSF10Industry> data) {
        // Entries with a null or empty name are always skipped. With four or fewer entries, every
        // valid one is kept, and expanded keeps every valid one too. Collapsed with more than
        // four, valid entries at index 0 to 3 are kept and the loop returns at the first valid
        // entry at index 4 or later. For example, six items with index 1 unnamed show indices 0, 2
        // and 3. A null or empty input gives null.
        if (data != null && data.size() > 0) {
            List<HSF10Industry> data2 = new ArrayList<>();
            int size = data.size();
            for (int i = 0; i < size; i++) {
                HSF10Industry hs = data.get(i);
                boolean hasValid = hs.getIndustrytName() != null
                    && !TextUtils.isEmpty(hs.getIndustrytName());

                //提前返回
                if (size <= ITEM_LIMIT && hasValid) {
                    data2.add(hs);
                } else if (hasValid && size > ITEM_LIMIT) {
                    if (isIndustryExpandable) {
                        data2.add(hs);
                    } else {
                        if (i < ITEM_LIMIT) {
                            data2.add(hs);
                        } else {
                            return data2;
                        }
                    }
                }
            }
            return data2;
        } else {
            return null;
        }
    }


    /**
     * 概念数据过滤， 根据展开状态分别截取数据
     */
    private List<HSF10Concept> filterConceptData(List<HSF10Concept> data) {
        // Same rules as filterIndustryData, using the concept name and isConceptExpandable; e.g.
        // five named concepts collapsed give the first four.
        if (data != null && data.size() > 0) {
            List<HSF10Concept> data2 = new ArrayList<>();
            int size = data.size();
            for (int i = 0; i < size; i++) {
                HSF10Concept hs = data.get(i);
                boolean hasValid = hs.getConceptName() != null
                    && !TextUtils.isEmpty(hs.getConceptName());

                //提前返回
                if (size <= ITEM_LIMIT && hasValid) {
                    data2.add(hs);
                } else if (hasValid && size > ITEM_LIMIT) {
                    if (isConceptExpandable) {
                        data2.add(hs);
                    } else {
                        if (i < ITEM_LIMIT) {
                            data2.add(hs);
                        } else {
                            return data2;
                        }
                    }
                }
            }
            return data2;
        } else {
            return null;
        }
    }



    private void fillBigEventContainer(List<BigEvent> bigEventList) {
        // Only the newest event, index 0, is shown in the cell, with ellipsizing on. A null or
        // empty list shows the placeholder instead.
        if (bigEventList != null && bigEventList.size() > 0) {
            BigEventView holder = new BigEventView(bigEventCell);
            holder.setEllipsizeEnabled(true);
            BigEvent latestEvent = bigEventList.get(0);
            holder.bindWithYear(0, latestEvent, true);
            bigEventCell.setVisibility(View.VISIBLE);
        } else {
            bigEventCell.setVisibility(View.GONE);
        }
        handleBigEventEmptyView(bigEventList == null || bigEventList.size() == 0);
    }

    public void refreshData() {
        // Repeats the first-stage fetch, whose response sends fresh percent requests, then
        // restarts the timer; subcribe also cancels the old timer itself before starting a new
        // one.
        requestIndustryAndConceptData();

        //重新启动后端刷新
        unSubscribe();
        subcribe();
    }

}
