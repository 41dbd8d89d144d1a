package com.sollenex.android.common.querier;

import static org.junit.Assert.assertTrue;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.common.account.LoginActivityTest;
import com.sollenex.android.common.querier.engine.QuoteQueryEngine;
import com.sollenex.android.common.querier.requests.SymbolQuery;
import com.sollenex.android.common.querier.results.QuoteResult;
import com.sollenex.android.message.client.MessageService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuoteHeartbeatControllerTest {

    private final List<QuoteResult> quotes = new ArrayList<>();

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuote(QuoteResult result) {
        quotes.add(result);
    }

    @Test
    public void aStocksQuoteComesFirstOverHttpThenPushedOnItsSubscription() throws Exception {
        EventBus.getDefault().register(this);
        QuoteHeartbeatController quoter = new QuoteHeartbeatController(new QuoteQueryEngine(2000));
        try {
            quoter.bindService(Robolectric.buildService(MessageService.class).create().get());
            quoter.forwardQuote(new SymbolQuery("SH600000", 0));
            quoter.start();
            LoginActivityTest.waitFor(() -> quotes.stream().anyMatch(q -> q.cached) && quotes.stream().anyMatch(q -> !q.cached));
        } finally {
            quoter.stop();
            EventBus.getDefault().unregister(this);
        }
        assertTrue(quotes.stream().allMatch(q -> "SH600000".equals(q.quote.symbol)));
        assertTrue("over http", quotes.stream().anyMatch(q -> q.cached));
        assertTrue("pushed", quotes.stream().anyMatch(q -> !q.cached));
    }
}
