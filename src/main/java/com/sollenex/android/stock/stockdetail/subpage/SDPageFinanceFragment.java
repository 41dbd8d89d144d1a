/*
 * Builds the finance tab of a stock detail page by placing child fragments into frame layouts, one
 * frame per finance section. initView picks the sections from the quote's type code. Each section
 * helper unhides its frame and adds a child fragment through the child fragment manager. The
 * profit and special sections first fetch data from the server and add their fragment only once
 * the response's org_type is read, so they appear later than the others and may never appear. The
 * fields hold the added children; stockQuote is inherited from BaseSDItemPage.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.finance.fragment.FinanceBalanceFragment;
import com.sollenex.android.stock.finance.fragment.FinanceBaseFragment;
import com.sollenex.android.stock.finance.fragment.FinanceMainBusinessFragment;
import com.sollenex.android.stock.finance.fragment.FinanceMainRatioFragment;
import com.sollenex.android.stock.finance.fragment.FinanceMoneyModuleFragment;
import com.sollenex.android.stock.finance.fragment.FinanceProfitModuleFragment;
import com.sollenex.android.stock.finance.fragment.FinanceReportFragment;
import com.sollenex.android.stock.finance.fragment.FinanceSpecialModuleFragment;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.BaseSDItemPage;
import com.sollenex.android.stock.stockdetail.TabPageController;

public class SDPageFinanceFragment extends BaseSDItemPage {

    /**
     * Found in initView and used by scrollToTop.
     */
    private NestedScrollView scrollView;

    /**
     * References to the child fragments, one per section; each stays null until its section is
     * added, and the profit and special ones stay null until a successful response arrives.
     */
    private FinanceReportFragment financeReportFragment;
    private FinanceMainRatioFragment financeMainRatioFragment;
    private FinanceBaseFragment financeProfitFragment;
    private FinanceBalanceFragment financeBalanceFragment;
    private FinanceBaseFragment financeMoneyFragment;
    private FinanceBaseFragment financeSpecialFragment;
    private FinanceMainBusinessFragment financeMainBusinessFragment;

    /**
     * Packs the quote and the tab title's value into the argument bundle under "quote" and
     * "title"; arguments survive fragment recreation by the framework, which constructor
     * parameters would not.
     */
    public static SDPageFinanceFragment getInstance(StockQuote stockQuote, TabPageController.TabTitle tabTitle) {
        SDPageFinanceFragment kLineFragment = new SDPageFinanceFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", stockQuote);
        args.putString("title", tabTitle.value);
        kLineFragment.setArguments(args);
        return kLineFragment;
    }

    @Override
    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    public int getLayout() {
        return R.layout.stock_detail_finance_tab_view;
    }

    @Override
    public void initView() {
        scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);

        // Stops when the fragment has no root view, since every section helper looks up its frame
        // layout in that view.
        boolean isVisible = getView() != null;

        if (!isVisible) {
            return;
        }

        // Type 11 gets all seven sections, type 30 only the four core ones, and type 0 the core
        // four plus main business; any other type adds nothing and leaves every frame as the
        // layout defines it.
        if (stockQuote.type == 11) {
            initMainRatio();
            initProfit();
            initBalance();
            initMoney();
            initSpecial();
            initMainBusiness();
            initHistroyReport();
        } else if (stockQuote.type == 30) {
            initMainRatio();
            initProfit();
            initBalance();
            initMoney();
        } else if (stockQuote.type == 0) {
            initMainRatio();
            initProfit();
            initBalance();
            initMoney();
            initMainBusiness();
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * The synchronous helpers share three steps: unhide the frame, build the child from the quote,
     * add it to that frame. commitAllowingStateLoss lets the add proceed even after the host's
     * state was saved, at the cost that the add may be lost on restore.
     */
    private void initMainBusiness() {
        findViewById(R.id.fl_finance_main_business).setVisibility(View.VISIBLE);
        financeMainBusinessFragment = FinanceMainBusinessFragment.getInstance(stockQuote);
        getChildFragmentManager().beginTransaction().add(R.id.fl_finance_main_business, financeMainBusinessFragment).commitAllowingStateLoss();
    }

    private void initHistroyReport() {
        findViewById(R.id.fl_finance_report).setVisibility(View.VISIBLE);
        financeReportFragment = FinanceReportFragment.newInstance(stockQuote);
        getChildFragmentManager().beginTransaction().add(R.id.fl_finance_report, financeReportFragment).commitAllowingStateLoss();
    }

    private void initMainRatio() {
        findViewById(R.id.fl_finance_main_ratio).setVisibility(View.VISIBLE);
        // The main ratio section is always built with the "common" variant, whereas profit chooses
        // its variant from the server response.
        financeMainRatioFragment = FinanceMainRatioFragment.getInstance(stockQuote, "common");
        getChildFragmentManager().beginTransaction().add(R.id.fl_finance_main_ratio, financeMainRatioFragment).commitAllowingStateLoss();
    }

    private void initProfit() {
        // Requests the income endpoint for this symbol and the market derived from the quote type
        // before adding anything, because the profit fragment's variant depends on the returned
        // org_type; on error or a null body the frame stays hidden.
        ApiSession.getHttpClient().fetchStockFinance(stockQuote.symbol, "/v5/stock/finance/%s/income", PriceFormatter.getMarket(stockQuote.type), "", new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (jsonObject == null)
                    return;
                // A missing org_type counts as 0. Example: org_type 3 yields "finance"; 0, 2 or 4
                // yield "common".
                int type = !JsonParser2.isMissing(jsonObject.getAsJsonObject("data"), "org_type") ? jsonObject.getAsJsonObject("data").get("org_type").getAsInt() : 0;
                String org_type = (type == 3) ? "finance" : "common";
                findViewById(R.id.fl_finance_profit).setVisibility(View.VISIBLE);
                financeProfitFragment = FinanceProfitModuleFragment.getInstance(stockQuote, org_type);
                getChildFragmentManager().beginTransaction().add(R.id.fl_finance_profit, financeProfitFragment).commitAllowingStateLoss();
            }

            @Override
            public void onError(SNBFClientException error) {

            }
        });
    }

    private void initBalance() {
        findViewById(R.id.fl_finance_balance).setVisibility(View.VISIBLE);
        financeBalanceFragment = FinanceBalanceFragment.getInstance(stockQuote);
        getChildFragmentManager().beginTransaction().add(R.id.fl_finance_balance, financeBalanceFragment).commitAllowingStateLoss();
    }

    private void initMoney() {
        findViewById(R.id.fl_finance_money).setVisibility(View.VISIBLE);
        financeMoneyFragment = FinanceMoneyModuleFragment.getInstance(stockQuote);
        getChildFragmentManager().beginTransaction().add(R.id.fl_finance_money, financeMoneyFragment).commitAllowingStateLoss();
    }

    private void initSpecial() {
        // Same fetch pattern on the special indicator endpoint, but a missing data object, a
        // missing org_type, or a value outside 2 to 4 leaves the special frame hidden and adds
        // nothing.
        ApiSession.getHttpClient().fetchStockFinance(stockQuote.symbol, "/v5/stock/finance/%s/special_indicator", PriceFormatter.getMarket(stockQuote.type), "", new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onSuccess(JsonObject response) {
                if (response == null)
                    return;
                JsonObject data = response.getAsJsonObject("data");
                if (data == null || JsonParser2.isMissing(data, "org_type"))
                    return;
                int org_type = data.get("org_type").getAsInt();
                String type = "";
                String name = "";
                // Maps 2, 3 and 4 to the bank, insurance and security variants, each with a
                // display name passed along with the key; note that 3, which gives "finance" in
                // initProfit, gives "insurance" here.
                if (org_type == 2) {
                    type = "bank";
                    name = "银行";
                } else if (org_type == 3) {
                    type = "insurance";
                    name = "保险";
                } else if (org_type == 4) {
                    type = "security";
                    name = "证券";
                } else {
                    return;
                }
                findViewById(R.id.fl_finance_special).setVisibility(View.VISIBLE);
                financeSpecialFragment = FinanceSpecialModuleFragment.getInstance(stockQuote, type, name);
                getChildFragmentManager().beginTransaction().add(R.id.fl_finance_special, financeSpecialFragment).commitAllowingStateLoss();
            }

            @Override
            public void onError(SNBFClientException error) {
            }
        });
    }
}
