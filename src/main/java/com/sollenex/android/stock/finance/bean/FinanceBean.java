/*
 * Gson model of the main-business response: a currency plus a list of report periods. Each period
 * holds one entry per classification standard, and each entry holds rows of business name, income,
 * income share and gross margin. Only @Expose fields are mapped, under the JSON names given by
 * @SerializedName, and every class is Serializable.
 */
package com.sollenex.android.stock.finance.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FinanceBean implements Serializable {

    /**
     * The activity copies this one value into every BusinessGroup it fills.
     */
    @Expose
    @SerializedName("currency")
    private String currency;

    @Expose
    @SerializedName("list")
    private List<Item> list;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public List<Item> getList() {
        return list;
    }

    public void setList(List<Item> list) {
        this.list = list;
    }

    /**
     * One report period; its reportName is the key the activity uses both to group rows and to
     * drop duplicates.
     */
    public static class Item implements Serializable {
        @Expose
        @SerializedName("report_date")
        private Long reportDate;

        @Expose
        @SerializedName("report_name")
        private String reportName;

        @Expose
        @SerializedName("class_list")
        private List<ClassListItem> classList;

        public Long getReportDate() {
            return reportDate;
        }

        public void setReportDate(Long reportDate) {
            this.reportDate = reportDate;
        }

        public String getReportName() {
            return reportName;
        }

        public void setReportName(String reportName) {
            this.reportName = reportName;
        }

        public List<ClassListItem> getClassList() {
            return classList;
        }

        public void setClassList(List<ClassListItem> classList) {
            this.classList = classList;
        }
    }

    /**
     * One classification standard's breakdown within a report period.
     */
    public static class ClassListItem implements Serializable {

        /**
         * bindFinanceData compares classStandard with these three values; an entry with any other
         * value is ignored.
         */
        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;
        public static final int TYPE_THREE = 3;

        @Expose
        @SerializedName("business_list")
        private List<BusinessListItem> businessList;

        @Expose
        @SerializedName("class_standard")
        private int classStandard;

        public int getClassStandard() {
            return classStandard;
        }

        public void setClassStandard(int classStandard) {
            this.classStandard = classStandard;
        }

        public List<BusinessListItem> getBusinessList() {
            return businessList;
        }

        public void setBusinessList(List<BusinessListItem> businessList) {
            this.businessList = businessList;
        }
    }

    /**
     * One business row; its numbers are boxed Doubles, so values missing from the JSON stay null
     * instead of becoming 0.
     */
    public static class BusinessListItem implements Serializable {
        @Expose
        @SerializedName("project_announced_name")
        private String businessName;

        @Expose
        @SerializedName("prime_operating_income")
        private Double operatingIncome;

        @Expose
        @SerializedName("income_ratio")
        private Double incomeRatio;

        @Expose
        @SerializedName("gross_profit_rate")
        private Double profitRate;

        public String getBusinessName() {
            return businessName;
        }

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        public Double getOperatingIncome() {
            return operatingIncome;
        }

        public void setOperatingIncome(Double operatingIncome) {
            this.operatingIncome = operatingIncome;
        }

        public Double getIncomeRatio() {
            return incomeRatio;
        }

        public void setIncomeRatio(Double incomeRatio) {
            this.incomeRatio = incomeRatio;
        }

        public Double getProfitRate() {
            return profitRate;
        }

        public void setProfitRate(Double profitRate) {
            this.profitRate = profitRate;
        }
    }
}
