/*
 * Holds a topic's title, image, link, category and type. Every field has a setter, but only title,
 * image and link have getters, so category and type are written here and never read in this class.
 */
package com.sollenex.android.tactic.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SimpleTopic implements Serializable {
    @Expose
    private int category;
    @Expose
    private String image;
    @Expose
    private String link;
    @Expose
    private String title;
    @Expose
    private int type;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
