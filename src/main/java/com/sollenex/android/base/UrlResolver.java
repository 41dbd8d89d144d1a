package com.sollenex.android.base;

/**
 * Resolves a path to a full URL, as UrlBuilder does.
 */
public class UrlResolver {

    public static String resolve(String path) {
        return UrlBuilder.resolveUrl(path);
    }
}
