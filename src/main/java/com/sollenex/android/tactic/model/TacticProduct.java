/*
 * Holds a strategy product's id, name and total gain. The screens print the gain as a percentage
 * number as it stands.
 */
package com.sollenex.android.tactic.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TacticProduct implements Serializable {
    @Expose
    private long id;
    @Expose
    private String name;
    @Expose
    private double totalGain;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getTotalGain() {
        return totalGain;
    }
}
