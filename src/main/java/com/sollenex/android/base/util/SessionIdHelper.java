/*
 * Builds analytics session ids from static state. startNewSession records a start time and its
 * calendar day. buildSessionId rolls the session when the day changes or the session is over two
 * hours old, and onVisibilityChanged starts a new one after more than two minutes hidden.
 */
package com.sollenex.android.base.util;

import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;

import java.util.Calendar;

public class SessionIdHelper {

    private static long sessionStartTime;
    private static long pauseTime;
    private static Calendar calendar = Calendar.getInstance(PriceFormatter.TIME_ZONE);

    public static void startNewSession() {
        sessionStartTime = System.currentTimeMillis();
        calendar.setTimeInMillis(sessionStartTime);
    }

    public static String buildSessionId() {
        String deviceId = DeviceUtil.getDeviceId();
        String userId = String.valueOf(UserSession.getInstance().getUserId());
        if (isNewDay()) {
            startNewSession();
        }
        if (isSessionExpired()) {
            startNewSession();
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "--";
        }
        if (TextUtils.isEmpty(userId)) {
            userId = "--";
        }
        // With sessions disabled, the id part is 0. A start time later than now, as after a clock
        // change, is logged as an event and clamped to now. With sessions enabled, device abc,
        // user 42, start 1000 and now 5000 give abc.42.1000.5000.
        long sessionId = 0;
        if (ThemeManager.getInstance().isSessionEnabled()) {
            sessionId = sessionStartTime;
        }
        long currentTime = System.currentTimeMillis();
        if (sessionId > currentTime) {
            MobclickAgent.onEvent(ThemeManager.getInstance().getContext(), "error_session_id");
            sessionId = currentTime;
        }
        return String.format("%s.%s.%s.%s", deviceId, userId, String.valueOf(sessionId), currentTime);
    }

    public static void onVisibilityChanged(boolean visible) {
        if (!visible) {
            pauseTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - pauseTime > 120 * 1000) {//N分钟未操作则结束会话
                startNewSession();
            }
        }
    }

    private static boolean isNewDay() {
        Calendar now = Calendar.getInstance(PriceFormatter.TIME_ZONE);
        now.setTimeInMillis(System.currentTimeMillis());
        // Compares only the day-of-month field against the calendar set at the last session start.
        int currentDate = now.get(Calendar.DATE);
        int sessionDate = calendar.get(Calendar.DATE);
        return currentDate != sessionDate;
    }

    /**
     * 是否大于N小时
     */
    private static boolean isSessionExpired() {
        // The limit is two hours in milliseconds (7,200,000), and before any session has started
        // the start time is 0, so this returns true.
        return System.currentTimeMillis() - sessionStartTime > 2 * 60 * 60 * 1000;
    }
}
