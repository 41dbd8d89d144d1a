/*
 * Singleton that sets and removes a MiPushClient alias built from a numeric account id. Both
 * methods hash the id the same way, so unregisterAlias removes exactly the alias that
 * registerAlias set.
 */
package com.sollenex.android.v2.base.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.sollenex.android.base.util.HashUtils;
import com.sollenex.android.base.util.Logger2;

import java.util.concurrent.atomic.AtomicBoolean;

public class PushManager {

    public AtomicBoolean registered = new AtomicBoolean(false);

    private PushManager() {
    }

    private static PushManager instance;

    /**
     * Creates the single instance on first use, under the class lock.
     */
    public synchronized static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * 注册 push
     *
     * @param context
     * @param alias
     */
    public void registerAlias(Context context, long alias) {
        // The alias is the md5 of the id's decimal text; for example 42 becomes md5("42").
        String aliasString = HashUtils.md5(String.valueOf(alias));
        MiPushClient.setAlias(context, aliasString, "extra message");
        Logger2.debug("setPushAccount", aliasString);
    }

    /**
     * 反注册 push
     *
     * @param context
     * @param alias
     */
    public void unregisterAlias(Context context, long alias) {
        String aliasString = HashUtils.md5(String.valueOf(alias));
        MiPushClient.unsetAlias(context, aliasString, "extra message");
        Logger2.debug("unsetPushAccount", aliasString);
    }
}
