/*
 * Adds a textSize key to F10Unit, separate from the inherited textsize.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

public class F10Table extends F10Unit {
    @Expose
    private int textSize;

    public int getTextSize() {
        return textSize;
    }
}
