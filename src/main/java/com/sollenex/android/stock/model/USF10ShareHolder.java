/*
 * Holds one stock's share-capital response as three public lists that Gson fills directly.
 * @SerializedName ties each field to its JSON key, so a Java field can be renamed without changing
 * the wire format, but the key strings must stay as they are. The outer class and each nested item
 * class implement Serializable, so the whole object graph can be written with Java serialization
 * as long as the lists hold only these types.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 单只股票股本数据
 */

public class USF10ShareHolder implements Serializable {
    /**
     * A key missing from the JSON leaves its list null rather than empty, so callers check for
     * null before iterating.
     */
    @SerializedName("sharech")
    @Expose
    public List<ShareItem> shareItemList;
    @SerializedName("holders")
    @Expose
    public List<HolderItem> holderItemist;
    @SerializedName("splits")
    @Expose
    public List<SplitItem> splitItemList;

    /**
     * Boxed Double and Long fields stay null when a value is absent, which keeps missing data
     * apart from a real zero.
     */
    public static class ShareItem implements Serializable {
        @SerializedName("common_shares_num")
        @Expose
        public Double common_shares_num;

        @SerializedName("chg_date")
        @Expose
        public Long chg_date;

        @SerializedName("chg_reason_explain")
        @Expose
        public String chg_reason_explain;

        @SerializedName("total_shares")
        @Expose
        public Double total_shares;
    }

    public static class HolderItem implements Serializable {
        @SerializedName("org_identifier")
        @Expose
        public Integer org_identifier;

        @SerializedName("total_held_ratio_dsclsr_value")
        @Expose
        public Double total_held_ratio_dsclsr_value;

        @SerializedName("share_held_num")
        @Expose
        public Double share_held_num;

        @SerializedName("reporter_name")
        @Expose
        public String reporter_name;

        @SerializedName("chg")
        @Expose
        public Double chg;
    }

    public static class SplitItem implements Serializable {
        @SerializedName("announcement_date")
        @Expose
        public Long announcement_date;

        @SerializedName("explain")
        @Expose
        public String explain;

        @SerializedName("exright_date")
        @Expose
        public Long exright_date;

        @SerializedName("split_valid_date")
        @Expose
        public Long split_valid_date;

    }
}
