/*
 * Name and symbol pair read by Gson from its two @Expose fields and exposed through read-only
 * getters.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HSF10ConceptTopRank implements Serializable {
    @Expose
    private String name;
    @Expose
    private String symbol;

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }
}
