package com.sollenex.android.base;

import android.content.Context;
import android.text.TextUtils;

import com.sollenex.android.R;

/**
 * Makes full links from the paths the app's web host serves. The host is the api_base setting
 * (overridden by the system property sollenex.api.base), the one the API uses.
 */
public class UrlBuilder {

    public static String getBaseUrl() {
        String base = System.getProperty("sollenex.api.base");
        Context context = ThemeManager.getInstance().getContext();
        if (TextUtils.isEmpty(base) && context != null) {
            base = context.getString(R.string.api_base);
        }
        return base == null ? "" : base.replaceAll("/+$", "");
    }

    /**
     * "/S/SH600000" gives the host followed by the path; a link with a scheme is returned as it is.
     */
    public static String buildUrl(String path) {
        if (path == null || path.contains("://")) {
            return path;
        }
        return getBaseUrl() + (path.startsWith("/") ? path : "/" + path);
    }

    public static String build(String path) {
        return buildUrl(path);
    }

    public static String buildWebUrl(String path) {
        return buildUrl(path);
    }

    public static String toFullUrl(String path) {
        return buildUrl(path);
    }

    public static String getFullUrl(String path) {
        return buildUrl(path);
    }

    public static String resolveUrl(String path) {
        return buildUrl(path);
    }

    /**
     * True for links that the app, not a web page, handles: an own scheme such as "sollenex://".
     */
    public static boolean isNativeUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.contains("://")) {
            return false;
        }
        String lower = url.toLowerCase();
        return !lower.startsWith("http://") && !lower.startsWith("https://");
    }

    public static boolean isOpenable(String url) {
        return isNativeUrl(url);
    }
}
