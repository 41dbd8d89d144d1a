package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ShareHoldingBean implements Serializable {
    @Expose
    private boolean items;

    public boolean getItems() {
        return items;
    }

    public static class ShareHolding implements Serializable {
    }
}
