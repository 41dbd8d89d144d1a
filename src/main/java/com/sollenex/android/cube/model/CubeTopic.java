package com.sollenex.android.cube.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CubeTopic implements Serializable {
    @Expose
    private String color;
    @Expose
    private String name;

    public String getColor() {
        return color;
    }

    public String getName() {
        return name;
    }
}
