/*
 * Carries one private fund's quote and profile for Gson to read and write: each field is marked
 * @Expose and reached through plain getters and setters, with no checks or derived values. All
 * numeric and boolean fields are primitives, so a key missing from the JSON leaves 0, 0.0 or
 * false, which cannot be told apart from a real zero.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * 私募基金
 */
public class PrivateFund {

    @Expose
    private String symbol; //代码
    /**
     * Unit net value; the accumulated value sits in its own field and is not computed from this
     * one.
     */
    @Expose
    private double netValue;
    @Expose
    private String name;
    @Expose
    private boolean hasexist;
    @Expose
    private double accumulateNetValue;
    /**
     * Stored as given; nothing here says whether a rate is a fraction or a percentage, so callers
     * must match what the JSON source sends.
     */
    @Expose
    private double managementFeeRate; //管理费
    @Expose
    private String trustee; //托管人
    @Expose
    private double performanceFeeRate; //业绩报酬
    @Expose
    private String region;// 所在地
    @Expose
    private boolean isOpen; //开放式 isOpen为true，否则false
    /**
     * Both dates are raw long values with no conversion in this class, so their unit is whatever
     * the JSON carries.
     */
    @Expose
    private long netValueDate; //净值日期
    @Expose
    private long launchDate; //发行日期
    @Expose
    private int status;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public double getNetValue() {
        return netValue;
    }

    public void setNetValue(double netValue) {
        this.netValue = netValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Named by the bean convention of is plus the field name; Gson reads the field directly, so
     * renaming this method changes no JSON key.
     */
    public boolean isHasexist() {
        return hasexist;
    }

    public void setHasexist(boolean hasexist) {
        this.hasexist = hasexist;
    }

    public double getAccumulateNetValue() {
        return accumulateNetValue;
    }

    public void setAccumulateNetValue(double accumulateNetValue) {
        this.accumulateNetValue = accumulateNetValue;
    }

    public double getManagementFeeRate() {
        return managementFeeRate;
    }

    public void setManagementFeeRate(double managementFeeRate) {
        this.managementFeeRate = managementFeeRate;
    }

    public String getTrustee() {
        return trustee;
    }

    public void setTrustee(String trustee) {
        this.trustee = trustee;
    }

    public double getPerformanceFeeRate() {
        return performanceFeeRate;
    }

    public void setPerformanceFeeRate(double performanceFeeRate) {
        this.performanceFeeRate = performanceFeeRate;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Gson keys off the field named isOpen, not these accessors, which follow the bean rule of
     * dropping the is prefix for the setter.
     */
    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public long getNetValueDate() {
        return netValueDate;
    }

    public void setNetValueDate(long netValueDate) {
        this.netValueDate = netValueDate;
    }

    public long getLaunchDate() {
        return launchDate;
    }

    public void setLaunchDate(long launchDate) {
        this.launchDate = launchDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
