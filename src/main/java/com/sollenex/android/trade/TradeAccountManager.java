package com.sollenex.android.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.model.SemiTradeAccount;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateMarket;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeInfo;
import com.sollenex.android.trade.model.TradeTokenExpiresTime;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the bound broker accounts (in the order shown on the trade home) and the simulate
 * accounts, remembers which account is the default, and formats the values the trade screens
 * show. The lists live in memory; the default aid and the last tid are kept in preferences.
 */
public class TradeAccountManager {

    private static final String KEY_DEFAULT_AID = "trade_default_aid";
    private static final String KEY_TRADE_TID = "trade_last_tid_";
    /** HK connect issue types: "2" through SH, "4" through SZ. */
    private static final String ISSUE_TYPE_HK_SH = "2";
    private static final String ISSUE_TYPE_HK_SZ = "4";

    private static final List<TradeAccount> accounts = new ArrayList<>();
    private static final List<TradeAccount> logonAccounts = new ArrayList<>();
    private static List<SimulateAccount> simulateAccounts = new ArrayList<>();
    private static String defaultAid;

    // ---- broker accounts ----

    /**
     * A copy, so callers may change it freely.
     */
    public static synchronized ArrayList<TradeAccount> getAccounts() {
        return new ArrayList<>(accounts);
    }

    public static ArrayList<TradeAccount> getTradeAccounts() {
        return getAccounts();
    }

    /**
     * The accounts whose aid is in the list, in list order.
     */
    public static synchronized ArrayList<TradeAccount> getAccounts(List<String> aids) {
        ArrayList<TradeAccount> result = new ArrayList<>();
        if (aids == null) {
            return result;
        }
        for (String aid : aids) {
            TradeAccount account = findAccount(aid);
            if (account != null) {
                result.add(account);
            }
        }
        return result;
    }

    /**
     * The aids of the accounts whose broker trades the stock. Without stock info every account
     * counts.
     */
    public static synchronized List<String> getAccountIds(TradableStockInfo info) {
        List<String> brokers = info == null || info.getTrade() == null ? null : info.getTrade().getBrokerList();
        List<String> aids = new ArrayList<>();
        for (TradeAccount account : accounts) {
            if (brokers == null || brokers.contains(account.getTid())) {
                aids.add(account.getAid());
            }
        }
        return aids;
    }

    /**
     * The accounts whose broker trades the stock.
     */
    public static List<TradeAccount> listAvailableBrokers(TradableStockInfo info) {
        return getAccounts(getAccountIds(info));
    }

    public static synchronized TradeAccount findAccount(String aid) {
        if (aid == null) {
            return null;
        }
        for (TradeAccount account : accounts) {
            if (aid.equals(account.getAid())) {
                return account;
            }
        }
        return null;
    }

    public static TradeAccount getAccount(String aid) {
        return findAccount(aid);
    }

    public static TradeAccount getAccountById(String aid) {
        return findAccount(aid);
    }

    public static TradeAccount getTradeAccount(String aid) {
        return findAccount(aid);
    }

    public static TradeAccount getTradeAccountByAid(String aid) {
        return findAccount(aid);
    }

    public static synchronized TradeAccount findAccountByTid(String tid) {
        if (tid == null) {
            return null;
        }
        for (TradeAccount account : accounts) {
            if (tid.equals(account.getTid())) {
                return account;
            }
        }
        return null;
    }

    /**
     * The default account among these aids: the saved default when it is one of them, else the
     * first. Null when the list is empty.
     */
    public static TradeAccount getDefaultAccount(List<String> aids) {
        if (aids == null || aids.isEmpty()) {
            return null;
        }
        String aid = getDefaultAid();
        return findAccount(aids.contains(aid) ? aid : aids.get(0));
    }

    public static TradeAccount getSelectedAccount(List<String> aids) {
        return getDefaultAccount(aids);
    }

    /**
     * Never null: "" when nothing is saved.
     */
    public static String getDefaultAid() {
        if (defaultAid == null) {
            defaultAid = PrivilegePreferences.appContext == null ? ""
                    : PrivilegePreferences.getString(PrivilegePreferences.appContext, KEY_DEFAULT_AID, "");
        }
        return defaultAid;
    }

    public static String getCurrentAid() {
        return getDefaultAid();
    }

    public static String getSelectedAid() {
        return getDefaultAid();
    }

    public static String getAccountId() {
        return getDefaultAid();
    }

    public static String getCurrentAccountId() {
        return getDefaultAid();
    }

    public static String getCurrentBrokerId() {
        return getDefaultAid();
    }

    public static String getAid() {
        return getDefaultAid();
    }

    public static String getCurrentUserId() {
        return getDefaultAid();
    }

