/*
 * Syncs a fixed set of remote configuration entries and caches them locally. fetchConfigs sends
 * the list of config keys with the matching last-update timestamps. On a response, each entry goes
 * to its own apply method, which does nothing for a missing entry. When has_update is true, the
 * method stores the content and its updated timestamp under the key that the timestamp list reads
 * next time. Some entries also trigger a feature switch, a local broadcast, an image preload or a
 * reload of trade action configs. The anonymous check decides both which profile menu key is
 * requested and where its result is stored.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.base.AppInfo;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeActionConfigs;
import com.sollenex.android.trade.TraderConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 配置更新管理
 */
public class ConfigUpdateManager {
    private Context context = ThemeManager.getInstance().getContext();
    private SharedPreferences prefs = PreferenceHelper.getDefaultPreferences(context);

    /**
     * Builds the key list for the request. Its order must match getConfigUpdateTimes entry for
     * entry, ten in each, so every key sits at the same position as its own timestamp.
     */
    private String getConfigKeys() {
        return NumberFormatter.join(new String[]{
                "trade_module_config", //交易模块配置
                "stk_quote_type_field7",
                "stk_quote_main_type_field",
                "feature_grayscale_config",
                "trade_support_brokers", //交易支持的券商列表
                userAnonymous() ? "profile_menu_v10.9_anonymous" : "profile_menu_v11.5", //个人页菜单配置，匿名用户使用 v10.9_anonymous
                "stk_cata",
                "stk_hqzx_menu",
                "android_upgrade_config",
                "trade_home_menu_config_v10.0", //交易首页入口配置
        }, ",");
    }

    /**
     * The user counts as anonymous only when the session is anonymous and no user is logged in.
     */
    private boolean userAnonymous() {
        return UserSession.getInstance().isAnonymous() && !UserSession.isLoggedIn();
    }

    private long getFeatureGrayscaleUpdated(){
        // The key includes the app version name, so after an upgrade the stored timestamp starts
        // at 0 and the grayscale config is requested afresh.
        String key = "feature_gray_scale_config_config_updated_key" + AppInfo.getInstance().getVersionName(context);
        return PrivilegePreferences.getLong(context, key, 0);
    }

    /**
     * Timestamps are listed in the same order as getConfigKeys, with 0 for any entry that has
     * never been stored; the profile menu slot follows the same anonymous choice as the key list.
     */
    private String getConfigUpdateTimes() {
        return NumberFormatter.join(new long[]{
                prefs.getLong("snowx_trader_config_update_time", 0),
                prefs.getLong("quote_type_filed_map_config_updated6", 0),
                prefs.getLong("QUOTE_TYPE_SIMPLE_FILED_MAP_CONFIG_UPDATED", 0),
                getFeatureGrayscaleUpdated(),
                PreferenceHelper.getLong("trade_support_broker_config_updated", 0, context),
                userAnonymous()
                        ? PrivilegePreferences.getLong(context, "profile_menu_config_updated_anonymous", 0)
                        : PrivilegePreferences.getLong(context, "profile_menu_config_updated", 0),
                prefs.getLong("us_etf_category_updated", 0),
                prefs.getLong("quotes_center_global_category_updated", 0),
                prefs.getLong("android_apk_version_config_update", 0),
                PrivilegePreferences.getLong(context, "trade_action_button_last_sync", 0)
        }, ",");
    }

