/*
 * A stock row with symbol, name, type, current and percent values and a reason, plus a selected
 * flag. The selected flag is the only field that can change after construction.
 */
package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class InterestStock implements Serializable {
    @Expose
    private double current;
    @Expose
    private String name;
    @Expose
    private double percent;
    @Expose
    private String reason;
    @Expose
    private boolean selected;
    @Expose
    private String symbol;
    @Expose
    private int type;

    public InterestStock() {
    }

    /**
     * Sets every field except selected, which stays false until setSelected is called.
     */
    public InterestStock(String symbol, String name, int type, double current, double percent, String reason) {
        this.symbol = symbol;
        this.name = name;
        this.type = type;
        this.current = current;
        this.percent = percent;
        this.reason = reason;
    }

    public String getName() {
        return name;
    }

    public double getPercent() {
        return percent;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Named getSelected rather than isSelected; Gson binds fields, not getters, so this name does
     * not change the JSON.
     */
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
