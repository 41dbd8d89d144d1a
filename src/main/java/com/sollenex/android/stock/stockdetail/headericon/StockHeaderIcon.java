/*
 * Serializable header entry with Gson @Expose fields. title and content default to empty strings,
 * and toString joins type, title and content with "--".
 */
package com.sollenex.android.stock.stockdetail.headericon;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StockHeaderIcon implements Serializable
{
    @Expose
    public int type;

    @Expose
    public String title = "";

    @Expose
    public String content = "";

    @Expose
    public long begin;

    @Override
    public String toString()
    {
        return type + "--" + title + "--" + content;
    }
}
