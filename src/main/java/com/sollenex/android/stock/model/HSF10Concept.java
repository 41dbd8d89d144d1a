/*
 * Holds one concept entry: its name and code from ind_name and ind_code, plus a percent and a
 * fitting_rank.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HSF10Concept implements Serializable {
    @SerializedName("ind_name")
    @Expose
    private String conceptName;
    @SerializedName("ind_code")
    @Expose
    private String conceptCode;
    /**
     * The percent and rank fields are primitive double and int, so a missing key leaves 0.0 or 0,
     * which cannot be told apart from a real zero. HSF10ConceptDetail uses a boxed Double instead.
     */
    @SerializedName("percent")
    @Expose
    private double conceptPercent;
    @SerializedName("fitting_rank")
    @Expose
    private int conceptRank;

    public String getConceptName() {
        return conceptName;
    }

    public void setConceptName(String query) {
        this.conceptName = query;
    }

    public String getConceptCode() {
        return conceptCode;
    }

    public void setConceptCode(String conceptCode) {
        this.conceptCode = conceptCode;
    }

    public int getConceptRank() {
        return conceptRank;
    }

    public void setConceptRank(int conceptRank) {
        this.conceptRank = conceptRank;
    }

    public double getConceptPercent() {
        return conceptPercent;
    }

    public void setConceptPercent(double conceptPercent) {
        this.conceptPercent = conceptPercent;
    }
}
