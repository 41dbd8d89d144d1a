/*
 * Builds a map from broker code to broker name out of a JSON asset whose top-level keys are codes
 * and whose string values are names. Call load before getBrokerNames, which returns the same live
 * map object that load fills.
 */
package com.sollenex.android.stock.chart;

import com.sollenex.android.base.util.AssetUtil;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载券商代码到名称的映射
 */

public class BrokerNameMap {

    private ConcurrentHashMap brokerNames = new ConcurrentHashMap();
    private final String fileName = "broker_code_name_map.json";

    public void load() {
        JSONObject reader = null;
        try {
            reader = new JSONObject(AssetUtil.readAsset("broker_code_name_map.json"));

            Iterator<String> names = reader.keys();
            // Pairs are added on top of what the map already holds, so a second load overwrites
            // matching codes and keeps the rest.
            while (names.hasNext()) {
                String key = names.next();
                String value = reader.getString(key);
                brokerNames.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ConcurrentHashMap getBrokerNames() {
        return brokerNames;
    }
}
