/*
 * Sets up FinanceBaseFragment for the special indicators of one company kind. The company
 * argument, together with the market, chooses the indicator list. The companyName argument
 * prefixes both the title and the name sent to the web page. initFirst loads both values from the
 * arguments, and the other overrides build the URL, title, indicator list and data path from them.
 */
package com.sollenex.android.stock.finance.fragment;

import android.net.Uri;
import android.os.Bundle;

import com.sollenex.android.stock.finance.FinanceDataProvider;
import com.sollenex.android.stock.finance.bean.FinanceMetricInfo;
import com.sollenex.android.stock.model.StockQuote;

import java.util.List;

public class FinanceSpecialModuleFragment extends FinanceBaseFragment {
    /**
     * Both fields stay empty strings until initFirst reads them, so an earlier title would show
     * only the fixed suffix.
     */
    private String company = "";
    private String companyName = "";

    public FinanceSpecialModuleFragment() {
    }

    /**
     * orgType is stored under "company" and orgName under "companyName", the keys initFirst reads.
     */
    public static FinanceBaseFragment getInstance(StockQuote quote, String orgType, String orgName) {
        FinanceBaseFragment f = new FinanceSpecialModuleFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putString("company", orgType);
        args.putString("companyName", orgName);
        f.setArguments(args);
        return f;
    }

    @Override
    public String getWebUrl() {
        // The page name joins the quote name and companyName with a hyphen before the suffix; for
        // example, "ABC" and "Bank" become "ABC-Bank" plus the suffix, encoded.
        return String.format(url, "special", Uri.encode(quote.symbol), Uri.encode(quote.name + "-" + companyName + "专项指标"), quote.type);
    }

    @Override
    public String getTitle() {
        return companyName + "专项指标";
    }

    @Override
    public List<FinanceMetricInfo> getIndicators() {
        // The market and company together choose which special indicators are listed.
        return FinanceDataProvider.getInstance().getSpecialIndicatorItems(market, company);
    }

    @Override
    protected void initFirst() {
        if (getArguments() != null) {
            company = getArguments().getString("company");
            companyName = getArguments().getString("companyName");
        }
    }

    @Override
    public String getDataUrl() {
        return "/v5/stock/finance/%s/special_indicator";
    }
}
