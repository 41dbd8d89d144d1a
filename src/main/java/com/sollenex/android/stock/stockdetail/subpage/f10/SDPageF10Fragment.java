/*
 * Builds the F10 tab of a stock detail screen as a scroll view filled with child fragments, each
 * added to its own container in one layout. Which children are added depends on the market of the
 * quote's type, as tested by PriceFormatter for HS, HK and US. initView creates and adds the
 * children once, and the fields keep references to the ones created so later calls can reach them.
 * onShow and onHide turn the quote subscription on and off, and they affect only the industry
 * child. onRefresh forwards a refresh to every child that exists, and fields for sections a market
 * does not use stay null, so each later call checks for null first.
 */
package com.sollenex.android.stock.stockdetail.subpage.f10;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.stock.fragment.F10BusinessAnalysisFragment;
import com.sollenex.android.stock.fragment.F10CompanyControllerFragment;
import com.sollenex.android.stock.fragment.F10DividendFragment;
import com.sollenex.android.stock.fragment.F10HKCompanyControllerFragment;
import com.sollenex.android.stock.fragment.F10HKDividendFragment;
import com.sollenex.android.stock.fragment.F10HKStockChangeFragment;
import com.sollenex.android.stock.fragment.F10HKUSShareHoldersFragment;
import com.sollenex.android.stock.fragment.F10HSShareHoldersFragment;
import com.sollenex.android.stock.fragment.F10HoldFragment;
import com.sollenex.android.stock.fragment.F10IndustryCompareFragment;
import com.sollenex.android.stock.fragment.F10IndustryFragment;
import com.sollenex.android.stock.fragment.F10MainIndicatorFragment;
import com.sollenex.android.stock.fragment.F10USCompanyControllerFragment;
import com.sollenex.android.stock.fragment.F10USDividendFragment;
import com.sollenex.android.stock.fragment.F10USStockChangeFragment;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.BaseSDItemPage;
import com.sollenex.android.stock.stockdetail.TabPageController;

public class SDPageF10Fragment extends BaseSDItemPage {

    /**
     * Each child field is set at most once, in initView, and only when the quote's market needs
     * that section; the others stay null for the life of the page.
     */
    private F10BusinessAnalysisFragment f10BusinessAnalysisFragment;
    private F10CompanyControllerFragment f10CompanyControllerFragment;
    private F10DividendFragment f10DividendFragment;
    private F10HKCompanyControllerFragment f10HKCompanyControllerFragment;
    private F10HKDividendFragment f10HKDividendFragment;
    private F10HKStockChangeFragment f10HKStockChangeFragment;
    private F10HoldFragment f10HoldFragment;
    private F10IndustryCompareFragment f10IndustryCompareFragment;
    private F10MainIndicatorFragment f10MainIndicatorFragment;
    private F10USCompanyControllerFragment f10USCompanyControllerFragment;
    private F10USDividendFragment f10USDividendFragment;
    private F10USStockChangeFragment f10USStockChangeFragment;
    private F10IndustryFragment industryFragment;
    private F10HKUSShareHoldersFragment hkUSShareHoldersFragment;
    private F10HSShareHoldersFragment hsShareHoldersFragment;
    /**
     * Assigned in initView; scrollToTop dereferences it, so scrollToTop must not be called before
     * initView has run.
     */
    private NestedScrollView nestedScrollView;

