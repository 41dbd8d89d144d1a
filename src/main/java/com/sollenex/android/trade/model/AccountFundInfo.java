/*
 * Holds one fund entry filled by Gson from JSON; only the fetch balance, kept as text, is exposed.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AccountFundInfo implements Serializable {
    @Expose
    private String fetchBalance;

    public String getFetchBalance() {
        return fetchBalance;
    }
}
