/*
 * One stock inside a cube, parsed from JSON. It has no setters and does not override equals, so
 * RebalanceFragment builds and changes holdings through Gson JSON trees, and its list lookups
 * match by instance.
 */
package com.sollenex.android.cube.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class Holding implements Serializable {
    @Expose
    private String segmentColor;
    @Expose
    private String segmentName;
    @Expose
    private long stockId;
    @Expose
    private List<String> stockLabel;
    @Expose
    private String stockName;
    /**
     * Duplicate checks in RebalanceFragment compare by this symbol, and only the symbol and weight
     * are sent when a cube is created or rebalanced.
     */
    @Expose
    private String stockSymbol;
    @Expose
    private double volume;
    /**
     * Percent of the cube's assets; RebalanceFragment keeps the sum of all weights at 100 or less.
     */
    @Expose
    private double weight;

    public String getSegmentColor() {
        return segmentColor;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public long getStockId() {
        return stockId;
    }

    public List<String> getStockLabel() {
        return stockLabel;
    }

    public String getStockName() {
        return stockName;
    }

    public String getStockSymbol() {
        return stockSymbol;
    }

    public double getVolume() {
        return volume;
    }

    public double getWeight() {
        return weight;
    }
}
