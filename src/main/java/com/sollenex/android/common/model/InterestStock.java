package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class InterestStock implements Serializable {
    @Expose
    private String name;
    @Expose
    private String percent;
    @Expose
    private String reason;
    @Expose
    private boolean selected;
    @Expose
    private String symbol;

    public String getName() {
        return name;
    }

    public String getPercent() {
        return percent;
    }

    public String getReason() {
        return reason;
    }

    public boolean getSelected() {
        return selected;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
