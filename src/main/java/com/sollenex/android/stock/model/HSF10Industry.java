/*
 * Holds one industry classification read from ind_name, ind_code, level and percent.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HSF10Industry implements Serializable {
    @SerializedName("ind_name")
    @Expose
    private String industrytName;
    @SerializedName("ind_code")
    @Expose
    private String industryCode;
    /**
     * level and percent are primitives, so an absent key gives 0 or 0.0 rather than null. A 0
     * level can therefore come from a missing key.
     */
    @SerializedName("level")
    @Expose
    private int industryLevel;
    @SerializedName("percent")
    @Expose
    private double industryPercent;

    /**
     * The accessors keep the field's spelling industrytName. Renaming them affects callers but not
     * parsing, which follows "ind_name".
     */
    public String getIndustrytName() {
        return industrytName;
    }

    public void setIndustrytName(String query) {
        this.industrytName = query;
    }

    public String getIndustryCode() {
        return industryCode;
    }

    public void setIndustryCode(String category) {
        this.industryCode = category;
    }

    public int getIndustryLevel() {
        return industryLevel;
    }

    public void setIndustryLevel(int industryLevel) {
        this.industryLevel = industryLevel;
    }

    public double getIndustryPercent() {
        return industryPercent;
    }

    public void setIndustryPercent(double industryPercent) {
        this.industryPercent = industryPercent;
    }
}