    /**
     * Stores the quote under the key "quote" and the tab title's value under "title" in the
     * fragment arguments; tabTitle must be non-null because its value field is read here.
     */
    public static SDPageF10Fragment getInstance(StockQuote stock, TabPageController.TabTitle tabTitle) {
        SDPageF10Fragment fragment = new SDPageF10Fragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", stock);
        args.putString("title", tabTitle.value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.stock_detail_f10_hs_new_tab_view;
    }

    @Override
    public void initView() {
        // The sections added differ by market. An HK quote gets seven children (no industry
        // comparison, no holdings), and a US quote gets eight (no business analysis). An HS quote
        // gets eight (no stock change), and a type matching none of the three gets only main
        // indicator, industry, industry comparison and business analysis.
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        this.initMainIndicatorFragment();
        this.initIndustryFragment();
        this.initIndustryCompareFragment();
        this.initShareHoldersFragment();
        this.initCompanyController();
        this.initShareChange();
        this.initDividend();
        this.initCompanyHold();
        this.initBusinessAnalysis();
    }

    @Override
    public void onShow() {
        // Only the industry child holds a quote subscription, so showing the page starts it again.
        subscribeRequest();
    }

    @Override
    public void onHide() {
        // Hiding the page releases the industry child's subscription, pairing with the subscribe
        // done in onShow.
        unsubscribeRequest();
    }

    @Override
    public void onRefresh() {
        refreshFragment();
    }

    @Override
    public void scrollToTop() {
        nestedScrollView.scrollTo(0, 0);
    }

    private void initShareChange(){
        if (null != stockQuote){
            // The stock change container is VISIBLE only for HK or US quotes and GONE otherwise,
            // so an HS quote takes no layout space for a section it never fills.
            findViewById(R.id.fl_container_stock_change).setVisibility((PriceFormatter.isHKType(stockQuote.type) || PriceFormatter.isUSType(stockQuote.type)) ? View.VISIBLE : View.GONE);
        }
        // HK is tested before US, so a type that matched both would get only the HK child.
        if (PriceFormatter.isHKType(stockQuote.type)){
            f10HKStockChangeFragment = F10HKStockChangeFragment.getInstance(stockQuote,false);
            // commitAllowingStateLoss lets the add proceed even after the host's state has been
            // saved, at the cost that the addition may not survive a state restore; every child on
            // this page is added the same way.
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container_stock_change, f10HKStockChangeFragment)
                    .commitAllowingStateLoss();
        }else if (PriceFormatter.isUSType(stockQuote.type)){
            f10USStockChangeFragment = F10USStockChangeFragment.getInstance(stockQuote,false);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container_stock_change, f10USStockChangeFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void initBusinessAnalysis(){
        // Business analysis is left out only for US quotes; HS, HK and any other type get it.
        if (PriceFormatter.isUSType(stockQuote.type)){
            return;
        }
        f10BusinessAnalysisFragment = F10BusinessAnalysisFragment.getInstance(stockQuote);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_container_business_analysis, f10BusinessAnalysisFragment)
                .commitAllowingStateLoss();
    }

    private void initIndustryCompareFragment() {
        // Industry comparison is skipped only for HK quotes, so HS, US and other types all get it.
        if (PriceFormatter.isHKType(stockQuote.type)) {
            return;
        }
        f10IndustryCompareFragment = F10IndustryCompareFragment.newInstance(stockQuote);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_industry_compare_container, f10IndustryCompareFragment)
                .commitAllowingStateLoss();
    }

