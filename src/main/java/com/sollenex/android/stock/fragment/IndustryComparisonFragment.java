/*
 * Shows how one stock compares with its industry: a tab strip over a pager where each page ranks
 * the industry's stocks by one column. onViewCreated reads the stock, industry code and type from
 * the arguments, builds the pager, waits for its first layout and then asks the presenter for
 * data. The answer comes back through showData or showNewData, or through onLoadDataFailed on
 * failure. The two show methods copy the list for every page, sort and rank it by that page's
 * column, find the viewed stock, add a header view and hand the rows to that page's list adapter.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.MVPBaseFragment;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.stock.IndustryCompareData;
import com.sollenex.android.stock.StockRankMoreTableActivity;
import com.sollenex.android.stock.adapter.IndustryComparisonAdapter;
import com.sollenex.android.stock.adapter.IndustryComparisonPageAdapter;
import com.sollenex.android.stock.adapter.IndustryComparisonUtil;
import com.sollenex.android.stock.contract.StockContract;
import com.sollenex.android.stock.model.F10IndustryCompareBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.presenter.IndustryComparePresenter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IndustryComparisonFragment extends MVPBaseFragment<StockContract.StockPresenter> implements StockContract.IndustryCompareView {

    /**
     * Argument keys read in onViewCreated. Only an EXTRA_TYPE exactly equal to
     * TYPE_NEW_INDUSTRY_COMPARE selects loadIndustryCompare; any other value, or none, selects
     * loadIndustryFinance.
     */
    public static final String EXTRA_STOCK = "extra_stock";
    public static final String EXTRA_INDUSTRY_CODE = "extra_industry_code";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String TYPE_NEW_INDUSTRY_COMPARE = "type_new_industry_compare";

    private StockQuote mStockQuote = null;
    private String mIndustryCode = null;
    /**
     * Overwritten from the arguments in onViewCreated, where it becomes null if EXTRA_TYPE is
     * absent; the check in the layout callback allows for that.
     */
    private String type = "";
    private TabPageIndicator tabIndicator;
    private SwitchSwipeEnableViewPager viewPager;
    private IndustryComparisonPageAdapter rankPageAdapter;

    /**
     * Registered at the end of onViewCreated and removed in onDestroyView. Every selected tab
     * sends two tracking events, each tagged with that tab's title.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            TrackEvent eventItem = new TrackEvent(1604, 1);
            eventItem.addProperty("tab_name", rankPageAdapter.getPageTitle(position).toString());
            EventTracker.track(eventItem);

            TrackEvent eventPageItem = new TrackEvent(1600, 114);
            eventPageItem.addProperty("tab_name", rankPageAdapter.getPageTitle(position).toString());
            EventTracker.track(eventPageItem);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stock_industry_comparison, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a stock nothing on this screen can be filled, so the activity is closed before
        // any view, presenter call or listener is set up.
        if (getArguments() == null || getArguments().getParcelable(EXTRA_STOCK) == null) {
            getActivity().finish();
            return;
        }

        mStockQuote = getArguments().getParcelable(EXTRA_STOCK);
        mIndustryCode = getArguments().getString(EXTRA_INDUSTRY_CODE);
        type = getArguments().getString(EXTRA_TYPE);

        setTitle(mStockQuote.name + "—行业对比");

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (SwitchSwipeEnableViewPager) findViewById(R.id.pager);

        rankPageAdapter = new IndustryComparisonPageAdapter(getActivity(), type);
        viewPager.setAdapter(rankPageAdapter);
        tabIndicator.setViewPager(viewPager);
        // A limit equal to the page count keeps every page attached, so the show methods can reach
        // page i through viewPager.getChildAt(i).
        viewPager.setOffscreenPageLimit(rankPageAdapter.getCount());
        // The pager makes its pages at its first layout, and the data fills them, so the data is
        // asked for once that layout is done (an answer may come before it).
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the load run once; otherwise each later layout
                // pass would request data again and add more headers and rows.
                viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // TextUtils.equals alone decides the branch: a null or empty type never equals the
                // constant.
                if (type != null &&!TextUtils.isEmpty(type)&&TextUtils.equals(type, TYPE_NEW_INDUSTRY_COMPARE)) {
                    mPresenter.loadIndustryCompare(mStockQuote);
                } else {
                    mPresenter.loadIndustryFinance(mStockQuote.symbol, mIndustryCode);
                }
            }
        });
        // Dismissed again by showData, showNewData or onLoadDataFailed, whichever answer arrives.
        showProgressDialog();

        viewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void onDestroyView() {
        // viewPager is still null when onViewCreated returned early for missing arguments.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(mOnPageChangeListener);
        }
        super.onDestroyView();
    }

    @Override
    public StockContract.StockPresenter createPresenter() {
        return new IndustryComparePresenter(this);
    }

    @Override
    public void showData(List<IndustryCompareData> industryCompareDataList, IndustryCompareData sp500Data, String industry) {
        // The dialog is closed before the null check, so a missing list or missing average item
        // still ends the wait, leaving the pages empty.
        dismissProgressDialog();
        if (!(industryCompareDataList != null && sp500Data != null)) {
            return;
        }

        for (int i = 0; i < rankPageAdapter.getCount(); i++) {
            ListView listView = (ListView) viewPager.getChildAt(i).findViewById(R.id.list_view);
            // Each page sorts and ranks its own list of copies, so the order and ranks for one
            // column stay apart from every other page. A failed copy shows an error toast and
            // drops that row from this page only.
            List<IndustryCompareData> stocks = new ArrayList<>();
            for (IndustryCompareData stock : industryCompareDataList) {
                try {
                    stocks.add(stock.copy());
                } catch (CloneNotSupportedException e) {
                    ToastUtil.showError(e);
                }
            }
            // Page i uses COLUMNS[i] as its sort and rank column, so the tab order and the column
            // array must match.
            String column = rankPageAdapter.COLUMNS[i];
            IndustryComparisonUtil.sortStocks(stocks, column);
            IndustryComparisonUtil.updateRanks(stocks, column);
            // The returned position is not needed here; showNewData uses it for the rank text.
            IndustryComparisonUtil.selectStock(stocks, mStockQuote.name);

            // The header is added before the rows, once per call, so each delivery of data adds
            // another header to every page.
            showAvgAndIndustryInfo(listView, sp500Data, stocks, column, industry);

            // The casts expect the list's adapter to be a HeaderViewListAdapter wrapping an
            // IndustryComparisonAdapter, which receives the sorted rows.
            IndustryComparisonAdapter adapter = (IndustryComparisonAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            adapter.addItems(stocks);
        }
    }

    @Override
    public void showNewData(List<IndustryCompareData> industryCompareDataList, IndustryCompareData industryCompareData,F10IndustryCompareBean industryBean) {
        dismissProgressDialog();
        if (industryCompareDataList == null||industryCompareData == null) {
            return;
        }

        for (int i = 0; i < rankPageAdapter.getCount(); i++) {
            ListView listView = (ListView) viewPager.getChildAt(i).findViewById(R.id.list_view);
            List<IndustryCompareData> stocks = new ArrayList<>();
            for (IndustryCompareData stock : industryCompareDataList) {
                try {
                    stocks.add(stock.copy());
                } catch (CloneNotSupportedException e) {
                    ToastUtil.showError(e);
                }
            }
            String column = rankPageAdapter.COLUMNS[i];
            IndustryComparisonUtil.sortStocks(stocks, column);
            IndustryComparisonUtil.updateRanks(stocks, column);
            // pos is the viewed stock's index in this page's sorted list, shown as a one-based
            // rank in the header.
            int pos = IndustryComparisonUtil.selectStock(stocks, mStockQuote.name);
            showNewAvgAndIndustryInfo(listView, industryCompareData, stocks, column, pos,industryBean);

            IndustryComparisonAdapter adapter = (IndustryComparisonAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            adapter.addItems(stocks);
        }
    }

    @Override
    protected Boolean shouldSupportSwipeBack() {
        return false;
    }

    /**
     * 加载信息失败
     */
    public void onLoadDataFailed() {
        dismissProgressDialog();
    }


    /**
     * 显示行业均值与行业信息
     */
    private void showAvgAndIndustryInfo(ListView listView, IndustryCompareData sp500Data, List<IndustryCompareData> industryCompareDataList, String column, String industry) {
        // Picked from the already sorted copies for this page's column and shown next to the
        // average item in the highlight view.
        IndustryCompareData maxIndsutryData = IndustryComparisonUtil.findLargestRatioStock(industryCompareDataList, column);
        // Inflated without a parent because it becomes a list header rather than part of a view
        // tree.
        LinearLayout container = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.stock_industry_comparison_list_header, null, false);
        TextView industryTextView = (TextView) container.findViewById(R.id.industry_info);
        // The count is the number of rows that were copied, e.g. 30 input stocks with one failed
        // copy gives "29".
        industryTextView.setText(getString(R.string.industry_info, industry, String.valueOf(industryCompareDataList.size())));
        // Inserted at index 0 so the comparison view sits above the industry text in the header.
        container.addView(IndustryComparisonUtil.createHighlightComparisonView(getContext(), sp500Data, maxIndsutryData, column), 0);
        listView.addHeaderView(container);
    }

    /**
     * 显示行业均值与行业信息new
     */
    private void showNewAvgAndIndustryInfo(ListView listView, IndustryCompareData sp500Data, List<IndustryCompareData> industryCompareDataList, String column, int pos,final F10IndustryCompareBean industryBean) {
        IndustryCompareData maxIndsutryData = IndustryComparisonUtil.findLargestRatioStock(industryCompareDataList, column);
        LinearLayout container = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.stock_industry_comparison_list_new_header, null, false);
        TextView industry =  (TextView) container.findViewById(R.id.industry);
        TextView rank =  (TextView) container.findViewById(R.id.rank);
        TextView report_time =  (TextView) container.findViewById(R.id.report_time);
        // A missing industry name shows as empty text.
        String industryStr = industryBean.getIndName() == null ? "" : industryBean.getIndName();
        industry.setText(industryStr);
        industry.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Opens the industry ranking only when class, code and name are all present;
                // otherwise the click does nothing.
                if(industryBean!=null
                        &&industryBean.getIndClass()!=null
                        &&industryBean.getIndCode()!=null
                        &&industryBean.getIndName()!=null){
                    StockRankMoreTableActivity.startIndustryRank(getContext(),
                            industryBean.getIndCode(),
                            industryBean.getIndName(),
                            industryBean.getIndClass());
                }
            }
        });

        // One-based rank over the page's row count, e.g. pos 0 in a 25-row list shows "1/25".
        rank.setText((pos+1)+"/"+industryCompareDataList.size());
        // Special indicators show the quote time formatted as "MM-dd HH:mm". Other columns show
        // the report name. Either text is empty when its value is missing.
        if(IndustryComparisonUtil.isSpecialIndicator(column)){
            if(industryBean !=null&&industryBean.getQuoteTime() !=null){
                String time =  DateUtil.format(new Date(industryBean.getQuoteTime()), "MM-dd HH:mm");
                report_time.setText(time);
            }else {
                report_time.setText("");
            }
        }else {
            String time =  "";
            if(industryBean !=null&&industryBean.getReportName() !=null){
                time =  industryBean.getReportName();
            }
            report_time.setText(time);
        }
        // Inserted at child index 2, so the new header layout needs at least two children before
        // it for the view to land in place.
        container.addView(IndustryComparisonUtil.createComparisonView(getContext(), sp500Data, maxIndsutryData, column), 2);
        listView.addHeaderView(container);
    }
}
