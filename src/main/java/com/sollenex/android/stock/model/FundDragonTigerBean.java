/*
 * Holds one ranking record read by Gson: trading date, change, net buy, several totals and a list
 * of branch rows, all exposed through getters. The totals buy_total, sell_total, ratio_total,
 * total_in, total_out and trans_amt are strings. net_buy and chg are nullable Doubles, so any
 * arithmetic on the totals needs parsing first.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class FundDragonTigerBean implements Serializable {
    /**
     * branches is null when the key is absent, and getBranches returns the stored list itself
     * rather than a copy.
     */
    @Expose
    private List<BranchesBean> branches;
    @Expose
    private String buy_total;
    @Expose
    private Double chg;
    /**
     * code_tag and rank_type are primitives, so absent keys read as 0 and cannot be told apart
     * from a real zero.
     */
    @Expose
    private int code_tag;
    @Expose
    private String info_type_name;
    @Expose
    private Double net_buy;
    @Expose
    private double rank_type;
    @Expose
    private String ratio_total;
    @Expose
    private String sell_total;
    /**
     * td_date is a nullable Long, so unboxing it without a null check throws NullPointerException.
     */
    @Expose
    private Long td_date;
    @Expose
    private String total_in;
    @Expose
    private String total_out;
    @Expose
    private String trans_amt;

    public List<BranchesBean> getBranches() {
        return branches;
    }

    public String getBuy_total() {
        return buy_total;
    }

    public Double getChg() {
        return chg;
    }

    public int getCode_tag() {
        return code_tag;
    }

    public String getInfo_type_name() {
        return info_type_name;
    }

    public Double getNet_buy() {
        return net_buy;
    }

    public double getRank_type() {
        return rank_type;
    }

    public String getRatio_total() {
        return ratio_total;
    }

    public String getSell_total() {
        return sell_total;
    }

    public Long getTd_date() {
        return td_date;
    }

    public String getTotal_in() {
        return total_in;
    }

    public String getTotal_out() {
        return total_out;
    }

    public String getTrans_amt() {
        return trans_amt;
    }

    /**
     * One branch row. buy_amt, sell_amt and ratio are nullable Doubles, while branch_tag is a
     * primitive int that reads 0 when absent.
     */
    public static class BranchesBean implements Serializable {
        @Expose
        private String branch_id;
        @Expose
        private String branch_name;
        @Expose
        private int branch_tag;
        @Expose
        private Double buy_amt;
        @Expose
        private Double ratio;
        @Expose
        private Double sell_amt;

        public String getBranch_id() {
            return branch_id;
        }

        public String getBranch_name() {
            return branch_name;
        }

        public int getBranch_tag() {
            return branch_tag;
        }

        public Double getBuy_amt() {
            return buy_amt;
        }

        public Double getRatio() {
            return ratio;
        }

        public Double getSell_amt() {
            return sell_amt;
        }
    }
}
