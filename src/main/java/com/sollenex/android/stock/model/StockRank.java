/*
 * Row of a ranking list with symbol, name, current price, percent and the rank type it belongs to.
 * Static helpers turn OldPortFolio and AHStockQuote lists into rows, turn hot stock items into
 * OldPortFolio entries, and manage a two-value sort order. The order helpers work together:
 * nextOrderType flips between the two constants, and supportUpdateOrder and isRiseRankType test
 * against the same pair.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StockRank implements Serializable {
    @Expose
    private double current;
    @Expose
    private String name;
    @Expose
    private double percent;
    @Expose
    private int rankType;
    @Expose
    private String symbol;

    public double getCurrent() {
        return current;
    }

    public String getName() {
        return name;
    }

    public double getPercent() {
        return percent;
    }

    public int getRankType() {
        return rankType;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * 榜单排序：默认降序（涨幅榜），可切换为升序
     */
    public static final int ORDER_DESC = 97;
    /**
     * Any int other than these two is left unchanged by nextOrderType and rejected by
     * supportUpdateOrder.
     */
    public static final int ORDER_ASC = 98;

    /**
     * Builds one row per item in input order and stamps every row with the given rankType. An
     * empty list gives an empty result, and a null list throws NullPointerException.
     */
    public static ArrayList<StockRank> convertToStockRank(List<OldPortFolio> list, int rankType) {
        ArrayList<StockRank> ranks = new ArrayList<>();
        for (OldPortFolio item : list) {
            StockRank rank = new StockRank();
            rank.symbol = item.getSymbol();
            rank.name = item.getName();
            rank.current = item.getCurrent();
            rank.percent = item.getPercentage();
            rank.rankType = rankType;
            ranks.add(rank);
        }
        return ranks;
    }

    /**
     * Uses the Cn price and percent of each A/H pair, so the other side's values never reach the
     * rows.
     */
    public static ArrayList<StockRank> convertAhQuoteToStockRank(ArrayList<AHStockQuote> list, int rankType) {
        ArrayList<StockRank> ranks = new ArrayList<>();
        for (AHStockQuote item : list) {
            StockRank rank = new StockRank();
            rank.symbol = item.getSymbol();
            rank.name = item.getName();
            rank.current = item.getCurrentCn();
            rank.percent = item.getPercentCn();
            rank.rankType = rankType;
            ranks.add(rank);
        }
        return ranks;
    }

    /**
     * The item's code becomes the symbol; only symbol, name, current and percentage are set on
     * each new OldPortFolio.
     */
    public static ArrayList<OldPortFolio> parseHotStockResult(List<HotStocksBean.ItemsBean> items) {
        ArrayList<OldPortFolio> list = new ArrayList<>();
        for (HotStocksBean.ItemsBean item : items) {
            OldPortFolio portfolio = new OldPortFolio();
            portfolio.setSymbol(item.getCode());
            portfolio.setName(item.getName());
            portfolio.setCurrent(item.getCurrent());
            portfolio.setPercentage(item.getPercent());
            list.add(portfolio);
        }
        return list;
    }

    public static ArrayList<OldPortFolio> parseUSNewIpoRankResult(List<OldPortFolio> items) {
        // New list holding the same element references, so changing the list does not affect
        // items, but changing an element does.
        return new ArrayList<>(items);
    }

    /**
     * 涨幅榜在降序与升序之间切换
     */
    public static int nextOrderType(int orderType) {
        // For example, 97 gives 98 and 98 gives 97, while 5 comes back as 5.
        if (orderType == ORDER_DESC) {
            return ORDER_ASC;
        } else if (orderType == ORDER_ASC) {
            return ORDER_DESC;
        }
        return orderType;
    }

    public static boolean supportUpdateOrder(int orderType) {
        return orderType == ORDER_DESC || orderType == ORDER_ASC;
    }

    /**
     * True only for ORDER_DESC; ORDER_ASC and any other value return false.
     */
    public static boolean isRiseRankType(int orderType) {
        return orderType == ORDER_DESC;
    }
}
