/*
 * Wraps one public, mutable text string.
 */
package com.sollenex.android.stock.stockdetail.headericon;

public class HeaderIconText{
    public String text;

    public HeaderIconText(String text) {
        this.text = text;
    }
}
