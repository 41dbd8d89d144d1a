/*
 * Describes an image's width, height and small-image flag; it is either filled by Gson or built
 * directly.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PicSize implements Serializable {
    @Expose
    private int height;
    @Expose
    private boolean smallImage;
    @Expose
    private int width;

    public PicSize() {
    }

    /**
     * There is no setter for the flag, so it stays false here unless Gson fills it.
     */
    public PicSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSmallImage() {
        return smallImage;
    }
}
