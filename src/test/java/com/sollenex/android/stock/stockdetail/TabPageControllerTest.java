package com.sollenex.android.stock.stockdetail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.TabPageController.TabTitle;
import com.sollenex.android.stock.stockdetail.subpage.SDPageFundHistoryFragment;
import com.sollenex.android.stock.stockdetail.subpage.SDPageReportFragment;
import com.sollenex.android.stock.stockdetail.subpage.status.SDPageNewsFragment;
import com.sollenex.android.stock.stockdetail.subpage.status.SDPageNoticeFragment;
import com.sollenex.android.stock.stockdetail.subpage.status.SDPageStatusFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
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

    /** Discussion, news, notices, reports and NAV history each get their own page, made once per title. */
    @Test
    public void eachTitleGetsItsPage() {
        TabPageController controller = new TabPageController(null, new StockQuote("SH600000", "浦发银行", 11), 0);
        assertTrue(controller.getFragment(TabTitle.STATUS) instanceof SDPageStatusFragment);
        assertTrue(controller.getFragment(TabTitle.NEWS) instanceof SDPageNewsFragment);
        assertTrue(controller.getFragment(TabTitle.NOTICE) instanceof SDPageNoticeFragment);
        assertTrue(controller.getFragment(TabTitle.REPORT) instanceof SDPageReportFragment);
        assertTrue(controller.getFragment(TabTitle.FUND_HISTORY) instanceof SDPageFundHistoryFragment);
        assertSame(controller.getFragment(TabTitle.NEWS), controller.getFragment(TabTitle.NEWS));
    }

    private static TabTitle[] tabs(int type) {
        return new TabPageController(null, new StockQuote("SH600000", "浦发银行", type), 0).getTabTitles();
    }
}
