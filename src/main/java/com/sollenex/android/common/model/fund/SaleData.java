/*
 * A flat holder with one field per key and no methods; growth figures for each period arrive as
 * doubles, while ranks and yields stay strings.
 */
package com.sollenex.android.common.model.fund;

import com.google.gson.annotations.Expose;

/**
 * 解析搜索基金列表或者基金销售榜单的数据
 */

public class SaleData {
    @Expose
    public String fdCode;
    @Expose
    public String fdName;

    @Expose
    public String fdType;

    @Expose
    public String endDate;

    @Expose
    public String unitNav;
    @Expose
    public String unitAccNav;
    @Expose
    public String annualGain;
    @Expose
    public String annualYield7d;
    @Expose
    public String aipGrl5y;
    @Expose
    public String navGrl2y;
    /**
     * updatedAt is a long, unlike the string timestamps in the other models; when it is absent
     * from the JSON it stays 0.
     */
    @Expose
    public long updatedAt;

    @Expose
    public String srankL1y;
    @Expose
    public String srankL1m;

    @Expose
    public String navGrowth;
    @Expose
    public String srankL3y;
    @Expose
    public String srankL3m;
    @Expose
    public String srankLty;
    @Expose
    public String srankL6m;
    @Expose
    public String srankBase;
    @Expose
    public String srankL5y;

    /**
     * The nav growth doubles start as NaN, so a key missing from the JSON leaves NaN instead of
     * 0.0; readers must test with Double.isNaN, since NaN compares unequal to everything, itself
     * included.
     */
    @Expose
    public double navGrbase = Double.NaN;
    @Expose
    public double navGrl1m = Double.NaN;
    @Expose
    public double navGrl1w = Double.NaN;
    @Expose
    public double navGrl1y = Double.NaN;
    @Expose
    public double navGrl3m = Double.NaN;
    @Expose
    public double navGrl3y = Double.NaN;
    @Expose
    public double navGrl5y = Double.NaN;
    @Expose
    public double navGrl6m = Double.NaN;
    @Expose
    public double navGrlty = Double.NaN;
    @Expose
    public double navGrtd = Double.NaN;

    @Expose
    public String aipGrl3y;
    @Expose
    public String aipGrl2y;
    @Expose
    public String aipGrl1y;
    @Expose
    public String applShares3m;
    @Expose
    public String annualYield30d;

    public String fType = "fund";
}
