/*
 * Builds user-action events and logs them. Every entry point, whether given page and action codes
 * or a ready TrackEvent, ends in track(TrackEvent); the other method names are aliases that behave
 * the same.
 */
package com.sollenex.android.analytics;

import com.sollenex.android.base.util.Logger2;

/**
 * Sends user-action events. No analytics host is reached: each event goes to the debug log.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    public static void track(TrackEvent event) {
        // A null event is ignored rather than logged.
        if (event != null) {
            Logger2.debug(TAG, event.toString());
        }
    }

    public static void track(int page, int action) {
        // The event's time is taken at this call.
        track(new TrackEvent(page, action));
    }

    public static void trackEvent(TrackEvent event) {
        track(event);
    }

    public static void trackEvent(int page, int action) {
        track(page, action);
    }

    public static void logEvent(TrackEvent event) {
        track(event);
    }

    public static void logEvent(int page, int action) {
        track(page, action);
    }

    public static void trackAction(int page, int action) {
        track(page, action);
    }

    public static void report(TrackEvent event) {
        track(event);
    }
}
