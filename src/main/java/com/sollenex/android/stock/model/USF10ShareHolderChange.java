/*
 * Models a share-change response as private lists of share-count changes, holder entries and split
 * events, reached only through getters and setters. No field carries @SerializedName, so Gson's
 * default naming matches each JSON key to the field name exactly, which is why the fields keep
 * their snake_case names. Every field is @Expose, so a Gson instance set to honour that annotation
 * both reads and writes all of them. Unlike USF10ShareHolder, none of these classes implement
 * Serializable, and HoldersBean carries an extra reporter_id.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class USF10ShareHolderChange {

    /**
     * A list absent from the JSON stays null. Each getter returns the stored list itself, so
     * changes made through a returned list reach this object.
     */
    @Expose
    private List<SharechgBean> sharechg;
    @Expose
    private List<HoldersBean> holders;
    @Expose
    private List<SplitsBean> splits;

    public List<USF10ShareHolderChange.SplitsBean> getSplits() {
        return splits;
    }

    public void setSplits(List<USF10ShareHolderChange.SplitsBean> splits) {
        this.splits = splits;
    }

    public List<USF10ShareHolderChange.HoldersBean> getHolders() {
        return holders;
    }

    public void setHolders(List<USF10ShareHolderChange.HoldersBean> holders) {
        this.holders = holders;
    }

    public List<SharechgBean> getSharechg() {
        return sharechg;
    }

    public void setSharechg(List<SharechgBean> sharechg) {
        this.sharechg = sharechg;
    }

    /**
     * One change in share count. The boxed types leave each value null when the response omits it,
     * so unboxing a getter's result into double or long throws NullPointerException unless it is
     * checked first.
     */
    public static class SharechgBean {
        @Expose
        private Long chg_date;
        @Expose
        private Double total_shares;
        @Expose
        private Double common_shares_num;
        @Expose
        private String chg_reason_explain;

        public Long getChg_date() {
            return chg_date;
        }

        public void setChg_date(Long chg_date) {
            this.chg_date = chg_date;
        }

        public Double getTotal_shares() {
            return total_shares;
        }

        public void setTotal_shares(Double total_shares) {
            this.total_shares = total_shares;
        }

        public Double getCommon_shares_num() {
            return common_shares_num;
        }

        public void setCommon_shares_num(Double common_shares_num) {
            this.common_shares_num = common_shares_num;
        }

        public String getChg_reason_explain() {
            return chg_reason_explain;
        }

        public void setChg_reason_explain(String chg_reason_explain) {
            this.chg_reason_explain = chg_reason_explain;
        }
    }

    /**
     * One holder entry. reporter_id is text while org_identifier is a boxed Integer, so either may
     * come back null and org_identifier must be checked before it is unboxed.
     */
    public static class HoldersBean {
        @Expose
        private String reporter_id;
        @Expose
        private Integer org_identifier;
        @Expose
        private String reporter_name;
        @Expose
        private Double share_held_num;
        @Expose
        private Double total_held_ratio_dsclsr_value;
        @Expose
        private Double chg;

        public String getReporter_id() {
            return reporter_id;
        }

        public void setReporter_id(String reporter_id) {
            this.reporter_id = reporter_id;
        }

        public Integer getOrg_identifier() {
            return org_identifier;
        }

        public void setOrg_identifier(Integer org_identifier) {
            this.org_identifier = org_identifier;
        }

        public String getReporter_name() {
            return reporter_name;
        }

        public void setReporter_name(String reporter_name) {
            this.reporter_name = reporter_name;
        }

        public Double getShare_held_num() {
            return share_held_num;
        }

        public void setShare_held_num(Double share_held_num) {
            this.share_held_num = share_held_num;
        }

        public Double getTotal_held_ratio_dsclsr_value() {
            return total_held_ratio_dsclsr_value;
        }

        public void setTotal_held_ratio_dsclsr_value(Double total_held_ratio_dsclsr_value) {
            this.total_held_ratio_dsclsr_value = total_held_ratio_dsclsr_value;
        }

        public Double getChg() {
            return chg;
        }

        public void setChg(Double chg) {
            this.chg = chg;
        }
    }

    /**
     * One split event, with three dates held as Long and a text explanation. The dates are kept
     * exactly as received: nothing here converts them or checks their order between announcement,
     * ex-right and valid dates.
     */
    public static class SplitsBean {
        @Expose
        private String explain;
        @Expose
        private Long split_valid_date;
        @Expose
        private Long announcement_date;
        @Expose
        private Long exright_date;

        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public Long getSplit_valid_date() {
            return split_valid_date;
        }

        public void setSplit_valid_date(Long split_valid_date) {
            this.split_valid_date = split_valid_date;
        }

        public Long getAnnouncement_date() {
            return announcement_date;
        }

        public void setAnnouncement_date(Long announcement_date) {
            this.announcement_date = announcement_date;
        }

        public Long getExright_date() {
            return exright_date;
        }

        public void setExright_date(Long exright_date) {
            this.exright_date = exright_date;
        }
    }
}
