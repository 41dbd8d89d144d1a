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
        @Expose
        private String code;
        @Expose
        private int increment;

        public String getCode() {
            return code;
        }

        public int getIncrement() {
            return increment;
        }
    }
}
