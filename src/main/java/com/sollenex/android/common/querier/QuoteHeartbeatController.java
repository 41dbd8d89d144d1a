/*
 * Keeps a QueryEngine subscription alive. start stores a ping timestamp, registers this object on
 * the default EventBus and restarts the engine. Each heartbeat-timeout EmptyResult posted by
 * StockQuoteHeartbeat triggers the same restart, but only while started is true. bindService hands
 * the MessageService to both the engine and the heartbeat singleton, and stop clears the flag,
 * unregisters and stops the engine.
 */
package com.sollenex.android.common.querier;

import com.sollenex.android.common.querier.engine.QueryEngine;
import com.sollenex.android.common.querier.requests.Query;
import com.sollenex.android.common.querier.results.EmptyResult;
import com.sollenex.android.message.client.MessageService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * 管理行情查询，心跳超时后重新订阅
 * </p>
 */
public class QuoteHeartbeatController {

    /**
     * Timestamp from the last start call, reused by every timeout-driven resubscribe; start() with
     * no argument stores 0.
     */
    private long pingTimestamp;
    private boolean started;

    private QueryEngine querier;

    public QuoteHeartbeatController(QueryEngine querier) {
        this.pingTimestamp = 0;
        this.started = false;

        this.querier = querier;
    }

    private void resubscribe() {
        querier.restart();
        querier.start(pingTimestamp);
    }

    public void bindService(MessageService service) {
        querier.setMessageService(service);
        StockQuoteHeartbeat.INSTANCE.bindService(service);
    }


    public void forwardQuote(Query query) {
        querier.setParam(query);
    }


    public Query getQuote() {
        return querier.getParam();
    }


    public void start() {
        start(0);
    }


    public void start(long pingTimestamp) {
        this.pingTimestamp = pingTimestamp;
        started = true;
        // EventBus rejects a second registration of the same subscriber, so repeated start calls
        // check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        resubscribe();
    }

    public void stop() {
        started = false;
        EventBus.getDefault().unregister(this);
        querier.stop();

    }

    /**
     * 心跳超时后，若已启动则重置查询并重新订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeartBeatTimeout(EmptyResult empty) {
        // stop does not cancel the heartbeat timer, so a timeout can still arrive after stop and
        // must be ignored here.
        if (!started) {
            return;
        }
        querier.resetCountFlag();
        resubscribe();
    }

}
