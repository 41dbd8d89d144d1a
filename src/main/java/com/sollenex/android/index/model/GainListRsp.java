/*
 * Holds one page of index gain rows, each with an index_code, a name, an end date and gain strings
 * over several periods. As a DetailData it joins the index codes into a comma-separated parameter.
 * getTypeName reports the constant below, and isNeedColor gives true.
 */
package com.sollenex.android.index.model;

import com.sollenex.android.index.protocols.DetailData;

import java.util.List;

public class GainListRsp implements DetailData {

    /**
     * Evaluates to the simple class name, GainListRsp, and is what getTypeName returns.
     */
    public static final String TYPE_GAIN_LIST = GainListRsp.class.getSimpleName();

    public int current_page;
    public int size;
    public int total_items;
    public int total_pages;

    public List<ItemsBean> items;

    public String getTypeName() {
        return TYPE_GAIN_LIST;
    }

    @Override
    public String getCodesParam() {

        StringBuffer sb = new StringBuffer();
        // Returns null for a null or empty list. Otherwise codes X and Y give X,Y, and a null
        // index_code is written as the text null.
        if (items==null||items.size()==0) {
            return null;
        }
        for (ItemsBean items : items) {
            // this.items is the list, because the loop variable hides the field; only the row
            // indexOf places last gets no comma.
            if (this.items.indexOf(items)<this.items.size()-1) {
                sb.append(items.index_code + ",");
            } else {
                sb.append(items.index_code);
            }
        }
        return sb.toString();
    }

    @Override
    public boolean isNeedColor() {
        return true;
    }

    public static class ItemsBean {

        public String nav_grl1y;
        public String nav_grl3m;
        public String nav_grl5y;
        public String nav_grl6m;
        public String annual_yield;
        public String nav_gr_last2y;
        public String nav_gr_last3y;
        public String nav_grl1m;
        public String end_date;
        public String index_name;
        public String nav_grbase;
        public String index_code;
        public String nav_gr_last1y;
        public String nav_grl2y;
        public String nav_grlty;
        public String nav_grl3y;
        public String nav_grtd;
    }
}
