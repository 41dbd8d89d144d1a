/*
 * Pairs an int id with a name for a topic category; Gson fills it through the @Expose fields, and
 * it moves around by Java serialization.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TopicCategory implements Serializable {
    @Expose
    private int id;
    @Expose
    private String name;

    public TopicCategory() {
    }

    public TopicCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
