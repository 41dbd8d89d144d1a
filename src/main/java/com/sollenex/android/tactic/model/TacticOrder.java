/*
 * Holds one order record for Gson to fill. Every field carries @Expose, so a Gson set to honour
 * that annotation maps all of them, but only the nested product is readable.
 */
package com.sollenex.android.tactic.model;

import com.google.gson.annotations.Expose;

public class TacticOrder {
    @Expose
    private long id;
    @Expose
    private long userId;
    @Expose
    private long orderId;
    @Expose
    private long productId;
    @Expose
    private String title;
    @Expose
    private long createAt;
    @Expose
    private long updateAt;
    @Expose
    private int quantity;
    @Expose
    private String status;
    @Expose
    private long deadline;
    @Expose
    private TacticProduct product;

    public TacticProduct getProduct() {
        return product;
    }
}
