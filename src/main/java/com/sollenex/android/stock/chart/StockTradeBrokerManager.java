/*
 * Keeps two shared tables of 20 levels each, one for side 1 and one for side -1, where each level
 * holds a list of broker names. JSON snapshots (parseBuyBrokers/parseSellBrokers) and pushed
 * updates (updateBuyBroker/updateSellBroker) overwrite the entry at index level-1 in place. Each
 * of them returns the live shared list, not a copy. createBuyBrokerItem/createSellBrokerItem turn
 * a pushed record that has been split into fields into a one-element list without touching the
 * tables, and its element can then be passed to an update method.
 */
package com.sollenex.android.stock.chart;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.stockchart.model.StockTradeBroker;

import java.util.ArrayList;
import java.util.List;

public class StockTradeBrokerManager {

    private volatile static StockTradeBrokerManager instance;

    /**
     * Static, so every caller shares these tables. Index i holds level i+1.
     */
    private static List<StockTradeBroker> buyBrokers = new ArrayList<>();
    private static List<StockTradeBroker> sellBrokers = new ArrayList<>();

    private StockTradeBrokerManager() {

    }

    public static StockTradeBrokerManager getInstance() {
        if (instance == null) {
            synchronized (StockTradeBrokerManager.class) {
                if (instance == null) {
                    instance = new StockTradeBrokerManager();
                    // Fills the tables only on first creation, while still holding the lock.
                    initBrokerLists();
                }
            }
        }
        return instance;
    }

    // Fills both sides with 20 empty levels, numbered from 1
    private static void initBrokerLists() {
        // Each level gets its own empty item list, an empty symbol and an item total of 0. The
        // loops append, so the lists must be empty beforehand, as they are on first creation and
        // after the clears in resetBrokers.
        for (int i = 0; i < 20; i++) {
            List<StockTradeBroker.BrokerTradeItem> tradeItems = new ArrayList<>();
            StockTradeBroker buyBroker = createBroker("", 1, i + 1, tradeItems);
            buyBrokers.add(buyBroker);
        }

        for (int i = 0; i < 20; i++) {
            List<StockTradeBroker.BrokerTradeItem> tradeItems = new ArrayList<>();
            StockTradeBroker sellBroker = createBroker("", -1, i + 1, tradeItems);
            sellBrokers.add(sellBroker);
        }
    }

    /**
     * Rebuilds both sides at once, so any caller that resets one side also wipes the other.
     */
    public void resetBrokers() {
        if (buyBrokers != null && buyBrokers.size() > 0) {
            buyBrokers.clear();
        }
        if (sellBrokers != null && sellBrokers.size() > 0) {
            sellBrokers.clear();
        }
        initBrokerLists();
    }

    /**
     * The item total mirrors the list size, and is 0 for a null or empty list.
     */
    private static StockTradeBroker createBroker(String symbol, int side, int level, List<StockTradeBroker.BrokerTradeItem> tradeItems) {
        StockTradeBroker broker = new StockTradeBroker();
        broker.setSymbol(symbol);
        broker.setSide(side);
        broker.setLevel(level);
        broker.setTradeItems(tradeItems);
        if (tradeItems != null && tradeItems.size() > 0) {
            broker.setItemTotal(tradeItems.size());
        } else {
            broker.setItemTotal(0);
        }
        return broker;
    }


    /**
     * Expects data.buy to be an array of objects with symbol, side, level and a brokers array of
     * strings, and the reply must contain a data object. Levels absent from the reply keep their
     * previous contents, because nothing is cleared first.
     */
    public List<StockTradeBroker> parseBuyBrokers(JsonObject json) {
        JsonObject data = json.getAsJsonObject("data");
        JsonArray buyArray = data.getAsJsonArray("buy");

        if (buyArray != null && buyArray.size() > 0) {
            for (int i = 0; i < buyArray.size(); i++) {
                JsonObject broker = buyArray.get(i).getAsJsonObject();
                String symbol = JsonParser2.getStringOrNull(broker, "symbol");
                // A missing side or level reads as 0. Level 0 is outside 1..20, so setBuyBroker
                // ignores that entry.
                int side = JsonParser2.getIntOrZero(broker, "side");
                int level = JsonParser2.getIntOrZero(broker, "level");

                JsonArray tradeArray = broker.getAsJsonArray("brokers");

                List<StockTradeBroker.BrokerTradeItem> brokerTradeItems = new ArrayList<>();

                if (tradeArray != null && tradeArray.size() > 0) {
                    for (int j = 0; j < tradeArray.size(); j++) {
                        StockTradeBroker.BrokerTradeItem brokerTradeItem = new StockTradeBroker.BrokerTradeItem();
                        brokerTradeItem.setBroker(tradeArray.get(j).getAsString());
                        brokerTradeItems.add(brokerTradeItem);
                    }
                }

                setBuyBroker(symbol, side, level, brokerTradeItems);
            }
        } else {
            // An empty or missing buy array resets both sides, including the sell table.
            resetBrokers();
        }
        return buyBrokers;
    }

