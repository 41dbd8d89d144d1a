/*
 * Describes one display unit of a page: title, subtitle, header, link, time and layout strings,
 * plus a grid of cell text in rowdata. Gson fills the fields, and setRowdata is the only mutator,
 * letting callers replace the grid after parsing.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10Unit implements Serializable {
    @Expose
    private String align;
    @Expose
    private String header;
    @Expose
    private String link;
    /**
     * rowdata is a jagged array as Gson builds it, so inner arrays may differ in length.
     * getRowdata returns the stored array itself, so writes to it change this unit.
     */
    @Expose
    private String[][] rowdata;
    @Expose
    private String singleLine;
    @Expose
    private String subtitle;
    @Expose
    private int textsize;
    @Expose
    private String textstyle;
    @Expose
    private String time;
    @Expose
    private String title;
    @Expose
    private String width;

    public String getAlign() {
        return align;
    }

    public String getHeader() {
        return header;
    }

    public String getLink() {
        return link;
    }

    public String[][] getRowdata() {
        return rowdata;
    }

    public String getSingleLine() {
        return singleLine;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getTextsize() {
        return textsize;
    }

    public String getTextstyle() {
        return textstyle;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getWidth() {
        return width;
    }

    public void setRowdata(String[][] rowdata) {
        this.rowdata = rowdata;
    }
}
