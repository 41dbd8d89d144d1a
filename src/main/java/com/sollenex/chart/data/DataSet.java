/*
 * A labelled list of Entry2 plus three ARGB colours. Several alias setters each write one of those
 * colours, and Chart's legend paints its square with getColor.
 */
package com.sollenex.chart.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A series of entries with the colours of its rising, falling and flat bars.
 */
public class DataSet {

    private String label;
    private List<Entry2> entries;
    /**
     * Colours are ARGB ints; each default has full alpha.
     */
    private int color = 0xFFE5342F;
    private int negativeColor = 0xFF1AA452;
    private int neutralColor = 0xFF666666;

    public DataSet(String label, List<Entry2> entries) {
        this.label = label;
        // A null list becomes an empty one, so getEntries never returns null.
        this.entries = entries == null ? new ArrayList<Entry2>() : entries;
    }

    public String getLabel() {
        return label;
    }

    public List<Entry2> getEntries() {
        return entries;
    }

    public int getColor() {
        return color;
    }

    public int getNegativeColor() {
        return negativeColor;
    }

    public int getNeutralColor() {
        return neutralColor;
    }

    public void setPositiveColor(int color) {
        this.color = color;
    }

    /**
     * This is an alias that writes the same field as setPositiveColor.
     */
    public void setRiseColor(int color) {
        setPositiveColor(color);
    }

    /**
     * This is a second alias of setPositiveColor.
     */
    public void setUpColor(int color) {
        setPositiveColor(color);
    }

    public void setNegativeColor(int color) {
        this.negativeColor = color;
    }

    /**
     * This is an alias of setNegativeColor.
     */
    public void setFallColor(int color) {
        setNegativeColor(color);
    }

    /**
     * This is another alias that writes negativeColor.
     */
    public void setDownColor(int color) {
        setNegativeColor(color);
    }

    public void setNeutralColor(int color) {
        this.neutralColor = color;
    }

    /**
     * This is an alias of setNeutralColor.
     */
    public void setFlatColor(int color) {
        setNeutralColor(color);
    }

    /**
     * This writes the neutral colour; no separate label colour is kept.
     */
    public void setLabelColor(int color) {
        setNeutralColor(color);
    }
}
