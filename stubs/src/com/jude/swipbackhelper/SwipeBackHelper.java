// Stand-in for SwipeBackHelper (com.jude:swipebackhelper, not served on Maven Central).
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for SwipeBackHelper (com.jude:swipebackhelper, not served on Maven Central): keeps one
 * {@link SwipeBackPage} per activity, from onCreate to onDestroy.
 */
public class SwipeBackHelper {

    private static final Map<Activity, SwipeBackPage> pages = new HashMap<>();

    public static void onCreate(Activity activity) {
        if (!pages.containsKey(activity)) {
            pages.put(activity, new SwipeBackPage(activity));
        }
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = pages.get(activity);
        if (page == null) {
            throw new IllegalStateException("swipe back not created for " + activity);
        }
        return page;
    }

    /** The page takes over the content view. */
    public static void onPostCreate(Activity activity) {
        SwipeBackPage page = pages.get(activity);
        if (page != null) {
            page.attach();
        }
    }

    public static void onDestroy(Activity activity) {
        pages.remove(activity);
    }
}
