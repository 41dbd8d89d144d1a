/*
 * Stores per-user settings and feature switches in a private preferences file named after the
 * current user id from UserInfoPreferences, plus named files for settings kept outside it. Each
 * accessor resolves its file on every call through getUserPreferences or getPreferencesByName.
 * Both fall back to appContext when given a null context, so PreferenceInitializer.init must have
 * run first. The switch getters take no context and read appContext directly, each with its own
 * default for a key that was never set. Writes use apply and return before the data reaches disk.
 */
package com.sollenex.android.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

public class PrivilegePreferences {
    public static Context appContext;

    /**
     * The parameter of getPreferencesByName has this same name and shadows the field, so that
     * method never reads it.
     */
    public static String privilegeConfigName = "user_privilege_config";

    public static String hadTipNotMainlandIpKey = "had_tip_not_mainland_ip";
    public static String showHkHighLevelAdKey = "key_show_hk_high_level_ad";
    public static String showUsHighLevelAdKey = "key_show_us_high_level_ad";
    public static String portfolioGroupVisibleKey = "key_portfolio_group_visible";

    public static SharedPreferences getUserPreferences(Context context) {
        // The file changes whenever the stored user id changes; before any id is saved,
        // UserInfoPreferences returns 0, so all such reads and writes share the file named "0".
        long userId = UserInfoPreferences.getUserId();
        if (context == null) {
            context = appContext;
        }
        return context.getSharedPreferences(String.valueOf(userId), Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferencesByName (Context context, String privilegeConfigName) {
        if (context == null) {
            context = appContext;
        }
        // A null or empty name is replaced with "defaultPath" before the lookup.
        privilegeConfigName = TextUtils.isEmpty(privilegeConfigName) ? "defaultPath" : privilegeConfigName;
        return context.getSharedPreferences(privilegeConfigName, Context.MODE_PRIVATE);
    }

    public static void clearPreferences(Context context) {
        // Clears only the current user's file; named files from getPreferencesByName are left as
        // they are.
        getUserPreferences(context).edit().clear().apply();
    }

    public static void putString(Context context, String key, String value) {
        getUserPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getUserPreferences(context).getString(key, defValue);
    }

    public static void putBytes(Context context, String key, byte[] value) {
        String stringValue = null;
        if (value != null) {
            // SharedPreferences has no byte-array type, so bytes are kept as Base64 text; a null
            // array stores a null string, which SharedPreferences treats as removing the key.
            stringValue = Base64.encodeToString(value, Base64.DEFAULT);
        }
        putString(context, key, stringValue);
    }

    public static byte[] getBytes(Context context, String key) {
        String stringValue = getString(context, key, "");
        // Decodes with the same Base64.DEFAULT flags that putBytes encodes with, so the bytes
        // round-trip.
        return Base64.decode(stringValue, Base64.DEFAULT);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getUserPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getUserPreferences(context).getBoolean(key, defValue);
    }

    public static void putBooleanIn(Context context, String key, boolean value, String preferencesName) {
        getPreferencesByName(context, preferencesName).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanIn(Context context, String key, boolean defValue, String preferencesName) {
        return getPreferencesByName(context, preferencesName).getBoolean(key, defValue);
    }

    public static void putIntIn(Context context, String key, int value, String preferencesName) {
        getPreferencesByName(context, preferencesName).edit().putInt(key, value).apply();
    }

    public static int getIntIn(Context context, String key, int defValue, String preferencesName) {
        return getPreferencesByName(context, preferencesName).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getUserPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getUserPreferences(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getUserPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getUserPreferences(context).getLong(key, defValue);
    }

    public static void putDouble(Context context, String key, double value) {
        // SharedPreferences has no double type, so the raw IEEE 754 bits are stored as a long; for
        // example, 1.5 is kept as 0x3FF8000000000000 and read back exactly.
        getUserPreferences(context).edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    public static double getDouble(Context context, String key, double defValue) {
        // The default is converted to bits as well, so a missing key gives back defValue
        // unchanged.
        return Double.longBitsToDouble(getLong(context, key, Double.doubleToLongBits(defValue)));
    }

    /**
     * 发表动态时付费花名 是否可用
     *
     * @return false - 不可用，true - 可用
     */
    public static boolean isPaidMentionAvailable() {
        return getBoolean(appContext, "paid_mention_availability", true);
    }

    /**
     * 是否通过Bonus Ad API获取广告，获取的广告将显示在动态流顶部
     *
     * @return false - 获取, true - 不获取
     */
    public static boolean isBonusSwitchOn() {
        return getBoolean(appContext, "bonus_switch", false);
    }

    /**
     * 是否在分享弹窗页面显示Bonus Switch广告
     *
     * @return false - 不显示, true - 显示
     */
    public static boolean isBonusShareSwitchOn() {
        return getBoolean(appContext, "bonus_share_switch", true);
    }

    /**
     * 是否在详情页->交易->交易机会 展示questionnair列表
     *
     * @return 默认为不展示false, 展示true
     */
    public static boolean isTradingOpportunitySwitchOn() {
        return getBoolean(appContext, "trading_opportunity_switch", false);
    }

    /**
     * （游客端）是否分享H5到微信朋友圈
     */
    public static boolean isShareH5ToWechatTimeline() {
        return getBoolean(appContext, "share_h5_to_wechat_timeline", true);
    }

    /**
     * （游客端）是否分享H5到微信好友
     */
    public static boolean isShareH5ToWechatFriend() {
        return getBoolean(appContext, "share_h5_to_wechat_friend", false);
    }

    /**
     * 是否在动态流顶部显示uc广告
     *
     * @return 默认为false
     */
    public static boolean isStatusAdSwitchOn() {
        return getBoolean(appContext, "status_ad_switch", false);
    }

    /**
     * 对应配置是否被置为关闭
     *
     * @param name 配置名称
     * @return 配置值为"0"或未设置时返回 true，被置为其他值时返回 false。
     */
    public static boolean isSwitchOff(String name) {
        // Reads the setting as a string from the current user's file, not as a boolean like the
        // other switches.
        return getString(appContext, name, "0").equals("0");
    }

    /**
     * 获取动态流顶部广告位配置功能开关，默认开启
     */
    public static boolean isPublicTimelineBannerOn() {
        return getBoolean(appContext, "public_timeline_banner", true);
    }

    public static String getQuoteCenterRecordKey(int recordId, int position) {
        return buildRecordExpandedKey(String.valueOf(recordId), position);
    }

    public static String buildRecordExpandedKey(String recordId, int position) {
        // For example, recordId "12" and position 3 give
        // "quote_center_record_expanded_page12_pos3"; getQuoteCenterRecordKey passes an int id
        // through this same format.
        return String.format("%s_page%s_pos%s", "quote_center_record_expanded", recordId, position);
    }

    public static String getRecordExpandedKey(String cat) {
        return String.format("", "quote_center_record_expanded", cat);
    }
}
