/*
 * A read-only advertisement entry with an id, an advertiser, a title, a description, a tag, a
 * target URL, image URLs and a highlight flag, all filled by Gson through the exposed fields.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PublicTimelineAd implements Serializable {
    @Expose
    private long adId;
    @Expose
    private String advertiser;
    @Expose
    private String description;
    @Expose
    private boolean highlight;
    @Expose
    private String[] images;
    @Expose
    private String tag;
    @Expose
    private String targetUrl;
    @Expose
    private String title;

    public long getAdId() {
        return adId;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the array itself, so any change the caller makes shows up in this object. It is null
     * when the JSON had no images.
     */
    public String[] getImages() {
        return images;
    }

    public String getTag() {
        return tag;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHighlight() {
        return highlight;
    }
}
