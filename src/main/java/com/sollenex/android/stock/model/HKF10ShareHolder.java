/*
 * Maps a shareholder JSON object onto public fields: four arrays (shares, holders, repurchase,
 * splits) and a top-level currency string. Each array element becomes one of the nested item
 * classes, filled by Gson through the @SerializedName keys. HKF10ShareHolderChange reads the same
 * keys through getters and carries some extra values.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HKF10ShareHolder implements Serializable{

    @Expose
    @SerializedName("shares")
    public List<ShareItem> shareItemList;
    @Expose
    @SerializedName("holders")
    public List<HolderItem> holderItemist;
    @Expose
    @SerializedName("repurchase")
    public List<RepurchaseItem> repurchaseItemList;
    @Expose
    @SerializedName("splits")
    public List<SplitItem> splitItemList;

    @Expose
    public String currency;

    public static class ShareItem {
        @Expose
        @SerializedName("epshgch")
        public String epshgch;
        @Expose
        @SerializedName("refcshgty")
        public Integer refcshgty;
        @Expose
        @SerializedName("chdate")
        public Long chdate;
        @Expose
        @SerializedName("numpush")
        public Double numpush;
    }

    public static class HolderItem {

        @Expose
        @SerializedName("shhname_ogdis")
        public String shhnameOgdis;
        @Expose
        @SerializedName("numrts")
        public Double numrts;
        @Expose
        @SerializedName("pctishg")
        public Double pctishg;
    }

    public static class RepurchaseItem {

        @Expose
        @SerializedName("numrpdsh")
        public Double numrpdsh;

        @Expose
        @SerializedName("avg")
        public Double avg;

        @Expose
        @SerializedName("rpdate")
        public Long rpdate;

        /**
         * This per-row currency is read separately from the top-level currency, and nothing here
         * copies one into the other.
         */
        @Expose
        @SerializedName("currency")
        public String currency;
    }

    public static class SplitItem {

        @Expose
        @SerializedName("explain")
        public String explain;

        @Expose
        @SerializedName("frlsdateinfo")
        public Long frlsdateinfo;

        @Expose
        @SerializedName("tpastkcode")
        public String tpastkcode;
    }
}
