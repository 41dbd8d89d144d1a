/*
 * Checks two web paths. UrlOpener must open a non-empty link in WebViewActivity, whose WebView
 * then loads that exact link. Inside a page, the WebViewClient must take over a payment cashier
 * URL, and the page must end on the server's /service/pay/fail page with that URL as the from
 * parameter. findWebView finds the WebView by a depth-first search of the decor view tree.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sollenex.android.ProgramHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aLinkOpensItsPageInTheAppsWebView() {
        Activity from = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String url = "http://127.0.0.1:" + ProgramHost.server().port() + "/page/help";
        // open reports true for the server page and false for an empty string. The first intent
        // started must be the WebViewActivity one.
        assertTrue(UrlOpener.open(url, from));
        assertFalse(UrlOpener.open("", from));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());

        // The activity is built from the captured intent, so it receives the extras UrlOpener set.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        // Idles the main looper so that the queued page load runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = findWebView(page.getWindow().getDecorView());
        // The loaded URL must equal the link exactly.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPaymentInsideAPageGoesToTheAlipayStandInAndShowsTheUnpaidPage() throws Exception {
        String url = "http://127.0.0.1:" + ProgramHost.server().port() + "/page/fund";
        // The page address goes in extra_url_path, as UrlOpener's intent carries it.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("extra_url_path", url);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = findWebView(page.getWindow().getDecorView());
        String cashier = "https://mclient.alipay.com/cashier/pay?order=1";
        // True means the client handled the cashier URL itself instead of letting the WebView load
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, cashier));
        // The fail page loads asynchronously after the override.
        ProgramHost.waitUntil(() -> shadowOf(web).getLastLoadedUrl().contains("/pay/fail"));
        // URLEncoder with UTF-8 encodes ':' as %3A, '/' as %2F, '?' as %3F and '=' as %3D, so the
        // whole cashier URL stays a single query value.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/service/pay/fail?from="
                + java.net.URLEncoder.encode(cashier, "UTF-8")));
    }

    /**
     * Depth first, in child order: the first WebView reached is returned, or null when the tree
     * has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
