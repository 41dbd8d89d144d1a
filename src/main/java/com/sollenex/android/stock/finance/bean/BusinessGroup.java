/*
 * Holds one classification standard's data for one section view: the currency, the standard
 * number, report names in first-seen order and each name's business rows.
 */
package com.sollenex.android.stock.finance.bean;

import java.util.List;
import java.util.Map;

public class BusinessGroup {
    private String currency;
    private int classStandard;
    private List<String> reportNames;
    /**
     * Its keys are exactly the names in reportNames, because the activity fills both in the same
     * step.
     */
    private Map<String, List<FinanceBean.BusinessListItem>> businessMap;

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setClassStandard(int classStandard) {
        this.classStandard = classStandard;
    }

    public List<String> getReportNames() {
        return reportNames;
    }

    public void setReportNames(List<String> reportNames) {
        this.reportNames = reportNames;
    }

    public Map<String, List<FinanceBean.BusinessListItem>> getBusinessMap() {
        return businessMap;
    }

    public void setBusinessMap(Map<String, List<FinanceBean.BusinessListItem>> businessMap) {
        this.businessMap = businessMap;
    }
}
