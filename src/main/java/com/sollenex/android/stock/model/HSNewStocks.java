/*
 * Models a JSON response of new stock issues for Gson: HSNewStocks carries a count and a list, and
 * each nested HSNewStock is a flat record whose fields Gson fills by reflection from JSON keys
 * spelled like the field names. Every field is marked @Expose, so the mapping also works with a
 * Gson instance that skips unannotated fields. Gson writes fields directly rather than calling
 * setters, so the setters serve app code only. The one getter with logic, getEps_dilutedaft, turns
 * a missing value into NaN only when the value is read through it. Nothing keeps items_size in
 * step with the list; Gson reads each from the JSON on its own.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Top-level object that the response JSON is mapped onto; no constructor is declared, so the
 * implicit no-argument one is what Gson and callers construct through.
 */
public class HSNewStocks {


    /**
     * A primitive, so a missing or JSON-null key leaves it at 0 rather than null, because Gson
     * skips a null for a primitive field; a count of 0 therefore can't be told apart from an
     * absent one.
     */
    @Expose
    private int items_size;
    /**
     * Null when the key is absent, and empty for a JSON [], so code iterating it must handle both;
     * Gson builds an ArrayList for this List type, and its length is set by the JSON array alone.
     */
    @Expose
    private List<HSNewStock> items;

    /**
     * Reports the count as it came in the JSON, which can differ from getItems().size(); with a
     * null list this still returns the sent value, or 0 if none was sent.
     */
    public int getItems_size() {
        return items_size;
    }

    public void setItems_size(int items_size) {
        this.items_size = items_size;
    }

    /**
     * Returns the field itself, so changes made to the returned list change this object's
     * contents.
     */
    public List<HSNewStock> getItems() {
        return items;
    }

    /**
     * Stores the caller's list by reference and leaves items_size alone; for example, setting a
     * 3-element list after parsing an items_size of 20 still leaves getItems_size() at 20.
     */
    public void setItems(List<HSNewStock> items) {
        this.items = items;
    }


    /**
     * 新股
     */
    public static class HSNewStock {
        /**
         * Boxed Double, Long and Integer fields stay null when their key is missing, unlike the
         * primitive int and boolean fields further down, which fall back to 0 and false; a caller
         * who unboxes one of these without a null check gets a NullPointerException.
         */
        @Expose
        private String symbol;
        @Expose
        private String name;
        /**
         * A field typed Object takes whatever JSON shape arrives: Gson gives a Double for any
         * number, a String, a Boolean, a map for a JSON object, a list for an array, or null.
         * Readers must test the runtime type before casting.
         */
        @Expose
        private Object exchange;
        @Expose
        private Object type;
        @Expose
        private String onl_subcode;
        /**
         * A Long field accepts only whole numbers; a JSON number with a fractional part, such as
         * 1.5, makes Gson throw during parsing, and that fails the whole response, not just this
         * field.
         */
        @Expose
        private Long list_date;
        /**
         * A Double field accepts any JSON number, so a whole number such as 5 arrives as 5.0.
         */
        @Expose
        private Double actissqty;
        @Expose
        private Double onl_actissqty;
        @Expose
        private Double onl_sub_maxqty;
        @Expose
        private Long onl_subbeg_date;
        @Expose
        private Object onl_unfrozen_date;
        @Expose
        private Object onl_refund_date;
        @Expose
        private Double iss_price;
        @Expose
        private Object onl_frozen_amt;
        @Expose
        private Double onl_lotwinrt;
        /**
         * This key and onl_lorwincode further down are bound to two separate JSON keys; a payload
         * that fills one leaves the other null.
         */
        @Expose
        private String onl_lorwin_code;
        @Expose
        private Long onl_lotwiner_stpub_date;
        @Expose
        private Double onl_effsubqty;
        /**
         * A primitive int, unlike the Integer onl_effsubnum further down: an absent key reads 0
         * here but null there, so the two report a missing value differently.
         */
        @Expose
        private int onl_effsub_num;
        @Expose
        private Double onl_onversubrt;
        @Expose
        private Double offl_lotwinrt;
        @Expose
        private Double offl_effsubqty;
        @Expose
        private Double offl_oversubrt;
        @Expose
        private Double napsaft;
        @Expose
        private Double eps_dilutedaft;
        @Expose
        private String leaduwer;
        @Expose
        private String list_recomer;
        @Expose
        private Double acttotraiseamt;
        @Expose
        private Double first_open_price;
        /**
         * Typed Object, although first_open_price is a Double: a numeric value here still arrives
         * as a Double but has to be cast, and a string value would arrive as a String.
         */
        @Expose
        private Object first_close_price;
        @Expose
        private Double first_percent;
        @Expose
        private Double first_turnrate;
        @Expose
        private Double onl_lotwin_amount;
        @Expose
        private Double stock_income;
        @Expose
        private Double planissmaxqty;
        @Expose
        private Double onl_planissmaxqty;
        @Expose
        private Object issueid;
        @Expose
        private Object peaft;
        @Expose
        private Double plantotraiseamt;
        @Expose
        private Object onl_lotwin_rtpub_date;
        @Expose
        private Object totqty_aft;
        @Expose
        private Object affonleffsub_date;
        @Expose
        private Object onlissue_date;
        /**
         * Falls back to false when the key is missing or null, so false alone doesn't show that
         * the JSON actually sent false.
         */
        @Expose
        private boolean has_follow;
        @Expose
        private Double current;
        @Expose
        private String onl_lorwincode;
        @Expose
        private Long onl_distrdate;
        @Expose
        private Long onl_drawlotsdate;
        @Expose
        private String onl_rdshowweb;
        @Expose
        private Long onl_rdshowbegdate;
        @Expose
        private Double pe;
        @Expose
        private Double pb;
        @Expose
        private Double listed_percent;
        @Expose
        private Double percent;
        @Expose
        private Integer onl_effsubnum;
        @Expose
        private Integer offl_planum;

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getExchange() {
            return exchange;
        }

