/*
 * A read-only pair of a host string and a target URL that Gson fills. It is Serializable, so it
 * can travel inside a parceled post's quote card list.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class QuoteCards implements Serializable {
    @Expose
    private String host;
    @Expose
    private String targetUrl;

    public String getHost() {
        return host;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
