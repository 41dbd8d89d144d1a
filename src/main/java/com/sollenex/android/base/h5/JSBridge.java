package com.sollenex.android.base.h5;

import android.app.Activity;

import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.UrlOpener;

/**
 * What a web page asks of the app: links in the app's own scheme open the native screen.
 */
public class JSBridge {

    private final Activity activity;

    public JSBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return true when the app took the link, so the page does not load it
     */
    public boolean handleUrl(String url) {
        return UrlBuilder.isNativeUrl(url) && UrlOpener.open(url, activity);
    }

    public void onPageError() {
        Logger2.debug("JSBridge", "page failed to load");
    }
}
