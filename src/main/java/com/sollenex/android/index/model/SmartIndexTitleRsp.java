/*
 * Holds one page of title entries, each made of an id, a name and an fd_code_array string kept as
 * received.
 */
package com.sollenex.android.index.model;

import java.util.List;

public class SmartIndexTitleRsp {


    public int current_page;
    public int size;
    public int total_items;
    public int total_pages;
    public List<ItemsBean> items;


    public static class ItemsBean {

        public int id;
        public String name;
        public String fd_code_array;
    }
}
