/*
 * Detects a stalled quote push. Each received ping or reset call cancels and reschedules a
 * one-shot Timer; if no ping arrives before timeout elapses, the task posts an EmptyResult on the
 * default EventBus, which QuoteHeartbeatController answers by resubscribing. While push is
 * enabled, each ping is also answered with a QuotePong carrying the same timestamp, sent over the
 * weakly held MessageService.
 */
package com.sollenex.android.common.querier;

import com.zalrino.messageplatform.io.Command;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.querier.results.EmptyResult;
import com.sollenex.android.message.client.MessageService;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public enum StockQuoteHeartbeat {

    INSTANCE;

    private static final String TAG = "StockQuoteHeartbeat";

    /**
     * Replaced on every restart, because a cancelled Timer cannot schedule again.
     */
    private Timer timer;

    /**
     * 心跳监测超时时间
     */
    private int timeout;

    /**
     * 心跳超时计时器
     */
    private HeartbeatTimeoutTask heartbeatTimerTask;

    /**
     * 指定心跳所联系的MessageService
     */
    private WeakReference<MessageService> messageService;

    public void bindService(MessageService service) {
        messageService = new WeakReference<>(service);
    }

    /**
     * 获取拥有的MessageService
     *
     * @return messageService
     */
    private MessageService getService() {
        if (messageService != null && messageService.get() != null) {
            return messageService.get();
        }
        return null;
    }

    public void receiveHeartbeat(long timestamp) {
        PushLogger.debug(TAG, "receiveHeartbeat");
        restartTimer();
        final MessageService service = getService();
        // The service is held weakly, so once it is gone the timer is still restarted but no pong
        // is sent.
        if (service == null) return;
        if (ThemeManager.getInstance().isPushEnabled()) {
            PushLogger.debug(TAG, "send pong");
            Command.QuotePong quotePong = new Command.QuotePong();
            quotePong.setTimestamp(timestamp);
            service.send(quotePong);
        }
    }

    public void reset(int interval) {
        // Two intervals plus 1000 ms of slack; for example, interval 5000 gives an 11000 ms wait
        // before a timeout fires.
        timeout = interval * 2 + 1000;
        restartTimer();
    }

    private void restartTimer() {
        try {
            // timer is null before the first restart, so that exception is swallowed; cancelling
            // also drops the pending timeout task.
            timer.cancel();
        } catch (Exception ignored) {

        }
        try {
            timer = new Timer();
            heartbeatTimerTask = new HeartbeatTimeoutTask();
            timer.schedule(heartbeatTimerTask, timeout);
        } catch (Exception ignored) {

        }

    }


    private class HeartbeatTimeoutTask extends TimerTask {
        @Override
        public void run() {
            PushLogger.warn(TAG, "HeartBeatTimeout");
            EventBus.getDefault().post(new EmptyResult());
        }
    }


}
