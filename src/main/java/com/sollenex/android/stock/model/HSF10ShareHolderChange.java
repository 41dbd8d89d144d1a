/*
 * Holds two independent arrays from one JSON object: share-capital changes under "items" and rows
 * under "restricts". Either list is null when its key is missing.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HSF10ShareHolderChange implements Serializable {

    @Expose
    @SerializedName("items")
    public List<ShareHolderChangeItem> changeItemList;

    @Expose
    @SerializedName("restricts")
    public List<ShareHolderRestrictsItem> restrictsItemList;

    public static class ShareHolderRestrictsItem implements Serializable {

        @Expose
        @SerializedName("ft_ratio")
        public Double ftRatio;
        @Expose
        @SerializedName("ft_type")
        public String ftType;
        @Expose
        @SerializedName("ft_time")
        public Long ftTime;
        @Expose
        @SerializedName("ft_nums")
        public Double ftNums;
    }

    public static class ShareHolderChangeItem implements Serializable {

        @Expose
        @SerializedName("chg_reason")
        public String chgReason;
        @Expose
        @SerializedName("chg_date")
        public Long chgDate;
        /**
         * total_shares and float_shares are parsed as Long, and Gson rejects a fractional JSON
         * number for a Long with JsonSyntaxException. ft_nums in the restricts rows is a Double
         * and accepts fractions.
         */
        @Expose
        @SerializedName("total_shares")
        public Long totalShares;
        @Expose
        @SerializedName("float_shares")
        public Long floatShares;
    }
}
