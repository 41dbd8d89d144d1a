/*
 * Copies a stock element's symbol, exchange, name and percentage as text, and any absent key
 * leaves its field null.
 */
package com.sollenex.android.status.ui.model;

import com.google.gson.JsonObject;

public class CubeStockData {

    public String symbol;
    public String exchange;
    public String name;
    public String percentage;

    /**
     * 解析卡片中stock 的内容
     *
     * @param stock 卡片stock 数组中的单个元素
     */
    public CubeStockData(JsonObject stock) {
        if (stock.has("symbol")) {
            this.symbol = stock.get("symbol").getAsString();
        }
        if (stock.has("exchange")) {
            this.exchange = stock.get("exchange").getAsString();
        }
        if (stock.has("name")) {
            this.name = stock.get("name").getAsString();
        }
        // Percentage stays a string, so no number parsing happens here.
        if (stock.has("percentage")) {
            this.percentage = stock.get("percentage").getAsString();
        }
    }

}
