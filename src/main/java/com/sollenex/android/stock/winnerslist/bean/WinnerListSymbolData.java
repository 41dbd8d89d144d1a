/*
 * One stock row of the list, filled by Gson and ordered through compareTo. The ordering is not per
 * instance. The static sortType, shared by every instance, picks which numeric field to compare
 * and in which direction, so a caller must set it before sorting. The fragment sets it and then
 * calls Collections.sort in one step.
 */
package com.sollenex.android.stock.winnerslist.bean;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WinnerListSymbolData implements Serializable, Comparable<WinnerListSymbolData> {
    @Expose
    private String symbol;
    @Expose
    private String name;
    @Expose
    private double percent;
    @Expose
    private double netBuy;
    @Expose
    private double transAmt;
    @Expose
    private double floatMarketCapital;
    @Expose
    private int codeTag;
    @Expose
    private int branchTag;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public double getNetBuy() {
        return netBuy;
    }

    public void setNetBuy(double netBuy) {
        this.netBuy = netBuy;
    }

    public double getTransAmt() {
        return transAmt;
    }

    public void setTransAmt(double transAmt) {
        this.transAmt = transAmt;
    }

    public double getFloatMarketCapital() {
        return floatMarketCapital;
    }

    public void setFloatMarketCapital(double floatMarketCapital) {
        this.floatMarketCapital = floatMarketCapital;
    }

    public int getCodeTag() {
        return codeTag;
    }

    public void setCodeTag(int codeTag) {
        this.codeTag = codeTag;
    }

    public int getBranchTag() {
        return branchTag;
    }

    public void setBranchTag(int branchTag) {
        this.branchTag = branchTag;
    }

    public static void setSortType(SortType sortType) {
        WinnerListSymbolData.sortType = sortType;
    }

    /**
     * Shared by every instance and every sort; changing it changes the order of any sort started
     * afterwards.
     */
    public static SortType sortType = SortType.CHANGE_UP;


    public static enum SortType {
        CHANGE_UP,
        CHANGE_DOWN,
        NET_BUY_UP,
        NET_BUY_DOWN,
        CONTRACT_VALUE_UP,
        CONTRACT_VALUE_DOWN,
        MARKET_VALUE_UP,
        MARKET_VALUE_DOWN;
    }


    /**
     * Subtracts the chosen field (this minus other for *_UP, the reverse for *_DOWN) and reduces
     * the difference to its sign. Casting the difference to int would turn 0.4 into 0. Example,
     * CHANGE_DOWN: this percent 2.5, other 4.0, giving 4.0 - 2.5 = 1.5, which returns 1, so the
     * higher value sorts first. A NaN difference fails both tests and returns 0.
     */
    @Override
    public int compareTo(@NonNull WinnerListSymbolData symbolData) {
        // A null argument compares as equal instead of throwing.
        if (symbolData == null) return 0;
        double contrastValue = 0;
        switch (sortType) {
            case CHANGE_UP:
                contrastValue = getPercent() - symbolData.getPercent();
                break;
            case CHANGE_DOWN:
                contrastValue = symbolData.getPercent() - getPercent();
                break;
            case NET_BUY_UP:
                contrastValue = getNetBuy() - symbolData.getNetBuy();
                break;
            case NET_BUY_DOWN:
                contrastValue = symbolData.getNetBuy() - getNetBuy();
                break;
            case CONTRACT_VALUE_UP:
                contrastValue = getTransAmt() - symbolData.getTransAmt();
                break;
            case CONTRACT_VALUE_DOWN:
                contrastValue = symbolData.getTransAmt() - getTransAmt();
                break;
            case MARKET_VALUE_UP:
                contrastValue = getFloatMarketCapital() - symbolData.getFloatMarketCapital();
                break;
            case MARKET_VALUE_DOWN:
                contrastValue = symbolData.getFloatMarketCapital() - getFloatMarketCapital();
                break;
        }

        if (contrastValue > 0) {
            return 1;
        } else if (contrastValue < 0) {
            return -1;
        } else {
            return 0;
        }
    }
}
