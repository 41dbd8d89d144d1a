/*
 * Holds a list of Long values with a separate items_size count. Nothing here ties that count to
 * the list's actual length.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class HSBigDealDateListBean implements Serializable {
    @Expose
    private List<Long> items;
    @Expose
    private Integer items_size;

    public List<Long> getItems() {
        return items;
    }

    public Integer getItems_size() {
        return items_size;
    }
}
