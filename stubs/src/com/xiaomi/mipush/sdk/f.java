// Stand-in for the Xiaomi push SDK's MiPushClient under the shrunk name the code uses (com.xiaomi.mipush.sdk, not on Maven Central).
package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK's MiPushClient under the shrunk name the code uses (com.xiaomi.mipush.sdk,
 * not on Maven Central). No push service can be reached here: setting and unsetting an alias do nothing.
 */
public class f {

    /** setAlias. */
    public static void b(Context context, String alias, String category) {
    }

    /** unsetAlias. */
    public static void c(Context context, String alias, String category) {
    }
}
