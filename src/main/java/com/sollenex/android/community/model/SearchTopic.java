/*
 * A read-only search topic with a name, an image URL and an integer count, all filled by Gson. The
 * count stays 0 when the JSON omits it.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SearchTopic implements Serializable {
    @Expose
    private int count;
    @Expose
    private String imageUrl;
    @Expose
    private String name;

    public int getCount() {
        return count;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }
}
