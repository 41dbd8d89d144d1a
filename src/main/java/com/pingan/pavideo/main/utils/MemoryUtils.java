/*
 * Logs the process's Java heap figures, and can run a repeating background check that logs the
 * same figures every ten seconds and requests garbage collection when free heap drops to 1024 KB
 * or less. The Timer and its task live in two static fields shared by the start and stop methods.
 * Start calls stop first, so calling it again replaces the running schedule rather than adding a
 * second one.
 */
package com.pingan.pavideo.main.utils;

import com.pingan.pavideo.crash.utils.PaPhoneLog;

import java.util.Timer;
import java.util.TimerTask;

public class MemoryUtils {
    private static final String TAG = "MemoryUtils";

    /**
     * 获取运行内存信息
     */
    public static void printAppMemory(){
        int maxMemory = (int)Runtime.getRuntime().maxMemory()/1024/1024;
        int totalMemory = (int)Runtime.getRuntime().totalMemory()/1024/1024;
        // Free memory is reported in kilobytes while the other two values are in megabytes,
        // matching the "kb" and "M" suffixes in the log line.
        int freeMemory = (int)Runtime.getRuntime().freeMemory()/1024;
        PaPhoneLog.d(TAG,"MemoryUtils---> maxMemory="+maxMemory+"M,totalMemory="+totalMemory+"M,freeMemory="+freeMemory+"kb");
    }

    private static Timer timeCheckMemory;
    private static TimerTask taskCheckMemory;

    /**
     * 开始内存检测
     */
    public static void startTimerCheckMemory(){
        PaPhoneLog.d(TAG, "startTimerRefresh--开始内存检测");
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are discarded here;
        // after this call both fields are null, and the checks below always build fresh objects.
        stopTimerCheckMemory();
        if (timeCheckMemory == null) {
            timeCheckMemory = new Timer();
        }
        if (taskCheckMemory == null) {
            taskCheckMemory = new TimerTaskCheckMemory();
        }
        // First run after 10 ms, then every 10,000 ms at a fixed rate, on the Timer's own
        // background thread.
        timeCheckMemory.scheduleAtFixedRate(taskCheckMemory, 10, 10000);
    }

    /**
     * 停止内存检测
     */
    public static void stopTimerCheckMemory() {
        PaPhoneLog.d(TAG, "stopTimerRefresh--停止内存检测");
        if (timeCheckMemory != null) {
            timeCheckMemory.cancel();
            timeCheckMemory = null;
        }
        if (taskCheckMemory != null) {
            taskCheckMemory.cancel();
            taskCheckMemory = null;
        }
    }

    private static class TimerTaskCheckMemory extends TimerTask{

        @Override
        public void run() {
            int maxMemory = (int)Runtime.getRuntime().maxMemory()/1024/1024;
            long totalMemory = (int)Runtime.getRuntime().totalMemory()/1024/1024;
            long freeMemory = (int)Runtime.getRuntime().freeMemory()/1024;
            PaPhoneLog.i(TAG,"MemoryUtils---> maxMemory="+maxMemory+"M,totalMemory="+totalMemory+"M,freeMemory="+freeMemory+"kb");
            // freeMemory is in KB here, so the threshold 1024 means 1 MB free within the currently
            // allocated heap; System.gc only requests a collection.
            if(freeMemory<=1024){
                PaPhoneLog.e(TAG,"内存不足1M，主动释放内存。");
                System.gc();
            }
        }
    }
}
