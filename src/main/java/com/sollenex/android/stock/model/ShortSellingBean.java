/*
 * Wraps a list of per-stock short-selling rows with the time they were updated, both filled by
 * Gson from @Expose fields. Each row is the nested ShortSelling class, which adds its own quote
 * and short-position figures on top of FundShareBaseBean. Every numeric field is boxed, so an
 * absent key stays null. The camelCase accessors only rename the snake_case fields: Gson reads the
 * fields, so JSON keys follow the field names.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ShortSellingBean{

    /**
     * Null if the JSON has no items key; iterating it without a null check then throws
     * NullPointerException.
     */
    @Expose
    private ArrayList<ShortSelling> items;
    /**
     * Boxed Long: unboxing it into a long while it is null throws NullPointerException.
     */
    @Expose
    private Long update_date;

    public ArrayList<ShortSelling> getItems() {
        return items;
    }

    public void setItems(ArrayList<ShortSelling> items) {
        this.items = items;
    }

    public Long getUpdateDate() {
        return update_date;
    }

    public void setUpdateDate(Long update_date) {
        this.update_date = update_date;
    }

       /**
        * Static nested, so Gson can create rows without an enclosing ShortSellingBean instance.
        */
       public static class ShortSelling extends FundShareBaseBean {

            @Expose
            private String symbol;
            @Expose
            private String name;
            /**
             * Raw Long, not converted into any date type here.
             */
            @Expose
            private Long timestamp;
            @Expose
            private Double volume;
            /**
             * The three ssales fields are separate values from the JSON; this class does not work
             * out any of them from the others.
             */
            @Expose
            private Double ssales_vol_ratio;
            @Expose
            private Double ssales_amt;
            @Expose
            private Double close;
            @Expose
            private Double percent;
            /**
             * The short_position group, like all figures here, is taken as sent; nothing checks
             * that amount, average or ratio agree with volume.
             */
            @Expose
            private Double short_position_vol;
            @Expose
            private Double short_position_amt;
            @Expose
            private Double short_position_avg;
            @Expose
            private Double short_position_ratio;
            @Expose
            private Double ssales_vol;
            @Expose
            private Double avg_daily_share_vol;
            /**
             * Also read as sent, not computed from the volume fields.
             */
            @Expose
            private Double day_to_cover;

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

            /**
             * Returns the boxed Long as stored, possibly null.
             */
            public Long getTimestamp() {
                return timestamp;
            }

            public void setTimestamp(Long timestamp) {
                this.timestamp = timestamp;
            }

            public Double getVolume() {
                return volume;
            }

            public void setVolume(Double volume) {
                this.volume = volume;
            }

            /**
             * The accessor name drops the underscores; the JSON key is still ssales_vol_ratio.
             */
            public Double getSsalesVolRatio() {
                return ssales_vol_ratio;
            }

            /**
             * Stores null as well; no field is validated.
             */
            public void setSsalesVolRatio(Double ssalesVolRatio) {
                this.ssales_vol_ratio= ssalesVolRatio;
            }

            public Double getSsalesAmt() {
                return ssales_amt;
            }

            public void setSsalesAmt(Double ssalesAmt) {
                this.ssales_amt = ssalesAmt;
            }

            public Double getClose() {
                return close;
            }

            public void setClose(Double close) {
                this.close = close;
            }

            public Double getPercent() {
                return percent;
            }

            public void setPercent(Double percent) {
                this.percent = percent;
            }

            public Double getShortPositionVol() {
                return short_position_vol;
            }

            public void setShortPositionVol(Double shortPositionVol) {
                this.short_position_vol = shortPositionVol;
            }

            public Double getShortPositionAmt() {
                return short_position_amt;
            }

            public void setShortPositionAmt(Double shortPositionAmt) {
               this.short_position_amt  = shortPositionAmt;
            }

            public Double getShortPositionAvg() {
                return short_position_avg;
            }

            public void setShortPositionAvg(Double shortPositionAvg) {
                this.short_position_avg = shortPositionAvg;
            }

            public Double getShortPositionRatio() {
                return short_position_ratio;
            }

            public void setShortPositionRatio(Double shortPositionRatio) {
                this.short_position_ratio = shortPositionRatio;
            }

            public Double getSsalesVol() {
                return ssales_vol;
            }

            public void setSsalesVol(Double ssalesVol) {
                this.ssales_vol = ssalesVol;
            }

            public Double getAvgDailyShareVol() {
                return avg_daily_share_vol;
            }

            public void setAvgDailyShareVol(Double avgDailyShareVol) {
                this.avg_daily_share_vol = avgDailyShareVol;
            }

            /**
             * Returns null when day_to_cover was absent, so assigning the result to a double
             * throws.
             */
            public Double getDayToCover() {
                return day_to_cover;
            }

            public void setDayToCover(Double dayToCover) {
                this.day_to_cover = dayToCover;
            }

        }
}
