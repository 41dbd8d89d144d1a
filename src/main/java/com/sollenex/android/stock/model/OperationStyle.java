package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OperationStyle implements Serializable {
    @Expose
    private String concept;
    @Expose
    private String concept_class;
    @Expose
    private String items;
    @Expose
    private String top;

    public String getConcept() {
        return concept;
    }

    public String getConcept_class() {
        return concept_class;
    }

    public String getItems() {
        return items;
    }

    public String getTop() {
        return top;
    }

    public static class TopBean implements Serializable {
    }

    public static class ItemsBean implements Serializable {
    }

    public static class ConceptBean implements Serializable {
    }
}
