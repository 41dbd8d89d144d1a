// Stand-in for Umeng's MobclickAgent (com.umeng.analytics, not on Maven Central).
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's MobclickAgent (com.umeng.analytics, not on Maven Central), under the shrunk names
 * the code uses. No analytics service is reached from here, so the calls record nothing.
 */
public class MobclickAgent {

    /** onPageStart. */
    public static void a(String page) {
    }

    /** onPageEnd. */
    public static void b(String page) {
    }

    /** onResume. */
    public static void b(Context context) {
    }

    /** onPause. */
    public static void a(Context context) {
    }

    /** onEvent. */
    public static void a(Context context, String eventId) {
    }
}
