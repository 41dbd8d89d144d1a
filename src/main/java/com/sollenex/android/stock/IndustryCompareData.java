package com.sollenex.android.stock;

import android.text.TextUtils;

/**
 * One company's (or the industry average's) row of the industry comparison. The fields carry the
 * server's indicator keys (basiceps, naps, ...), the same keys the comparison selects by; the
 * setters taking text fill them from the F10 comparison bean under that bean's names.
 */
public class IndustryCompareData {
    private String name;
    private String symbol;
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
    private int rank;
    private double ratio;
    private boolean selected;

    private static Double parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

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

    public void setBasicEps(String basicEps) {
        this.basiceps = parse(basicEps);
    }

    public Double getNaps() {
        return naps;
    }

    public void setNpPerShare(String npPerShare) {
        this.naps = parse(npPerShare);
    }

    public Double getPerOpeCashPerShare() {
        return peropecashpershare;
    }

    public void setOperateCashFlowPs(String operateCashFlowPs) {
        this.peropecashpershare = parse(operateCashFlowPs);
    }

    public Double getNetProfit() {
        return netprofit;
    }

    public void setNetProfitAtsopc(String netProfitAtsopc) {
        this.netprofit = parse(netProfitAtsopc);
    }

    public Double getMainBusiIncome() {
        return mainbusiincome;
    }

    public void setTotalRevenue(String totalRevenue) {
        this.mainbusiincome = parse(totalRevenue);
    }

    public Double getTotalAssets() {
        return totalassets;
    }

    public void setTotalAssets(String totalAssets) {
        this.totalassets = parse(totalAssets);
    }

    public Double getTotalShare() {
        return totalshare;
    }

    public void setTotalShares(String totalShares) {
        this.totalshare = parse(totalShares);
    }

    public Double getWeightedRoe() {
        return weightedroe;
    }

    public void setAvgRoe(String avgRoe) {
        this.weightedroe = parse(avgRoe);
    }

    public Double getSaleGrossProfitRto() {
        return salegrossprofitrto;
    }

    public void setGrossSellingRate(String grossSellingRate) {
        this.salegrossprofitrto = parse(grossSellingRate);
    }

    public Double getPettm() {
        return pettm;
    }

    public void setPettm(String pettm) {
        this.pettm = parse(pettm);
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

    /** The company the comparison is opened for is the selected row. */
    public boolean isCurrentStock() {
        return selected;
    }
}
