/*
 * Collects the inputs for one simulated trade operation (buy, sell, bonus/dividend, or share
 * join/split) and turns them into the string parameter map sent to the server. getMapParams adds
 * the common keys and then only the keys for the chosen action. getType and parseServerOrderType
 * translate between action names and the server's numeric type codes. action must be set before
 * getMapParams is called, because getType and the branch test call equals on it.
 */
package com.sollenex.android.trade.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 模拟交易 - 交易参数实体类，用来封装传递给服务器的参数
 */
public class SimulationOrderParamsObj implements Serializable {
    /**
     * Action names; getType turns them into the server codes "1", "2", "9" and "7"/"8", and
     * parseServerOrderType maps those codes back.
     */
    public static final String ACTION_BUY  = "BUY";
    public static final String ACTION_SELL = "SELL";
    public static final String ACTION_BONUS = "BONUS"; // 送股、派息
    public static final String ACTION_JOIN_SPLIT_SHARES = "JOIN_SPLIT_SHARES"; // 合股拆股

    /**
     * Decides whether a tax or commission value is sent as a plain amount under "tax"/"commission"
     * or as a rate under "tax_rate"/"commission_rate"; all three type fields default to the rate
     * form.
     */
    public static final int TYPE_AMOUNT = 1; // 金额类型
    public static final int TYPE_RATE = 2; // 比率类型

    /**
     * Used only with ACTION_JOIN_SPLIT_SHARES, to choose server code 7 (join) or 8 (split).
     */
    public static final int TYPE_SHARES_SPLIT = 1; // 拆股
    public static final int TYPE_SHARES_JOIN = 2; // 合股

    private String action;
    /**
     * Sent under the key "gid".
     */
    private String aid;
    private double bonusTaxValue;
    private double tenStocksBonusDividend; // 送股/派息10股分红
    private String date;
    private double orderAmount;
    private double orderCommissionValue;
    private double orderTaxValue;
    /**
     * Held as a String, so String.valueOf sends a null price as the text "null".
     */
    private String orderPrice;
    private double tenStocksSharesIncrease; // 送股/派息10股增送
    private double tenStocksSharesPresented; // 送股/派息10股赠送
    private int bonusTaxType = TYPE_RATE; // bonus type of tax
    private int orderCommissionType = TYPE_RATE; // order type of commission
    private int orderTaxType = TYPE_RATE; // order type of tax
    private int joinSplitType = TYPE_SHARES_SPLIT; // 合股拆股类型
    private double joinSplitSharesCount; // 合股拆股之后被拆/合股数
    private String remark;
    /**
     * Added to the parameters only when positive, so the default 0 leaves the "tid" key out.
     */
    private long tid; // 交易记录ID
    private String symbol;

    /** 获取当前类的成员字段键值对 */
    public Map<String, String> getMapParams() {
        // A HashMap, so fields that were never set, such as remark, are stored as null values
        // rather than being left out.
        Map<String, String> params = new HashMap<>();

        if (tid > 0) {
            params.put("tid", String.valueOf(tid));
        }
        params.put("gid", aid);
        // The code depends on joinSplitType as well as action, so a join/split operation with the
        // wrong joinSplitType is sent with the other code.
        params.put("type", this.getType(action, joinSplitType));
        params.put("symbol", symbol);
        params.put("date", date);
        params.put("comment", remark);

        if (action.equals(ACTION_BUY) || action.equals(ACTION_SELL)) {
            params.put("price", String.valueOf(orderPrice));
            // Doubles are formatted with String.valueOf, so 100 shares is sent as "100.0".
            params.put("shares", String.valueOf(orderAmount));
            // The key depends on the type and the value does not. For example, a tax of 5 with
            // TYPE_AMOUNT is sent as "tax"="5.0", and with TYPE_RATE as "tax_rate"="5.0".
            params.put(orderTaxType == TYPE_AMOUNT ? "tax" : "tax_rate", String.valueOf(orderTaxValue)); // 元或比率
            params.put(orderCommissionType == TYPE_AMOUNT ? "commission" : "commission_rate", String.valueOf
                    (orderCommissionValue)); // 元或比率

        } else if (action.equals(ACTION_BONUS)) {
            // A bonus uses its own bonusTaxType, so the order tax settings have no effect here.
            params.put(bonusTaxType == TYPE_AMOUNT ? "tax" : "tax_rate", String.valueOf(bonusTaxValue)); // 元或者按百分比
            params.put("unit_increase_shares", String.valueOf(tenStocksSharesIncrease)); // 送股、派息增送10股参数
            params.put("unit_dividend", String.valueOf(tenStocksBonusDividend)); // 送股、派息分红10股参数
            // "unit_shares" is also used by the join/split branch; the branches are exclusive, so
            // the key is never written twice.
            params.put("unit_shares", String.valueOf(tenStocksSharesPresented)); // 送股、派息赠送10股参数
        } else if (action.equals(ACTION_JOIN_SPLIT_SHARES)) {
            // An action matching none of the four names adds no action-specific keys.
            params.put("unit_shares", String.valueOf(joinSplitSharesCount));
        }


        return params;
    }

