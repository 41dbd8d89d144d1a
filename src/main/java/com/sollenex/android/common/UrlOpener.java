package com.sollenex.android.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sollenex.android.base.UrlBuilder;

/**
 * Opens a link from anywhere in the app: web pages (and paths on the app's web host) in
 * WebViewActivity, other schemes (app links, market, tel, ...) in the activity that handles them.
 */
public class UrlOpener {
    /**
     * A page shown through the app's web host: the prefix is followed by the page's own URL.
     */
    public static final String wrappedUrlPrefix = UrlBuilder.buildUrl("/wrap/");
    public static final String PREFIX = wrappedUrlPrefix;
    /**
     * The proxy page, given the page's URL encoded in its "url" parameter.
     */
    public static final String proxyPagePrefix = UrlBuilder.buildUrl("/proxy?url=");

    /**
     * @return false when there is nothing to open or nothing can open it
     */
    public static boolean open(String url, Context context) {
        if (TextUtils.isEmpty(url) || context == null) {
            return false;
        }
        url = url.trim();
        if (url.startsWith("/")) {
            url = UrlBuilder.buildUrl(url);
        }
        if (isWebUrl(url)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("extra_url_path", url);
            start(context, intent);
            return true;
        }
        return tryOpen(url, context);
    }

    public static boolean openUrl(String url, Context context) {
        return open(url, context);
    }

    /**
     * Opens links that are not web pages in the activity that handles their scheme.
     *
     * @return true when such an activity was started
     */
    public static boolean tryOpen(String url, Context context) {
        if (TextUtils.isEmpty(url) || context == null || isWebUrl(url) || url.startsWith("/")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            start(context, intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static boolean isWebUrl(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
