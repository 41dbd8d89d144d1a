package com.sollenex.android.stock.fragment;

import static com.sollenex.android.stock.fragment.PortfolioContainerFragmentTest.addSixthRecommendationAlone;
import static com.sollenex.android.stock.fragment.PortfolioContainerFragmentTest.stand;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.Portfolio;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** A watch-list group's page, hosted as a screen hosts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioItemFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** 添加 under the empty 沪深 page's recommendations, with only the sixth (上证指数ETF) left ticked, adds that stock alone. */
    @Test
    public void addingTickedRecommendationsAddsThoseAlone() throws Exception {
        stand("/portfolio/stocks_update?pid=-5&category=1&symbols=");
        try {
            PortfolioItemFragment fragment = shanghaiGroupPage();
            // the page's recommendations, which it builds and wires for an empty group (its list holds the load-more footer)
            Field footer = PortfolioItemFragment.class.getDeclaredField("mSpaceFooterView");
            footer.setAccessible(true);
            ProgramHost.waitUntil(() -> footer.get(fragment) != null
                    && ProgramHost.withText(((View) footer.get(fragment)).findViewById(R.id.recommend_stock_six), "上证指数ETF") != null);
            View page = (View) footer.get(fragment);
            addSixthRecommendationAlone(page);
        } finally {
            stand("/stock/unfollow?symbol=SH510210");
            stand("/stock/unfollow?symbol=null");
            stand("/portfolio/stocks_update?pid=-5&category=1&symbols=SH600000");
        }
    }

    /** A 沪深 group of 26 Shanghai stocks, the six past the twentieth quoted delayed in a request of their own, hands the full-screen table all 26 quotes. */
    @Test
    public void fullScreenGetsTheQuotesOfEveryRequest() throws Exception {
        StringBuilder symbols = new StringBuilder("SH600000");
        for (int i = 1; i <= 25; i++) {
            symbols.append(String.format(",SH6010%02d", i));
        }
        stand("/portfolio/stocks_update?pid=-5&category=1&symbols=" + symbols);
        try {
            PortfolioItemFragment fragment = shanghaiGroupPage();
            ProgramHost.waitUntil(() -> fragment.getStockQuotes() != null && fragment.getStockQuotes().size() == 26);
            ProgramHost.tap(fragment.getView().findViewById(R.id.portfolio_turn_to_fullscreen));
            ArrayList<StockQuote> handed = shadowOf(fragment.getActivity()).getNextStartedActivity().getExtras().getParcelableArrayList("StockQuotes");
            assertEquals(26, handed.size());
        } finally {
            stand("/portfolio/stocks_update?pid=-5&category=1&symbols=SH600000");
        }
    }

    /** The 沪深 group's page (id -5), hosted in a screen as the watch list hosts it. */
    private static PortfolioItemFragment shanghaiGroupPage() {
        Portfolio group = new Portfolio();
        group.setId(-5);
        group.setName("沪深");
        group.setType(1);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PortfolioItemFragment fragment = PortfolioItemFragment.newInstance(1, -1, group, true, 1, false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }
}
