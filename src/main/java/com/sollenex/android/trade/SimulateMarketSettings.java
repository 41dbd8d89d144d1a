/*
 * Stores and reads a simulated portfolio's fee settings in PrivilegePreferences, keyed per market
 * and per user. Commission and tax each have an int type and a double value. Each public getter or
 * setter passes a fixed setting name to one of four private int or double helpers. Each helper
 * builds the key with buildSettingKey and uses the context from ThemeManager, so that context must
 * be available before any call.
 */
package com.sollenex.android.trade;

import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.trade.model.SimulateMarket;

/**
 * 模拟组合费用设置
 */
public class SimulateMarketSettings {
    /**
     * 佣金
     */
    public static int getCommissionType(SimulateMarket market, String marketUserId) {
        // A type that has never been written reads as 2, the default in readIntSetting. A value
        // that has never been written reads as 0.0, the default in readDoubleSetting.
        return readIntSetting("COMMISSION_TYPE", market, marketUserId);
    }

    public static void setCommissionType(SimulateMarket market, String marketUserId, int type) {
        writeIntSetting("COMMISSION_TYPE", market, marketUserId, type);
    }

    public static double getCommissionValue(SimulateMarket market, String marketUserId) {
        return readDoubleSetting("COMMISSION_VALUE", market, marketUserId);
    }

    public static void setCommissionValue(SimulateMarket market, String marketUserId, double value) {
        writeDoubleSetting("COMMISSION_VALUE", market, marketUserId, value);
    }

    /**
     * 税费
     */
    public static int getTaxType(SimulateMarket market, String marketUserId) {
        return readIntSetting("TAX_TYPE", market, marketUserId);
    }

    public static void setTaxType(SimulateMarket market, String marketUserId, int type) {
        writeIntSetting("TAX_TYPE", market, marketUserId, type);
    }

    public static double getTaxValue(SimulateMarket market, String marketUserId) {
        return readDoubleSetting("TAX_VALUE", market, marketUserId);
    }

    public static void setTaxValue(SimulateMarket market, String marketUserId, double value) {
        writeDoubleSetting("TAX_VALUE", market, marketUserId, value);
    }

    /**
     * Returns 2 for a key that has no stored int, so every new market and user pair starts with
     * type 2 for both commission and tax.
     */
    private static int readIntSetting(String type, SimulateMarket market, String marketUserId) {
        String key = buildSettingKey(type, market, marketUserId);
        return PrivilegePreferences
                .getInt(ThemeManager.getInstance().getContext(), key, 2);
    }

    /**
     * Falls back to 0.0 when nothing is stored, so an unset commission or tax value reads as zero.
     */
    private static double readDoubleSetting(String type, SimulateMarket market, String marketUserId) {
        String key = buildSettingKey(type, market, marketUserId);
        return PrivilegePreferences
                .getDouble(ThemeManager.getInstance().getContext(), key, 0.0);
    }

    private static void writeDoubleSetting(String type, SimulateMarket market, String marketUserId, double value) {
        String key = buildSettingKey(type, market, marketUserId);
        PrivilegePreferences
                .putDouble(ThemeManager.getInstance().getContext(), key, value);
    }

    private static void writeIntSetting(String type, SimulateMarket market, String marketUserId, int value) {
        String key = buildSettingKey(type, market, marketUserId);
        PrivilegePreferences
                .putInt(ThemeManager.getInstance().getContext(), key, value);
    }

    /**
     * The parts are joined with no separator, for example "Simulate_" + "TAX_TYPE" +
     * market.toString() + userId. Stored values therefore depend on the exact text of
     * market.toString(). market must not be null, since toString is called on it.
     */
    private static String buildSettingKey(String type, SimulateMarket market, String marketUserId) {
        return "Simulate_" + type + market.toString() + marketUserId;
    }

}
