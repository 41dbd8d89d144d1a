/*
 * Groups three lists of corporate action rows, addtionItemList, allotItemList and
 * dividendItemList, read by Gson through public fields. Any list is null when its key is missing.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class F10DividendBean implements Serializable {
    @Expose
    public List<AddtionItemBean> addtionItemList;
    @Expose
    public List<AllotItemBean> allotItemList;
    @Expose
    public List<DividendItemBean> dividendItemList;

    /**
     * Boxed Integer, Double and Long fields stay null when the JSON omits them, so readers must
     * null-check before unboxing.
     */
    public static class AllotItemBean implements Serializable {
        @Expose
        public Integer actua_rc_total_amt;
        @Expose
        public Integer actual_allot_num;
        @Expose
        public Double allot_price_ps;
        @Expose
        public Long allot_specification_ad;
    }

    public static class AddtionItemBean implements Serializable {
        @Expose
        public Double actual_issue_price;
        @Expose
        public Double actual_issue_vol;
        @Expose
        public Double actual_rc_net_amt;
        @Expose
        public Long listing_ad;
    }

    public static class DividendItemBean implements Serializable {
        @Expose
        public Long ashare_ex_dividend_date;
        /**
         * cancle_dividend_date and dividend_year are strings, unlike the Long
         * ashare_ex_dividend_date, so the date fields need different parsing.
         */
        @Expose
        public String cancle_dividend_date;
        @Expose
        public String dividend_year;
        @Expose
        public String plan_explain;
    }
}
