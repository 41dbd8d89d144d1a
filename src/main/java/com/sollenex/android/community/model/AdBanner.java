/*
 * Gson bean for a banner, holding an enable flag, an image, a link and a title. All of them are
 * read-only through getters, and the class is Serializable.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AdBanner implements Serializable {
    @Expose
    private boolean enable;
    @Expose
    private String image;
    @Expose
    private String link;
    @Expose
    private String title;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnable() {
        return enable;
    }
}
