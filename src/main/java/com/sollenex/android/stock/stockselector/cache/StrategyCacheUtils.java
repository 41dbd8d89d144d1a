/*
 * Copies chosen option beans into a CacheStrategyData and writes cached values back onto freshly
 * loaded option data, and turns objects into Base64 text and back. toCacheStrategy builds the
 * cache object; encodeToBase64Json and decodeFromBase64Json carry it through Gson JSON and Base64.
 * applyCachedOptions matches cached entries to loaded options by title. formatRange builds min_max
 * value strings, turning 万 and 亿 amounts into plain numbers through convertUnitValue and
 * formatNumber. buildRangeText builds a readable label from the same min, max and unit.
 */
package com.sollenex.android.stock.stockselector.cache;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sollenex.android.stock.stockselector.bean.CacheStrategyData;
import com.sollenex.android.stock.stockselector.bean.CreateStrategyData;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StrategyCacheUtils {

    /**
     * 把Object转化为Base64编码的字符串，转json的时候，它的所有成员变量是不会漏掉的。null的成员也会被保留
     */
    public static String encodeToBase64Json(Object obj) {
        // Boolean values are written as the JSON strings "true" and "false" instead of literals;
        // plain Gson reads those strings back into boolean fields when decoding.
        JsonSerializer booleanSerializer = new JsonSerializer<Boolean>() {
            @Override
            public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
                return new JsonPrimitive(String.valueOf(src));
            }
        };

        String string = new GsonBuilder().registerTypeAdapter
                (Boolean.class, booleanSerializer).serializeNulls().create().toJson(obj);
        if (string == null || "".equals(string)) {
            return "";
        }
        // Base64.DEFAULT wraps lines and adds a trailing newline, and decoding with the same flag
        // accepts both. Both directions use the platform default charset, which on Android is
        // UTF-8.
        return Base64.encodeToString(string.getBytes(), Base64.DEFAULT);
    }

    /**
     * 把Base64编码的json字符串转化为对象
     */
    public static <T> T decodeFromBase64Json(String string, Class<T> clazz) {
        // Null or empty input gives null; text that is not valid Base64, or not valid JSON for
        // clazz, makes Base64.decode or Gson throw.
        if (string == null || "".equals(string)) {
            return null;
        }

        String json = new String(Base64.decode(string.getBytes(), Base64.DEFAULT));
        return new Gson().fromJson(json, clazz);
    }

    public static CacheStrategyData toCacheStrategy(List<CreateStrategyData.StrateGyData.ListBean.OptionsBean> checkSet) {
        CacheStrategyData cacheStrategyData = new CacheStrategyData();
        // For null or empty input setSelectedOptions is never called, so the result keeps its
        // default selected options.
        if (checkSet == null || checkSet.size() == 0) {
            return cacheStrategyData;
        }

        List<CacheStrategyData.SelectedOptionsBean> selectedOptions = new ArrayList<>();
        for (CreateStrategyData.StrateGyData.ListBean.OptionsBean optionsBean : checkSet) {
            CacheStrategyData.SelectedOptionsBean selectedOptionsBean = new CacheStrategyData.SelectedOptionsBean();

            selectedOptionsBean.setTitle(optionsBean.getTitle());
            selectedOptionsBean.setHasSelected(optionsBean.isHasSelected());
            selectedOptionsBean.setHasEditedSubOption(optionsBean.isHasEditedSubOption());
            selectedOptionsBean.setSubOptionDesc(optionsBean.getSubOptionDesc());
            selectedOptionsBean.setMinCustomValue(optionsBean.getMinCustomValue());
            selectedOptionsBean.setMaxCustomValue(optionsBean.getMaxCustomValue());
            selectedOptionsBean.setPickerSelectedRow1(optionsBean.getPickerSelectedRow1());
            selectedOptionsBean.setPickerSelectedRow2(optionsBean.getPickerSelectedRow2());
            selectedOptionsBean.setIndustriesArray(optionsBean.getIndustriesArray());
            selectedOptionsBean.setAreaArray(optionsBean.getAreaArray());
            selectedOptionsBean.setRequestString(optionsBean.getRequestString());

            selectedOptions.add(selectedOptionsBean);
        }
        cacheStrategyData.setSelectedOptions(selectedOptions);
        return cacheStrategyData;
    }

    /**
     * @param checkSet     需要将缓存数据，apply到的目标set
     * @param originalData 要改变的原始数据源
     * @param cachedData   缓存数据源
     */
    public static CreateStrategyData.StrateGyData applyCachedOptions(
            List<CreateStrategyData.StrateGyData.ListBean.OptionsBean> checkSet,
            CreateStrategyData.StrateGyData originalData,
            CacheStrategyData cachedData) {

        // originalData must be non-null; it is changed in place, and the same instance is returned
        // on every path. The early returns leave checkSet untouched.
        if (originalData.getList() == null) {
            return originalData;
        }

        // 当没有缓存内容时
        if (cachedData == null || cachedData.getSelectedOptions() == null || cachedData.getSelectedOptions().size() == 0) {
            return originalData;
        }

        // 用缓存内容更新原始数据中同名的选项
        for (CreateStrategyData.StrateGyData.ListBean listBean : originalData.getList()) {
            if (listBean.getOptions() == null) {
                continue;
            }

            // Within one list, each cached title updates only the first option with that title,
            // because of the break. The same title can still match in other lists, and each match
            // is added to checkSet. Options with no cached entry keep their loaded values.
            for (CacheStrategyData.SelectedOptionsBean selectedOptionsBean : cachedData.getSelectedOptions()) {
                for (CreateStrategyData.StrateGyData.ListBean.OptionsBean optionsBean : listBean.getOptions()) {
                    if (optionsBean.getTitle().equals(selectedOptionsBean.getTitle())) {
                        optionsBean.setHasSelected(selectedOptionsBean.isHasSelected());
                        optionsBean.setSubOptionDesc(selectedOptionsBean.getSubOptionDesc());
                        optionsBean.setMaxCustomValue(selectedOptionsBean.getMaxCustomValue());
                        optionsBean.setMinCustomValue(selectedOptionsBean.getMinCustomValue());
                        optionsBean.setPickerSelectedRow1(selectedOptionsBean.getPickerSelectedRow1());
                        optionsBean.setPickerSelectedRow2(selectedOptionsBean.getPickerSelectedRow2());
                        optionsBean.setRequestString(selectedOptionsBean.getRequestString());
                        optionsBean.setIndustriesArray(selectedOptionsBean.getIndustriesArray());
                        optionsBean.setAreaArray(selectedOptionsBean.getAreaArray());
                        optionsBean.setHasEditedSubOption(selectedOptionsBean.isHasEditedSubOption());

                        checkSet.add(optionsBean);
                        break;
                    }
                }
            }
        }
        return originalData;
    }

    /**
     * 将 min, max 参数按单位换算后，拼接成 min_max 形式的字符串
     */
    @NonNull
    public static String formatRange(String min, String max, String unit) {
        String m_min, m_max;
        // An empty bound becomes the literal "min" or "max": ("0.5", "", "万") gives "5000_max",
        // and ("", "1", "亿") gives "min_100000000".
        m_min = TextUtils.isEmpty(min) ? "min" : convertUnitValue(min, unit);
        m_max = TextUtils.isEmpty(max) ? "max" : convertUnitValue(max, unit);

        return m_min + "_" + m_max;
    }

    /**
     * 根据 min max 生成对应的 title
     */
    @NonNull
    public static String buildRangeText(String min, String max, String unit) {
        StringBuilder res_str = new StringBuilder();

        if (TextUtils.isEmpty(min) && TextUtils.isEmpty(max)) {
            return "";
        }

        // After the both-empty check, exactly one of the three branches applies: ("", "10", "亿")
        // gives "<10亿", and ("5", "", "万") gives ">5万".
        if (TextUtils.isEmpty(min)) {
            res_str.append("<");
            res_str.append(max);
            res_str.append(unit);
        }

        if (TextUtils.isEmpty(max)) {
            res_str.append(">");
            res_str.append(min);
            res_str.append(unit);
        }

        if (!TextUtils.isEmpty(min) && !TextUtils.isEmpty(max)) {
            res_str.append(min);
            // The unit normally follows max, as ("5", "10", "万") gives "5-10万"; when max is "0" it
            // follows min instead, so ("-3", "0", "%") gives "-3%-0".
            if (max.equals("0")) res_str.append(unit);
            res_str.append("-");
            res_str.append(max);
            if (!max.equals("0")) res_str.append(unit);
        }

        return res_str.toString();
    }

    private static String convertUnitValue(String source, String unit) {
        // An empty unit returns the source unchanged, without numeric re-formatting.
        if (TextUtils.isEmpty(unit) || TextUtils.isEmpty(source)) {
            return source;
        }


        try {
            double res;
            double value = Double.valueOf(source);
            // Units other than 万 and 亿 only re-format the number, so "3.50" with "%" gives "3.5".
            switch (unit) {
                case "万":
                    res = value * 10000;
                    break;
                case "亿":
                    res = value * 100000000;
                    break;
                default:
                    res = value;
                    break;
            }
            return formatNumber(res);
        } catch (Exception e) {
            return source;
        }
    }

    public static String formatNumber(Double aDouble) {
        // Null gives an empty string; NaN or infinite values make new BigDecimal throw
        // NumberFormatException.
        if (aDouble == null) {
            return "";
        }

        // Uses Locale.US, so the decimal separator is always ".". The value is rounded to 15
        // significant digits and no fraction digit is cut, so 0.12345 gives "0.12345" and 0.07 万
        // gives "700", not "700.0000000000001". With grouping off, 1e8 gives "100000000".
        NumberFormat df = NumberFormat.getInstance(Locale.US);
        df.setGroupingUsed(false);
        df.setMaximumFractionDigits(340);
        return df.format(new BigDecimal(aDouble).round(new MathContext(15)));
    }
}
