/*
 * Gson-mapped, Serializable holder of one year's finance reports: the year string and a list of
 * Report entries, each a report URL with an integer type.
 */
package com.sollenex.android.stock.finance.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class FinanceReportBean implements Serializable {
    /**
     * No default list is set, so this is null when the JSON has no reports.
     */
    @Expose
    private List<FinanceReportBean.Report> reports;
    @Expose
    private String year;

    public List<FinanceReportBean.Report> getReports() {
        return reports;
    }

    public String getYear() {
        return year;
    }

    public static class Report implements Serializable {
        @Expose
        private String reportUrl;
        @Expose
        private int type;

        public String getReportUrl() {
            return reportUrl;
        }

        public int getType() {
            return type;
        }
    }
}
