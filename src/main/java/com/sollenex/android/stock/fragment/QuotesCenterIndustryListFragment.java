/*
 * Shows a market's industry, concept or region boards as sortable fixed-header tables, with one
 * ViewPager tab per board type. The page type from the arguments picks which tabs and columns
 * appear. onCreate chooses parallel arrays of tab titles, request types, column titles and field
 * keys, and onViewCreated sizes the columns, builds the pager and starts a 15 second refresh
 * timer. Each tab gets a pull-to-refresh table whose IndustryTableAdapter is cached by request
 * type, and each tab keeps its own sort field and order in two maps. loadData sends the request
 * with that tab's sort, and DataCallback parses the reply on an IO worker and hands the rows to
 * the adapter on the main thread.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.widget.SNBTipsView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshTableFixHeaderView;
import com.sollenex.android.cube.widget.NonSwipeableViewPager;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.StockRankMoreTableActivity;
import com.sollenex.android.stock.adapter.SampleTableAdapter;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.IndustryItem;
import com.sollenex.android.stock.model.IndustryPlateBean;
import com.sollenex.android.stock.view.TableFixHeaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;

public class QuotesCenterIndustryListFragment extends BaseFragment {

    /**
     * Field names used both as sort keys sent with the request and as entries of filedKeys.
     * getCellText and bindView switch on them to pick each column's text, colour and margins.
     */
    public static final String FILED_INDNAME = "name";
    public static final String FILED_INSUBOUTL = "insuboutl";
    public static final String FILED_RISE_COUNT = "rise_count";
    public static final String FILED_PERCENT = "percent";
    public static final String FILED_TOP_STOCK_NAME = "top_stock_name";
    public static final String FILED_TURNOVER_RATE = "turnover_rate";
    public static final String FILED_PERCENT_FIVE = "percent5d";
    public static final String FILED_VOLUME_RATIO = "volume_ratio";
    public static final String FILED_PERCENT_5M = "percent5m";


    /**
     * Sort order values stored in orderMap and passed to the request; a tap on the header of the
     * current sort column switches between them.
     */
    public static final String ORDER_DESC = "desc";
    public static final String ORDER_ASC = "asc";
    /**
     * Argument keys read in onCreate. The page type picks the tab set and the tab shown first, and
     * the other two seed every tab's starting sort.
     */
    public static final String ARG_PAGE_TYPE = "arg_page_type";
    public static final String ARG_ORDER_BY = "arg_order_by";
    public static final String ARG_ORDER = "arg_order";

    //排序字段
    private String orderBy = FILED_INSUBOUTL;
    /**
     * Defaults used when the arguments lack the keys. onCreate copies them into orderByMap and
     * orderMap for each tab, and the rest of the code reads those maps rather than these fields.
     */
    private String order = ORDER_DESC;

    //页面类型
    private String pageType = "SW2014";
    //刷新间隔
    private static final int REFRESH_INTERVAL = 15 * 1000;

    //大类名称
    private String[] tabTitles = {"行业", "概念", "地区"};
    //分类名称
    private String[] types = {"SW2014", "0003", "AREA"};
    //表头数据
    private String[] filedTitles = {"主力净流入", "涨跌幅", "领涨股", "涨跌家数", "换手率", "5日涨幅", "涨速", "量比"};
    //接口返回Data字段
    private String[] filedKeys = new String[]{FILED_INDNAME,
            FILED_INSUBOUTL,
            FILED_PERCENT,
            FILED_TOP_STOCK_NAME,
            FILED_RISE_COUNT,
            FILED_TURNOVER_RATE,
            FILED_PERCENT_FIVE,
            FILED_PERCENT_5M,
            FILED_VOLUME_RATIO};


    private List<String> fileKeyList;
    private StockColorScheme stockColor;
    private NonSwipeableViewPager viewPager;
    private TabPageIndicator indicator;
    /**
     * Number of tabs. The pager's page count and the number of per-tab sort entries made in
     * onCreate both come from it.
     */
    private int tabSize;
    private PullToRefreshTableFixHeaderView fixHeaderView;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Table adapters keyed by request type, not by tab index. They outlive the page views that
     * destroyItem removes, so a recreated page shows its previous rows at once.
     */
    private Map<String, IndustryTableAdapter> adapters = new HashMap<>();
    /**
     * Per-tab sort field and order keyed by tab index; loadData, updateSortArrow and the header
     * click handler read and write these.
     */
    private Map<Integer, String> orderByMap = new HashMap<>();
    private Map<Integer, String> orderMap = new HashMap<>();

    /**
     * Pixel widths set in onViewCreated from the screen width. nameWidth is the fixed name column,
     * cellWidth is used for the other columns, and usHkNameCellWidth is the wider column 1 for the
     * GICS, 0004 and HS page types.
     */
    private int nameWidth;
    private int cellWidth;
    private int usHkNameCellWidth;
    /**
     * Row heights in pixels returned by getHeight: 50dp for body rows and 40dp for the header row.
     */
    private int cellHeight;
    private int titleHeight;
    /**
     * Runs the delayed first refresh and the repeating AutoRefreshTask; onDestroyView clears all
     * of its callbacks.
     */
    private Handler handler = new Handler();
    /**
     * Created on the first showTips call and reused afterwards.
     */
    private SNBTipsView snbTipsView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must return a bundle here. Each lookup falls back to the field's current
        // default when its key is absent.
        pageType = getArguments().getString(ARG_PAGE_TYPE, pageType);
        orderBy = getArguments().getString(ARG_ORDER_BY, orderBy);
        order = getArguments().getString(ARG_ORDER, order);

        // Three tabs unless the switch below picks a smaller set. A page type not listed in the
        // switch keeps the field defaults and this count.
        tabSize = 3;

        // Picks the parallel arrays. types[i] is tab i's request type and tabTitles[i] is its
        // label. filedTitles[c] heads data column c, and filedKeys[c + 1] is that column's field,
        // because filedKeys[0] is the fixed name column that the table addresses as column -1. So
        // filedKeys is one entry longer than filedTitles in every case.
        switch (pageType) {
            case "SW2014":
            case "0003":
            case "AREA":
                tabTitles = new String[]{"行业", "概念", "地区"};
                types = new String[]{"SW2014", "0003", "AREA"};
                filedTitles = new String[]{"主力净流入", "涨跌幅", "领涨股", "涨跌家数", "换手率", "5日涨幅", "涨速", "量比"};
                filedKeys = new String[]{FILED_INDNAME,
                        FILED_INSUBOUTL,
                        FILED_PERCENT,
                        FILED_TOP_STOCK_NAME,
                        FILED_RISE_COUNT,
                        FILED_TURNOVER_RATE,
                        FILED_PERCENT_FIVE,
                        FILED_PERCENT_5M,
                        FILED_VOLUME_RATIO};
                tabSize = 3;
                break;
            // These two types drop the insuboutl column. Data column 0 is the percent change and
            // column 1 is the leading stock, which getWidth widens for them.
            case "GICS":
            case "0004":
                tabTitles = new String[]{"行业", "概念"};
                types = new String[]{"GICS", "0004"};
                filedTitles = new String[]{"涨跌幅", "领涨股", "涨跌家数", "换手率", "5日涨幅", "涨速", "量比"};
                filedKeys = new String[]{FILED_INDNAME,
                        FILED_PERCENT,
                        FILED_TOP_STOCK_NAME,
                        FILED_RISE_COUNT,
                        FILED_TURNOVER_RATE,
                        FILED_PERCENT_FIVE,
                        FILED_PERCENT_5M,
                        FILED_VOLUME_RATIO};
                tabSize = 2;
                break;
            // A single tab, so onViewCreated hides the indicator.
            case "HS":
                tabTitles = new String[]{"行业"};
                types = new String[]{"HS"};
                filedTitles = new String[]{"涨跌幅", "领涨股", "涨跌家数", "换手率", "5日涨幅", "涨速", "量比"};

                filedKeys = new String[]{FILED_INDNAME,
                        FILED_PERCENT,
                        FILED_TOP_STOCK_NAME,
                        FILED_RISE_COUNT,
                        FILED_TURNOVER_RATE,
                        FILED_PERCENT_FIVE,
                        FILED_PERCENT_5M,
                        FILED_VOLUME_RATIO};
                tabSize = 1;
                break;
        }

        // Every tab starts with the same sort taken from the arguments. Later header taps change
        // only their own tab's entries.
        for (int i = 0; i < tabSize; i++) {
            orderByMap.put(i, orderBy);
            orderMap.put(i, order);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_quote_center_industry_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity) getActivity()).resetActionBar();
        // Title string chosen by page type group; a type not listed here sets no title.
        switch (pageType) {
            case "SW2014":
            case "0003":
            case "AREA":
                setTitle(getString(R.string.quote_center_hs_plate_title));
                break;
            case "GICS":
            case "0004":
                setTitle(getString(R.string.quote_center_us_plate_title));
                break;
            case "HS":
                setTitle(getString(R.string.quote_center_hk_plate_title));
                break;
        }

        // Column widths in pixels. For the first group on a 1080 px screen, nameWidth = 270 + 40 =
        // 310 and cellWidth = 770 / 3 = 256, so the name column plus three cells fill the screen.
        // Otherwise cellWidth = (1080 - 256) / 3 = 274 and usHkNameCellWidth = (1080 - 274) / 2 =
        // 403, which is used for both the name column and column 1.
        int width = DensityUtil.getScreenWidth(getContext());
        if ("SW2014".equals(pageType) || "0003".equals(pageType) || "AREA".equals(pageType)) {
            nameWidth = width / 4 + 40;
            cellWidth = (width - nameWidth) / 3;
        } else {
            cellWidth = (width - (width / 5 + 40)) / 3;
            usHkNameCellWidth = (width - cellWidth) / 2;
            nameWidth = usHkNameCellWidth;
        }
        cellHeight = (int) DensityUtil.dpToPx(getActivity(), 50);
        titleHeight = (int) DensityUtil.dpToPx(getActivity(), 40);
        fileKeyList = Arrays.asList(filedKeys);
        stockColor = StockColorScheme.getInstance();

        viewPager = (NonSwipeableViewPager) view.findViewById(R.id.view_pager);
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);

        viewPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        indicator.setViewPager(viewPager);
        if (tabSize > 1) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
        // Opens on the tab whose request type equals the page type; for the listed types this
        // index lies within the tab count.
        viewPager.setCurrentItem(Arrays.asList(types).indexOf(pageType));
        // Keeps every tab's page alive, so pages are not destroyed and recreated on tab switches
        // and pageViews keeps pointing at live views.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        // Delayed so that the pager has created its pages during layout. Before that, pageViews is
        // empty and autoRefresh would find nothing to refresh.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPagerAdapter.autoRefresh();
            }
        }, 300);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A tab with no adapter yet or no rows is refreshed when selected. A tab that
                // already has rows keeps them until the next pull or timer tick.
                IndustryTableAdapter adapter = adapters.get(types[position]);
                if (adapter == null || adapter.getRowCount() == 0) {
                    viewPagerAdapter.autoRefresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts the periodic refresh; each run reposts itself.
        handler.postDelayed(new AutoRefreshTask(), REFRESH_INTERVAL);
    }

    private class AutoRefreshTask implements Runnable {
        @Override
        public void run() {
            // Outside trading hours the request is skipped, but the task still reposts and resumes
            // once trading starts. It reloads only the visible tab, page 1, replacing the rows
            // while keeping the scroll position.
            if (PriceFormatter.isTradingTime()) {
                loadData(viewPager.getCurrentItem(), 1, true, true);
            }
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    }

    private void showTips() {
        // A response can arrive after the fragment has left its activity, and then there is no
        // context to build or show tips with.
        if (getActivity() == null) return;

        if (snbTipsView == null) {
            int screenWidth = DensityUtil.getScreenWidth(getActivity());
            int screenHeight = DensityUtil.getScreenHeight(getActivity());
            // Anchors the tip to the tab indicator when it is visible. With a single tab the
            // indicator is gone, so the tip is placed at the pager's position in the window,
            // offset by one row height.
            if (indicator.getVisibility() == View.VISIBLE) {
                snbTipsView = new SNBTipsView(getActivity(), "quote_center_plate_list_tips", "左右滑动可以查看更多数据").anchorTo(indicator, screenWidth / 4, screenHeight / 3);
            } else {
                int[] location = new int[2];
                viewPager.getLocationInWindow(location);
                snbTipsView = new SNBTipsView(getActivity(), "quote_center_plate_list_tips", "左右滑动可以查看更多数据").positionAt(location, cellHeight, screenWidth / 4, screenHeight / 3);
            }
        }
        // show() runs on every applied response; only the view object is built once.
        snbTipsView.show();
    }

    @Override
    protected Boolean shouldSupportSwipeBack() {
        return false;
    }

    /**
     * Builds one pull-to-refresh table per tab and keeps each by position, so refresh state and
     * scroll can be driven from outside the page.
     */
    class ViewPagerAdapter extends PagerAdapter {
        /**
         * Maps position to page view; filled in instantiateItem and looked up by autoRefresh,
         * refreshFinish and scrollToTop.
         */
        private Map<Integer, PullToRefreshTableFixHeaderView> pageViews = new HashMap<>();

        @Override
        public int getCount() {
            return tabSize;
        }

        /**
         * Puts the visible tab's view into its refreshing state; if that page has not been created
         * yet, nothing happens.
         */
        public void autoRefresh() {
            PullToRefreshTableFixHeaderView fixHeaderView = pageViews
                    .get(viewPager.getCurrentItem());
            if (fixHeaderView != null) {
                fixHeaderView.setHeaderRefreshing(true);
            }
        }


        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Also assigned to the fragment-level fixHeaderView field, so that field holds the
            // most recently created page, not necessarily the visible one.
            fixHeaderView = new PullToRefreshTableFixHeaderView(container.getContext(), 1);

            // Added to the container first because a child gets layout params only when addView
            // assigns them; reading them earlier would return null.
            container.addView(fixHeaderView);
            pageViews.put(position, fixHeaderView);
            ViewGroup.LayoutParams childParams = fixHeaderView.getLayoutParams();
            childParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            childParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            fixHeaderView.setLayoutParams(childParams);
            fixHeaderView.getMode();

            TableFixHeaders fixHeaders = fixHeaderView.getRefreshableView();
            ViewGroup.LayoutParams fixParams = fixHeaders.getLayoutParams();
            fixParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            fixParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            fixHeaders.setLayoutParams(fixParams);
            // The tag records the tab index, so the row click listener can find the right adapter
            // from the parent view.
            fixHeaders.setTag(position);
            fixHeaders.initTable();

            // Reuses the cached adapter for this type so rows survive page recreation. The
            // adapter's pageIndex is fixed at creation and equals this position, because types and
            // positions map one to one.
            String indType = types[position];
            IndustryTableAdapter adapter;
            if (adapters.get(indType) == null) {
                adapter = new IndustryTableAdapter(position);
                adapters.put(indType, adapter);
            } else {
                adapter = adapters.get(indType);
            }

            // Each page gets its own listener bound to its view and index, so a pull reloads only
            // that tab.
            fixHeaderView.setOnRefreshListener(new RefreshListener(fixHeaderView, position));

            fixHeaders.setOnRowItemClickListener(new TableFixHeaders.OnRowItemClickListener() {
                @Override
                public void onRowItemClick(TableFixHeaders parent, int row) {
                    // The row index maps directly into the adapter's item list. getIndustryItem
                    // returns null for an out-of-range row, which skips navigation.
                    int position = (int) parent.getTag();
                    IndustryItem industryItem = adapters.get(types[position]).getIndustryItem(row);
                    if (industryItem != null) {
                        IndustryInStock industryInStock = createIndustry(industryItem);
                        StockRankMoreTableActivity.startIndustryRank(getContext(), industryInStock.getCode(), industryInStock.getName(), industryInStock.getIndClass());
                    }
                }
            });
            fixHeaders.setAdapter(adapter);
            return fixHeaderView;
        }

        /**
         * Copies name, class and code from the row, which are the values startIndustryRank
         * receives here; the remaining fields get fixed values.
         */
        private IndustryInStock createIndustry(IndustryItem indItem) {
            IndustryInStock indItemTemp = new IndustryInStock();
            indItemTemp.setName(indItem.getIndName());
            indItemTemp.setIndClass(indItem.getIndClass());
            indItemTemp.setCode(indItem.getIndCode());
            indItemTemp.setPercent(1D);
            indItemTemp.setTopStockPercent(1D);
            indItemTemp.setTopStockCurrent(1D);
            indItemTemp.setTopStockSymbol("");
            indItemTemp.setTopStockName("");
            return indItemTemp;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Ends the pull-to-refresh animation for the given tab. Success and failure callbacks both
         * call it so the view can be pulled again.
         */
        public void refreshFinish(int currentItem) {
            PullToRefreshTableFixHeaderView fixHeaderView = pageViews.get(currentItem);
            if (fixHeaderView != null) {
                fixHeaderView.onRefreshComplete();

            }
        }

        /**
         * Resets the vertical scroll to the first row while keeping the current horizontal offset,
         * so sorting does not jump the visible columns back to the left.
         */
        public void scrollToTop(int currentItem) {
            PullToRefreshTableFixHeaderView fixHeaderView = pageViews.get
                    (currentItem);
            if (fixHeaderView != null) {
                TableFixHeaders refreshableView = fixHeaderView.getRefreshableView();
                refreshableView.scrollTo(refreshableView.getActualScrollX(), 0);
            }
        }
    }

    /**
     * Table model for one tab. Row -1 and column -1 are the header row and the name column, rows
     * from 0 index items, and data columns from 0 map to filedKeys[column + 1].
     */
    class IndustryTableAdapter extends SampleTableAdapter {
        private int headerType = 0;
        private int bodyType = 1;
        /**
         * Tab index this adapter serves; used to read and write that tab's sort entries and to
         * scroll its page.
         */
        private int pageIndex;

        public IndustryTableAdapter(int pageIndex) {
            super(getActivity());
            this.pageIndex = pageIndex;
        }


        private List<IndustryItem> items = new ArrayList<>();

        public void appendItems(List<IndustryItem> items) {
            // Appends the rows after the existing ones and redraws, leaving the scroll position as
            // it is.
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void replaceItems(List<IndustryItem> items, boolean keepPosition) {
            // Holds the caller's list itself, not a copy. The scroll resets to the top unless
            // keepPosition is set, as it is for timer refreshes.
            this.items = items;
            notifyDataSetChanged();
            if (!keepPosition) {
                viewPagerAdapter.scrollToTop(pageIndex);
            }
        }

        public IndustryItem getIndustryItem(int position) {
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public CharSequence getCellText(int row, int column) {
            // Header cells come from the titles, and body cells come from the row's item.
            int itemType = getItemViewType(row, column);
            if (itemType == headerType) {
                // Column -1 is the fixed name column, whose header is fixed text.
                if (column == -1) {
                    return "名称";
                }
                return filedTitles[column];
            } else {
                IndustryItem item = items.get(row);
                // Offset by one because filedKeys[0] is the name column at -1. For the SW2014 set,
                // column 0 reads filedKeys[1] = insuboutl; for GICS, column 0 reads percent.
                String key = filedKeys[column + 1];
                switch (key) {
                    case FILED_INDNAME:
                        return item.getIndName();
                    case FILED_INSUBOUTL: {
                        // The colour follows the sign of the net inflow. A null value shows as --
                        // and gets the neutral theme colour from colorFor.
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorFor(item.getInsuboutl()));
                        String txt = item.getInsuboutl() == null ? "--" : NumberFormatter.formatMoneyNullable(item.getInsuboutl());
                        Spannable spannable = new SpannableString(txt);
                        // Formatted amounts of eight or more characters are drawn at 80% size so
                        // they fit the fixed cell width.
                        if (txt.length() >= 8) {
                            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
                            spannable.setSpan(sizeSpan, 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        spannable.setSpan(colorSpan, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        return spannable;
                    }
                    case FILED_PERCENT: {
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorFor(item.getPercent()));
                        // Signed percent with two decimals, coloured by sign; null shows as --.
                        String txt = item.getPercent() == null ? "--" : NumberFormatter.formatSignedPercentBoxed(item.getPercent(), 2);
                        Spannable spannable = new SpannableString(txt);
                        spannable.setSpan(colorSpan, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        return spannable;
                    }
                    case FILED_TOP_STOCK_NAME:
                        return item.getTopStockName();
                    case FILED_RISE_COUNT: {
                        // Shows the rise/flat/fall counts. For 12 risers, 3 flat and 25 fallers
                        // the text is 12/3/25. The rise colour spans 0 to 2, the flat colour 3 to
                        // 4 and the fall colour 5 to 7; the +1 and +2 step past the slashes.
                        String countTxt = item.getRiseCount() + "/" + item.getFlatCount() + "/" + item.getFallCount();
                        Spannable countSpan = new SpannableString(countTxt);
                        // The whole text is shrunk to 80% so three counts fit one cell.
                        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
                        countSpan.setSpan(sizeSpan, 0, countTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        String rise = "" + item.getRiseCount();
                        String flat = "" + item.getFlatCount();
                        String fall = "" + item.getFallCount();
                        countSpan.setSpan(new ForegroundColorSpan(stockColor.getChangeColor(1.0)), 0, rise.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        countSpan.setSpan(new ForegroundColorSpan(stockColor.getChangeColor(0.0)), rise.length() + 1, (rise + flat).length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        countSpan.setSpan(new ForegroundColorSpan(stockColor.getChangeColor(-1.0)), (rise + flat).length() + 2, (rise + flat + fall).length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        return countSpan;
                    }
                    case FILED_TURNOVER_RATE:
                        // Turnover is shown as the raw value with a percent sign appended, without
                        // rounding.
                        return item.getTurnoverRate() == null ? "--" : item.getTurnoverRate() + "%";
                    case FILED_PERCENT_FIVE: {
                        // A null five-day change shows -- with no colour span.
                        if (item.getPercentFive() == null) {
                            return "--";
                        }
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorFor(item.getPercentFive()));
                        String txt = NumberFormatter.formatSignedPercentBoxed(item.getPercentFive(), 2);
                        Spannable spannable = new SpannableString(txt);
                        spannable.setSpan(colorSpan, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        return spannable;
                    }
                    case FILED_PERCENT_5M: {
                        if (item.getPercent5m() == null) {
                            return "--";
                        }
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorFor(item.getPercent5m()));
                        String txt = NumberFormatter.formatSignedPercentBoxed(item.getPercent5m(), 2);
                        Spannable spannable = new SpannableString(txt);
                        spannable.setSpan(colorSpan, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        return spannable;
                    }
                    case FILED_VOLUME_RATIO:
                        Double ratio = item.getVolumeRatio();
                        if (ratio == null) {
                            return "--";
                        }
                        // Two decimals, formatted in the default locale.
                        return String.format("%.2f", ratio);
                    // Any key without a case shows empty text.
                    default:
                        return "";
                }
            }
        }

        /**
         * A null or zero change uses the theme's primary text colour. Any other value gets the
         * rise or fall colour from the shared colour scheme.
         */
        private int colorFor(Double percent) {
            if (percent == null) {
                percent = 0d;
            }
            if (percent == 0) {
                return DensityUtil.resolveThemeColor(R.attr.attr_text_level1_color, getContext());
            } else {
                return stockColor.getChangeColor(percent);
            }
        }

        @Override
        public int getLayoutResource(int row, int column) {
            // Header cells (row < 0) and body cells use separate layouts, matching the two view
            // types.
            if (getItemViewType(row, column) == headerType) {
                return R.layout.item_quote_center_industry_list_header;
            } else {
                return R.layout.item_quote_center_industry_list_body;
            }
        }

        @Override
        public void bindView(View view, final int row, int column) {
            // Both layouts must contain a TextView with id android.R.id.text1, or this cast fails.
            final TextView textView = (TextView) view.findViewById(android.R.id.text1);
            int itemType = getItemViewType(row, column);
            // Same column-to-key offset as getCellText; column -1 gives the name key.
            String key = filedKeys[column + 1];

            int padding;

            // Margins and gravity are set on every bind because views are reused. The name column
            // is left-aligned with a 12dp left margin. Other columns are right-aligned with a 1dp
            // right margin, or 6dp for volume ratio and leading stock.
            switch (key) {
                case FILED_INDNAME: {
                    if (itemType == headerType) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
                        layoutParams.leftMargin = (int) DensityUtil.dpToPx(12f);
                        layoutParams.rightMargin = (int) DensityUtil.dpToPx(1f);
                        textView.setLayoutParams(layoutParams);
                    } else if (itemType == bodyType) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
                        layoutParams.leftMargin = (int) DensityUtil.dpToPx(12f);
                        layoutParams.rightMargin = (int) DensityUtil.dpToPx(1f);
                        textView.setLayoutParams(layoutParams);
                    }
                    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    break;
                }
                case FILED_INSUBOUTL:
                case FILED_PERCENT:
                case FILED_TOP_STOCK_NAME:
                case FILED_RISE_COUNT:
                case FILED_TURNOVER_RATE:
                case FILED_PERCENT_FIVE:
                case FILED_PERCENT_5M:
                case FILED_VOLUME_RATIO: {
                    padding = (int) DensityUtil.dpToPx(1f);
                    if (key.equals(FILED_VOLUME_RATIO)) {
                        padding = (int) DensityUtil.dpToPx(6f);
                    } else if (key.equals(FILED_TOP_STOCK_NAME)) {
                        padding = (int) DensityUtil.dpToPx(6f);
                    }

                    if (itemType == headerType) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = padding;
                        textView.setLayoutParams(layoutParams);
                    } else if (itemType == bodyType) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
                        layoutParams.leftMargin = (int) DensityUtil.dpToPx(1f);
                        layoutParams.rightMargin = padding;
                        textView.setLayoutParams(layoutParams);
                    }
                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;
                }
            }

            // The last data column gets a 12dp right margin instead, matching the name column's
            // left inset.
            if (column == getColumnCount() - 1) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.rightMargin = (int) DensityUtil.dpToPx(12f);
                textView.setLayoutParams(layoutParams);
            }

            if (itemType == headerType) {
                // Name and leading-stock headers are not sortable, so their arrow is cleared; this
                // also removes an arrow left on a reused view.
                if (FILED_INDNAME.equals(key) || FILED_TOP_STOCK_NAME.equals(key)) {
                    clearSortArrow(textView);
                } else {
                    // Sets the neutral arrow first, then replaces it with an up or down arrow if
                    // this key is the tab's current sort.
                    showNoSortArrow(textView);
                    updateSortArrow(textView, key, pageIndex);
                    // The click handler reads the key back from this tag.
                    view.setTag(key);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on the current sort key turns asc into desc and any other
                            // order into asc. A tap on a different key makes it the sort field,
                            // starting descending.
                            String key = v.getTag().toString();
                            String currentOrderBy = orderByMap.get(pageIndex);
                            String currentOrder = orderMap.get(pageIndex);
                            if (TextUtils.equals(currentOrderBy, key)) {
                                currentOrder = ORDER_ASC.equals(currentOrder) ? ORDER_DESC : ORDER_ASC;
                            } else {
                                currentOrderBy = key;
                                currentOrder = ORDER_DESC;
                            }
                            orderByMap.put(pageIndex, currentOrderBy);
                            orderMap.put(pageIndex, currentOrder);

                            updateSortArrow(textView, key, pageIndex);
                            // Reloads page 1 in replace mode without keeping position, so the
                            // table returns to the top. notifyDataSetChanged rebinds the headers,
                            // so the previous sort column goes back to the neutral arrow.
                            loadData(pageIndex, 1, true, false);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        private void clearSortArrow(TextView textView) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        private void showNoSortArrow(TextView textView) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0);
        }

        /**
         * Changes the arrow only when key is the tab's current sort field; otherwise the arrow set
         * beforehand stays.
         */
        private void updateSortArrow(TextView textView, String key, int pageIndex) {
            String currentOrderBy = orderByMap.get(pageIndex);
            String currentOrder = orderMap.get(pageIndex);
            if (TextUtils.equals(key, currentOrderBy)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.equals(ORDER_DESC, currentOrder) ? R.drawable.arrow_down_sort_new : R.drawable.arrow_up_sort_new, 0);
            }
        }

        @Override
        public int getRowCount() {
            return items.size();
        }

        @Override
        public int getColumnCount() {
            // Counts data columns only; the name column is the extra column -1.
            return filedTitles.length;
        }

        @Override
        public int getWidth(int section) {
            // Section -1 is the name column. For GICS, 0004 and HS, column 1 is the leading-stock
            // column and gets usHkNameCellWidth; every other column gets cellWidth.
            if (section == -1) {
                return nameWidth;
            } else if (section == 1 &&
                    ("GICS".equals(pageType) || "0004".equals(pageType) || "HS".equals(pageType))) {
                return usHkNameCellWidth;
            }
            return cellWidth;
        }

        @Override
        public int getHeight(int section) {
            if (section == -1) {
                return titleHeight;
            } else {
                return cellHeight;
            }
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Negative rows are the header row.
            if (row < 0) {
                return headerType;
            } else {
                return bodyType;
            }
        }

        /**
         * Pages hold 20 rows, with at least one page: 0 rows give 1, and 45 rows give ceil(2.25) =
         * 3.
         */
        public int getPageCount() {
            if (items.size() == 0) {
                return 1;
            }
            return (int) Math.ceil(items.size() / 20.0F);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, header and body, as returned by getItemViewType.
            return 2;
        }
    }

    /**
     * Requests one page of up to 1000 rows of the tab's type with that tab's current sort. The two
     * flags only travel to the callback, which decides whether rows replace or extend the table.
     */
    private void loadData(final int pageIndex, int page, final boolean replaceMode, final boolean keepPosition) {
        final String type = types[pageIndex];
        String order = orderMap.get(pageIndex);
        String orderBy = orderByMap.get(pageIndex);
        // Creates the session if needed before its HTTP client is used.
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchIndustryPlates(page, 1000, type, orderBy, order, null, new DataCallback(type, replaceMode, keepPosition));
    }

    /**
     * Carries the request type and apply mode from loadData to the response. The tab index is
     * recovered from the type, because adapters are keyed by type while pageViews is keyed by
     * index.
     */
    private class DataCallback extends HostBoundRequest<JsonObject> {

        private String type;
        private boolean replaceMode;
        private boolean keepPosition;

        public DataCallback(String type, boolean replaceMode, boolean keepPosition) {
            super(QuotesCenterIndustryListFragment.this);
            this.type = type;
            this.replaceMode = replaceMode;
            this.keepPosition = keepPosition;
        }

        @Override
        public void onFailure(SNBFClientException exception) {
            // Stops that tab's refresh indicator so it can be pulled again; the current rows
            // remain.
            ToastUtil.showError(exception);
            viewPagerAdapter.refreshFinish(Arrays.asList(types).indexOf(type));
        }

        @Override
        public void onResponse(final JsonObject json) {
            // A null or JSON-null reply is dropped without applying rows.
            if (json == null || json.isJsonNull()) return;

            Action0 toTradeDataTask = new Action0() {
                @Override
                public void call() {
                    final List<IndustryItem> items = new ArrayList<>();
                    // A one-element array because the nested Action0 below can read only
                    // effectively final locals, and this flag changes after it is declared.
                    final boolean[] parseFailed = {false};
                    // If parsing fails, nothing is applied and the table keeps its current rows.
                    try {
                        // Turns the Gson tree into a string and parses it with org.json to reach
                        // data. That object is then bound to IndustryPlateBean with Gson, and each
                        // plate is converted by PriceFormatter.toIndustryItem. A missing items
                        // list yields an empty list, which replaces the rows with none.
                        JSONObject jData = new JSONObject(String.valueOf(json));
                        JSONObject jObject = jData.getJSONObject("data");
                        IndustryPlateBean industryPlateBean = new Gson().fromJson(String.valueOf(jObject), IndustryPlateBean.class);
                        if (industryPlateBean != null && industryPlateBean.getItems() != null) {
                            List<IndustryPlateBean.IndustryPlate> industryPlates = industryPlateBean.getItems();
                            for (int i = 0; i < industryPlates.size(); i++) {
                                IndustryPlateBean.IndustryPlate item = industryPlates.get(i);
                                items.add(PriceFormatter.toIndustryItem(item));
                            }
                        }
                    } catch (JSONException | RuntimeException e) {
                        parseFailed[0] = true;
                        e.printStackTrace();
                    }

                    Action0 runOnUIThreadTask = new Action0() {
                        @Override
                        public void call() {

                            // Runs on the main thread because it touches views and adapters.
                            viewPagerAdapter.refreshFinish(Arrays.asList(types).indexOf(type));
                            IndustryTableAdapter industryTableAdapter = adapters.get(type);
                            // No adapter means the tab's page was never created, and the parsed
                            // rows are dropped.
                            if (industryTableAdapter != null && !parseFailed[0]) {
                                if (replaceMode) {
                                    industryTableAdapter.replaceItems(items, keepPosition);
                                } else {
                                    industryTableAdapter.appendItems(items);
                                }
                            }

                            showTips();
                        }
                    };
                    ThreadUtils.mainThreadWorker.schedule(runOnUIThreadTask);
                }
            };
            // Parsing runs on the IO worker, and the result is applied through mainThreadWorker.
            ThreadUtils.ioWorker.schedule(toTradeDataTask);
        }
    }

    /**
     * Pull-to-refresh handler for one tab, holding that tab's view and index.
     */
    private class RefreshListener implements PullToRefreshBase.OnRefreshListener {
        private PullToRefreshTableFixHeaderView fixHeaderView;
        private int pageIndex;

        public RefreshListener(PullToRefreshTableFixHeaderView fixHeaderView, int pageIndex) {
            this.fixHeaderView = fixHeaderView;
            this.pageIndex = pageIndex;
        }

        @Override
        public void onRefresh() {
            IndustryTableAdapter adapter = adapters.get(types[pageIndex]);
            boolean firstPage = fixHeaderView.getRefreshableView().getFirstVisibleRow(1) <= 0;
            if (!firstPage && adapter != null) {
                adapter.getPageCount();
            }
            // Every pull reloads page 1 in replace mode and scrolls to the top, whichever row is
            // visible.
            loadData(pageIndex, 1, true, false);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the delayed first refresh and the repeating AutoRefreshTask so neither runs
        // against a destroyed view.
        handler.removeCallbacksAndMessages(null);
    }
}
