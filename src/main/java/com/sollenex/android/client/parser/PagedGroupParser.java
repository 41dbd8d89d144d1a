/*
 * Turns a JSON response body into a PagedGroup. The array under the key given at construction is
 * deserialized with the given element type and added to the group, and optional paging fields are
 * copied onto it. The ResponseParser entry point parse only delegates to parseGroup.
 */
package com.sollenex.android.client.parser;

import com.google.gson.JsonObject;
import com.sollenex.android.client.network.GsonProvider;
import com.sollenex.android.common.model.PagedGroup;
import com.sollenex.android.foundation.http.ResponseParser;

import java.lang.reflect.Type;
import java.util.Collection;

public class PagedGroupParser implements ResponseParser {
    @Override
    public Object parse(String body) {
        return parseGroup(body);
    }

    private String listKey;
    private Type listType;

    public PagedGroupParser(String key, Type type) {
        this.listKey = key;
        this.listType = type;
    }

    public PagedGroup parseGroup(String body) {
        JsonObject json = GsonProvider.getGson().fromJson(body,
                JsonObject.class);
        PagedGroup group = new PagedGroup<>();

        if (listKey != null) {
            // A missing key or an explicit JSON null leaves the group empty instead of failing; a
            // null listKey skips the list step entirely.
            if (json.has(listKey) && (!json.get(listKey).isJsonNull())) {
                group.addAll((Collection) GsonProvider.getGson().fromJson(
                        json.get(listKey), listType));
            }
        }

        // toString stores the event value as raw JSON text rather than as a parsed object.
        if (json.has("event") && (json.get("event") != null)) {
            group.mContent = json.get("event").toString();
        }

        // When both spellings are present the later check wins, so max_page overrides maxPage.
        if (json.has("maxPage")) {
            group.setMaxPage(json.get("maxPage").getAsInt());
        }

        if (json.has("max_page")) {
            group.setMaxPage(json.get("max_page").getAsInt());
        }

        if (json.has("page")) {
            group.setCurrentPage(json.get("page").getAsInt());
        }

        // The total follows the same override order: totalCount beats total, which beats count, so
        // {"count":5,"total":7} yields 7.
        if (json.has("count")) {
            group.setTotalCount(json.get("count").getAsInt());
        }

        if (json.has("total")) {
            group.setTotalCount(json.get("total").getAsInt());
        }

        if (json.has("totalCount")) {
            group.setTotalCount(json.get("totalCount").getAsInt());
        }

        return group;
    }
}
