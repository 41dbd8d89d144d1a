package com.sollenex.android.common.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * A list whose rows scroll sideways together, and the listeners and adapter tag it works with.
 */
public interface HorizontalScrollHost {

    View getHost();

    interface HorizontalScrollListener {
        /**
         * @param tag the adapter's scroll key, or null when the adapter has none
         */
        void onHorizontalScroll(String tag, int value);
    }

    interface TouchActionListener {
        void onTouchDown(MotionEvent event);

        void onTouchUp(MotionEvent event);
    }

    /**
     * An adapter whose rows keep a horizontal position per key: rows tagged with another key
     * do not follow the scroll.
     */
    interface TaggedAdapter {
        String getScrollKey();

        void clearScrollKey();

        default String getAdapterTag() {
            return getScrollKey();
        }

        default void resetTag() {
            clearScrollKey();
        }
    }
}
