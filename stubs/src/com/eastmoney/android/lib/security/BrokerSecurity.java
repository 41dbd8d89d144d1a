// Stand-in for the broker's security SDK (com.eastmoney.android.lib.security, not on Maven Central).
package com.eastmoney.android.lib.security;

import android.content.Context;

/**
 * Stand-in for the broker's security SDK (com.eastmoney.android.lib.security, not on Maven Central). The
 * broker's secured channel can't be had here, so the SDK says it is not supported on this device and
 * gives no trade or account-opening page.
 */
public class BrokerSecurity {

    public static boolean isSupported(Context context) {
        return false;
    }

    public static String getOpenAccountUrl(Context context) {
        return null;
    }

    public static String getTradeUrl(Context context) {
        return null;
    }

    public static String getUserAgent(Context context) {
        return "";
    }

    /** Fetches the broker's settings; with none to fetch, nothing changes. */
    public static void updateConfig(Context context) {
    }
}
