/*
 * Parses a card's JSON data string into summary values for a balance card. Each field is filled
 * from its key and falls back to a default when the key is absent or holds JSON null.
 */
package com.sollenex.android.status.ui.model;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.model.Card;

public class CubeBalanceData {

    public int balanceStockCount;
    public Float totalGain;
    public JsonArray balanceHistories;
    public String name;
    public boolean isCn;
    public int color;
    public long cubeId;

    /**
     * 解析卡片中的data 内容
     *
     * @param card 包含data 内容的卡片
     */
    public CubeBalanceData(Card card) {
        // The defaults are count 0, no gain, no histories, name "--" and not cn. totalGain is a
        // boxed Float so that a missing gain stays distinct from 0.
        balanceStockCount = 0;
        totalGain = null;
        balanceHistories = null;
        name = "--";
        isCn = false;

        JsonObject data = GsonUtil.getGson().fromJson(card.data, JsonObject.class);

        if (data.has("balance_stock_count")) {
            this.balanceStockCount = data.get("balance_stock_count").isJsonNull() ? 0 : data.get("balance_stock_count").getAsInt();
        }

        if (data.has("total_gain")) {
            this.totalGain = data.get("total_gain").isJsonNull() ? null : data.get("total_gain").getAsFloat();
        }

        if (data.has("balance_histories")) {
            this.balanceHistories = data.get("balance_histories").isJsonNull() ? null : data.get("balance_histories").getAsJsonArray();
        }

        if (data.has("name")) {
            this.name = data.get("name").isJsonNull() ? "--" : data.get("name").getAsString();
        }

        // The match ignores case, so "CN" and "cn" both set isCn. Any other market, or a missing
        // one, leaves it false.
        if (data.has("market") && !data.get("market").isJsonNull() && "cn".equalsIgnoreCase(data.get("market").getAsString())) {
            this.isCn = true;
        }

        // Falls back to the blu_level2 resource color. A present color string goes through
        // Color.parseColor, which accepts forms such as "#RRGGBB" and throws
        // IllegalArgumentException on strings it does not recognize.
        this.color = ResourceUtils.getColor(R.color.blu_level2);
        if (data.has("color") && !data.get("color").isJsonNull())
            this.color = Color.parseColor(data.get("color").getAsString());

        // 0 stands for no cube id.
        this.cubeId = data.has("cube_id") && !data.get("cube_id").isJsonNull() ? data.get("cube_id").getAsLong() : 0;

    }

}
