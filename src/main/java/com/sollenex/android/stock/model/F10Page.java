/*
 * Wraps the array of tables Gson reads for one page. getTables returns that array itself, or null
 * when the key is absent.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10Page implements Serializable {
    @Expose
    private F10Table[] tables;

    public F10Table[] getTables() {
        return tables;
    }
}
