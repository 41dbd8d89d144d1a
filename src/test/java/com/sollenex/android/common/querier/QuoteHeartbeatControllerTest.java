/*
 * Tests quote delivery through QuoteHeartbeatController and MessageService against the local
 * server. The test object registers itself on the default EventBus and collects QuoteResult and
 * TradePankouData events into two lists. After bindService, forwardQuote and start, a quote is
 * expected both with cached set and with cached clear, which the assertion messages call over http
 * and pushed. The other tests check the host's heartbeat through ShadowLog, and check that an
 * order book comes only for a subscribed symbol that has one. stop and unregister run in finally
 * blocks, so a failed wait does not leave the controller running or the subscriber registered.
 */
package com.sollenex.android.common.querier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.common.querier.engine.QuoteQueryEngine;
import com.sollenex.android.common.querier.requests.SymbolQuery;
import com.sollenex.android.common.querier.results.QuoteResult;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stockchart.trade.TradePankouData;
import com.zalrino.messageplatform.io.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuoteHeartbeatControllerTest {

    /**
     * Filled only on the main thread, where the MAIN subscriber is delivered, so a plain list is
     * enough.
     */
    private final List<QuoteResult> quotes = new ArrayList<>();
    /**
     * The onBook subscriber uses the default posting mode and so runs on whatever thread posts the
     * event, while the test reads the list from its own thread; a copy-on-write list lets both
     * touch it.
     */
    private final List<String> books = new java.util.concurrent.CopyOnWriteArrayList<>();

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuote(QuoteResult result) {
        quotes.add(result);
    }

    @Subscribe
    public void onBook(TradePankouData book) {
        // Stores each book's updateTime field. The third test looks in this list for symbol
        // strings.
        books.add(book.updateTime);
    }

    @Test
    public void aStocksQuoteComesFirstOverHttpThenPushedOnItsSubscription() throws Exception {
        EventBus.getDefault().register(this);
        // The controller has to be bound to a service, given a symbol and started, in that order,
        // before quotes flow.
        QuoteHeartbeatController quoter = new QuoteHeartbeatController(new QuoteQueryEngine(2000));
        try {
            quoter.bindService(Robolectric.buildService(MessageService.class).create().get());
            quoter.forwardQuote(new SymbolQuery("SH600000", 0));
            quoter.start();
            // Waits for both kinds of quote, so neither assertion below depends on timing.
            ProgramHost.waitUntil(() -> quotes.stream().anyMatch(q -> q.cached) && quotes.stream().anyMatch(q -> !q.cached));
        } finally {
            quoter.stop();
            EventBus.getDefault().unregister(this);
        }
        // Every quote that arrived, cached or not, is for the one symbol that was forwarded.
        assertTrue(quotes.stream().allMatch(q -> "SH600000".equals(q.quote.symbol)));
        assertTrue("over http", quotes.stream().anyMatch(q -> q.cached));
        assertTrue("pushed", quotes.stream().anyMatch(q -> !q.cached));
    }

    /** After a subscription the message host's quote heartbeat reaches the watchdog, which then does not time out. */
    @Test
    public void subscriptionGetsTheHostsHeartbeat() throws Exception {
        // This test does not register on the EventBus. It only watches the log.
        QuoteHeartbeatController quoter = new QuoteHeartbeatController(new QuoteQueryEngine(2000));
        try {
            quoter.bindService(Robolectric.buildService(MessageService.class).create().get());
            quoter.forwardQuote(new SymbolQuery("SH600000", 0));
            quoter.start();
            ProgramHost.waitUntil(QuoteHeartbeatControllerTest::heartbeat);
        } finally {
            quoter.stop();
        }
        assertTrue(heartbeat());
    }

    /**
     * True once the log tag for the quote heartbeat has a "receiveHeartbeat" message recorded by
     * ShadowLog.
     */
    private static boolean heartbeat() {
        return ShadowLog.getLogsForTag("[ PushLogger ] StockQuoteHeartbeat").stream().anyMatch(log -> "receiveHeartbeat".equals(log.msg));
    }

    /** The message host pushes no order book for a symbol that has none (SH600036), only for one that has (SH600000). */
    @Test
    public void bookIsPushedOnlyForASymbolThatHasOne() throws Exception {
        EventBus.getDefault().register(this);
        try {
            MessageService service = Robolectric.buildService(MessageService.class).create().get();
            // the pushes come in the order of the subscriptions
            service.send(Request.getPankouSub("SH600036", 0));
            // Since pushes follow the order of subscriptions, any book for SH600036 would have
            // arrived before the one for SH600000. So once SH600000 is seen, the absence of
            // SH600036 can be checked without a further wait.
            service.send(Request.getPankouSub("SH600000", 0));
            ProgramHost.waitUntil(() -> books.contains("SH600000"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(books.contains("SH600000"));
        assertFalse(books.contains("SH600036"));
    }
}
