/*
 * Wraps a JSON "items" array of shareholder-change events, exposed as getSkholderchg and
 * setSkholderchg. Each SkholderchgBean holds a holder name, an event date, three Double amounts
 * and two Integer codes. Every field is boxed, so any key absent from a record reads back as null.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HKF10StockChange {

    @Expose
    private List<SkholderchgBean> items;

    public List<SkholderchgBean> getSkholderchg() {
        return items;
    }

    public void setSkholderchg(List<SkholderchgBean> items) {
        this.items = items;
    }

    public static class SkholderchgBean {
        @Expose
        private Double chg;
        @Expose
        private String shhname;
        @Expose
        private Integer identity;
        @Expose
        private Double pctcshg;
        @Expose
        private Integer nturefcintrts;
        @Expose
        private Long evtdate;
        @Expose
        private Double cshg;

        public Long getEvtdate() {
            return evtdate;
        }

        public void setEvtdate(Long evtdate) {
            this.evtdate = evtdate;
        }

        public Double getChg() {
            return chg;
        }

        public void setChg(Double chg) {
            this.chg = chg;
        }

        public Integer getNturefcintrts() {
            return nturefcintrts;
        }

        public void setNturefcintrts(Integer nturefcintrts) {
            this.nturefcintrts = nturefcintrts;
        }

        public Integer getIdentity() {
            return identity;
        }

        public void setIdentity(Integer identity) {
            this.identity = identity;
        }

        public Double getPctcshg() {
            return pctcshg;
        }

        public void setPctcshg(Double pctcshg) {
            this.pctcshg = pctcshg;
        }

        public String getShhname() {
            return shhname;
        }

        public void setShhname(String shhname) {
            this.shhname = shhname;
        }

        public Double getCshg() {
            return cshg;
        }

        public void setCshg(Double cshg) {
            this.cshg = cshg;
        }
    }
}
