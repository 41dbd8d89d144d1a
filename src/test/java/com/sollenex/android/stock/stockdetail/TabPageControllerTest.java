/*
 * Builds TabPageController objects straight from a StockQuote, whose third argument is the type.
 * It checks which tab titles each type yields and that a tab's fragment is created once. The tabs
 * helper varies only the type, keeping the symbol and name fixed.
 */
package com.sollenex.android.stock.stockdetail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.TabPageController.TabTitle;
import com.sollenex.android.stock.stockdetail.subpage.SDPageFundHistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabPageControllerTest {

    /** Stocks get capital, profile and finance; indices their ETFs; funds NAV and profile; unknown types the stock tabs. */
    @Test
    public void tabsFollowStockType() {
        // Type 11 yields capital, profile and finance tabs; type 99 falls back to the same three.
        assertArrayEquals(new TabTitle[]{TabTitle.FUND, TabTitle.F10, TabTitle.FINANCE}, tabs(11));
        assertArrayEquals(new TabTitle[]{TabTitle.ETF}, tabs(12));
        assertArrayEquals(new TabTitle[]{TabTitle.FUND_HISTORY, TabTitle.F10}, tabs(23));
        // Type 61 yields only the profile tab.
        assertArrayEquals(new TabTitle[]{TabTitle.F10}, tabs(61));
        assertArrayEquals(new TabTitle[]{TabTitle.FUND, TabTitle.F10, TabTitle.FINANCE}, tabs(99));
    }

    /** A fund's NAV tab gets its NAV history page, made once per title. */
    @Test
    public void fundHistoryTabGetsItsPage() {
        // A null first argument and a zero last argument are enough for getFragment here.
        TabPageController controller = new TabPageController(null, new StockQuote("F000001", "基金", 23), 0);
        assertTrue(controller.getFragment(TabTitle.FUND_HISTORY) instanceof SDPageFundHistoryFragment);
        // assertSame proves that repeated calls for one title return the cached instance rather
        // than a new page.
        assertSame(controller.getFragment(TabTitle.FUND_HISTORY), controller.getFragment(TabTitle.FUND_HISTORY));
    }

    private static TabTitle[] tabs(int type) {
        return new TabPageController(null, new StockQuote("SH600000", "浦发银行", type), 0).getTabTitles();
    }
}
