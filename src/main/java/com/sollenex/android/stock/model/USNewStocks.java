/*
 * Wraps the Gson-read list of OldPortFolio items; getItems returns the list as parsed, or null
 * when the data had none.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class USNewStocks implements Serializable {
    @Expose
    private List<OldPortFolio> items;

    public List<OldPortFolio> getItems() {
        return items;
    }
}
