/*
 * Abstract base for chart data: two description labels plus a mutable item list that each instance
 * starts empty.
 */
package com.sollenex.android.stock.model;

import java.util.ArrayList;

public abstract class F10ChartBean {
    public String kindleDes = "";
    public String lineDes = "";
    public ArrayList<F10ChartItemBean> items = new ArrayList<F10ChartItemBean>();


    public F10ChartBean(String kindleDes, String lineDes) {
        this.kindleDes = kindleDes;
        this.lineDes = lineDes;
    }
}
