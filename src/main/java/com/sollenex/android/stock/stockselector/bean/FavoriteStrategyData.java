/*
 * A Gson-exposed saved strategy record whose strings start as "" and whose filter list starts
 * empty, so unset fields are not null.
 */
package com.sollenex.android.stock.stockselector.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class FavoriteStrategyData {
    @Expose()
    public String id = "";
    @Expose()
    public String uid = "";
    @Expose()
    public String category = "";
    @Expose()
    public String fav_name = "";
    @Expose()
    public String ext = "";
    @Expose()
    public ArrayList<FilterItem> filters = new ArrayList<FilterItem>();

}
