/*
 * A Gson-exposed name and value pair, both starting as empty strings.
 */
package com.sollenex.android.stock.stockselector.bean;

import com.google.gson.annotations.Expose;

public class FilterItem {
    @Expose
    public String name = "";
    @Expose
    public String value = "";
}
