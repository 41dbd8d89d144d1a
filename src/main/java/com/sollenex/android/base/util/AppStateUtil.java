package com.sollenex.android.base.util;

import com.sollenex.android.base.AppContext;

/**
 * Whether the app has started far enough for its background syncs.
 */
public class AppStateUtil {

    /**
     * True once the application object has been created.
     */
    public static boolean isReady() {
        return AppContext.getInstance() != null;
    }
}
