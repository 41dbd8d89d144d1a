/*
 * A read-only banner with an ad id and a link URL; Gson fills it, and it is Serializable.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SimpleAdBanner implements Serializable {
    @Expose
    private long adId;
    @Expose
    private String linkUrl;

    public long getAdId() {
        return adId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