    /**
     * Any unrecognised action, or a join/split with a joinSplitType that is neither 1 nor 2, falls
     * through to "1", the buy code.
     */
    private String getType(String action, int joinSplitType_) {
        if (action.equals(ACTION_BUY)) {
            return "1";
        } else if (action.equals(ACTION_SELL)) {
            return "2";
        } else if (action.equals(ACTION_BONUS)) {
            return "9";
        } else if (action.equals(ACTION_JOIN_SPLIT_SHARES) && joinSplitType_ == TYPE_SHARES_JOIN) { // 合股
            return "7";
        } else if (action.equals(ACTION_JOIN_SPLIT_SHARES) && joinSplitType_ == TYPE_SHARES_SPLIT) { // 拆股
            return "8";
        } else {
            return "1";
        }
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public double getTenStocksSharesIncrease() {
        return tenStocksSharesIncrease;
    }

    public void setTenStocksSharesIncrease(double tenStocksSharesIncrease) {
        this.tenStocksSharesIncrease = tenStocksSharesIncrease;
    }

    public double getTenStocksSharesPresented() {
        return tenStocksSharesPresented;
    }

    public void setTenStocksSharesPresented(double tenStocksSharesPresented) {
        this.tenStocksSharesPresented = tenStocksSharesPresented;
    }

    public double getTenStocksBonusDividend() {
        return tenStocksBonusDividend;
    }

    public void setTenStocksBonusDividend(double tenStocksBonusDividend) {
        this.tenStocksBonusDividend = tenStocksBonusDividend;
    }

    public int getJoinSplitType() {
        return joinSplitType;
    }

    public void setJoinSplitType(int joinSplitType) {
        this.joinSplitType = joinSplitType;
    }

    public double getJoinSplitSharesCount() {
        return joinSplitSharesCount;
    }

    public void setJoinSplitSharesCount(double joinSplitSharesCount) {
        this.joinSplitSharesCount = joinSplitSharesCount;
    }

    public double getOrderCommissionValue() {
        return orderCommissionValue;
    }

    public void setOrderCommissionValue(double orderCommissionValue) {
        this.orderCommissionValue = orderCommissionValue;
    }

    public double getOrderTaxValue() {
        return orderTaxValue;
    }

    public void setOrderTaxValue(double orderTaxValue) {
        this.orderTaxValue = orderTaxValue;
    }

    public double getBonusTaxValue() {
        return bonusTaxValue;
    }

    public void setBonusTaxValue(double bonusTaxValue) {
        this.bonusTaxValue = bonusTaxValue;
    }

    public int getOrderCommissionType() {
        return orderCommissionType;
    }

    public void setOrderCommissionType(int orderCommissionType) {
        this.orderCommissionType = orderCommissionType;
    }

    public int getOrderTaxType() {
        return orderTaxType;
    }

    public void setOrderTaxType(int orderTaxType) {
        this.orderTaxType = orderTaxType;
    }

    public int getBonusTaxType() {
        return bonusTaxType;
    }

    public void setBonusTaxType(int bonusTaxType) {
        this.bonusTaxType = bonusTaxType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    /**
     * Codes 7 and 8 both map to ACTION_JOIN_SPLIT_SHARES, so joinSplitType has to be restored
     * separately. For example, getType for a join gives "7", and parsing 7 returns only the
     * action. Unknown codes, such as 3, come back as ACTION_BUY.
     */
    public static String parseServerOrderType(int type) {
        if (type == 1) {
            return SimulationOrderParamsObj.ACTION_BUY;
        } else if (type == 2) {
            return SimulationOrderParamsObj.ACTION_SELL;
        } else if (type == 7 || type == 8) {
            return SimulationOrderParamsObj.ACTION_JOIN_SPLIT_SHARES;
        } else  if (type == 9) {
            return SimulationOrderParamsObj.ACTION_BONUS;
        } else {
            return SimulationOrderParamsObj.ACTION_BUY;
        }
    }
}
