/*
 * Holds a Gson-read list of related StockDataBar entries for the suspension notice. The nested
 * AlertBean carries one alert's id, numeric type and text content; nothing in this class links an
 * alert to the relation list.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class StockSuspensionTips implements Serializable {
    @Expose
    private List<StockDataBar> relation;

    /**
     * Returns the list as parsed, null when the data has none.
     */
    public List<StockDataBar> getRelation() {
        return relation;
    }

    public static class AlertBean implements Serializable {
        @Expose
        private String content;
        @Expose
        private int id;
        @Expose
        private int type;

        public String getContent() {
            return content;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }
    }
}
