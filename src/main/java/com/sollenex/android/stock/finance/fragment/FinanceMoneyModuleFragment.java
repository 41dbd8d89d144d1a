/*
 * Sets up FinanceBaseFragment for the cash flow statement by overriding its hooks: "cash" as the
 * web page kind, the market's cash-flow items as indicators, the cash_flow data path and the
 * statement title. quote, market and url are inherited fields.
 */
package com.sollenex.android.stock.finance.fragment;

import android.net.Uri;
import android.os.Bundle;

import com.sollenex.android.stock.finance.FinanceDataProvider;
import com.sollenex.android.stock.finance.bean.FinanceMetricInfo;
import com.sollenex.android.stock.model.StockQuote;

import java.util.List;

public class FinanceMoneyModuleFragment extends FinanceBaseFragment {

    public FinanceMoneyModuleFragment() {
    }

    /**
     * Stores only the quote, since the cash-flow items here depend on the market alone.
     */
    public static FinanceBaseFragment getInstance(StockQuote quote) {
        FinanceBaseFragment f = new FinanceMoneyModuleFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        f.setArguments(args);
        return f;
    }

    @Override
    public String getWebUrl() {
        return String.format(url, "cash", Uri.encode(quote.symbol), Uri.encode(quote.name + "(" + quote.symbol + ")"), quote.type);
    }

    @Override
    public List<FinanceMetricInfo> getIndicators() {
        return FinanceDataProvider.getInstance().getCashFlowItems(market);
    }

    @Override
    public String getDataUrl() {
        return "/v5/stock/finance/%s/cash_flow";
    }

    @Override
    public String getTitle() {
        return "现金流量表";
    }
}
