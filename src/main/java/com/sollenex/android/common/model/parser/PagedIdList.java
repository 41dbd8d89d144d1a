/*
 * Gson model for one page of a list addressed by id cursors: the items, a size, and the next ids
 * used to fetch more. Each field also accepts an alternate JSON name, so "items" or "comments"
 * fill list and "count" fills size.
 */
package com.sollenex.android.common.model.parser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PagedIdList<T> {

    @Expose
    @SerializedName(value = "list", alternate = { "items", "comments" })
    private ArrayList<T> list;
    @Expose
    @SerializedName(value = "size", alternate = { "count" })
    private int size;
    /**
     * When an object holds both the main name and an alternate name, Gson keeps the value it reads
     * last.
     */
    @Expose
    @SerializedName(value = "next_id", alternate = { "nextId" })
    private long nextId;
    @Expose
    @SerializedName(value = "next_max_id", alternate = { "nextMaxId" })
    private long nextMaxId;

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getNextId() {
        return nextId;
    }

    public void setNextId(int nextId) {
        this.nextId = nextId;
    }

    public long getNextMaxId() {
        return nextMaxId;
    }

    public void setNextMaxId(int nextMaxId) {
        this.nextMaxId = nextMaxId;
    }
}
