/*
 * Appends a mac query parameter to a URL, built from a fixed header, the device id from DeviceIds
 * and the phone number taken from the URL's phone parameter, with a default number when that
 * parameter is missing or empty. The phone parameter is stripped from the URL first so it is not
 * sent twice.
 */
package com.sollenex.android.trade.deviceinfo;

import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

public class MacUrlBuilder {
    public static String buildMacUrl(Context context, String url) {
        String phone = extractPhone(url);
        if (TextUtils.isEmpty(phone)) {
            phone = "13800000000";
        }

        String prefix = removePhoneParam(url);
        // Example: "path?phone=5" strips to "path", so the new parameter starts with "?";
        // "path?a=1&phone=5" strips to "path?a=1" and uses "&".
        String separator = (prefix.contains("?")) ? "&" : "?";
        StringBuilder sb = new StringBuilder(prefix + separator + "mac=");

        sb.append("D4;");
        sb.append("MA;");
        sb.append("IMEI:" + getDeviceId(context) + ";");
        sb.append("MPN:" + phone + ";");
        sb.append("GW:h50001;");
        sb.append("VER:1.0");
        return sb.toString();
    }

    private static String extractPhone(String url) {
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
        if (!sanitizer.hasParameter("phone")) {
            return null;
        }
        return sanitizer.getValue("phone");
    }

    /**
     * Deletes from the separator before "phone=" through the next "&" and puts the separator back
     * when another parameter followed: "p?a=1&phone=5&b=2" becomes "p?a=1&b=2", "p?phone=5&b=2"
     * becomes "p?b=2", and "p?a=1&phone=5" becomes "p?a=1".
     */
    private static String removePhoneParam(String url) {
        StringBuilder sb = new StringBuilder(url);
        int start = sb.indexOf("phone=");
        if (start < 0) {
            return url;
        }
        boolean otherParam = sb.indexOf("&",  start) > 0;
        int end = otherParam ? sb.indexOf("&", start) + 1 : url.length();
        // the '?' or '&' that preceded the phone parameter
        char leadingSeparator = sb.charAt(start - 1);
        sb.delete(start - 1, end); // remove one char before 'p'
        if (otherParam) {
            sb.insert(start - 1, leadingSeparator);
        }
        return sb.toString();
    }

    private static String getDeviceId(Context context) {
        return DeviceIds.getDeviceId(context);
    }
}
