// Stand-in for the Xiaomi push SDK's MiPushClient under the shrunk name the code uses (com.xiaomi.mipush.sdk, not on Maven Central).
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Xiaomi push SDK's MiPushClient under the shrunk name the code uses (com.xiaomi.mipush.sdk,
 * not on Maven Central). No push service can be reached here: it keeps the aliases set on this device.
 */
public class f {

    private static final Set<String> aliases = new HashSet<>();

    /** setAlias. */
    public static synchronized void b(Context context, String alias, String category) {
        aliases.add(alias);
    }

    /** unsetAlias. */
    public static synchronized void c(Context context, String alias, String category) {
        aliases.remove(alias);
    }

    public static synchronized Set<String> getAllAlias(Context context) {
        return new HashSet<>(aliases);
    }
}
