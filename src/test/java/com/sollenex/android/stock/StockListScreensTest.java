/*
 * Starts each of the market's list screens with the extras its entrance would put and checks that
 * the server's rows show. Every test builds an intent with the intent helper and passes it to
 * assertShows with the strings expected. assertShows runs the screen, waits until all the strings
 * are among the visible texts, then asserts once more with the full text list as the message. The
 * margin and warrant tests use a taller screen qualifier so their rows reach the visible area.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollenex.android.ProgramHost;
import com.sollenex.android.stock.model.StockQuote;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The market's list screens, each started with the extras its entrance puts, show the server's rows. */
@RunWith(RobolectricTestRunner.class)
public class StockListScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void hkNewStockCalendarShowsComingShares() throws Exception {
        assertShows(intent(HKNewStockCalendarActivity.class).putExtra("extra_type", "hk"), "港股新股甲", "09999");
    }

    @Test
    public void newStockCalendarShowsComingShares() throws Exception {
        assertShows(intent(NewStockCalendarActivity.class), "沪市新股乙", "SH688999");
    }

    @Test
    public void bigEventsShowTheCompanysEvents() throws Exception {
        assertShows(intent(BigEventActivity.class).putExtra("extra_symbol", "SH600000").putExtra("extra_is_empty", false), "分红派息");
    }

    @Test
    public void companyReportsShowTheComingReports() throws Exception {
        assertShows(intent(CompanyReportActivity.class), "浦发银行");
    }

    @Test
    public void followersShowTheActiveUsers() throws Exception {
        // The test fetches the same active-users endpoint itself and takes the first user's
        // counts, so the expected texts follow the seed data. The fan and follow counts stay
        // fixed.
        JsonObject user = new JsonParser().parse(new String(new URL("http://127.0.0.1:" + ProgramHost.server().port()
                + "/stock/active_users.json?symbol=SH600000").openStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray().get(0).getAsJsonObject();
        // The expected lines must match the screen's format exactly, including the middle dots,
        // the two spaces and the trailing ">".
        assertShows(intent(StockFollowersActivity.class).putExtra("extra_symbol", "SH600000").putExtra("extra_name", "浦发银行"), "value_reader",
                "帖子 " + user.get("statuses_count").getAsInt() + " · 粉丝 1200 · 关注 12", user.get("stock_status_count").getAsInt() + " 条相关讨论  >");
    }

    /** Margin and warrant tables: a taller screen than the default, as the header and the HK tip footer take most of it. */
    @Test
    @Config(qualifiers = "h800dp")
    public void hkMarginListShowsMarginableStocks() throws Exception {
        assertShows(intent(MarginTradingListActivity.class).putExtra("EXTRA_EXCHANGE_AREA", "HK"), "腾讯控股");
    }

    @Test
    public void hkShortSellingShowsTheDays() throws Exception {
        // extra_type goes in as an int 0 here, while the HK new stock calendar takes a string
        // under the same key.
        assertShows(intent(ShortSellingDataActivity.class).putExtra("extra_symbol", "00700").putExtra("extra_type", 0), "12.34%");
    }

    @Test
    public void conceptListShowsTheExplainedConcepts() throws Exception {
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600000";
        quote.type = 11;
        // The industry codes go in as a string list holding one code, along with the class name
        // "银行".
        assertShows(intent(ConceptListActivity.class).putExtra("extra_stock", quote)
                .putStringArrayListExtra("extra_indcde", new java.util.ArrayList<>(List.of("S4801"))).putExtra("extra_ind_class", "银行"), "银行概念", "主营商业银行业务");
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void hkWarrantTableShowsTheWarrants() throws Exception {
        assertShows(intent(WarrantTableActivity.class).putExtra("EXTRA_EXCHANGE_AREA", "HK").putExtra("extra_is_option", true), "腾讯认购甲");
    }

    @Test
    public void bigChartShowsTheStocksQuote() throws Exception {
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600000";
        quote.name = "浦发银行";
        quote.type = 11;
        // The big chart gets a one-item quote list with index 0, and it must show that quote's
        // name, symbol and two prices.
        assertShows(intent(StockBigChartActivity.class).putParcelableArrayListExtra("extra.stock_list", new java.util.ArrayList<>(List.of(quote)))
                .putExtra("extra.stock_index", 0).putExtra("extra.from_horizontal", true), "浦发银行", "SH600000", "10.22", "9.90");
    }

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * With no expected strings, List.of() is empty and containsAll is true, so the call passes
     * without checking anything.
     */
    private static void assertShows(Intent intent, String... expected) throws Exception {
        Activity screen = ProgramHost.run(intent, 500);
        // the clock moves on too, so a late answer's rows are laid out by the next frame
        ProgramHost.waitUntil(() -> ProgramHost.visibleTexts(screen).containsAll(List.of(expected)));
        // waitUntil's result is not checked here, so this final assert is the step that fails and
        // prints every text seen.
        List<String> texts = ProgramHost.visibleTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of(expected)));
    }
}
