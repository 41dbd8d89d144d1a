/*
 * Reads the same shareholder JSON object as HKF10ShareHolder but keeps every value private behind
 * getters and setters. This file has no @SerializedName, so under Gson's default naming policy
 * each JSON key is exactly the Java field name. Renaming a field therefore silently stops it from
 * being filled. Compared with HKF10ShareHolder, SharesBean also reads prefsh and SplitsBean reads
 * three more dates, while RepurchaseBean has no currency of its own.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HKF10ShareHolderChange {

    @Expose
    private String currency;
    /**
     * A list whose key is missing from the JSON stays null rather than empty, so callers must
     * check for null before iterating.
     */
    @Expose
    private List<SharesBean> shares;
    @Expose
    private List<RepurchaseBean> repurchase;
    @Expose
    private List<SplitsBean> splits;
    @Expose
    private List<HoldersBean> holders;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public List<SharesBean> getShares() {
        return shares;
    }

    public void setShares(List<SharesBean> shares) {
        this.shares = shares;
    }

    public List<SplitsBean> getSplits() {
        return splits;
    }

    public void setSplits(List<SplitsBean> splits) {
        this.splits = splits;
    }

    public List<HoldersBean> getHolders() {
        return holders;
    }

    public void setHolders(List<HoldersBean> holders) {
        this.holders = holders;
    }

    public List<RepurchaseBean> getRepurchase() {
        return repurchase;
    }

    public void setRepurchase(List<RepurchaseBean> repurchase) {
        this.repurchase = repurchase;
    }

    /**
     * One share-capital change row. Gson sets the fields directly, and the accessors are plain
     * pass-throughs that return exactly what was parsed.
     */
    public static class SharesBean {
        @Expose
        private String epshgch;
        @Expose
        private Integer refcshgty;
        @Expose
        private Long chdate;
        @Expose
        private Double numpush;
        /**
         * Only this variant reads prefsh; HKF10ShareHolder.ShareItem has no such field, so
         * converting between the two loses the value.
         */
        @Expose
        private Double prefsh;

        public Long getChdate() {
            return chdate;
        }

        public void setChdate(Long chdate) {
            this.chdate = chdate;
        }

        public Integer getRefcshgty() {
            return refcshgty;
        }

        public void setRefcshgty(Integer refcshgty) {
            this.refcshgty = refcshgty;
        }

        public Double getNumpush() {
            return numpush;
        }

        public void setNumpush(Double numpush) {
            this.numpush = numpush;
        }

        public String getEpshgch() {
            return epshgch;
        }

        public void setEpshgch(String epshgch) {
            this.epshgch = epshgch;
        }

        public Double getPrefsh() {
            return prefsh;
        }

        public void setPrefsh(Double prefsh) {
            this.prefsh = prefsh;
        }
    }

    /**
     * A split record with two strings and four Long dates. The names sdatetpatr, edateprltr and
     * sdateprltr are themselves the JSON keys.
     */
    public static class SplitsBean {
        @Expose
        private String explain;
        @Expose
        private Long frlsdateinfo;
        @Expose
        private Long sdatetpatr;
        @Expose
        private Long edateprltr;
        @Expose
        private Long sdateprltr;
        @Expose
        private String tpastkcode;

        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public Long getFrlsdateinfo() {
            return frlsdateinfo;
        }

        public void setFrlsdateinfo(Long frlsdateinfo) {
            this.frlsdateinfo = frlsdateinfo;
        }

        public String getTpastkcode() {
            return tpastkcode;
        }

        public void setTpastkcode(String tpastkcode) {
            this.tpastkcode = tpastkcode;
        }

        public Long getSdateprltr() {
            return sdateprltr;
        }

        public void setSdateprltr(Long sdateprltr) {
            this.sdateprltr = sdateprltr;
        }

        public Long getSdatetpatr() {
            return sdatetpatr;
        }

        public void setSdatetpatr(Long sdatetpatr) {
            this.sdatetpatr = sdatetpatr;
        }

        public Long getEdateprltr() {
            return edateprltr;
        }

        public void setEdateprltr(Long edateprltr) {
            this.edateprltr = edateprltr;
        }
    }

    /**
     * A holder row whose three keys are the same ones that HKF10ShareHolder.HolderItem reads under
     * different Java names.
     */
    public static class HoldersBean {
        @Expose
        private String shhname_ogdis;
        @Expose
        private Double numrts;
        @Expose
        private Double pctishg;

        public String getShhname_ogdis() {
            return shhname_ogdis;
        }

        public void setShhname_ogdis(String shhname_ogdis) {
            this.shhname_ogdis = shhname_ogdis;
        }

        public Double getNumrts() {
            return numrts;
        }

        public void setNumrts(Double numrts) {
            this.numrts = numrts;
        }

        public Double getPctishg() {
            return pctishg;
        }

        public void setPctishg(Double pctishg) {
            this.pctishg = pctishg;
        }
    }

    /**
     * Unlike HKF10ShareHolder.RepurchaseItem, this row reads no currency key, so only the outer
     * getCurrency() value is available.
     */
    public static class RepurchaseBean {
        @Expose
        private Double numrpdsh;
        @Expose
        private Double avg;
        @Expose
        private Long rpdate;

        public Double getNumrpdsh() {
            return numrpdsh;
        }

        public void setNumrpdsh(Double numrpdsh) {
            this.numrpdsh = numrpdsh;
        }

        public Double getAvg() {
            return avg;
        }

        public void setAvg(Double avg) {
            this.avg = avg;
        }

        public Long getRpdate() {
            return rpdate;
        }

        public void setRpdate(Long rpdate) {
            this.rpdate = rpdate;
        }
    }
}
