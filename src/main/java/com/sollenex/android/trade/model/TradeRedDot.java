package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TradeRedDot implements Serializable {
    @Expose
    private String height;
    @Expose
    private String image;
    @Expose
    private String label;
    @Expose
    private String style;
    @Expose
    private String width;

    public String getHeight() {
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

    public String getWidth() {
        return width;
    }
}
