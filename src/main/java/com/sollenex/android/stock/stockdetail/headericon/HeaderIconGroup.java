/*
 * Pairs a group title with its list of header icons; the constructor takes icons first, then
 * title.
 */
package com.sollenex.android.stock.stockdetail.headericon;

import java.util.ArrayList;

public class HeaderIconGroup
{
    public String title;
    public ArrayList<StockHeaderIcon> icons;

    public HeaderIconGroup(ArrayList<StockHeaderIcon> icons, String title)
    {
        this.title = title;
        this.icons = icons;
    }
}