    /**
     * The sell-side counterpart of parseBuyBrokers; an empty sell array likewise resets both
     * sides.
     */
    public List<StockTradeBroker> parseSellBrokers(JsonObject json) {
        JsonObject data = json.getAsJsonObject("data");
        JsonArray sellArray = data.getAsJsonArray("sell");

        if (sellArray != null && sellArray.size() > 0) {
            for (int i = 0; i < sellArray.size(); i++) {
                JsonObject broker = sellArray.get(i).getAsJsonObject();
                String symbol = JsonParser2.getStringOrNull(broker, "symbol");
                int side = JsonParser2.getIntOrZero(broker, "side");
                int level = JsonParser2.getIntOrZero(broker, "level");

                JsonArray tradeArray = broker.getAsJsonArray("brokers");

                List<StockTradeBroker.BrokerTradeItem> brokerTradeItems = new ArrayList<>();

                if (tradeArray != null && tradeArray.size() > 0) {
                    for (int j = 0; j < tradeArray.size(); j++) {
                        StockTradeBroker.BrokerTradeItem brokerTradeItem = new StockTradeBroker.BrokerTradeItem();
                        brokerTradeItem.setBroker(tradeArray.get(j).getAsString());
                        brokerTradeItems.add(brokerTradeItem);
                    }
                }

                setSellBroker(symbol, side, level, brokerTradeItems);
            }
        } else {
            resetBrokers();
        }
        return sellBrokers;
    }

    public List<StockTradeBroker> updateBuyBroker(StockTradeBroker broker) {
        // Only side 1 is applied. Any other broker is ignored, yet the same live list is still
        // returned, so a holder of that list sees every later change.
        if (broker != null && broker.getSide() == 1) {
            Log.i("morgan", "updatePushBuyBroker:" + broker.toString());
            setBuyBroker(broker.getSymbol(), broker.getSide(), broker.getLevel(), broker.getTradeItems());
        }
        return buyBrokers;
    }

    public List<StockTradeBroker> updateSellBroker(StockTradeBroker broker) {
        // Only side -1 is applied here; everything else leaves the sell table untouched.
        if (broker != null && broker.getSide() == -1) {
            Log.i("morgan", "updatePushSellBroker:" + broker.toString());
            setSellBroker(broker.getSymbol(), broker.getSide(), broker.getLevel(), broker.getTradeItems());
        }
        return sellBrokers;
    }

    // parts: symbol, side, level, then broker names (or "null" when there are none)
    public List<StockTradeBroker> createBuyBrokerItem(String[] parts) {
        // For example, {"S","1","3","A","B"} gives level 3 with items A and B and a total of 2.
        // {"S","1","5","null"} gives an empty list with a total of 0. A side other than 1 returns
        // null. The array needs at least four fields, and a non-numeric side or level makes
        // Integer.parseInt throw.
        if (parts[1] != null && parseIntOrZero(parts[1]) == 1) {
            List<StockTradeBroker> stockTradeBrokers = new ArrayList<>();
            StockTradeBroker broker = new StockTradeBroker();
            broker.setSymbol(parts[0]);
            broker.setSide(parseIntOrZero(parts[1]));
            broker.setLevel(parseIntOrZero(parts[2]));

            List<StockTradeBroker.BrokerTradeItem> brokerTradeItems = new ArrayList<>();

            // The literal text "null" in the fourth field marks a level with no brokers.
            if (!parts[3].equals("null")) {
                for (int i = 3; i < parts.length; i++) {
                    StockTradeBroker.BrokerTradeItem brokerTradeItem = new StockTradeBroker.BrokerTradeItem();
                    brokerTradeItem.setBroker(parts[i]);
                    brokerTradeItems.add(brokerTradeItem);
                }
                broker.setTradeItems(brokerTradeItems);
                broker.setItemTotal(brokerTradeItems.size());
            } else {
                broker.setTradeItems(brokerTradeItems);
                broker.setItemTotal(0);
            }

            Log.i("casey", "createPushBuyBrokerItem:" + broker.toString());

            // Wrapped in a one-element list and not stored; the shared table changes only when
            // this broker is passed to updateBuyBroker.
            stockTradeBrokers.add(broker);
            return stockTradeBrokers;
        }
        return null;
    }

