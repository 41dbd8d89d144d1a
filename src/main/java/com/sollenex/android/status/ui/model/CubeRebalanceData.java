/*
 * Reads one rebalancing object into two weights, a price and the stock's symbol and name. Sentinel
 * values show which keys were absent.
 */
package com.sollenex.android.status.ui.model;

import com.google.gson.JsonObject;

public class CubeRebalanceData {

    public float targetWeight;
    public float prevWeightAdjusted;
    public float price;
    public String stockSymbol;
    public String stockName;

    /**
     * 解析data 数据中rebalancing 的数据
     *
     * @param rebalancing data 数据中的rebalancing 数据
     */
    public CubeRebalanceData(JsonObject rebalancing) {
        // -1 and "no_data" mark absent keys. They differ from the 0 and "--" used when a key is
        // present but holds JSON null.
        targetWeight = -1f;
        prevWeightAdjusted = -1f;
        price = -1f;
        stockSymbol = "no_data";
        stockName = "no_data";

        // Both weight keys must be present before either is read, so with only target_weight both
        // weights stay -1.
        if (rebalancing.has("target_weight") && rebalancing.has("prev_weight_adjusted")) {
            this.targetWeight = rebalancing.get("target_weight").isJsonNull() ? 0 : rebalancing.get("target_weight").getAsFloat();
            this.prevWeightAdjusted = rebalancing.get("prev_weight_adjusted").isJsonNull() ? 0 : rebalancing.get("prev_weight_adjusted").getAsFloat();
        }

        if (rebalancing.has("price") && !rebalancing.get("price").isJsonNull()) {
            this.price = rebalancing.get("price").getAsFloat();
        }

        // Likewise, the symbol and name are read only as a pair.
        if (rebalancing.has("stock_symbol") && rebalancing.has("stock_name")) {
            this.stockSymbol = rebalancing.get("stock_symbol").isJsonNull() ? "--" : rebalancing.get("stock_symbol").getAsString();
            this.stockName = rebalancing.get("stock_name").isJsonNull() ? "--" : rebalancing.get("stock_name").getAsString();
        }
    }

}