        public void setExchange(Object exchange) {
            this.exchange = exchange;
        }

        public Object getType() {
            return type;
        }

        public void setType(Object type) {
            this.type = type;
        }

        public String getOnl_subcode() {
            return onl_subcode;
        }

        public void setOnl_subcode(String onl_subcode) {
            this.onl_subcode = onl_subcode;
        }

        public Long getList_date() {
            return list_date;
        }

        public void setList_date(Long list_date) {
            this.list_date = list_date;
        }

        public Double getActissqty() {
            return actissqty;
        }

        public void setActissqty(Double actissqty) {
            this.actissqty = actissqty;
        }

        public Double getOnl_actissqty() {
            return onl_actissqty;
        }

        public void setOnl_actissqty(Double onl_actissqty) {
            this.onl_actissqty = onl_actissqty;
        }

        public Double getOnl_sub_maxqty() {
            return onl_sub_maxqty;
        }

        public void setOnl_sub_maxqty(Double onl_sub_maxqty) {
            this.onl_sub_maxqty = onl_sub_maxqty;
        }

        public Long getOnl_subbeg_date() {
            return onl_subbeg_date;
        }

        public void setOnl_subbeg_date(Long onl_subbeg_date) {
            this.onl_subbeg_date = onl_subbeg_date;
        }

        public Object getOnl_unfrozen_date() {
            return onl_unfrozen_date;
        }

        public void setOnl_unfrozen_date(Object onl_unfrozen_date) {
            this.onl_unfrozen_date = onl_unfrozen_date;
        }

        public Object getOnl_refund_date() {
            return onl_refund_date;
        }

        public void setOnl_refund_date(Object onl_refund_date) {
            this.onl_refund_date = onl_refund_date;
        }

        public Double getIss_price() {
            return iss_price;
        }

        public void setIss_price(Double iss_price) {
            this.iss_price = iss_price;
        }

        public Object getOnl_frozen_amt() {
            return onl_frozen_amt;
        }

        public void setOnl_frozen_amt(Object onl_frozen_amt) {
            this.onl_frozen_amt = onl_frozen_amt;
        }

        public Double getOnl_lotwinrt() {
            return onl_lotwinrt;
        }

        public void setOnl_lotwinrt(Double onl_lotwinrt) {
            this.onl_lotwinrt = onl_lotwinrt;
        }

