/*
 * Groups the statements of one month under a month label and a total; the total is read as given
 * and is not computed from the transactions list, so the two agree only if the source sends them
 * that way.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ClearedPositionStatementMonthGroup {

    @Expose
    private double totalAmount; //月总金额
    @Expose
    private String monthDate; //月份
    @Expose
    private List<ClearedPositionStatement> transactions;


    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getMonthDate() {
        return monthDate;
    }

    public void setMonthDate(String monthDate) {
        this.monthDate = monthDate;
    }

    public List<ClearedPositionStatement> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<ClearedPositionStatement> transactions) {
        this.transactions = transactions;
    }
}