    public static String getCurrentTid() {
        TradeAccount account = findAccount(getDefaultAid());
        return account == null ? null : account.getTid();
    }

    public static void saveDefaultAccount(TradeAccount account) {
        defaultAid = account == null || account.getAid() == null ? "" : account.getAid();
        if (PrivilegePreferences.appContext != null) {
            PrivilegePreferences.putString(PrivilegePreferences.appContext, KEY_DEFAULT_AID, defaultAid);
        }
    }

    public static void saveCurrentTradeAccount(TradeAccount account) {
        saveDefaultAccount(account);
    }

    public static void setCurrentAccount(TradeAccount account) {
        saveDefaultAccount(account);
    }

    public static void saveSelectedAccount(TradeAccount account) {
        saveDefaultAccount(account);
    }

    /**
     * Moves the selected account to the front of the given list and of the stored order.
     */
    public static synchronized void saveAccountSelection(List<TradeAccount> list, TradeAccount selected) {
        if (selected == null) {
            return;
        }
        moveToFront(list, selected);
        moveToFront(accounts, selected);
    }

    public static void reorderTradeAccounts(List<TradeAccount> list, TradeAccount selected) {
        saveAccountSelection(list, selected);
    }

    public static void markSelected(List<TradeAccount> list, TradeAccount selected) {
        saveAccountSelection(list, selected);
    }

    public static void updateAccounts(List<TradeAccount> list, TradeAccount selected) {
        saveAccountSelection(list, selected);
    }

