/*
 * Turns one element of a card's quotes array into display values. parseFirstQuote extracts the
 * first such element from the card, and its result is what the constructor takes.
 */
package com.sollenex.android.status.ui.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.community.model.Card;

public class CubeQuoteData {

    public String symbol;
    public String name;
    public String current;
    public String percentage;
    public String change;
    public int type;
    public String exchange;

    /**
     * 解析卡片中单个quote 的内容
     *
     * @param quote 卡片quotes 数组中的单个元素
     */
    public CubeQuoteData(JsonObject quote) {
        // Each value is read as text with an empty-string default. The exceptions are type, which
        // defaults to 0, and exchange, which is left to JsonParser2.getStringOrNull.
        this.symbol = quote.has("symbol") && !quote.get("symbol").isJsonNull() ? quote.get("symbol").getAsString() : "";
        this.name = quote.has("name") && !quote.get("name").isJsonNull() ? quote.get("name").getAsString() : "";
        this.current = quote.has("current") && !quote.get("current").isJsonNull() ? quote.get("current").getAsString() : "";
        this.percentage = quote.has("percentage") && !quote.get("percentage").isJsonNull() ? quote.get("percentage").getAsString() : "";
        this.change = quote.has("change") && !quote.get("change").isJsonNull() ? quote.get("change").getAsString() : "";
        this.type = quote.has("type") && !quote.get("type").isJsonNull() ? quote.get("type").getAsInt() : 0;
        this.exchange = JsonParser2.getStringOrNull(quote, "exchange");
    }

    /**
     * 取出data 中quotes 数组的第一个元素
     *
     * @param card 包含data 内容的卡片
     */
    public static JsonObject parseFirstQuote(Card card) {
        if (TextUtils.isEmpty(card.data)) {
            return null;
        }
        JsonObject data = GsonUtil.getGson().fromJson(card.data, JsonObject.class);
        JsonObject firstQuoteCard = null;
        if (data.has("quotes") && data.get("quotes").isJsonArray()) {
            JsonArray quotes = data.get("quotes").getAsJsonArray();
            if (quotes.size() > 0) {
                // Only the first element is read. A first element that is not an object makes
                // getAsJsonObject throw IllegalStateException.
                firstQuoteCard = quotes.get(0).getAsJsonObject();
            }
        }
        return firstQuoteCard;
    }
}
