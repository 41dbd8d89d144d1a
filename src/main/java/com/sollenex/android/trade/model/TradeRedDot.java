/*
 * Describes a badge with an image, a label and a style string, plus an integer width and height,
 * all filled by Gson; a size missing from the JSON reads as 0.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TradeRedDot implements Serializable {
    @Expose
    private int height;
    @Expose
    private String image;
    @Expose
    private String label;
    @Expose
    private String style;
    @Expose
    private int width;

    public int getHeight() {
        return height;
    }

    public String getImage() {
        return image;
    }

    public String getLabel() {
        return label;
    }

    public String getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }
}
