/*
 * Builds the indicator lists for the candlestick chart's upper and lower panes and for the
 * time-sharing chart's lower pane. Each list comes from JSON saved in the default shared
 * preferences or, when nothing is saved, from parallel arrays of name resources, keys and enabled
 * flags. Each reader fetches the saved string through PreferenceHelper and parses it with Gson
 * into IndicatorSettingItem objects. When the saved count differs from the current array length,
 * the reader merges in the missing keys. klineSetting and timeSharingSetting bundle those lists,
 * plus the candle style and the qk flag, into the chart's setting objects; of these values, only
 * the qk flag is ever written here.
 */
package com.sollenex.android.base.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.stockchart.model.IndicatorSettingItem;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;

import java.util.ArrayList;
import java.util.List;

public class ChartIndicatorSettings {

    /**
     * Parallel to primaryChartKeys: index i in both arrays describes one indicator, and the loops
     * over the name array read the key array with the same i.
     */
    private static int[] primaryChartNames = {
            R.string.label_primary_chart_kline_average,
            R.string.label_primary_chart_BOLL
    };

    private static String[] primaryChartKeys = {
            "",
            ""
    };

    private static int[] secondaryChartNames = {
    };

    private static String[] secondaryChartKeys = {
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };

    /**
     * Time-sharing indicators use three parallel arrays (names, keys and enabled flags), so adding
     * an indicator means adding one entry at the same index in all three.
     */
    private static int[] timeSharingChartNames = {
            R.string.label_secondary_chart_volume,
            R.string.label_secondary_chart_MACD,
            R.string.label_secondary_chart_KDJ,

            R.string.label_time_sharing_chart_QR
    };

    private static String[] timeSharingChartKeys = {
            "",
            "",
            "",

            ""
    };

    private static Boolean[] timeSharingChartEnabled = {
            true,
            true,
            true,

            true
    };

    public ChartIndicatorSettings() {
    }

    /**
     * 默认主K线指标（MA、BOLL）
     */
    public static List<IndicatorSettingItem> defaultPrimaryIndicators(Context context) {
        // Builds a fresh list on each call, with one enabled item per name resource; names are
        // resolved through the given context, so they follow its configuration.
        List<IndicatorSettingItem> primary = new ArrayList<IndicatorSettingItem>();
        IndicatorSettingItem item;
        for (int i = 0; i < primaryChartNames.length; i++) {
            item = new IndicatorSettingItem();
            item.setName(context.getString(primaryChartNames[i]));
            item.setKey(primaryChartKeys[i]);
            item.setEnable(true);
            primary.add(item);
        }
        return primary;
    }

    /**
     * 默认副K线指标
     */
    public static List<IndicatorSettingItem> defaultSecondaryIndicators(Context context) {
        List<IndicatorSettingItem> secondary = new ArrayList<IndicatorSettingItem>();
        IndicatorSettingItem item;
        for (int i = 0; i < secondaryChartNames.length; i++) {
            item = new IndicatorSettingItem();
            item.setName(context.getString(secondaryChartNames[i]));
            item.setKey(secondaryChartKeys[i]);
            item.setEnable(true);
            secondary.add(item);
        }
        return secondary;
    }

    public static List<IndicatorSettingItem> primaryIndicators(Context context) {
        // A missing preference yields the empty default and falls through to the built-in list.
        String valueStr = PreferenceHelper.getString(context.getString(R.string.key_primary_chart_setting), "", context);
        if (!TextUtils.isEmpty(valueStr)) {
            ArrayList<IndicatorSettingItem> primary = GsonUtil.getGson().fromJson(valueStr,
                    new TypeToken<ArrayList<IndicatorSettingItem>>() {
                    }.getType());

            // 本地配置的指标可能是旧的版本，新版本有新的指标key添加进来
            if (primary.size() != primaryChartNames.length) {
                // The size check is the only trigger for merging, so a saved list with the same
                // count as the arrays is returned as stored even if its keys differ.
                primary = mergeIndicators(context, primary, primaryChartNames, primaryChartKeys);
            }
            // The merged list is returned but not written back, so the merge runs again on every
            // read until something else saves the list.
            return primary;
        }

        return defaultPrimaryIndicators(context);
    }

    public static List<IndicatorSettingItem> secondaryIndicators(Context context) {
        String valueStr = PreferenceHelper.getString(context.getString(R.string.key_secondary_chart_setting), "", context);
        if (!TextUtils.isEmpty(valueStr)) {
            ArrayList<IndicatorSettingItem> primary = GsonUtil.getGson().fromJson(valueStr,
                    new TypeToken<ArrayList<IndicatorSettingItem>>() {
                    }.getType());

            if (primary.size() != secondaryChartNames.length) {
                primary = mergeIndicators(context, primary, secondaryChartNames, secondaryChartKeys);
            }
            return primary;
        }

        return defaultSecondaryIndicators(context);
    }

