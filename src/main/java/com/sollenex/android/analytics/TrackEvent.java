/*
 * Holds one event's codes, its creation time and its ordered string properties, and renders them
 * as one log line. All four property setters store into the same map and return the event for
 * chaining.
 */
package com.sollenex.android.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One user-action event: a page (category) code, an action code and string properties.
 */
public class TrackEvent {

    private final int page;
    private final int action;
    private final long time;
    /**
     * Insertion order is kept, so properties print in the order added; re-adding a key replaces
     * its value but keeps its first position.
     */
    private final Map<String, String> properties = new LinkedHashMap<>();

    public TrackEvent(int page, int action) {
        this.page = page;
        this.action = action;
        this.time = System.currentTimeMillis();
    }

    public TrackEvent addProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public TrackEvent put(String key, String value) {
        return addProperty(key, value);
    }

    public TrackEvent addParam(String key, String value) {
        return addProperty(key, value);
    }

    public TrackEvent putParam(String key, String value) {
        return addProperty(key, value);
    }

    @Override
    public String toString() {
        // For example, page 3 and action 7 with property a=b print as 3_7 @<millis> {a=b}.
        return page + "_" + action + " @" + time + " " + properties;
    }
}