        public String getOnl_lorwin_code() {
            return onl_lorwin_code;
        }

        public void setOnl_lorwin_code(String onl_lorwin_code) {
            this.onl_lorwin_code = onl_lorwin_code;
        }

        public Long getOnl_lotwiner_stpub_date() {
            return onl_lotwiner_stpub_date;
        }

        public void setOnl_lotwiner_stpub_date(Long onl_lotwiner_stpub_date) {
            this.onl_lotwiner_stpub_date = onl_lotwiner_stpub_date;
        }

        public Double getOnl_effsubqty() {
            return onl_effsubqty;
        }

        public void setOnl_effsubqty(Double onl_effsubqty) {
            this.onl_effsubqty = onl_effsubqty;
        }

        public int getOnl_effsub_num() {
            return onl_effsub_num;
        }

        public void setOnl_effsub_num(int onl_effsub_num) {
            this.onl_effsub_num = onl_effsub_num;
        }

        public Double getOnl_onversubrt() {
            return onl_onversubrt;
        }

        public void setOnl_onversubrt(Double onl_onversubrt) {
            this.onl_onversubrt = onl_onversubrt;
        }

        public Double getOffl_lotwinrt() {
            return offl_lotwinrt;
        }

        public void setOffl_lotwinrt(Double offl_lotwinrt) {
            this.offl_lotwinrt = offl_lotwinrt;
        }

        public Double getOffl_effsubqty() {
            return offl_effsubqty;
        }

        public void setOffl_effsubqty(Double offl_effsubqty) {
            this.offl_effsubqty = offl_effsubqty;
        }

        public Double getOffl_oversubrt() {
            return offl_oversubrt;
        }

        public void setOffl_oversubrt(Double offl_oversubrt) {
            this.offl_oversubrt = offl_oversubrt;
        }

        public Double getNapsaft() {
            return napsaft;
        }

        public void setNapsaft(Double napsaft) {
            this.napsaft = napsaft;
        }

        /**
         * Returns Double.NaN while the field is null, so a missing value reads as NaN rather than
         * a number.
         */
        public double getEps_dilutedaft() {
            // The null check has to come before the unboxing, since unboxing a null Double throws.
            // NaN never equals itself, so callers must test the result with Double.isNaN rather
            // than ==.
            return eps_dilutedaft == null ? Double.NaN : eps_dilutedaft;
        }

        /**
         * Takes a primitive that is autoboxed into the field, so after any call the getter returns
         * the stored number and yields NaN only if NaN itself was passed.
         */
        public void setEps_dilutedaft(double eps_dilutedaft) {
            this.eps_dilutedaft = eps_dilutedaft;
        }

        public String getLeaduwer() {
            return leaduwer;
        }

        public void setLeaduwer(String leaduwer) {
            this.leaduwer = leaduwer;
        }

        public String getList_recomer() {
            return list_recomer;
        }

        public void setList_recomer(String list_recomer) {
            this.list_recomer = list_recomer;
        }

        public Double getActtotraiseamt() {
            return acttotraiseamt;
        }

        public void setActtotraiseamt(Double acttotraiseamt) {
            this.acttotraiseamt = acttotraiseamt;
        }

        public Double getFirst_open_price() {
            return first_open_price;
        }

        public void setFirst_open_price(Double first_open_price) {
            this.first_open_price = first_open_price;
        }

        public Object getFirst_close_price() {
            return first_close_price;
        }

        public void setFirst_close_price(Object first_close_price) {
            this.first_close_price = first_close_price;
        }

        public Double getFirst_percent() {
            return first_percent;
        }

        public void setFirst_percent(Double first_percent) {
            this.first_percent = first_percent;
        }

        public Double getFirst_turnrate() {
            return first_turnrate;
        }

        public void setFirst_turnrate(Double first_turnrate) {
            this.first_turnrate = first_turnrate;
        }

        public Double getOnl_lotwin_amount() {
            return onl_lotwin_amount;
        }

        public void setOnl_lotwin_amount(Double onl_lotwin_amount) {
            this.onl_lotwin_amount = onl_lotwin_amount;
        }

        public Double getStock_income() {
            return stock_income;
        }

