package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TradeRecordResult implements Serializable {
    @Expose
    private String dateList;
    @Expose
    private String statementMap;
    @Expose
    private String transactionMap;

    public String getDateList() {
        return dateList;
    }

    public String getStatementMap() {
        return statementMap;
    }

    public String getTransactionMap() {
        return transactionMap;
    }
}
