/*
 * Holds one page of fund gain rows, each with an fd_code, a name and gain strings over several
 * periods. As a DetailData it joins the rows' fd_code values into one comma-separated parameter,
 * reports a null type name and asks for color.
 */
package com.sollenex.android.index.model;

import com.sollenex.android.index.protocols.DetailData;

import java.util.List;

public class ExtraGainRsp implements DetailData{

    public int current_page;
    public int size;
    public int total_items;
    public int total_pages;
    public List<ItemsBean> items;

    public String getTypeName() {
        return null;
    }

    @Override
    public String getCodesParam() {

        StringBuffer sb = new StringBuffer();
        // With no rows the method returns null, not an empty string.
        if (items==null||items.size()==0) {
            return null;
        }

        // The loop variable shadows the field, so the list is reached as this.items. A row gets a
        // trailing comma unless indexOf puts it last, so codes A, B, C give A,B,C.
        for (ItemsBean items : items) {

            if (this.items.indexOf(items)<this.items.size()-1) {

                sb.append(items.fd_code + ",");
            } else {
                sb.append(items.fd_code);
            }
        }

        return sb.toString();
    }

    @Override
    public boolean isNeedColor() {
        return true;
    }

    public static class ItemsBean {
        public int id;
        public String fd_code;
        public String nav_grbase;
        public String fd_name;
        public String nav_grlty;
        public String nav_grl1y;
        public String nav_grl2y;
        public String nav_grl3y;
        public String nav_grl5y;
        public String nav_grl3m;
        public String nav_grl6m;
        public String nav_grtd;
        public String fund_nav_grl6m;
        public String nav_grl1m;
    }
}
