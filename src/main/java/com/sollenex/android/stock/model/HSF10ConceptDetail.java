/*
 * Holds the detail of one concept: name, industry code, percent, explanation text and a list of
 * HSF10ConceptTopRank entries under "concept_top". Each value is an object type, so it is null
 * when its key is absent.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HSF10ConceptDetail implements Serializable {
    /**
     * Here the name comes from "conceptual_classi_name", whereas HSF10Concept fills its
     * conceptName from "ind_name". The two classes cannot parse each other's JSON.
     */
    @SerializedName("conceptual_classi_name")
    @Expose
    private String conceptName;
    @SerializedName("ind_code")
    @Expose
    private String indCode;
    @SerializedName("percent")
    @Expose
    private Double percent;
    @SerializedName("corp_concept_explain")
    @Expose
    private String conceptExplain;
    @SerializedName("concept_top")
    @Expose
    private List<HSF10ConceptTopRank> topRanks;

    public String getConceptName() {
        return conceptName;
    }

    public void setConceptName(String conceptName) {
        this.conceptName = conceptName;
    }

    public String getIndCode() {
        return indCode;
    }

    public void setIndCode(String indCode) {
        this.indCode = indCode;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public String getConceptExplain() {
        return conceptExplain;
    }

    public void setConceptExplain(String conceptExplain) {
        this.conceptExplain = conceptExplain;
    }

    public List<HSF10ConceptTopRank> getTopRanks() {
        return topRanks;
    }

    public void setTopRanks(List<HSF10ConceptTopRank> topRanks) {
        this.topRanks = topRanks;
    }
}