    public void fetchConfigs() {
        ApiSession.getHttpClient().getConfigs(getConfigKeys(), getConfigUpdateTimes(), new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                if (object == null) return;

                // Each entry is read by name, and getAsJsonObject yields null for an absent name,
                // which every apply method skips. Both profile menu names are tried because only
                // one of them was requested.
                applyTradeModuleConfig(object.getAsJsonObject("trade_module_config"));
                applyQuoteTypeFieldConfig(object.getAsJsonObject("stk_quote_type_field7"));
                saveQuoteTypeSimpleFieldMap(object.getAsJsonObject("stk_quote_main_type_field"));
                applyFeatureGrayscaleConfig(object.getAsJsonObject("feature_grayscale_config"));
                applyTradeSupportBrokers(object.getAsJsonObject("trade_support_brokers"));
                applyProfileMenuConfig(object.getAsJsonObject("profile_menu_v11.5"));
                applyProfileMenuConfig(object.getAsJsonObject("profile_menu_v10.9_anonymous"));
                applyUsEtfCategory(object.getAsJsonObject("stk_cata"));
                applyQuotesCenterGlobalCategory(object.getAsJsonObject("stk_hqzx_menu"));
                applyAndroidApkVersionConfig(object.getAsJsonObject("android_upgrade_config"));
                applyTradeHomeActionButton(object.getAsJsonObject("trade_home_menu_config_v10.0"));
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });
    }

    private void applyTradeModuleConfig(JsonObject tradeModuleConfigObject) {
        if (tradeModuleConfigObject == null) return;
        // has_update must be present and true. The content, if present, goes to TraderConfig, and
        // the timestamp is stored even when content is missing.
        if (tradeModuleConfigObject.has("has_update") && tradeModuleConfigObject.get("has_update").getAsBoolean()) {
            long updated = tradeModuleConfigObject.get("updated").getAsLong();
            if (!JsonParser2.isMissing(tradeModuleConfigObject, "content")) {
                TraderConfig.updateConfig(tradeModuleConfigObject.get("content").getAsJsonObject());
            }

            PreferenceHelper.putLong("snowx_trader_config_update_time", updated, context);
        }
    }

    private void applyQuoteTypeFieldConfig(JsonObject quoteTypeFieldObject) {
        // 设置初始化的 quote type filed map
        if (!prefs.contains("quote_type_filed_map_config") || TextUtils.isEmpty(prefs.getString("quote_type_filed_map_config", ""))) {
            // Seeds the cache from the bundled asset when nothing usable is stored. The asset is
            // read in 512-byte chunks, decoded as UTF-8 and passed to saveQuoteTypeFieldMap, so it
            // is stored only if it carries has_update true. A read error is printed, and the
            // server entry is still applied.
            InputStream is = null;
            try {
                is = ThemeManager.getInstance().getContext().getAssets().open("stk_quote_type_field.json");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[512];
                int count = 0;
                while ((count = is.read(buf)) != -1) {
                    bytes.write(buf, 0, count);
                }
                String jsonStr = new String(bytes.toByteArray(), "utf-8");
                JsonObject jsonObject = GsonUtil.getGson().fromJson(jsonStr, JsonObject.class);
                saveQuoteTypeFieldMap(jsonObject);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not reading succeeded, and a failure on close is
                // ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // A server entry, when present, is saved after the seed and so replaces it whenever it has
        // an update.
        if (quoteTypeFieldObject == null) return;
        saveQuoteTypeFieldMap(quoteTypeFieldObject);
    }

    /**
     * Writes the content, serialised back to JSON text, and its timestamp through one editor, so
     * both land together; a missing has_update leaves the cache untouched.
     */
    private void saveQuoteTypeFieldMap(JsonObject quoteTypeFieldObject) {
        if (quoteTypeFieldObject.has("has_update") && quoteTypeFieldObject.get("has_update").getAsBoolean()) {
            SharedPreferences.Editor editor = prefs.edit();
            long updated = quoteTypeFieldObject.get("updated").getAsLong();
            String content = quoteTypeFieldObject.get("content").toString();
            editor.putString("quote_type_filed_map_config", content);
            editor.putLong("quote_type_filed_map_config_updated6", updated);
            editor.apply();
        }
    }

    /**
     * Same pattern as saveQuoteTypeFieldMap, but for the simple field map, with its own null check
     * and keys.
     */
    private void saveQuoteTypeSimpleFieldMap(JsonObject quoteTypeSimpleFieldObject) {
        if (quoteTypeSimpleFieldObject == null) return;
        if (quoteTypeSimpleFieldObject.has("has_update") && quoteTypeSimpleFieldObject.get("has_update").getAsBoolean()) {
            SharedPreferences.Editor editor = prefs.edit();
            long updated = quoteTypeSimpleFieldObject.get("updated").getAsLong();
            String content = quoteTypeSimpleFieldObject.get("content").toString();
            editor.putString("quote_type_simple_filed_map_config", content);
            editor.putLong("QUOTE_TYPE_SIMPLE_FILED_MAP_CONFIG_UPDATED", updated);
            editor.apply();
        }
    }

    private void applyFeatureGrayscaleConfig(JsonObject featureGrayScaleConfig) {
        if (featureGrayScaleConfig == null) return;
        if (featureGrayScaleConfig.has("has_update") && featureGrayScaleConfig.get("has_update").getAsBoolean()) {
            JsonObject content = featureGrayScaleConfig.getAsJsonObject("content");
            // The auto-unlock switch is recomputed from this content for the current user before
            // the version-specific timestamp is stored.
            applyTradeAutoUnlock(UserSession.getInstance().getUserId(), content);
            long updated = featureGrayScaleConfig.get("updated").getAsLong();
            String key = "feature_gray_scale_config_config_updated_key" + AppInfo.getInstance().getVersionName(context);
            PrivilegePreferences.putLong(context, key, updated);
        }
    }

    private void applyTradeAutoUnlock(long userId, JsonObject content) {
        // Defaults to false, so content without trade_auto_unlock turns the switch off instead of
        // keeping an earlier value.
        boolean autoUnlock = false;
        if (content.has("trade_auto_unlock")) {
            JsonObject auto_unlock_obj = content.getAsJsonObject("trade_auto_unlock");
            autoUnlock = isTradeAutoUnlockHit(userId, auto_unlock_obj);
        }
        PrivilegePreferences.putBoolean(context, "FEATURE_SWITCH_TRADE_AUTO_UNLOCK", autoUnlock);
    }

    private boolean isTradeAutoUnlockHit(long userId, JsonObject auto_unlock_obj) {
        String minVersion = auto_unlock_obj.get("min_version").getAsString();
        boolean versionHit = isVersionAtLeast(minVersion);
        int target = auto_unlock_obj.get("target").getAsInt();
        // Uses the last two digits of the user id as a bucket: user 12345 gives 45, which is
        // enabled when target is above 45, and target 100 covers every non-negative id.
        boolean userIdHit = (userId % 100) < target;
        return versionHit && userIdHit;
    }

    /**
     * 当前的app版本是否大于等于minVersion
     * @param minVersion 最低版本
     */
    private boolean isVersionAtLeast(String minVersion) {
        //没设置最低版本，默认支持
        if (TextUtils.isEmpty(minVersion)) {
            return true;
        }
        String currentVersion = AppInfo.getInstance().getVersionName(context);
        //版本包含'-'，只取'-'前为比较版本
        if (currentVersion.contains("-")) {
            // Everything after the first dash is dropped, so 5.2-beta is compared as 5.2.
            currentVersion = currentVersion.split("-")[0];
        }
        try {
            String[] currentVersionArr = currentVersion.split("\\.");
            String[] minVersionArr = minVersion.split("\\.");

            // Compares numerically part by part up to the shorter length, and the first differing
            // part decides. When all compared parts are equal, the current version passes only if
            // it has at least as many parts: current 5.2 against minimum 5.2.1 gives false, and
            // 5.2.1 against 5.2 gives true.
            int len = Math.min(currentVersionArr.length, minVersionArr.length);
            for (int i = 0; i < len; i++) {
                int current = Integer.parseInt(currentVersionArr[i]);
                int min = Integer.parseInt(minVersionArr[i]);
                if (current < min)
                    return false;
                if (current > min)
                    return true;
            }
            return currentVersionArr.length >= minVersionArr.length;
        } catch (Exception e) {
            // Any parse failure, such as a non-numeric part, counts as meeting the minimum.
            return true;
        }
    }

    private void applyTradeSupportBrokers(JsonObject brokersObj) {
        if (brokersObj == null) return;
        if (brokersObj.has("has_update") && brokersObj.get("has_update").getAsBoolean()) {
            long updated = brokersObj.get("updated").getAsLong();
            // Content is stored as JSON text through PreferenceHelper, and getConfigUpdateTimes
            // reads the timestamp back through PreferenceHelper.getLong.
            String content = brokersObj.get("content").toString();
            PreferenceHelper.putString("trade_support_broker_config", content, context);
            PreferenceHelper.putLong("trade_support_broker_config_updated", updated, context);
        }
    }

    /**
     * Public and applied to both profile menu entries. The storage keys are chosen by the
     * anonymous state when the response is applied, not by which entry name the object came from.
     */
    public void applyProfileMenuConfig(JsonObject profileMenuConfigObj) {
        if (profileMenuConfigObj == null) return;
        if (profileMenuConfigObj.has("has_update") && profileMenuConfigObj.get("has_update").getAsBoolean()) {
            long updated = profileMenuConfigObj.get("updated").getAsLong();
            String content = profileMenuConfigObj.get("content").toString();
            boolean anonymous = userAnonymous();
            String cacheKey = anonymous ? "profile_menu_config_anonymous" : "profile_menu_config";
            String updatedKey = anonymous ? "profile_menu_config_updated_anonymous" : "profile_menu_config_updated";
            PrivilegePreferences.putString(context, cacheKey, content);
            PrivilegePreferences.putLong(context, updatedKey, updated);

            // Sent only after the new content and timestamp are stored, so receivers reading the
            // cache get the new menu.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_action_profile_menu_config_updated"));
        }
    }

    private void applyUsEtfCategory(JsonObject usEtfCategoryObj) {
        if (usEtfCategoryObj == null) return;
        // Caches the ETF category text and its timestamp together under the keys read by
        // getConfigUpdateTimes.
        if (usEtfCategoryObj.has("has_update") && usEtfCategoryObj.get("has_update").getAsBoolean()) {
            SharedPreferences.Editor editor = prefs.edit();
            long updated = usEtfCategoryObj.get("updated").getAsLong();
            String content = usEtfCategoryObj.get("content").toString();
            editor.putString("us_etf_category", content);
            editor.putLong("us_etf_category_updated", updated);
            editor.apply();
        }
    }

    /**
     * 行情中心全球版菜单配置信息
     */
    private void applyQuotesCenterGlobalCategory(JsonObject quotesCenterGlobalObj) {
        if (quotesCenterGlobalObj == null) return;
        if (quotesCenterGlobalObj.has("has_update") && quotesCenterGlobalObj.get("has_update").getAsBoolean()) {
            SharedPreferences.Editor editor = prefs.edit();
            long updated = quotesCenterGlobalObj.get("updated").getAsLong();
            String content = quotesCenterGlobalObj.get("content").toString();
            editor.putString("quotes_center_global_category", content);
            editor.putLong("quotes_center_global_category_updated", updated);
            editor.apply();
        }
    }

    private void applyAndroidApkVersionConfig(JsonObject apkVersionConfigObj) {
        if (apkVersionConfigObj == null) return;
        if (apkVersionConfigObj.has("has_update") && apkVersionConfigObj.get("has_update").getAsBoolean()) {
            long updated = apkVersionConfigObj.get("updated").getAsLong();
            String content = apkVersionConfigObj.get("content").toString();
            PreferenceHelper.putString("android_apk_version_config", content, context);
            PreferenceHelper.putLong("android_apk_version_config_update", updated, context);

            //预加载配置中的图片
            JsonObject contentObj = GsonUtil.getGson().fromJson(content,JsonObject.class);
            // The stored string is parsed again to read image_url, and the image is preloaded into
            // the loader cache with no listener.
            String imageUrl = JsonParser2.getStringOrNull(contentObj, "image_url");
            ImageLoader.getInstance().loadImage(imageUrl, ImageCacheUtil.getDisplayOptionsBuilder().build(), null);
        }
    }

    private void applyTradeHomeActionButton(JsonObject config) {
        if(config == null) return;
        if(config.has("has_update") && config.get("has_update").getAsBoolean()){
            long updated  = config.get("updated").getAsLong();
            //按钮配置存储在 PreferenceHelper中
            String content = config.get("content").toString();
            // Content is stored before TradeActionConfigs.loadActionConfigs runs, and the sync
            // timestamp is written only after that call returns, followed by a local broadcast.
            PreferenceHelper.putString("trade_action_button", content, context);

            TradeActionConfigs.loadActionConfigs();
            PrivilegePreferences.putLong(context, "trade_action_button_last_sync", updated);

            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_action_trade_home_action_button_updated"));
        }
    }
}
