/*
 * Holds one page of index enhancement rows, each with a fund code, a name and two six-month gain
 * strings. As a DetailData it joins the fd_code values into a comma-separated parameter and gives
 * true from isNeedColor.
 */
package com.sollenex.android.index.model;

import com.sollenex.android.index.protocols.DetailData;

import java.util.List;

public class IndexEnhanceRsp implements DetailData {


    public int current_page;
    public int size;
    public int total_items;
    public int total_pages;

    public List<ItemsBean> items;

    public String getTypeName() {
        // Builds the name on each call, giving IndexEnhanceRsp.
        return IndexEnhanceRsp.class.getSimpleName();
    }

    @Override
    public String getCodesParam() {
        StringBuffer sb = new StringBuffer();
        // Null or empty items give null; codes P and Q give P,Q.
        if (items==null||items.size()==0) {
            return null;
        }

        // The loop variable hides the field, so this.items names the list; indexOf decides which
        // row is last and gets no comma.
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


        public String fd_code;
        public String nav_grl6m;
        public String fund_nav_grl6m;
        public String fd_name;
    }
}
