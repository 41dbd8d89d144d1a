/*
 * Describes ranking filter options from JSON: top-level type and order choices, where each type
 * may carry its own order list; name and k default to empty strings.
 */
package com.sollenex.android.common.model.fund;

import com.google.gson.annotations.Expose;

public class RankFilterConf {
    @Expose
    public TypeModel[] typeModel;
    @Expose
    public OrderModel[] orderModel;

    public static class TypeModel {
        @Expose
        public String name = "";
        @Expose
        public String k = "";
        @Expose
        public boolean df = false; //默认

        @Expose
        public OrderModel[] orderModel;
    }

    public static class OrderModel {
        @Expose
        public String name = "";
        @Expose
        public String k = "";
        @Expose
        public boolean df = false; //默认
    }
}