    public static List<IndicatorSettingItem> timeSharingIndicators(Context context) {
        String valueStr = PreferenceHelper.getString(context.getString(R.string.key_time_sharing_chart_setting), "", context);
        if (!TextUtils.isEmpty(valueStr)) {
            // None of the three readers catches a Gson parse failure, so malformed saved JSON
            // propagates to the caller.
            ArrayList<IndicatorSettingItem> primary = GsonUtil.getGson().fromJson(valueStr,
                    new TypeToken<ArrayList<IndicatorSettingItem>>() {
                    }.getType());

            if (primary.size() != timeSharingChartNames.length) {
                primary = mergeIndicators(context, primary, timeSharingChartNames, timeSharingChartKeys);
            }
            return primary;
        }

        return defaultTimeSharingIndicators(context);
    }

    public static List<IndicatorSettingItem> defaultTimeSharingIndicators(Context context) {
        List<IndicatorSettingItem> tSharing = new ArrayList<IndicatorSettingItem>();
        IndicatorSettingItem item;
        for (int i = 0; i < timeSharingChartNames.length; i++) {
            item = new IndicatorSettingItem();
            item.setName(context.getString(timeSharingChartNames[i]));
            item.setKey(timeSharingChartKeys[i]);
            // Unlike the primary and secondary defaults, which enable every item, the enabled
            // state here comes from timeSharingChartEnabled at the same index.
            item.setEnable(timeSharingChartEnabled[i]);
            tSharing.add(item);
        }
        return tSharing;
    }

    public static KlineTimeSharingSetting timeSharingSetting(Context context) {
        KlineTimeSharingSetting tSharing = new KlineTimeSharingSetting();
        tSharing.setBottomIndicatorList(timeSharingIndicators(context));
        return tSharing;
    }

    public static KlineSetting klineSetting(Context context) {
        KlineSetting klineSetting = new KlineSetting();
        klineSetting.setTopIndicatorList(primaryIndicators(context));
        klineSetting.setBottomIndicatorList(secondaryIndicators(context));
        // The default is the text form of a style value because the preference holds the style as
        // a string; stored text that is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException.
        String defaultStyle = ResourceUtils.getString(R.string.value_setting_kline_style_hollow);
        klineSetting.candleStyle =
                Integer.parseInt(PreferenceHelper.getString(ResourceUtils.getString(R.string.key_setting_kline_style), defaultStyle, context));
        klineSetting.qkEnable = isQkEnable(context);
        return klineSetting;
    }

    /**
     * Walks the current keys in order and, for each key that no saved item carries, inserts a new
     * enabled item named from names[i]. Saved items keep their places and none are removed, and
     * the same list instance is modified and returned.
     */
    private static ArrayList<IndicatorSettingItem> mergeIndicators(Context context, ArrayList<IndicatorSettingItem> localIndicators, int[] names, String[] keys) {
        IndicatorSettingItem indicatorSettingItem;
        // 配置值更新，将新的指标根据key合并到原来的列表中
        boolean isContains;
        for (int i = 0; i < keys.length; i++) {
            isContains = false;
            for (IndicatorSettingItem item : localIndicators) {
                if (item.getKey().equals(keys[i])) {
                    isContains = true;
                    break;
                }
            }

            if (!isContains) {
                indicatorSettingItem = new IndicatorSettingItem();
                indicatorSettingItem.setName(context.getString(names[i]));
                indicatorSettingItem.setKey(keys[i]);
                indicatorSettingItem.setEnable(true);
                // Blank keys are placed relative to the first blank-key entry already in the list;
                // other keys go straight to index i, which List.add accepts only while i is at
                // most the current size.
                if ("".equals(indicatorSettingItem.getKey())) {
                    // 空指标插入到第一个空指标之后，没有则插入到 i + 1（列表不够长则插到末尾）
                    int position = i;
                    for (int j = 0; j < localIndicators.size(); j++) {
                        String key = localIndicators.get(j).getKey();
                        if ("".equals(key)) {
                            position = j;
                            break;
                        }
                    }
                    // Example: with size 3 and the first blank key at index 1, position is 1 and
                    // the item goes in at 2. With no blank entry and i = 4, position stays 4, so
                    // min(5, 3) puts the item at the end, index 3.
                    localIndicators.add(Math.min(position + 1, localIndicators.size()), indicatorSettingItem);
                } else {
                    localIndicators.add(i, indicatorSettingItem);
                }
            }
        }

        return localIndicators;
    }

    /**
     * Reads false until setQkEnable has saved the flag under the same key; klineSetting copies
     * this value into qkEnable.
     */
    public static boolean isQkEnable(Context context) {
        return PreferenceHelper.getBoolean(ResourceUtils.getString(R.string.key_setting_kline_qk), false, context);
    }

    public static void setQkEnable(boolean enable, Context context) {
        PreferenceHelper.putBoolean(ResourceUtils.getString(R.string.key_setting_kline_qk), enable, context);
    }
}
