/*
 * One point of a value history: a date kept as the server's string, and a number. Unlike most of
 * these models, both fields can be set after parsing.
 */
package com.sollenex.android.cube.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HistoryValue implements Serializable {
    @Expose
    private String date;
    @Expose
    private double value;

    public String getDate() {
        return date;
    }

    public double getValue() {
        return value;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
