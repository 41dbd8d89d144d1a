/*
 * Sets up FinanceBaseFragment for the income statement. Unlike the cash-flow variant, its
 * indicator list depends on a company kind passed in the arguments as well as on the market.
 * initFirst reads that kind, and the remaining overrides supply the "income" web page kind, the
 * data path and the title.
 */
package com.sollenex.android.stock.finance.fragment;

import android.net.Uri;
import android.os.Bundle;

import com.sollenex.android.stock.finance.FinanceDataProvider;
import com.sollenex.android.stock.finance.bean.FinanceMetricInfo;
import com.sollenex.android.stock.model.StockQuote;

import java.util.List;

/**
 * 利润表
 */
public class FinanceProfitModuleFragment extends FinanceBaseFragment {
    /**
     * Set by initFirst from the "company" argument; until then getIndicators sees the empty
     * default.
     */
    private String company = "";

    public FinanceProfitModuleFragment() {
    }

    /**
     * The orgType parameter is stored under the key "company", which initFirst reads back.
     */
    public static FinanceBaseFragment getInstance(StockQuote quote, String orgType) {
        FinanceBaseFragment f = new FinanceProfitModuleFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putString("company", orgType);
        f.setArguments(args);
        return f;
    }

    @Override
    public String getWebUrl() {
        return String.format(url, "income", Uri.encode(quote.symbol), Uri.encode(quote.name + "(" + quote.symbol + ")"), quote.type);
    }

    @Override
    public List<FinanceMetricInfo> getIndicators() {
        // The market and company together choose which income items are listed.
        return FinanceDataProvider.getInstance().getIncomeItems(market, company);
    }

    @Override
    protected void initFirst() {
        if (getArguments() != null) {
            company = getArguments().getString("company");
        }
    }

    @Override
    public String getDataUrl() {
        return "/v5/stock/finance/%s/income";
    }

    @Override
    public String getTitle() {
        return "利润表";
    }
}
