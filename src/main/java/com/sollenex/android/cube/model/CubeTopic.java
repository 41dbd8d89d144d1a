/*
 * A cube style parsed from JSON: a name and three colour strings. Cube.style holds one, and
 * CubeTopicActivity returns lists of them in an intent extra, which needs Serializable.
 */
package com.sollenex.android.cube.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CubeTopic implements Serializable {
    @Expose
    private String color;
    @Expose
    private String color0;
    @Expose
    private String color1;
    @Expose
    private String name;

    public String getColor() {
        return color;
    }

    public String getColor0() {
        return color0;
    }

    public String getColor1() {
        return color1;
    }

    public String getName() {
        return name;
    }
}
