/*
 * Parses a card's JSON data into the display values of a header card. Style colors, style name and
 * closing time are set only when present and otherwise stay null. Every other string falls back to
 * an empty string, totalGain falls back to 0 and following falls back to null. The nested style is
 * read only when it is a JSON object.
 */
package com.sollenex.android.status.ui.model;

import android.util.Log;

import com.google.gson.JsonObject;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.model.Card;

public class CubeHeaderData {

    public String gradientStartColor;
    public String gradientEndColor;
    public String closedAt;
    public String photoDomain;
    public String name;
    public String tag;
    public String symbol;
    public boolean symbolIsSp;
    public String market;
    public float totalGain;
    public String ownerName;
    public String ownerProfileImageUrl;
    public String followerCount;
    public Boolean following;
    public String styleName;

    /**
     * 解析卡片中的data内容
     *
     * @param card 包含data内容的卡片
     */
    public CubeHeaderData(Card card) {
        JsonObject data = GsonUtil.getGson().fromJson(card.data, JsonObject.class);

        // Logs the whole parsed object at error level under the tag "CubeCardData" each time the
        // constructor runs.
        Log.e("CubeCardData", "data=" + data);

        // A style value that is null, a string or an array is ignored, leaving the three style
        // fields null.
        if (data.has("style") && data.get("style").isJsonObject()) {
            final JsonObject style = data.get("style").getAsJsonObject();
            if (style.has("color0") && !style.get("color0").isJsonNull()) {
                this.gradientStartColor = style.get("color0").getAsString();
            }
            if (style.has("color1") && !style.get("color1").isJsonNull()) {
                this.gradientEndColor = style.get("color1").getAsString();
            }
            if (style.has("name") && !style.get("name").isJsonNull()) {
                this.styleName = style.get("name").getAsString();
            }
        }

        if (data.has("closed_at") && !data.get("closed_at").isJsonNull()) {
            this.closedAt = data.get("closed_at").getAsString();
        }

        this.photoDomain = data.has("photo_domain") && !data.get("photo_domain").isJsonNull() ? data.get("photo_domain").getAsString() : "";

        this.name = data.has("name") && !data.get("name").isJsonNull() ? data.get("name").getAsString() : "";

        this.symbol = data.has("symbol") && !data.get("symbol").isJsonNull() ? data.get("symbol").getAsString() : "";
        // symbol is never null here, because it defaults to an empty string, which gives false.
        // For example, "SP1234" gives true.
        this.symbolIsSp = symbol.startsWith("SP");
        this.tag = data.has("tag") && !data.get("tag").isJsonNull() ? data.get("tag").getAsString() : "";

        this.market = data.has("market") && !data.get("market").isJsonNull() ? data.get("market").getAsString() : "";

        // A missing gain reads as 0, the same as a real zero gain.
        this.totalGain = data.has("total_gain") && !data.get("total_gain").isJsonNull() ? data.get("total_gain").getAsFloat() : 0f;

        this.ownerName = data.has("owner_name") && !data.get("owner_name").isJsonNull() ? data.get("owner_name").getAsString() : "";

        this.ownerProfileImageUrl = data.has("owner_profile_image_url") && !data.get("owner_profile_image_url").isJsonNull() ? data.get("owner_profile_image_url").getAsString() : "";

        // The count is kept as text, so a numeric 120 arrives as "120".
        this.followerCount = data.has("follower_count") && !data.get("follower_count").isJsonNull() ? data.get("follower_count").getAsString() : "";

        // A boxed Boolean is used so that null (key absent or JSON null) stays distinct from
        // false.
        this.following = data.has("following") && !data.get("following").isJsonNull() ? data.get("following").getAsBoolean() : null;
    }
}
