package com.sollenex.android.stock.stockdetail;

import static org.junit.Assert.assertArrayEquals;

import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.TabPageController.TabTitle;

import org.junit.Test;

public class TabPageControllerTest {

    /** Stocks get capital, profile and finance; indices their ETFs; funds NAV and profile; unknown types the stock tabs. */
    @Test
    public void tabsFollowStockType() {
        assertArrayEquals(new TabTitle[]{TabTitle.FUND, TabTitle.F10, TabTitle.FINANCE}, tabs(11));
        assertArrayEquals(new TabTitle[]{TabTitle.ETF}, tabs(12));
        assertArrayEquals(new TabTitle[]{TabTitle.FUND_HISTORY, TabTitle.F10}, tabs(23));
        assertArrayEquals(new TabTitle[]{TabTitle.F10}, tabs(61));
        assertArrayEquals(new TabTitle[]{TabTitle.FUND, TabTitle.F10, TabTitle.FINANCE}, tabs(99));
    }

    private static TabTitle[] tabs(int type) {
        return new TabPageController(null, new StockQuote("SH600000", "浦发银行", type), 0).getTabTitles();
    }
}
