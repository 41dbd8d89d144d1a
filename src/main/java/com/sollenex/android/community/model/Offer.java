/*
 * Wraps a single amount, kept as a string rather than a number, for use with Gson and Java
 * serialization.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Offer implements Serializable {
    @Expose
    private String amount;

    public String getAmount() {
        return amount;
    }
}
