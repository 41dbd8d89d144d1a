/*
 * Wraps one statements or transactions response: a list of strings, plus two maps from string keys
 * to lists of TradeStatement and of Transaction. Any part missing from the JSON stays null.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TradeRecordResult implements Serializable {
    @Expose
    private List<String> dateList;
    @Expose
    private Map<String, List<TradeStatement>> statementMap;
    @Expose
    private Map<String, List<Transaction>> transactionMap;

    public List<String> getDateList() {
        return dateList;
    }

    public Map<String, List<TradeStatement>> getStatementMap() {
        return statementMap;
    }

    public Map<String, List<Transaction>> getTransactionMap() {
        return transactionMap;
    }
}
