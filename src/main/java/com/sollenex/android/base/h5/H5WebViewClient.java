/*
 * Routes WebView navigation and page events for an H5 screen. Each requested URL is blocked,
 * handed to the JS bridge, launched as an Android intent, offered to the Alipay pay interceptor,
 * or left for the WebView to load. When a page finishes with no error showing, the error overlay
 * is hidden; a load error shows it and notifies the bridge. The activity provides the context for
 * launching intents and the UI thread for loading the page that follows a payment.
 */
package com.sollenex.android.base.h5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.sollenex.android.common.widget.SNBWebView;

import java.net.URLEncoder;

public class H5WebViewClient extends WebViewClient {
    private final JSBridge bridge;
    private WebErrorView errorView = null;
    private Activity activity;
    private int pageStartCount = 0;

    public H5WebViewClient(JSBridge js, WebErrorView errorView, Activity activity) {
        this.bridge = js;
        this.errorView = errorView;
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        if (url.startsWith("javascript://")) {
            return true;
        } else if (url.startsWith("file://")) {
            String currentUrl = view.getUrl();
            return currentUrl == null || !currentUrl.startsWith("file://");
        } else if (bridge.handleUrl(url)) {
            return true;
        } else if (url.startsWith("intent:")) {
            try {
                // The parsed intent is marked browsable and loses its explicit component and
                // selector, so only activities that accept browsable links can receive it; a parse
                // or launch failure is only logged and the URL is still consumed.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return true;
        } else if (url.startsWith("http") || url.startsWith("ftp")) {
            // The Alipay SDK decides whether this http or ftp URL is a payment page; if it does
            // not intercept it, returning false lets the WebView load it normally.
            PayTask task = new PayTask(activity);
            boolean isIntercepted =
                    task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(com.alipay.sdk.util.H5PayResultModel result) {
                            // Fallback target when the SDK gives no result URL; the original URL
                            // is percent-encoded so its own ? and & stay inside the from
                            // parameter.
                            String resultUrl = "https://app.example/service/pay/fail?from=" + encodeUrl(url);
                            if (!TextUtils.isEmpty(result.a()))
                                resultUrl = result.a();
                            if (!TextUtils.isEmpty(resultUrl)) {
                                final String finalUrl = resultUrl;
                                // The load is posted to the UI thread, where WebView calls must be
                                // made; the cast requires the view to be an SNBWebView.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SNBWebView webView = (SNBWebView) view;
                                        webView.loadUrl(finalUrl);
                                    }
                                });
                            }
                        }
                    });
            return isIntercepted;
        } else {
            try {
                // Any other scheme, such as tel: or mailto:, goes to whichever app handles it, and
                // returning true keeps the WebView from loading it itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    }

    private String encodeUrl(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (Exception ignored) {
            return url;
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // isLoaded is true when no error is showing, so hideError removes the overlay and its
        // loading view only after the user has tapped to retry; pageStartCount is reset for the
        // next load.
        if (errorView.isLoaded()) {
            errorView.hideError();
        }
        super.onPageFinished(webView, url);
        pageStartCount = 0;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        pageStartCount++;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode,
                                String description, String failingUrl) {
        errorView.showError();
        bridge.onPageError();
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }
}
