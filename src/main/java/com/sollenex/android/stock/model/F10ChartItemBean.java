/*
 * One chart point with boxed Float values, so either value may be null.
 */
package com.sollenex.android.stock.model;

public class F10ChartItemBean {
    public Float kindle;
    public Float line;
    public String info = "";

    public F10ChartItemBean(Float kindle, Float line, String info) {
        this.kindle = kindle;
        this.line = line;
        this.info = info;
    }
}
