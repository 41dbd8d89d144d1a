/*
 * Thin wrappers over Android Log that prefix each tag with a fixed PushLogger marker for
 * filtering.
 */
package com.sollenex.android.common.querier;

import android.util.Log;

public class PushLogger {

    public static void warn(String tag, String msg) {

        Log.w("[ PushLogger ] " + tag, msg);
    }

    public static void debug(String tag, String msg) {

        Log.d("[ PushLogger ] " + tag, msg);

    }

}
