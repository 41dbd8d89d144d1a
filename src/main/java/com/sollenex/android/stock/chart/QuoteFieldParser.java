/*
 * Turns a stock's quote JSON into an ordered list of label and value items for display, driven by
 * a per-type layout file read from assets under stock/data_zone. Each layout has "full" and
 * "simple" sections. Each section maps integer weights to one-entry objects whose key names a
 * quote field and whose value holds the label and an optional format. buildItems parses the
 * stock's raw JSON once and keeps it on the stock, while buildItemsWithQuote first overwrites
 * price fields in that object with a live Quotec. Both paths then share loadZoneConfig,
 * parseFields, parseField and formatValue, and layouts are cached in a static map shared by every
 * instance.
 */
package com.sollenex.android.stock.chart;

import com.sollenex.android.R;
import com.sollenex.android.base.util.AssetUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.stock.fragment.QuoteFragment;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.StockQuote;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuoteFieldParser {

    /**
     * Only used to resolve the string resource shown for a negative "pe" value.
     */
    private final QuoteFragment fragment;
    /**
     * Keyed by the zone key from getZoneKey and never evicted, so later lookups for the same key
     * skip the asset read.
     */
    private static final LinkedHashMap<String, JSONObject> zoneCache = new LinkedHashMap<>();

    public QuoteFieldParser(QuoteFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns null when the JSON or layout cannot be parsed; simple picks the "simple" section
     * instead of "full".
     */
    public List<FieldItem> buildItems(StockQuote stock, boolean simple) {
        try {
            // Parses _originalJson only the first time and stores the result on the stock, so
            // later calls and buildItemsWithQuote work on the same object.
            if (stock.originalJson == null) {
                stock.originalJson = new JSONObject(stock._originalJson);
            }
            String type = !simple ? "full" : "simple";
            JSONObject config = loadZoneConfig(stock);
            JSONObject quote = stock.originalJson;
            return this.parseFields(config.getJSONObject(type), quote, stock);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A cache miss reads the asset path built from the key and caches the parsed object; for
     * example, key "32_wo" loads stock/data_zone/32_wo.json.
     */
    private JSONObject loadZoneConfig(StockQuote stock) throws JSONException {
        String key = this.getZoneKey(stock);
        JSONObject zoneConfig = zoneCache.get(key);
        if (zoneConfig != null) {
            return zoneConfig;
        } else {
            String path = String.format("stock/data_zone/%s.json", key);
            zoneConfig = new JSONObject(AssetUtil.readAsset(path));
            zoneCache.put(key, zoneConfig);
            return zoneConfig;
        }
    }

    /**
     * Uses the numeric type as the key, and type 32 also gets a suffix from the quote's
     * put_call_ind. For that type originalJson must already be parsed and hold the field, or a
     * JSONException is thrown.
     */
    private String getZoneKey(StockQuote stock) throws JSONException {
        String key = "" + stock.type;
        if (stock.type == 32) {
            key += this.getPutCallSuffix(stock.originalJson);
        }
        return key;
    }

    /**
     * Expects stock.originalJson to exist already, normally from an earlier buildItems call; any
     * exception here, including one from a null originalJson, results in an empty list rather than
     * null.
     */
    public List<FieldItem> buildItemsWithQuote(StockQuote stock, Quotec json, boolean simple) {
        try {
            stock.originalJson.put("current", json.current);
            stock.originalJson.put("percent", json.percent);
            stock.originalJson.put("chg", json.change);
            stock.originalJson.put("high", json.high);
            stock.originalJson.put("low", json.low);
            stock.originalJson.put("volume", json.volume);
            stock.originalJson.put("amount", json.amount);
            stock.originalJson.put("market_capital", json.marketCapital);
            stock.originalJson.put("float_market_capital", json.floatMarketCapital);
            stock.originalJson.put("turnover_rate", json.turnoverRate);
            stock.originalJson.put("avg_price", json.avgPrice);
            stock.originalJson.put("amplitude", json.amplitude);
            // Only open and last_close are guarded, so a live quote without them keeps the values
            // already in the stored JSON.
            if (json.open != null) {
                stock.originalJson.put("open", json.open);
            }
            if (json.lastClose != null) {
                stock.originalJson.put("last_close", json.lastClose);
            }

            String type = !simple ? "full" : "simple";
            JSONObject config = loadZoneConfig(stock);
            JSONObject quote = stock.originalJson;
            return this.parseFields(config.getJSONObject(type), quote, stock);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Items come out in ascending weight order, one per weight, and every key of the section must
     * be an integer string.
     */
    private List<FieldItem> parseFields(JSONObject fields, JSONObject container, StockQuote stock) throws JSONException {
        List<Integer> weightIndexs = this.sortedFieldIndexes(fields.keys());
        List<QuoteFieldParser.FieldItem> result = new ArrayList<>();

        for (Integer weightIndex : weightIndexs) {
            JSONObject weightedConfig = fields.getJSONObject(String.valueOf(weightIndex));
            QuoteFieldParser.FieldItem item = this.parseField(weightedConfig, container, stock);
            result.add(item);
        }

        return result;
    }

    /**
     * Sorting is numeric rather than by string: keys "10", "2", "1" give 1, 2, 10, where string
     * order would put "10" before "2".
     */
    private List<Integer> sortedFieldIndexes(Iterator<String> iter) {
        List<Integer> weightIndexs = new ArrayList<>();
        while (iter.hasNext()) {
            weightIndexs.add(Integer.parseInt(iter.next()));
        }

        Collections.sort(weightIndexs);
        return weightIndexs;
    }

    /**
     * Only the first key of the entry is read. For an entry like {"open": "Open$tick_size"}, key
     * is "open" and text is "Open", and the quote's value is passed to formatValue with the format
     * "tick_size".
     */
    private QuoteFieldParser.FieldItem parseField(JSONObject config, JSONObject container, StockQuote stock) throws JSONException {
        QuoteFieldParser.FieldItem field = new QuoteFieldParser.FieldItem();
        field.key = config.keys().next();
        // "$" is escaped because split takes a regular expression, where an unescaped "$" matches
        // the end of input.
        String[] val = config.getString(field.key).split("\\$");
        field.text = val[0];
        Object val1 = null;
        if (container.has(field.key)) {
            val1 = container.get(field.key);
        }

        // Missing fields, JSON null (whose string form is "null") and empty strings all display as
        // "--" and skip formatting.
        if (val1 == null || "null".equals(val1.toString()) || "".equals(val1.toString())) {
            field.value = "--";
        } else if (val.length > 1) {
            field.value = this.formatValue(val, val1, stock);
        } else {
            field.value = val1;
        }

        return field;
    }

    // config entry is "label$format" or "label$float$ratio"
    private Object formatValue(String[] val, Object value, StockQuote stock) {
        // val[1] is the format name; unknown names, and three-part entries other than "float",
        // fall through and return the value unchanged.
        String type = val[1];
        if (val.length == 2) {
            switch (type) {
                case "pct":
                    if (value.toString().contains("%")) {
                        return value;
                    } else {
                        // The value is read as a number, whether the JSON holds it as a whole
                        // number, a decimal or text; for example, 3.456 becomes "3.46%". A value
                        // that already carries "%" is passed through unchanged.
                        return String.format("%.2f%%", Double.parseDouble(value.toString()));
                    }
                // This and the following numeric formats parse the value's string form as a double
                // before formatting.
                case "scale":
                    return NumberFormatter.formatMoney(Double.parseDouble(value.toString()));
                case "tick_size":
                    return PriceFormatter.formatTickSize(stock.tickSize, Double.parseDouble(value.toString()));
                // The value is treated as epoch milliseconds and printed in the device's default
                // time zone; for example, 0 prints as 1970-01-01 in UTC.
                case "date":
                    return (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(Long.parseLong(value.toString())));
                case "lot_size":
                    return PriceFormatter.formatLotSize(Double.parseDouble(value.toString()), stock);
                // Negative values show the loss string; others get two decimals, so 12.346 becomes
                // "12.35".
                case "pe":
                    if (Double.parseDouble(value.toString()) < 0.0D) {
                        return fragment.getString(R.string.loss);
                    }
                    return String.format("%.2f", Double.parseDouble(value.toString()));
                default:
                    break;
            }
        } else if (val.length == 3) {
            // The third part is a number taken from the layout; for example, "Ratio$float$100"
            // passes 100 together with the field value to formatRatio.
            String ratio = val[2];
            if (type.equals("float")) {
                return PriceFormatter.formatRatio(Double.parseDouble(ratio), Double.parseDouble(value.toString()));
            }
        }
        return value;
    }


    /**
     * Type 32 layouts are split by this suffix: "P" or "C" selects "_wo", and any other value
     * selects "_niu". getString throws when put_call_ind is absent.
     */
    private String getPutCallSuffix(JSONObject container) throws JSONException {
        String type = container.getString("put_call_ind");
        return !"P".equals(type) && !"C".equals(type) ? "_niu" : "_wo";
    }

    /**
     * One display row: key is the quote field name, text is the label from the layout, and value
     * is the raw JSON value, a formatted result or "--".
     */
    public static class FieldItem {
        public String key;
        public String text;
        public Object value;
    }
}
