/*
 * Carries buy and sell amounts split into large, medium and small tiers plus buy and sell totals
 * at one timestamp, parsed by Gson and passable through Java serialization. All fields are
 * primitives, so a key missing from the JSON reads as 0.0 or 0 and cannot be told apart from a
 * real zero.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID the JVM computes one from the class shape, so adding,
 * removing or retyping a field makes previously serialized instances fail to deserialize.
 */
public class CapitalAssort implements Serializable{


	@Expose
	private long timestamp;
	@Expose
	private double sellLarge;
	@Expose
	private double sellMedium;
	@Expose
	private double buyTotal;

	public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getSellLarge() {
        return sellLarge;
    }

    public void setSellLarge(double sellLarge) {
        this.sellLarge = sellLarge;
    }

    public double getSellMedium() {
        return sellMedium;
    }

    public void setSellMedium(double sellMedium) {
        this.sellMedium = sellMedium;
    }

    public double getSellSmall() {
        return sellSmall;
    }

    public void setSellSmall(double sellSmall) {
        this.sellSmall = sellSmall;
    }

    public double getBuyLarge() {
        return buyLarge;
    }

    public void setBuyLarge(double buyLarge) {
        this.buyLarge = buyLarge;
    }

    public double getBuyMedium() {
        return buyMedium;
    }

    public void setBuyMedium(double buyMedium) {
        this.buyMedium = buyMedium;
    }

    public double getBuySmall() {
        return buySmall;
    }

    public void setBuySmall(double buySmall) {
        this.buySmall = buySmall;
    }

    /**
     * These fields are declared after the accessors but behave the same as the ones above; Gson
     * and toString see every field regardless of where it is declared.
     */
    @Expose
	private double sellSmall;
	@Expose
	private double buyLarge;
	@Expose
	private double buyMedium;
	@Expose
	private double sellTotal;

    public double getSellTotal() {
        return sellTotal;
    }

    public void setSellTotal(double sellTotal) {
        this.sellTotal = sellTotal;
    }

    public double getBuyTotal() {
        return buyTotal;
    }

    public void setBuyTotal(double buyTotal) {
        this.buyTotal = buyTotal;
    }

    @Expose
	private double buySmall;


    /**
     * Prints all nine fields, listing sellTotal before sellSmall and buyTotal last, which is not
     * their declaration order.
     */
    @Override
    public String toString() {
        return "CapitalAssort{" +
                "timestamp=" + timestamp +
                ", sellLarge=" + sellLarge +
                ", sellMedium=" + sellMedium +
                ", sellTotal=" + sellTotal +
                ", sellSmall=" + sellSmall +
                ", buyLarge=" + buyLarge +
                ", buyMedium=" + buyMedium +
                ", buySmall=" + buySmall +
                ", buyTotal=" + buyTotal +
                '}';
    }
}
