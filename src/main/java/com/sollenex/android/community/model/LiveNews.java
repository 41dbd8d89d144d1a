/*
 * A read-only news item that Gson fills from the exposed fields. It is Serializable, so it can be
 * stored or passed whole.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;

public class LiveNews implements Serializable {
    /**
     * Gson must parse the incoming value into a Date using whatever date format it is configured
     * with.
     */
    @Expose
    private Date createdAt;
    @Expose
    private long id;
    @Expose
    private boolean important;
    @Expose
    private String target;
    @Expose
    private String text;

    public Date getCreatedAt() {
        return createdAt;
    }

    public long getId() {
        return id;
    }

    public String getTarget() {
        return target;
    }

    public String getText() {
        return text;
    }

    public boolean isImportant() {
        return important;
    }
}
