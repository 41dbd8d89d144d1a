/*
 * Thin static wrappers around MobclickAgent. The activity and fragment hooks report page start and
 * end, using the class's full name as the page name, and the activity hooks also call onResume or
 * onPause. The event helpers forward an event id, given either directly or as a string resource.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class UmengAnalyticsHelper {
    /**
     * Pairs with onActivityPause, which ends the same page name; fragments report pages only,
     * without the onResume and onPause calls.
     */
    public static void onActivityResume(Activity context) {
        MobclickAgent.onPageStart(context.getClass().getName());
        MobclickAgent.onResume(context);
    }

    /**
     * 统计Activity暂停事件
     */
    public static void onActivityPause(Activity context) {
        MobclickAgent.onPageEnd(context.getClass().getName());
        MobclickAgent.onPause(context);
    }

    /**
     * 统计纯事件（无key-value键值对和时间）
     */
    public static void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    /**
     * 统计纯事件（无key-value键值对，事件id取自string resource）
     */
    public static void onEventByResource(Context context, int eventRes) {
        MobclickAgent.onEvent(context, context.getString(eventRes));
    }

    /**
     * 统计Fragment暂停事件
     */
    public static void onFragmentPause(Fragment context) {
        MobclickAgent.onPageEnd(context.getClass().getName());
    }

    /**
     * 统计Fragment恢复事件
     */
    public static void onFragmentResume(Fragment context) {
        MobclickAgent.onPageStart(context.getClass().getName());
    }
}
