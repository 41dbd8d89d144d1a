/*
 * Groups a Gson-parsed report response: a list of detail records, a list of raw string-to-string
 * maps, and a Count of four integer tallies.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;

public class CompanyReportBean {
    @Expose
    private List<CompanyReportDetailBean> list;

    /**
     * Each map keeps keys and values as strings, so any numeric content must be parsed by the
     * caller.
     */
    @Expose
    private List<Map<String,String>> report;

    @Expose
    private Count stats;


    public Count getStats() {
        return stats;
    }

    public void setStats(Count stats) {
        this.stats = stats;
    }

    public List<Map<String, String>> getReport() {
        return report;
    }

    public void setReport(List<Map<String, String>> report) {
        this.report = report;
    }

    public List<CompanyReportDetailBean> getList() {
        return list;
    }

    public void setList(List<CompanyReportDetailBean> list) {
        this.list = list;
    }

    /**
     * Count fields are primitive ints, so an absent key reads as 0.
     */
    public  class Count{
        @Expose
       public int  up;
        @Expose
        public int  down;
        @Expose
        public int  downToUp;
        @Expose
        public int  other;
    }
}
