/*
 * A join request as the server sends it: an id and the applicant's screen name, with no setters,
 * so the fields are filled reflectively.
 */
package com.sollenex.android.message.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Apply implements Serializable {
    @Expose
    private long id;
    @Expose
    private String screenName;

    public long getId() {
        return id;
    }

    public String getScreenName() {
        return screenName;
    }
}
