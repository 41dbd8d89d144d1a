/*
 * A WebView that turns geolocation off in its settings, except in the layout editor preview. The
 * one-argument loadUrl goes through the header overload with an empty map. goBack steps over a
 * history entry whose URL contains the payment path tested below.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class SNBWebView extends WebView {

    public SNBWebView(Context context) {
        super(context);
        if (!isInEditMode()) {
            initSettings();
        }
    }

    public SNBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initSettings();
        }
    }

    public SNBWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            initSettings();
        }
    }

    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setGeolocationEnabled(false); //@强制关闭定位功能
    }

    @Override
    public void loadUrl(String url) {
        // An empty map adds no headers, so overriding the two-argument form alone sees every load.
        Map<String, String> tmpMaps = new HashMap<>();
        loadUrl(url, tmpMaps);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void goBack() {
        WebBackForwardList webBackForwardList = copyBackForwardList();
        // At index 0 there is no earlier entry, so both fallbacks leave the step to the platform
        // goBack.
        if (webBackForwardList.getCurrentIndex() > 0) {
            WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1);
            // skip the payment page when going back
            if (webBackForwardList.getCurrentIndex() > 1 && webHistoryItem.getUrl().contains("www.xiaoyusan.com/pay")) {
                // Example: with history [A, pay, B] at index 2, the previous item is pay, so this
                // jumps two steps to A. At index 1 the payment entry is first, so a normal
                // one-step back is used.
                goBackOrForward(-2);
            } else {
                super.goBack();
            }
        } else {
            super.goBack();
        }
    }
}
