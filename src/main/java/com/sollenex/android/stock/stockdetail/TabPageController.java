/*
 * Chooses which detail tabs a quote shows and builds the page fragment for each one. getTabTitles
 * maps quote.type to a fixed array of TabTitle values. getFragment creates the matching
 * BaseSDPageFragment subclass on the first request for a title and returns the cached instance
 * after that, so one controller hands out one page per title. The quote given to the constructor
 * goes into each page it creates, and mode goes only to the FUND page.
 */
package com.sollenex.android.stock.stockdetail;

import android.content.Context;

import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.subpage.SDPageETFFragment;
import com.sollenex.android.stock.stockdetail.subpage.SDPageFinanceFragment;
import com.sollenex.android.stock.stockdetail.subpage.SDPageFundFragment;
import com.sollenex.android.stock.stockdetail.subpage.SDPageFundHistoryFragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.SDPageF10Fragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.SDPageF10OldFragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.SDPageF10SimpleFragment;

import java.util.HashMap;

public class TabPageController
{
    /**
     * Each constant carries its display label in value; getTabTitles only ever returns
     * FUND_HISTORY, FUND, F10, FINANCE and ETF.
     */
    public enum TabTitle
    {
        STATUS("讨论"),
        FUND("资金"),
        NEWS("新闻"),
        NOTICE("公告"),
        F10("简况"),
        REPORT("研报"),
        FINANCE("财务"),
        FUND_HISTORY("净值"),
        ETF("相关ETF");
        public String value;

        TabTitle(String value)
        {
            this.value = value;
        }
    }

    private Context context;
    private StockQuote quote;

    private int mode;
    /**
     * Cache keyed by title that lives as long as the controller, so a new controller builds fresh
     * pages.
     */
    private HashMap<TabTitle, BaseSDPageFragment> fragments = new HashMap<>();

    public TabPageController(Context context, StockQuote quote, int mode)
    {
        this.context = context;
        this.quote = quote;
        this.mode = mode;
    }

    /**
     * quote must be non-null. Codes with no case, such as 8 or 19, fall through to the default of
     * FUND, F10 and FINANCE, which several listed codes also return explicitly. Each call returns
     * a new array. For example, type 23 gives FUND_HISTORY then F10, and type 3 gives ETF alone.
     */
    public TabTitle[] getTabTitles()
    {
        switch (quote.type) {
            case 0:
                return new TabTitle[]{TabTitle.FUND, TabTitle.F10, TabTitle.FINANCE};
            case 1:
            case 2:
                return new TabTitle[]{TabTitle.FUND, TabTitle.F10, TabTitle.FINANCE};
            case 3:
                return new TabTitle[]{TabTitle.ETF};
            case 4:
            case 5:
            case 6:
                return new TabTitle[]{TabTitle.FUND};
            case 7:
                return new TabTitle[]{TabTitle.FUND};

            case 11:
                return new TabTitle[]{TabTitle.FUND, TabTitle.F10, TabTitle.FINANCE};
            case 12:
                return new TabTitle[]{TabTitle.ETF};
            case 13:
            case 14:
            case 15:
                return new TabTitle[]{TabTitle.FUND};

            case 16:
                return new TabTitle[]{TabTitle.FUND, TabTitle.F10, TabTitle.FINANCE};
            case 17:
                return new TabTitle[]{TabTitle.FUND};
            case 18:
                return new TabTitle[]{TabTitle.FUND};

            case 20:
            case 21:
                return new TabTitle[]{TabTitle.FUND, TabTitle.F10, TabTitle.FINANCE};
            case 23:
            case 24:
                return new TabTitle[]{TabTitle.FUND_HISTORY, TabTitle.F10};
            case 26:
                return new TabTitle[]{TabTitle.FUND};
            case 27:
            case 28:
                return new TabTitle[]{TabTitle.F10};
            case 30:
                return new TabTitle[]{TabTitle.FUND, TabTitle.F10, TabTitle.FINANCE};
            case 31:
                return new TabTitle[]{TabTitle.ETF};
            case 32:
            case 33:
            case 34:
                return new TabTitle[]{TabTitle.FUND};
            case 60:
                return new TabTitle[]{TabTitle.FUND};
            case 61:
                return new TabTitle[]{TabTitle.F10};
            case 80:
                return new TabTitle[]{TabTitle.FUND};
        }

        return new TabTitle[]{TabTitle.FUND, TabTitle.F10, TabTitle.FINANCE};
    }

    /**
     * Lazily creates and caches the page for a title; the lookup comes before the switch, so
     * repeat calls return the same fragment instance.
     */
    public BaseSDPageFragment getFragment(TabTitle tabTitle)
    {
        BaseSDPageFragment fragment = fragments.get(tabTitle);
        if (fragment != null) {
            return fragment;
        }
        // Only FUND_HISTORY, FUND, F10, FINANCE and ETF create a page. Any other title returns null,
        // and that null is stored in the cache.
        switch (tabTitle) {
            case FUND_HISTORY:
                fragment = SDPageFundHistoryFragment.getInstance(quote, tabTitle);
                break;
            case FUND:
                fragment = SDPageFundFragment.getInstance(quote, tabTitle, mode);
                break;
            case F10:
                // The checks run in order. A type accepted by isF10FullType gets the full page
                // even on an exchange starting with "DJ". Otherwise an old type or a DJ exchange
                // gets the old page, then a simple type gets the simple page, and anything else
                // falls back to the full page. A null exchange counts as not DJ.
                boolean isDJ = quote.exchange != null && quote.exchange.startsWith("DJ");
                if (PriceFormatter.isF10FullType(quote.type)) {
                    fragment = SDPageF10Fragment.getInstance(quote, tabTitle);
                } else if (PriceFormatter.isF10OldType(quote.type) || isDJ) {
                    fragment = SDPageF10OldFragment.getInstance(quote, tabTitle);
                } else if (PriceFormatter.isF10SimpleType(quote.type)) {
                    fragment = SDPageF10SimpleFragment.getInstance(quote, tabTitle);
                } else {
                    fragment = SDPageF10Fragment.getInstance(quote, tabTitle);
                }
                break;
            case FINANCE:
                fragment = SDPageFinanceFragment.getInstance(quote, tabTitle);
                break;
            case ETF:
                fragment = SDPageETFFragment.getInstance(quote, tabTitle);
                break;
        }
        fragments.put(tabTitle, fragment);
        return fragment;
    }
}
