// Stand-in for SwipeBackHelper (com.jude:swipebackhelper, not served on Maven Central).
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for SwipeBackHelper (com.jude:swipebackhelper, not served on Maven Central), under the shrunk
 * names the code uses: keeps one {@link SwipeBackPage} per activity, from onCreate to onDestroy.
 */
public class b {

    private static final Map<Activity, SwipeBackPage> pages = new HashMap<>();

    /** onCreate. */
    public static void b(Activity activity) {
        if (!pages.containsKey(activity)) {
            pages.put(activity, new SwipeBackPage(activity));
        }
    }

    /** getCurrentPage. */
    public static SwipeBackPage a(Activity activity) {
        SwipeBackPage page = pages.get(activity);
        if (page == null) {
            throw new IllegalStateException("swipe back not created for " + activity);
        }
        return page;
    }

    /** onPostCreate: the page takes over the content view. */
    public static void c(Activity activity) {
        SwipeBackPage page = pages.get(activity);
        if (page != null) {
            page.attach();
        }
    }

    /** onDestroy. */
    public static void d(Activity activity) {
        pages.remove(activity);
    }
}
