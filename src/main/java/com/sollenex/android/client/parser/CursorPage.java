/*
 * Gson target for one page of a cursor-paged response: the item list, its size and the next cursor
 * ids, with each field also accepting its alternate key spelling, such as "count" for size or
 * "items" for the list.
 */
package com.sollenex.android.client.parser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CursorPage<T> {
    @Expose
    @SerializedName(value = "list", alternate = {"items", "home_timeline"})
    private ArrayList<T> list;

    @Expose
    @SerializedName(value = "size", alternate = "count")
    private int size;

    @Expose
    @SerializedName(value = "next_id", alternate = "nextId")
    private int nextId;

    @Expose
    @SerializedName(value = "next_max_id", alternate = "nextMaxId")
    private int nextMaxId;

}
