package com.sollenex.android.common;

import android.content.Context;

/**
 * Opens a link as UrlOpener does.
 */
public class UrlRouter {

    public static boolean open(String url, Context context) {
        return UrlOpener.open(url, context);
    }
}