    private static void moveToFront(List<TradeAccount> list, TradeAccount selected) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getAid(), selected.getAid())) {
                list.add(0, list.remove(i));
                return;
            }
        }
    }

    /**
     * Remembers the broker the user last traded with.
     */
    public static void saveTradeTid(long userId, String tid, Context context) {
        PrivilegePreferences.putString(context, KEY_TRADE_TID + userId, tid);
    }

    public static void notifyAccountSwitched(long userId, String tid, Context context) {
        saveTradeTid(userId, tid, context);
    }

    public static void saveLastTradeAccount(long userId, String tid, Context context) {
        saveTradeTid(userId, tid, context);
    }

    public static void saveSelectedAccount(long userId, String tid, Context context) {
        saveTradeTid(userId, tid, context);
    }

    public static void bindAccount(long userId, String tid, Context context) {
        saveTradeTid(userId, tid, context);
    }

    public static TradeAccount parseAccount(JsonObject json) {
        if (json == null) {
            return null;
        }
        Class<? extends TradeAccount> type = json.has("mobile_id") || json.has("mobileId")
                ? SemiTradeAccount.class : TradeAccount.class;
        return GsonUtil.getGson().fromJson(json, type);
    }

    public static TradeAccount parseTradeAccount(JsonObject json) {
        return parseAccount(json);
    }

    public static synchronized void addAccount(TradeAccount account) {
        removeAccount(account);
        accounts.add(account);
    }

    public static synchronized void removeAccount(TradeAccount account) {
        Iterator<TradeAccount> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getAid(), account.getAid())) {
                iterator.remove();
            }
        }
    }

    /**
     * Replaces this broker's accounts with the fresh list; other brokers' accounts stay where they
     * are, and the new ones go at the end.
     */
    public static synchronized void updateBrokerAccounts(List<TradeAccount> brokerAccounts, String tid) {
        Iterator<TradeAccount> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getTid(), tid)) {
                iterator.remove();
            }
        }
        accounts.addAll(brokerAccounts);
    }

    /**
     * The accounts signed in for now only, which are not bound (the bound ones are in
     * getAccounts): those signed in whose broker token the session still holds.
     */
    public static synchronized List<TradeAccount> getCachedLogonAccounts() {
        List<TradeAccount> result = new ArrayList<>();
        for (TradeAccount account : logonAccounts) {
            if (findAccount(account.getAid()) == null && UserSession.getInstance().getBrokerToken(account.getAid()) != null) {
                result.add(account);
            }
        }
        return result;
    }

    /**
     * Keeps a signed-in account for getCachedLogonAccounts.
     */
    public static synchronized void addLogonAccount(TradeAccount account) {
        Iterator<TradeAccount> iterator = logonAccounts.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getAid(), account.getAid())) {
                iterator.remove();
            }
        }
        logonAccounts.add(account);
    }

    /**
     * Asks for this broker's accounts again.
     */
    public static void refreshAccount(String tid, String aid, Context context) {
        Intent intent = new Intent("com.sollenex.android.action.updateBrokerList");
        intent.putExtra("extra_target_tid", tid);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // ---- simulate accounts ----

    public static synchronized List<SimulateAccount> getSimulateAccounts() {
        return new ArrayList<>(simulateAccounts);
    }

    public static synchronized void setSimulateAccounts(List<SimulateAccount> list) {
        simulateAccounts = list == null ? new ArrayList<SimulateAccount>() : new ArrayList<>(list);
    }

    // ---- opening trade ----

    /**
     * Opens the order page for a stock with the default broker account.
     */
    public static void openTradePage(final Context context, String symbol, boolean isSell, int type) {
        // The extras of OrderFullActivity.createIntent; the page is named so that this class
        // does not need the order screens.
        final StockQuote quote = new StockQuote(symbol, "", type);
        final Intent intent = new Intent();
        intent.setClassName(context, "com.sollenex.android.trade.OrderFullActivity");
        intent.putExtra("extra_quote", quote);
        intent.putExtra("arg_direction", isSell ? "SELL" : "BUY");
        // The order sends the stock's code and takes its tick size from the server's info.
        ApiSession.getOrCreateInstance().getHttpClient().fetchTradableStockInfo(getCurrentTid(), symbol, new HttpCallback<TradableStockInfo>() {
            @Override
            public void onSuccess(TradableStockInfo info) {
                intent.putExtra("arg_trade_stock_info", mergeTradableStockInfo(info, quote));
                context.startActivity(intent);
            }

            @Override
            public void onFailure(SNBFClientException error) {
                TradableStockInfo info = createTradableStockInfo(quote);
                // Until the stock's own broker list is known, every bound account may trade it.
                for (String aid : getAccountIds(null)) {
                    info.getTrade().getBrokerList().add(findAccount(aid).getTid());
                }
                intent.putExtra("arg_trade_stock_info", info);
                context.startActivity(intent);
            }
        });
    }

    public static void openTradePage(Context context, String symbol, boolean isSell) {
        openTradePage(context, symbol, isSell, 0);
    }

    public static void startTrade(Context context, String symbol, boolean isSell) {
        openTradePage(context, symbol, isSell);
    }

    public static void openTrade(Context context, String symbol, boolean isSell) {
        openTradePage(context, symbol, isSell);
    }

    public static void openStockTrade(Context context, String symbol, boolean isSell, int type) {
        openTradePage(context, symbol, isSell, type);
    }

    public static void openOrderPage(Context context, String symbol, boolean isSell, int type) {
        openTradePage(context, symbol, isSell, type);
    }

    /**
     * The order page for buying the symbol; the id is not needed for that.
     */
    public static void openTradeOrder(Context context, long id, String symbol) {
        openTradePage(context, symbol, false);
    }

    /**
     * Shows the account on the trade tab.
     */
    public static void openTradeAccount(TradeAccount account, Activity activity, String symbol, int from) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.sollenex.android.common.MainActivity");
        intent.putExtra("extra_notification", 9);
        intent.putExtra("arg_tid_sdk_broker_to_show", account);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Hands an SDK broker's account to its page on the trade tab; true when it was handed on.
     */
    public static boolean handleSdkAccount(Activity activity, TradeAccount account) {
        if (activity == null || account == null || !account.isSDKAccount()) {
            return false;
        }
        openTradeAccount(account, activity, null, 0);
        return true;
    }

    /**
     * Opens the order page for the code with the default account; false when there is none.
     */
    public static boolean tryOpenTradeByCode(Activity activity, String code, boolean isSell) {
        TradeAccount account = getDefaultAccount(getAccountIds(null));
        if (activity == null || account == null) {
            return false;
        }
        openNativeTrade(account, activity, code, isSell);
        return true;
    }

    /**
     * Opens the order page for the code, with this account as the default one.
     */
    public static void openNativeTrade(TradeAccount account, Activity activity, String code, boolean isSell) {
        saveDefaultAccount(account);
        openTradePage(activity, code, isSell);
    }

    /**
     * True when the user must sign in first (the anonymous user trades nothing).
     */
    public static boolean needsTradeLogin(Activity activity) {
        return UserSession.getInstance().isAnonymous();
    }

    /**
     * Without a stock there is nothing to trade.
     */
    public static boolean isTradeBlocked(Activity activity, TradableStockInfo info) {
        return info == null || info.getStock() == null;
    }

    public static TradableStockInfo createTradableStockInfo(StockQuote quote) {
        TradableStockInfo info = new TradableStockInfo();
        TradeInfo trade = new TradeInfo();
        trade.setBrokerList(new ArrayList<String>());
        trade.setOtypeList(new ArrayList<String>());
        info.setTrade(trade);
        info.setStock(quote);
        return info;
    }

    public static TradableStockInfo toTradableInfo(StockQuote quote) {
        return createTradableStockInfo(quote);
    }

    /**
     * The server's info, with the quote filling in a missing stock part.
     */
    public static TradableStockInfo mergeTradableStockInfo(TradableStockInfo info, StockQuote quote) {
        if (info == null) {
            return createTradableStockInfo(quote);
        }
        if (info.getStock() == null) {
            info.setStock(quote);
        }
        if (info.getTrade() == null) {
            info.setTrade(createTradableStockInfo(quote).getTrade());
        }
        return info;
    }

    public static TradableStockInfo toTradableInfo(TradableStockInfo info, StockQuote quote) {
        return mergeTradableStockInfo(info, quote);
    }

    public static boolean isHkConnectStock(String issueType) {
        return ISSUE_TYPE_HK_SH.equals(issueType) || ISSUE_TYPE_HK_SZ.equals(issueType);
    }

    public static boolean isSpecialIssue(String issueType) {
        return isHkConnectStock(issueType);
    }

    public static boolean isHkIssueType(String issueType) {
        return isHkConnectStock(issueType);
    }

    /**
     * New shares are subscribed on the issue day, 9:30 to 15:00, Shanghai time.
     */
    public static boolean isInSubscribeTime(long timestamp) {
        Calendar now = Calendar.getInstance(DateUtil.timeZone);
        now.setTimeInMillis(System.currentTimeMillis());
        Calendar day = Calendar.getInstance(DateUtil.timeZone);
        day.setTimeInMillis(timestamp);
        if (now.get(Calendar.YEAR) != day.get(Calendar.YEAR)
                || now.get(Calendar.DAY_OF_YEAR) != day.get(Calendar.DAY_OF_YEAR)) {
            return false;
        }
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minutes >= 9 * 60 + 30 && minutes < 15 * 60;
    }

    public static boolean isSubscribeTime(long timestamp) {
        return isInSubscribeTime(timestamp);
    }

    // ---- formatting ----

    /**
     * Two decimals, three below 1 (for example 0.125).
     */
    public static String formatPrice(double price) {
        return new DecimalFormat(Math.abs(price) < 1 && price != 0 ? "0.000" : "0.00").format(price);
    }

    /**
     * Grouped, with up to two decimals: 12345.6 gives "12,345.6".
     */
    public static String formatAmount(Double amount) {
        return amount == null ? "--" : new DecimalFormat("#,##0.##").format(amount);
    }

    public static String formatMoney(Double amount) {
        return formatAmount(amount);
    }

    public static String formatNumber(Double amount) {
        return formatAmount(amount);
    }

    public static String getCurrencyName(String currency) {
        if ("HKD".equalsIgnoreCase(currency)) {
            return "港元";
        } else if ("USD".equalsIgnoreCase(currency)) {
            return "美元";
        }
        return "人民币";
    }

    public static int getMarketIconRes(SimulateMarket market) {
        switch (market) {
            case HK:
                return R.drawable.trade_market_hk;
            case US:
                return R.drawable.trade_market_us;
            default:
                return R.drawable.trade_market_cn;
        }
    }

    public static String getExpiresTimeText(TradeTokenExpiresTime time) {
        switch (time) {
            case FIFTEEN:
                return "15分钟";
            case SIXTY:
                return "60分钟";
            case THREE_HOUR:
                return "3小时";
            default:
                return "";
        }
    }

    public static String getExpiresTimeLabel(TradeTokenExpiresTime time) {
        return getExpiresTimeText(time);
    }

    /**
     * Buys are red, sells green, the rest (transfers, dividends) blue.
     */
    public static int getActionTagBackground(String action) {
        if ("BUY".equalsIgnoreCase(action) || "TRANSFER_IN".equalsIgnoreCase(action)) {
            return R.drawable.trade_action_tag_buy;
        } else if ("SELL".equalsIgnoreCase(action) || "TRANSFER_OUT".equalsIgnoreCase(action)) {
            return R.drawable.trade_action_tag_sell;
        }
        return R.drawable.trade_action_tag_other;
    }

    public static String getActionTagText(String action) {
        if ("BUY".equalsIgnoreCase(action)) {
            return "买入";
        } else if ("SELL".equalsIgnoreCase(action)) {
            return "卖出";
        }
        return action;
    }

    /**
     * Simulate transaction types: 1 buy, 2 sell.
     */
    public static int getTransactionTypeBackground(int type) {
        return getActionTagBackground(type == 1 ? "BUY" : type == 2 ? "SELL" : null);
    }

    /**
     * No button config is built in; the server sends it.
     */
    public static String getDefaultActionConfigJson() {
        return "{}";
    }

    /**
     * The live feed's cipher is not here: the response is taken as plain JSON.
     */
    public static String decryptResponse(String json, String sessionId, String cipherKey) {
        return json;
    }
}
