package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TradeRecordResult implements Serializable {
    @Expose
    private List<String> dateList;
    @Expose
    private Map statementMap;
    @Expose
    private Map<? extends String,? extends List<Transaction>> transactionMap;

    public List<String> getDateList() {
        return dateList;
    }

    public Map getStatementMap() {
        return statementMap;
    }

    public Map<? extends String,? extends List<Transaction>> getTransactionMap() {
        return transactionMap;
    }
}
