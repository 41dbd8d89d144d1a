/*
 * Bundles the fields of a stock list query with defaults: sorted by symbol ascending, page 1 of 60
 * rows, with the total requested. Every value is a String, including the numbers and the boolean
 * flag.
 */
package com.sollenex.android.stock.stockselector.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class StockQueryParams {

    /**
     * Keyword and category start null, and only keyword has a setter.
     */
    public String keyword;

    public String category;

    public String sortField = "symbol";
    public String sortOrder = "asc";

    public String page = "1";
    public String pageSize = "60";

    public String includeTotal = "true";

    /**
     * LinkedHashMap keeps extra parameters in insertion order.
     */
    public Map<String, String> extraParams = new LinkedHashMap<>();

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getCategory() {
        return category;
    }

    public String getSortField() {
        return sortField;
    }

    public String getPage() {
        return page;
    }

    public String getPageSize() {
        return pageSize;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public String getSortOrder() {
        return sortOrder;
    }
}
