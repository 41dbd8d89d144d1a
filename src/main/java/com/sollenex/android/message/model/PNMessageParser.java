/*
 * Turns the JSON object of a push into a PNMessage.
 */
package com.sollenex.android.message.model;

import org.json.JSONObject;

public class PNMessageParser {

    /**
     * 推送消息体为 JSON 对象：type 与 text
     */
    public PNMessage parse(JSONObject object) {
        PNMessage message = new PNMessage();
        // optInt gives 0 when "type" is missing or not a number.
        message.setType(object.optInt("type"));
        // With the null fallback, a missing "text" stays null instead of becoming an empty string.
        message.setText(object.optString("text", null));
        return message;
    }
}
