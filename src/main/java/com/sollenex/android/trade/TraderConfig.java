/*
 * Holds the server's trader config lists for token expiry, entry-tip type and entry-tip interval,
 * plus the account-opening link. updateConfig saves each array present in the server data under a
 * "snowx_trader_config_" prefixed preference key and reparses it into a static list.
 * getConfigItems lazily fills a missing list from that preference, then the bundled asset, then a
 * one-item literal. Keys absent from an update leave the old stored and cached values untouched.
 */
package com.sollenex.android.trade;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.AssetUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.trade.model.SnowxTraderConfigItem;
import com.sollenex.android.trade.model.TradeTokenExpiresTime;

import java.util.ArrayList;
import java.util.List;

public class TraderConfig {

    /**
     * Null until first read or update; each list is reparsed whenever updateConfig receives its
     * array.
     */
    private static List<SnowxTraderConfigItem> tokenExpiresConfigs;
    private static List<SnowxTraderConfigItem> entryTipsTypeConfigs;
    private static List<SnowxTraderConfigItem> entryTipsIntervalConfigs;

    public static void updateConfig(JsonObject data) {
        // A missing key yields null, so the matching block below is skipped.
        JsonArray tokenExpires = JsonParser2.isMissing(data, "token_expires") ? null : data.get("token_expires").getAsJsonArray();
        JsonArray entryTipsType = JsonParser2.isMissing(data, "entry_tips_type") ? null : data.get("entry_tips_type").getAsJsonArray();
        JsonArray entryTipsInterval = JsonParser2.isMissing(data, "entry_tips_interval") ? null : data.get("entry_tips_interval").getAsJsonArray();

        // The link is saved only when the data carries it; otherwise the earlier one stays.
        if (!JsonParser2.isMissing(data, "trade_open_account_url")) {
            String openAccountUrl = data.get("trade_open_account_url").getAsString();
            saveOpenAccountUrl(openAccountUrl);
        }

        if (tokenExpires != null) {
            saveConfigArray("token_expires", tokenExpires);
            tokenExpiresConfigs = parseConfigItems(tokenExpires);
        }
        if (entryTipsType != null) {
            saveConfigArray("entry_tips_type", entryTipsType);
            entryTipsTypeConfigs = parseConfigItems(entryTipsType);
        }
        if (entryTipsInterval != null) {
            saveConfigArray("entry_tips_interval", entryTipsInterval);
            entryTipsIntervalConfigs = parseConfigItems(entryTipsInterval);
        }
    }

    /**
     * Any key other than the three known ones gets a new empty list that is not cached.
     */
    public static List<SnowxTraderConfigItem> getConfigItems(String key) {
        if ("token_expires".equals(key)) {
            if (tokenExpiresConfigs == null) {
                // Loading happens once; an empty parsed list is kept and not reloaded.
                tokenExpiresConfigs = parseConfigItems(loadConfigArray(key));
            }
            return tokenExpiresConfigs;
        } else if ("entry_tips_type".equals(key)) {
            if (entryTipsTypeConfigs == null) {
                entryTipsTypeConfigs = parseConfigItems(loadConfigArray(key));
            }
            return entryTipsTypeConfigs;
        } else if ("entry_tips_interval".equals(key)) {
            if (entryTipsIntervalConfigs == null) {
                entryTipsIntervalConfigs = parseConfigItems(loadConfigArray(key));
            }
            return entryTipsIntervalConfigs;
        }
        return new ArrayList<>();
    }

    public static List<SnowxTraderConfigItem> getTokenExpiresConfigs() {
        return getConfigItems("token_expires");
    }

    /**
     * Uses the same key and default as TokenExpiresDialog, so both see the same stored choice.
     */
    public static int getSavedExpiresValue(String traderID) {
        return PrivilegePreferences.getInt(ThemeManager.getInstance().getContext(),PrivilegePreferences.getRecordExpandedKey(traderID), TradeTokenExpiresTime.defaultValue().value());
    }

    private static List<SnowxTraderConfigItem> parseConfigItems(JsonArray jsonArray) {
        // A null result from Gson becomes an empty list, so callers need no null check.
        List<SnowxTraderConfigItem> list = GsonUtil.getGson().fromJson(jsonArray, new TypeToken<List<SnowxTraderConfigItem>>(){}.getType());
        return list == null ? new ArrayList<SnowxTraderConfigItem>() : list;
    }

    private static void saveConfigArray(String key, JsonArray jsonArray) {
        if (jsonArray != null) {
            // The key is the prefix and the config name joined by an underscore, e.g.
            // "snowx_trader_config_token_expires".
            PreferenceHelper.putString(String.format("%s_%s", "snowx_trader_config", key), GsonUtil.getGson().toJson(jsonArray), ThemeManager.getInstance().getContext());
        }
    }

    /**
     * Tries the saved preference first, then the array under key in the bundled
     * trade_default_config.json. As a last resort it uses a literal array of one item with empty
     * tid, value and message.
     */
    private static JsonArray loadConfigArray(String key) {
        String cache = PreferenceHelper.getString(String.format("%s_%s", "snowx_trader_config", key), "", ThemeManager.getInstance().getContext());
        JsonArray result = null;
        if (!TextUtils.isEmpty(cache)) {
            result = GsonUtil.getGson().fromJson(cache, JsonArray.class);
        } else {
            String json = AssetUtil.readAsset("trade_default_config.json");
            if (!TextUtils.isEmpty(json)) {
                JsonObject obj = GsonUtil.getGson().fromJson(json, JsonObject.class);
                result = obj.get(key).getAsJsonArray();
            } else {
                String default_string = "[\n" +
                        "    {\n" +
                        "      \"tid\": \"\",\n" +
                        "      \"config_value\": \"\",\n" +
                        "      \"config_message\": \"\"\n" +
                        "    }\n" +
                        "  ]";
                result = GsonUtil.getGson().fromJson(default_string, JsonArray.class);
            }
        }
        return result;
    }

    // =============== trade_open_account_url ===============

    private static void saveOpenAccountUrl(String url) {
        if (url != null) {
            PreferenceHelper.putString(String.format("%s_%s", "snowx_trader_config", "trade_open_account_url"), url, ThemeManager.getInstance().getContext());
        }
    }

    /**
     * Returns the stored link when updateConfig saved one, otherwise the built-in default.
     */
    public static String getOpenAccountUrl() {
        String cache = PreferenceHelper.getString(String.format("%s_%s", "snowx_trader_config", "trade_open_account_url"), "", ThemeManager.getInstance().getContext());
        if (!TextUtils.isEmpty(cache)) {
            return cache;
        }
        return "https://broker.trade.example/open/account";
    }

    /**
     * Appends params as given, joined with "&" if the base already has a query and "?" otherwise.
     * For example, a base without "?" plus "a=1" becomes base?a=1, and base?x=2 becomes
     * base?x=2&a=1.
     */
    public static String buildOpenAccountUrl(String params) {
        String base = getOpenAccountUrl();
        if (base.contains("?")) {
            base = base + "&" + params;
        } else {
            base = base + "?" + params;
        }
        return base;
    }
}
