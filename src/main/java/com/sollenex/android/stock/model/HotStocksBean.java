/*
 * Wraps a list of stock rows read by Gson. getItems returns the stored list, or null when the key
 * is absent.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class HotStocksBean implements Serializable {
    @Expose
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean implements Serializable {
        /**
         * Every numeric field here is primitive, so current, increment and percent read 0 when
         * missing. increment is an int, so Gson fails on a fractional JSON value for it.
         */
        @Expose
        private String code;
        @Expose
        private double current;
        @Expose
        private int increment;
        @Expose
        private String name;
        @Expose
        private double percent;

        public String getCode() {
            return code;
        }

        public double getCurrent() {
            return current;
        }

        public int getIncrement() {
            return increment;
        }

        public String getName() {
            return name;
        }

        public double getPercent() {
            return percent;
        }
    }
}
