/*
 * One banner entry parsed from JSON. EditorialPagerAdapter loads its image into a page and opens
 * its url on tap. The id and createdAt are plain longs.
 */
package com.sollenex.android.cube.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Editorial implements Serializable {
    @Expose
    private long createdAt;
    @Expose
    private long id;
    @Expose
    private String image;
    @Expose
    private String name;
    @Expose
    private String url;

    public long getCreatedAt() {
        return createdAt;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