    private void initMainIndicatorFragment() {
        // The main indicator is added with no market test, so this field is non-null once initView
        // has run.
        f10MainIndicatorFragment = F10MainIndicatorFragment.newInstance(stockQuote);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_main_indicator_container, f10MainIndicatorFragment)
                .commitAllowingStateLoss();
    }

    private void initCompanyHold(){
        // Holdings are added only for HS and US quotes; HK quotes leave this container empty.
        if (PriceFormatter.isHSType(stockQuote.type) || PriceFormatter.isUSType(stockQuote.type)) {
            f10HoldFragment = F10HoldFragment.getInstance(stockQuote);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container_hold, f10HoldFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void initShareHoldersFragment() {
        // HS quotes use the HS shareholder child, while HK and US share one child type, and any
        // other type leaves the container empty. Both candidates target the same container id, but
        // the else-if guarantees at most one is added.
        if (PriceFormatter.isHSType(stockQuote.type)) {
            hsShareHoldersFragment = F10HSShareHoldersFragment.newInstance(stockQuote);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_shareholder_container, hsShareHoldersFragment)
                    .commitAllowingStateLoss();
        } else if (PriceFormatter.isHKType(stockQuote.type) || PriceFormatter.isUSType(stockQuote.type) ) {
            hkUSShareHoldersFragment = F10HKUSShareHoldersFragment.newInstance(stockQuote);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_shareholder_container, hkUSShareHoldersFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void initCompanyController() {
        // Three-way market split with HS tested first: each branch writes a different field, so
        // after initView at most one of the three controller fields is non-null.
        if (PriceFormatter.isHSType(stockQuote.type)) {
            f10CompanyControllerFragment = F10CompanyControllerFragment.getInstance(stockQuote);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container_company_controller, f10CompanyControllerFragment)
                    .commitAllowingStateLoss();
        } else if (PriceFormatter.isHKType(stockQuote.type)) {
            f10HKCompanyControllerFragment = F10HKCompanyControllerFragment.getInstance(stockQuote,false);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container_company_controller, f10HKCompanyControllerFragment)
                    .commitAllowingStateLoss();
        } else if (PriceFormatter.isUSType(stockQuote.type)) {
            f10USCompanyControllerFragment = F10USCompanyControllerFragment.getInstance(stockQuote, false);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container_company_controller, f10USCompanyControllerFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void initDividend(){
        // Same HS, HK, US split as the controller section, writing one of three dividend fields
        // into a shared container; types outside the three markets get no dividend child.
        if (PriceFormatter.isHSType(stockQuote.type)) {
            f10DividendFragment = F10DividendFragment.getInstance(stockQuote);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container_dividend, f10DividendFragment)
                    .commitAllowingStateLoss();
        } else if (PriceFormatter.isHKType(stockQuote.type)) {
            f10HKDividendFragment = F10HKDividendFragment.getInstance(stockQuote,false);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container_dividend, f10HKDividendFragment)
                    .commitAllowingStateLoss();
        } else if (PriceFormatter.isUSType(stockQuote.type)) {
            f10USDividendFragment = F10USDividendFragment.getInstance(stockQuote,false);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container_dividend, f10USDividendFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void initIndustryFragment() {
        // Added with no market test, so the industry child always exists after initView and is the
        // only child reached by subscribeRequest and unsubscribeRequest.
        industryFragment = F10IndustryFragment.newInstance(stockQuote);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_industry_container, industryFragment)
                .commitAllowingStateLoss();
    }

    /**
     * 订阅行情数据请求
     */
    public void subscribeRequest() {
        // The null check keeps a call that arrives before initView from failing, since the
        // industry child is created only there.
        if (null != industryFragment) {
            industryFragment.subcribe();
        }
    }

    /**
     * 取消订阅行情数据请求
     */
    public void unsubscribeRequest() {
        // Guarded like subscribeRequest, so hiding a page whose view was never initialised does
        // nothing.
        if (null != industryFragment) {
            industryFragment.unSubscribe();
        }
    }

    public void refreshFragment(){
        // Refresh fans out to every child, and the null checks skip children whose market branch
        // was never taken in initView. The industry and both shareholder children are refreshed
        // through refreshData, while all the others use refresh.
        if (null != f10MainIndicatorFragment) {
            f10MainIndicatorFragment.refresh();
        }
        if (null != industryFragment) {
            industryFragment.refreshData();
        }
        if (null != hsShareHoldersFragment) {
            hsShareHoldersFragment.refreshData();
        }
        if (null != f10IndustryCompareFragment) {
            f10IndustryCompareFragment.refresh();
        }
        if (null != f10CompanyControllerFragment){
            f10CompanyControllerFragment.refresh();
        }
        if (null != f10DividendFragment){
            f10DividendFragment.refresh();
        }
        if (null != f10HoldFragment){
            f10HoldFragment.refresh();
        }
        if (null != f10BusinessAnalysisFragment){
            f10BusinessAnalysisFragment.refresh();
        }
        if (null != f10HKStockChangeFragment){
            f10HKStockChangeFragment.refresh();
        }
        if (null != f10USStockChangeFragment){
            f10USStockChangeFragment.refresh();
        }
        if (null != hkUSShareHoldersFragment) {
            hkUSShareHoldersFragment.refreshData();
        }
        if (null != f10HKCompanyControllerFragment){
            f10HKCompanyControllerFragment.refresh();
        }
        if (null != f10USCompanyControllerFragment){
            f10USCompanyControllerFragment.refresh();
        }
        if (null != f10HKDividendFragment){
            f10HKDividendFragment.refresh();
        }
        if (null != f10USDividendFragment){
            f10USDividendFragment.refresh();
        }
    }

}
