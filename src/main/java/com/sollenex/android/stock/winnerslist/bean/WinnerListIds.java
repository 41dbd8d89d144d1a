/*
 * Holds a count and a list of long IDs, read from a response via Gson.
 */
package com.sollenex.android.stock.winnerslist.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class WinnerListIds {
    @Expose
    public int itemsSize;
    @Expose
    public ArrayList<Long> items;

    public ArrayList<Long> getItems() {
        return items;
    }
}
