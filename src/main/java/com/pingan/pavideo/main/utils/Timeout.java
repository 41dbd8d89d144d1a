/*
 * Runs one delayed hang-up for a call. startTiming first clears any earlier timer, so at most one
 * timeout is pending at a time. The static type, set when timing starts, decides which reason the
 * task reports when it fires.
 */
package com.pingan.pavideo.main.utils;

import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.main.GlobalVarHolder;
import com.pingan.pavideo.main.PAVideoSdkApiManager;
import com.pingan.pavideo.main.im.PaPhoneWebSocketHandler;

import java.util.Timer;
import java.util.TimerTask;

public class Timeout {
    
    private static final String TAG = "Timeout";
    private static int type;
    private static Timer timer;
    private static TimeoutTask timeoutTask;
    
    /** 呼叫超时 */
    public static final int CALL_TIMEOUT = 1;
    /** 对方无响应 */
    public static final int CALL_NO_RESPONSE = 2;
    
    /**
     * 开始计时
     * @param time 计时时长
     */
    public static void startTiming(long time, int callType) {
        
        PaPhoneLog.d(TAG, "startTiming");
        
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are discarded here and
        // fresh ones are built below.
        stopTiming();
        
        type = callType;
        
        if (timer == null) {
            timer = new Timer();
        }
        
        if (timeoutTask == null) {
            timeoutTask = new TimeoutTask();
        }
        // Runs once, after time milliseconds, on the Timer's own background thread.
        timer.schedule(timeoutTask, time);
    }
    
    /**
     * 停止计时
     */
    public static void stopTiming() {
        
        PaPhoneLog.d(TAG, "stopTiming");
        
        type = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }
    
    private static class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            PaPhoneLog.d(TAG, "TimeoutTask-->Hangup");    
            String reason = "";
            // Any other type, including the zero that stopTiming sets, leaves the reason empty.
            if (type == CALL_TIMEOUT) {
                reason = "呼叫超时";
                PaPhoneLog.d(TAG, "呼叫超时");    
            }
            else if (type == CALL_NO_RESPONSE) {
                reason = "对方无响应";
                PaPhoneLog.d(TAG, "对方无响应");  
            }
            
            // The reason is passed to the web-socket handler before the hang-up message is sent.
            PaPhoneWebSocketHandler.getInstance().sendMsgCallback(6, reason);
            PAVideoSdkApiManager.getInstance(GlobalVarHolder.mContext).sendHangupMsg();
        }
    }
}
