// Stand-in for the Xiaomi push SDK's MiPushClient (com.xiaomi.mipush.sdk, not on Maven Central).
package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK's MiPushClient (com.xiaomi.mipush.sdk, not on Maven Central). No push
 * service can be reached here: setting and unsetting an alias do nothing.
 */
public class MiPushClient {

    public static void setAlias(Context context, String alias, String category) {
    }

    public static void unsetAlias(Context context, String alias, String category) {
    }
}
