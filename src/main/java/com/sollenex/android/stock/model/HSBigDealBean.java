package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HSBigDealBean implements Serializable {
    @Expose
    private String amount_percent;
    @Expose
    private String avg_premium;
    @Expose
    private String items;
    @Expose
    private String total_amount;

    public String getAmount_percent() {
        return amount_percent;
    }

    public String getAvg_premium() {
        return avg_premium;
    }

    public String getItems() {
        return items;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public static class ItemsBean implements Serializable {
    }
}
