/*
 * Holds one stock's limit-up and limit-down state: name, symbol and prices, the two limit prices,
 * the times each limit was hit or once hit, counts, and open and seal percentages. All fields are
 * @Expose, with JSON keys equal to the field names, and callers use only the getters and setters.
 * Numeric fields are boxed and stay null when absent, while the four keep and fade flags are
 * primitive boolean.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

public class UpDownBreakStockBean {
    @Expose
    private String name;
    @Expose
    private String symbol;
    @Expose
    private Double current;
    @Expose
    private Double percent;
    @Expose
    private Double chg;
    @Expose
    private Double limit_up;
    @Expose
    private Double limit_down;
    @Expose
    private Long limit_up_time;
    @Expose
    private Long limit_down_time;
    /**
     * These flags are primitive, so a missing key leaves them false. A caller therefore cannot
     * tell "not sent" from false, unlike the boxed fields around them, which stay null.
     */
    @Expose
    private boolean keep_limit_up;
    @Expose
    private boolean keep_limit_down;
    @Expose
    private boolean fade_limit_up;
    @Expose
    private boolean fade_limit_down;
    /**
     * status is an Integer kept as sent; no code here interprets its values.
     */
    @Expose
    private Integer status;
    /**
     * The counts are boxed Integer, so unboxing a missing count into int throws
     * NullPointerException; check for null first.
     */
    @Expose
    private Integer once_limit_up_count;
    @Expose
    private Integer once_limit_down_count;
    /**
     * Times are Long values passed through unconverted. limit_up_time and once_limit_up_time are
     * separate fields, each filled only from its own key.
     */
    @Expose
    private Long once_limit_up_time;

    @Expose
    private Long once_limit_down_time;
    /**
     * last_limit_up_day is text rather than a Long time like the other time fields, so it needs
     * its own parsing.
     */
    @Expose
    private String last_limit_up_day;
    @Expose
    private Double open_percent;
    @Expose
    private Double seal_percent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public Double getCurrent() {
        return current;
    }

    public void setCurrent(Double current) {
        this.current = current;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public Double getChg() {
        return chg;
    }

    public void setChg(Double chg) {
        this.chg = chg;
    }

    public Double getLimit_up() {
        return limit_up;
    }

    public void setLimit_up(Double limit_up) {
        this.limit_up = limit_up;
    }

    public Double getLimit_down() {
        return limit_down;
    }

    public void setLimit_down(Double limit_down) {
        this.limit_down = limit_down;
    }

    public Long getLimit_up_time() {
        return limit_up_time;
    }

    public void setLimit_up_time(Long limit_up_time) {
        this.limit_up_time = limit_up_time;
    }

    public Long getLimit_down_time() {
        return limit_down_time;
    }

    public void setLimit_down_time(Long limit_down_time) {
        this.limit_down_time = limit_down_time;
    }

    /**
     * The boolean getters use the is prefix, as in isKeep_limit_up. That naming matters only to
     * code that finds accessors by name, since Gson reads and writes the fields directly by
     * reflection.
     */
    public boolean isKeep_limit_up() {
        return keep_limit_up;
    }

    public void setKeep_limit_up(boolean keep_limit_up) {
        this.keep_limit_up = keep_limit_up;
    }

    public boolean isKeep_limit_down() {
        return keep_limit_down;
    }

    public void setKeep_limit_down(boolean keep_limit_down) {
        this.keep_limit_down = keep_limit_down;
    }

    public boolean isFade_limit_up() {
        return fade_limit_up;
    }

    public void setFade_limit_up(boolean fade_limit_up) {
        this.fade_limit_up = fade_limit_up;
    }

    public boolean isFade_limit_down() {
        return fade_limit_down;
    }

    public void setFade_limit_down(boolean fade_limit_down) {
        this.fade_limit_down = fade_limit_down;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getOnce_limit_up_count() {
        return once_limit_up_count;
    }

    public void setOnce_limit_up_count(Integer once_limit_up_count) {
        this.once_limit_up_count = once_limit_up_count;
    }

    public Integer getOnce_limit_down_count() {
        return once_limit_down_count;
    }

    public void setOnce_limit_down_count(Integer once_limit_down_count) {
        this.once_limit_down_count = once_limit_down_count;
    }

    public Long getOnce_limit_up_time() {
        return once_limit_up_time;
    }

    public void setOnce_limit_up_time(Long once_limit_up_time) {
        this.once_limit_up_time = once_limit_up_time;
    }

    public Long getOnce_limit_down_time() {
        return once_limit_down_time;
    }

    public void setOnce_limit_down_time(Long once_limit_down_time) {
        this.once_limit_down_time = once_limit_down_time;
    }

    public String getLast_limit_up_day() {
        return last_limit_up_day;
    }

    public void setLast_limit_up_day(String last_limit_up_day) {
        this.last_limit_up_day = last_limit_up_day;
    }

    public Double getOpen_percent() {
        return open_percent;
    }

    public void setOpen_percent(Double open_percent) {
        this.open_percent = open_percent;
    }

    public Double getSeal_percent() {
        return seal_percent;
    }

    public void setSeal_percent(Double seal_percent) {
        this.seal_percent = seal_percent;
    }
}
