/*
 * Plain holder for one comparison row: the indicators as nullable Doubles, the name and symbol,
 * and the row's rank, ratio and selection state. Getters and setters convert nothing, so a value
 * set through a bean-named setter comes back unchanged from the getter named after the server key.
 * copy() gives an independent row through clone().
 */
package com.sollenex.android.stock;

/**
 * One company's (or the industry average's) row of the industry comparison. The fields carry the
 * server's indicator keys (basiceps, naps, ...), the same keys the comparison selects by; the
 * setters taking text fill them from the F10 comparison bean under that bean's names.
 */
public class IndustryCompareData implements Cloneable {
    private String name;
    private String symbol;
    /**
     * Double rather than double, so an indicator that was never set stays null instead of reading
     * as zero.
     */
    private Double basiceps;
    private Double naps;
    private Double peropecashpershare;
    private Double netprofit;
    private Double mainbusiincome;
    private Double totalassets;
    private Double totalshare;
    private Double weightedroe;
    private Double salegrossprofitrto;
    private Double pettm;
    /**
     * Primitive, so it reads 0 until setRank is called.
     */
    private int rank;
    /**
     * Primitive, so it reads 0 until setRatio is called.
     */
    private double ratio;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public Double getBasicEps() {
        return basiceps;
    }

    public void setBasicEps(Double basicEps) {
        this.basiceps = basicEps;
    }

    public Double getNaps() {
        return naps;
    }

    /**
     * Pairs with getNaps: the value set here is what getNaps returns.
     */
    public void setNpPerShare(Double npPerShare) {
        this.naps = npPerShare;
    }

    public Double getPerOpeCashPerShare() {
        return peropecashpershare;
    }

    /**
     * Pairs with getPerOpeCashPerShare.
     */
    public void setOperateCashFlowPs(Double operateCashFlowPs) {
        this.peropecashpershare = operateCashFlowPs;
    }

    public Double getNetProfit() {
        return netprofit;
    }

    /**
     * Pairs with getNetProfit.
     */
    public void setNetProfitAtsopc(Double netProfitAtsopc) {
        this.netprofit = netProfitAtsopc;
    }

    public Double getMainBusiIncome() {
        return mainbusiincome;
    }

    /**
     * Pairs with getMainBusiIncome.
     */
    public void setTotalRevenue(Double totalRevenue) {
        this.mainbusiincome = totalRevenue;
    }

    public Double getTotalAssets() {
        return totalassets;
    }

    public void setTotalAssets(Double totalAssets) {
        this.totalassets = totalAssets;
    }

    public Double getTotalShare() {
        return totalshare;
    }

    /**
     * Pairs with getTotalShare, singular, despite this setter's plural name.
     */
    public void setTotalShares(Double totalShares) {
        this.totalshare = totalShares;
    }

    public Double getWeightedRoe() {
        return weightedroe;
    }

    /**
     * Pairs with getWeightedRoe.
     */
    public void setAvgRoe(Double avgRoe) {
        this.weightedroe = avgRoe;
    }

    public Double getSaleGrossProfitRto() {
        return salegrossprofitrto;
    }

    /**
     * Pairs with getSaleGrossProfitRto.
     */
    public void setGrossSellingRate(Double grossSellingRate) {
        this.salegrossprofitrto = grossSellingRate;
    }

    public Double getPettm() {
        return pettm;
    }

    public void setPettm(Double pettm) {
        this.pettm = pettm;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Object.clone copies each field. They are Strings, boxed Doubles and primitives, none changed
     * in place, so the copy can be edited without touching this row. The class implements
     * Cloneable, so clone does not throw here, but the declared exception still reaches callers.
     */
    public IndustryCompareData copy() throws CloneNotSupportedException {
        return (IndustryCompareData) clone();
    }

    /** The company the comparison is opened for is the selected row. */
    public boolean isCurrentStock() {
        // Reads the same field as isSelected, so setSelected on another row changes which row
        // answers true.
        return selected;
    }
}
