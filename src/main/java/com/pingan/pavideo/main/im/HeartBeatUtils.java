/*
 * Runs a heartbeat on a static java.util.Timer. Every heartbeatDelay seconds, HeartbeatTask asks
 * PaPhoneWebSocketHandler to send a heartbeat and counts the attempt. Once the count reaches
 * HEARTBEAT_COUNT_RETRY, it posts a timeout message instead and starts counting again.
 * resetHeartbeatCount puts the count back to zero, so a timeout needs that many unreset ticks in a
 * row.
 */
package com.pingan.pavideo.main.im;

import com.pingan.pavideo.crash.utils.PaPhoneLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @desp 心跳utils
 */
public class HeartBeatUtils {
    public static String TAG = "HeartBeatUtils";

    private static int HEARTBEAT_COUNT_RETRY = 5;//最大心跳尝试次数
    private static int heartbeatCount = 0;//心跳尝试次数

    private static int heartbeatDelay = 5;//心跳间隔时间单位 s
    private static boolean isEnableHeartbearts = true;//是否启用心跳机制

    private static Timer timer;
    private static HeartbeatTask timerTask;

    /**
     * 设置心跳间隔时间 单位s
     *
     * @param heartbeatDelay
     */
    public static void setHeartbeatDelay(int heartbeatDelay) {
        // This only takes effect on the next startHeartbeats, because a running timer keeps the
        // period it was scheduled with.
        HeartBeatUtils.heartbeatDelay = heartbeatDelay;
    }

    /**
     * 获取心跳间隔时间 单位s
     */
    public static int getHeartbeatDelay() {
        return HeartBeatUtils.heartbeatDelay;
    }

    /**
     * 重置heartbeatCount
     *
     * @param force       为false时先停止并重新启动心跳机制
     */
    public static void resetHeartbeatCount(boolean force) {
        // With force false, the timer is rebuilt, so the next tick comes a full period after this
        // call.
        if (!force) {
            stopHeartbeats();
            startHeartbeats();
        }
        synchronized (HeartBeatUtils.class) {
            heartbeatCount = 0;
        }
    }

    /**
     * 启动心跳机制
     */
    public static void startHeartbeats() {
        if (!isEnableHeartbearts) {
            PaPhoneLog.d(TAG, "startHeartbeats 心跳模块关闭");
            return;
        }
        // A cancelled Timer or TimerTask cannot be scheduled again, so stopping first nulls both
        // and they are always recreated below.
        stopHeartbeats();
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new HeartbeatTask();
        }
        // Example: a heartbeatDelay of 5 gives a first tick after 5000 ms and then one every 5000
        // ms.
        timer.scheduleAtFixedRate(timerTask, heartbeatDelay * 1000, heartbeatDelay * 1000);
    }

    /**
     * 停止心跳机制
     */
    public static void stopHeartbeats() {
        PaPhoneLog.d(TAG, "stopHeartbeats");
        heartbeatCount = 0;
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
    }


    /**
     * timer callback for heartbeat
     */
    private static class HeartbeatTask extends TimerTask {
        @Override
        public void run() {
            synchronized (HeartBeatUtils.class) {
                // With the limit of 5, ticks one to five each send a heartbeat and raise the count
                // to 5; the sixth tick posts the timeout and resets the count to 0, unless a reset
                // happened in between.
                if (heartbeatCount >= HEARTBEAT_COUNT_RETRY) {
                    heartbeatCount = 0;
                    PaPhoneWebSocketHandler.getInstance().sendEmptyMessage(PaPhoneWebSocketHandler.WS_HANDLER_SEND_HERATBEAT_TIMEOUT);
                } else {
                    PaPhoneWebSocketHandler.getInstance().sendEmptyMessage(PaPhoneWebSocketHandler.WS_HANDLER_SEND_HERATBEAT);
                    heartbeatCount += 1;
                }
            }
        }
    }
}
