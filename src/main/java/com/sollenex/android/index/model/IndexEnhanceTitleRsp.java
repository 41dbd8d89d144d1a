/*
 * Holds one page of title entries, each with a name, an id, an index_code and an fd_code_array
 * string that is kept exactly as received.
 */
package com.sollenex.android.index.model;

import java.util.List;

public class IndexEnhanceTitleRsp {


    public int current_page;
    public int size;
    public int total_items;
    public int total_pages;

    public List<ItemsBean> items;

    public static class ItemsBean {

        public String name;
        public int id;
        public String index_code;
        public String fd_code_array;
    }
}
