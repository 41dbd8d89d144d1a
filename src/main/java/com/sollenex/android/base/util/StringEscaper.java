package com.sollenex.android.base.util;

/**
 * The web view's name for the JavaScript argument escaping of UrlUtils.
 */
public class StringEscaper {

    public static String escapeJs(String text) {
        return UrlUtils.escapeJsArg(text);
    }
}
