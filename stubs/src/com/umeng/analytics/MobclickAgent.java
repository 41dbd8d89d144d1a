// Stand-in for Umeng's MobclickAgent (com.umeng.analytics, not on Maven Central).
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's MobclickAgent (com.umeng.analytics, not on Maven Central). No analytics service is
 * reached from here, so the calls record nothing.
 */
public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
