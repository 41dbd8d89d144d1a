/*
 * Turns a column/item JSON table into KlineData bars and keeps per-stock data in one HashMap keyed
 * by stock code. parseAndCalculate and parseKlineJson share the parsing steps and merge the parsed
 * bars with the list already cached for that code, but neither writes the result back.
 * updateKlines and mergeKlines store lists, and putTimeSharing stores a TimeSharingList in the
 * same map. The timestamp getters and mergeWithCache read a stored list as ordered oldest first.
 */
package com.sollenex.android.stockchart.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.stockchart.algorithm.calculate.manager.IndicatorCalculator;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.TimeSharingList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KlineDataCache {
    /**
     * Values are either a List<KlineData> or a TimeSharingList; a code passed to clear maps to
     * null, which the update and timestamp methods handle like an empty list.
     */
    private HashMap<String, Object> cache = new HashMap<>();

    public List<KlineData> parseAndCalculate(String stockCode, JsonElement klinesJsonElem) {
        try {
            System.currentTimeMillis();
            //k line data
            JsonArray jsArr = new JsonArray();

            // Rebuilds each row as an object keyed by column name: column ["timestamp","close"]
            // with item [[1,2.5]] becomes [{"timestamp":1,"close":2.5}], the shape Gson maps onto
            // KlineData. A row shorter than the column list throws, and the catch returns an empty
            // list.
            JsonObject respObj = klinesJsonElem.getAsJsonObject();
            JsonArray columnArr = respObj.getAsJsonArray("column");
            List<String> columns = new ArrayList<>();
            for (int i = 0; i < columnArr.size(); i++) {
                columns.add(columnArr.get(i).getAsString());
            }

            JsonArray dataArr = respObj.getAsJsonArray("item");

            for (int i = 0; i < dataArr.size(); i++) {
                JsonArray oneDataArr = dataArr.get(i).getAsJsonArray();
                JsonObject oneJsObj = new JsonObject();
                for (int j = 0; j < columns.size(); j++) {
                    oneJsObj.add(columns.get(j), oneDataArr.get(j));
                }
                jsArr.add(oneJsObj);
            }

            // With excludeFieldsWithoutExposeAnnotation, only KlineData fields marked @Expose are
            // filled from the JSON.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            List<KlineData> klines = gson.fromJson(jsArr, new TypeToken<List<KlineData>>() {}.getType());


            klines = mergeWithCache(stockCode, klines);
            // Indicators are computed over the merged list, so cached bars on either side are
            // included; this cache is passed to the calculator.
            klines = IndicatorCalculator.calculateAll(stockCode, klines, this);

            return klines;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public void putTimeSharing(String code, TimeSharingList list) {
        cache.put(code, list);
    }

    /**
     * Returns false for null or empty input. With nothing cached the given list itself is stored;
     * otherwise the cached list object is emptied and refilled in place, so any holder of that
     * list sees the new bars.
     */
    public boolean updateKlines(String code, List<KlineData> newKlines) {
        if (newKlines == null || newKlines.size() == 0) {
            return false;
        }
        if (cache.get(code) == null || ((List) cache.get(code)).size() == 0) {
            cache.put(code, newKlines);
            return true; //no need merge data
        }
        try {
            List<KlineData> cachedKlines = (List<KlineData>) cache.get(code);
            cachedKlines.clear();
            cachedKlines.addAll(0,newKlines);
            cache.put(code, cachedKlines);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Same replacement as updateKlines, without a try/catch; returns the number of bars copied,
     * and 0 both for empty input and when the list was simply put into an empty slot.
     */
    public int mergeKlines(String code, List<KlineData> newKlines) {
        int count = 0;
        if (newKlines == null || newKlines.size() == 0) {
            return count;
        }
        if (cache.get(code) == null || ((List) cache.get(code)).size() == 0) {
            cache.put(code, newKlines);
            return count; //no need merge data
        }
        List<KlineData> cachedKlines = (List<KlineData>) cache.get(code);
        cachedKlines.clear();
        cachedKlines.addAll(0,newKlines);
        cache.put(code, cachedKlines);
        count = newKlines != null ? newKlines.size() : 0;
        return count;
    }

    public Object getCache(String code) {
        return cache.get(code);
    }

    /**
     * The last element is taken as the newest bar; returns 0 when nothing is cached.
     */
    public long getLastTimestamp(String code) {
        if (cache.get(code) == null || ((List) cache.get(code)).size() == 0) {
            return 0;
        }
        List<KlineData> cachedKlines = (List<KlineData>) cache.get(code);
        return cachedKlines.get(cachedKlines.size() - 1).timestamp;
    }

    public long getFirstTimestamp(String code) {
        if (cache.get(code) == null || ((List) cache.get(code)).size() == 0) {
            return 0;
        }
        List<KlineData> cachedKlines = (List<KlineData>) cache.get(code);
        if (cachedKlines == null || cachedKlines.get(0) == null) {
            return 0;
        }
        return cachedKlines.get(0).timestamp;
    }

    /**
     * Stores null rather than removing the key, so later reads take their empty path.
     */
    public void clear(String stockCode) {
        cache.put(stockCode, null);
    }

    /**
     * Merges parsed bars around the cached ones by timestamp, assuming both run oldest first. If
     * the cache starts after the newest parsed bar, all parsed bars are prepended; otherwise only
     * parsed bars before the cache start or after its end are kept. Example: cache 10..20 with
     * parsed 5, 15, 25 gives 5, 10..20, 25, dropping 15. An empty stock code or empty cache
     * returns the parsed list as is.
     */
    private List<KlineData> mergeWithCache(String stockCode, List<KlineData> klinesBean) {
        if (klinesBean != null && klinesBean.size() > 0 && !TextUtils.isEmpty(stockCode)) {
            // firstBean holds the last element, the newest parsed bar.
            KlineData firstBean = klinesBean.get(klinesBean.size() - 1);

            List<KlineData> cache = (List<KlineData>) getCache(stockCode);
            if (cache != null && cache.size() > 0) {
                if (cache.get(0).timestamp > firstBean.timestamp) {
                    List<KlineData> result = new ArrayList<>();
                    result.addAll(klinesBean);
                    result.addAll(cache);
                    return result;

                } else {
                    KlineData cacheLastBean = cache.get(cache.size() - 1);
                    List<KlineData> result = new ArrayList<>();
                    // Bars older than the first cached one are placed in front of it.
                    for (KlineData kLineBean : klinesBean) {
                        if (kLineBean.timestamp < cache.get(0).timestamp) {
                            result.add(kLineBean);
                        }
                    }
                    result.addAll(cache);

                    for (KlineData kLineBean : klinesBean) {
                        if (kLineBean.timestamp > cacheLastBean.timestamp) {
                            result.add(kLineBean);
                        }
                    }
                    return result;
                }

            } else {
                return klinesBean;
            }
        }

        return klinesBean;
    }


    /**
     * Same parse and cache merge as parseAndCalculate, with no indicator calculation.
     */
    public List<KlineData> parseKlineJson(String stockCode, JsonElement klinesJsonElem) {
        try {
            //k line data
            JsonArray jsArr = new JsonArray();

            JsonObject respObj = klinesJsonElem.getAsJsonObject();
            JsonArray columnArr = respObj.getAsJsonArray("column");
            List<String> columns = new ArrayList<>();
            for (int i = 0; i < columnArr.size(); i++) {
                columns.add(columnArr.get(i).getAsString());
            }

            JsonArray dataArr = respObj.getAsJsonArray("item");

            for (int i = 0; i < dataArr.size(); i++) {
                JsonArray oneDataArr = dataArr.get(i).getAsJsonArray();
                JsonObject oneJsObj = new JsonObject();
                for (int j = 0; j < columns.size(); j++) {
                    oneJsObj.add(columns.get(j), oneDataArr.get(j));
                }
                jsArr.add(oneJsObj);
            }

            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            List<KlineData> klines = gson.fromJson(jsArr, new TypeToken<List<KlineData>>() {}.getType());

            klines = mergeWithCache(stockCode, klines);

            return klines;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