    public List<StockTradeBroker> createSellBrokerItem(String[] parts) {
        // Same parsing as createBuyBrokerItem, accepting only side -1.
        if (parts[1] != null && parseIntOrZero(parts[1]) == -1) {
            List<StockTradeBroker> stockTradeBrokers = new ArrayList<>();
            StockTradeBroker broker = new StockTradeBroker();
            broker.setSymbol(parts[0]);
            broker.setSide(parseIntOrZero(parts[1]));
            broker.setLevel(parseIntOrZero(parts[2]));

            List<StockTradeBroker.BrokerTradeItem> brokerTradeItems = new ArrayList<>();

            if (!parts[3].equals("null")) {
                for (int i = 3; i < parts.length; i++) {
                    StockTradeBroker.BrokerTradeItem brokerTradeItem = new StockTradeBroker.BrokerTradeItem();
                    brokerTradeItem.setBroker(parts[i]);
                    brokerTradeItems.add(brokerTradeItem);
                }
                broker.setTradeItems(brokerTradeItems);
                broker.setItemTotal(brokerTradeItems.size());
            } else {
                broker.setTradeItems(brokerTradeItems);
                broker.setItemTotal(0);
            }

            Log.i("casey", "createPushSellBrokerItem:" + broker.toString());

            stockTradeBrokers.add(broker);
            return stockTradeBrokers;
        }
        return null;
    }

    private void setBuyBroker(String symbol, int side, int level, List<StockTradeBroker.BrokerTradeItem> tradeItems) {
        // Level 1 maps to index 0. Levels outside 1..size are silently dropped, so level 21 is
        // ignored with 20 slots. The existing object is modified rather than replaced, so
        // references already handed out reflect the change.
        if (buyBrokers != null && level >= 1 && level <= buyBrokers.size()) {
            StockTradeBroker buyBroker = buyBrokers.get(level - 1);
            buyBroker.setSymbol(symbol);
            buyBroker.setSide(side);
            buyBroker.setLevel(level);
            if (tradeItems != null && tradeItems.size() > 0) {
                buyBroker.setItemTotal(tradeItems.size());
                buyBroker.setTradeItems(tradeItems);
            } else {
                buyBroker.setTradeItems(tradeItems);
                buyBroker.setItemTotal(0);
            }
        }
    }

    private void setSellBroker(String symbol, int side, int level, List<StockTradeBroker.BrokerTradeItem> tradeItems) {
        // Same bounds and in-place update as setBuyBroker, applied to the sell table.
        if (sellBrokers != null && level >= 1 && level <= sellBrokers.size()) {
            StockTradeBroker sellBroker = sellBrokers.get(level - 1);
            sellBroker.setSymbol(symbol);
            sellBroker.setSide(side);
            sellBroker.setLevel(level);
            if (tradeItems != null && tradeItems.size() > 0) {
                sellBroker.setItemTotal(tradeItems.size());
                sellBroker.setTradeItems(tradeItems);
            } else {
                sellBroker.setTradeItems(tradeItems);
                sellBroker.setItemTotal(0);
            }
        }
    }

    private static int parseIntOrZero(String intStr) {
        // Null or empty text gives 0, and "-1" gives -1. Any other non-numeric text makes
        // Integer.parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(intStr)) {
            return Integer.parseInt(intStr);
        }
        return 0;
    }


}
