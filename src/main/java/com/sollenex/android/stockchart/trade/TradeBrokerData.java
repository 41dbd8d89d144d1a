/*
 * Holds buy and sell broker lists with a paging cursor and a hasMore flag; the constructor takes
 * buyers first, sellers second.
 */
package com.sollenex.android.stockchart.trade;

import com.sollenex.android.stockchart.model.StockTradeBroker;

import java.util.List;

public class TradeBrokerData {
    public String nextCursor;
    public boolean hasMore;
    public List<StockTradeBroker> buyBrokers;
    public List<StockTradeBroker> sellBrokers;

    public TradeBrokerData(List<StockTradeBroker> brokerList, List<StockTradeBroker> brokerList1) {
        this.buyBrokers = brokerList;
        this.sellBrokers = brokerList1;
    }

}
