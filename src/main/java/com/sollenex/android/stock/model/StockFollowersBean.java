/*
 * Follower count and follower strings; count is its own field, not the list size.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class StockFollowersBean {

    @Expose
    public long count;

    @Expose
    public ArrayList<String> followers;
}
