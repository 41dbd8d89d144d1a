/*
 * Groups one HSF10Company with lists of HSF10Industry and HSF10Concept entries through plain
 * getters and setters. The fields carry no Gson annotations, and nothing here checks the three
 * values, so each stays null until its setter runs.
 */
package com.sollenex.android.stock.model;

import java.util.List;

public class HSF10IndustryModel {
    private HSF10Company hsf10Company;
    private List<HSF10Industry> industryList;
    private List<HSF10Concept> conceptList;

    public HSF10Company getHsf10Company() {
        return hsf10Company;
    }

    public void setHsf10Company(HSF10Company hsf10Company) {
        this.hsf10Company = hsf10Company;
    }

    public List<HSF10Industry> getIndustryList() {
        return industryList;
    }

    public void setIndustryList(List<HSF10Industry> industryList) {
        this.industryList = industryList;
    }

    public List<HSF10Concept> getConceptList() {
        return conceptList;
    }

    public void setConceptList(List<HSF10Concept> conceptList) {
        this.conceptList = conceptList;
    }
}
