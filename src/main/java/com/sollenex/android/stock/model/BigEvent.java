/*
 * Gson-mapped, Serializable event with a title, a message, a timestamp and a list of Tag entries,
 * each a description paired with a numeric value. It has getters only, so instances are filled by
 * deserialization.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class BigEvent implements Serializable {
    @Expose
    private String message;
    /**
     * No default list is set, so this is null when the JSON has no tags.
     */
    @Expose
    private List<Tag> tags;
    /**
     * Held as a raw long; no unit or time zone is applied here.
     */
    @Expose
    private long timestamp;
    @Expose
    private String title;

    public String getMessage() {
        return message;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public static class Tag implements Serializable {
        @Expose
        private String description;
        @Expose
        private double value;

        public String getDescription() {
            return description;
        }

        public double getValue() {
            return value;
        }
    }
}