        public void setStock_income(Double stock_income) {
            this.stock_income = stock_income;
        }

        public Double getPlanissmaxqty() {
            return planissmaxqty;
        }

        public void setPlanissmaxqty(Double planissmaxqty) {
            this.planissmaxqty = planissmaxqty;
        }

        public Double getOnl_planissmaxqty() {
            return onl_planissmaxqty;
        }

        public void setOnl_planissmaxqty(Double onl_planissmaxqty) {
            this.onl_planissmaxqty = onl_planissmaxqty;
        }

        public Object getIssueid() {
            return issueid;
        }

        public void setIssueid(Object issueid) {
            this.issueid = issueid;
        }

        public Object getPeaft() {
            return peaft;
        }

        public void setPeaft(Object peaft) {
            this.peaft = peaft;
        }

        public Double getPlantotraiseamt() {
            return plantotraiseamt;
        }

        public void setPlantotraiseamt(Double plantotraiseamt) {
            this.plantotraiseamt = plantotraiseamt;
        }

        public Object getOnl_lotwin_rtpub_date() {
            return onl_lotwin_rtpub_date;
        }

        public void setOnl_lotwin_rtpub_date(Object onl_lotwin_rtpub_date) {
            this.onl_lotwin_rtpub_date = onl_lotwin_rtpub_date;
        }

        public Object getTotqty_aft() {
            return totqty_aft;
        }

        public void setTotqty_aft(Object totqty_aft) {
            this.totqty_aft = totqty_aft;
        }

        public Object getAffonleffsub_date() {
            return affonleffsub_date;
        }

        public void setAffonleffsub_date(Object affonleffsub_date) {
            this.affonleffsub_date = affonleffsub_date;
        }

        public Object getOnlissue_date() {
            return onlissue_date;
        }

        public void setOnlissue_date(Object onlissue_date) {
            this.onlissue_date = onlissue_date;
        }

        public boolean isHas_follow() {
            return has_follow;
        }

        public void setHas_follow(boolean has_follow) {
            this.has_follow = has_follow;
        }

        public Double getCurrent() {
            return current;
        }

        public void setCurrent(Double current) {
            this.current = current;
        }

        public String getOnl_lorwincode() {
            return onl_lorwincode;
        }

        public void setOnl_lorwincode(String onl_lorwincode) {
            this.onl_lorwincode = onl_lorwincode;
        }

        public Long getOnl_distrdate() {
            return onl_distrdate;
        }

        public void setOnl_distrdate(Long onl_distrdate) {
            this.onl_distrdate = onl_distrdate;
        }

        public Long getOnl_drawlotsdate() {
            return onl_drawlotsdate;
        }

        public void setOnl_drawlotsdate(Long onl_drawlotsdate) {
            this.onl_drawlotsdate = onl_drawlotsdate;
        }

        public String getOnl_rdshowweb() {
            return onl_rdshowweb;
        }

        public void setOnl_rdshowweb(String onl_rdshowweb) {
            this.onl_rdshowweb = onl_rdshowweb;
        }

        public Double getPe() {
            return pe;
        }

        public void setPe(Double pe) {
            this.pe = pe;
        }

        public Double getPb() {
            return pb;
        }

        public void setPb(Double pb) {
            this.pb = pb;
        }

        public Double getListed_percent() {
            return listed_percent;
        }

        public void setListed_percent(Double listed_percent) {
            this.listed_percent = listed_percent;
        }

        public Double getPercent() {
            return percent;
        }

        public void setPercent(Double percent) {
            this.percent = percent;
        }

        public Integer getOnl_effsubnum() {
            return onl_effsubnum;
        }

        public void setOnl_effsubnum(Integer onl_effsubnum) {
            this.onl_effsubnum = onl_effsubnum;
        }

        public Integer getOffl_planum() {
            return offl_planum;
        }

        public void setOffl_planum(Integer offl_planum) {
            this.offl_planum = offl_planum;
        }

        public Long getOnl_rdshowbegdate() {
            return onl_rdshowbegdate;
        }

        public void setOnl_rdshowbegdate(Long onl_rdshowbegdate) {
            this.onl_rdshowbegdate = onl_rdshowbegdate;
        }
    }
}
