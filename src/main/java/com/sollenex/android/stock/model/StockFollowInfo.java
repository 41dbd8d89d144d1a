/*
 * Gson maps the JSON keys hasExist and count onto isFollowing and followCount.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockFollowInfo{
    @Expose
    @SerializedName("hasExist")
    public boolean isFollowing;
    @Expose
    @SerializedName("count")
    public int followCount;

}
