/*
 * Groups several lists read by Gson for one profile, namely concept entries, traded items and top
 * summaries, plus a concept_class string. Each list is null when its key is absent, and the
 * getters return the stored lists themselves.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class OperationStyle implements Serializable {
    @Expose
    private List<ConceptBean> concept;
    @Expose
    private String concept_class;
    @Expose
    private List<ItemsBean> items;
    @Expose
    private List<TopBean> top;

    public List<ConceptBean> getConcept() {
        return concept;
    }

    public String getConcept_class() {
        return concept_class;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public List<TopBean> getTop() {
        return top;
    }

    /**
     * buy_total and sell_total are nullable Doubles, while times and date_desc stay strings.
     */
    public static class TopBean implements Serializable {
        @Expose
        private Double buy_total;
        @Expose
        private String date_desc;
        @Expose
        private Double sell_total;
        @Expose
        private String times;

        public Double getBuy_total() {
            return buy_total;
        }

        public String getDate_desc() {
            return date_desc;
        }

        public Double getSell_total() {
            return sell_total;
        }

        public String getTimes() {
            return times;
        }
    }

    public static class ItemsBean implements Serializable {
        /**
         * buy_amt is an int, so Gson rejects a fractional JSON value for it, and an absent key
         * reads 0.
         */
        @Expose
        private int buy_amt;
        @Expose
        private String name;
        @Expose
        private String symbol;

        public int getBuy_amt() {
            return buy_amt;
        }

        public String getName() {
            return name;
        }

        public String getSymbol() {
            return symbol;
        }
    }

    /**
     * Pairs an ind_code with an ind_name. Both are plain strings and are not parsed here.
     */
    public static class ConceptBean implements Serializable {
        @Expose
        private String ind_code;
        @Expose
        private String ind_name;

        public String getInd_code() {
            return ind_code;
        }

        public String getInd_name() {
            return ind_name;
        }
    }
}
